package com.valvivo.read.widget;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LimitedDatePickerDialog extends DatePickerDialog {

	public LimitedDatePickerDialog(Context context, OnDateSetListener listener, int year,
			int monthOfYear, int dayOfMonth) {
		super(context,  listener, year, monthOfYear, dayOfMonth);
		
		DatePicker datePicker = getDatePicker();
		// The latest selectable date is the moment of construction.
		datePicker.setMaxDate(new Date().getTime());
		// earliest selectable date: ten years back, or the initial date if that is earlier
		long minDateLong = new Date().getTime()-(long)365*10*24*60*60*1000;
		SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd");
		try {
			// monthOfYear is zero-based from DatePicker and the pattern's month one-based.
			Date minDate = simpleDate.parse(year+"-"+(monthOfYear+1)+"-"+dayOfMonth);
			if(minDateLong>=minDate.getTime()){
				minDateLong = minDate.getTime();
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// On a parse failure the ten-year minimum stays in place.
		datePicker.setMinDate(minDateLong);
	}
	
	/**
	 * Empty override: super.onStop is not called.
	 */
	@Override
	protected void onStop() {
	}
}
