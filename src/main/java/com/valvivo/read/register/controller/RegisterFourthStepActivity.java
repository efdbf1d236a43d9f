/*
 * Fourth registration step, which records one of five answers as q2 on the AccountInfo received
 * from the previous step. It then forwards the same object to the fifth step. Tapping an option
 * highlights it, deselects the previous one and writes the answer at once. Next refuses to
 * continue until some option has been chosen.
 */
package com.valvivo.read.register.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valvivo.read.R;
import com.valvivo.read.common.AccountInfo;
import com.valvivo.read.common.activity.BaseActivity;

/**
 * 创建账户  第四步
 * 
 */
public class RegisterFourthStepActivity extends BaseActivity {

	@ViewInject(R.id.navigation_left_btn)
	ImageView leftButton;

	@ViewInject(R.id.navigation_title)
	TextView titleText;
	
	AccountInfo accountInfo;
	
	int q2Answer;
	
	/**
	 * Stays null until an answer is tapped, and it gates the Next button.
	 */
	View selectedOption = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_fourth_step);
		ViewUtils.inject(this);
		// Reads the extra stored under the third step's class name, which is the key scheme every
		// step uses.
		accountInfo = (AccountInfo)getIntent().getSerializableExtra("com.valvivo.read.register.controller.RegisterThirdStepActivity");
		setupViews();
	}
	
	private void setupViews() {
		leftButton.setVisibility(View.VISIBLE);
		titleText.setText("完善个人信息");
		
		// 点击【下一步】
		Button nextButton = (Button)findViewById(R.id.btn_activity_nextstep4);
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows a toast instead of moving on when nothing is chosen.
				if (selectedOption == null) {
					showToast("请至少选择一个答案");
					return;
				}
				
				openFifthStep();
			}
			
		});
	}

	/**
	 * These ids are bound to this method by ViewUtils.inject in onCreate.
	 */
	@OnClick({R.id.navigation_left_btn, R.id.btn_register_q2_a, 
				R.id.btn_register_q2_b, R.id.btn_register_q2_c, 
				R.id.btn_register_q2_d, R.id.btn_register_q2_e})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navigation_left_btn:
			onBackPressed();
			break;
		// Buttons a to e map to answers 1 to 5.
		case R.id.btn_register_q2_a:
			q2Answer = 1;
			selectAnswer(v, q2Answer);
			break;
		case R.id.btn_register_q2_b:
			q2Answer = 2;
			selectAnswer(v, q2Answer);
			break;
		case R.id.btn_register_q2_c:
			q2Answer = 3;
			selectAnswer(v, q2Answer);
			break;
		case R.id.btn_register_q2_d:
			q2Answer = 4;
			selectAnswer(v, q2Answer);
			break;
		case R.id.btn_register_q2_e:
			q2Answer = 5;
			selectAnswer(v, q2Answer);
			break;
		default:
			break;
		}
	}
	
	/**
	 * For example, tapping e after b deselects b, selects e and stores q2 as "5".
	 */
	private void selectAnswer(View v, int answer) {
		// 达到这种效果：点击一个按钮，另一个按钮就变成了未选中状态。
		if (selectedOption != null) {
			selectedOption.setSelected(false);
		}
		v.setSelected(true);
		
		selectedOption = v;
		accountInfo.setQ2("" + answer);
	}
	
	// 下一步
	public void openFifthStep() {
		Intent intent = new Intent(this, RegisterFifthStepActivity.class);
		Bundle bundle = new Bundle();
		// RegisterFifthStepActivity reads accountInfo back with exactly this key.
		bundle.putSerializable("com.valvivo.read.register.controller.RegisterFourthStepActivity", accountInfo);
		intent.putExtras(bundle);
		startActivity(intent);		
	}
}
