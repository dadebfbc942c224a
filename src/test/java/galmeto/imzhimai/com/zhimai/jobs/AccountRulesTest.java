package galmeto.imzhimai.com.zhimai.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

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

@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
        AppDriver.idle();
    }

    private static void click(Activity screen, int id) {
        ShadowToast.reset();
        screen.findViewById(id).performClick();
        AppDriver.idle();
    }

    /** The text of the next toast the screen shows. */
    private static String toast() {
        AppDriver.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.shownToastCount() > 0;
            }
        });
        return ShadowToast.getTextOfLatestToast();
    }

    private static void waitStarted(final Activity screen) {
        AppDriver.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(screen).peekNextStartedActivity() != null;
            }
        });
    }

    private static Dialog waitDialog(final String content) {
        AppDriver.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing()
                        && content.equals(((TextView) d.findViewById(R.id.my_dialog_content)).getText().toString());
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    private static String splashTarget() {
        final SplishActivity splash = AppDriver.start(SplishActivity.class);
        AppDriver.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return splash.isFinishing();
            }
        });
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    private static int users(String phone) throws Exception {
        return new AVQuery<AVObject>("_User").whereEqualTo("username", phone).count();
    }

    /** A1: a first start shows the guide and keeps the version; then no session, no company or an empty name each route where they should. */
    @Test
    public void splashRoutes() {
        assertEquals(LeadActivity.class.getName(), splashTarget());
        assertEquals("1", VersionCodeKeeper.getVersionCodeData("versionCode"));
        assertEquals(LoginRegistActivity.class.getName(), splashTarget());
        AppDriver.newUser("13900000021", "钱一", -1);
        AppDriver.logIn("13900000021");
        assertEquals(RegistCompleteInformationAcitvity.class.getName(), splashTarget());
        AppDriver.newUser("13900000022", "", 0);
        AppDriver.logIn("13900000022");
        assertEquals(RegistCompleteInformationAcitvity.class.getName(), splashTarget());
    }

    /** A2: a malformed phone (a comma where a digit belongs), a short password and a wrong SMS code each give their message and create nothing. */
    @Test
    public void registrationRejectsBadInput() throws Exception {
        RegistActivity regist = AppDriver.start(RegistActivity.class);
        type(regist, R.id.regist_et1, "1,812345678");
        type(regist, R.id.regist_et2, "abc123");
        click(regist, R.id.bt_regist2);
        assertEquals("请输入正确的号码", toast());
        type(regist, R.id.regist_et1, "13900000023");
        type(regist, R.id.regist_et2, "12345");
        click(regist, R.id.bt_regist2);
        assertEquals("请输入6-16位长度的密码", toast());
        assertNull(shadowOf(regist).getNextStartedActivity());
        type(regist, R.id.regist_et2, "abc123");
        click(regist, R.id.bt_regist2);
        RegistSmsActivity sms = AppDriver.follow(regist, RegistSmsActivity.class);
        AppDriver.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return LocalServer.lastSmsCode("13900000023") != null;
            }
        });
        type(sms, R.id.code_sms_regist, "000000");
        click(sms, R.id.tel_verify);
        assertEquals("验证码不正确", toast());
        assertNull(shadowOf(sms).getNextStartedActivity());
        assertEquals(0, users("13900000023") + users("1,812345678"));
    }

    /** A2: a phone with an invite record gets its code filled and locked and signs up without SMS, under its inviter; an unknown typed code asks before going on. */
    @Test
    public void inviteCodePaths() throws Exception {
        AVUser inviter = AppDriver.newUser("13900000024", "邀请人", 0);
        AppDriver.logIn("13900000024").put("zm", "100001");
        AVUser.getCurrentUser().save();
        AVUser.logOut();
        RegistActivity regist = AppDriver.start(RegistActivity.class);
        type(regist, R.id.regist_et1, "13800000001");
        EditText code = (EditText) regist.findViewById(R.id.regist_et3);
        assertEquals("100001", code.getText().toString());
        assertFalse(code.isEnabled());
        type(regist, R.id.regist_et2, "abc123");
        click(regist, R.id.bt_regist2);
        waitStarted(regist);
        AppDriver.follow(regist, RegistCompleteInformationAcitvity.class);
        AVObject row = new AVQuery<AVObject>("_User").whereEqualTo("username", "13800000001").getFirst();
        assertEquals("100001", row.getString("inviteCode"));
        assertEquals(inviter.getObjectId(), row.getAVObject("inviter").getObjectId());

        AVUser.logOut();
        RegistActivity other = AppDriver.start(RegistActivity.class);
        type(other, R.id.regist_et1, "13900000025");
        type(other, R.id.regist_et2, "abc123");
        type(other, R.id.regist_et3, "999999");
        click(other, R.id.bt_regist2);
        waitDialog("你填写的邀请码不存在,是否继续注册").findViewById(R.id.my_dialog_right).performClick();
        Intent sms = shadowOf(other).getNextStartedActivity();
        assertEquals(RegistSmsActivity.class.getName(), sms.getComponent().getClassName());
        assertEquals("999999", sms.getStringExtra("ic"));
    }

    /** A2: a taken phone offers login; logging in there closes the registration and the chooser. */
    @Test
    public void takenPhoneOffersLogin() {
        AppDriver.newUser("13900000026", "李雷", 1);
        LoginRegistActivity chooser = AppDriver.start(LoginRegistActivity.class);
        click(chooser, R.id.login_regist_bt_regist);
        RegistActivity regist = AppDriver.follow(chooser, RegistActivity.class);
        type(regist, R.id.regist_et1, "13900000026");
        waitDialog("该号码已注册,是否登陆").findViewById(R.id.my_dialog_right).performClick();
        final LoginActivity login = AppDriver.follow(regist, LoginActivity.class);
        type(login, R.id.activity_login_et_tel, "13900000026");
        type(login, R.id.activity_login_et_password, AppDriver.PASSWORD);
        click(login, R.id.activity_login_bt_login);
        waitStarted(login);
        AppDriver.follow(login, ZhiMaiMainActivity.class);
        AppDriver.returnTo(login, regist);
        AppDriver.returnTo(regist, chooser);
        assertTrue(chooser.isFinishing());
    }

    /** A4: a wrong password and an unknown phone give the mapped error and the screen stays; forgot-password needs a registered phone; a user without company goes to profile completion. */
    @Test
    public void loginOutcomes() {
        AppDriver.newUser("13900000027", "韩梅", -1);
        LoginActivity login = AppDriver.start(LoginActivity.class);
        type(login, R.id.activity_login_et_tel, "13900000027");
        type(login, R.id.activity_login_et_password, "wrong1");
        click(login, R.id.activity_login_bt_login);
        assertEquals("手机号和密码不匹配", toast());
        type(login, R.id.activity_login_et_tel, "13900000028");
        click(login, R.id.activity_login_bt_login);
        assertEquals("手机号尚未注册", toast());
        click(login, R.id.login_activity_forgetPassword);
        assertEquals("手机号码未注册", toast());
        assertFalse(login.isFinishing());
        assertNull(AVUser.getCurrentUser());
        type(login, R.id.activity_login_et_tel, "13900000027");
        type(login, R.id.activity_login_et_password, AppDriver.PASSWORD);
        click(login, R.id.activity_login_bt_login);
        waitStarted(login);
        AppDriver.follow(login, RegistCompleteInformationAcitvity.class);
    }

    /** A5 from settings → account: the code is sent on request; unequal or short passwords and a wrong code are refused, and the old password still works. */
    @Test
    public void resetPasswordRefusals() {
        AppDriver.newUser("13900000029", "林涛", 3);
        AppDriver.logIn("13900000029");
        SettingActivity settings = AppDriver.start(SettingActivity.class);
        click(settings, R.id.fragment_my_ll_item3_quesstion);
        SettingCountActivity account = AppDriver.follow(settings, SettingCountActivity.class);
        click(account, R.id.setting_count_password);
        ResetPassWordActivity reset = AppDriver.follow(account, ResetPassWordActivity.class);
        assertNull(LocalServer.lastSmsCode("13900000029"));
        click(reset, R.id.reset_tv_resend);
        assertEquals("重置短信验证码已发送", toast());
        type(reset, R.id.reset_et_sms, "000000");
        type(reset, R.id.reset_et_password1, "abc123");
        type(reset, R.id.reset_et_password2, "abc124");
        click(reset, R.id.reset_bt_post);
        assertEquals("二次输入的密码不一致", toast());
        type(reset, R.id.reset_et_password1, "abc12");
        type(reset, R.id.reset_et_password2, "abc12");
        click(reset, R.id.reset_bt_post);
        assertEquals("密码长度必须是6-16位", toast());
        type(reset, R.id.reset_et_password1, "abc123");
        type(reset, R.id.reset_et_password2, "abc123");
        click(reset, R.id.reset_bt_post);
        assertEquals("验证码错误", toast());
        assertFalse(reset.isFinishing());
        AVUser.logOut();
        AppDriver.logIn("13900000029");
    }
}
