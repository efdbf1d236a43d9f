/*
 * Builds a message dialog by passing title, message, button text and footer to DialogBase through
 * its protected setters; its three constructors differ in which of these they take. The button
 * text is stored as the subtitle.
 */
package com.valvivo.read.util;

import android.content.Context;

public class MessageDialog extends DialogBase {
	/**
	 * Kept on this class, apart from DialogBase's private fields of the same names.
	 */
	boolean fullScreen;
	boolean hasTitle;
	boolean hasBodyFlag;

	public MessageDialog(Context context, String title, String message,
			String okText, boolean isFullScreen, boolean hasTitle) {
		super(context);
		super.setMessage(message);
		super.setSubtitle(okText);
		this.fullScreen = isFullScreen;
		this.hasTitle = hasTitle;
		super.setTitle(title);
	}

	public MessageDialog(Context context, String title, String okText,
			boolean hasBody, String message, boolean isFullScreen) {
		super(context);
		super.setHasBody(hasBody);
		this.fullScreen = isFullScreen;
		super.setTitle(title);
		super.setMessage(message);
		super.setSubtitle(okText);

	}

	public MessageDialog(Context context, String title, String line3,
			String line4) {
		super(context);
		super.setHasBody(hasBodyFlag);
		super.setTitle(title);
		super.setFooter(line4);
		super.setSubtitle(line3);
	}

}
