/*
 * Holds the settings the app's dialogs share: title, icon, message, subtitle, footer, screen
 * position, padding, full-screen, title and body flags, and the success, cancel and dismiss
 * listeners. The constructor applies the R.style.alert theme, and onCreate adds nothing to
 * Dialog's own. Every setter here only records a value for a subclass to read when it builds its
 * content. Message, subtitle and footer have protected setters, so only subclasses and this
 * package fill them in.
 */
package com.valvivo.read.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.valvivo.read.R;

public abstract class DialogBase extends Dialog {

	private boolean fullScreen = false;
	private boolean hasTitle = true; // 是否有标题
	private String title;
	private String message; // 对话框显示的信息
	private String subtitle;
	private String footer;
	private int iconTitle;
	private int gravity = 0;
	public View view;
	private int padding = 0;

	private int posX = 0;
	private int posY = 0;

	protected Context context;
	private final int unset = -1;

	protected OnClickListener onSuccessListener;
	protected OnClickListener onCancelListener;
	protected OnDismissListener onDismissListener;

	private boolean hasBody = true;
	private boolean cancelable = true;

	public DialogBase(Context context) {
		// Every subclass goes through this constructor, so all of them share the alert theme.
		super(context, R.style.alert);

		iconTitle = 0;
		this.context = context;
	}

	public boolean isCancel() {
		return cancelable;
	}

	/**
	 * Only records the flag; Dialog.setCancelable is not called here.
	 */
	public void setCancel(boolean cancelable) {
		this.cancelable = cancelable;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void SetOnSuccessListener(final OnClickListener onSuccessListener) {
		this.onSuccessListener = onSuccessListener;
	}

	public void SetOnDismissListener(final OnDismissListener onDismissListener) {
		this.onDismissListener = onDismissListener;
	}

	public void SetOnCancelListener(final OnClickListener onCancelListener) {
		this.onCancelListener = onCancelListener;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * A String overload beside Dialog.setTitle(CharSequence); it stores the text in this class and
	 * does not pass it to the window.
	 */
	public void setTitle(final String title) {
		this.title = title;
	}

	public void setIconTitle(final int resid) {
		this.iconTitle = resid;
	}

	public int getIconTitle() {
		return this.iconTitle;
	}

	protected void setMessage(final String message) {
		this.message = message;
	}

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}

	public boolean getIsFullScreen() {
		return fullScreen;
	}

	public void setIsFullScreen(boolean bl) {
		fullScreen = bl;
	}

	public boolean isHasTitle() {
		return hasTitle;
	}

	public void setHasTitle(boolean hasTitle) {
		this.hasTitle = hasTitle;
	}

	public int getX() {
		return posX;
	}

	public void setX(int posX) {
		this.posX = posX;
	}

	public int getY() {
		return posY;
	}

	public void setY(int posY) {
		this.posY = posY;
	}

	protected void setSubtitle(final String subtitle) {
		this.subtitle = subtitle;
	}

	protected void setFooter(final String footer) {
		this.footer = footer;
	}

	public boolean isHasBody() {
		return this.hasBody;
	}

	public void setHasBody(final boolean hasBody) {
		this.hasBody = hasBody;
	}

}
