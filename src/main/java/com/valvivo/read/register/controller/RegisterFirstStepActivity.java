/*
 * First registration step, which gathers the phone number, the verification code and the password.
 * Tapping get-code with an 11-character phone calls requestVerificationCode. On code 0 the
 * returned code is kept in expectedCode and a 60-second countdown locks the button.
 * afterTextChanged enables Next only while all three fields are non-empty. Next compares the typed
 * code with expectedCode on the device and checks that the password is 6 to 16 characters before
 * passing phone and password in a new AccountInfo to the second step.
 */
package com.valvivo.read.register.controller;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valvivo.read.R;
import com.valvivo.read.common.AccountInfo;
import com.valvivo.read.common.AppContext;
import com.valvivo.read.common.activity.BaseActivity;
import com.valvivo.read.net.AppRequestListener;
import com.valvivo.read.register.api.RegisterApi;

/**
 * 创建账户 第一步设置手机号码
 * 
 */
public class RegisterFirstStepActivity extends BaseActivity implements
		TextWatcher {

	@ViewInject(R.id.navigation_left_btn)
	ImageView leftButton;

	@ViewInject(R.id.navigation_title)
	TextView titleText;
	
	@ViewInject(R.id.creat_get_code_et)
	EditText codeEdit;

	@ViewInject(R.id.ed_get_password)
	EditText passwordEdit;
	
	@ViewInject(R.id.ed_regester_phone_number)
	EditText phoneEdit;
	
	@ViewInject(R.id.creat_get_code_btn)
	Button getCodeButton;
	
	@ViewInject(R.id.btn_activity_nextstep)
	Button nextButton;
	
	/**
	 * Set to "" in onCreate so the equals checks never see null. Next stays disabled while the
	 * code field is empty, so this initial value can never match a typed code.
	 */
	String expectedCode;
	/**
	 * Counted down by the countdown runnable and forced to 0 in onDestroy.
	 */
	private int countdownSeconds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		expectedCode = "";
		setContentView(R.layout.activity_register_first_step);
		ViewUtils.inject(this);
		setupHeader();
		setupListeners();
	}

	private void setupHeader() {
		leftButton.setVisibility(View.VISIBLE);
		titleText.setText("注册");
	}
	
	private void setupListeners() {
		// 初始化时，不让【下一步】变为可用状态
		nextButton.setEnabled(false);
		// The activity itself watches all three fields, so any edit re-runs afterTextChanged.
		codeEdit.addTextChangedListener(RegisterFirstStepActivity.this);
		passwordEdit.addTextChangedListener(RegisterFirstStepActivity.this);
		phoneEdit.addTextChangedListener(RegisterFirstStepActivity.this);
	}

	@OnClick({R.id.navigation_left_btn, R.id.creat_get_code_btn, R.id.btn_activity_nextstep})
	public void onClick(View v) {
	    if (v.getId() == R.id.navigation_left_btn) {
			onBackPressed();
		} else if (v.getId() == R.id.btn_activity_nextstep) {
			// The length check is inclusive at both ends. For example, 5 characters fail and 16
			// pass.
			if (codeEdit.getText().toString().equals(expectedCode) && passwordEdit.getText().length()>=6 &&
					  passwordEdit.getText().length()<= 16) {
				
				openSecondStep();
			}else if(!codeEdit.getText().toString().equals(expectedCode)){
				
				showToast("验证码错误");
			}else{
				showToast("密码输入格式不正确,请重新输入");
			}
		} else {
			// 点击获取验证码按钮，发送验证码请求到服务器
			RegisterApi registerApi = new RegisterApi();
			// Only the length is checked, so any 11 characters are accepted.
			if (phoneEdit.getText().toString().length() == 11) {
				showLoadingDialog("正在发送...");
				registerApi.requestVerificationCode(AppContext.getInstance(), 
																phoneEdit.getText().toString(),
																new AppRequestListener() {

														@Override
														public void onAppRequest(int code, String message, Object result) {
															Log.e("register", "code=" + code);
															if (code == 0) {
																showToast(message);
																// The cast relies on RegisterApi returning a String
																// for code 0; it is null if the reply could not be
																// parsed.
																expectedCode = (String)result;
																startCountdown();
															} else if (code == -1) {
																showToast("该账号已注册，请直接登录");
															} else if (code == -2) {
																showToast("该账号已在时光树注册，请直接登录");
															} else {
																showToast("验证码发送失败，请重新尝试");
															}
															// The loading dialog is closed whatever the outcome.
															cancelLoadingDialog();
														}
					
				});
			} else {
				showToast("手机号有误,请填写正确的手机号");
			}
		}
	}

	/**
	 * Example: the first run happens immediately, shows "60s…", decrements to 59 and reposts after
	 * one second. The label counts from 60 to 0, and the run that sees 0 stops reposting and
	 * restores the button, about 60 s after the start.
	 */
	private void startCountdown() {
		final Handler handler = new Handler();
		countdownSeconds = 60;
		// Blocks repeat requests while the countdown runs.
		getCodeButton.setClickable(false);
		Runnable runnable = new Runnable() {
			
			@Override
			public void run() {
				getCodeButton.setText(countdownSeconds + "s后重发");
				
				if (countdownSeconds > 0) {
					countdownSeconds --;
					handler.postDelayed(this, 1000);
					getCodeButton.setSelected(true);
				} else {
					getCodeButton.setClickable(true);
					getCodeButton.setSelected(false);
					getCodeButton.setText("重新获取");
				}
			}
		};
		
		// A zero delay just queues the first tick on the current thread's looper.
		handler.postDelayed(runnable, 0);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Re-evaluated after every edit, so clearing any one field disables Next again.
		if (codeEdit.getText().toString().equals("")
				|| passwordEdit.getText().toString().equals("")
				|| phoneEdit.getText().toString().equals("")) {
			nextButton.setEnabled(false);
		} else {
			nextButton.setEnabled(true);
		}
	}

	/**
	 * Only the phone and the plain password are carried forward; the code is not.
	 */
	public void openSecondStep() {
		AccountInfo accountInfo = new AccountInfo();
		accountInfo.setPhone(phoneEdit.getText().toString());
		accountInfo.setPassword(passwordEdit.getText().toString());
		Intent intent = new Intent(this, RegisterSecondStepActivity.class);
		Bundle bundle = new Bundle();
		// This key must match the one RegisterSecondStepActivity reads in onCreate.
		bundle.putSerializable("com.valvivo.read.register.controller.RegisterFirstStepActivity", accountInfo);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// With the counter at 0, the next pending tick takes the else branch and stops reposting.
		countdownSeconds = 0;
	}
}
