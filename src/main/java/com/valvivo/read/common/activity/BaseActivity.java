/*
 * Ties each screen's lifetime to the shared AppManager stack and the EventBus: onCreate adds and
 * registers, and onDestroy unregisters, removes and dismisses the loading dialog, so subclasses
 * that override these must call super. At most one loading dialog is held at a time.
 */
package com.valvivo.read.common.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valvivo.read.common.AppManager;
import com.valvivo.read.common.entity.AppEvent;
import com.valvivo.read.widget.TipsLoadingDialog;

import de.greenrobot.event.EventBus;

/**
 * Base of the app's screens: joins the activity stack and the event bus, and offers toasts, the
 * loading dialog and screen changes.
 */
public class BaseActivity extends FragmentActivity {

    /**
     * The library's singleton, shared by every screen; AppContext.onCreate initializes it before
     * any activity is created.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    private TipsLoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        // The empty onEventMainThread below gives every subclass a subscriber method, which
        // registration looks for.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops events from reaching a screen that is being
        // torn down.
        EventBus.getDefault().unregister(this);
        AppManager.getAppManager().removeActivity(this);
        // Dismissing here keeps the dialog from outliving the window it belongs to.
        cancelLoadingDialog();
        super.onDestroy();
    }

    /**
     * Subclasses override this to handle the app's events on the main thread.
     */
    public void onEventMainThread(AppEvent event) {
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showLoadingDialog(String msg) {
        // The earlier dialog is dismissed first; otherwise it would stay on screen with no field
        // left to close it.
        cancelLoadingDialog();
        loadingDialog = new TipsLoadingDialog(this, msg);
        loadingDialog.show();
    }

    public void cancelLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Cleared so a second cancel does nothing.
            loadingDialog = null;
        }
    }

    public void openActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void hideSoftInputView() {
        View view = getCurrentFocus();
        // With no focused view there is no window token, so the call is skipped.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
