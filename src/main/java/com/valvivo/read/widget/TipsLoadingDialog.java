/*
 * A cancelable loading dialog whose message is given at construction and shown in onCreate, or
 * hidden there when it is blank.
 */
package com.valvivo.read.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valvivo.read.R;

public class TipsLoadingDialog extends AlertDialog{
	
	private TextView msgView;
	
	private String message = null;
	
	public TipsLoadingDialog(Context context, String message) {
		super(context);
		this.message=message;
		setCancelable(true);
	}

	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_view_tips_loading);
		msgView=(TextView) findViewById(R.id.tips_loading_msg);
		// The message must not be null here, because trim is called on it; a message of only
		// whitespace hides the view.
		if("".equals(message.trim())){
			msgView.setVisibility(View.GONE);
		}else{
			msgView.setVisibility(View.VISIBLE);
			msgView.setText(message);
		}
	}
	
	public void setMessage(String message){
		this.message=message;
		// Works only after onCreate has found msgView, and changes the text but not the
		// visibility.
		msgView.setText(message);
	}
	
}
