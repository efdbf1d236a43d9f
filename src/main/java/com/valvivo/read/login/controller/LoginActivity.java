/*
 * Login screen that fills in the last used account, password and avatar and, when a saved login
 * flag is set, signs in with them right away. Otherwise the user types an account or picks one
 * from a dropdown built from a preferences file whose values have the form
 * "account||password||avatar". Password login sends the typed values to the server and branches on
 * the result code: it saves the credentials and opens the main screen, shows an error, or
 * continues an unfinished registration. Third-party sign-in asks a ShareSDK platform for the
 * user's info, reports progress through handleMessage, and logs in with the platform user id plus
 * a per-platform suffix. If that account does not exist, it opens registration prefilled with the
 * platform's details. The static AppContext.loginType records which path is active, and
 * startRegisterStep chooses the registration step from it.
 */
package com.valvivo.read.login.controller;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mob.tools.utils.UIHandler;
import com.valvivo.read.MainActivity;
import com.valvivo.read.R;
import com.valvivo.read.common.AccountInfo;
import com.valvivo.read.common.AppContext;
import com.valvivo.read.common.AppManager;
import com.valvivo.read.common.activity.BaseActivity;
import com.valvivo.read.common.activity.CommonBrowserActivity;
import com.valvivo.read.findPassword.controller.FindPasswordActivity;
import com.valvivo.read.login.api.AccountRequest;
import com.valvivo.read.net.AppRequestListener;
import com.valvivo.read.register.controller.RegisterFirstStepActivity;
import com.valvivo.read.register.controller.RegisterSecondStepActivity;
import com.valvivo.read.register.controller.RegisterThirdStepActivity;
import com.valvivo.read.util.DisplayImageOptionsHelper;
import com.valvivo.read.util.SharedPreferencesHelper;
import com.valvivo.read.util.image.ImageUtils;
import com.valvivo.read.widget.loginwidget.CustomAutoCompleteTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own Handler.Callback for progress toasts, as the click listener for the social
 * icons, and as the ShareSDK listener for authorization results.
 */
