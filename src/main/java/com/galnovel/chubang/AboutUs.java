/*
 * Shows the about screen without a title bar. ViewInject wires the back control to left(View),
 * which closes the activity.
 */
package com.galnovel.chubang;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 关于我们
 * 
 */
public class AboutUs extends FinalActivity {
	@SuppressWarnings("unused")
	private ProgressDialog myDialog = null;
	
	@ViewInject(id = R.id.left,click="left")
	LinearLayout left;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_aboutus);
	}

	public void left(View v) {
		finish();
	}
}
