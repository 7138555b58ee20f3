/*
 * Shows search results for the keyword passed in the "text" extra. The keyword is echoed into
 * right_btn, a cancellable progress dialog is shown, and one POST sends the keyword with the
 * app-wide coordinates. Each element of the reply's "product" array becomes a Product in mList,
 * which backs a SearchAdapter on the list view. Tapping a row opens ProductDetails with that row's
 * shop and product ids.
 */
package com.galnovel.chubang;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.galnovel.adapter.SearchAdapter;
import com.galnovel.application.Apps;
import com.galnovel.bean.Product;
import com.galnovel.utils.UrlString;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchList extends FinalActivity{

	@ViewInject(click="left",id=R.id.left)
	LinearLayout left;
	@ViewInject(id=R.id.listView)
	ListView listView;
	@ViewInject(id=R.id.right_btn)
	EditText right_btn;
	private SearchAdapter adapter;
	private Context context;
	private ProgressDialog myDialog=null;
	private String keyWords;
	/**
	 * Holds the results in display order; the adapter and the click listener both index it by the
	 * same position.
	 */
	private List<Product> mList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_searchlist);
		context=this;
		mList=new ArrayList<Product>();
		keyWords=getIntent().getStringExtra("text");
		right_btn.setText(keyWords);
		// The click listener is attached before the request, so it is in place once the adapter is
		// set.
		init();
		myDialog=ProgressDialog.show(context, "", "加载中...", true);
		// The dialog can be dismissed with back, but the request still runs and its callback still
		// fills the list.
		myDialog.setCancelable(true);
		search();
	}
	public void left(View v) {
		finish();
	}
	private void init() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent(context, ProductDetails.class);
				// The position matches mList because the adapter was built from that same list.
				intent.putExtra("shopid", mList.get(position).shop_id);
				intent.putExtra("productid", mList.get(position).product_id);
				startActivity(intent);
			}
		});
	}
	
	//搜索商品
		private void search(){
			AsyncHttpClient client=new AsyncHttpClient();
			String url=UrlString.url_search;
			HttpPost httppost = new HttpPost(url);
			JSONObject json=new JSONObject();
			try {
				json.put("keyword", keyWords);
				// Coordinates come from the application-wide Apps fields and are sent with the
				// keyword.
				json.put("longitude", Apps.lng);
				json.put("latitude", Apps.lat);
				System.out.println(json);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			StringEntity stringEntity = null;
			try {
				httppost.setEntity(new StringEntity(json.toString()));
				// The posted body is encoded as UTF-8, so a Chinese keyword reaches the server
				// intact.
				stringEntity = new StringEntity(json.toString(),"utf-8");

			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			client.post(context, url, stringEntity,"application/json",new JsonHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							// The dialog closes on failure too, leaving the list empty with no
							// message.
							if(myDialog!=null){
								  myDialog.dismiss();  
							}
						}

						@Override
						@SuppressLint("ShowToast")
						public void onSuccess(int statusCode, Header[] headers,
								final JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							System.out.println("搜索商品："+response.toString());
							// Dismissing before parsing means the dialog closes even if the reply
							// cannot be read.
							if (myDialog != null) {  
            		            myDialog.dismiss();  
            		        } 
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(response.toString());
								// An "err" key is shown as a toast; otherwise the "product" array
								// must be present.
								if(!jsonObject.has("err")){
									JSONArray jsonArray=jsonObject.getJSONArray("product");
									for(int i=0;i<jsonArray.length();i++){
										JSONObject object=jsonArray.getJSONObject(i);
										Product product=Product.createFromJson(object);
										// search() runs once per activity, so mList starts empty
										// and holds only this reply's products.
										mList.add(product);
									}
									// The adapter is created after the loop, over the complete
									// list.
									adapter=new SearchAdapter(context, mList);
									listView.setAdapter(adapter);
								}else{
									Toast.makeText(context, jsonObject.getString("err"),  2000).show();
								}
							} catch (JSONException e) {
								// A bad element stops the loop; products already parsed stay in
								// mList, but the adapter is never set.
								e.printStackTrace();
							}	
							
						}
			});
			
		
		}
}
