/*
 * Base for the app's fragments: registers each one on the EventBus from onCreate to onDestroy and
 * keeps three dialogs in fields, a loading dialog, a 0-100 progress dialog and a status tip
 * dialog. Each show method first dismisses that dialog's previous instance, so at most one of each
 * kind is open. Toasts and the keyboard go through the application context rather than the
 * activity.
 */
package com.valvivo.read.common.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.valvivo.read.common.AppContext;
import com.valvivo.read.common.entity.AppEvent;
import com.valvivo.read.widget.LoadStatusDialog;
import com.valvivo.read.widget.TipsLoadingDialog;

import de.greenrobot.event.EventBus;

/**
 * Base of the app's fragments: joins the event bus and offers toasts, dialogs and the keyboard.
 */
public class BaseFragment extends Fragment {

    /**
     * Read when the fragment is constructed; AppContext sets its instance in Application.onCreate,
     * which runs before any fragment exists.
     */
    protected AppContext appcontext = AppContext.getInstance();

    private TipsLoadingDialog loadingDialog;

    private ProgressDialog progressDialog;

    private LoadStatusDialog tipDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate rather than in the view's lifecycle, so a fragment that is only
        // hidden, as MainActivity's tabs are, keeps receiving events.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Subclasses override this to handle the app's events on the main thread.
     */
    public void onEventMainThread(AppEvent event) {
    }

    public void showToast(String msg) {
        // The application context lets a toast show even after the fragment has been detached from
        // its activity.
        Toast.makeText(appcontext, msg, Toast.LENGTH_SHORT).show();
    }

    public void showLoadingDialog(String msg) {
        cancelLoadingDialog();
        loadingDialog = new TipsLoadingDialog(getActivity(), msg);
        loadingDialog.show();
    }

    public void cancelLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * A dialog with a 0-100 progress bar, see setLoadingProgress.
     */
    public void showProgressLoadingDialog() {
        // Closing any earlier progress dialog first keeps the field pointing at the one that is
        // shown.
        cancelProgressLoadingDialog();
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        // Back and outside touches cannot close it; only cancelProgressLoadingDialog does.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void setLoadingProgress(int progress) {
        // Ignored when no progress dialog is open; with a max of 100, a value of 45 fills 45% of
        // the bar.
        if (progressDialog != null) {
            progressDialog.setProgress(progress);
        }
    }

    public void cancelProgressLoadingDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public void showDialog(String title, String msg, DialogInterface.OnClickListener ok) {
        // With a null listener the negative button still appears and simply closes the dialog.
        showDialog(title, msg, ok, null);
    }

    public void showDialog(String title, String msg, DialogInterface.OnClickListener ok,
            DialogInterface.OnClickListener cancel) {
        // The positive button runs ok and the negative button runs cancel; either one closes the
        // dialog.
        new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(msg)
                .setPositiveButton("确定", ok).setNegativeButton("取消", cancel).show();
    }

    /**
     * status: 2 network error, 3 no content (see LoadStatusDialog).
     */
    public void showTipDialog(int status) {
        // The old tip dialog is only dismissed, not nulled, because the field is replaced on the
        // next line.
        if (tipDialog != null) {
            tipDialog.dismiss();
        }
        tipDialog = new LoadStatusDialog(getActivity());
        tipDialog.show();
        // The status is applied after show, to the dialog that is already on screen.
        tipDialog.setStatus(status);
    }

    public void startAnimActivity(Class<?> cls) {
        startActivity(new Intent(getActivity(), cls));
        // The fade must follow startActivity directly to apply to that transition; a fragment that
        // is not attached has no activity here.
        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public void showSoftInput(EditText editText) {
        // Focus is requested first so the keyboard has a focused view to attach to.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) appcontext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }

    public void hideSoftInput(EditText editText) {
        // Uses this EditText's window token, so the keyboard is hidden even if focus has moved to
        // another view in the same window.
        InputMethodManager imm = (InputMethodManager) appcontext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}
