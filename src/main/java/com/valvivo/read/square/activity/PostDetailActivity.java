/*
 * Hosts a post-detail screen: a back button and title bar with PostDetailFragment inside the
 * container.
 */
package com.valvivo.read.square.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valvivo.read.R;
import com.valvivo.read.common.activity.BaseActivity;
import com.valvivo.read.square.fragment.PostDetailFragment;

public class PostDetailActivity extends BaseActivity {

    @ViewInject(R.id.navigation_left_btn)
    ImageView leftButtonView;
    @ViewInject(R.id.navigation_title)
    TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_detail);
        // Injection must run before initViews, which uses the injected views.
        ViewUtils.inject(this);
        initViews();
    }

    @OnClick(R.id.navigation_left_btn)
    public void leftButton(View v) {
        // Only one view id is bound, so back is the sole case.
        switch (v.getId()) {
            case R.id.navigation_left_btn:
                onBackPressed();
                break;
        }
    }

    private void initViews() {
        leftButtonView.setVisibility(View.VISIBLE);
        title.setText("帖子详情");
        // After a configuration change the manager has restored the fragment, so it is added only
        // to an empty container.
        if (getSupportFragmentManager().findFragmentById(R.id.layout_postdetail_container) == null) {
            PostDetailFragment fragment = new PostDetailFragment();
            // A plain commit is used because it runs from onCreate, before any state has been
            // saved.
            getSupportFragmentManager().beginTransaction().add(R.id.layout_postdetail_container, fragment).commit();
        }
    }

}
