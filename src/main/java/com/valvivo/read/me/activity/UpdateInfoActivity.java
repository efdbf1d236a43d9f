/*
 * Lets the user edit their nickname. The edit box is pre-filled from the AppContext account info,
 * and on confirm the trimmed nickname is handed back to the caller as the result extra "info" with
 * RESULT_OK. Nothing here stores the nickname; it leaves only through the result intent.
 */
package com.valvivo.read.me.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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

public class UpdateInfoActivity extends BaseActivity {

    @ViewInject(R.id.navigation_left_btn)
    ImageView navigationLeftButton;
    @ViewInject(R.id.navigation_title)
    TextView navigationTitle;
    @ViewInject(R.id.et_update_info)
    EditText nicknameEdit;

    private AccountInfo accountInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_info);
        ViewUtils.inject(this);
        // Must run before initViews, which reads the nickname from accountInfo.
        accountInfo = AppContext.getInstance().getAccountInfo();
        initViews();
    }

    private void initViews(){
        navigationLeftButton.setVisibility(View.VISIBLE);
        navigationTitle.setText("修改昵称");
        nicknameEdit.setText(accountInfo.getNickname());
    }



    @OnClick({R.id.navigation_left_btn,R.id.tv_updateinfo_confirm})
    public void onClick(View view){
        switch (view.getId()){
            case R.id.navigation_left_btn:
                // Going back sets no result, so the caller receives Android's default
                // RESULT_CANCELED.
                onBackPressed();
                break;
            case R.id.tv_updateinfo_confirm:
                // Trimming makes whitespace-only input such as "  " become "" and be rejected, and
                // it drops surrounding spaces from the returned value.
                String nickname = nicknameEdit.getText().toString().trim();
                if("".equals(nickname)){
                    // The screen stays open with no result set, so the user can correct the input.
                    showToast("信息不能为空");
                    break;
                }
                Intent data = new Intent();
                data.putExtra("info",nickname);
                // RESULT_OK marks a confirmed edit; finish then returns control to the caller with
                // this intent.
                setResult(RESULT_OK, data);
                finish();
                break;
        }
    }
}
