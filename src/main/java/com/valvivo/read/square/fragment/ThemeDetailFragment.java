/*
 * Shows the posts of the theme stored in AppContext.theme as a paged pull-to-refresh list, with
 * the theme's picture as a header and a tip view for the loading, empty and network-error states.
 * loadPosts asks PostApi for one page from loadCursor: -1 asks for the first page and clears the
 * list, the count that comes back becomes the next cursor, and 0 stops load-more. Event-bus events
 * keep the list in step with other screens: single posts are updated or removed, a delete
 * confirmation is shown, and an upload progress header with a continue action is shown while a new
 * post uploads. headerCount tracks every header view that is added or removed, so list positions
 * can be turned into indexes into posts.
 */
package com.valvivo.read.square.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valvivo.read.R;
import com.valvivo.read.common.AppContext;
import com.valvivo.read.common.entity.AppEvent;
import com.valvivo.read.common.fragment.BaseFragment;
import com.valvivo.read.db.DbHelper;
import com.valvivo.read.net.ResultCallback;
import com.valvivo.read.square.activity.PostDetailActivity;
import com.valvivo.read.square.adapter.PostListAdapter;
import com.valvivo.read.square.entity.Posts;
import com.valvivo.read.square.entity.Theme;
import com.valvivo.read.square.post.PostApi;
import com.valvivo.read.square.service.UploadPostService;
import com.valvivo.read.square.util.AudioPlayer;
import com.valvivo.read.util.ScreenSizeHolder;
import com.valvivo.read.util.image.ImageUtils;
import com.valvivo.read.widget.xlistview.XListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThemeDetailFragment extends BaseFragment implements XListView.XListViewListener {

    @ViewInject(R.id.xListView)
    XListView listView;
    @ViewInject(R.id.layout_tip)
    RelativeLayout tipLayout;

    /**
     * Read from AppContext.theme in initList; while it is -1, loadPosts fetches nothing.
     */
    private int themeId;

    /**
     * -1 means a reload, 0 means the server has nothing more, and any other value is the count
     * from the last response, sent back for the next page.
     */
    private int loadCursor;
    private ArrayList<Posts> posts;
    private PostListAdapter postAdapter;

    private View uploadProgressView;
    private ProgressBar uploadProgressBar;
    private TextView uploadPercentText, uploadContinueText;
    /**
     * uploadType holds the type code from the progress event (2, 3 or 4). uploadState is 1 while
     * progress events arrive and 3 after an upload exception, and the continue text reacts only in
     * state 3.
     */
    private int uploadType, uploadState;
    /**
     * Starts at 1, meaning the list has one header before any are added here; it goes up for the
     * theme and progress headers. With the theme header added it is 2, so a tap at position 2
     * opens posts.get(0) and taps at positions 0 and 1 are ignored.
     */
    private int headerCount = 1;
    private TextView tipText;
    private ImageView tipImage;
    private View themeHeaderView;
    private ImageView themeImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_theme_detail, container, false);
        ViewUtils.inject(this, view);
        initList();
        // Runs after initList because loadPosts needs the themeId that initList sets.
        reloadPosts();
        return view;
    }

    private void initList() {
        // Load-more stays off until the first load ends, when finishLoading turns it on.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position - headerCount >= 0) {
                    Intent intent = new Intent(getActivity(), PostDetailActivity.class);
                    intent.putExtra("postid", posts.get(position - headerCount).getPostid());
                    startActivity(intent);
                }
            }
        });
        posts = new ArrayList<>();
        postAdapter = new PostListAdapter(posts, "ThemeDetail", this);
        listView.setAdapter(postAdapter);
        initTip();
        themeId = AppContext.theme.getThemeid();
    }

    private void initTip() {
        tipLayout.setVisibility(View.VISIBLE);
        tipText = (TextView) tipLayout.findViewById(R.id.tv_tip);
        tipImage = (ImageView) tipLayout.findViewById(R.id.iv_tip);
        showLoading();
        tipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                // A tap on any tip state starts again from the first page.
                reloadPosts();
            }
        });
    }

    private void finishLoading() {
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime("刚刚");
        // Runs after both a good and a failed response, so load-more is turned on either way.
        listView.setPullLoadEnable(true);
    }

    @Override
    public void onRefresh() {
        reloadPosts();
        // Stops any audio that is playing before the list refreshes.
        AudioPlayer.getInstance().stop();
    }

    @Override
    public void onLoadMore() {
        // A cursor of 0 comes from a response whose count was 0, so no request is made.
        if (loadCursor == 0) {
            finishLoading();
            showToast("没有更多数据了");
        } else {
            loadPosts();
        }
    }


    private void reloadPosts() {
        //加载数据
        loadCursor = -1;
        loadPosts();
    }

    private void loadPosts() {
        // With no theme the loading tip stays up and only the dialog is closed.
        if (themeId == -1) {
            cancelLoadingDialog();
        } else {
            PostApi.getInstance().fetchPostList(loadCursor, themeId, 0, new ResultCallback() {
                @Override
                public void onResult(int code, String message, Object data, int count) {
                    if (code == 0) {
                        // The response is a two-element list: element 0 holds the theme list for
                        // the header and element 1 holds this page of posts.
                        List<Object> list = (List<Object>) data;
                        addThemeHeader((List<Theme>) list.get(0));
                        if (loadCursor == -1) {
                            // The old posts are cleared only when the response arrives, so they
                            // stay visible while a refresh is running.
                            posts.clear();
                        }
                        posts.addAll((List<Posts>) list.get(1));
                        refreshAdapter();
                        if (posts.isEmpty()) {
                            showEmpty();
                        } else {
                            showList();
                        }
                        // The count becomes the cursor for the next load; 0 makes onLoadMore stop.
                        loadCursor = count;
                    } else {
                        showToast("网络异常");
                        // The error tip replaces the list only when there is nothing to show; with
                        // posts already loaded, the toast is all the user sees.
                        if (posts.isEmpty()) {
                            showNetworkError();
                        }
                    }
                    cancelLoadingDialog();
                    finishLoading();
                }
            });
        }
    }

    private void showLoading() {
        tipLayout.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        tipImage.setImageResource(R.drawable.anim_common_loading);
        ((AnimationDrawable) tipImage.getDrawable()).start();
        tipText.setText("努力加载中...");
    }

    private void showNetworkError() {
        tipLayout.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        // The loading animation is stopped before its drawable is replaced.
        if (tipImage.getDrawable() instanceof AnimationDrawable) {
            ((AnimationDrawable) tipImage.getDrawable()).stop();
        }
        tipImage.setImageResource(R.drawable.common_tip_network_error);
        tipText.setText("网络不给力哦");
    }

    private void showEmpty() {
        tipLayout.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        if (tipImage.getDrawable() instanceof AnimationDrawable) {
            ((AnimationDrawable) tipImage.getDrawable()).stop();
        }
        tipImage.setImageResource(R.drawable.common_tip_null_content);
        tipText.setText("还没有内容哦");
    }

    private void showList() {
        tipLayout.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        if (tipImage.getDrawable() instanceof AnimationDrawable) {
            ((AnimationDrawable) tipImage.getDrawable()).stop();
        }
    }

    private void refreshAdapter() {
        postAdapter.notifyDataSetChanged();
    }

    /**
     * 添加主题图片头部
     *
     * @param themes 主题列表
     */
    private void addThemeHeader(final List<Theme> themes) {
        // The header is inflated and its image loaded only on the first response; later pages
        // reuse it. The theme list must have at least one element.
        if (themeHeaderView == null) {
            themeHeaderView = View.inflate(getActivity(), R.layout.item_square_theme_detail, null);
            listView.addHeaderView(themeHeaderView);
            // Keeps the position-to-index mapping in the click handler correct.
            headerCount++;
            themeImage = (ImageView) themeHeaderView.findViewById(R.id.iv_theme);
            ImageUtils.loadImage(getActivity(), themes.get(0).getUrl2(), themeImage);
        }
        // The arrow listener is set again on every load, so it always reads the newest themes
        // list.
        final ImageView arrow = (ImageView) themeHeaderView.findViewById(R.id.iv_themedetail_arrow);
        arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected arrow shows getUrl1's image and the unselected, default arrow shows
                // getUrl2's, the same one loaded when the header was created.
                if (arrow.isSelected()) {
                    arrow.setSelected(false);
                    // imageview加载URL2
                    ImageUtils.loadImage(getActivity(), themes.get(0).getUrl2(), themeImage);
                } else {
                    arrow.setSelected(true);
                    // imageview加载URL1
                    ImageUtils.loadImage(getActivity(), themes.get(0).getUrl1(), themeImage);
                }
            }
        });
    }

    @Override
    public void onEventMainThread(final AppEvent event) {
        switch (event.getType()) {
            case AppEvent.ACTION_REFRESH_POSTLIST:
                // 刷新
                onRefresh();
                // 移除进度条
                if (uploadProgressView != null) {
                    // The progress header is removed only after the refresh starts, and
                    // headerCount goes down with it so item taps still map to the right posts.
                    listView.removeHeaderView(uploadProgressView);
                    headerCount--;
                    uploadProgressView = null;
                }
                break;
            case AppEvent.ACTION_REFRESH_POST:
                updatePost((Posts) event.getParams().get("square_post"));
                break;
            case AppEvent.ACTION_DELETE_POST:
                removePost((Integer) event.getParams().get("square_postid"));
                break;
            case AppEvent.ACTION_DELETE_THEME_POST_DIALOG:
                // Only the confirm button posts ACTION_DELETE_DATA with the post ID. The deletion itself
                // happens wherever ACTION_DELETE_DATA is handled.
                showDialog("友情提示：", "确定删除本帖吗？", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Map<Object, Object> map = new HashMap<>();
                        // The confirm button sends the post ID that came with the triggering event
                        // on to ACTION_DELETE_DATA.
                        map.put("square_postid", ((Integer) event.getParams().get("square_postid")).intValue());
                        EventBus.getDefault().post(new AppEvent(AppEvent.ACTION_DELETE_DATA, map));
                    }
                });
                break;
            case AppEvent.ACTION_POST_PROGRESS:
                uploadState = 1;
                // The type is kept so the continue action can choose which event to post.
                uploadType = (Integer) event.getParams().get("square_post_type");
                showUploadProgress(((Integer) event.getParams().get("square_post_progress")).intValue());
                break;
            case AppEvent.ACTION_SQUARE_UPLOAD_EXCEPTION:
                uploadState = 3;
                // Assumes ACTION_POST_PROGRESS arrived first, because uploadContinueText is only set once the
                // progress header exists.
                uploadContinueText.setVisibility(View.VISIBLE);
                break;
            case AppEvent.ACTION_PUBLISH_POST_FAIL:
                // Only failures of posts created from the theme screen, marked
                // "square_create_post_theme", are handled here.
                if ("square_create_post_theme".equals((String) event.getParams().get("square_create_post_user"))) {
                    showDialog("温馨提示：", "网络异常，发布失败，是否重新发布？", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(getActivity(), UploadPostService.class);
                            // The service is restarted with no extras to publish again.
                            getActivity().startService(intent);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 删除当前用户本地保存的帖子
                            WhereBuilder whereBuilder = WhereBuilder.b("userid", "=", Integer.valueOf(AppContext.getInstance().getAccountInfo().getUserid()));
                            try {
                                DbHelper.getDB(AppContext.getInstance()).delete(Posts.class, whereBuilder);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                break;
        }
    }

    /**
     * The first call inflates the header at a tenth of the screen width in height, so 1080 px
     * gives 108 px, puts it at the top of the list and scrolls there. Later calls reuse it.
     */
    private void showUploadProgress(int uploadProgress) {
        if (uploadProgressView == null) {
            uploadProgressView = View.inflate(getActivity(), R.layout.item_square_upload_progress, null);
            // 设置宽高
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    (int) (ScreenSizeHolder.screenWidth * 0.1));
            uploadProgressView.setLayoutParams(params);
            listView.addHeaderView(uploadProgressView);
            headerCount++;
            listView.setSelection(0);
            uploadProgressBar = (ProgressBar) uploadProgressView.findViewById(R.id.pb_square_upload);
            uploadPercentText = (TextView) uploadProgressView.findViewById(R.id.tv_square_upload);
            uploadContinueText = (TextView) uploadProgressView.findViewById(R.id.tv_square_upload_continue);
        } else {
            // 显示进度条
            uploadProgressView.setVisibility(View.VISIBLE);
        }
        // Each progress update hides the continue text again, and the click listener is set again
        // on every call.
        uploadContinueText.setVisibility(View.GONE);
        uploadPercentText.setText(uploadProgress + "%");
        uploadProgressBar.setProgress(uploadProgress);
        uploadContinueText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks do nothing until an upload exception has set the state to 3.
                if (uploadState == 3) {
                    // Image (2) and video (3) resumes both post ACTION_POST_CONTINUE, and audio (4)
                    // posts ACTION_POST_RESEND.
                    switch (uploadType) {
                        case 2:
                            EventBus.getDefault().post(new AppEvent(AppEvent.ACTION_POST_CONTINUE));
                            break;
                        case 3:
                            EventBus.getDefault().post(new AppEvent(AppEvent.ACTION_POST_CONTINUE));
                            break;
                        case 4:
                            EventBus.getDefault().post(new AppEvent(AppEvent.ACTION_POST_RESEND));
                            break;
                    }
                    uploadContinueText.setVisibility(View.GONE);
                }
            }
        });
    }


    /**
     * The post is matched by ID and swapped in place; a post not in the loaded pages is ignored.
     */
    private void updatePost(Posts post) {
        int postIndex = indexOfPost(post.getPostid());
        if (postIndex != -1) {
            posts.set(postIndex, post);
            postAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Used by ACTION_DELETE_POST; a post ID that is not found changes nothing.
     */
    private void removePost(int postId) {
        int postIndex = indexOfPost(postId);
        if (postIndex != -1) {
            posts.remove(postIndex);
            postAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Linear scan that returns the index of the first post with the ID, or -1.
     */
    private int indexOfPost(int postId) {
        for (int i = 0; i < posts.size(); i++) {
            if (posts.get(i).getPostid() == postId) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The adapter is told about its audio player whenever the fragment pauses.
        postAdapter.holdAudioPlayer();
    }

}
