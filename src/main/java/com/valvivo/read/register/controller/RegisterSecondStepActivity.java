/*
 * Second registration step, which sets gender and birthday on the AccountInfo from step one. A
 * gender tap stores "0" or "1" and toggles the two logos. Confirming the date picker stores the
 * birthday as yyyy-MM-dd both in accountInfo and in the local birthday field. updateNextButton
 * enables Next only once gender is "0" or "1" and birthday is non-empty. The button shows today's
 * date at the start, but that label alone does not count as a choice.
 */
package com.valvivo.read.register.controller;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valvivo.read.R;
import com.valvivo.read.common.AccountInfo;
import com.valvivo.read.common.activity.BaseActivity;
import com.valvivo.read.widget.LimitedDatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 创建账户  第二步
 * 
 */
public class RegisterSecondStepActivity extends BaseActivity {

	@ViewInject(R.id.navigation_left_btn)
	ImageView leftButton;

	@ViewInject(R.id.navigation_title)
	TextView titleText;
	
	@ViewInject(R.id.boy_logo)
	ImageView boyLogo;
	
	@ViewInject(R.id.girl_logo)
	ImageView girlLogo;
	
	@ViewInject(R.id.btn_register_birthday)
	Button birthdayButton;
	
	@ViewInject(R.id.btn_activity_nextstep2)
	Button nextButton;
	
	private AccountInfo accountInfo;
	
	/**
	 * Stays "" until the picker is confirmed, so the default label shown on the button cannot
	 * enable Next.
	 */
	private String birthday;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_second_step);
		ViewUtils.inject(this);
		birthdayButton.setText(formatToday());
		// This key must match the one RegisterFirstStepActivity uses in openSecondStep.
		accountInfo = (AccountInfo)getIntent().getSerializableExtra("com.valvivo.read.register.controller.RegisterFirstStepActivity");
		setupViews();
	}
	
	private void setupViews() {
		leftButton.setVisibility(View.VISIBLE);
		titleText.setText("完善个人信息");
		birthday = "";
		nextButton.setEnabled(false);
	}
	
	/**
	 * Example: gender "1" with birthday still "" leaves Next disabled; picking a date then enables
	 * it.
	 */
	public void updateNextButton() {
		if ((("0".equals(accountInfo.getGender())) || ("1".equals(accountInfo.getGender())))
				&& !"".equals(birthday)) {
			nextButton.setEnabled(true);
		} else {
			nextButton.setEnabled(false);
		}
	}

	@OnClick({R.id.navigation_left_btn, R.id.boy_logo, 
		R.id.girl_logo, R.id.btn_register_birthday, 
		R.id.btn_activity_nextstep2})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.boy_logo:
			boyLogo.setSelected(true);
			girlLogo.setSelected(false);
			accountInfo.setGender("0");
			updateNextButton();
			break;
		case R.id.girl_logo:
			girlLogo.setSelected(true);
			boyLogo.setSelected(false);
			accountInfo.setGender("1");
			updateNextButton();
			break;
		case R.id.navigation_left_btn:
			onBackPressed();
			break;
		case R.id.btn_register_birthday:
			// The picker always opens on today rather than on a date chosen earlier.
			showDatePicker(new Date());
			break;
		case R.id.btn_activity_nextstep2:
			openThirdStep();
			break;
		default:
			break;
		}
	}
	
	// 显示日期选择器
	private void showDatePicker(Date date) {
		final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		final Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		LimitedDatePickerDialog datePicker = new LimitedDatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker datePicker, int year, int month, int day) {
				// Starting from the current time fills every calendar field. Only year, month and
				// day are then replaced, and the format keeps only those.
				calendar.setTimeInMillis(System.currentTimeMillis());
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, month);
				calendar.set(Calendar.DAY_OF_MONTH, day);
	        	String time = format.format(calendar.getTime());
	        	accountInfo.setBirthday(time);
	        	birthday = time;
	        	updateNextButton();
	        	// Calendar.MONTH is zero-based, so one is added for the label, while the MM
	        	// pattern above does this by itself.
	        	birthdayButton.setText(calendar.get(Calendar.YEAR) + "年" + (calendar.get(Calendar.MONTH) + 1) + "月" + calendar.get(Calendar.DAY_OF_MONTH) + "日");
	            
			}
			
		}, year, month, day);
		datePicker.show();
	}
	
	/**
	 * The extra key follows the scheme used by the other steps, which is the sending activity's
	 * class name.
	 */
	public void openThirdStep() {
		Intent intent = new Intent(this, RegisterThirdStepActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("com.valvivo.read.register.controller.RegisterSecondStepActivity", accountInfo);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	/**
	 * Builds today's label in the same form as the picker's label, adding one to the zero-based
	 * month.
	 */
	public String formatToday() {
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		return cal.get(Calendar.YEAR) + "年" + (cal.get(Calendar.MONTH) + 1) + "月" + cal.get(Calendar.DAY_OF_MONTH) + "日";
	}
}
