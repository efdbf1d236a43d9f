/*
 * Activity that only inflates its layout; it wires up no views, data or listeners.
 */
package com.valvivo.read.home.activity;

import android.os.Bundle;

import com.valvivo.read.R;
import com.valvivo.read.common.activity.BaseActivity;

public class CustomizedBookList extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_customized_book_list);
		
	}

}
