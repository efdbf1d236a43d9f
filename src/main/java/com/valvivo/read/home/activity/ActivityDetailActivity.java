/*
 * Shows a detail screen whose only content is an image loaded from the launching Intent's
 * "upyun_media_url" extra, under a fixed title and a back button. onCreate sets the layout first,
 * then ViewUtils.inject fills the annotated fields, and only after that can initViews use them.
 */
package com.valvivo.read.home.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valvivo.read.R;
import com.valvivo.read.common.activity.BaseActivity;
import com.valvivo.read.util.image.ImageUtils;

public class ActivityDetailActivity extends BaseActivity {
	@ViewInject(R.id.navigation_left_btn)
	private ImageView navigationLeftButton;
	@ViewInject(R.id.navigation_title)
	private TextView navigationTitle;
	@ViewInject(R.id.iv_activitydetail)
	private ImageView activityDetailImage;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_activity_detail);
		ViewUtils.inject(this);
		
		initViews();
	}

	private void initViews() {
		navigationLeftButton.setVisibility(android.view.View.VISIBLE);
		navigationLeftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the toolbar button through onBackPressed so it behaves like the system
				// back key.
				onBackPressed();
			}
		});
		navigationTitle.setText("活动详情");
		ImageUtils.displayImage2(getIntent().getStringExtra("upyun_media_url"), activityDetailImage, -1);
	}
}
