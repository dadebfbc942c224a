/*
 * Drives the account screens through AppDriver under Robolectric: where the splash screen routes,
 * registration input checks, invite codes, a taken phone, login errors and password-reset
 * refusals. Each test checks two things: which activity the app starts next, read from
 * Robolectric's shadows, and what the user table in LocalServer holds. Tests that need existing
 * accounts create them with AppDriver.newUser and open a session with AppDriver.logIn first. The
 * private helpers cover the three repeated steps: answering the app's custom dialog, reading the
 * splash screen's target, and counting user rows by phone.
 */
package galmeto.imzhimai.com.zhimai.jobs;

import android.content.Intent;
import android.widget.EditText;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import galmeto.imzhimai.com.zhimai.AppDriver;
import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.LoginRegistActivity;
import galmeto.imzhimai.com.zhimai.activity.ZhiMaiMainActivity;
import galmeto.imzhimai.com.zhimai.activity.commen.LeadActivity;
import galmeto.imzhimai.com.zhimai.activity.login.LoginActivity;
import galmeto.imzhimai.com.zhimai.activity.login.ResetPassWordActivity;
import galmeto.imzhimai.com.zhimai.activity.my.SettingActivity;
import galmeto.imzhimai.com.zhimai.activity.my.SettingCountActivity;
import galmeto.imzhimai.com.zhimai.activity.regist.RegistActivity;
import galmeto.imzhimai.com.zhimai.activity.regist.RegistCompleteInformationAcitvity;
import galmeto.imzhimai.com.zhimai.activity.regist.RegistSmsActivity;
import galmeto.imzhimai.com.zhimai.activity.splish.SplishActivity;
import galmeto.imzhimai.com.zhimai.keeper.VersionCodeKeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric builds a new application for each test, so splashRoutes expects its first splash run
 * to behave as a first start.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    /** Waits for the dialog that says this and answers it with its right button. */
    private static void answerDialog(String content) {
        // The dialog text must match exactly, so any change to the wording keeps this wait from
        // ever succeeding. The click is made only after the text has matched. Every caller passes
        // a literal, so content is never null.
        AppDriver.waitUntil(() -> content.equals(AppDriver.dialogText(R.id.my_dialog_content)));
        // In both flows that use this helper, the right button is the one that goes on: it starts
        // the SMS screen or the login screen.
        AppDriver.dialogButton(R.id.my_dialog_right).performClick();
    }

    /**
     * Runs the splash screen to its end and returns the class name of the activity it started.
     */
    private static String splashTarget() {
        SplishActivity splash = AppDriver.start(SplishActivity.class);
        AppDriver.waitUntil(splash::isFinishing);
        // getNextStartedActivity removes the intent it returns, so each call reads only the latest
        // route. If the splash finished without starting anything, this line throws a
        // NullPointerException.
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Counts the _User rows whose username is this phone. Registration stores the phone as the
     * username. count() is a blocking call that can throw AVException.
     */
    private static int users(String phone) throws Exception {
        return new AVQuery<AVObject>("_User").whereEqualTo("username", phone).count();
    }

    /** A first start shows the guide and keeps the version; then no session, no company or an empty name each route where they should. */
    @Test
    public void splashRoutes() {
        // The first run goes to the guide screen and stores the version code.
        assertEquals(LeadActivity.class.getName(), splashTarget());
        // The kept value is read back under the same "versionCode" key that the splash screen is
        // expected to write.
        assertEquals("1", VersionCodeKeeper.getVersionCodeData("versionCode"));
        // A second run with the version now kept and no user logged in goes to the
        // login-or-register chooser.
        assertEquals(LoginRegistActivity.class.getName(), splashTarget());
        // The third argument, -1, is the case that this test expects to send a logged-in user to
        // profile completion.
        AppDriver.newUser("13900000021", "钱一", -1);
        AppDriver.logIn("13900000021");
        assertEquals(RegistCompleteInformationAcitvity.class.getName(), splashTarget());
        // An empty name with 0 is expected to take the same route as -1.
        AppDriver.newUser("13900000022", "", 0);
        AppDriver.logIn("13900000022");
        assertEquals(RegistCompleteInformationAcitvity.class.getName(), splashTarget());
    }

    /** A malformed phone (a comma where a digit belongs), a short password and a wrong SMS code each give their message and create nothing. */
    @Test
    public void registrationRejectsBadInput() throws Exception {
        RegistActivity regist = AppDriver.start(RegistActivity.class);
        // "1,812345678" is 11 characters long, the length of a phone number, so it is refused only
        // because of the comma and not because of its length.
        AppDriver.type(regist, R.id.regist_et1, "1,812345678");
        AppDriver.type(regist, R.id.regist_et2, "abc123");
        AppDriver.click(regist, R.id.bt_regist2);
        AppDriver.waitForToast("请输入正确的号码");
        AppDriver.type(regist, R.id.regist_et1, "13900000023");
        // A 5-character password falls below the 6-16 range that the toast names.
        AppDriver.type(regist, R.id.regist_et2, "12345");
        AppDriver.click(regist, R.id.bt_regist2);
        AppDriver.waitForToast("请输入6-16位长度的密码");
        // Neither refused click may have started any activity.
        assertNull(shadowOf(regist).getNextStartedActivity());
        AppDriver.type(regist, R.id.regist_et2, "abc123");
        // With both fields valid, the same button opens the SMS screen.
        RegistSmsActivity sms = AppDriver.open(regist, R.id.bt_regist2, RegistSmsActivity.class);
        // Waits until LocalServer has recorded a code for this phone, so the wrong code is typed
        // only after a real one exists.
        AppDriver.waitUntil(() -> LocalServer.lastSmsCode("13900000023") != null);
        AppDriver.type(sms, R.id.code_sms_regist, "000000");
        AppDriver.click(sms, R.id.tel_verify);
        AppDriver.waitForToast("验证码不正确");
        assertNull(shadowOf(sms).getNextStartedActivity());
        // The sum is zero only if neither the valid phone nor the malformed one got a row.
        assertEquals(0, users("13900000023") + users("1,812345678"));
    }

    /** A phone with an invite record gets its code filled and locked and signs up without SMS; an unknown typed code asks before going on. */
    @Test
    public void inviteCodePaths() throws Exception {
        // Gives the inviter row the value "100001" in its zm field. This is the same value the
        // code box must show once the invitee's phone is typed.
        AppDriver.serverWrite(AppDriver.newUser("13900000024", "邀请人", 0), "zm", "100001");
        RegistActivity regist = AppDriver.start(RegistActivity.class);
        // Typing the phone alone, with no click, fills the invite box.
        AppDriver.type(regist, R.id.regist_et1, "13800000001");
        EditText code = (EditText) regist.findViewById(R.id.regist_et3);
        assertEquals("100001", code.getText().toString());
        // The filled box is disabled, so the user cannot change a code that was found for the
        // phone.
        assertFalse(code.isEnabled());
        AppDriver.type(regist, R.id.regist_et2, "abc123");
        AppDriver.click(regist, R.id.bt_regist2);
        // The next step starts directly, with no SMS screen, and it is the profile-completion
        // screen.
        AppDriver.waitStarted(regist);
        AppDriver.follow(regist, RegistCompleteInformationAcitvity.class);
        AVObject row = new AVQuery<AVObject>("_User").whereEqualTo("username", "13800000001").getFirst();
        // The code is stored on the new user's row under inviteCode.
        assertEquals("100001", row.getString("inviteCode"));

        // Ends the first new user's session, so the second registration starts without one.
        AVUser.logOut();
        RegistActivity other = AppDriver.start(RegistActivity.class);
        AppDriver.type(other, R.id.regist_et1, "13900000025");
        AppDriver.type(other, R.id.regist_et2, "abc123");
        AppDriver.type(other, R.id.regist_et3, "999999");
        AppDriver.click(other, R.id.bt_regist2);
        // After the unknown code is confirmed, the app goes on to the SMS step instead of
        // stopping.
        answerDialog("你填写的邀请码不存在,是否继续注册");
        Intent sms = shadowOf(other).getNextStartedActivity();
        assertEquals(RegistSmsActivity.class.getName(), sms.getComponent().getClassName());
        // The typed code travels to the SMS screen in the "ic" extra, so it can still be saved
        // after verification.
        assertEquals("999999", sms.getStringExtra("ic"));
    }

    /** A taken phone offers login; logging in there closes the registration and the chooser. */
    @Test
    public void takenPhoneOffersLogin() {
        AppDriver.newUser("13900000026", "李雷", 1);
        LoginRegistActivity chooser = AppDriver.start(LoginRegistActivity.class);
        RegistActivity regist = AppDriver.open(chooser, R.id.login_regist_bt_regist, RegistActivity.class);
        AppDriver.type(regist, R.id.regist_et1, "13900000026");
        // The dialog appears after typing alone, because the phone is checked as it is entered.
        answerDialog("该号码已注册,是否登陆");
        LoginActivity login = AppDriver.follow(regist, LoginActivity.class);
        AppDriver.type(login, R.id.activity_login_et_tel, "13900000026");
        // AppDriver.PASSWORD is the password that newUser accounts log in with.
        AppDriver.type(login, R.id.activity_login_et_password, AppDriver.PASSWORD);
        AppDriver.click(login, R.id.activity_login_bt_login);
        AppDriver.waitStarted(login);
        AppDriver.follow(login, ZhiMaiMainActivity.class);
        // Handing each result back in turn is what makes the registration screen, and then the
        // chooser, finish.
        AppDriver.returnTo(login, regist);
        AppDriver.returnTo(regist, chooser);
        assertTrue(chooser.isFinishing());
    }

    /** A wrong password and an unknown phone give the mapped error and the screen stays; forgot-password needs a registered phone; a user without company goes to profile completion. */
    @Test
    public void loginOutcomes() {
        AppDriver.newUser("13900000027", "韩梅", -1);
        LoginActivity login = AppDriver.start(LoginActivity.class);
        AppDriver.type(login, R.id.activity_login_et_tel, "13900000027");
        // A registered phone with the wrong password gives the mismatch message.
        AppDriver.type(login, R.id.activity_login_et_password, "wrong1");
        AppDriver.click(login, R.id.activity_login_bt_login);
        AppDriver.waitForToast("手机号和密码不匹配");
        // The phone changes but the wrong password stays, so this time the unregistered phone is
        // what gets reported.
        AppDriver.type(login, R.id.activity_login_et_tel, "13900000028");
        AppDriver.click(login, R.id.activity_login_bt_login);
        AppDriver.waitForToast("手机号尚未注册");
        // With the unregistered phone still in the field, forgot-password refuses to go on.
        AppDriver.click(login, R.id.login_activity_forgetPassword);
        AppDriver.waitForToast("手机号码未注册");
        assertFalse(login.isFinishing());
        // None of the failed attempts left a session behind.
        assertNull(AVUser.getCurrentUser());
        AppDriver.type(login, R.id.activity_login_et_tel, "13900000027");
        AppDriver.type(login, R.id.activity_login_et_password, AppDriver.PASSWORD);
        AppDriver.click(login, R.id.activity_login_bt_login);
        AppDriver.waitStarted(login);
        // Because this user was created with -1, a successful login leads to profile completion
        // and not to the main screen.
        AppDriver.follow(login, RegistCompleteInformationAcitvity.class);
    }

    /** From settings → account: the code is sent on request; unequal or short passwords and a wrong code are refused, and the old password still works. */
    @Test
    public void resetPasswordRefusals() {
        AppDriver.newUser("13900000029", "林涛", 3);
        AppDriver.logIn("13900000029");
        SettingActivity settings = AppDriver.start(SettingActivity.class);
        // Opens the reset screen the way a user reaches it: settings, then account, then the
        // password row.
        SettingCountActivity account = AppDriver.open(settings, R.id.fragment_my_ll_item3_quesstion, SettingCountActivity.class);
        ResetPassWordActivity reset = AppDriver.open(account, R.id.setting_count_password, ResetPassWordActivity.class);
        // Opening the screen sends no code; only the resend tap at the next step does.
        assertNull(LocalServer.lastSmsCode("13900000029"));
        AppDriver.click(reset, R.id.reset_tv_resend);
        AppDriver.waitForToast("重置短信验证码已发送");
        AppDriver.type(reset, R.id.reset_et_sms, "000000");
        AppDriver.type(reset, R.id.reset_et_password1, "abc123");
        AppDriver.type(reset, R.id.reset_et_password2, "abc124");
        AppDriver.click(reset, R.id.reset_bt_post);
        // The two passwords are compared before their length is checked, so a mismatch of valid
        // lengths gives this message first.
        AppDriver.waitForToast("二次输入的密码不一致");
        AppDriver.type(reset, R.id.reset_et_password1, "abc12");
        AppDriver.type(reset, R.id.reset_et_password2, "abc12");
        AppDriver.click(reset, R.id.reset_bt_post);
        // "abc12" matches in both fields but is 5 characters, so the length rule rejects it.
        AppDriver.waitForToast("密码长度必须是6-16位");
        AppDriver.type(reset, R.id.reset_et_password1, "abc123");
        AppDriver.type(reset, R.id.reset_et_password2, "abc123");
        AppDriver.click(reset, R.id.reset_bt_post);
        // Valid, equal passwords get as far as the code check, where the typed code is refused.
        AppDriver.waitForToast("验证码错误");
        assertFalse(reset.isFinishing());
        AVUser.logOut();
        // Logging in again with the account's original password is what shows the reset did not
        // change it.
        AppDriver.logIn("13900000029");
    }
}
