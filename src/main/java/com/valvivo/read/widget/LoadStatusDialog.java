/*
 * Shows one of three states, each with its own icon and text, in a single layout that onCreate
 * inflates. setStatus changes the content of the two views and starts a frame animation for the
 * loading state. The status is kept so that onStop knows whether that animation needs stopping.
 */
package com.valvivo.read.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvivo.read.R;

public class LoadStatusDialog extends AlertDialog{
	
	private ImageView iconView;
	
	private TextView textView;
	
	private int status;
	
	public LoadStatusDialog(Context context){
		super(context);
	}
	
	protected void onCreate(Bundle savedInstance){
		super.onCreate(savedInstance);
		setContentView(R.layout.item_loading_fail_reloading);
		iconView=(ImageView)findViewById(R.id.iv_tip);
		textView=(TextView)findViewById(R.id.tv_tip);
	}
	
	// 1 = loading, 2 = network error, 3 = no content
	public void setStatus(int status){
		// Call this only after onCreate, because the views are looked up there; a value other than
		// 1, 2 or 3 is stored but changes nothing on screen.
		this.status=status;
		switch(status){
		case 1:
			iconView.setImageResource(R.drawable.anim_common_loading);
			AnimationDrawable animationDrawable=(AnimationDrawable)iconView.getDrawable();
			animationDrawable.start();
			textView.setText("努力加载中...");
			break;
		case 2:
			iconView.setImageResource(R.drawable.common_tip_network_error);
			textView.setText("网络不给力哦");
			break;
		case 3:
			iconView.setImageResource(R.drawable.common_tip_null_content);
			textView.setText("还没有内容哦");
			break;
		}
		
	}
	
    @Override
    protected void onStop(){
        super.onStop();
        // Only status 1 sets an animation drawable, so the cast is made only in that case.
        if(1==this.status){
			AnimationDrawable animationDrawable=(AnimationDrawable)iconView.getDrawable();
			animationDrawable.stop();
            Log.e("Tips","loading stop");
		}
    }
}
