/*
 * Keeps an input area visible when the soft keyboard opens. It watches a parent layout for a large
 * change in its bottom edge and scrolls a ScrollView just far enough to bring a target view above
 * the keyboard. Each call registers one layout listener, which handles shrinks until the parent
 * grows back past the same threshold and then removes itself; calling again adds another listener.
 * The threshold is a quarter of ScreenSizeHolder.screenHeight, read once per call.
 */
package com.valvivo.read.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;

public class KeyboardScrollUtils {

	/**
	 * 通过滚动scrollview，实现在输入法弹出时EditText始终显示在用户可见部分
	 * @param activity
	 * @param parent 待监听布局的id
	 * @param child 子布局的id
	 * @param scroll 用于包含输入框及其他可滚动部分的id
	 * @param offset 偏移值
	 */
	public static void scrollToViewOnKeyboard(final Activity activity, int parent, final int child, final int scroll, final int offset) {
		final ViewGroup parentView = (ViewGroup) activity.findViewById(parent);
		// The bottom edge must move by more than this threshold to count as the keyboard opening
		// or closing; smaller layout changes are ignored.
		final int SOFT_KEY_SHOW_MIN_SIZE = ScreenSizeHolder.screenHeight / 4;
		parentView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom,
					int oldLeft, int oldTop, int oldRight, int oldBottom) {
				// 1、虚拟键及键盘显示时判断键盘高度，打开滚动
				if (oldBottom - bottom > SOFT_KEY_SHOW_MIN_SIZE) {
					ScrollView scrollView = (ScrollView) activity.findViewById(scroll);
					// Posting defers the measurement, so the child's screen position is read after
					// the current layout change has been handled.
					scrollView.post(new Runnable() {
						@Override
						public void run() {
							ScrollView scrollView = (ScrollView) activity.findViewById(scroll);
							View childView = activity.findViewById(child);
							int[] location = new int[2];
							childView.getLocationOnScreen(location);
							// 2、计算出待滚动值
					        Rect rect = new Rect();
					        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
					        int activityTop = rect.top;
					        int currentBottom = location[1] + childView.getHeight() ; 
					        // The child's bottom on screen is compared with the parent's new
					        // bottom shifted by the visible frame's top. For example, a child
					        // bottom of 1500, bottom 1000, top 60 and offset 20 give
					        // 1500-1000-60+20 = 460 pixels of scroll; zero or less means no
					        // scroll.
					        int scrollHeight = currentBottom - bottom - activityTop + offset;
					        // 3、执行滚动
					        if (scrollHeight > 0) {
					        	scrollView.scrollBy(0, scrollHeight);
					        }
						}
						
					});
				} else if(bottom - oldBottom > SOFT_KEY_SHOW_MIN_SIZE) {
					// 键盘隐藏时关闭OnLayoutChangeListener
					parentView.removeOnLayoutChangeListener(this);
				}
			}
		});
	}
	
	/**
	 * 通过滚动scrollview，实现在输入法弹出时EditText始终显示在用户可见部分
	 * @param activity
	 * @param parent 待监听布局的id
	 * @param list 子列表的id
	 * @param scroll 用于包含输入框及其他可滚动部分的id
	 * @param offset 偏移值
	 * @param position 列表中子项的位置
	 */
	public static void scrollToListItemOnKeyboard(final Activity activity, int parent, final int list, final int scroll, final int offset, final int position) {
		final ViewGroup parentView = (ViewGroup) activity.findViewById(parent);
		final int SOFT_KEY_SHOW_MIN_SIZE = ScreenSizeHolder.screenHeight / 4;
		parentView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom,
					int oldLeft, int oldTop, int oldRight, int oldBottom) {
				// 1、虚拟键及键盘显示时判断键盘高度，打开滚动
				if (oldBottom - bottom > SOFT_KEY_SHOW_MIN_SIZE) {
					ScrollView scrollView = (ScrollView) activity.findViewById(scroll);
					scrollView.post(new Runnable() {
						@Override
						public void run() {
							ScrollView scrollView = (ScrollView) activity.findViewById(scroll);
							ListView listView = (ListView) activity.findViewById(list);
							// 获取列表中指定位置的子项
							View itemView = listView.getChildAt(position);
							int[] location = new int[2];
							itemView.getLocationOnScreen(location);
							// 2、计算出待滚动值
					        Rect rect = new Rect();
					        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
					        int activityTop = rect.top;
					        int currentBottom = location[1] + itemView.getHeight() ; 
					        // Same arithmetic as scrollToViewOnKeyboard, applied to the list
					        // item's bottom edge.
					        int scrollHeight = currentBottom - bottom - activityTop + offset;
					        // 3、执行滚动
					        if (scrollHeight > 0) {
					        	scrollView.scrollBy(0, scrollHeight);
					        }
						}
						
					});
				} else if(bottom - oldBottom > SOFT_KEY_SHOW_MIN_SIZE) {
					// 键盘隐藏时关闭OnLayoutChangeListener
					parentView.removeOnLayoutChangeListener(this);
				}
			}
		});
	}
	
}
