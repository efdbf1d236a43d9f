/*
 * Gives a ListView or GridView a fixed height computed from the display width and the adapter's
 * item count instead of measuring rows. Nothing changes when the adapter is null.
 */
package com.valvivo.read.util;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListSizeUtils {

	/**
	 * 根据屏幕宽度百分比动态计算列表高度
	 * @param listView
	 * @param itemPercent 子项的比例
	 * @param activity
	 */
	public static void setListHeightByPercent(ListView listView, double itemPercent, Activity activity) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter != null) {
			int totalHeight = 0;
			// Each item is itemPercent percent of the display width tall: a 1080-pixel width at 25
			// gives 270 pixels, so 4 items make the list 1080 high.
			double itemHeight = activity.getWindowManager().getDefaultDisplay().getWidth() * itemPercent / 100.0;
			totalHeight = (int) (itemHeight * listAdapter.getCount());
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalHeight;
			listView.setLayoutParams(params);
		}
	}

	
	/**
	 * 根据屏幕宽度和列数，动态计算网格视图高度，适用于行元素等高的情况！！！
	 * @param gridView
	 * @param columns 列数
	 * @param rowHeight 行间距
	 * @param activity
	 */
	public static void setGridViewHeight(GridView gridView, int columns, int rowHeight, Activity activity) {
		ListAdapter gridAdapter = gridView.getAdapter();
		if (gridAdapter != null) {
			int totalHeight = 0;
			// 动态计算GridView的高度（减去gridView的paddingLeft和paddingRight）
			int width = activity.getWindowManager().getDefaultDisplay().getWidth() - gridView.getPaddingLeft() - gridView.getPaddingRight();
			int rows = 0;
			// Rows round up, so 10 items in 4 columns give 3 rows.
			if (gridAdapter.getCount() % columns == 0) {
				rows = gridAdapter.getCount() / columns;
			} else {
				rows = gridAdapter.getCount() / columns + 1;
			}
			// Cells are taken as square, width/columns tall, with rowHeight between rows. For
			// example, width 1040 (1080 less 20+20 padding), 4 columns, 3 rows and rowHeight 10
			// give 260*3+2*10 = 800.
			totalHeight = width / columns * rows + (rows - 1) * rowHeight;
			ViewGroup.LayoutParams params = gridView.getLayoutParams();
			params.height = totalHeight;
			gridView.setLayoutParams(params);
		}
	}
}
