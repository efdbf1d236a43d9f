/*
 * Shows the details of one public account taken from AppContext.publicAccountList, using the
 * "position" extra as the index. onCreate inflates and injects the views, then loadPublicAccount
 * wires the back button and asks PublicAccountManager for the account's details. On success it
 * copies the new fields into the list entry and calls refreshViews to render it. The subscribe
 * button then calls likePublic and, on success, flips the entry's state locally.
 */
package com.valvivo.read.service.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valvivo.read.R;
import com.valvivo.read.common.AppContext;
import com.valvivo.read.common.activity.BaseActivity;
import com.valvivo.read.net.AppRequestListener;
import com.valvivo.read.service.entity.PublicAccount;
import com.valvivo.read.service.publicaccount.PublicAccountManager;
import com.valvivo.read.util.image.ImageUtils;

public class PublicAccountInfoActivity extends BaseActivity {

	@ViewInject(R.id.navigation_left_btn)
	ImageView navigationLeftButton;
	@ViewInject(R.id.navigation_title)
	TextView navigationTitle;
	@ViewInject(R.id.iv_public_account_icon)
	ImageView iconImage;
	@ViewInject(R.id.tv_public_account_name)
	TextView nameText;
	@ViewInject(R.id.tv_public_account_description)
	TextView descriptionText;
	@ViewInject(R.id.tv_public_account_order)
	TextView orderText;
	@ViewInject(R.id.view_layout_hide)
	View hideLayout;

	/**
	 * This is the same object held in the shared list, not a copy, so every setter below changes
	 * that list entry too.
	 */
	private PublicAccount publicAccount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_public_account_info);
		// Injection runs after setContentView so that the @ViewInject fields resolve against this
		// layout; loadPublicAccount reads those fields, so it must come last.
		ViewUtils.inject(this);
		loadPublicAccount();
	}

	private void loadPublicAccount() {
		navigationLeftButton.setVisibility(View.VISIBLE);
		navigationLeftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// Indexes AppContext.publicAccountList; PublicAccountMsgActivity passes its own position
		// here, so both screens read the same entry.
		int position = getIntent().getIntExtra("position", -1);
		publicAccount = AppContext.getInstance().publicAccountList.get(position);

		// 网络获取公众号细节信息
		showLoadingDialog("");
		PublicAccountManager.getInstance().getPublicDetail(publicAccount.getPublicId(), new AppRequestListener() {
			@Override
			public void onAppRequest(int status, String result, Object pa) {
				// Status 0 means success. Only the description and province are taken from the
				// detail response; every other field keeps its list value.
				if (status == 0) {
					PublicAccount acc = (PublicAccount) pa;
					publicAccount.setDescript(acc.getDescript());
					publicAccount.setProvince(acc.getProvince());
					refreshViews();
					// Stays visible until the first successful load, so after a failure the
					// content is still covered.
					hideLayout.setVisibility(View.GONE);
				} else {
					showToast("网络异常，请稍后再试");
				}
				// Runs on both branches, so the dialog closes whether the request succeeds or
				// fails.
				cancelLoadingDialog();
			}
		});
	}

	private void refreshViews() {
		ImageUtils.displayImage2(publicAccount.getHeadpic(), iconImage, 0);
		nameText.setText(publicAccount.getName());
		navigationTitle.setText(publicAccount.getName());
		descriptionText.setText(publicAccount.getDescript());

		// A state other than 0 or 1 leaves the button text as it was.
		if (publicAccount.getState() == 0) {
			orderText.setText("订阅");
		} else if (publicAccount.getState() == 1) {
			orderText.setText("取消订阅");
		}
		orderText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 网络订阅/取消订阅
				showLoadingDialog("");
				// Only the account id is sent, not a target state, so this one call serves both
				// subscribe and unsubscribe.
				PublicAccountManager.getInstance().likePublic(publicAccount.getPublicId(), new AppRequestListener() {
					@Override
					public void onAppRequest(int status, String result, Object object) {
						if (status == 0) {
							showToast(result);
							// 取反公众号的订阅状态
							if (publicAccount.getState() == 0) {
								// The state flips only when status is 0; for example, a state of 0
								// becomes 1 and the label switches to unsubscribe.
								publicAccount.setState(1);
								orderText.setText("取消订阅");
							} else {
								publicAccount.setState(0);
								orderText.setText("订阅");
							}
						} else {
							showToast("网络异常，请稍后再试");
						}
						cancelLoadingDialog();
					}
				});
			}
		});
	}
}
