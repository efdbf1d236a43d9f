/*
 * Exercises the login screen against the test server. It covers password login and its refusal
 * messages, automatic login on the next launch, and the saved-account drop-down with its avatar.
 * It also covers an account that must answer the questions first, and WeChat sign-in, which sends
 * an unknown user through registration steps 2 and 3. The WeChat user id is passed in a system
 * property, and the @After method clears it so one test's user doesn't leak into the next. Saved
 * logins sit in the login preferences file under the phone number as "phone||password||avatar"
 * strings.
 */
package com.valvivo.read.login;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListPopupWindow;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valvivo.read.MainActivity;
import com.valvivo.read.R;
import com.valvivo.read.common.AccountInfo;
import com.valvivo.read.common.AppContext;
import com.valvivo.read.login.controller.LoginActivity;
import com.valvivo.read.register.controller.RegisterFirstStepActivity;
import com.valvivo.read.register.controller.RegisterSecondStepActivity;
import com.valvivo.read.register.controller.RegisterThirdStepActivity;
import com.valvivo.read.util.SharedPreferencesHelper;
import com.valvivo.read.widget.loginwidget.CustomAutoCompleteTextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AccountScreens {

    @After
    public void clearPlatformUser() {
        System.clearProperty("sharesdk.Wechat.userId");
    }

    @Test
    public void passwordLoginOpensMainAndKeepsTheAccount() {
        login("13800000001", "123456");
        waitStarted();
        next(MainActivity.class);
        assertEquals(1001, AppContext.getInstance().getAccountInfo().getUserid());
        // The stored value joins phone, password and avatar URL with "||". This account has no
        // avatar, so the string ends with an empty third field.
        assertEquals("13800000001||123456||", SharedPreferencesHelper.getInstance(AppContext.getInstance(),
                SharedPreferencesHelper.PREF_LOGIN_FILE).getString("13800000001", ""));
    }

    @Test
    public void loginRefusals() {
        LoginActivity screen = openLogin();
        // The refusals come in the order the screen checks them: empty name, empty password, wrong
        // password, unknown account. Each step removes only the previous cause, and no screen may
        // be started along the way.
        assertEquals("用户名不能为空", toastOf(screen, R.id.btn_activity_login));
        type(screen, R.id.edt_activity_login_login_id, "13800000001");
        assertEquals("密码不能为空", toastOf(screen, R.id.btn_activity_login));
        type(screen, R.id.edt_activity_login_login_password, "654321");
        assertEquals("密码错误", toastOf(screen, R.id.btn_activity_login));
        type(screen, R.id.edt_activity_login_login_id, "13899999999");
        assertEquals("账号不存在", toastOf(screen, R.id.btn_activity_login));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void nextLaunchLogsInByItself() {
        login("13800000001", "123456");
        waitStarted();
        next(MainActivity.class);
        // The second login screen finds the account kept by the first login and starts
        // MainActivity with no input at all.
        openLogin();
        waitStarted();
        next(MainActivity.class);
    }

    @Test
    public void savedAccountShowsItsAvatarAndFillsThePassword() {
        // The saved entry's third field is an avatar URL. Typing the exact saved phone must start
        // ImageLoader on login_logo with that URL and replace its drawable.
        SharedPreferencesHelper.getInstance(AppContext.getInstance(), SharedPreferencesHelper.PREF_LOGIN_FILE)
                .setString("13800000001", "13800000001||123456||http://media.example/avatar.jpg");
        LoginActivity screen = openLogin();
        ImageView logo = screen.findViewById(R.id.login_logo);
        Drawable before = logo.getDrawable();
        CustomAutoCompleteTextView account = screen.findViewById(R.id.edt_activity_login_login_id);
        account.setText("13800000001");
        assertTrue(ImageLoader.getInstance().getLoadingUriForView(logo).startsWith("http://media.example/avatar.jpg"));
        assertTrue(before != logo.getDrawable());

        // The prefix "1380" matches the saved phone, and 100 ms of idling lets the filter finish
        // before the drop-down opens. The popup is read from the private field "mPopup" by
        // reflection. Clicking its row 0 fills the phone and also the saved password.
        account.setText("1380");
        idleFor(100);
        account.showDropDown();
        ListPopupWindow dropDown = ReflectionHelpers.getField(account, "mPopup");
        dropDown.getListView().performItemClick(null, 0, 0);
        assertEquals("13800000001", account.getText().toString());
        assertEquals("123456", ((EditText) screen.findViewById(R.id.edt_activity_login_login_password)).getText().toString());
    }

    @Test
    public void oldAccountAnswersTheQuestionsFirst() {
        // This account is sent to the question step instead of MainActivity. Until it answers, a
        // fresh login screen must neither toast nor start anything.
        login("13800000002", "123456");
        waitStarted();
        RegisterThirdStepActivity questions = next(RegisterThirdStepActivity.class);
        // not answered yet: the next launch does not log in by itself
        ShadowToast.reset();
        openLogin();
        // The looper is run for one second of wall-clock time, long enough for any automatic login
        // attempt to show itself.
        long end = System.currentTimeMillis() + 1000;
        idleUntil(() -> System.currentTimeMillis() > end);
        assertNull(ShadowToast.getLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Answer b to question 1 is stored as "2", as the final check of this test reads.
        questions.findViewById(R.id.btn_register_q1_b).performClick();
        questions.findViewById(R.id.btn_register_q2_a).performClick();
        clickToNext(questions, R.id.btn_activity_nextstep3);
        next(MainActivity.class);
        openLogin();
        waitStarted();
        next(MainActivity.class);
        assertEquals("2", AppContext.getInstance().getAccountInfo().getQ1());
    }

    /** A WeChat user the server doesn't know, through registration steps 2 and 3 up to the last button. */
    private static RegisterThirdStepActivity weChatRegistration(String userId) {
        // The id given here is one the server doesn't know, so the WeChat click leads to step 2
        // with a phone made of the id plus "-TSWX".
        System.setProperty("sharesdk.Wechat.userId", userId);
        LoginActivity screen = openLogin();
        clickToNext(screen, R.id.iv_login_wechat);
        RegisterSecondStepActivity second = next(RegisterSecondStepActivity.class);
        assertEquals(userId + "-TSWX", ((AccountInfo) second.getIntent()
                .getSerializableExtra(RegisterFirstStepActivity.class.getName())).getPhone());
        // Girl is chosen and the date picker is confirmed with its default date before moving on
        // to step 3.
        second.findViewById(R.id.girl_logo).performClick();
        second.findViewById(R.id.btn_register_birthday).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        clickToNext(second, R.id.btn_activity_nextstep2);
        RegisterThirdStepActivity third = next(RegisterThirdStepActivity.class);
        third.findViewById(R.id.btn_register_q1_a).performClick();
        third.findViewById(R.id.btn_register_q2_a).performClick();
        return third;
    }

    @Test
    public void weChatUnknownUserRegistersThenLogsIn() {
        clickToNext(weChatRegistration("wx77"), R.id.btn_activity_nextstep3);
        next(MainActivity.class);
        // The server builds the nickname of a newly registered WeChat user from its id.
        assertEquals("Wechat user wx77", AppContext.getInstance().getAccountInfo().getNickname());

        // A second WeChat click with the same id now finds a known user and goes straight to
        // MainActivity. Gender "1" is the girl choice made in step 2.
        clickToNext(openLogin(), R.id.iv_login_wechat);
        next(MainActivity.class);
        assertEquals("wx77-TSWX", AppContext.getInstance().getAccountInfo().getPhone());
        assertEquals("1", AppContext.getInstance().getAccountInfo().getGender());
    }

    @Test
    public void weChatUserStaysOnTheScreenWhenItsProfileIsNotSaved() {
        RegisterThirdStepActivity third = weChatRegistration("wx78");
        // Dropping the updatePersonalInfo route from the server's private "routes" map makes the
        // profile save fail. The last step must then show the network-error toast, stay open and
        // start nothing.
        ReflectionHelpers.<java.util.Map<String, ?>>getField(server, "routes")
                .remove("api.service.example/main/updatePersonalInfo");
        assertEquals("网络异常，请稍后再试", toastOf(third, R.id.btn_activity_nextstep3));
        assertTrue(!third.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
