package com.valvivo.read;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valvivo.read.common.activity.BaseActivity;
import com.valvivo.read.common.entity.AppEvent;
import com.valvivo.read.home.fragment.HomeFragment;
import com.valvivo.read.login.api.AccountRequest;
import com.valvivo.read.me.activity.MeInfoActivity;
import com.valvivo.read.service.ServiceFragment;
import com.valvivo.read.square.activity.ThemeDetailActivity;
import com.valvivo.read.square.fragment.SquareFragment2;
import com.valvivo.read.util.ScreenSizeHolder;


/**
 * Main screen: the home, square and service tabs over one container, a bottom tab bar and the
 * way to the user's own page.
 */
public class MainActivity extends BaseActivity {

    @ViewInject(R.id.tv_main_home)
    TextView homeTab;
    @ViewInject(R.id.tv_main_square)
    TextView squareTab;
    @ViewInject(R.id.tv_main_service)
    TextView serviceTab;

    private TextView[] tabs;
    private Fragment[] fragments;
    private SquareFragment2 squareFragment;
    private boolean squareLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ViewUtils.inject(this);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        ScreenSizeHolder.setScreenSize(dm.widthPixels, dm.heightPixels);

        squareFragment = new SquareFragment2();
        tabs = new TextView[] {homeTab, squareTab, serviceTab};
        fragments = new Fragment[] {new HomeFragment(), squareFragment, new ServiceFragment()};
        // Added once and then shown or hidden, so no tab builds its view twice.
        getSupportFragmentManager().beginTransaction().add(R.id.fl_main_content, fragments[2])
                .add(R.id.fl_main_content, fragments[1]).add(R.id.fl_main_content, fragments[0])
                .commit();
        showTab(0);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Opened again from a message notification: the messages are on the home tab.
        setIntent(intent);
        showTab(0);
    }

    @OnClick({R.id.tv_main_home, R.id.tv_main_square, R.id.tv_main_service, R.id.tv_main_me})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_main_home:
                showTab(0);
                break;
            case R.id.tv_main_square:
                showTab(1);
                break;
            case R.id.tv_main_service:
                showTab(2);
                break;
            case R.id.tv_main_me:
                openActivity(MeInfoActivity.class);
                break;
        }
    }

    private void showTab(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            if (i == index) {
                transaction.show(fragments[i]);
            } else {
                transaction.hide(fragments[i]);
            }
            tabs[i].setSelected(i == index);
        }
        transaction.commit();
        // The square feed loads nothing by itself; its first page is fetched on the first visit.
        if (index == 1 && !squareLoaded) {
            squareLoaded = true;
            squareFragment.onRefresh();
        }
    }

    @Override
    public void onEventMainThread(AppEvent event) {
        if (event.getType() == AppEvent.ACTION_UPDATE_CLIENTID) {
            new AccountRequest().updateClientId((String) event.getParams().get("clientid"), null);
        }
    }

    /**
     * The video SDK's record result of the square tab's create button, taken as
     * ThemeDetailActivity takes it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10001 && resultCode == RESULT_OK) {
            ThemeDetailActivity.takeRecordResult(this, data);
        }
    }
}
