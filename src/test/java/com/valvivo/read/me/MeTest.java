/*
 * Covers the "me" screen reached from MainActivity: nickname editing through UpdateInfoActivity's
 * result, avatar upload, the share screen, feedback, logout, a push message that opens the screen,
 * and a failed save. login() calls AccountRequest directly and puts the answer into AppContext,
 * skipping the login screen. A child screen's result is handed back by hand with receiveResult,
 * paired with the intent the "me" screen started.
 */
package com.valvivo.read.me;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.valvivo.read.AppTest;
import com.valvivo.read.MainActivity;
import com.valvivo.read.R;
import com.valvivo.read.common.AccountInfo;
import com.valvivo.read.common.AppContext;
import com.valvivo.read.common.entity.GetuiMessage;
import com.valvivo.read.login.api.AccountRequest;
import com.valvivo.read.login.controller.LoginActivity;
import com.valvivo.read.me.activity.MeInfoActivity;
import com.valvivo.read.me.activity.MeShareActivity;
import com.valvivo.read.me.activity.UpdateInfoActivity;
import com.valvivo.read.util.GetuiMessageUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MeTest extends AppTest {

    private static AccountInfo login() {
        // The callback runs on the looper, so a one-element array carries the account out of the
        // lambda while the wait polls it.
        AccountInfo[] got = new AccountInfo[1];
        new AccountRequest().login(AppContext.getInstance(), "13800000001", "123456", "",
                (code, msg, data) -> got[0] = (AccountInfo) data);
        idleUntil(() -> got[0] != null);
        AppContext.getInstance().setAccountInfo(got[0]);
        return got[0];
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void toast(String text) {
        idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void meEditsNicknameAndAvatarSharesGivesFeedbackAndLogsOut() throws Exception {
        login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_main_me).performClick();
        MeInfoActivity me = next(MeInfoActivity.class);
        assertEquals("小书虫妈妈", text(me, R.id.tv_meinfo_nickname));
        assertEquals("13800000001", text(me, R.id.tv_meinfo_phone));

        ShadowActivity shadowMe = shadowOf(me);
        me.findViewById(R.id.tv_meinfo_nickname).performClick();
        // peek keeps the intent queued for next(...) below and also keeps it as the request that
        // receiveResult must answer.
        Intent asked = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        UpdateInfoActivity edit = next(UpdateInfoActivity.class);
        assertEquals("小书虫妈妈", ((EditText) edit.findViewById(R.id.et_update_info)).getText().toString());
        ((EditText) edit.findViewById(R.id.et_update_info)).setText(" 书虫 ");
        edit.findViewById(R.id.tv_updateinfo_confirm).performClick();
        shadowMe.receiveResult(asked, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        idleUntil(() -> "书虫".equals(text(me, R.id.tv_meinfo_nickname)));

        File avatar = File.createTempFile("face", ".jpg");
        Files.write(avatar.toPath(), new byte[] {1, 2, 3});
        me.findViewById(R.id.iv_meinfo_avatar).performClick();
        // get takes the picker intent off the queue. The test then puts the file path into
        // AppContext.imgPathList before delivering RESULT_OK with no data.
        asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        AppContext.imgPathList.add(avatar.getPath());
        shadowMe.receiveResult(asked, Activity.RESULT_OK, null);
        // The expected address is the server's avatar base, the user id 1001 and the temp file's
        // name joined with no separator, e.g. base + "1001" + "face123.jpg".
        String headpic = "http://media.example/me/avatar/1001" + avatar.getName();
        idleUntil(() -> headpic.equals(AppContext.getInstance().getAccountInfo().getHeadpic()));

        me.findViewById(R.id.tv_meinfo_share).performClick();
        MeShareActivity share = next(MeShareActivity.class);
        assertTrue(text(share, R.id.tv_me_share).endsWith("下载链接：http://app.example/"));
        share.findViewById(R.id.btn_share_weixin).performClick();

        // An empty feedback is refused at once, so no wait is needed. A sent feedback must clear
        // the field.
        me.findViewById(R.id.tv_meinfo_feedback).performClick();
        assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) me.findViewById(R.id.et_meinfo_feedback)).setText("很好用");
        me.findViewById(R.id.tv_meinfo_feedback).performClick();
        toast("感谢您的反馈");
        assertEquals("", text(me, R.id.et_meinfo_feedback));

        me.findViewById(R.id.tv_meinfo_logout).performClick();
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        next(LoginActivity.class);

        // Logging in again reads the account back from the server, which proves the nickname and
        // avatar were saved there.
        AccountInfo again = login();
        assertEquals("书虫", again.getNickname());
        assertEquals(headpic, again.getHeadpic());
    }

    @Test
    public void messageOfTypeMeOpensMe() {
        login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GetuiMessage message = new GetuiMessage();
        // Message type "101" with an empty URL must make handleMessageClick open MeInfoActivity.
        message.setPmtype("101");
        message.setUrl("");
        GetuiMessageUtils.handleMessageClick(main, message);
        assertEquals("小书虫妈妈", text(next(MeInfoActivity.class), R.id.tv_meinfo_nickname));
    }

    @Test
    public void failedSaveKeepsOldNicknameAndShowsServerMessage() {
        // With userid changed to 9999, the save must fail with the server's account-missing
        // message and leave the old nickname on screen.
        login().setUserid(9999);
        MeInfoActivity me = Robolectric.buildActivity(MeInfoActivity.class).setup().get();
        me.findViewById(R.id.tv_meinfo_nickname).performClick();
        Intent asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The edit screen is not run: its RESULT_OK with the new nickname under "info" is
        // delivered directly.
        shadowOf(me).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("info", "书虫"));
        toast("帐号不存在");
        assertEquals("小书虫妈妈", text(me, R.id.tv_meinfo_nickname));
    }
}
