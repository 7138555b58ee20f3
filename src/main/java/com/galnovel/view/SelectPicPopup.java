package com.galnovel.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.galnovel.chubang.R;

/**
 * The avatar popup over dialog_photo. Taking a photo, picking one and tapping anywhere else
 * (pop_layout, which also holds the "取消" text) all go to the caller's listener.
 */
public class SelectPicPopup extends PopupWindow {

	private View mMenuView;

	public SelectPicPopup(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		mMenuView = LayoutInflater.from(context).inflate(R.layout.dialog_photo, null);
		mMenuView.findViewById(R.id.btn_take_photo).setOnClickListener(itemsOnClick);
		mMenuView.findViewById(R.id.btn_pick_photo).setOnClickListener(itemsOnClick);
		mMenuView.findViewById(R.id.pop_layout).setOnClickListener(itemsOnClick);
		setContentView(mMenuView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		// 透明背景，让返回键可以关闭窗口
		setBackgroundDrawable(new ColorDrawable(0x00000000));
	}
}
