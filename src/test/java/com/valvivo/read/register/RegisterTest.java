/*
 * Drives phone registration from the login screen's register link through the step screens, then
 * checks the result by logging in again. throughStepTwo fills step 1 with the code the test server
 * recorded for the phone, then passes step 2 with the boy choice and the date picker's default
 * date. The step-3 answers decide the path: some finish there, others go on to steps 4 and 5. Both
 * paths end with a "registered" dialog whose button logs the user in. stepOneRefusals checks step
 * 1's messages in turn.
 */
package com.valvivo.read.register;

import android.app.DatePickerDialog;
import android.content.DialogInterface;

import com.valvivo.read.MainActivity;
import com.valvivo.read.R;
import com.valvivo.read.common.AccountInfo;
import com.valvivo.read.common.AppContext;
import com.valvivo.read.login.AccountScreens;
import com.valvivo.read.login.controller.LoginActivity;
import com.valvivo.read.register.controller.RegisterFifthStepActivity;
import com.valvivo.read.register.controller.RegisterFirstStepActivity;
import com.valvivo.read.register.controller.RegisterFourthStepActivity;
import com.valvivo.read.register.controller.RegisterSecondStepActivity;
import com.valvivo.read.register.controller.RegisterThirdStepActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;

public class RegisterTest extends AccountScreens {

    /** Steps 1 and 2 through the screens, from the login screen's register link. */
    private RegisterThirdStepActivity throughStepTwo(String phone) {
        LoginActivity login = openLogin();
        login.findViewById(R.id.tv_activity_login_login_register).performClick();
        RegisterFirstStepActivity first = next(RegisterFirstStepActivity.class);
        type(first, R.id.ed_regester_phone_number, phone);
        // The send-code click must succeed first; only then can server.lastCode give the code for
        // this phone.
        assertEquals("验证码已发送", toastOf(first, R.id.creat_get_code_btn));
        type(first, R.id.creat_get_code_et, server.lastCode(phone));
        type(first, R.id.ed_get_password, "abc12345");
        first.findViewById(R.id.btn_activity_nextstep).performClick();
        RegisterSecondStepActivity second = next(RegisterSecondStepActivity.class);
        // Boy is stored as gender "0", as the first test checks.
        second.findViewById(R.id.boy_logo).performClick();
        second.findViewById(R.id.btn_register_birthday).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        second.findViewById(R.id.btn_activity_nextstep2).performClick();
        return next(RegisterThirdStepActivity.class);
    }

    /** The "registered" dialog's button logs in. */
    private static void confirmRegistered() {
        // The date picker is itself an AlertDialog and is still the latest one after step 2.
        // Waiting until the latest dialog is something else waits for the "registered" dialog.
        idleUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof DatePickerDialog));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitStarted();
    }

    private static AccountInfo loggedInAs(String phone) {
        // Every registration here uses "abc12345", so a successful login also proves the password
        // was stored.
        login(phone, "abc12345");
        waitStarted();
        next(MainActivity.class);
        return AppContext.getInstance().getAccountInfo();
    }

    @Test
    public void newUserRegistersAndIsLoggedIn() {
        RegisterThirdStepActivity third = throughStepTwo("13900000001");
        // With these answers step 3 ends registration directly. Answer c to question 1 is stored
        // as "3" and answer b to question 2 as "2".
        third.findViewById(R.id.btn_register_q1_c).performClick();
        third.findViewById(R.id.btn_register_q2_b).performClick();
        third.findViewById(R.id.btn_activity_nextstep3).performClick();
        confirmRegistered();
        next(MainActivity.class);
        int userid = AppContext.getInstance().getAccountInfo().getUserid();

        AccountInfo account = loggedInAs("13900000001");
        assertEquals(userid, account.getUserid());
        assertEquals("0", account.getGender());
        assertEquals("3", account.getQ1());
        assertEquals("2", account.getQ2());
    }

    @Test
    public void otherQuestionSetRegistersWithItsAnswers() {
        RegisterThirdStepActivity third = throughStepTwo("13900000002");
        // Answers a and a lead on to step 4 instead. Question 1 keeps "1", while the saved q2 is
        // the step-4 choice c ("3") and q3 is step 5's d ("4").
        third.findViewById(R.id.btn_register_q1_a).performClick();
        third.findViewById(R.id.btn_register_q2_a).performClick();
        third.findViewById(R.id.btn_activity_nextstep3).performClick();
        RegisterFourthStepActivity fourth = next(RegisterFourthStepActivity.class);
        fourth.findViewById(R.id.btn_register_q2_c).performClick();
        fourth.findViewById(R.id.btn_activity_nextstep4).performClick();
        RegisterFifthStepActivity fifth = next(RegisterFifthStepActivity.class);
        fifth.findViewById(R.id.btn_register_q3_d).performClick();
        fifth.findViewById(R.id.btn_activity_nextstep5).performClick();
        confirmRegistered();
        next(MainActivity.class);

        AccountInfo account = loggedInAs("13900000002");
        assertEquals("1", account.getQ1());
        assertEquals("3", account.getQ2());
        assertEquals("4", account.getQ3());
    }

    @Test
    public void stepOneRefusals() {
        openLogin().findViewById(R.id.tv_activity_login_login_register).performClick();
        RegisterFirstStepActivity first = next(RegisterFirstStepActivity.class);
        type(first, R.id.ed_regester_phone_number, "13800000001");
        // An already registered phone is refused on the send-code click, before any code is sent.
        assertEquals("该账号已注册，请直接登录", toastOf(first, R.id.creat_get_code_btn));
        type(first, R.id.ed_regester_phone_number, "13900000003");
        assertEquals("验证码已发送", toastOf(first, R.id.creat_get_code_btn));
        String code = server.lastCode("13900000003");
        // Picks a code that surely differs from the real one: "0001" if the real code is "0000",
        // otherwise "0000".
        type(first, R.id.creat_get_code_et, code.equals("0000") ? "0001" : "0000");
        type(first, R.id.ed_get_password, "abc12345");
        assertEquals("验证码错误", toastOf(first, R.id.btn_activity_nextstep));
        type(first, R.id.creat_get_code_et, code);
        // With the right code, a five-character password is refused as badly formatted, while
        // "abc12345" passes in the other tests.
        type(first, R.id.ed_get_password, "abc12");
        assertEquals("密码输入格式不正确,请重新输入", toastOf(first, R.id.btn_activity_nextstep));
    }
}
