/*
 * Shows the list of public accounts and opens one when it is tapped. On creation it asks
 * PublicAccountManager for the list, stores it in AppContext.publicAccountList and builds the
 * adapter from that shared list. Taps then index the same list by row position. Accounts with
 * state 0 open the detail screen; others open in the in-app browser with their state and id filled
 * into the link.
 */
package com.valvivo.read.service;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valvivo.read.R;
import com.valvivo.read.common.AppContext;
import com.valvivo.read.common.activity.CommonBrowserActivity;
import com.valvivo.read.common.fragment.BaseFragment;
import com.valvivo.read.net.AppRequestListener;
import com.valvivo.read.service.activity.PublicAccountInfoActivity;
import com.valvivo.read.service.adapter.PublicListAdapter;
import com.valvivo.read.service.entity.PublicAccount;
import com.valvivo.read.service.publicaccount.PublicAccountManager;
import com.valvivo.read.util.ListSizeUtils;
import com.valvivo.read.util.WebViewUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 服务页面
 */
public class ServiceFragment extends BaseFragment {
	@ViewInject(R.id.navigation_title)
	TextView titleView;
	@ViewInject(R.id.lv_service_basic)
	ListView listView;
	
	/**
	 * Null until the list has loaded, so onResume refreshes nothing before then.
	 */
	private PublicListAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_sevice, container, false);
		ViewUtils.inject(this, view);
		initViews();
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (adapter != null) {
			// Redraws the rows when the fragment comes back, so changes made while another screen
			// was on top can show.
			adapter.notifyDataSetChanged();
		}
	}
	
	private void initViews() {
		titleView.setText("公众号");
		loadAccounts();
		setupListeners();
	}
	
	private void loadAccounts() {
		PublicAccountManager.getInstance().getPublicList(new AppRequestListener() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void onAppRequest(int code, String errorMsg, Object response) {
				// A non-zero code leaves the list unchanged and shows no message.
				if (code == 0) {
					AppContext.getInstance().publicAccountList = (List<PublicAccount>) response;
					// An answer that comes after the screen has gone updates no view.
					if (getActivity() != null) {
						showAccounts();
					}
				}
			}
		});
	}
	
	private void showAccounts() {
		if (AppContext.getInstance().publicAccountList != null) {
			adapter = new PublicListAdapter(getActivity(), AppContext.getInstance().publicAccountList);
			listView.setAdapter(adapter);
			// Sets the list height through ListSizeUtils from the given percent value.
			ListSizeUtils.setListHeightByPercent(listView, 16.67, getActivity());
		}
	}
	
	private void setupListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row position maps straight onto the shared list because the adapter was
				// built from that same list.
				PublicAccount account = AppContext.getInstance().publicAccountList.get(position);
				// 未关注的公众号先打开详情页
				if (account.getState() == 0) {
					Intent intent = new Intent(getActivity(), PublicAccountInfoActivity.class);
					// Only the position is passed, and it indexes AppContext.publicAccountList.
					intent.putExtra("position", position);
					startActivity(intent);
				} else {
					String url = account.getUrl();
		            Intent i = new Intent(getActivity(), CommonBrowserActivity.class);
		            Map<String, String> params = new HashMap<String, String>();
		            // The map keys are bracketed placeholders. For an account with state 1 and id
		            // 42 the map holds "[issubscribe]" mapped to "1" and "[publicid]" mapped to
		            // "42", and it is passed to handleUrl with the account's url.
		            params.put("[issubscribe]", account.getState() + "");
		            params.put("[publicid]", account.getPublicId() + "");
		            i.putExtra("linkurl", WebViewUtil.getInstance().handleUrl(url, params));
		            i.putExtra("web_param_title", account.getName());
		            // The browser also gets the account's name as its title and the row position.
		            i.putExtra("position", position);
		            getActivity().startActivity(i);
				}
				
			}
			
		});
	}


}
