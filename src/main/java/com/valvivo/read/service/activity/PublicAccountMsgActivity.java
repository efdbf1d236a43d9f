/*
 * Lists the messages of one public account page by page. The account comes from
 * AppContext.publicAccountList by the "position" extra. initViews sets up the XListView, the
 * adapter, the tip layout and the click handlers, and loadMessages then asks getPublicMsgs for
 * pages of 10. nextId is the paging cursor: -1 starts over and clears the list when the result
 * arrives, 0 means no more pages, and any other value is sent back to fetch the next page. The tip
 * layout and the list swap visibility to show loading, empty, network-error or content states.
 */
package com.valvivo.read.service.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valvivo.read.R;
import com.valvivo.read.common.AppContext;
import com.valvivo.read.common.activity.BaseActivity;
import com.valvivo.read.common.activity.CommonBrowserActivity;
import com.valvivo.read.common.entity.GetuiMessage;
import com.valvivo.read.home.adapter.NewsListAdapter;
import com.valvivo.read.net.ResultCallback;
import com.valvivo.read.service.entity.PublicAccount;
import com.valvivo.read.service.publicaccount.PublicAccountManager;
import com.valvivo.read.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

public class PublicAccountMsgActivity extends BaseActivity implements XListView.XListViewListener {

	@ViewInject(R.id.navigation_left_btn)
	ImageView navigationLeftButton;
	@ViewInject(R.id.navigation_title)
	TextView navigationTitle;
	@ViewInject(R.id.lv_newslist)
	XListView msgListView;
	@ViewInject(R.id.layout_tip)
	RelativeLayout tipLayout;
	@ViewInject(R.id.iv_public_account_info)
	ImageView infoIcon;

	// 提示信息
	private TextView tipText;
	// 提示图片
	private ImageView tipImage;

	/**
	 * The adapter is built on the messages list itself, so clear/addAll followed by
	 * notifyDataSetChanged is enough to refresh it.
	 */
	private NewsListAdapter msgAdapter;
	private List<GetuiMessage> messages;
	private PublicAccount publicAccount;
	private int position;

