/*
 * Builds one check box per map entry inside the inflated root and keeps the boxes in a list, so
 * that a tap can uncheck every other box before passing the tapped entry's key on. Rows appear in
 * the map's iteration order. setData may be called again; it clears both the rows and the list
 * first.
 */
package com.galnovel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.galnovel.chubang.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A row of words (view_single_select_chk), one item_single_select per entry of setData. Tapping a
 * word checks it alone and hands its key to the OnSelectListener.
 */
public class SingleSelectCheckBoxs extends LinearLayout {

	private LinearLayout root;
	/**
	 * Mirrors the boxes now shown in root; the click handler walks it to keep exactly one box
	 * checked.
	 */
	private List<CheckBox> boxes = new ArrayList<CheckBox>();
	private OnSelectListener onSelectListener;

	public SingleSelectCheckBoxs(Context context) {
		this(context, null);
	}

	public SingleSelectCheckBoxs(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_single_select_chk, this);
		root = (LinearLayout) findViewById(R.id.single_select_root);
	}

	public void setData(Map<Integer, String> data) {
		// Views and list are cleared together, so the list never holds boxes from an earlier
		// setData that are no longer shown.
		root.removeAllViews();
		boxes.clear();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		for (final Map.Entry<Integer, String> entry : data.entrySet()) {
			View item = inflater.inflate(R.layout.item_single_select, root, false);
			final CheckBox chk = (CheckBox) item.findViewById(R.id.single_select_chk);
			chk.setText(entry.getValue());
			chk.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 单选：只保留当前选中的
					for (CheckBox box : boxes) {
						// A second tap on the checked word toggles it off, then this loop checks
						// it again, so it stays selected and its key is reported again.
						box.setChecked(box == chk);
					}
					// The listener is read at tap time, so it may be set before or after setData.
					if (onSelectListener != null) {
						onSelectListener.onSelect(entry.getKey());
					}
				}
			});
			boxes.add(chk);
			root.addView(item);
		}
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		this.onSelectListener = onSelectListener;
	}

	public interface OnSelectListener {
		void onSelect(int key);
	}
}
