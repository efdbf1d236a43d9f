/*
 * Shows a screen for sharing the app: a tappable download link, a promotional text, a back button
 * and a share button that opens the ShareSDK one-key share panel. ShareSDK is started in onCreate
 * and stopped in onDestroy, so the share panel is only used within that span. The share button
 * fills an OnekeyShare with a title, text, links and an image. A customize callback then swaps in
 * a per-platform image URL just before each platform sends.
 */
package com.valvivo.read.me.activity;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valvivo.read.R;
import com.valvivo.read.common.AppContext;
import com.valvivo.read.common.activity.BaseActivity;

public class MeShareActivity extends  BaseActivity {



    /**
     * These view fields are filled by ViewUtils.inject in onCreate and stay null until then.
     */
    @ViewInject(R.id.navigation_left_btn)
    ImageView navigationLeftButton;
    @ViewInject(R.id.navigation_title)
    TextView navigationTitle;
    @ViewInject(R.id.tv_me_share_website)
    TextView websiteText;
    @ViewInject(R.id.tv_me_share)
    TextView shareText;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_share);
        // Injection has to follow setContentView because the views are looked up in the inflated
        // layout, and initViews needs the fields already set.
        ViewUtils.inject(this);
        initViews();
        // Pairs with ShareSDK.stopSDK in onDestroy; onShareWeixin depends on the SDK being started
        // here.
        ShareSDK.initSDK(this);
    }

    private void initViews(){
        navigationLeftButton.setVisibility(View.VISIBLE);
        navigationTitle.setText("分享app");
        String website = "<a href='http://app.example/'>点击打开下载:http://app.example/</a>";
        // Html.fromHtml turns the anchor tag into a link span. Without LinkMovementMethod on the
        // next line the text would look like a link but taps would do nothing.
        websiteText.setText(Html.fromHtml(website));
        websiteText.setMovementMethod(LinkMovementMethod.getInstance());

        shareText.setText("孩子爱读书的关键是读喜欢的书。爱童书，为孩子量身定制个性化书单，帮助父母成为孩子眼中的故事大王！下载链接：http://app.example/");
    }

    /**
     * Both ids are bound to this one handler by ViewUtils; any other id reaches the default branch
     * and is ignored.
     */
    @OnClick({R.id.navigation_left_btn, R.id.btn_share_weixin})
    public void onclick(View view){
        switch (view.getId()){
            case R.id.navigation_left_btn:
                onBackPressed();
                break;
            case R.id.btn_share_weixin:
                onShareWeixin();
                break;
            default:
                break;
        }
    }

    private void onShareWeixin(){
        OnekeyShare oks = new OnekeyShare();
        // Turns off SSO for platform authorization, so the SDK does not use single sign-on when a
        // platform asks for login.
        oks.disableSSOWhenAuthorize();

        oks.setTitle("爱阅读分享");
        oks.setTitleUrl("http://app.example/");
        oks.setText("孩子爱读书的关键是读喜欢的书。爱童书，为孩子量身定制个性化书单，帮助父母成为孩子眼中的故事大王！下载链接：http://app.example/");
        oks.setImageUrl("http://images.example/qrcode.png");
        oks.setImagePath("http://images.example/qrcode.png");
        oks.setUrl("http://app.example/");
        oks.setComment("");
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl("http://app.example/");

        oks.setTheme(OnekeyShareTheme.CLASSIC);

        // 为QQ空间、微信和QQ单独设置分享图片
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                if (QZone.NAME.equals(platform.getName())) {
                    paramsToShare.setImageUrl("http://images.example/qrcode.png");
                } else if(Wechat.NAME.equals(platform.getName())){
                    paramsToShare.setImageUrl("http://images.example/qrcode.png");
                }else if(QQ.NAME.equals(platform.getName())){
                        paramsToShare.setImageUrl("http://images.example/qrcode.png");
                }
            }
        });

        // The panel is opened with the application context from AppContext rather than this
        // activity.
        oks.show(AppContext.getInstance());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ShareSDK.stopSDK(this);
    }



}
