/*
 * Robolectric tests walk the me tab, profile editing, settings and tool screens starting from the
 * main screen, opening each screen as a user taps through it. They check both the screen contents
 * and the rows written to the server, read back with AVQuery and AppDriver.serverRow. Each test
 * creates its users and server rows first, logs in with ME, then moves between screens with open,
 * follow and returnTo. Saves that finish later are checked by waiting on server state rather than
 * right after a click. Three private helpers support the tests: pickRegion sets the latest region
 * popup, clickText taps a view by its label, and loadedUrl with findWebView reads the URL a web
 * screen loaded.
 */
package galmeto.imzhimai.com.zhimai.jobs;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.LocalServer;
import com.qiyukf.unicorn.api.Unicorn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import galmeto.imzhimai.com.zhimai.AppDriver;
import galmeto.imzhimai.com.zhimai.Global;
import galmeto.imzhimai.com.zhimai.PhoneBook;
import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.ZhiMaiMainActivity;
import galmeto.imzhimai.com.zhimai.activity.commen.CompanySelectActivity;
import galmeto.imzhimai.com.zhimai.activity.commen.CoverSelectPopupWindowActivity;
import galmeto.imzhimai.com.zhimai.activity.commen.ProfessionChoice;
import galmeto.imzhimai.com.zhimai.activity.commen.SelectPicPopupWindowActivity;
import galmeto.imzhimai.com.zhimai.activity.commen.SexSelectPopupWindowActivity;
import galmeto.imzhimai.com.zhimai.activity.commen.StateSelectPopupWindowActivity;
import galmeto.imzhimai.com.zhimai.activity.dynamic.ActivityMyWebView;
import galmeto.imzhimai.com.zhimai.activity.dynamic.ActivityMyWebViewForShareZhuShou;
import galmeto.imzhimai.com.zhimai.activity.my.CustomZmhActivity;
import galmeto.imzhimai.com.zhimai.activity.my.MessageManageActivity;
import galmeto.imzhimai.com.zhimai.activity.my.MyTool;
import galmeto.imzhimai.com.zhimai.activity.my.SettingAboutActivity;
import galmeto.imzhimai.com.zhimai.activity.my.SettingActivity;
import galmeto.imzhimai.com.zhimai.activity.my.SettingCountActivity;
import galmeto.imzhimai.com.zhimai.activity.my.SettingEditInformationActivity;
import galmeto.imzhimai.com.zhimai.activity.my.SettingEditInformationSummery;
import galmeto.imzhimai.com.zhimai.activity.my.SettingMessageActivity;
import galmeto.imzhimai.com.zhimai.activity.my.SettingPrivateActivity;
import galmeto.imzhimai.com.zhimai.activity.my.ShareRecodeActivity;
import galmeto.imzhimai.com.zhimai.activity.my.ShareZhuShouActivity;
import galmeto.imzhimai.com.zhimai.activity.my.VeryNewTelActivity;
import galmeto.imzhimai.com.zhimai.activity.my.VeryfyNewTelSmsActivity;
import galmeto.imzhimai.com.zhimai.activity.people.PeopleMsgActivity;
import galmeto.imzhimai.com.zhimai.addfans.AddFans;
import galmeto.imzhimai.com.zhimai.view.city.WheelView;

import static galmeto.imzhimai.com.zhimai.AppDriver.dialogButton;
import static galmeto.imzhimai.com.zhimai.AppDriver.dialogText;
import static galmeto.imzhimai.com.zhimai.AppDriver.meTab;
import static galmeto.imzhimai.com.zhimai.AppDriver.open;
import static galmeto.imzhimai.com.zhimai.AppDriver.pickFromGallery;
import static galmeto.imzhimai.com.zhimai.AppDriver.popup;
import static galmeto.imzhimai.com.zhimai.AppDriver.returnTo;
import static galmeto.imzhimai.com.zhimai.AppDriver.row;
import static galmeto.imzhimai.com.zhimai.AppDriver.serverAdd;
import static galmeto.imzhimai.com.zhimai.AppDriver.serverRow;
import static galmeto.imzhimai.com.zhimai.AppDriver.serverWrite;
import static galmeto.imzhimai.com.zhimai.AppDriver.tap;
import static galmeto.imzhimai.com.zhimai.AppDriver.text;
import static galmeto.imzhimai.com.zhimai.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The me tab, profile and settings jobs, each run from the main screen as a user runs it. */
@RunWith(RobolectricTestRunner.class)
public class MyJobsTest {

