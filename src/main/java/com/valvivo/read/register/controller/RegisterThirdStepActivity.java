/*
 * Collects the answers to two registration questions, highlights the chosen option of each, and
 * then finishes sign-up along a path picked by AppContext.loginType. Each option click writes its
 * answer as a string into the shared AccountInfo and checks again whether the next button may be
 * enabled. The next button then does one of three things: it saves the answers for login type 2,
 * hands the account to the fourth step for type 1 when the second answer is "1", or registers the
 * account and logs in through loginAndEnter. The successful login paths open MainActivity and
 * finish this activity.
 */
package com.valvivo.read.register.controller;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.valvivo.read.me.account.AccountApi;
import com.valvivo.read.net.AppRequestListener;
import com.valvivo.read.register.api.RegisterApi;
import com.valvivo.read.util.SharedPreferencesHelper;

public class RegisterThirdStepActivity extends BaseActivity {
	@ViewInject(R.id.navigation_left_btn)
	ImageView backButton;
	@ViewInject(R.id.navigation_title)
	TextView titleView;
	@ViewInject(R.id.btn_activity_nextstep3)
	Button nextButton;
	
	/**
	 * Account built up across the registration steps. It arrives through the intent and every
	 * option click writes into it, so it must be present before any option is pressed.
	 */
	AccountInfo accountInfo;
	/**
	 * Number of the last option pressed: 1 to 3 for the first question, and 4 or 5 for the second,
	 * which subtracts 3 from it.
	 */
	int selectedOption;
	/**
	 * Currently highlighted option view of each question. Both must be non-null before the next
	 * button commits anything.
	 */
	View q1Selected = null;
	View q2Selected = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_third_step);
		ViewUtils.inject(this);
		// The extra key is the previous step's class name written as a literal string, so it has
		// to match the key that step used.
		accountInfo = (AccountInfo)getIntent().getSerializableExtra("com.valvivo.read.register.controller.RegisterSecondStepActivity");
		setupViews();
	}
	
	private void setupViews() {
		backButton.setVisibility(View.VISIBLE);
		titleView.setText("完善个人信息");
		// Stays disabled until both questions have an answer; updateNextButton turns it on.
		nextButton.setEnabled(false);
		// Looks up the same button as nextButton, by the same id, to attach the commit listener.
		Button btnNextCommit3 = (Button) findViewById(R.id.btn_activity_nextstep3);
		btnNextCommit3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (q1Selected != null && q2Selected != null) {
					// Login type 2 only saves the answers for an existing account, marks the user
					// as logged in and goes straight to the main screen.
					if (AppContext.loginType == 2) {
						showToast("时光树用户登录");
						new AccountRequest().updateQuestion(accountInfo, new AppRequestListener() {
							
							@Override
							public void onAppRequest(int code, String errorMsg, Object response) {
								if (code == 0) {
									SharedPreferencesHelper.getInstance(AppContext.getInstance()).setInt("islogin", 1);
									openActivity(MainActivity.class);
									RegisterThirdStepActivity.this.finish();
								} else {
									showToast("网络异常，稍后再试");
								}
							}
						});
					} else if (AppContext.loginType == 1 && "1".equals(accountInfo.getQ2())) {
						// the other set of questions (steps 4 and 5) sets q2 again and q3
						Intent intent = new Intent(RegisterThirdStepActivity.this, RegisterFourthStepActivity.class);
						// Passes the account on with this class's name as the key, following the
						// same pattern as the extra read in onCreate.
						intent.putExtra(RegisterThirdStepActivity.class.getName(), accountInfo);
						startActivity(intent);
					} else {
						// Any other case registers a new account, including type 1 when the second
						// answer is not "1".
						RegisterApi api = new RegisterApi();
						api.registerAccount(AppContext.getInstance(), accountInfo, new AppRequestListener() {
							
							@Override
							public void onAppRequest(int code, String errorMsg, Object response) {
								if (code == 0) {
									// A successful registration answers with the new user id as an
									// Integer. It is set on the account before the account becomes
									// the app-wide one.
									accountInfo.setUserid((Integer)response);
	        						AppContext.getInstance().setAccountInfo(accountInfo);
	        						// Type 3 logs in at once; type 1 first shows a success dialog
	        						// and logs in only when that dialog is confirmed.
	        						if (AppContext.loginType == 3) {
	        							loginAndEnter();
	        						} else if (AppContext.loginType == 1) {
	        							AlertDialog.Builder dialog = new AlertDialog.Builder(RegisterThirdStepActivity.this);
										dialog.setMessage("恭喜你注册成功");
	        							dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
											
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
												loginAndEnter();
											}
										});
	        							dialog.create().show();
	        						}
	        						
								} else {
									showToast(errorMsg);
								}
							}
							
						});
					}
				} else {
					showToast("请至少选择一个答案");
				}
			}
		});
	}
	
	public void updateNextButton() {
		if (accountInfo.getQ1() == null || accountInfo.getQ2() == null) {
    		nextButton.setEnabled(false);
    	} else {
    		nextButton.setEnabled(true);
    	}
	}
	
	/**
	 * Logs in with the registered phone and password plus the saved "clientid", which defaults to
	 * an empty string. The activity finishes when it opens the main screen.
	 */
	private void loginAndEnter() {
		AccountRequest accountRequest = new AccountRequest();
		accountRequest.login(AppContext.getInstance(), accountInfo.getPhone(), 
				accountInfo.getPassword(), SharedPreferencesHelper.getInstance(AppContext.getInstance()).getString("clientid", ""), new AppRequestListener() {
			
			@Override
			public void onAppRequest(int code, String errorMsg, Object response) {
				if (code == 0) {
					// For login type 3 the answers gathered here are sent with updatePersonalInfo.
					// Only after that succeeds are points, vip, favorite, head picture and
					// nickname copied into the app-wide account.
					if (AppContext.loginType == 3) {
    					AccountApi accountApi = AccountApi.getInstance();
    					accountApi.updatePersonalInfo(accountInfo, new AppRequestListener(){

    						@Override
    						public void onAppRequest(int code, String errorInfo,
    								Object object) {
    							if(code == 0){
    								AppContext.getInstance().getAccountInfo().setPoint(accountInfo.getPoint());
    								AppContext.getInstance().getAccountInfo().setVip(accountInfo.getVip());
    								AppContext.getInstance().getAccountInfo().setFavorite(accountInfo.getFavorite());
    								AppContext.getInstance().getAccountInfo().setHeadpic(accountInfo.getHeadpic());
    								AppContext.getInstance().getAccountInfo().setNickname(accountInfo.getNickname());
    								openActivity(MainActivity.class);
    								RegisterThirdStepActivity.this.finish();
    							}else{
    								showToast("网络异常，请稍后再试");
    							}
    						}					
    					});
    				} else {
    					// Phone and password are saved from the registered account before the
    					// field is replaced by the login response a few lines down; in the other
    					// order they would be read from the response instead.
    					SharedPreferencesHelper.getInstance(AppContext.getInstance()).setString("lastloginaccount", accountInfo.getPhone());
    					SharedPreferencesHelper.getInstance(AppContext.getInstance()).setString("lastloginpassword", accountInfo.getPassword());
    					SharedPreferencesHelper.getInstance(AppContext.getInstance()).setInt("islogin", 1);
    					// The login response is taken as an AccountInfo. Its points, vip, favorite
    					// and head picture, but not its nickname, are copied into the app-wide
    					// account.
    					accountInfo = (AccountInfo) response;
    					AppContext.getInstance().getAccountInfo().setPoint(accountInfo.getPoint());
    					AppContext.getInstance().getAccountInfo().setVip(accountInfo.getVip());
    					AppContext.getInstance().getAccountInfo().setFavorite(accountInfo.getFavorite());
    					AppContext.getInstance().getAccountInfo().setHeadpic(accountInfo.getHeadpic());
    					openActivity(MainActivity.class);
    					RegisterThirdStepActivity.this.finish();
    				}
				} else {
					showToast("网络异常，请稍后再试");
				}
			}		
		});
	}

	/**
	 * xUtils binds these ids to this method through the annotation when ViewUtils.inject runs in
	 * onCreate.
	 */
	@OnClick({R.id.navigation_left_btn, R.id.btn_register_q1_a, R.id.btn_register_q1_b,
			  R.id.btn_register_q1_c, R.id.btn_register_q2_a, R.id.btn_register_q2_b})
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.navigation_left_btn:
				onBackPressed();
				break;
				
			case R.id.btn_register_q1_a:
				selectedOption = 1;
				selectQuestion1(v, selectedOption);
				updateNextButton();
				break;
			case R.id.btn_register_q1_b:
				// Example: pressing option b of the first question stores "2" as the first answer.
				selectedOption = 2;
				selectQuestion1(v, selectedOption);
				updateNextButton();
				break;
			case R.id.btn_register_q1_c:
				selectedOption = 3;
				selectQuestion1(v, selectedOption);
				updateNextButton();
				break;
			// 第二题的选项编号从1开始
			case R.id.btn_register_q2_a:
				selectedOption = 4;
				// Example: option b of the second question gives 5 - 3 = 2, stored as "2".
				selectQuestion2(v, selectedOption - 3);
				updateNextButton();
				break;
				
			case R.id.btn_register_q2_b:
				selectedOption = 5;
				selectQuestion2(v, selectedOption - 3);
				updateNextButton();
				break;
		}
	}
	
	/**
	 * Keeps one highlighted view per question by clearing the previous one first, then stores the
	 * index as a string such as "3".
	 */
	private void selectQuestion1(View v, int index) {
		if (q1Selected != null) {
			q1Selected.setSelected(false);
		}
		v.setSelected(true);
		q1Selected = v;
		accountInfo.setQ1(index + "");
	}
	
	/**
	 * Same scheme for the second question. Choosing "1" here sends type 1 users on to the fourth
	 * step.
	 */
	private void selectQuestion2(View v, int index) {
		if (q2Selected != null) {
			q2Selected.setSelected(false);
		}
		v.setSelected(true);
		q2Selected = v;
		accountInfo.setQ2(index + "");
	}
	
}
