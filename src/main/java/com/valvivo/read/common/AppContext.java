package com.valvivo.read.common;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.RingtoneManager;

import com.alibaba.sdk.android.AlibabaSDK;
import com.duanqu.qupai.sdk.android.QupaiService;
import com.duanqu.qupai.sdk.android.QupaiServiceImpl;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.valvivo.read.loading.entity.MainWay;
import com.valvivo.read.service.entity.PublicAccount;
import com.valvivo.read.square.entity.Theme;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: a singleton that holds the signed-in account and the state the screens share.
 */
public class AppContext extends Application {

    private static AppContext instance;

    /**
     * Paths of the images picked for a post or a comment.
     */
    public static ArrayList<String> imgPathList = new ArrayList<String>();

    /**
     * 1 normal sign-up, 2 old user who must answer the questions, 3 third-party sign-in.
     */
    public static int loginType;

    public static Theme theme;

    /**
     * "post", "comment" or "web": the screen that started the current upload.
     */
    public String uploadFrom;

    public List<PublicAccount> publicAccountList;

    public String booklistUrl;

    public boolean themeIfWeb;

    public MainWay mainWay;

    private AccountInfo accountInfo;

    private MediaPlayer mediaPlayer;

    public static AppContext getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        }
        AlibabaSDK.registerService(QupaiService.class, new QupaiServiceImpl());
    }

    /**
     * Before any sign-in this is an empty account (userid 0).
     */
    public AccountInfo getAccountInfo() {
        if (accountInfo == null) {
            accountInfo = new AccountInfo();
        }
        return accountInfo;
    }

    public void setAccountInfo(AccountInfo accountInfo) {
        this.accountInfo = accountInfo;
    }

    /**
     * An unknown id, or a list not loaded yet, gives an empty account.
     */
    public PublicAccount getPublicAccountById(int id) {
        if (publicAccountList != null) {
            for (PublicAccount account : publicAccountList) {
                if (account.getPublicId() == id) {
                    return account;
                }
            }
        }
        return new PublicAccount();
    }

    /**
     * The player of the notification sound.
     */
    public MediaPlayer getMediaPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                mediaPlayer.prepare();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mediaPlayer;
    }

    /**
     * Whether an activity of this app is on top of the screen.
     */
    public boolean isTopActivity() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        return tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null
                && getPackageName().equals(tasks.get(0).topActivity.getPackageName());
    }

    public NotificationManager getNotificationManager() {
        return (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
