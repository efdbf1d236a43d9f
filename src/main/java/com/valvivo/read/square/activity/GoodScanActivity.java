/*
 * Shows a list of users who liked something, taken from the intent's parcelable "goodlist" extra.
 * The title counts the entries, and the list is handed unchanged to GoodScanAdapter.
 */
package com.valvivo.read.square.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valvivo.read.R;
import com.valvivo.read.common.activity.BaseActivity;
import com.valvivo.read.square.adapter.GoodScanAdapter;

import java.util.List;

/**
 * Description: 点赞列表
 * 
 */
public class GoodScanActivity extends BaseActivity{
	
	@ViewInject(R.id.navigation_left_btn)
	ImageView backButton;
	@ViewInject(R.id.navigation_title)
	TextView titleView;
	@ViewInject(R.id.lv_goodscan)
	ListView listView;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_good_scan);
		ViewUtils.inject(this);
		initView();
	}

	private void initView() {
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		showGoodList();
	}
	
	private void showGoodList(){
		List goodlist = getIntent().getParcelableArrayListExtra("goodlist");
		// The title is the entry count plus the suffix, so three entries give "3人赞了你".
		titleView.setText(goodlist.size() + "人赞了你");
		GoodScanAdapter adapter = new GoodScanAdapter(this, goodlist);
		listView.setAdapter(adapter);
	}
	
}