    /**
     * Each test first logs in with this phone number, and the account screen is expected to show
     * it as the bound number.
     */
    private static final String ME = "13800000001";
    /** A signature of 72 characters (counting 77 of the 140 allowed). */
    private static final String SIGNATURE = "做互联网的 Internet products for small business owners and direct sales teams";

    /** The me tab shows the stored user's summary and visitor counts, refreshed on each visit. */
    @Test
    public void meTabShowsMySummary() throws Exception {
        AVUser me = AppDriver.newUser(ME, "张三", 1);
        for (String phone : new String[]{"13800000002", "13800000003"}) {
            // Two visit records, each from a different new user with count 1, should make the
            // visitor line read 2+2.
            serverAdd("VisitHistory", "owner", me, "visitor", AppDriver.newUser(phone, "访客", 1), "count", 1);
        }
        // VIP, level, region and weight are written on the server before login so the tab's first
        // load shows them; the weight 42 appears as the influence line.
        serverWrite(me, "vip", true, "vl", 3, "province", "广东", "city", "深圳", "weight", 42);
        AppDriver.logIn(ME);
        ZhiMaiMainActivity main = meTab();
        // Waiting for the weight line makes sure the stored user has loaded before the other
        // fields are read.
        AppDriver.waitUntil(() -> "影响力:42".equals(text(main, R.id.myself_tv_weight)));
        assertEquals("张三", text(main, R.id.myself_tv_name));
        // The city line is the sn field of AppDriver.company(1), followed by a space, then
        // province and city with no separator between them.
        assertEquals(AppDriver.company(1).getString("sn") + " 广东深圳", text(main, R.id.myself_tv_city_province));
        assertEquals(View.VISIBLE, main.findViewById(R.id.fragment_myself_ic_vip).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.myself_vip_level).getVisibility());
        // With vip set, both VIP markers are visible and the go-VIP entry is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.fragment_goVip).getVisibility());
        assertEquals("2+2", text(main, R.id.tv_whoSeeMe));

