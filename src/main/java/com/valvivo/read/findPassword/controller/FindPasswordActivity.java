/*
 * Runs the forgot-password screen. The user enters a phone number and asks for a code, then types
 * the code and a new password twice. A successful code request stores the returned AccountInfo and
 * its code in fields. The completion branch later compares the typed code against that stored code
 * and submits the new password through AccountApi. The completion button is enabled only while all
 * four inputs have text, and the get-code button is locked for a countdown after each successful
 * request.
 */
package com.valvivo.read.findPassword.controller;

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
import com.valvivo.read.findPassword.code.PasswordCodeSender;
import com.valvivo.read.me.account.AccountApi;
import com.valvivo.read.net.AppRequestListener;

public class FindPasswordActivity extends BaseActivity implements TextWatcher {
    /**
     * Holds the code from the last successful request and starts as "" in onCreate; the completion
     * button stays disabled while the code field is empty, so a blank value cannot be matched.
     */
    String expectedCode;
    /**
     * Set only by a successful code request; the completion branch calls setPassword on it, so it
     * is reached only after expectedCode was filled from it.
     */
    AccountInfo account;
    /**
     * Seconds left in the get-code countdown; onDestroy zeroes it so the next pending tick stops
     * rescheduling.
     */
    private int countdownSeconds;
    /**
     * 返回按钮
     */
    @ViewInject(R.id.navigation_left_btn)
    ImageView navigationLeftButton;

    @ViewInject(R.id.navigation_title)
    TextView titleView;

    @ViewInject(R.id.ed_get_password_code)
    EditText passwordCodeEdit;

    @ViewInject(R.id.ed_get_new_password)
    EditText newPasswordEdit;

    @ViewInject(R.id.ed_get_new_password_again)
    EditText newPasswordAgainEdit;

    @ViewInject(R.id.ed_passwordback_phone_number)
    EditText phoneEdit;

    @ViewInject(R.id.find_get_code_btn)
    Button getCodeButton;

    @ViewInject(R.id.btn_activity_complete)
    Button completeButton;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_password);
        expectedCode = "";
        // Runs after setContentView so the annotated views can be found in the inflated layout.
        ViewUtils.inject(this);
        initTitle();
        initListeners();
    }

    private void initTitle() {
        navigationLeftButton.setVisibility(View.VISIBLE);
        titleView.setText("找回密码");
    }

    private void initListeners() {
        // Starts disabled; afterTextChanged enables it once every field has text.
        completeButton.setEnabled(false);
        passwordCodeEdit.addTextChangedListener(this);
        newPasswordEdit.addTextChangedListener(this);
        newPasswordAgainEdit.addTextChangedListener(this);
        phoneEdit.addTextChangedListener(this);
    }

    @OnClick({R.id.navigation_left_btn, R.id.find_get_code_btn, R.id.btn_activity_complete})
    public void onClick(View v){
        if(v.getId() == R.id.navigation_left_btn){
            finish();
        }else if(v.getId() == R.id.find_get_code_btn){
            PasswordCodeSender sender = new PasswordCodeSender();
            // Only the length is checked, so any 11-character input is sent as the phone.
            if(phoneEdit.getText().toString().length() == 11) {
                showLoadingDialog("正在发送...");
                sender.requestCode(AppContext.getInstance(), phoneEdit.getText().toString(), new AppRequestListener() {
                    @Override
                    public void onAppRequest(int code, String message, Object result) {
                        Log.e("findPassword", "code="+ code);
                        if (code == 0) {
                            showToast(message);
                            // On code 0 the sender passes the parsed AccountInfo, so this cast
                            // matches what it delivers.
                            account = (AccountInfo) result;
                            expectedCode = account.getCode();
                            startCountdown();
                        }else{
                            showToast(message);
                        }
                        // The dialog is dismissed on both success and failure.
                        cancelLoadingDialog();
                    }
                });
            }else{
                showToast("手机号有误,请填写正确的手机号");
            }
        }else{
            // Requires the typed code to equal expectedCode and both passwords to be 6 to 16
            // characters and equal. For example, "abc123" twice passes, but "abc12" twice fails on
            // length.
            if(passwordCodeEdit.getText().toString().equals(expectedCode) && newPasswordEdit.getText().length() >= 6&& newPasswordEdit.getText().length() <= 16&& newPasswordAgainEdit.getText().length() >= 6&& newPasswordAgainEdit.getText().length() <= 16&& newPasswordEdit.getText().toString().equals(newPasswordAgainEdit.getText().toString())){
                account.setPassword(newPasswordEdit.getText().toString());
                showLoadingDialog("正在加载...");
                AccountApi accountApi = new AccountApi();
                accountApi.updatePassword(account, new AppRequestListener() {
                    @Override
                    public void onAppRequest(int code, String message, Object result) {
                        if (code == 0) {
                            showToast(message);
                            cancelLoadingDialog();
                            finish();
                        } else {
                            showToast(message);
                            cancelLoadingDialog();
                        }
                    }
                });
            }else if(!passwordCodeEdit.getText().toString().equals(expectedCode))
            {
                // Because the combined test runs first, a wrong code is reported before any
                // password format problem.
                showToast("验证码错误");
            }else{
                // Reached only when the code matches but a password length or equality check
                // failed.
                showToast("密码输入格式不正确,请重新输入");
            }
        }
    }

    private void startCountdown() {
        // The first run shows "60s", and each later run follows one second after the last. After
        // 60 decrements the counter hits 0, and that run replaces the label and unlocks the
        // button.
        countdownSeconds = 60;
        // Blocks repeated code requests while the countdown runs.
        getCodeButton.setClickable(false);
        final Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                FindPasswordActivity.this.getCodeButton.setText(countdownSeconds+"s后重发");
                if(countdownSeconds>0) {
                    countdownSeconds--;
                    handler.postDelayed(this, 1000);
                    FindPasswordActivity.this.getCodeButton.setSelected(true);
                }else{
                    FindPasswordActivity.this.getCodeButton.setClickable(true);
                    FindPasswordActivity.this.getCodeButton.setSelected(false);
                    FindPasswordActivity.this.getCodeButton.setText("重新获取");
                }
            }
        };
        // A delay of 0 makes the first label appear at once.
        handler.postDelayed(runnable,0);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // One watcher serves all four fields, so every edit re-reads all of them rather than only
        // the changed one.
        if(passwordCodeEdit.getText().toString().equals("") ||phoneEdit.getText().toString().equals("") || newPasswordEdit.getText().toString().equals("") || newPasswordAgainEdit.getText().toString().equals("")){
            completeButton.setEnabled(false);
        }else{
            completeButton.setEnabled(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // With the counter at 0, the next posted run takes the else branch and does not post
        // itself again.
        countdownSeconds = 0;
    }
}