	// 列表头部条目数与下次请求的起始ID
	private int headerCount = 1;
	/**
	 * Starts at -1 so the first request asks for the first page and its result replaces the list.
	 */
	private int nextId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_public_account_msg);
		ViewUtils.inject(this);
		position = getIntent().getIntExtra("position", -1);
		publicAccount = AppContext.getInstance().publicAccountList.get(position);
		initViews();
		loadMessages();
	}

	private void initViews() {
		navigationLeftButton.setVisibility(View.VISIBLE);
		navigationTitle.setText(publicAccount.getName());

		// Pull-up loading starts off; loadMessages turns it on only when the server returns a
		// nextId other than 0.
		msgListView.setPullLoadEnable(false);
		msgListView.setXListViewListener(this);
		// 初始化提示布局
		initTipLayout();
		// 初始化消息列表适配器
		messages = new ArrayList<GetuiMessage>();
		msgAdapter = new NewsListAdapter(messages);
		msgListView.setAdapter(msgAdapter);

		// 设置item的点击事件
		msgListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list position counts the header row, so with headerCount 1 a tap at position
				// 1 opens messages.get(0).
				GetuiMessage msg = messages.get(position - headerCount);
				// 跳转到详细页面
				Intent intent = new Intent(PublicAccountMsgActivity.this, CommonBrowserActivity.class);
				intent.putExtra("linkurl", msg.getUrl());
				startActivity(intent);
			}
		});
		infoIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PublicAccountMsgActivity.this, PublicAccountInfoActivity.class);
				// This is the activity's position field, passed on so the info screen reads the
				// same list entry.
				intent.putExtra("position", position);
				startActivity(intent);
			}
		});
	}

	private void loadMessages() {
		// 网络请求获取消息列表
		PublicAccountManager.getInstance().getPublicMsgs(publicAccount.getPublicId(), nextId, 10,
				new ResultCallback() {
					@SuppressWarnings("unchecked")
					@Override
					public void onResult(int status, String result, Object data, int newNextId) {
						if (status == 0) {
							// The field is checked when the response arrives; after onRefresh it
							// is still -1, so the old items are dropped before the new page is
							// appended.
							if (nextId == -1) {
								messages.clear();
							}
							messages.addAll((List<GetuiMessage>) data);
							msgAdapter.notifyDataSetChanged();
							nextId = newNextId;
							// For example, a response with newNextId 0 disables pull-up, and
							// onLoadMore would then only show the no-more-data toast.
							msgListView.setPullLoadEnable(nextId != 0);
							// 没有数据就显示提示
							if (messages.size() == 0) {
								showEmptyTip();
							} else {
								showMessageList();
							}
						} else {
							showToast("网络异常，请稍后再试");
							// The error tip replaces the list only when nothing is shown yet; a
							// failed load-more keeps the items already loaded.
							if (messages.isEmpty()) {
								showNetworkErrorTip();
							}
						}
					}
				});
	}

	// 初始化提示布局
	private void initTipLayout() {
		tipLayout.setVisibility(View.VISIBLE);
		tipText = (TextView) tipLayout.findViewById(R.id.tv_tip);
		tipImage = (ImageView) tipLayout.findViewById(R.id.iv_tip);
		showLoadingTip();

		// 点击提示布局重新加载
		tipLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLoadingTip();
				// Tapping the tip shows the loading state and restarts from the first page.
				onRefresh();
			}
		});
	}

	@OnClick({ R.id.navigation_left_btn })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navigation_left_btn:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	// 刷新
	@Override
	public void onRefresh() {
		// Resetting the cursor makes the response clear the old items.
		nextId = -1;
		loadMessages();
		// 停止刷新
		stopLoading();
	}

	// 加载更多
	@Override
	public void onLoadMore() {
		// 没有更多数据时结束刷新动画
		if (nextId == 0) {
			showToast("没有更多数据了");
			// 停止刷新
			stopLoading();
		} else {
			loadMessages();
			// 停止刷新
			stopLoading();
		}
	}

	// 停止刷新动画
	private void stopLoading() {
		// Called right after a request is issued, so the header and footer animations stop before
		// the data arrives.
		msgListView.stopRefresh();
		msgListView.stopLoadMore();
		msgListView.setRefreshTime("刚刚");
		// This also disables pull-up; the next successful response turns it back on when nextId is
		// not 0.
		msgListView.setPullLoadEnable(false);
	}

	private void showLoadingTip() {
		// 显示加载布局
		tipLayout.setVisibility(View.VISIBLE);
		msgListView.setVisibility(View.GONE);
		// Starts the frame animation; each other state stops it before it swaps the image.
		tipImage.setImageResource(R.drawable.anim_common_loading);
		((AnimationDrawable) tipImage.getDrawable()).start();
		tipText.setText("努力加载中...");
	}

	private void showNetworkErrorTip() {
		// 显示网络异常界面
		tipLayout.setVisibility(View.VISIBLE);
		msgListView.setVisibility(View.GONE);
		if (tipImage.getDrawable() instanceof AnimationDrawable) {
			((AnimationDrawable) tipImage.getDrawable()).stop();
		}
		tipImage.setImageResource(R.drawable.common_tip_network_error);
		tipText.setText("网络不给力哦");
	}

	private void showEmptyTip() {
		// 显示无内容界面
		tipLayout.setVisibility(View.VISIBLE);
		msgListView.setVisibility(View.GONE);
		if (tipImage.getDrawable() instanceof AnimationDrawable) {
			((AnimationDrawable) tipImage.getDrawable()).stop();
		}
		tipImage.setImageResource(R.drawable.common_tip_null_content);
		tipText.setText("还没有内容哦");

		// Once the empty state is shown, taps on the tip no longer trigger a reload.
		tipLayout.setClickable(false);
	}

	private void showMessageList() {
		// 显示正常界面
		tipLayout.setVisibility(View.GONE);
		msgListView.setVisibility(View.VISIBLE);

		// Stops the loading animation even though the tip is now hidden.
		if (tipImage.getDrawable() instanceof AnimationDrawable) {
			((AnimationDrawable) tipImage.getDrawable()).stop();
		}
	}
}
