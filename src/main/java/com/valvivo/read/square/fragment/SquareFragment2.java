/*
 * Runs the square screen: a list with a theme banner pager, three post tabs (all, followed, own),
 * a popup for starting a picture, audio or video post, and a header that shows upload progress.
 * Each tab keeps its own PostsLoadingParam with its cached posts, a next-page id and a stale flag.
 * currentParams points at the tab on screen, and loadPosts fills that cache from PostApi before
 * copying it into the posts list the adapter draws. A next id of -1 asks for a first page, and 0
 * means there are no further pages. App events handled in onEventMainThread drive refreshes,
 * deletes, likes, upload progress and the video upload service binding. onCreateView must run
 * first, because it injects the views and builds the adapter, the headers and the all-posts state
 * that the other methods use.
 */
package com.valvivo.read.square.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.callback.FailureCallback;
import com.duanqu.qupai.sdk.android.QupaiService;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valvivo.read.R;
import com.valvivo.read.common.AccountInfo;
import com.valvivo.read.common.AppConfig;
import com.valvivo.read.common.AppContext;
import com.valvivo.read.common.activity.CommonBrowserActivity;
import com.valvivo.read.common.entity.AppEvent;
import com.valvivo.read.common.fragment.BaseFragment;
import com.valvivo.read.db.DbHelper;
import com.valvivo.read.net.AppRequestListener;
import com.valvivo.read.net.ResultCallback;
import com.valvivo.read.square.activity.AudioRecordActivity;
import com.valvivo.read.square.activity.CreatePostActivity;
import com.valvivo.read.square.activity.ThemeDetailActivity;
import com.valvivo.read.square.activity.VideoRecordActivity;
import com.valvivo.read.square.adapter.PostListAdapter;
import com.valvivo.read.square.adapter.ThemesAdapter;
import com.valvivo.read.square.entity.Posts;
import com.valvivo.read.square.entity.PostsLoadingParam;
import com.valvivo.read.square.entity.Theme;
import com.valvivo.read.square.post.PostApi;
import com.valvivo.read.square.service.UploadPostService;
import com.valvivo.read.square.service.UploadVideoService;
import com.valvivo.read.square.util.AudioPlayer;
import com.valvivo.read.util.ScreenSizeHolder;
import com.valvivo.read.util.WebViewUtil;
import com.valvivo.read.util.image.ImageUtils;
import com.valvivo.read.widget.xlistview.XListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 广场
 */
public class SquareFragment2 extends BaseFragment implements XListView.XListViewListener {
    /**
     * All-posts tab state, created in initLoadingParams and so present from onCreateView on;
     * removePostById and updatePost call it without a null check.
     */
    private PostsLoadingParam allParams;
    /**
     * Followed tab state, created on the first click of that tab and null until then, which is why
     * the event handlers check it for null.
     */
    private PostsLoadingParam focusParams;
    private PostsLoadingParam publishParams;
    /**
     * Points at one of the three tab states; loadPosts, onLoadMore and reloadFirstPage all read
     * and write through it.
     */
    private PostsLoadingParam currentParams;
    /**
     * The list the adapter draws: a copy of currentParams' posts, refilled on every tab switch and
     * every successful load of the shown tab.
     */
    private ArrayList<Posts> posts;
    private PostListAdapter adapter;

    /**
     * Static, so other classes can read the latest theme list; initView resets it to empty, and
     * each successful all-posts load replaces it with the first list in the response.
     */
    public static List<Theme> themeList;
    /**
     * Index of the banner dot that is currently selected; setupDots resets it to 0 and
     * onPageSelected advances it.
     */
    private int currentThemeIndex;

    @ViewInject(R.id.navigation_title)
    TextView titleView;

    @ViewInject(R.id.xListView)
    XListView listView;

    private View themesHeader;
    /**
     * Starts at 1; each addHeaderView in this class adds one and removing the upload header
     * subtracts one.
     */
    private int headerCount = 1;
    private View uploadProgressView;
    private ProgressBar uploadProgressBar;
    private TextView uploadProgressText;
    private TextView uploadContinueText;
    /**
     * 1 while progress events arrive and 3 after an upload exception; the continue link acts only
     * on 3.
     */
    private int uploadState;
    /**
     * Post type from the latest progress event, which selects the event the continue link sends.
     */
    private int uploadPostType;