        // A server-side rename, followed by tapping the me tab again, must change the shown name,
        // which shows the tab reloads on each visit.
        serverWrite(me, "name", "张三丰");
        main.findViewById(R.id.viewFourth).performClick();
        AppDriver.waitUntil(() -> "张三丰".equals(text(main, R.id.myself_tv_name)));
    }

    /** Every profile field edited on the edit screen is saved to the user, an empty name is refused, and the cover is changed on my profile page. */
    @Test
    public void editProfileSavesToUser() throws Exception {
        AVUser me = AppDriver.newUser(ME, "张三", 1);
        AppDriver.logIn(ME);
        ZhiMaiMainActivity main = meTab();
        SettingEditInformationActivity edit = open(main, R.id.ll_myEdite, SettingEditInformationActivity.class);

        // Choosing the first entry in the sex popup is saved as gender 1; the same view id in the
        // state popup is saved as status 0, as checked below.
        SexSelectPopupWindowActivity sex = open(edit, R.id.sex_ll, SexSelectPopupWindowActivity.class);
        sex.findViewById(R.id.tv_sex_1).performClick();
        returnTo(sex, edit);
        StateSelectPopupWindowActivity state = open(edit, R.id.state_ll, StateSelectPopupWindowActivity.class);
        state.findViewById(R.id.tv_sex_1).performClick();
        returnTo(state, edit);
        SettingEditInformationSummery summary = open(edit, R.id.ll_summery, SettingEditInformationSummery.class);
        type(summary, R.id.et_smmery, SIGNATURE);
        summary.findViewById(R.id.bt_submit).performClick();
        // The summary screen closes itself after submitting, so returnTo runs only once it is
        // finishing.
        AppDriver.waitUntil(summary::isFinishing);
        returnTo(summary, edit);
        edit.findViewById(R.id.ll_location).performClick();
        // The edit screen's region popup uses the province_item2 array, while the fans screen uses
        // province_item.
        pickRegion(R.array.province_item2, "广东", R.array.guangdong_province_item, "深圳");
        SelectPicPopupWindowActivity pic = open(edit, R.id.image_ll, SelectPicPopupWindowActivity.class);
        pickFromGallery(pic);
        returnTo(pic, edit);
        ProfessionChoice industries = open(edit, R.id.company_ll, ProfessionChoice.class);
        GridView grid = (GridView) industries.findViewById(R.id.allclass);
        AppDriver.waitUntil(() -> grid.getAdapter() != null);
        // Grid position 3 picks an industry and leads to that industry's company list, where row 0
        // is taken.
        grid.performItemClick(null, 3, 3);
        CompanySelectActivity companies = AppDriver.follow(industries, CompanySelectActivity.class);
        ListView companyList = (ListView) companies.findViewById(R.id.pb_listvew);
        AppDriver.waitUntil(() -> companyList.getAdapter() != null && companyList.getAdapter().getCount() > 0);
        AppDriver.tapRow(companyList, 0);
        returnTo(companies, industries);
        returnTo(industries, edit);
        // ct reaching 0 on the server marks the company choice as saved; the company pointer is
        // then fetched so its sn can be compared with the label.
        AppDriver.waitUntil(() -> serverRow(me).getInt("ct") == 0);
        AVObject company = new AVQuery<AVObject>("Company").get(serverRow(me).getAVObject("company").getObjectId());
        assertEquals(company.getString("sn"), text(edit, R.id.company_tv));
        type(edit, R.id.qq_ev, "10001");
        type(edit, R.id.wx_ev, "zhangsan_wx");
        type(edit, R.id.level_ev, "经理");

        // An empty name must be refused with a toast while the screen stays open, so nothing is
        // saved on this tap.
        type(edit, R.id.name_ev, "");
        AppDriver.click(edit, R.id.textViewTitleOk);
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());

        type(edit, R.id.name_ev, "张大三");
        edit.findViewById(R.id.textViewTitleOk).performClick();
        AppDriver.waitUntil(edit::isFinishing);
        // Every field set above is checked on the server row, including the gallery picture
        // uploaded as the profile file.
        AVObject row = serverRow(me);
        assertEquals("张大三", row.getString("name"));
        assertEquals(1, row.getInt("gender"));
        assertEquals(0, row.getInt("status"));
        assertEquals(SIGNATURE, row.getString("summary"));
        assertEquals("广东", row.getString("province"));
        assertEquals("深圳", row.getString("city"));
        assertEquals("10001", row.getString("qq"));
        assertEquals("zhangsan_wx", row.getString("wx"));
        assertEquals("经理", row.getString("level"));
        assertNotNull(row.getAVFile("profile"));

        returnTo(edit, main);
        // After returning to the main screen, the new name must appear on the me tab.
        AppDriver.waitUntil(() -> "张大三".equals(text(main, R.id.myself_tv_name)));

        // My own profile page offers the cover entry, and the picture chosen through it must be
        // uploaded as coverFile.
        PeopleMsgActivity mine = AppDriver.profileOf(me);
        CoverSelectPopupWindowActivity cover = open(mine, R.id.ll_cover, CoverSelectPopupWindowActivity.class);
        SelectPicPopupWindowActivity coverPic = open(cover, R.id.tv_sex_1, SelectPicPopupWindowActivity.class);
        pickFromGallery(coverPic);
        returnTo(coverPic, cover);
        returnTo(cover, mine);
        AppDriver.waitUntil(() -> serverRow(me).getAVFile("coverFile") != null);
    }

    /** A VIP user sets a custom ZM number once through changeZMID. */
    @Test
    public void vipCustomisesZmNumber() throws Exception {
        AVUser me = AppDriver.newUser(ME, "张三", 1);
        serverWrite(me, "vip", true);
        AppDriver.logIn(ME);
        SettingEditInformationActivity edit = open(meTab(), R.id.ll_myEdite, SettingEditInformationActivity.class);
        // The custom number is confirmed through the dialog's right button before it is sent.
        CustomZmhActivity custom = open(edit, R.id.ll_zmh, CustomZmhActivity.class);
        type(custom, R.id.ev_zmh, "888888");
        custom.findViewById(R.id.ll_send).performClick();
        dialogButton(R.id.my_dialog_right).performClick();
        AppDriver.waitUntil(custom::isFinishing);
        assertEquals("恭喜您，现在您也是有身份的人了", ShadowToast.getTextOfLatestToast());
        // The new number must be on both the server row and the cached current user, and exactly
        // one change-history row is recorded for this user.
        assertEquals("888888", serverRow(me).getString("zm"));
        assertEquals("888888", AVUser.getCurrentUser().getString("zm"));
        assertEquals(1, new AVQuery<AVObject>("ZMIDChangeHistory").whereEqualTo("userId", me.getObjectId()).count());
    }

    /** The bound phone number is replaced after the SMS code sent to the new number (again by 重新发送) is entered. */
    @Test
    public void changeBoundPhoneWithSmsCode() throws Exception {
        AVUser me = AppDriver.newUser(ME, "张三", 1);
        AppDriver.logIn(ME);
        SettingActivity settings = open(meTab(), R.id.fragment_my_ll_item9_setting, SettingActivity.class);
        SettingCountActivity account = open(settings, R.id.fragment_my_ll_item3_quesstion, SettingCountActivity.class);
        assertEquals(ME, text(account, R.id.tv_tel));
        // Tapping the phone row asks for confirmation, and its right button leads to the
        // new-number screen.
        account.findViewById(R.id.setting_count_tel).performClick();
        dialogButton(R.id.my_dialog_right).performClick();
        VeryNewTelActivity newTel = AppDriver.follow(account, VeryNewTelActivity.class);
        type(newTel, R.id.ev_new_tel, "13900000009");
        newTel.findViewById(R.id.bt_tel_verify).performClick();
        // Waits for the verify tap to start the SMS screen before following it.
        AppDriver.waitStarted(newTel);
        VeryfyNewTelSmsActivity sms = AppDriver.follow(newTel, VeryfyNewTelSmsActivity.class);
        // The code sent to the new number is read back from LocalServer, and the first one is kept
        // so the resent code can be told apart from it.
        AppDriver.waitUntil(() -> LocalServer.lastSmsCode("13900000009") != null);
        String first = LocalServer.lastSmsCode("13900000009");
        // Advancing the main looper by 61 seconds runs out the resend countdown, so the label
        // shows the resend text and the tap below acts as a resend.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("重新发送", text(sms, R.id.timeCount));
        sms.findViewById(R.id.timeCount).performClick();
        // The resend must produce a new code, and only the latest code is entered.
        AppDriver.waitUntil(() -> !first.equals(LocalServer.lastSmsCode("13900000009")));
        type(sms, R.id.code_sms_regist, LocalServer.lastSmsCode("13900000009"));
        sms.findViewById(R.id.tel_verify).performClick();
        AppDriver.waitUntil(sms::isFinishing);
        assertEquals("手机号码更换成功", ShadowToast.getTextOfLatestToast());
        AVObject row = serverRow(me);
        // Both the phone field and the username switch to the new number, which is why logging in
        // with it afterwards is expected to work.
        assertEquals("13900000009", row.getString("mobilePhoneNumber"));
        assertEquals("13900000009", row.getString("username"));
        AVUser.logOut();
        AppDriver.logIn("13900000009");
    }

    /** Notification switches and the privacy choice are stored on the user; a stranger's view of my profile follows the choice. */
    @Test
    public void notificationAndPrivacySettings() throws Exception {
        AVUser me = AppDriver.newUser(ME, "张三", 1);
        AppDriver.newUser("13800000002", "李四", 1);
        AppDriver.logIn(ME);
        SettingActivity settings = open(meTab(), R.id.fragment_my_ll_item9_setting, SettingActivity.class);
        SettingMessageActivity notify = open(settings, R.id.setting_new_message, SettingMessageActivity.class);
        // Three switches are tapped; afterwards pushEnable, showNotifyDetail and msgSound are
        // expected false while msgVibrate stays true.
        tap(notify.findViewById(R.id.switch_btn_on_off_information));
        tap(notify.findViewById(R.id.switch_btn_on_off_information_s));
        tap(notify.findViewById(R.id.switch_btn_on_off));
        // After the third tap the section R.id.setting_ll_gone must be hidden.
        assertEquals(View.GONE, notify.findViewById(R.id.setting_ll_gone).getVisibility());
        // has is checked first so the wait cannot pass before pushEnable has been written.
        AppDriver.waitUntil(() -> serverRow(me).has("pushEnable") && !serverRow(me).getBoolean("pushEnable"));
        AVObject row = serverRow(me);
        assertFalse(row.getBoolean("showNotifyDetail"));
        assertFalse(row.getBoolean("msgSound"));
        assertTrue(row.getBoolean("msgVibrate"));

        SettingPrivateActivity privacy = open(settings, R.id.setting_personnal_private, SettingPrivateActivity.class);
        // The friends-only choice is stored as userInfoPrivacy 1 and is saved when leaving through
        // the back view.
        privacy.findViewById(R.id.setting_personnal_private_ll_only_friend).performClick();
        privacy.findViewById(R.id.viewBack).performClick();
        AppDriver.waitUntil(privacy::isFinishing);
        assertEquals(1, serverRow(me).getInt("userInfoPrivacy"));

        // Logged in as the second user, who was never made my friend, the profile shows the
        // friends-only text in place of the phone and WeChat fields.
        AVUser.logOut();
        AppDriver.logIn("13800000002");
        PeopleMsgActivity profile = AppDriver.start(PeopleMsgActivity.class,
                new Intent().putExtra("userId", me.getObjectId()));
        AppDriver.waitUntil(() -> "仅好友可见".equals(text(profile, R.id.textViewMblNo)));
        assertEquals("仅好友可见", text(profile, R.id.textViewWeiXin));
    }

    /** Clearing the cache empties the image folder; the agreement and the market page open. */
    @Test
    public void clearCacheAgreementAndRating() throws Exception {
        AppDriver.newUser(ME, "张三", 1);
        AppDriver.logIn(ME);
        // A file placed in the dynamic image cache folder must be deleted by the clear action.
        File cached = new File(Global.zhimaiDynamicImageCache, "cached.jpg");
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());
        SettingActivity settings = open(meTab(), R.id.fragment_my_ll_item9_setting, SettingActivity.class);
        settings.findViewById(R.id.fragment_my_ll_item4_clear).performClick();
        dialogButton(R.id.my_dialog_right).performClick();
        // Runs the work queued on the main looper by the confirm tap before the toast and the file
        // are checked.
        AppDriver.idle();
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
        assertFalse(cached.exists());

        SettingAboutActivity about = open(settings, R.id.fragment_my_ll_item4_about, SettingAboutActivity.class);
        about.findViewById(R.id.setting_about_item).performClick();
        Intent agreement = shadowOf(about).getNextStartedActivity();
        assertEquals(ActivityMyWebView.class.getName(), agreement.getComponent().getClassName());
        // The agreement opens in ActivityMyWebView with the configured agreement URL passed as the
        // url extra.
        assertEquals("http://localhost/agreement", agreement.getStringExtra("url"));

        // Registers a handler for this package's market details URI in the shadow package manager;
        // the rating tap must then start a VIEW intent with that same URI.
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + about.getPackageName()));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new android.content.pm.ActivityInfo();
        store.activityInfo.packageName = "market.app";
        store.activityInfo.name = "market.app.Details";
        shadowOf(about.getPackageManager()).addResolveInfoForIntent(market, store);
        about.findViewById(R.id.setting_about_market).performClick();
        Intent started = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(market.getData(), started.getData());
    }

    /** Customer service from the people tab and feedback from About hand my profile to the service SDK. */
    @Test
    public void customerServiceGetsMyProfile() throws Exception {
        AVUser me = AppDriver.newUser(ME, "张三", 1);
        serverWrite(me, "vip", true, "gender", 1);
        AppDriver.newUser("13800000002", "李四", 1);
        AppDriver.logIn(ME);
        // The main screen is started directly rather than through meTab, because the service entry
        // sits on the second tab.
        ZhiMaiMainActivity main = AppDriver.start(ZhiMaiMainActivity.class);
        AppDriver.click(main, R.id.viewSecond);
        main.findViewById(R.id.layoutZhiMaiMS).performClick();
        // There must be one service request with the expected title, and the user info must carry
        // my object id as userId.
        assertEquals(1, Unicorn.getServiceRequests().size());
        assertEquals("直脉客服", Unicorn.getServiceRequests().get(0).title);
        String data = Unicorn.getUserInfo().data;
        assertEquals(me.getObjectId(), Unicorn.getUserInfo().userId);
        // The quoted fields are matched together with their quotes, so the VIP label, gender and
        // company name must each appear as a whole quoted value in the data.
        for (String field : new String[]{"张三", ME, me.getString("zm"), "\"会员\"", "\"男\"",
                "\"" + AppDriver.company(1).getString("name") + "\""}) {
            assertTrue(field + " in " + data, data.contains(field));
        }

        AppDriver.click(main, R.id.viewFourth);
        SettingActivity settings = open(main, R.id.fragment_my_ll_item9_setting, SettingActivity.class);
        SettingAboutActivity about = open(settings, R.id.fragment_my_ll_item4_about, SettingAboutActivity.class);
        about.findViewById(R.id.setting_about_suggestion).performClick();
        // The feedback entry in About must open a second service request.
        assertEquals(2, Unicorn.getServiceRequests().size());
    }

    /** A VIP user reads, replies to and deletes guestbook messages left on the microsite. */
    @Test
    public void vipManagesGuestbook() throws Exception {
        AVUser me = AppDriver.newUser(ME, "张三", 1);
        serverWrite(me, "vip", true);
        // Two guestbook messages are added; the one added second is expected at row 0, so the list
        // is newest first.
        AVObject older = serverAdd("Message", "owner", me, "contact", "王先生", "phoneNumber", "13812345678", "content", "想合作");
        serverAdd("Message", "owner", me, "contact", "赵女士", "phoneNumber", "13987654321", "content", "请联系我");
        AppDriver.nextSecond();
        AppDriver.logIn(ME);
        MessageManageActivity guestbook = open(meTab(), R.id.fragment_my_ll_item_liuyan, MessageManageActivity.class);
        ListView list = (ListView) guestbook.findViewById(R.id.listView);
        AppDriver.waitForRows(list, 2);
        // The notice row is hidden for a VIP user.
        assertEquals(View.GONE, guestbook.findViewById(R.id.ll_notice).getVisibility());
        View first = row(list, 0);
        assertEquals("赵女士", text(first, R.id.tv_contact));
        assertEquals("13987654321", text(first, R.id.tv_phoneNumber));
        assertEquals("请联系我", text(first, R.id.tv_content));
        assertEquals("想合作", text(row(list, 1), R.id.tv_content));

        // Replying to row 1, the older message, fills the latest dialog and confirms it; the text
        // must then be saved as that message's reply and shown on its row.
        row(list, 1).findViewById(R.id.bt_reply).performClick();
        AppDriver.idle();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_restinfo_pop_tel_content)).setText("明天联系您");
        dialogButton(R.id.my_dialog_right).performClick();
        AppDriver.waitUntil(() -> "明天联系您".equals(serverRow(older).getString("reply")));
        assertEquals("明天联系您", text(row(list, 1), R.id.tv_my_reply));

        // Deleting row 0 leaves only the older message, both on the server and in the list.
        row(list, 0).findViewById(R.id.bt_delet).performClick();
        AppDriver.waitForRows(list, 1);
        assertEquals(1, new AVQuery<AVObject>("Message").whereEqualTo("owner", me).count());
        assertEquals("想合作", text(row(list, 0), R.id.tv_content));
    }

    /** My microsite and scenes pages open at the configured URLs filled with my zm. */
    @Test
    public void openMicrositeAndScenes() throws Exception {
        AVUser me = AppDriver.newUser(ME, "张三", 1);
        AppDriver.logIn(ME);
        // The expected URLs end with the user's zm value as created.
        String zm = me.getString("zm");
        MyTool tool = open(meTab(), R.id.fragment_my_ll_item_tool, MyTool.class);
        ActivityMyWebView site = open(tool, R.id.ll_myWeb, ActivityMyWebView.class);
        // Each tool entry opens ActivityMyWebView loaded with a URL built from the configured base
        // and my zm.
        assertEquals("http://localhost/share/" + zm, loadedUrl(site));
        ActivityMyWebView scenes = open(tool, R.id.ll_myChangjing, ActivityMyWebView.class);
        assertEquals("http://localhost/scenes/" + zm, loadedUrl(scenes));
    }

    /** A WeChat article link from the clipboard opens the editor; other links are refused; share records are listed and deleted. */
    @Test
    public void shareAssistantAndRecords() throws Exception {
        AVUser me = AppDriver.newUser(ME, "张三", 1);
        // Two share records are added, and the one added second must be listed first.
        AVObject first = serverAdd("WXShareArticle", "owner", me, "title", "第一篇", "shortId", "s1");
        serverAdd("WXShareArticle", "owner", me, "title", "第二篇", "shortId", "s2");
        AppDriver.nextSecond();
        AppDriver.logIn(ME);
        MyTool tool = open(meTab(), R.id.fragment_my_ll_item_tool, MyTool.class);
        ShareZhuShouActivity assistant = open(tool, R.id.ll_myShare, ShareZhuShouActivity.class);
        ClipboardManager clipboard = (ClipboardManager) assistant.getSystemService(Context.CLIPBOARD_SERVICE);

        // A link that is not a WeChat article link is refused with a toast.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "https://example.com/post/1"));
        AppDriver.click(assistant, R.id.bt_copy);
        assertEquals("仅支持微信公众号文章链接,请检查粘贴的链接", ShadowToast.getTextOfLatestToast());
        Intent none = shadowOf(assistant).peekNextStartedActivity();
        // A started intent that has no component is allowed here, so only starting a screen fails
        // the test.
        assertTrue(none == null || none.getComponent() == null);

        String link = "https://mp.weixin.qq.com/s/abc";
        clipboard.setPrimaryClip(ClipData.newPlainText("", link));
        assistant.findViewById(R.id.bt_copy).performClick();
        Intent editor = shadowOf(assistant).getNextStartedActivity();
        assertEquals(ActivityMyWebViewForShareZhuShou.class.getName(), editor.getComponent().getClassName());
        // The editor URL carries the pasted link, URL-encoded, as src and the current session
        // token as st.
        assertEquals("http://localhost/assistant/editor?src=" + URLEncoder.encode(link, "UTF-8")
                + "&st=" + AVUser.getCurrentUser().getSessionToken(), editor.getStringExtra("url"));

        ShareRecodeActivity records = open(assistant, R.id.tv_share_record, ShareRecodeActivity.class);
        ListView list = (ListView) records.findViewById(R.id.listview);
        // Rows are counted past the header views, so the indexes below start at the header count.
        AppDriver.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2 + list.getHeaderViewsCount());
        int header = list.getHeaderViewsCount();
        assertEquals("第二篇", text(row(list, header), R.id.share_recode_item_title));
        View oldest = row(list, header + 1);
        assertEquals("第一篇", text(oldest, R.id.share_recode_item_title));
        // A long click on the oldest record opens a popup; its delete entry, found by its text,
        // must remove only that record.
        oldest.findViewById(R.id.share_recode_item_root).performLongClick();
        AppDriver.idle();
        clickText(popup(), "删除");
        AppDriver.waitForToast("删除成功");
        AppDriver.idle();
        assertEquals(0, new AVQuery<AVObject>("WXShareArticle").whereEqualTo("objectId", first.getObjectId()).count());
        assertEquals(1, new AVQuery<AVObject>("WXShareArticle").whereEqualTo("owner", me).count());
    }

    /** Numbers suggested for a region are written to the phone's contacts within a quota, and "clear" removes them. */
    @Test
    public void wechatFansIntoContacts() throws Exception {
        AVUser me = AppDriver.newUser(ME, "张三", 1);
        for (String phone : new String[]{"13700000001", "13700000002", "13700000003"}) {
            // Three users are in the chosen region and one is outside it, so the fans list shows
            // all four before a region is picked.
            serverWrite(AppDriver.newUser(phone, "深圳人", 1), "province", "广东", "city", "深圳");
        }
        serverWrite(AppDriver.newUser("13700000009", "北京人", 1), "province", "北京", "city", "朝阳");
        AppDriver.logIn(ME);
        // A contacts store is set up with one existing entry that must survive both adding and
        // clearing.
        PhoneBook.install();
        PhoneBook.add("老朋友", "13600000000");

        MyTool tool = open(meTab(), R.id.fragment_my_ll_item_tool, MyTool.class);
        AddFans fans = open(tool, R.id.ll_myWeChat, AddFans.class);
        ListView list = (ListView) fans.findViewById(R.id.fans_listview);
        AppDriver.waitForRows(list, 4);
        fans.findViewById(R.id.ll_choice_city).performClick();
        // Picking the region narrows the list to the 3 users there, and the add button counts
        // them.
        pickRegion(R.array.province_item, "广东", R.array.guangdong_province_item, "深圳");
        AppDriver.waitForRows(list, 3);
        assertEquals("广东深圳", text(fans, R.id.tv_select_city));
        assertEquals("立即加粉(3)", text(fans, R.id.tv_fanscount));
        View skipped = row(list, 2);
        String skippedPhone = text(skipped, R.id.tv_name);
        // Tapping a row unselects it, so 3 - 1 = 2 numbers remain to add.
        skipped.performClick();
        assertEquals("立即加粉(2)", text(fans, R.id.tv_fanscount));

        fans.findViewById(R.id.btn_addnow).performClick();
        AppDriver.waitUntil(() -> "清除数据(2)".equals(text(fans, R.id.tv_clear_data)));
        // The 2 numbers used give the 2-slot quota dialog; contacts now hold 3 entries, the
        // skipped number's zm-prefixed name is absent, and one permission row is stored for me.
        assertEquals("已获得2个加粉名额", dialogText(R.id.my_dialog_content));
        List<String> names = PhoneBook.names();
        assertEquals(3, names.size());
        assertTrue(names.contains("老朋友"));
        assertFalse(names.contains("zm" + skippedPhone));
        assertEquals(1, new AVQuery<AVObject>("WXFriendPermission").whereEqualTo("owner", me).count());

        // Clearing removes the added entries and leaves only the original contact.
        fans.findViewById(R.id.btn_clear).performClick();
        AppDriver.waitForToast("清除成功");
        assertEquals(Arrays.asList("老朋友"), PhoneBook.names());
    }

    /** Turns the two wheels of the region popup shown last to this province and city and confirms. */
    private static void pickRegion(int provinces, String province, int cities, String city) {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        View wheels = popup();
        ((WheelView) wheels.findViewById(R.id.city_left)).setCurrentItem(
                Arrays.asList(res.getStringArray(provinces)).indexOf(province));
        ((WheelView) wheels.findViewById(R.id.city_right)).setCurrentItem(
                Arrays.asList(res.getStringArray(cities)).indexOf(city));
        wheels.findViewById(R.id.bt_ok).performClick();
        // Idles the main looper so work posted by the confirm tap runs before the caller
        // continues.
        AppDriver.idle();
    }

    /**
     * Walks the view tree depth-first. A TextView whose text equals the label is clicked and not
     * searched further, but the walk continues through later siblings, so each TextView with that
     * exact text is clicked.
     */
    private static void clickText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            root.performClick();
            return;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                clickText(g.getChildAt(i), text);
            }
        }
    }

    /**
     * Finds the first WebView in the page's window and returns the last URL loaded into it, as
     * recorded by the Robolectric WebView shadow.
     */
    private static String loadedUrl(ActivityMyWebView page) {
        android.webkit.WebView web = findWebView(page.getWindow().getDecorView());
        return shadowOf(web).getLastLoadedUrl();
    }

    /**
     * Searches depth-first with children in order and returns the first WebView found, or null if
     * the tree has none.
     */
    private static android.webkit.WebView findWebView(View v) {
        if (v instanceof android.webkit.WebView) {
            return (android.webkit.WebView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                android.webkit.WebView w = findWebView(g.getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }
}
