/*
 * Runs the account flows end to end under Robolectric: launch, registration by SMS code, profile
 * completion, login, password reset, update offer and logout. Each test seeds users and rows on
 * the server through AppDriver. It then clicks views, follows the activities each screen starts,
 * and checks both what the screens show and what the server's _User row holds. userRow is the
 * shared read-back from the server, and logIn holds the login-form steps used by two tests.
 */
package galmeto.imzhimai.com.zhimai.jobs;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import galmeto.imzhimai.com.zhimai.AppDriver;
import galmeto.imzhimai.com.zhimai.Global;
import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.LoginRegistActivity;
import galmeto.imzhimai.com.zhimai.activity.ZhiMaiMainActivity;
import galmeto.imzhimai.com.zhimai.activity.commen.CompanySelectActivity;
import galmeto.imzhimai.com.zhimai.activity.commen.LogOutSelectPopupWindowActivity;
import galmeto.imzhimai.com.zhimai.activity.commen.ProfessionChoice;
import galmeto.imzhimai.com.zhimai.activity.commen.SelectPicPopupWindowActivity;
import galmeto.imzhimai.com.zhimai.activity.commen.SexSelectPopupWindowActivity;
import galmeto.imzhimai.com.zhimai.activity.login.LoginActivity;
import galmeto.imzhimai.com.zhimai.activity.login.ResetPassWordActivity;
import galmeto.imzhimai.com.zhimai.activity.my.SettingAboutActivity;
import galmeto.imzhimai.com.zhimai.activity.my.SettingActivity;
import galmeto.imzhimai.com.zhimai.activity.regist.RegistActivity;
import galmeto.imzhimai.com.zhimai.activity.regist.RegistCompleteInformationAcitvity;
import galmeto.imzhimai.com.zhimai.activity.regist.RegistSmsActivity;
import galmeto.imzhimai.com.zhimai.activity.splish.SplishActivity;
import galmeto.imzhimai.com.zhimai.db.greendao.FriendDBHelper;
import galmeto.imzhimai.com.zhimai.db.greendao.FriendRequestDBHelper;
import galmeto.imzhimai.com.zhimai.db.greendao.cCompanyDBHelper;
import galmeto.imzhimai.com.zhimai.keeper.VersionCodeKeeper;
import galmeto.imzhimai.com.zhimai.service.NetBroadcastReceiver;
import galmeto.imzhimai.com.zhimai.service.UpdateService;
import galmeto.imzhimai.com.zhimai.view.city.WheelView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test uses its own phone number, so the rows userRow finds belong to that test alone.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Looks up by username, which these tests set to the phone number. include("company") fetches
     * the pointed company's fields with the user, so getAVObject("company").getString("sn") needs
     * no second fetch.
     */
    private static AVObject userRow(String phone) throws Exception {
        return new AVQuery<AVObject>("_User").whereEqualTo("username", phone).include("company").getFirst();
    }

    /** A known version with a complete user goes from the splash to the main screen, which stamps the user. */
    @Test
    public void launchReachesMainScreen() throws Exception {
        AppDriver.newUser("13900000011", "张三", 0);
        AppDriver.logIn("13900000011");
        // Saved before the splash starts, since the known-version path is the one this test
        // follows to the main screen.
        VersionCodeKeeper.setVersionCodeData("versionCode", "1");
        SplishActivity splash = AppDriver.start(SplishActivity.class);
        // The wait lets the splash's posted and background work run until it closes itself; only
        // then is its next activity read.
        AppDriver.waitUntil(splash::isFinishing);
        ZhiMaiMainActivity main = AppDriver.follow(splash, ZhiMaiMainActivity.class);
        // Joining the four tab labels with spaces lets one assertion check all four and their
        // order.
        assertEquals("动态 人脉 消息 我", AppDriver.text(main, R.id.textViewFirst) + " " + AppDriver.text(main, R.id.textViewSecond)
                + " " + AppDriver.text(main, R.id.textViewThird) + " " + AppDriver.text(main, R.id.textViewFourth));
        // Read back from the server, so the check sees what the main screen saved rather than the
        // local current user.
        AVObject row = userRow("13900000011");
        assertEquals("android", row.getString("deviceType"));
        assertEquals(1, row.getInt("appVersion"));
        assertNotNull(row.getDate("activeTime"));
    }

    /** A new phone and password, then the SMS code, create the account and open profile completion. */
    @Test
    public void registerWithSmsCode() throws Exception {
        LoginRegistActivity chooser = AppDriver.start(LoginRegistActivity.class);
        RegistActivity regist = AppDriver.open(chooser, R.id.login_regist_bt_regist, RegistActivity.class);
        AppDriver.type(regist, R.id.regist_et1, "13900000012");
        AppDriver.type(regist, R.id.regist_et2, "abc123");
        RegistSmsActivity sms = AppDriver.open(regist, R.id.bt_regist2, RegistSmsActivity.class);
        // The code exists only once the SMS screen's request has reached the server, so the test
        // waits for it before typing it in.
        AppDriver.waitUntil(() -> LocalServer.lastSmsCode("13900000012") != null);
        AppDriver.type(sms, R.id.code_sms_regist, LocalServer.lastSmsCode("13900000012"));
        AppDriver.click(sms, R.id.tel_verify);
        // Verification is asynchronous, so the test waits until the SMS screen has started its
        // next activity before checking that it is profile completion.
        AppDriver.waitStarted(sms);
        AppDriver.follow(sms, RegistCompleteInformationAcitvity.class);
        assertEquals("13900000012", AVUser.getCurrentUser().getUsername());
        assertEquals("13900000012", userRow("13900000012").getString("mobilePhoneNumber"));
    }

    /** Name, avatar, gender, company from the catalogue and city are stored on the user; the main screen opens. */
    @Test
    public void completeProfile() throws Exception {
        // Adds one company to the server catalogue beside the seed data; the list asserted below
        // has to show it as 爱康.
        AppDriver.serverAdd("Company", "type", 0, "sn", "爱康", "name", "爱康健康管理有限公司");
        // A user with no name, the starting point for profile completion.
        AppDriver.newUser("13900000013", null, -1);
        AppDriver.logIn("13900000013");
        RegistCompleteInformationAcitvity complete = AppDriver.start(RegistCompleteInformationAcitvity.class);
        AppDriver.type(complete, R.id.ev_name, "李四");

        SelectPicPopupWindowActivity picker = AppDriver.open(complete, R.id.ll_image, SelectPicPopupWindowActivity.class);
        // The picked picture becomes the avatar, which ends up as the profile file checked at the
        // end.
        AppDriver.pickFromGallery(picker);
        AppDriver.returnTo(picker, complete);

        SexSelectPopupWindowActivity sex = AppDriver.open(complete, R.id.ll_sex, SexSelectPopupWindowActivity.class);
        AppDriver.click(sex, R.id.tv_sex_2);
        AppDriver.returnTo(sex, complete);

        ProfessionChoice industry = AppDriver.open(complete, R.id.ll_company, ProfessionChoice.class);
        // Both conditions are needed: the grid must have its adapter, and the local industry table
        // must hold its 8 rows, before the click below can land on a loaded item.
        AppDriver.waitUntil(() -> ((GridView) industry.findViewById(R.id.allclass)).getAdapter() != null
                && cCompanyDBHelper.getInstance(industry).loadAll().size() == 8);
        GridView grid = (GridView) industry.findViewById(R.id.allclass);
        // Position 3 with id 3 and no child view picks the fourth industry.
        grid.performItemClick(null, 3, 3);
        CompanySelectActivity companies = AppDriver.follow(industry, CompanySelectActivity.class);
        ListView list = (ListView) companies.findViewById(R.id.pb_listvew);
        String rows = "";
        // Each name gets a trailing space, so the three rows join to "爱康 安然 Brightway ".
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows += ((CompanySelectActivity.Persons) list.getAdapter().getItem(i)).Name + " ";
        }
        assertEquals("爱康 安然 Brightway ", rows);
        // Row 2 is Brightway, whose sn shows as the company text and is later stored on the user.
        AppDriver.tapRow(list, 2);
        AppDriver.returnTo(companies, industry);
        AppDriver.returnTo(industry, complete);
        // The company text updates only after the two screens above close, so the test waits for
        // it.
        AppDriver.waitUntil(() -> "Brightway".equals(AppDriver.text(complete, R.id.tv_company)));

        AppDriver.click(complete, R.id.ll_location);
        View city = AppDriver.popup();
        // The index of 浙江 is looked up in the province array rather than written in; the right
        // wheel's item 1 gives 杭州, as the assertion shows.
        int zhejiang = Arrays.asList(complete.getResources().getStringArray(R.array.province_item2)).indexOf("浙江");
        ((WheelView) city.findViewById(R.id.city_left)).setCurrentItem(zhejiang);
        ((WheelView) city.findViewById(R.id.city_right)).setCurrentItem(1);
        city.findViewById(R.id.bt_ok).performClick();
        // Lets the OK click's posted work run before the city text is read.
        AppDriver.idle();
        assertEquals("浙江杭州", AppDriver.text(complete, R.id.regist_complet_tv_city));

        AppDriver.click(complete, R.id.regist_complete);
        // Saving is asynchronous; the screen closes itself only once the save is done, and then
        // the main screen follows.
        AppDriver.waitUntil(complete::isFinishing);
        AppDriver.follow(complete, ZhiMaiMainActivity.class);
        AVObject row = userRow("13900000013");
        assertEquals("李四", row.getString("name"));
        // Choosing tv_sex_2 on the sex screen is stored as gender 1.
        assertEquals(1, row.getInt("gender"));
        assertEquals("Brightway", row.getAVObject("company").getString("sn"));
        assertEquals("浙江", row.getString("province"));
        assertEquals("杭州", row.getString("city"));
        assertNotNull(row.getAVFile("profile"));
    }

    /** The right password from the login screen opens the main screen and closes the chooser. */
    @Test
    public void logInFromChooser() {
        AppDriver.newUser("13900000014", "王五", 1);
        LoginRegistActivity chooser = AppDriver.start(LoginRegistActivity.class);
        LoginActivity login = AppDriver.open(chooser, R.id.login_regist_bt_login, LoginActivity.class);
        logIn(login, "13900000014", AppDriver.PASSWORD);
        AppDriver.follow(login, ZhiMaiMainActivity.class);
        // Closing the login screen brings control back to the chooser, which by then must be
        // finishing too.
        AppDriver.returnTo(login, chooser);
        assertTrue(chooser.isFinishing());
        assertEquals("王五", AVUser.getCurrentUser().getString("name"));
    }

    /** "forgot password" on the login screen sends a code, 重新发送 after the countdown a new one; code and new password reset it, and the new password logs in. */
    @Test
    public void resetPasswordFromLogin() {
        AppDriver.newUser("13900000015", "赵六", 2);
        LoginActivity login = AppDriver.start(LoginActivity.class);
        AppDriver.type(login, R.id.activity_login_et_tel, "13900000015");
        ResetPassWordActivity reset = AppDriver.open(login, R.id.login_activity_forgetPassword, ResetPassWordActivity.class);
        AppDriver.waitUntil(() -> LocalServer.lastSmsCode("13900000015") != null);
        String first = LocalServer.lastSmsCode("13900000015");
        // Moves the main looper's clock 61 seconds ahead without real waiting, enough for the
        // resend countdown to end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("重新发送", AppDriver.text(reset, R.id.reset_tv_resend));
        AppDriver.click(reset, R.id.reset_tv_resend);
        // Waiting for a code different from the first shows that the resend issued a new one
        // rather than the test reusing the old one.
        AppDriver.waitUntil(() -> !first.equals(LocalServer.lastSmsCode("13900000015")));
        AppDriver.type(reset, R.id.reset_et_sms, LocalServer.lastSmsCode("13900000015"));
        AppDriver.type(reset, R.id.reset_et_password1, "newpass1");
        AppDriver.type(reset, R.id.reset_et_password2, "newpass1");
        AppDriver.click(reset, R.id.reset_bt_post);
        AppDriver.waitUntil(reset::isFinishing);
        assertEquals("密码重置成功,请牢记新密码", ShadowToast.getTextOfLatestToast());
        // A new login screen, so the new password is checked from an empty form.
        LoginActivity again = AppDriver.start(LoginActivity.class);
        logIn(again, "13900000015", "newpass1");
        AppDriver.follow(again, ZhiMaiMainActivity.class);
    }

    /** About says the app is up to date; a higher androidVer makes the main screen offer the update, and accepting starts UpdateService. */
    @Test
    public void updateOffered() {
        AppDriver.newUser("13900000016", "孙七", 3);
        AppDriver.logIn("13900000016");
        SettingActivity settings = AppDriver.start(SettingActivity.class);
        SettingAboutActivity about = AppDriver.open(settings, R.id.fragment_my_ll_item4_about, SettingAboutActivity.class);
        AppDriver.click(about, R.id.setting_about_update);
        assertEquals("已是最新版本", AppDriver.dialogText(R.id.my_dialog_content));
        // The published value is kept so the finally block can put it back for later tests in the
        // same run.
        String published = AVAnalytics.getConfigParams(about, "androidVer");
        // "2" stands above the app's own version, so the main screen treats an update as
        // available.
        AVAnalytics.setConfigParam("androidVer", "2");
        try {
            ZhiMaiMainActivity main = AppDriver.start(ZhiMaiMainActivity.class);
            AppDriver.waitUntil(() -> "更新提示".equals(AppDriver.dialogText(R.id.my_dialog_title)));
            AppDriver.dialogButton(R.id.my_dialog_right).performClick();
            Intent service = shadowOf(main).getNextStartedService();
            assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
            // Accepting the update must also leave the published download link in
            // Global.verSionUrl for UpdateService.
            assertEquals(AVAnalytics.getConfigParams(main, "androidDownloadLink"), Global.verSionUrl);
        } finally {
            AVAnalytics.setConfigParam("androidVer", published);
        }
    }

    /** Me → settings → log out → confirm: no user, the local friend tables emptied, the chooser opens and the main screen closes. */
    @Test
    public void logOut() throws Exception {
        AVUser friend = AppDriver.newUser("13900000017", "周八", 4);
        AVUser other = AppDriver.newUser("13900000018", "吴九", 5);
        AVUser me = AppDriver.newUser("13900000019", "郑十", 0);
        AppDriver.friendRequest(other, me, "我是吴九");
        // me ends with two friends (friend, other) and one pending request from other; main fills
        // the local tables from the server, as the counts below assert.
        AppDriver.friends(me, friend, other);
        AppDriver.logIn("13900000019");
        ActivityController<ZhiMaiMainActivity> controller = AppDriver.startMain();
        ZhiMaiMainActivity main = controller.get();
        assertEquals(2, FriendDBHelper.getInstance(main).loadAll().size());
        assertEquals(1, FriendRequestDBHelper.getInstance(main).loadAll().size());
        // The fourth tab is 我, where the settings entry lives.
        AppDriver.click(main, R.id.viewFourth);
        SettingActivity settings = AppDriver.open(main, R.id.fragment_my_ll_item9_setting, SettingActivity.class);
        LogOutSelectPopupWindowActivity confirm = AppDriver.open(settings, R.id.fragment_my_setting_exit, LogOutSelectPopupWindowActivity.class);
        // In the logout confirmation, tv_sex_2 is the confirm choice.
        AppDriver.click(confirm, R.id.tv_sex_2);
        AppDriver.returnTo(confirm, settings);
        AppDriver.returnTo(settings, main);
        assertNull(AVUser.getCurrentUser());
        assertEquals(0, FriendDBHelper.getInstance(main).loadAll().size());
        assertEquals(0, FriendRequestDBHelper.getInstance(main).loadAll().size());
        assertTrue(main.isFinishing());
        assertEquals(LoginRegistActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Takes the main screen through pause, stop and destroy, so the check sees whether it left
        // itself in NetBroadcastReceiver's static listener list.
        controller.pause().stop().destroy();
        assertFalse(NetBroadcastReceiver.mListeners.contains(main));
    }

    /**
     * Types the phone and password, taps login and waits for the login screen to close itself;
     * callers then follow to the main screen. A rejected login would leave the screen open and the
     * wait unmet.
     */
    private static void logIn(LoginActivity login, String phone, String password) {
        AppDriver.type(login, R.id.activity_login_et_tel, phone);
        AppDriver.type(login, R.id.activity_login_et_password, password);
        AppDriver.click(login, R.id.activity_login_bt_login);
        AppDriver.waitUntil(login::isFinishing);
    }
}
