/*
 * Builds the home tab: a pager of recommended book covers with dot indicators, a book-list banner
 * or an intro image, and a short list of recent push messages. On view creation, initData starts
 * three independent requests: public accounts followed by new messages, the recommended books, and
 * either the intro image or the book list, depending on the account's isFirst flag. Each network
 * callback checks getActivity before touching views. The message callbacks save their results to
 * the database before that check. refreshNewsList reads the unread count and recent messages back
 * from storage, and the loadedFirst flag lets it start at most one extra fetch when storage
 * returns none.
 */
package com.valvivo.read.home.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valvivo.read.R;
import com.valvivo.read.common.AppContext;
import com.valvivo.read.common.activity.CommonBrowserActivity;
import com.valvivo.read.common.entity.AppEvent;
import com.valvivo.read.common.entity.GetuiMessage;
import com.valvivo.read.common.fragment.BaseFragment;
import com.valvivo.read.db.DbHelper;
import com.valvivo.read.home.api.BookApi;
import com.valvivo.read.home.activity.NewsActivity;
import com.valvivo.read.home.entity.Book;
import com.valvivo.read.home.entity.BookList;
import com.valvivo.read.loading.adapter.ViewPagerAdapter;
import com.valvivo.read.net.AppRequestListener;
import com.valvivo.read.net.ResultCallback;
import com.valvivo.read.service.entity.PublicAccount;
import com.valvivo.read.service.publicaccount.PublicAccountManager;
import com.valvivo.read.util.UtilsLog;
import com.valvivo.read.util.WebViewUtil;
import com.valvivo.read.util.GetuiMessageUtils;
import com.valvivo.read.util.image.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment{
	
	public static final String TAG = "HomeFragement";
	
	@ViewInject(R.id.homeviewpager)
	ViewPager viewPager;
	@ViewInject(R.id.cover)
	ImageView coverImage;
	@ViewInject(R.id.iv_home_readguide)
	ImageView readguideImage;
	@ViewInject(R.id.cover_text)
	ImageView coverTextImage;
	@ViewInject(R.id.theme)
	TextView themeText;
	/**标题文本*/
	@ViewInject(R.id.navigation_title)
	TextView titleText;
	/**最新消息**/
	@ViewInject(R.id.layout_home_new_message)
	LinearLayout newMessageLayout;
	@ViewInject(R.id.tv_home_news_count)
	TextView newsCountText;
	@ViewInject(R.id.layout_square_point_indicator)
	LinearLayout pointIndicatorLayout;
	@ViewInject(R.id.layout_home_personalitybooks)
	RelativeLayout personalityBooksLayout;
	@ViewInject(R.id.iv_home_news_history)
	ImageView newsHistoryIcon;
	
	/**当前翻页索引值*/
	private int currentPage;
	/**书籍封面视图*/
	private List<View> pageViews = new ArrayList<View>();
	/**书单*/
	private BookList bookList = new BookList();
	/**书籍*/
	private ArrayList<Book> books = new ArrayList<Book>();
	/**首次加载*/
	private boolean loadedFirst;
	
	/**
	 * Replaced with a new adapter each time recommended books arrive.
	 */
	private ViewPagerAdapter viewPagerAdapter;
	/**
	 * Created in initData, and every load method uses it, so none of them may run before initData.
	 */
	private BookApi bookApi;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		UtilsLog.i(TAG,"into onCreateView");
		View view = inflater.inflate(R.layout.fragment_home, container, false);
		// Injection must come before initData, which writes to the injected views at once.
		ViewUtils.inject(this, view);
		initData();
		return view;
	}

	private void initData() {
		titleText.setText("爱童书");
		this.bookApi = new BookApi();
		// Appended rather than set, so it follows any text the layout already holds. A loaded book
		// list later replaces it through setText.
		themeText.append("亲爱的家长，您好！让孩子爱上阅读是每一个为人服务的心愿！而让孩子爱上阅读的第一步是适时提供适合的优质图画书。");
		// Public-account messages are titled with their account's name, so the accounts come first.
		PublicAccountManager.getInstance().getPublicList(new AppRequestListener() {
			@Override
			public void onAppRequest(int requestCode, String message, Object data) {
				// A list the service tab has already shown is kept, so both tabs share one list.
				if(requestCode == 0 && AppContext.getInstance().publicAccountList == null){
					AppContext.getInstance().publicAccountList = (List<PublicAccount>) data;
				}
				// An answer that comes after the screen has gone updates no view.
				if(getActivity() == null){
					return;
				}
				loadNewMessages();
			}
		});
		// Runs alongside the public-account request, so the two answers may arrive in either
		// order.
		loadBooks();
		// An isFirst of 0 shows the intro image and defers the book list until that image is
		// tapped. Any other value loads the book list at once.
		if(appcontext.getAccountInfo().getIsFirst() == 0){
            showIntroAd();
        }else {
            loadBookList();
        }
	}

	private void showIntroAd() {
		// With mainWay null nothing is shown here. The book-list event is also ignored while
		// isFirst stays 0, so this screen loads no book list.
		if(appcontext.mainWay != null){
			readguideImage.setVisibility(View.VISIBLE);
			personalityBooksLayout.setVisibility(View.GONE);
			String introImgUrl = appcontext.mainWay.getList_intro_img();
			final String introUrl = appcontext.mainWay.getList_intro_url();
            appcontext.mainWay.setList_intro_url(introUrl);
			ImageUtils.loadImageIfNotEmpty(getActivity(), introImgUrl, readguideImage);
			readguideImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A null or empty intro URL makes the tap do nothing, and the book list stays
					// unloaded.
					if(introUrl != null && !"".equals(introUrl)){
						Intent intent = new Intent(getActivity(), CommonBrowserActivity.class);
						String linkurl = WebViewUtil.getInstance().handleUrl(introUrl, null);
						intent.putExtra("linkurl", linkurl);
						startActivity(intent);
						Handler handler = new Handler();
						// 2000 ms after the browser is started, loadBookList swaps the intro image
						// for the book-list area.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								loadBookList();
							}
						}, 2000);
					}
				}
			});
		}
	}

	/**
	 * 加载书单
	 */
	private void loadBookList() {
		// The intro image is hidden and the book-list area shown before the request, so the area
		// stays visible even if the request fails.
		readguideImage.setVisibility(View.GONE);
		personalityBooksLayout.setVisibility(View.VISIBLE);
		showLoadingDialog("");
		bookApi.getBookListIntro(new AppRequestListener() {
			@Override
			public void onAppRequest(int requestCode, String message, Object result) {
				if(getActivity() == null){
					return;
				}
				if(requestCode == 0){
					BookList list = (BookList) result;

					ImageUtils.loadImageIfNotEmpty(getActivity(), list.getImg1(), coverImage);
					// An empty img2 hides the overlay image. Any other value shows the overlay and
					// hands img2 to the loader.
					if ("".equals(list.getImg2())) {
						coverTextImage.setVisibility(View.GONE);
					} else {
						coverTextImage.setVisibility(View.VISIBLE);
						ImageUtils.loadImageIfNotEmpty(getActivity(), list.getImg2(), coverTextImage);
					}
					themeText.setText("        " + list.getTitle());
					// Kept on AppContext, where the banner tap in onClick reads it.
					AppContext.getInstance().booklistUrl = list.getUrl();
				} else {
					showToast(message);
				}
				// Runs on success and failure alike, but not after the fragment has detached,
				// because that path returns earlier.
				cancelLoadingDialog();
			}
		});
	}

	@OnClick({2131690131, 2131690136, 2131690137})
	public void onClick(View v){
		int id=v.getId();
		switch (id) {
			case R.id.layout_home_personalitybooks:
				// A null or empty URL makes the banner tap do nothing.
				final String url = AppContext.getInstance().booklistUrl;
				if (url != null && !"".equals(url)) {
					Intent intent = new Intent(getActivity(), CommonBrowserActivity.class);
					String linkurl = WebViewUtil.getInstance().handleUrl(url, null);
					intent.putExtra("linkurl", linkurl);
					startActivity(intent);
				}
				break;
			// Both views open the message screen. refreshNewsList keeps only one of them visible
			// at a time.
			case R.id.tv_home_news_count:
			case R.id.iv_home_news_history:
				startAnimActivity(NewsActivity.class);
			default:
				break;
		}
	}

	/**
	 * 拉取最新的动态消息
	 */
	private void loadNewMessages(){
		showLoadingDialog("加载中");
		bookApi.getPushMessages(new AppRequestListener() {
			@Override
			public void onAppRequest(int requestCode, String message, Object data) {
				// A message is saved only when prepareMessage accepts it. A failed save is
				// printed, and the rest of the list is still saved.
				if(requestCode == 0){
					List<GetuiMessage> msgList = (List<GetuiMessage>) data;
					for(GetuiMessage msg: msgList){
						if(GetuiMessageUtils.prepareMessage(msg)){
							try {
								DbHelper.getDB(AppContext.getInstance()).save(msg);
							} catch (DbException e) {
								e.printStackTrace();
							}
						}
					}
				} else {
					showToast("网络异常，获取最新动态失败");
				}
				// The fetched messages are saved even when the screen has gone.
				if(getActivity() == null){
					return;
				}
				// Set even when the fetch failed, so if storage then returns no recent messages,
				// refreshNewsList starts one reloadNewMessages.
				loadedFirst = true;
				refreshNewsList();
				cancelLoadingDialog();
			}
		});
	}
	
	/**
	 * 处理推荐书籍信息
	 */
	private void loadBooks(){
		showLoadingDialog("");
		bookApi.getRecommendBooks(new ResultCallback() {
			@Override
			public void onResult(int resultCode, String message, Object data, int startFlag) {
				if(getActivity() == null){
					return;
				}
				if(resultCode == 0){
					List<Book> books  = (List<Book>) data;
					showBooks(books);
				} else {
					showToast(message);
				}
				cancelLoadingDialog();
			}
		});
	}
	
	/**
	 * 展示推荐书籍
	 * @param books 要显示的书籍列表
	 */
	private void showBooks(final List<Book> books){
		// One params object is shared by every cover view, since none of them changes it.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Every book gets a default image first, replaced once its cover loads. A recreated view
		// loads the books again, so the pages of the last load are dropped first.
		pageViews.clear();
		for (int i = 0; i < books.size(); i++) {
			final Book book = books.get(i);
			ImageView _iv = new ImageView(getActivity());
			_iv.setLayoutParams(layoutParams);
			_iv.setImageResource(R.drawable.square_background_image_default);
			_iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			ImageUtils.loadImageIfNotEmpty(getActivity(), book.getCover(), _iv);
			_iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), CommonBrowserActivity.class);
					String linkurl = book.getUrl();
					String webUrl = WebViewUtil.getInstance().handleUrl(linkurl, null);
					intent.putExtra("linkurl", webUrl);
					startActivity(intent);
				}
			});
			pageViews.add(_iv);
		}

		viewPagerAdapter = new ViewPagerAdapter(pageViews);
		viewPager.setAdapter(viewPagerAdapter);
		// Builds one dot per book, and onPageSelected indexes these dots by page.
		initIndicator(books.size(), pointIndicatorLayout);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				// Wraps the page into the dot range. For example, with 5 books page 7 maps to dot
				// 2.
				int index = position % books.size();
				pointIndicatorLayout.getChildAt(index).setSelected(true);
				pointIndicatorLayout.getChildAt(currentPage).setSelected(false);
				// Remembered so that the next page change can clear this dot.
				currentPage = index;
			}
		});
	}
	
	/**
	 * 初始化翻页指示点
	 * @param length 指示点数量
	 * @param indicatorView 指示点容器
	 */
	private void initIndicator(int length, LinearLayout indicatorView){
		indicatorView.removeAllViews();
		for(int i=0;i<length;i++){
			ImageView _image = new ImageView(getActivity());
			_image.setImageResource(R.drawable.selector_home_dot);
			LinearLayout.LayoutParams _margin = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			if(i!=0){
				// Every dot after the first gets a 20-pixel left gap. With 3 books the left
				// margins are 0, 20 and 20.
				_margin.leftMargin = 20;
			}
			_image.setLayoutParams(_margin);
			_image.setSelected(false);
			indicatorView.addView(_image);
		}
		// An empty book list has no dot to select.
		if(length > 0){
			indicatorView.getChildAt(0).setSelected(true);
		}
		// Reset to match the dot selected above, so the next page change clears the right one.
		currentPage=0;
	}
	
	/**
	 * 刷新最新信息列表
	 */
	private void refreshNewsList(){
		String userid = "" + AppContext.getInstance().getAccountInfo().getUserid();
		int unreadCount = GetuiMessageUtils.countUnreadMessages(userid);
		// A nonzero unread count replaces the history icon with the count and starts the app's
		// media player. A zero count shows the icon again.
		if(unreadCount != 0){
			newsHistoryIcon.setVisibility(View.GONE);
			newsCountText.setVisibility(View.VISIBLE);
			newsCountText.setText(unreadCount + "");
			AppContext.getInstance().getMediaPlayer().start();
		} else {
			newsHistoryIcon.setVisibility(View.VISIBLE);
			newsCountText.setVisibility(View.GONE);
		}
		List<GetuiMessage> msgList = GetuiMessageUtils.loadRecentMessages();
		// A null result starts a reload only right after the first fetch. reloadNewMessages clears
		// loadedFirst before calling back here, so the two cannot call each other endlessly. In
		// this case the rows already shown are left in place.
		if(msgList == null){
			if(loadedFirst){
				reloadNewMessages();
			}
		} else {
			newMessageLayout.removeAllViews();
			// Shows at most three messages, each followed by a 1-pixel divider. With 5 stored
			// messages the layout gets 3 rows and 3 dividers.
			for(int i=0; i<3 && i < msgList.size(); i++){
				View item = View.inflate(getActivity(), R.layout.item_home_news, null);
				final TextView tv = (TextView) item.findViewById(R.id.tv_home_news_item);
				ImageView iv = (ImageView) item.findViewById(R.id.iv_home_news_typeicon);
				final GetuiMessage message = msgList.get(i);
				tv.setText(message.getTitle());
				GetuiMessageUtils.setMessageIcon(iv, message);
				item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						GetuiMessageUtils.handleMessageClick(getActivity(), message);
					}
				});
				newMessageLayout.addView(item);
				View divider = new View(getActivity());
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, 1);
				divider.setLayoutParams(params);
				divider.setBackgroundColor(getResources().getColor(R.color.light));
				newMessageLayout.addView(divider);
			}
		}
	}
	
	private void reloadNewMessages(){
		showLoadingDialog("加载中");
		// Same handling as loadNewMessages but through getPushMessagesEx. It clears loadedFirst
		// instead of setting it.
		bookApi.getPushMessagesEx(new AppRequestListener() {
			@Override
			public void onAppRequest(int requestCode, String message, Object data) {
				if(requestCode == 0){
					List<GetuiMessage> msgList = (List<GetuiMessage>) data;
					for(GetuiMessage msg: msgList){
						if(GetuiMessageUtils.prepareMessage(msg)){
							try {
								DbHelper.getDB(AppContext.getInstance()).save(msg);
							} catch (DbException e) {
								e.printStackTrace();
							}
						}
					}
				} else {
					showToast("网络异常，获取最新动态失败");
				}
				if(getActivity() == null){
					return;
				}
				loadedFirst = false;
				refreshNewsList();
				cancelLoadingDialog();
			}
		});
	}


	@Override
	public void onEventMainThread(AppEvent event) {
		switch (event.getType()) {
		// A new message refreshes the message area; a book-list refresh reloads the book list unless
		// the intro image is still waiting for a tap.
		case AppEvent.GETUI_NEW_MESSAGE:
			refreshNewsList();
			break;
		case AppEvent.ACTION_REFRESH_BOOKLIST:
			if(appcontext.getAccountInfo().getIsFirst() != 0){
				loadBookList();
			}
			break;
		default:
			break;
		}
	}
}
