/*
 * Covers the forgotten-password flow reached from the login screen. askCode opens it, enters a
 * phone number and expects the code-sent toast. The tests then type the code the stub server
 * issued and the new password twice. One test checks the resend countdown and that the new
 * password then logs in; the other checks that a wrong code and mismatched passwords are each
 * refused with their own toast.
 */
package com.valvivo.read.findPassword;

import android.widget.Button;

import com.valvivo.read.MainActivity;
import com.valvivo.read.R;
import com.valvivo.read.findPassword.controller.FindPasswordActivity;
import com.valvivo.read.login.AccountScreens;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FindPasswordTest extends AccountScreens {

    private FindPasswordActivity askCode() {
        openLogin().findViewById(R.id.tv_activity_login_login_forget).performClick();
        FindPasswordActivity screen = next(FindPasswordActivity.class);
        type(screen, R.id.ed_passwordback_phone_number, "13800000001");
        assertEquals("验证码已发送", toastOf(screen, R.id.find_get_code_btn));
        return screen;
    }

    @Test
    public void resetThenLogInWithTheNewPassword() {
        FindPasswordActivity screen = askCode();
        Button getCode = screen.findViewById(R.id.find_get_code_btn);
        // The get-code button turns into a countdown, and one simulated second takes it from 60 to
        // 59.
        assertEquals("60s后重发", getCode.getText().toString());
        idleFor(1000);
        assertEquals("59s后重发", getCode.getText().toString());
        type(screen, R.id.ed_get_password_code, server.lastCode("13800000001"));
        type(screen, R.id.ed_get_new_password, "newpass1");
        type(screen, R.id.ed_get_new_password_again, "newpass1");
        // Completing the reset shows its toast and closes the screen, leaving the login screen for
        // the next step.
        assertEquals("密码修改成功", toastOf(screen, R.id.btn_activity_complete));
        assertTrue(screen.isFinishing());

        login("13800000001", "newpass1");
        waitStarted();
        next(MainActivity.class);
    }

    @Test
    public void wrongCodeOrTwoDifferentPasswordsAreRefused() {
        FindPasswordActivity screen = askCode();
        String code = server.lastCode("13800000001");
        // Picks a code that always differs from the real one: 0001 if the server's code happens to
        // be 0000, otherwise 0000.
        type(screen, R.id.ed_get_password_code, code.equals("0000") ? "0001" : "0000");
        type(screen, R.id.ed_get_new_password, "newpass1");
        type(screen, R.id.ed_get_new_password_again, "newpass1");
        assertEquals("验证码错误", toastOf(screen, R.id.btn_activity_complete));
        type(screen, R.id.ed_get_password_code, code);
        // With the code now correct, only the confirmation differs, so this refusal comes from the
        // password mismatch.
        type(screen, R.id.ed_get_new_password_again, "newpass2");
        assertEquals("密码输入格式不正确,请重新输入", toastOf(screen, R.id.btn_activity_complete));
    }
}
