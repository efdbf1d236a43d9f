/*
 * Shows a splash screen, starts third-party SDKs and stores the fetched main configuration on
 * AppContext. After three seconds it moves on to the guide or the login screen. The splash image
 * index is a counter in SharedPreferences that advances once per new date. A delayed Handler
 * message carries the choice of next screen, and this activity is finished once the message is
 * handled.
 */
package com.valvivo.read.loading.controller;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.ImageView;

import com.igexin.sdk.PushManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.mato.sdk.proxy.Proxy;
import com.testin.agent.TestinAgent;
import com.valvivo.read.R;
import com.valvivo.read.common.AppContext;
import com.valvivo.read.common.AppManager;
import com.valvivo.read.common.activity.BaseActivity;
import com.valvivo.read.loading.api.MainWayRequest;
import com.valvivo.read.loading.entity.MainWay;
import com.valvivo.read.login.controller.LoginActivity;
import com.valvivo.read.net.AppRequestListener;
import com.valvivo.read.util.DateFormatUtils;
import com.valvivo.read.util.SharedPreferencesHelper;

public class LoadingActivity extends BaseActivity {

	// 欢迎页图片资源
	private int[] welcomeImages = { R.drawable.loading_picture_welcome,
			R.drawable.loading_picture_welcome, R.drawable.loading_picture_welcome };
	@ViewInject(R.id.loading_splash)
	ImageView splashView;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Every message, including 0 or an unknown code, reaches finishActivity after the
			// switch.
			switch (msg.what) {
			case 0:
				break;
			case 100:
				openActivity(LoginActivity.class);
				break;
			case 200:
				openActivity(GuideActivity.class);
				break;
			}
			AppManager.getAppManager().finishActivity();
		}
	};
	AppContext appContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_loading);

		ViewUtils.inject(this);
		// 初始化Mato代理
		Proxy.supportWebview(getApplication());
		Proxy.start(getApplication());

		PushManager.getInstance().initialize(this.getApplicationContext());

		// splash defaults to 0 and lasttime defaults to today, so a first launch counts as the
		// same day and keeps the layout's background.
		int splash = SharedPreferencesHelper
				.getInstance(AppContext.getInstance())
				.getInt("splash", 0);
		String lasetime = SharedPreferencesHelper
				.getInstance(AppContext.getInstance()).getString("lasttime",
						DateFormatUtils.getCurrentDate());
		String currenttime = DateFormatUtils.getCurrentDate();
		// 初始化testin
		TestinAgent.init(this, "YOUR_TESTIN_APP_KEY");
		TestinAgent.setLocalDebug(true);
		appContext = AppContext.getInstance();
		// 对比时间
		if (!currenttime.equals(lasetime)) {
			// Cycles 0, 1, 2, 0: a stored 2 on a new day becomes 0, which keeps the index inside
			// welcomeImages' three entries.
			if (splash < 2) {
				splash++;
			} else {
				splash = 0;
			}
			SharedPreferencesHelper.getInstance(AppContext.getInstance()).setInt("splash", splash);
			SharedPreferencesHelper.getInstance(AppContext.getInstance()).setString("lasttime", currenttime);
			Drawable background = getResources().getDrawable(welcomeImages[splash]);
			// setBackground exists only from API 16; older versions use setBackgroundDrawable.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				splashView.setBackground(background);
			} else {
				splashView.setBackgroundDrawable(background);
			}
		} else {
			SharedPreferencesHelper.getInstance(AppContext.getInstance()).setString(
					"lasttime", DateFormatUtils.getCurrentDate());
		}
		requestMainWay();

	}

	private void requestMainWay() {
		new MainWayRequest().request(new AppRequestListener() {

			@Override
			public void onAppRequest(int responseCode, String responseMsg, Object response) {
				// On success the parsed MainWay is stored on the shared AppContext; a failure only
				// shows the message.
				if (responseCode == 0) {
					AppContext.getInstance().mainWay = (MainWay) response;
				} else{
					showToast(responseMsg);
				}
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// A restart within the delay keeps the message already waiting.
		if (handler.hasMessages(100) || handler.hasMessages(200)) {
			return;
		}
		SharedPreferencesHelper pre = SharedPreferencesHelper.getInstance(appContext);
		// Code 200 opens the guide and is chosen only when the user id is 0 and this flag is
		// unset. The flag is written before the message is queued, so later starts send 100, which
		// opens login.
		int firstuseapp = pre.getInt("fisrtuseapp",0);
		if(appContext.getAccountInfo().getUserid() == 0 && firstuseapp == 0){
			pre.setInt("fisrtuseapp", 1);
			handler.sendEmptyMessageDelayed(200, 3000);
		}else{
			handler.sendEmptyMessageDelayed(100, 3000);
		}
	
	}

	@Override
	protected void onDestroy() {
		// Drops pending navigation messages so a destroyed activity does not open the next screen.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

}
