/*
 * Shows the detail screen for one post. It reads the post id from the host activity's intent,
 * fetches the post through PostApi, and fills a header view with the author, text, like avatars,
 * comments and an audio, video or picture attachment. Like, follow, comment and delete actions
 * each call PostApi first and change local state only when errCode is 0. They then post an
 * AppEvent on the EventBus carrying the post so other screens can update. The post and its likes
 * and comments lists are shared fields: fillPost sets them, and toggleLike, addComment and
 * removeComment later change them in place, so those handlers depend on a successful load. A child
 * ReplyFragment collects comment input and hands its parameters to sendComment, and
 * pull-to-refresh reruns loadPost.
 */
package com.valvivo.read.square.fragment;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valvivo.read.R;
import com.valvivo.read.common.AccountInfo;
import com.valvivo.read.common.AppContext;
import com.valvivo.read.common.entity.AppEvent;
import com.valvivo.read.common.fragment.BaseFragment;
import com.valvivo.read.net.AppRequestListener;
import com.valvivo.read.square.activity.GoodScanActivity;
import com.valvivo.read.square.activity.ImageScanActivity;
import com.valvivo.read.square.activity.VideoPlayActivity;
import com.valvivo.read.square.adapter.CommentDetailAdapter;
import com.valvivo.read.square.adapter.GoodAvatarAdapter;
import com.valvivo.read.square.adapter.PostPicturesAdapter;
import com.valvivo.read.square.entity.Comment;
import com.valvivo.read.square.entity.Like;
import com.valvivo.read.square.entity.Posts;
import com.valvivo.read.square.post.PostApi;
import com.valvivo.read.square.util.VideoRecorder;
import com.valvivo.read.util.KeyboardScrollUtils;
import com.valvivo.read.util.DateFormatUtils;
import com.valvivo.read.util.ScreenSizeHolder;
import com.valvivo.read.util.image.ImageUtils;
import com.valvivo.read.widget.xlistview.XScrollView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class PostDetailFragment extends BaseFragment implements
        XScrollView.OnScrollViewListener {
    /**
     * Fifteen percent of the screen width in pixels, truncated; for example, a width of 1080 gives
     * 162. Passed to KeyboardScrollUtils as the scroll offset when the keyboard opens for a reply.
     */
    private static final int commentOffset = (int) (ScreenSizeHolder.screenWidth * 0.15);
    private XScrollView scrollView;
    private View headerView;
    private LinearLayout scrollContentLayout;
    /**
     * Fields with ViewInject are filled by ViewUtils.inject. Some are found in the fragment layout
     * and others only in the header inflated by initScrollView, which is injected in a second
     * pass.
     */
    @ViewInject(R.id.gv_postdetail_goodavatar)
    GridView goodAvatarGrid;
    @ViewInject(R.id.lv_postdetail_comments)
    ListView commentsList;
    @ViewInject(R.id.layout_postdetail_bottom)
    RelativeLayout bottomLayout;
    @ViewInject(R.id.lv_postdetail_pictures)
    ListView picturesList;

    @ViewInject(R.id.iv_postdetail_user_avatar)
    ImageView userAvatar;
    @ViewInject(R.id.tv_postdetail_username)
    TextView usernameText;
    @ViewInject(R.id.tv_postdetail_title)
    TextView titleText;
    @ViewInject(R.id.tv_postdetail_content)
    TextView contentText;
    @ViewInject(R.id.tv_postdetail_date)
    TextView dateText;
    @ViewInject(R.id.tv_postdetail_good)
    TextView goodCountText;
    @ViewInject(R.id.layout_postdetail_audio)
    RelativeLayout audioLayout;
    @ViewInject(R.id.layout_postdetail_video)
    RelativeLayout videoLayout;
    @ViewInject(R.id.iv_postdetail_video)
    ImageView videoThumb;
    /**
     * Bound to the same view id as goodCountText, so its selected state is set on the view that
     * also shows the like count.
     */
    @ViewInject(R.id.tv_postdetail_good)
    TextView goodIconText;
    @ViewInject(R.id.tv_postdetail_good1)
    TextView goodText;
    @ViewInject(R.id.btn_postdetail_focus)
    Button focusButton;
    @ViewInject(R.id.layout_postdetail_reply)
    RelativeLayout replyLayout;
    @ViewInject(R.id.btn_postdetail_comment_reply)
    Button commentReplyButton;
    @ViewInject(R.id.btn_postdetail_comment_delete)
    Button commentDeleteButton;
    @ViewInject(R.id.tv_postdetail_comment)
    TextView commentCountText;
    @ViewInject(R.id.layout_tip)
    RelativeLayout tipLayout;

    private TextView tipText;
    private ImageView tipImage;

    private ReplyFragment replyFragment;

    private CommentDetailAdapter commentAdapter;
    private PostPicturesAdapter picturesAdapter;
    private GoodAvatarAdapter goodAvatarAdapter;
    /**
     * The current user. Its id is compared with post and comment user ids to decide ownership,
     * liked state and which buttons to show.
     */
    private AccountInfo accountInfo;
    /**
     * Read from the intent extra "postid". -1 means the extra is absent, and then nothing is
     * loaded.
     */
    private int postId;
    /**
     * The target of the next comment. It is set either to the post author (when commenting on the
     * post) or to the tapped comment's author (when replying). sendComment reads the id, and its
     * response handler reads the nickname.
     */
    private int replyToUserId;
    private String replyToNickname;
    private ArrayList<Like> likes;
    private ArrayList<Comment> comments;
    private Posts post;

    /**
     * The last tapped comment. The reply and delete buttons act on it, and selectedCommentPosition
     * is its list row, used to scroll that row above the keyboard.
     */
    private Comment selectedComment;
    private int selectedCommentPosition;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_xscroll_view, container, false);
        // First injection pass, covering views in the fragment's own layout. Fields inside the
        // post header stay unbound until initScrollView injects the header.
        ViewUtils.inject(this, view);
        initView(view);
        return view;
    }

    private void initView(View view) {
        // Must be set before fillPost, sendComment or toggleLike compare user ids.
        accountInfo = AppContext.getInstance().getAccountInfo();

        // Must run before loadPost: showLoadError reads headerView, and fillPost uses fields bound
        // by the header injection.
        initScrollView(view);
        // 回复显示隐藏
        replyLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the reply/delete overlay hides it and consumes the event, so the
                // touch does not reach views underneath.
                replyLayout.setVisibility(View.GONE);
                return true;
            }
        });

        loadPost();

        tipLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the error tip retries the whole load.
                loadPost();
            }
        });
        initReplyFragment();
    }

    /**
     * 设置回复条
     */
    private void initReplyFragment() {
        // After a configuration change the child manager has restored the reply bar, which is
        // taken over instead of adding a second one.
        replyFragment = (ReplyFragment) getChildFragmentManager().findFragmentById(R.id.layout_sendcomment_container);
        if (replyFragment == null) {
            replyFragment = new ReplyFragment();
            // commitAllowingStateLoss lets the add go through even after the host state has been
            // saved.
            getChildFragmentManager().beginTransaction()
                    .add(R.id.layout_sendcomment_container, replyFragment)
                    .show(replyFragment).commitAllowingStateLoss();
        }

        // Listeners are set on both a new and a restored reply bar, so send and hide reach this
        // fragment instance.
        replyFragment.setOnSendListener(new ReplyFragment.OnSendListener() {

            @Override
            public void onSend() {
                sendComment(replyFragment.getParams());
            }
        });
        replyFragment.setOnHideListener(new ReplyFragment.OnHideListener() {

            @Override
            public void onHide() {
                // When the reply bar hides, the bottom action bar hidden by the comment click
                // slides back in.
                showBottomLayout();
            }
        });
    }

    private void loadPost() {
        // The error tip is hidden before each attempt and shown again only by showLoadError.
        tipLayout.setVisibility(View.GONE);
        postId = getActivity().getIntent().getIntExtra("postid", -1);
        // Without a post id, no request, loading dialog or error tip is shown.
        if (postId != -1) {
            showLoadingDialog("加载中。。。");
            PostApi.getInstance().fetchPostDetail(new AppRequestListener() {

                @Override
                public void onAppRequest(int errCode, String errMsg, Object data) {
                    // errCode 0 means success, and data is then the parsed Posts object.
                    if (errCode == 0) {
                        Log.e("time", "activity得到");
                        post = (Posts) data;
                        fillPost();
                    } else {
                        showToast("网络异常");
                        showLoadError();
                    }
                    // Cancelled on both paths, so the dialog never outlives the request.
                    cancelLoadingDialog();
                }
            }, postId);
        }
    }

    private void showLoadError() {
        // If the header is already showing a post, a failed reload keeps that content and only the
        // toast appears.
        if (!headerView.isShown()) {
            tipLayout.setVisibility(View.VISIBLE);
        }

        tipText = (TextView) tipLayout.findViewById(R.id.tv_tip);
        tipImage = (ImageView) tipLayout.findViewById(R.id.iv_tip);
        tipImage.setImageResource(R.drawable.common_tip_network_error);
        tipText.setText("网络不给力哦");
    }

    /**
     * 填充帖子内容
     */
    private void fillPost() {
        headerView.setVisibility(View.VISIBLE);
        // The bottom action bar slides in one second after the content is filled, through a
        // Handler created on the calling thread.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                showBottomLayout();
            }
        }, 1000);
        ImageUtils.displayImage2(post.getHeadpic(), userAvatar, 0);
        usernameText.setText(post.getNickname());
        // An empty title hides the title view instead of showing a blank line.
        if ("".equals(post.getTitle())) {
            titleText.setVisibility(View.GONE);
        } else {
            titleText.setText(post.getTitle());
        }
        contentText.setText(post.getContents());
        // iscollect 0 means the user does not follow the post. Any other value shows the button
        // selected with the unfollow label.
        if (post.getIscollect() == 0) {
            focusButton.setSelected(false);
            focusButton.setText("关注本帖");
        } else {
            focusButton.setSelected(true);
            focusButton.setText("取消关注");
        }
        // Authors cannot follow their own post, so the button is hidden.
        if (post.getUserid() == accountInfo.getUserid())
            focusButton.setVisibility(View.GONE);
        dateText.setText(DateFormatUtils.formatTimestamp(post.getAddtime()));
        commentCountText.setText("" + post.getCommentcnt());
        goodCountText.setText("" + post.getLikecnt());
        // The post shows as liked only when the current user's id is in the post's like user list.
        if (post.getLikeUidList().contains(accountInfo.getUserid())) {
            goodIconText.setSelected(true);
            goodText.setSelected(true);
            goodText.setText("已赞");
        }

        // Kept as a field because toggleLike adds and removes entries, then calls
        // notifyDataSetChanged on the adapter built from it.
        likes = post.getLikeArrayList();
        goodAvatarAdapter = new GoodAvatarAdapter(getActivity(), likes);
        goodAvatarGrid.setAdapter(goodAvatarAdapter);
        goodAvatarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // A tap on item 0 does nothing. Any other avatar opens GoodScanActivity with the
                // full likes list.
                if (position == 0)
                    return;
                Intent intent = new Intent(getActivity(),
                        GoodScanActivity.class);
                intent.putParcelableArrayListExtra("goodlist", likes);
                getActivity().startActivity(intent);
            }
        });

        // Kept as a field because addComment and removeComment change this list and then refresh
        // commentAdapter.
        comments = post.getCommentArrayList();
        commentAdapter = new CommentDetailAdapter(getActivity(), comments,
                post.getUserid());
        commentsList.setAdapter(commentAdapter);
        commentsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                replyLayout.setVisibility(View.VISIBLE);
                // Opens the reply/delete overlay for the tapped row. The comment and its position
                // are saved for commentReply.
                selectedComment = (Comment) commentAdapter.getItem(position);
                updateCommentButtons();
                selectedCommentPosition=position;
            }
        });

        // 按附件类型显示：2 图片，3 视频，4 音频
        switch (post.getFile_type()) {
            case 4:
                audioLayout.setVisibility(View.VISIBLE);
                // The shared AudioPlayerFragment receives this post's url and length, replacing
                // whatever fragment sits in the audio container.
                AudioPlayerFragment fragment = AudioPlayerFragment.getInstance(post.getFile_url(), post.getFile_length());
                getChildFragmentManager().beginTransaction().replace(R.id.layout_postdetail_audio, fragment).commitAllowingStateLoss();
                break;
            case 3:
                videoLayout.setVisibility(View.VISIBLE);
                // The thumbnail is fetched asynchronously and shown only on success. On failure,
                // the video area stays visible without a thumbnail.
                VideoRecorder.getInstance().requestVideoInfo(new AppRequestListener() {
                    @Override
                    public void onAppRequest(int errCode, String errMsg, Object data) {
                        if (errCode == 0) {
                            ImageUtils.displayImage2((String) data, videoThumb, 3);
                        }
                    }
                }, post.getFile_url());
                break;
            case 2:
                // Picture urls are one comma-separated string. For example, "a.jpg,b.jpg" gives
                // two rows, while an empty string leaves the list hidden.
                String pics = post.getFile_url();
                if (!"".equals(pics)) {
                    final String[] pictures = pics.split(",");
                    picturesAdapter = new PostPicturesAdapter(getActivity(), pictures);
                    picturesList.setAdapter(picturesAdapter);
                    picturesList.setVisibility(View.VISIBLE);
                    picturesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent,
                                                View view, int position, long id) {
                            // Empty entries, such as the middle one in "a,,b", ignore taps.
                            // Otherwise the full array and the tapped position go to
                            // ImageScanActivity.
                            if (!"".equals(pictures[position])) {
                                Intent intent = new Intent(getActivity(),
                                        ImageScanActivity.class);
                                intent.putExtra("type", "type_postlist_image");
                                intent.putExtra("position", position);
                                ArrayList<String> list = new ArrayList<String>();
                                Collections.addAll(list, pictures);
                                intent.putStringArrayListExtra("imglist", list);
                                getActivity().startActivity(intent);
                            }
                        }
                    });
                }
                break;
        }
    }

    @OnClick({R.id.tv_postdetail_comment1, R.id.tv_postdetail_good1,
            R.id.btn_postdetail_focus, R.id.tv_postdetail_comment,
            R.id.tv_postdetail_good, R.id.iv_postdetail_videoplay})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_postdetail_comment1:
            case R.id.tv_postdetail_comment:
                // 评论。评论一个帖子默认回复的都是本人
                replyToUserId = post.getUserid();
                replyToNickname = post.getNickname();
                // The bottom bar hides while the reply bar is open, and ReplyFragment's hide
                // listener brings it back.
                bottomLayout.setVisibility(View.GONE);
                replyFragment.callReply("说点什么呢");
                // Scrolls so the comment count view stays above the keyboard, offset by
                // commentOffset.
                KeyboardScrollUtils.scrollToViewOnKeyboard(getActivity()
                        , R.id.layout_postdetail, R.id.tv_postdetail_comment
                        , R.id.mscrollview, commentOffset);
                break;
            case R.id.tv_postdetail_good1:
            case R.id.tv_postdetail_good:
                showLoadingDialog("");
                // The server call comes first, and toggleLike then flips the local state from the
                // button's current selection. The response data is not read.
                PostApi.getInstance().checkLike(postId,
                        new AppRequestListener() {

                            @Override
                            public void onAppRequest(int errCode,
                                                     String errMsg, Object data) {
                                if (errCode == 0) {
                                    toggleLike();
                                } else {
                                    showToast("网络异常");
                                }
                                cancelLoadingDialog();
                            }
                        });
                break;
            case R.id.btn_postdetail_focus:
                showLoadingDialog("");
                // The follow state changes locally only after the server call succeeds, with the
                // direction taken from the button's current selection.
                PostApi.getInstance().checkCollect(postId,
                        new AppRequestListener() {

                            @Override
                            public void onAppRequest(int errCode,
                                                     String errMsg, Object data) {
                                if (errCode == 0) {
                                    toggleFocus();

                                    // ACTION_FOCUS_POST is sent only after a successful follow change.
                                    EventBus.getDefault().post(
                                            new AppEvent(AppEvent.ACTION_FOCUS_POST));
                                } else {
                                    showToast("网络异常");
                                }
                                cancelLoadingDialog();
                            }
                        });
                break;
            case R.id.iv_postdetail_videoplay:
                Intent intent = new Intent(getActivity(), VideoPlayActivity.class);
                // The post's file url is passed under the "videoId" extra.
                intent.putExtra("videoId", post.getFile_url());
                startActivity(intent);
                break;
        }
    }

    @OnClick(R.id.iv_activitydetail_more)
    public void onMoreChoice(View v) {
        showToast("more choice");
    }

    /**
     * 发表评论
     *
     */
    private void sendComment(Map<String, Object> data) {
        // Reads the reply bar's parameters and builds a Comment from the current user to
        // replyToUserId. The attachment type is stored as a string.
        int file_type = (Integer) data.get("file_type");
        String contents = (String) data.get("contents");
        String file_url = (String) data.get("file_url");
        String file_length = (String) data.get("file_length");
        int fromUserid = accountInfo.getUserid();
        Comment comment = new Comment(fromUserid, replyToUserId, contents);
        comment.setFile_type("" + file_type);
        comment.setFile_url(file_url);
        comment.setFile_length(file_length);
        showLoadingDialog("");
        PostApi.getInstance().createComment(new AppRequestListener() {
            @Override
            public void onAppRequest(int errCode, String errMsg, Object data) {
                if (errCode == 0) {
                    Comment comment = (Comment) data;
                    // The returned comment gets the target's nickname added locally. Its value is
                    // replyToNickname as it stands when the response arrives.
                    comment.setTonickname(replyToNickname);
                    addComment(comment);
                    // The reply inputs are cleared only on success, so a failed send keeps what
                    // the user typed.
                    replyFragment.resetParams();
                } else {
                    showToast("网络异常");
                }
                cancelLoadingDialog();
            }
        }, comment, postId);
    }

    private void addComment(Comment comment) {
        // The new comment goes to the end of the list. The count is recomputed from the list size,
        // not incremented; for example, 4 comments become 5.
        comments.add(comment);
        post.setCommentcnt(comments.size());
        commentCountText.setText("" + post.getCommentcnt());
        commentAdapter.notifyDataSetChanged();
        Map<Object, Object> data = new HashMap<>();
        data.put("square_post", post);

        // ACTION_REFRESH_POST passes the updated post on to other screens.
        EventBus.getDefault().post(new AppEvent(AppEvent.ACTION_REFRESH_POST, data));
        // Scrolls to the bottom so the appended comment is visible.
        scrollView.fullScroll(View.FOCUS_DOWN);
    }

    private void toggleFocus() {
        Map<Object, Object> data = new HashMap<Object, Object>();

        // Both follow events carry the post under "square_post" and its id under "square_postid".
        data.put("square_post", post);
        // ACTION_UNFOCUS_POST is sent when a follow is removed and ACTION_ADD_POST when one is added,
        // and both carry the post and its id.
        data.put("square_postid", post.getPostid());
        // The direction follows the button's selected state, which fillPost set from iscollect.
        if (focusButton.isSelected()) {
            post.setIscollect(0);
            focusButton.setSelected(false);
            focusButton.setText("关注本帖");
            EventBus.getDefault().post(
                    new AppEvent(AppEvent.ACTION_UNFOCUS_POST, data));
        } else {
            post.setIscollect(1);
            focusButton.setSelected(true);
            focusButton.setText("取消关注");
            EventBus.getDefault().post(
                    new AppEvent(AppEvent.ACTION_ADD_POST, data));
        }
    }

    private void toggleLike() {
        // Unlike: decrements the count and removes the first Like whose user id matches the
        // current user. Breaking right after the remove keeps the for-each loop from continuing
        // over the changed list.
        if (goodText.isSelected()) {
            post.setLikecnt(post.getLikecnt() - 1);
            post.setIslike(0);
            for (Like like : likes) {
                if (like.getUserid() == accountInfo.getUserid()) {
                    likes.remove(like);
                    break;
                }
            }
            goodCountText.setText("" + post.getLikecnt());
            goodAvatarAdapter.notifyDataSetChanged();
            goodText.setSelected(false);
            goodText.setText("赞");
            goodIconText.setSelected(false);
        } else {
            // Like: increments the count and appends a Like built from the current account. For
            // example, a count of 7 becomes 8 with one more avatar.
            post.setLikecnt(post.getLikecnt() + 1);
            post.setIslike(1);
            likes.add(new Like(accountInfo.getUserid(), accountInfo
                    .getNickname(), accountInfo.getHeadpic()));
            goodCountText.setText("" + post.getLikecnt());
            goodAvatarAdapter.notifyDataSetChanged();
            goodText.setSelected(true);
            goodText.setText("已赞");
            goodIconText.setSelected(true);
        }

        // Both directions post ACTION_REFRESH_POST with the updated post.
        Map<Object, Object> data = new HashMap<Object, Object>();
        data.put("square_post", post);
        EventBus.getDefault().post(
                new AppEvent(AppEvent.ACTION_REFRESH_POST, data));
    }

    /**
     * 点击评论条时显示回复、删除按钮
     */
    private void updateCommentButtons() {
        // A user's own comment shows only delete, and another user's comment shows only reply.
        // When the current user wrote the post, delete is also shown, so the author sees both
        // buttons on someone else's comment.
        if (selectedComment.getUserid() == accountInfo.getUserid()) {
            commentReplyButton.setVisibility(View.GONE);
            commentDeleteButton.setVisibility(View.VISIBLE);
        } else {
            commentReplyButton.setVisibility(View.VISIBLE);
            commentDeleteButton.setVisibility(View.GONE);
        }
        //楼主可以删除所有评论
        if (post.getUserid() == accountInfo.getUserid())
            commentDeleteButton.setVisibility(View.VISIBLE);
    }

    private void showBottomLayout() {
        // Skipped if the view is not bound. The delayed call from fillPost may run after this
        // check has become necessary.
        if (bottomLayout != null) {
            bottomLayout.setVisibility(View.VISIBLE);
            // Slides the bar up from 150 pixels below its place to its normal position over 600
            // ms.
            ObjectAnimator oa = ObjectAnimator.ofFloat(bottomLayout,
                    "translationY", 150, 0);
            oa.setDuration(600);
            oa.start();
        }
    }

    @OnClick({R.id.btn_postdetail_comment_reply,
            R.id.btn_postdetail_comment_delete})
    public void commentReply(View v) {
        switch (v.getId()) {
            case R.id.btn_postdetail_comment_reply:
                // A reply goes to the selected comment's author, and the input hint becomes "@"
                // plus that nickname.
                replyToUserId = selectedComment.getUserid();
                replyToNickname = selectedComment.getNickname();
                replyFragment.callReply("@" + replyToNickname);
                // Scrolls the selected comment's row above the keyboard, using the position saved
                // on tap.
                KeyboardScrollUtils.scrollToListItemOnKeyboard(getActivity()
                        , R.id.layout_postdetail, R.id.lv_postdetail_comments
                        , R.id.mscrollview, commentOffset, selectedCommentPosition);
                break;
            case R.id.btn_postdetail_comment_delete:
                showLoadingDialog("");
                // The comment is deleted by id on the server. removeComment runs only when errCode
                // is 0.
                PostApi.getInstance().deleteComment(new AppRequestListener() {
                    @Override
                    public void onAppRequest(int errCode, String errMsg, Object data) {
                        if (errCode == 0) {
                            removeComment();
                        } else {
                            showToast("删除失败");
                        }
                        cancelLoadingDialog();
                    }
                }, selectedComment.getCommentid());
                break;
        }
        // The overlay hides right after either button is pressed, before any delete response
        // arrives.
        replyLayout.setVisibility(View.GONE);
    }

    private void removeComment() {
        // Removes the first comment whose id matches the selected one. The break stops iteration
        // as soon as the list has changed.
        for (Comment comment : comments) {
            if (comment.getCommentid() == selectedComment.getCommentid()) {
                comments.remove(comment);
                break;
            }
        }
        // The count comes from the list size, so it matches the rows shown. ACTION_REFRESH_POST
        // then passes the post on.
        post.setCommentcnt(comments.size());
        commentCountText.setText("" + post.getCommentcnt());
        commentAdapter.notifyDataSetChanged();
        Map<Object, Object> data = new HashMap<>();
        data.put("square_post", post);
        EventBus.getDefault().post(new AppEvent(AppEvent.ACTION_REFRESH_POST, data));
    }

    /**
     * 初始化滑动相关
     */
    private void initScrollView(View view) {
        // 滑动区域
        scrollView = (XScrollView) view.findViewById(R.id.mscrollview);
        scrollContentLayout = (LinearLayout) scrollView
                .findViewById(R.id.layout_mscrollview);
        // Sets up the pull-to-refresh header before the post header is added to the same content
        // layout.
        scrollView.initHeadLayout(getActivity(), scrollContentLayout);
        headerView = View.inflate(getActivity(), R.layout.item_post_detail,
                null);
        scrollContentLayout.addView(headerView);
        // Second injection pass, binding the fields whose views live in item_post_detail.
        ViewUtils.inject(this, headerView);
        // Registers this fragment so a pull calls onRefresh.
        scrollView.setOnMyScrollViewListener(this);
    }

    private void stopRefreshing() {
        scrollView.stopRefresh();
        scrollView.setRefreshTime("刚刚");
    }

    @Override
    public void onRefresh() {
        loadPost();
        // loadPost only starts an asynchronous request, so the refresh indicator stops right away
        // rather than when the data arrives.
        stopRefreshing();
    }
}
