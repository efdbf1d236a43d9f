/*
 * Final registration screen, which collects the third question's answer and then submits the
 * AccountInfo built up by the earlier steps through RegisterApi.registerAccount. On success the
 * new uid is set on the account, the account is stored in AppContext, and a confirmation dialog is
 * shown. Confirming the dialog logs in with the phone, the password typed in step one and a device
 * token from shared preferences. Point, vip, favorite and headpic from the login result are then
 * copied onto the stored account before MainActivity opens. selectedOption both tracks the
 * highlighted answer and blocks submission until one is chosen.
 */
package com.valvivo.read.register.controller;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valvivo.read.MainActivity;
import com.valvivo.read.R;
import com.valvivo.read.common.AccountInfo;
import com.valvivo.read.common.AppContext;
import com.valvivo.read.common.activity.BaseActivity;
import com.valvivo.read.login.api.AccountRequest;
import com.valvivo.read.net.AppRequestListener;
import com.valvivo.read.register.api.RegisterApi;
import com.valvivo.read.util.SharedPreferencesHelper;

/**
 * 创建账户  第5步
 * 
 */
public class RegisterFifthStepActivity extends BaseActivity {

	@ViewInject(R.id.navigation_left_btn)
	ImageView leftButton;

	@ViewInject(R.id.navigation_title)
	TextView titleText;
	
	/**
	 * Received from the fourth step, changed here by each answer tap, and later reassigned to the
	 * login result.
	 */
	AccountInfo accountInfo;
	
	int q3Answer;
	
	/**
	 * Stays null until the first answer tap, so it also serves as the "answered" check.
	 */
	View selectedOption = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_fifth_step);
		ViewUtils.inject(this);
		// This key must match the one RegisterFourthStepActivity uses in openFifthStep, or
		// accountInfo is null.
		accountInfo = (AccountInfo)getIntent().getSerializableExtra("com.valvivo.read.register.controller.RegisterFourthStepActivity");
		setupViews();
	}
	
	private void setupViews() {
		leftButton.setVisibility(View.VISIBLE);
		titleText.setText("完善个人信息");
		
		// 点击【下一步】
		Button nextButton = (Button)findViewById(R.id.btn_activity_nextstep5);
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without an answer no request is sent.
				if (selectedOption == null) {
					showToast("请至少选择一个答案");
					return;
				}
				
				RegisterApi registerApi = new RegisterApi();
						
				registerApi.registerAccount(AppContext.getInstance(),
								accountInfo, new AppRequestListener() {

									@Override
									public void onAppRequest(int code, String message,
											Object result) {
										if (code == 0) {
											accountInfo.setUserid((Integer)result);
											// AppContext now holds this exact object, and the
											// login callback later copies fields onto it.
											AppContext.getInstance().setAccountInfo(accountInfo);
											AlertDialog.Builder builder=new AlertDialog.Builder(RegisterFifthStepActivity.this);
											builder.setMessage("恭喜你注册成功");
											builder.setPositiveButton("确认", 
													new android.content.DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															dialog.dismiss();
															AccountRequest accountRequest = new AccountRequest();
															// Falls back to an empty token when no clientid has
															// been saved.
															String deviceToken = SharedPreferencesHelper.getInstance(AppContext.getInstance())
																	   			.getString("clientid", "");
														   	// getPassword still returns the plain text from step
														   	// one, because registerAccount hashed only the value
														   	// it put into its parameter map.
														   	accountRequest.login(AppContext.getInstance(),
														   							accountInfo.getPhone(), 
														   							accountInfo.getPassword(),
														   							deviceToken,
														   							
														   			 new AppRequestListener() {

														   					@Override
														   					public void onAppRequest(int code, String message, Object result) {
														   						if (code == 0) {
														   							// The local field now points at the login result,
														   							// but AppContext keeps the registered object. Only
														   							// the four fields below are copied over, so q1 to q3
														   							// and the other entered data stay on the stored
														   							// account.
														   							accountInfo = (AccountInfo)result;
														   							AppContext.getInstance().getAccountInfo().setPoint(accountInfo.getPoint());
														   							AppContext.getInstance().getAccountInfo().setVip(accountInfo.getVip());
														   							AppContext.getInstance().getAccountInfo().setFavorite(accountInfo.getFavorite());
														   							AppContext.getInstance().getAccountInfo().setHeadpic(accountInfo.getHeadpic());
														   							// Reached only after both registration and the
														   							// follow-up login return code 0.
														   							openActivity(MainActivity.class);
														   						} else {
														   							// 自动登录失败
														   							showToast("您的网络有问题，请稍后再试");
														   						}
														   					}
														   			});
														}

												});
											
										builder.create().show();
										} else {
											// On registration failure the server's message is
											// shown as is.
											showToast(message);
										}
									}
							
							});
			}
			
		});
	}

	/**
	 * ViewUtils.inject in onCreate binds these five ids to this method.
	 */
	@OnClick({R.id.navigation_left_btn, R.id.btn_register_q3_a, 
				R.id.btn_register_q3_b, R.id.btn_register_q3_c, 
				R.id.btn_register_q3_d})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navigation_left_btn:
			onBackPressed();
			break;
		case R.id.btn_register_q3_a:
			// Buttons a to d map to answers 1 to 4.
			q3Answer = 1;
			selectAnswer(v, q3Answer);
			break;
		case R.id.btn_register_q3_b:
			q3Answer = 2;
			selectAnswer(v, q3Answer);
			break;
		case R.id.btn_register_q3_c:
			q3Answer = 3;
			selectAnswer(v, q3Answer);
			break;
		case R.id.btn_register_q3_d:
			q3Answer = 4;
			selectAnswer(v, q3Answer);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Only one answer stays highlighted. For example, tapping c after a deselects a, selects c and
	 * stores q3 as "3".
	 */
	private void selectAnswer(View v, int answer) {
		// 达到这种效果：点击一个按钮，另一个按钮就变成了未选中状态。
		if (selectedOption != null) {
			selectedOption.setSelected(false);
		}
		v.setSelected(true);
		selectedOption = v;
		// The answer is stored as a decimal string, from "1" to "4".
		accountInfo.setQ3("" + answer);
	}
}
