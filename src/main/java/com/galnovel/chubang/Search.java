/*
 * Runs the search entry screen, offering typed queries, saved history and fixed suggestions.
 * History is stored under the "json_save" key of the "SEARCH" preferences as {"data":[...]},
 * loaded into box1 at start, and a fixed list of six suggestions fills box2. Submitting a query
 * appends it to the history, saves it, and opens SearchList with the query in the "text" extra.
 * Tapping an entry in either box opens SearchList with that entry, and each path finishes this
 * screen.
 */
package com.galnovel.chubang;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.galnovel.view.SingleSelectCheckBoxs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Search extends FinalActivity {

	
	@ViewInject(click="imageView4",id=R.id.imageView4)
	ImageView imageView4;
	@ViewInject(id = R.id.box1)
	SingleSelectCheckBoxs box1;
	@ViewInject(id = R.id.box2)
	SingleSelectCheckBoxs box2;
	@ViewInject(click = "left", id = R.id.left)
	LinearLayout left;
	@ViewInject(id=R.id.text)
	EditText text;
	
	/**
	 * Position-to-text maps behind box1 (history) and box2 (suggestions), keyed 0..n-1 in list
	 * order; the select listeners look positions up here.
	 */
	private Map<Integer, String> map1;
	private Map<Integer, String> map2;
	private List<String> l1,l2;
	private Context context;
	private JSONArray array;
	private JSONObject json;
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	private final String searcher="SEARCH";
	private int num=0;
	@SuppressLint("UseSparseArrays")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search);
		context=this;
		map1=new HashMap<Integer, String>();
		map2=new HashMap<Integer, String>();
		l1=new ArrayList<String>();
		sharedPreferences=getSharedPreferences(searcher, MODE_PRIVATE);
		try {
			// If no history is saved, the default value is not a JSON object, so parsing throws
			// and box1 gets no data.
			json=new JSONObject(sharedPreferences.getString("json_save", ""));
			array=new JSONArray();
			array=json.getJSONArray("data");
			for(int i=0;i<array.length();i++){
				map1.put(i, array.getString(i));
				l1.add(array.getString(i));
			}
			box1.setData(map1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// init() runs outside the try so suggestions and listeners are set up even when history
		// fails to load.
		init();
	}

	public void left(View v) {
		finish();
	}
	public void imageView4(View v) {
		// An empty or whitespace-only query shows a toast and saves nothing.
		if(!text.getText().toString().trim().equals("")){
			SharedPreferences settings=getSharedPreferences(searcher, MODE_PRIVATE);
			SharedPreferences.Editor editor=settings.edit();
			// rebuild the saved history from map1 without duplicating it
			l1.clear();
			// Reading keys 0..size-1 relies on map1 having contiguous keys from loading; for
			// example history ["a","b"] plus query "c" saves {"data":["a","b","c"]}.
			for(int i=0;i<map1.size();i++){
				l1.add(map1.get(i));
			}
			// No duplicate check: a repeated query is appended again.
			l1.add(text.getText().toString());
			JSONObject jsonObject=new JSONObject();
			JSONArray array1=new JSONArray();
			for(int i=0;i<l1.size();i++){
				array1.put(l1.get(i));
			}
			try {
				System.out.println("arr=="+array1);
				jsonObject.put("data", array1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			editor.putString("json_save", jsonObject.toString());
			// commit() writes synchronously, so the new history is stored before this screen
			// finishes.
			editor.commit();
			
			Intent intent=new Intent(context, SearchList.class);
			intent.putExtra("text", text.getText().toString().trim());
			startActivity(intent);
			// Finishing means back from the results skips this screen, and the next visit reloads
			// the saved history.
			Search.this.finish();
		}else{
			Toast.makeText(context, "搜索内容不能为空",  2000).show();
		}
	}
	
	private void init() {
		l2=new ArrayList<String>();
		// Fixed suggestions shown in box2; their positions 0..5 become the keys of map2.
		l2.add("香蕉");
		l2.add("苹果");
		l2.add("玉米油");
		l2.add("茶油");
		l2.add("盐");
		l2.add("肉干肉脯");
		for(int i=0;i<l2.size();i++){
			map2.put(i, l2.get(i));
		}
		box2.setData(map2);
		box1.setOnSelectListener(new SingleSelectCheckBoxs.OnSelectListener() {
			@Override
			public void onSelect(int position) {
				Intent intent=new Intent(context, SearchList.class);
				intent.putExtra("text", map1.get(position));
				startActivity(intent);
				Search.this.finish();
			}
		});
		box2.setOnSelectListener(new SingleSelectCheckBoxs.OnSelectListener() {
			@Override
			public void onSelect(int position) {
				Intent intent=new Intent(context, SearchList.class);
				intent.putExtra("text", map2.get(position));
				startActivity(intent);
				Search.this.finish();
			}
		});
	}
}