public class LoginActivity extends BaseActivity implements Handler.Callback,
		View.OnClickListener, PlatformActionListener {
	@ViewInject(R.id.btn_activity_login)
	Button loginButton;

	@ViewInject(R.id.tv_activity_login_login_forget)
	TextView forgetPasswordView;

	@ViewInject(R.id.tv_activity_login_login_register)
	TextView registerView;

	@ViewInject(R.id.edt_activity_login_login_id)
	CustomAutoCompleteTextView accountInput;

	@ViewInject(R.id.edt_activity_login_login_password)
	EditText passwordInput;

	@ViewInject(R.id.login_logo)
	ImageView logoImage;

	AppContext appContext;

	/**
	 * Read from the "islogin" preference, with 0 as the default; any nonzero value triggers the
	 * automatic login in onCreate.
	 */
	int loginState;

	AccountRequest loginService;

	AccountInfo accountInfo;

    /**
     * Holds one single-entry map per saved account, mapping the account text to its avatar, so the
     * avatar can be looked up from whatever is in the account field.
     */
    List<Map<String,String>> savedAccounts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		ViewUtils.inject(this);
		appContext = AppContext.getInstance();
		// This is a separate preferences file: each key is an account and each value is
		// "account||password||avatar". It feeds the dropdown and the password autofill.
		loginPrefs = SharedPreferencesHelper.getInstance(appContext,SharedPreferencesHelper.PREF_LOGIN_FILE);
        loginService = new AccountRequest();
		loginState = SharedPreferencesHelper.getInstance(appContext).getInt("islogin", 0);
		Log.e("isLogin", "" + loginState);

		String account = SharedPreferencesHelper.getInstance(appContext).getString("lastloginaccount", "");
		String password = SharedPreferencesHelper.getInstance(appContext).getString("lastloginpassword", "");
		String avatar = SharedPreferencesHelper.getInstance(appContext).getString("lastloginavatar", "");


		accountInput.setText(account);
		passwordInput.setText(password);
        ImageUtils.displayImage2(avatar, logoImage, -1);

		// The auto-login reuses the account and password prefilled above. On success it replaces
		// this screen with the main one; on any other code it only shows a toast and leaves the
		// fields filled.
		if (loginState != 0) {
			String clientid = SharedPreferencesHelper.getInstance(appContext).getString("clientid", "");
			showLoadingDialog("加载中");
			loginService.login(appContext,account, "" + password,clientid , new AppRequestListener() {

				@Override
				public void onAppRequest(int code, String message, Object obj) {
					if (code == 0) { // 登录成功
						cancelLoadingDialog();
						accountInfo = (AccountInfo)obj;
						appContext.setAccountInfo(accountInfo);
						openActivity(MainActivity.class);
						AppManager.getAppManager().finishActivity();
					} else { // 网络故障
						cancelLoadingDialog();
						showToast("您的网络有问题，请稍后再试");
					}
				}
			});
		}

		// A threshold of 1 opens the saved-account dropdown after the first typed character.
		accountInput.setThreshold(1);
		accountInput.setDropDownBackgroundResource(R.drawable.me_background_share_frame);
        Map<String, ?> allData = loginPrefs.getAlldata();
		List<Map<String,String>> list = new ArrayList<Map<String,String>>();
		savedAccounts = new ArrayList<Map<String,String>>();

        for (String key : allData.keySet()) {
            Object cacheValue = allData.get(key);
			// Values without "||" are skipped, so only entries written in the account format
			// become dropdown rows.
			if (cacheValue.toString().contains("||")) {
				Map<String, String> dataMap = new HashMap<String, String>();
				Map<String, String> imgMap = new HashMap<String, String>();
				// Example: for "alice||pw1||a.png", indexOf gives 5, so the account is "alice";
				// lastIndexOf gives 10, so the avatar is the text from 12 on, "a.png".
				String phones = cacheValue.toString().substring(0, cacheValue.toString().indexOf("||"));
				String img = cacheValue.toString().substring(cacheValue.toString().lastIndexOf("||") + 2);
				dataMap.put("txt", phones);
                imgMap.put(phones, img);
                list.add(dataMap);
				savedAccounts.add(imgMap);
			}
		}
		String[] from = { "txt" };
        int[] to = { R.id.txt };

		SimpleAdapter sa = new SimpleAdapter(this, list, R.layout.common_autocomplete_layout, from, to);
		AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // By the time a row is chosen, the field already holds that row's "txt" value, so
                // the field text is used as the key to find the avatar.
                for (int i =0; i< savedAccounts.size();i++){

                    if (savedAccounts.get(i).get(accountInput.getText().toString()) != null){
                        String img = savedAccounts.get(i).get(accountInput.getText().toString());
                        imageLoader.displayImage(img,logoImage, DisplayImageOptionsHelper.getDefaultOptions());
                        break;
                    }
                }
                // Using the same value as above, the password is the text between the first and
                // last "||": substring(7, 10) gives "pw1".
                String cacheData= allData.get(accountInput.getText().toString().trim()).toString();
                String password =cacheData.substring(cacheData.indexOf("||")+2,cacheData.lastIndexOf("||"));
                passwordInput.setText(password);
			}

        };

		accountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The avatar changes only when the typed text exactly matches a saved account;
                // otherwise the current image stays.
                String input =s.toString();

                for (int i =0; i< savedAccounts.size();i++){
                    if (savedAccounts.get(i).get(input) != null){
                        String img = savedAccounts.get(i).get(accountInput.getText().toString());
                        imageLoader.displayImage(img,logoImage, DisplayImageOptionsHelper.getDefaultOptions());
                        break;
                    }
                }
            }
        });

		accountInput.setOnItemClickListener(listener);


        accountInput.setAdapter(sa);
		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Set before validation so that a code-3 reply below, which switches it to 2,
				// starts from the password-login state.
				AppContext.loginType = 1;
				// Only exactly empty text is rejected; spaces are not trimmed and count as input.
				if (accountInput.getText().toString().equals("")) {
					showToast("用户名不能为空");
				} else if (passwordInput.getText().toString().equals("")) {
					showToast("密码不能为空");
				} else {
					showLoadingDialog("加载中");
					String clientid = SharedPreferencesHelper.getInstance(appContext).getString("clientid", "");
					loginService.login(appContext, accountInput.getText().toString(),
							passwordInput.getText().toString(),clientid, new AppRequestListener() {
								@Override
								public void onAppRequest(int code, String message, Object obj) {
									Log.e("LoginActivity", "code=" + code);
									// The dialog is dismissed before branching, so every result
									// code closes it.
									cancelLoadingDialog();
									if (code == 0) { // 登录成功
										accountInfo = (AccountInfo) obj;
										// The typed password is put into the returned account
										// info, so later screens read from appContext the value
										// the user entered.
										accountInfo.setPassword(passwordInput.getText().toString());
										appContext.setAccountInfo(accountInfo);
										openActivity(MainActivity.class);
										// These keys feed the prefill on the next start, and
										// islogin = 1 enables the automatic login there.
										SharedPreferencesHelper.getInstance(appContext).setString("lastloginaccount",accountInput.getText().toString());
										SharedPreferencesHelper.getInstance(appContext).setString("lastloginpassword",passwordInput.getText().toString());
										SharedPreferencesHelper.getInstance(appContext).setString("lastloginavatar",accountInfo.getHeadpic());
										SharedPreferencesHelper.getInstance(appContext).setInt("islogin", 1);
                                        // Keyed by account, so logging in again with the same
                                        // account overwrites its entry instead of adding a second
                                        // dropdown row.
                                        loginPrefs.setString(accountInput.getText().toString(), accountInput.getText().toString() + "||"+passwordInput.getText().toString()
                                                +"||"+accountInfo.getHeadpic());

										AppManager.getAppManager().finishActivity();
									} else if (code == 1) { // 登录失败（账户不存在）
										showToast("账号不存在");
									} else if (code == 2) { // 登录失败（密码不正确）
										showToast("密码错误");
									} else if (code== 3) {
										AppContext.loginType = 2;
										accountInfo = (AccountInfo) obj;
										appContext.setAccountInfo(accountInfo);

										startRegisterStep(accountInfo);
                                        SharedPreferencesHelper.getInstance(appContext).setString("lastloginaccount",accountInput.getText().toString());
                                        SharedPreferencesHelper.getInstance(appContext).setString("lastloginpassword",passwordInput.getText().toString());
                                        SharedPreferencesHelper.getInstance(appContext).setString("lastloginavatar",accountInfo.getHeadpic());
                                        loginPrefs.setString(accountInput.getText().toString(), accountInput.getText().toString() + "||"+passwordInput.getText().toString()
                                        +"||"+accountInfo.getHeadpic());
									} else { // 网络故障
										showToast("您的网络有问题，请稍后再试");
									}
								}
							});
				}

			}
		});

		registerView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Resets the login path to password mode before registration begins from its first
				// step.
				AppContext.loginType = 1;
				openActivity(RegisterFirstStepActivity.class);
			}
		});

		forgetPasswordView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openActivity(FindPasswordActivity.class);

			}
		});


		// Initialized before onClick creates platform objects; onDestroy stops it again.
		ShareSDK.initSDK(this);

	    findViewById(R.id.iv_login_wechat).setOnClickListener(this);
	    findViewById(R.id.iv_login_qq).setOnClickListener(this);
		findViewById(R.id.iv_login_sinaweibo).setOnClickListener(this);
	}


	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1: {
			// 成功得到用户信息
			Toast.makeText(this, R.string.userid_found, Toast.LENGTH_SHORT).show();
		}
			break;
		case 2: {
			// 正在登录
			showToast(getString(R.string.logining, msg.obj));
			System.out.println("---------------");
		}
			break;
		case 3: {
			// 取消操作
			Toast.makeText(this, R.string.auth_cancel, Toast.LENGTH_SHORT).show();
			System.out.println("-------MSG_AUTH_CANCEL--------");
		}
			break;
		case 4: {
			// 错误
			Toast.makeText(this, R.string.auth_error, Toast.LENGTH_SHORT).show();
			System.out.println("-------MSG_AUTH_ERROR--------");
		}
			break;
		case 5: {
			// 成功
			Toast.makeText(this, R.string.auth_complete, Toast.LENGTH_SHORT).show();
			System.out.println("--------MSG_AUTH_COMPLETE-------");
		}
			break;
		}
		return false;
	}



	@Override
	public void onClick(View view) {
		// Set before the switch so that, if the platform login below finds no account,
		// startRegisterStep opens the second registration step.
		AppContext.loginType = 3;
		switch (view.getId()) {
		case R.id.iv_login_wechat:
			// The suffix is kept in a field because loginWithPlatform runs later, from the
			// platform callback, and appends it to the platform user id.
			thirdPartySuffix = "-TSWX";
			authorizePlatform(new Wechat(this));
			break;
		case R.id.iv_login_qq:
			thirdPartySuffix = "-TSQQ";
			authorizePlatform(new QZone(this));
			break;
		}
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		// 8: 获取用户信息
		if (action == 8) {
			// Only action 8, fetching user info, continues. The "complete" and "logging in"
			// messages go through UIHandler to handleMessage, and then the server login starts
			// from the platform's stored user data.
			UIHandler.sendEmptyMessage(5, this);
			notifyLogining(platform.getName(), platform.getDb().getUserId(), res);
			loginWithPlatform(platform.getDb());
		}
        System.out.println(res);
        System.out.println("------User Name ---------" +platform.getDb().getUserName());
        System.out.println("------User ID ---------" +platform.getDb().getUserId());

	}

	/**
	 * 微信／qq登录
	 * @param db
     */
	private void loginWithPlatform(final PlatformDb db) {
		// Example: a platform user id "u1" with suffix "-TSQQ" gives account "u1-TSQQ", so ids
		// from different platforms map to different accounts.
		final String accountId = db.getUserId() + thirdPartySuffix;
		String clientid = SharedPreferencesHelper.getInstance(appContext).getString("clientid", "");
		// Platform accounts use a fixed password, and the same value is put into registerInfo
		// below, so an account registered this way can log in through this call later.
		loginService.login(appContext,accountId, "123456",clientid, new AppRequestListener() {
			@Override
			public void onAppRequest(int code, String message, Object obj) {
				if (code == 0) {
					accountInfo = (AccountInfo) obj;
					appContext.setAccountInfo(accountInfo);
					openActivity(MainActivity.class);
					AppManager.getAppManager().finishActivity();
				} else if ("帐号不存在".equals(message)) {
					AccountInfo registerInfo = new AccountInfo();
					registerInfo.setPhone(accountId);
					registerInfo.setPassword("123456");
					registerInfo.setNickname(db.getUserName());
					registerInfo.setHeadpic(db.getUserIcon());
					startRegisterStep(registerInfo);
				} else {
					showToast("网络异常，请稍后再试");
				}
			}
		});
	}

    /**
     * 注册3步
     * @param registerInfo
     */
	private void startRegisterStep(AccountInfo registerInfo) {
		// Each target step receives the info under a key named after the step before it. Any
		// loginType other than 2 or 3 opens nothing.
		if (AppContext.loginType == 3) {
			Intent intent = new Intent(this, RegisterSecondStepActivity.class);
            Bundle bundle =new Bundle();
            bundle.putSerializable(RegisterFirstStepActivity.class.getName(),registerInfo);
			intent.putExtras(bundle);
			startActivity(intent);
		} else if (AppContext.loginType == 2) {
			Intent intent = new Intent(this, RegisterThirdStepActivity.class);
			Bundle bundle =new Bundle();
			bundle.putSerializable(RegisterSecondStepActivity.class.getName(),registerInfo);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		// Only failures of the user-info action are reported as toasts; the stack trace is printed
		// for every action.
		if (action == 8) {
			UIHandler.sendEmptyMessage(4, this);
		}
		t.printStackTrace();
	}

	@Override
	public void onCancel(Platform platform, int action) {
		// As in onError, only a cancel of action 8 reaches handleMessage.
		if (action == 8) {
			UIHandler.sendEmptyMessage(3, this);
		}
	}

	private void authorizePlatform(Platform plat) {
		// The listener is attached before showUser, so the user-info result reaches onComplete,
		// onError or onCancel here.
		plat.setPlatformActionListener(this);
		plat.SSOSetting(false);
		plat.showUser(null);
		plat.removeAccount();
	}

	private void notifyLogining(String platFormName, String userId, HashMap<String, Object> res) {
		Message msg = new Message();
		// Code 2 makes handleMessage show the "logging in" text with the platform name passed in
		// obj.
		msg.what = 2; // 正在登录
		msg.obj = platFormName;
		UIHandler.sendMessage(msg, this);
	}


	@OnClick(R.id.tv_activity_login_protocol)
	public void onProtocolClick(View view) {
		// Opens the agreement page inside the app's common browser, which reads the address from
		// the "linkurl" extra.
		Intent intent = new Intent(this, CommonBrowserActivity.class);
		intent.putExtra("linkurl", "http://www.readapp.example/agreement.html");
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with initSDK in onCreate.
		ShareSDK.stopSDK(this);
	}

	// 第三方登陆后accountId的尾部
	private String thirdPartySuffix;

	// 保存账号／密码／头像
	private SharedPreferencesHelper loginPrefs;
}
