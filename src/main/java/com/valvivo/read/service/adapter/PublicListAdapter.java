/*
 * Shows a list of PublicAccount entries as rows with an icon, name, description and a subscribe
 * toggle. getView inflates a row once, caches its child views in a ViewHolder stored as the row's
 * tag, and then setData fills that row for the current position. The adapter works directly on the
 * list it was given, so state changes after a toggle also show up for whoever holds that list.
 * Clicking the toggle asks PublicAccountManager to change the subscription, and a successful reply
 * flips the entry's state and redraws the rows. The context must be a BaseActivity, because the
 * click handler casts it to show dialogs and toasts.
 */
package com.valvivo.read.service.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valvivo.read.R;
import com.valvivo.read.common.activity.BaseActivity;
import com.valvivo.read.net.AppRequestListener;
import com.valvivo.read.service.entity.PublicAccount;
import com.valvivo.read.service.publicaccount.PublicAccountManager;

import java.util.List;

public class PublicListAdapter extends BaseAdapter {
    private Context context;
    private List<PublicAccount> list;
    /**
     * Holds the row's child views so that recycled rows skip the findViewById lookups.
     */
    class ViewHolder {
        ImageView iconView;
        TextView nameView;
        TextView infoView;
        ImageView orderView;
    }
    public PublicListAdapter(Context context, List<PublicAccount> list){
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Log.i("info", "getView");
        ViewHolder holder;
        // A null convertView means no recycled row is available, so a new row is inflated and its
        // holder is attached as the tag; otherwise the holder from that earlier inflation is
        // reused.
        if (convertView == null){
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_public_list, null);
            holder.iconView = (ImageView) convertView.findViewById(R.id.iv_publiclist_icon);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_publiclist_name);
            holder.infoView = (TextView) convertView.findViewById(R.id.tv_publiclist_info);
            holder.orderView = (ImageView) convertView.findViewById(R.id.iv_publiclist_order);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        setData(position, convertView, holder);
        return convertView;
    }

    private void setData(final int position, View convertView, final ViewHolder holder) {
        Glide.with(context).load(list.get(position).getHeadpic()).into(holder.iconView);
        holder.nameView.setText(list.get(position).getName());
        holder.infoView.setText(list.get(position).getDescript());
        // State 1 selects the toggle and any other value clears it; both branches are needed
        // because a recycled row keeps the previous row's selection.
        if (list.get(position).getState() == 1){
            holder.orderView.setSelected(true);
        }else {
            holder.orderView.setSelected(false);
        }
        // The divider is hidden only on the last row, and it is set both ways so a recycled row
        // that used to be last gets its line back.
        if (position == getCount() - 1){
            convertView.findViewById(R.id.view_publiclist_line).setVisibility(View.GONE);
        }else {
            convertView.findViewById(R.id.view_publiclist_line).setVisibility(View.VISIBLE);
        }

        holder.orderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity)context).showLoadingDialog("");
                // likePublic handles both subscribing and unsubscribing; the reply handler reads
                // the entry's current state to decide which way to flip it.
                PublicAccountManager.getInstance().likePublic(list.get(position).getPublicId(), new AppRequestListener() {
                    @Override
                    public void onAppRequest(int retCode, String retMsg, Object obj) {
                        // Success turns state 0 into 1 and any other state into 0; the loading
                        // dialog opened before the request is closed whatever the return code.
                        if (retCode == 0){
                            if (list.get(position).getState() == 0){
                                list.get(position).setState(1);
                                notifyDataSetChanged();
                                ((BaseActivity)context).showToast("订阅成功");
                            }else {
                                list.get(position).setState(0);
                                notifyDataSetChanged();
                                ((BaseActivity)context).showToast("取消订阅成功");
                            }
                        }
                        ((BaseActivity)context).cancelLoadingDialog();
                    }
                });

            }
        });
    }
}