    private View postsTabHeader;
    /**
     * Tab code: -1 for all posts, 1 for followed, 0 for own posts. Codes other than -1 are passed
     * to fetchPostListEx as the list kind.
     */
    private int currentTab;

    private PopupWindow createPopup;

    /**
     * Non-null only while UploadVideoService is bound; unbindUploadService relies on this to
     * unbind at most once.
     */
    private UploadVideoService.UploadBinder uploadBinder;
    /**
     * Read once per view creation; its user id scopes the local unsent-post queries.
     */
    private AccountInfo accountInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_xlist_view, container,
                false);
        // Injection must come before initView, which uses titleView and listView.
        ViewUtils.inject(this, view);
        accountInfo = AppContext.getInstance().getAccountInfo();
        initView();
        // 未发布的帖子
        EventBus.getDefault().post(new AppEvent(AppEvent.ACTION_CHECK_POSTDB));

        return view;
    }

    private void initView() {
        titleView.setText("广场");
        themeList = new ArrayList<>();

        // Load-more stays off until the first answer arrives; finishLoading turns it on.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        posts = new ArrayList<>();
        // The adapter holds the same posts list, so changes to it show after notifyDataSetChanged.
        adapter = new PostListAdapter(posts, "Square", this);
        listView.setAdapter(adapter);

        // Headers are added before any data loads: the theme pager first, then the tab bar. The
        // upload progress header is added later, when a progress event arrives.
        initTabHeaders();
        initLoadingParams();
    }

    private void initLoadingParams() {
        // Starts on the all-posts tab; clicking that tab again returns early until another tab has
        // been chosen.
        currentTab = -1;

        allParams = new PostsLoadingParam();
        allParams.setPosts(new ArrayList<Posts>());
        allParams.setNextId(-1);
        currentParams = allParams;
    }

    private void initTabHeaders() {
        themesHeader = View.inflate(getActivity(),
                R.layout.item_square_entire_themes, null);
        listView.addHeaderView(themesHeader);
        // Counts the header just added; the tab bar below adds another.
        headerCount++;

        postsTabHeader = View.inflate(getActivity(),
                R.layout.block_square_posts_belong, null);
        listView.addHeaderView(postsTabHeader);
        headerCount++;

        Button allPostsButton = (Button) postsTabHeader
                .findViewById(R.id.rbtn_square_all);
        Button focusPostsButton = (Button) postsTabHeader
                .findViewById(R.id.rbtn_square_myfocus);
        Button myPostsButton = (Button) postsTabHeader
                .findViewById(R.id.rbtn_square_mypublish);
        final View indicatorView = postsTabHeader
                .findViewById(R.id.line_square_toptab);

        allPostsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A click on the tab already shown does nothing, so the cached list is not
                // reloaded.
                if (currentTab == -1) {
                    return;
                }

                currentTab = -1;
                // The indicator position (0, 1, 2) differs from the tab code (-1, 1, 0).
                setTabIndicatorPosition(indicatorView, 0);
                // A stale cache is reloaded from page one behind a loading dialog; otherwise the
                // cached posts are shown without a request.
                if (allParams.isNeedRefresh()) {
                    currentParams = allParams;
                    showLoadingDialog("加载中");
                    SquareFragment2.this.onRefresh();
                } else {
                    currentParams = allParams;
                    showCurrentPosts();
                }
            }
        });

        focusPostsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (currentTab == 1) {
                    return;
                }

                currentTab = 1;
                setTabIndicatorPosition(indicatorView, 1);
                // The followed tab is built on first use with next id -1, so the refresh fetches
                // page one.
                if (focusParams == null) {
                    focusParams = new PostsLoadingParam();
                    focusParams.setPosts(new ArrayList<Posts>());
                    focusParams.setNextId(-1);
                    currentParams = focusParams;
                    showLoadingDialog("加载中");
                    SquareFragment2.this.onRefresh();
                } else if (focusParams.isNeedRefresh()) {
                    currentParams = focusParams;
                    showLoadingDialog("加载中");
                    SquareFragment2.this.onRefresh();
                } else {
                    currentParams = focusParams;
                    showCurrentPosts();
                }
            }
        });

        myPostsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (currentTab == 0) {
                    return;
                }

                currentTab = 0;
                setTabIndicatorPosition(indicatorView, 2);
                // Own-posts state is created lazily in the same way as the followed tab.
                if (publishParams == null) {
                    publishParams = new PostsLoadingParam();
                    publishParams.setPosts(new ArrayList<Posts>());
                    publishParams.setNextId(-1);
                    currentParams = publishParams;
                    showLoadingDialog("加载中");
                    SquareFragment2.this.onRefresh();
                } else if (publishParams.isNeedRefresh()) {
                    currentParams = publishParams;
                    showLoadingDialog("加载中");
                    SquareFragment2.this.onRefresh();
                } else {
                    currentParams = publishParams;
                    showCurrentPosts();
                }
            }
        });
    }

    /**
     * Switches the shown list to the current tab's cache without a network call.
     */
    private void showCurrentPosts() {
        posts.clear();
        posts.addAll(currentParams.getPosts());
        adapter.notifyDataSetChanged();
    }

    private void setTabIndicatorPosition(View indicatorView, int index) {
        // Moves the indicator to a third of the screen width per index; for a 1080-pixel-wide
        // display, index 2 gives 1080 × 2 / 3 = 720 pixels of left margin.
        int offset = (int) (getActivity().getWindowManager().getDefaultDisplay()
                .getWidth()
                * index / 3.0);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) indicatorView
                .getLayoutParams();
        params.setMargins(offset, 0, 0, 0);
        indicatorView.setLayoutParams(params);
    }

    @OnClick(R.id.iv_square_createpost)
    public void onCreatePostClick(View v) {
        switch (v.getId()) {
            case R.id.iv_square_createpost:
                // Clears any theme left by a banner click, which sets AppContext.theme. uploadFrom
                // "post" is the value the progress and exception cases check before acting.
                AppContext.theme = null;
                AppContext.getInstance().uploadFrom = "post";
                showPublishPopup();
                break;
        }
    }

    // 发帖弹出层
    private void showPublishPopup() {
        // The popup is built on the first tap and then reused.
        if (createPopup == null) {
            View contentView = View.inflate(getActivity(),
                    R.layout.popupwindow_square, null);
            // MATCH_PARENT for both sizes, so the popup covers the screen below the title.
            // The outside area's click listener then dismisses it.
            createPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, false);
            TextView tvPicture = (TextView) contentView.findViewById(R.id.tv_square_picture);
            TextView tvAudio = (TextView) contentView.findViewById(R.id.tv_square_audio);
            TextView tvVideo = (TextView) contentView.findViewById(R.id.tv_square_video);
            View outsideView = contentView.findViewById(R.id.view_square_popup_outside);

            tvPicture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(),
                            CreatePostActivity.class);
                    // The picture option goes to CreatePostActivity with file_type 2; audio and
                    // video use their own recording screens.
                    intent.putExtra("file_type", 2);
                    startActivity(intent);
                    createPopup.dismiss();
                }
            });
            tvAudio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(),
                            AudioRecordActivity.class);
                    startActivity(intent);
                    createPopup.dismiss();
                }
            });
            tvVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startVideoRecord();
                    createPopup.dismiss();
                }
            });
            outsideView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    createPopup.dismiss();
                }
            });
        }

        // A second tap on the create button while the popup is open closes it.
        if (createPopup.isShowing()) {
            createPopup.dismiss();
            return;
        }

        // Anchored under the title view, so the title stays uncovered.
        createPopup.showAsDropDown(titleView, 0, 0);
    }

    private void startVideoRecord() {
        // Opens the recorder page with request code 10001. If the recorder reports a failure, the
        // error is shown and VideoRecordActivity opens instead.
        AlibabaSDK.getService(QupaiService.class).showRecordPage(getActivity(),
                10001, AppConfig.isGuideShow, new FailureCallback() {

                    @Override
                    public void onFailure(int code, String msg) {
                        showToast("onFailure:" + msg + "CODE" + code);
                        startActivity(new Intent(getActivity(), VideoRecordActivity.class));
                    }
                });
        // Cleared right after the first call, so later calls pass false for the guide flag.
        AppConfig.isGuideShow = false;
    }

    /**
     * Called after every answer, success or failure, to close both pull indicators and turn
     * load-more on.
     */
    private void finishLoading() {
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime("刚刚");
        listView.setPullLoadEnable(true);
    }

    /**
     * Used by pull-to-refresh, by tab clicks on a stale or new tab, and by the refresh event; any
     * voice playback stops as the list reloads.
     */
    @Override
    public void onRefresh() {
        reloadFirstPage();
        AudioPlayer.getInstance().stop();//中止播放语音
    }

    @Override
    public void onLoadMore() {
        // A next id of 0, stored from the last answer, means the server has no further pages, so
        // no request is sent.
        if (currentParams.getNextId() == 0) {
            finishLoading();
            showToast("没有更多数据了");
            return;
        }

        loadPosts();
    }

    private void reloadFirstPage() {
        // Setting -1 makes the callback clear the cache before adding the new page.
        currentParams.setNextId(-1);
        loadPosts();
    }

    private void loadPosts() {
        // The answer goes to the tab that asked, even when another tab is shown by the time it
        // arrives; only the shown tab's answer is copied into the list.
        final PostsLoadingParam params = currentParams;
        // The all-posts tab uses fetchPostList, whose result holds both themes and posts. Other
        // tabs use fetchPostListEx with the tab code and receive only posts.
        if (currentTab == -1) {
            PostApi.getInstance().fetchPostList(currentParams.getNextId(),
                    0, 0, new ResultCallback() {

                        @Override
                        public void onResult(int result, String msg, Object obj,
                                             int nextId) {
                            if (result == 0) {
                                // Element 0 is the theme list and element 1 is this page's posts.
                                List<List> lists = (List<List>) obj;
                                themeList = lists.get(0);
                                // The banner is rebuilt on every successful all-posts answer,
                                // including load-more pages.
                                showThemes(themeList);
                                // A next id of -1 marks a first-page request; only then is the
                                // cached list cleared, while later pages are appended. The check
                                // reads the id before setNextId below overwrites it with the
                                // server's value.
                                if (params.getNextId() == -1) {// 第一页
                                    params.getPosts().clear();
                                }
                                params
                                        .getPosts()
                                        .addAll(
                                                (List<Posts>) lists
                                                        .get(1));

                                // An empty cache after merging brings up tip dialog 3; a failed
                                // request brings up tip dialog 2 instead.
                                if (params.getPosts().isEmpty()) {
                                    showTipDialog(3);
                                }

                                // Only the answer for the tab on screen is copied into the
                                // displayed list, as described above.
                                if (params == currentParams) {
                                    posts.clear();
                                    posts.addAll(params.getPosts());
                                    refreshAdapter();
                                }
                                // Stored after the first-page check, so the next onLoadMore asks
                                // from the id the server returned; 0 stops further loading.
                                params.setNextId(nextId);
                            } else {
                                showTipDialog(2);
                            }

                            // Runs for failures too, so pull indicators and the loading dialog
                            // never stay open.
                            finishLoading();
                            cancelLoadingDialog();
                        }
                    });
        } else {
            PostApi.getInstance().fetchPostListEx(currentParams.getNextId(),
                    currentTab, new ResultCallback() {

                        @Override
                        public void onResult(int result, String msg, Object obj,
                                             int nextId) {
                            if (result == 0) {
                                if (params.getNextId() == -1) {// 第一页
                                    params.getPosts().clear();
                                }
                                params
                                        .getPosts()
                                        .addAll(
                                                (List<Posts>) obj);
                                if (params.getPosts().isEmpty()) {
                                    showTipDialog(3);
                                }
                                if (params == currentParams) {
                                    posts.clear();
                                    posts.addAll(params.getPosts());
                                    refreshAdapter();
                                }
                                params.setNextId(nextId);
                            } else {
                                showTipDialog(2);
                            }

                            finishLoading();
                            cancelLoadingDialog();
                        }
                    });
        }
        // Cleared when the request is sent, not when it answers, so switching back to this tab
        // shows its cache unless an event marks it stale again.
        currentParams.setNeedRefresh(false);
    }

    private void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    // 展示主题头部
    private void showThemes(final List<Theme> themes) {
        final ViewPager viewPager = (ViewPager) themesHeader
                .findViewById(R.id.vp_square_themes);
        final LinearLayout indicatorLayout = (LinearLayout) themesHeader
                .findViewById(R.id.layout_square_point_indicator);
        List<View> imageViews = new ArrayList<View>();

        // Banner height is 0.4611 of the screen width; for a width of 1080 that is (int) 497.988 =
        // 497 pixels.
        int height = (int) (ScreenSizeHolder.screenWidth * 0.4611);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, height);

        for (int i = 0; i < themes.size(); i++) {
            ImageView imageView = new ImageView(getActivity());
            imageView.setLayoutParams(params);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // A default image shows until loadImageIfNotEmpty replaces it with the theme's url1
            // picture.
            imageView
                    .setImageResource(R.drawable.square_background_image_default);

            ImageUtils.loadImageIfNotEmpty(getActivity(), themes.get(i)
                    .getUrl1(), imageView);
            final Theme theme = themes.get(i);

            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The tapped theme is kept in AppContext.theme before either screen opens.
                    AppContext.theme = theme;

                    // A non-empty theme url opens the in-app browser with the url passed through
                    // handleUrl. An empty one opens ThemeDetailActivity.
                    if (!"".equals(theme.getUrl())) {
                        Intent intent = new Intent(getActivity(),
                                CommonBrowserActivity.class);
                        intent.putExtra("linkurl",
                                WebViewUtil.getInstance().handleUrl(theme.getUrl(), null));
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(),
                                ThemeDetailActivity.class);
                        startActivity(intent);
                    }
                }
            });
            imageViews.add(imageView);
        }

        viewPager.setAdapter(new ThemesAdapter(imageViews));
        // Dots are rebuilt to match the number of themes, and the first dot is selected.
        setupDots(themes.size(), indicatorLayout);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Reduces the page position to a theme index; with 3 themes, position 4 gives 1.
                position = position % themes.size();
                // The new dot is selected before the old one is cleared, and currentThemeIndex is
                // kept in step for the next change.
                indicatorLayout.getChildAt(position).setSelected(true);
                indicatorLayout.getChildAt(currentThemeIndex).setSelected(false);
                currentThemeIndex = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void setupDots(int size, LinearLayout indicatorLayout) {
        // Removes the dots from an earlier load so the count matches the new theme list.
        indicatorLayout.removeAllViews();
        for (int i = 0; i < size; i++) {
            ImageView imageDot = new ImageView(getActivity());
            imageDot.setImageResource(R.drawable.selector_home_dot);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            if (i != 0) {
                // Every dot but the first gets a 20-pixel left gap.
                params.leftMargin = 20;
            }
            imageDot.setLayoutParams(params);
            imageDot.setSelected(false);// 设置未选中背景
            indicatorLayout.addView(imageDot);
        }
        if (indicatorLayout.getChildCount() > 0) {
            indicatorLayout.getChildAt(0).setSelected(true);
        }
        currentThemeIndex = 0;// 记录一开始就第一个点是选中的
    }

    /**
     * Starts the video upload as soon as the service binds; a disconnect drops the binder so no
     * unbind is attempted afterwards.
     */
    private ServiceConnection uploadConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            uploadBinder = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            uploadBinder = (UploadVideoService.UploadBinder) service;
            if (uploadBinder != null) {
                uploadBinder.startUpload();
            }
        }
    };

    /**
     * Each case reads its data from the event's params map under the key it expects.
     */
    @Override
    public void onEventMainThread(AppEvent event) {
        switch (event.getType()) {
            case AppEvent.ACTION_REFRESH_POSTLIST:
                String refreshPage = (String) event.getParams().get(
                        "square_refresh_page");

                // A full refresh also removes the upload progress header, so a later upload builds
                // a new one.
                if (refreshPage.contains("square_refresh_entire")) {
                    showLoadingDialog("加载中");
                    onRefresh();

                    if (uploadProgressView != null) {
                        listView.removeHeaderView(uploadProgressView);
                        headerCount--;
                        uploadProgressView = null;
                    }
                }
                break;
            case AppEvent.ACTION_DELETE_POST_DIALOG:
                // Deletion asks for confirmation; ACTION_DELETE_DATA below deletes without asking.
                showDialog("友情提示：", "确定删除本帖吗？",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                deletePost((Integer) event.getParams().get(
                                        "square_postid"));
                            }
                        });
                break;
            case AppEvent.ACTION_POST_GOOD:
                likePost((Posts) event.getParams().get("square_post"));
                break;
            case AppEvent.ACTION_REFRESH_POST:
                updatePost((Posts) event.getParams().get("square_post"));
                break;
            case AppEvent.ACTION_DELETE_DATA:
                deletePost((Integer) event.getParams().get("square_postid"));
                break;
            case AppEvent.ACTION_POST_PROGRESS:// 发帖
                // Progress and upload errors are shown only for uploads started from this screen,
                // marked by uploadFrom "post".
                if ("post".equals(AppContext.getInstance().uploadFrom)) {
                    uploadState = 1;
                    uploadPostType = (Integer) event.getParams().get(
                            "square_post_type");
                    updateUploadProgress((Integer) event.getParams().get(
                            "square_post_progress"));
                }
                break;
            case AppEvent.ACTION_SQUARE_UPLOAD_EXCEPTION:
                if ("post".equals(AppContext.getInstance().uploadFrom)) {
                    uploadState = 3;
                    // Shows the continue link; its click handler from updateUploadProgress acts
                    // because uploadState is now 3.
                    uploadContinueText.setVisibility(View.VISIBLE);
                    showToast("网络异常，请稍后再试");
                }
                break;
            case AppEvent.ACTION_CHECK_POSTDB:
                // Looks in the local database for the first unsent post of the signed-in user.
                WhereBuilder where = WhereBuilder.b("userid", "=", accountInfo.getUserid());
                try {
                    Posts unsentPost = DbHelper.getDB(AppContext.getInstance()).findFirst(Posts.class, where);
                    if (unsentPost != null) {
                        // Confirming restarts UploadPostService with uploadFrom set so its
                        // progress shows here. Declining deletes every saved post row for this
                        // user.
                        showDialog("温馨提示：", "您有未发布的帖子，是否重新发布？", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(getActivity(), UploadPostService.class);
                                        AppContext.getInstance().uploadFrom = "post";
                                        getActivity().startService(intent);
                                    }
                                },
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        WhereBuilder where = WhereBuilder.b("userid", "=", accountInfo.getUserid());
                                        try {
                                            DbHelper.getDB(AppContext.getInstance()).delete(Posts.class, where);
                                        } catch (DbException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                }
                break;
            case AppEvent.ACTION_BIND_VIDEO_SERVICE:
                String localVideoUrl = (String) event.getParams().get("square_video_local_url");
                // Binds UploadVideoService with the local video path. The upload starts in
                // onServiceConnected, not here.
                Intent bindIntent = new Intent(getActivity(), UploadVideoService.class);
                bindIntent.putExtra("title", "爱阅安卓测试视频");
                bindIntent.putExtra("tag", "?????????");
                bindIntent.putExtra("desc", "15/7/27测试视频");
                bindIntent.putExtra("filePath", localVideoUrl);
                bindIntent.putExtra("categoryid", "");
                getActivity().bindService(bindIntent, uploadConnection, Context.BIND_AUTO_CREATE);
                break;
            case AppEvent.ACTION_UNBIND_VIDEO_SERVICE:
                unbindUploadService();
                break;
            case AppEvent.ACTION_PUBLISH_POST_FAIL:
                String fromPage = (String) event.getParams().get("square_create_post_user");
                // Only failures of posts created from the square screen bring up the resend dialog
                // here.
                if ("square_create_post_square".equals(fromPage)) {
                    showDialog("温馨提示：", "网络异常，发布失败，是否重新发布？", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Resending restarts UploadPostService without setting
                                    // uploadFrom, unlike the unsent-post dialog above.
                                    Intent intent = new Intent(getActivity(), UploadPostService.class);
                                    getActivity().startService(intent);
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    WhereBuilder where = WhereBuilder.b("userid", "=", accountInfo.getUserid());
                                    try {
                                        DbHelper.getDB(AppContext.getInstance()).delete(Posts.class, where);
                                    } catch (DbException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                }
                break;
            // ACTION_FOCUS_POST only marks the followed tab stale if it exists; it is refetched on its next
            // selection.
            case AppEvent.ACTION_FOCUS_POST:
                if (focusParams != null) {
                    focusParams.setNeedRefresh(true);
                }
                break;
            // Marks the all and own tabs stale, creating empty states when missing, so they reload
            // from page one at their next selection.
            case AppEvent.ACTION_RELEASE_POST:
                if (allParams == null) {
                    allParams = new PostsLoadingParam();
                    allParams.setPosts(new ArrayList<Posts>());
                    allParams.setNextId(-1);
                }
                if (publishParams == null) {
                    publishParams = new PostsLoadingParam();
                    publishParams.setPosts(new ArrayList<Posts>());
                    publishParams.setNextId(-1);
                }
                allParams.setNeedRefresh(true);
                publishParams.setNeedRefresh(true);
                break;
        }
    }

    private void unbindUploadService() {
        Log.e("SquareFragment", "unbindCCUploaderService");
        // Unbinding happens only while a binder is held, so a repeated call, such as from
        // onDestroy after ACTION_UNBIND_VIDEO_SERVICE, does nothing.
        if (uploadBinder != null) {
            getActivity().unbindService(uploadConnection);
            uploadBinder = null;
        }
    }

    /**
     * The post leaves the local lists only after the server confirms the delete; on failure the
     * lists stay as they are.
     */
    private void deletePost(final int postid) {
        showLoadingDialog("");
        PostApi.getInstance().deletePost(postid, new AppRequestListener() {
            @Override
            public void onAppRequest(int result, String msg, Object obj) {
                if (result == 0) {
                    // Removes the post from every tab cache that exists and from the shown list.
                    removePostById(postid);
                    showToast("删除成功");

                    Map<Object, Object> map = new HashMap<Object, Object>();
                    // After the server confirms, other screens are told about the deletion through
                    // ACTION_DELETE_POST with the same post id.
                    map.put("square_postid", postid);
                    EventBus.getDefault().post(
                            new AppEvent(
                                    AppEvent.ACTION_DELETE_POST,
                                    map));
                } else {
                    showToast("网络异常");
                }
                cancelLoadingDialog();
            }
        });
    }

    /**
     * The server call toggles the like. The local post is changed only after a success.
     */
    private void likePost(final Posts post) {
        showLoadingDialog("");
        PostApi.getInstance().checkLike(post.getPostid(), new AppRequestListener() {
            @Override
            public void onAppRequest(int result, String msg, Object obj) {
                if (result == 0) {
                    // Flips the like flag, then adjusts the count by the new state. A post with
                    // islike 0 and likecnt 5 becomes islike 1 and likecnt 6.
                    post.setIslike(post.isLike() ? 0 : 1);
                    post.setLikecnt(post.getLikecnt() + (post.isLike() ? 1 : -1));
                    // Updates the caches here, then announces the change with ACTION_REFRESH_POST.
                    updatePost(post);

                    Map<Object, Object> map = new HashMap<Object, Object>();
                    map.put("square_post", post);
                    EventBus.getDefault().post(
                            new AppEvent(AppEvent.ACTION_REFRESH_POST, map));
                } else {
                    showToast("网络异常");
                }
                cancelLoadingDialog();
            }
        });
    }

    private void updateUploadProgress(int progress) {
        // The header is built and inserted at the top once. Later calls only make it visible and
        // update the figures.
        if (uploadProgressView == null) {
            uploadProgressView = View.inflate(getActivity(),
                    R.layout.item_square_upload_progress, null);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    (int) (ScreenSizeHolder.screenWidth * 0.1));
            uploadProgressView.setLayoutParams(params);
            listView.addHeaderView(uploadProgressView);
            headerCount++;
            // Scrolls to the top so the new progress header is in view.
            listView.setSelection(0);

            uploadProgressBar = (ProgressBar) uploadProgressView
                    .findViewById(R.id.pb_square_upload);
            uploadProgressText = (TextView) uploadProgressView
                    .findViewById(R.id.tv_square_upload);
            uploadContinueText = (TextView) uploadProgressView
                    .findViewById(R.id.tv_square_upload_continue);
        } else {
            uploadProgressView.setVisibility(View.VISIBLE);
        }
        // Each progress update hides the continue link that an earlier exception may have shown.
        uploadContinueText.setVisibility(View.GONE);
        uploadProgressText.setText(progress + "%");
        uploadProgressBar.setProgress(progress);

        // The listener is replaced on each update, and it reads uploadState and uploadPostType
        // when clicked, not when set.
        uploadContinueText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Does nothing unless an upload exception has set uploadState to 3.
                if (uploadState != 3) {
                    return;
                }

                // Post type 4 resumes through ACTION_POST_RESEND; types 2 and 3 both resume through
                // ACTION_POST_CONTINUE. Other types do nothing but hide the link.
                switch (uploadPostType) {
                    case 2:
                        EventBus.getDefault().post(
                                new AppEvent(
                                        AppEvent.ACTION_POST_CONTINUE));
                        break;
                    case 3:
                        EventBus.getDefault()
                                .post(new AppEvent(
                                        AppEvent.ACTION_POST_CONTINUE));
                        break;
                    case 4:
                        EventBus.getDefault().post(
                                new AppEvent(
                                        AppEvent.ACTION_POST_RESEND));
                        break;
                }
                uploadContinueText.setVisibility(View.GONE);
            }
        });
    }

    private void removePostById(int postId) {
        // allParams exists from onCreateView on; the other tabs are changed only if they have been
        // opened.
        removePostFromList(allParams.getPosts(), postId);
        if (focusParams != null) {
            removePostFromList(focusParams.getPosts(), postId);
        }
        if (publishParams != null) {
            removePostFromList(publishParams.getPosts(), postId);
        }
        removePostFromList(posts, postId);
        adapter.notifyDataSetChanged();
    }

    private void updatePost(Posts post) {
        replacePostInList(allParams.getPosts(), post);
        if (focusParams != null) {
            replacePostInList(focusParams.getPosts(), post);
        }
        if (publishParams != null) {
            replacePostInList(publishParams.getPosts(), post);
        }
        replacePostInList(posts, post);
        adapter.notifyDataSetChanged();
    }

    /**
     * Removes only the first post with the id, then stops.
     */
    private void removePostFromList(List<Posts> list, int postId) {
        for (int i = 0; i < list.size(); i++) {
            Posts post = list.get(i);
            if (post.getPostid() == postId) {
                list.remove(i);
                break;
            }
        }
    }

    /**
     * Puts the given object in place of the first post with the same id, so every cache holds the
     * same instance.
     */
    private void replacePostInList(List<Posts> list, Posts post) {
        for (int i = 0; i < list.size(); i++) {
            Posts p = list.get(i);
            if (p.getPostid() == post.getPostid()) {
                list.set(i, post);
                break;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // 在此停止了播放语音
        adapter.holdAudioPlayer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // ACTION_UPLOAD_STOP announces that the square screen is going away before the upload service is
        // unbound.
        EventBus.getDefault().post(
                new AppEvent(AppEvent.ACTION_UPLOAD_STOP));
        // Unbinds only if a binder is still held, so an earlier ACTION_UNBIND_VIDEO_SERVICE does
        // not lead to a second unbind.
        unbindUploadService();
    }
}
