/*
 * Binds each position of parallel icon and text lists to an inflated item_services row that shows
 * an icon, a name and an optional info line, with a divider under every row except the last. The
 * row count comes from the icon list, so the text list must hold at least as many entries. Rows
 * are recycled through a ViewHolder kept as the view tag, so getView resets every field it shows
 * on each call.
 */
package com.valvivo.read.common.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvivo.read.R;

import java.util.List;

public class ServicesAdapter extends BaseAdapter {

	private Context context;
	private List<Integer> iconList;
	private List<String> textList;
	private List<String> infoList;
	
	public ServicesAdapter(Context context, List<Integer> iconList, List<String> textList, List<String> infoList) {
		this.context = context;
		this.iconList = iconList;
		this.textList = textList;
		this.infoList = infoList;
	}
	
	public ServicesAdapter(Context context, List<Integer> iconList, List<String> textList) {
		this.context = context;
		this.iconList = iconList;
		this.textList = textList;
	}

	@Override
	public int getCount() {
		// A textList shorter than iconList makes getView throw for the positions it lacks.
		return iconList.size();
	}

	@Override
	public Object getItem(int position) {
		return iconList.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.i("info", "getView");
		ViewHolder holder = null;
		// Only a fresh row is inflated and has its child views looked up once; a recycled
		// convertView already carries its holder in the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_services, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_me_functions_item);
			holder.name = (TextView) convertView.findViewById(R.id.tv_me_functions_item);
			holder.info = (TextView) convertView.findViewById(R.id.tv_me_item_info);
			convertView.setTag(holder);
		}
		holder = (ViewHolder) convertView.getTag();
		holder.icon.setImageResource(iconList.get(position));
		// A "/" in the text separates the name from the info line
		String text = textList.get(position);
		holder.name.setText(text);
		// For example, "Help/Call us" shows "Help" as the name and "Call us" as the info, while
		// text without a slash clears the info so a recycled row does not keep its old line.
		if(text.contains("/")){
			String[] texts = text.split("/");
			holder.name.setText(texts[0]);
			holder.info.setText(texts[1]);
		}else{
			holder.info.setText("");
		}
		View line = convertView.findViewById(R.id.view_me_item_line);
		// Visibility is set in both branches because a recycled row may come from the last
		// position with its line already gone.
		if(position == (getCount()-1)){
			line.setVisibility(View.GONE);
		}else{
			line.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	
    class ViewHolder {
		ImageView icon;
		TextView name;
		TextView info;
	}
}
