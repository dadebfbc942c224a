package galmeto.imzhimai.com.zhimai.jobs;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.LocalServer;
import com.qiyukf.unicorn.api.Unicorn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import galmeto.imzhimai.com.zhimai.AppDriver;
import galmeto.imzhimai.com.zhimai.Global;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The me tab, profile and settings jobs (Y1–Y11), each run from the main screen as a user runs it. */
@RunWith(RobolectricTestRunner.class)
public class MyJobsTest {

    static final String ME = "13800000001";

    /** Y1: the me tab shows the stored user's summary and visitor counts, refreshed on each visit. */
    @Test
    public void meTabShowsMySummary() throws Exception {
        AVUser me = AppDriver.newUser(ME, "张三", 1);
        for (String phone : new String[]{"13800000002", "13800000003"}) {
            AVObject visit = new AVObject("VisitHistory");
            visit.put("owner", AVObject.createWithoutData("_User", me.getObjectId()));
            visit.put("visitor", AppDriver.newUser(phone, "访客", 1));
            visit.put("count", 1);
            visit.save();
        }
        setOnRow(me, "vip", true, "vl", 3, "province", "广东", "city", "深圳", "weight", 42);
        AppDriver.logIn(ME);
        ZhiMaiMainActivity main = meTab();
        AppDriver.waitUntil(() -> "影响力:42".equals(text(main, R.id.myself_tv_weight)));
        assertEquals("张三", text(main, R.id.myself_tv_name));
        assertEquals(AppDriver.company(1).getString("sn") + " 广东深圳", text(main, R.id.myself_tv_city_province));
        assertEquals(View.VISIBLE, main.findViewById(R.id.fragment_myself_ic_vip).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.myself_vip_level).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.fragment_goVip).getVisibility());
        assertEquals("2+2", text(main, R.id.tv_whoSeeMe));

        setOnRow(me, "name", "张三丰");
        main.findViewById(R.id.viewFourth).performClick();
        AppDriver.waitUntil(() -> "张三丰".equals(text(main, R.id.myself_tv_name)));
    }

    /** Y2: every profile field edited on the edit screen is saved to the user, an empty name is refused, and the cover is changed on my profile page. */
    @Test
    public void editProfileSavesToUser() throws Exception {
        AVUser me = AppDriver.newUser(ME, "张三", 1);
        AppDriver.logIn(ME);
        ZhiMaiMainActivity main = meTab();
        SettingEditInformationActivity edit = open(main, R.id.ll_myEdite, SettingEditInformationActivity.class);

        SexSelectPopupWindowActivity sex = open(edit, R.id.sex_ll, SexSelectPopupWindowActivity.class);
        sex.findViewById(R.id.tv_sex_1).performClick();
        answer(edit, sex);
        StateSelectPopupWindowActivity state = open(edit, R.id.state_ll, StateSelectPopupWindowActivity.class);
        state.findViewById(R.id.tv_sex_1).performClick();
        answer(edit, state);
        SettingEditInformationSummery summary = open(edit, R.id.ll_summery, SettingEditInformationSummery.class);
        type(summary, R.id.et_smmery, "做互联网的");
        summary.findViewById(R.id.bt_submit).performClick();
        AppDriver.waitUntil(summary::isFinishing);
        answer(edit, summary);
        edit.findViewById(R.id.ll_location).performClick();
        pickRegion(R.array.province_item2, "广东", R.array.guangdong_province_item, "深圳");
        SelectPicPopupWindowActivity pic = open(edit, R.id.image_ll, SelectPicPopupWindowActivity.class);
        pickFromGallery(pic);
        answer(edit, pic);
        ProfessionChoice industries = open(edit, R.id.company_ll, ProfessionChoice.class);
        android.widget.GridView grid = (android.widget.GridView) industries.findViewById(R.id.allclass);
        AppDriver.waitUntil(() -> grid.getAdapter() != null);
        grid.performItemClick(null, 3, 3);
        CompanySelectActivity companies = AppDriver.follow(industries, CompanySelectActivity.class);
        ListView companyList = (ListView) companies.findViewById(R.id.pb_listvew);
        AppDriver.waitUntil(() -> companyList.getAdapter() != null && companyList.getAdapter().getCount() > 0);
        companyList.performItemClick(null, 0, 0);
        answer(industries, companies);
        answer(edit, industries);
        AppDriver.waitUntil(() -> userRow(me).getInt("ct") == 0);
        AVObject company = new AVQuery<AVObject>("Company").get(userRow(me).getAVObject("company").getObjectId());
        assertEquals(company.getString("sn"), text(edit, R.id.company_tv));
        type(edit, R.id.qq_ev, "10001");
        type(edit, R.id.wx_ev, "zhangsan_wx");
        type(edit, R.id.level_ev, "经理");

        type(edit, R.id.name_ev, "");
        edit.findViewById(R.id.textViewTitleOk).performClick();
        AppDriver.idle();
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());

        type(edit, R.id.name_ev, "张大三");
        edit.findViewById(R.id.textViewTitleOk).performClick();
        AppDriver.waitUntil(edit::isFinishing);
        AVObject row = userRow(me);
        assertEquals("张大三", row.getString("name"));
        assertEquals(1, row.getInt("gender"));
        assertEquals(0, row.getInt("status"));
        assertEquals("做互联网的", row.getString("summary"));
        assertEquals("广东", row.getString("province"));
        assertEquals("深圳", row.getString("city"));
        assertEquals("10001", row.getString("qq"));
        assertEquals("zhangsan_wx", row.getString("wx"));
        assertEquals("经理", row.getString("level"));
        assertNotNull(row.getAVFile("profile"));

        answer(main, edit);
        AppDriver.waitUntil(() -> "张大三".equals(text(main, R.id.myself_tv_name)));

        PeopleMsgActivity mine = AppDriver.start(PeopleMsgActivity.class, new Intent().putExtra("userId", me.getObjectId()));
        AppDriver.waitUntil(() -> text(mine, R.id.textViewZhiMaiNo).length() > 0);
        CoverSelectPopupWindowActivity cover = open(mine, R.id.ll_cover, CoverSelectPopupWindowActivity.class);
        SelectPicPopupWindowActivity coverPic = open(cover, R.id.tv_sex_1, SelectPicPopupWindowActivity.class);
        pickFromGallery(coverPic);
        answer(cover, coverPic);
        answer(mine, cover);
        AppDriver.waitUntil(() -> userRow(me).getAVFile("coverFile") != null);
    }

    /** Y3: a VIP user sets a custom ZM number once through changeZMID. */
    @Test
    public void vipCustomisesZmNumber() throws Exception {
        AVUser me = AppDriver.newUser(ME, "张三", 1);
        setOnRow(me, "vip", true);
        AppDriver.logIn(ME);
        SettingEditInformationActivity edit = open(meTab(), R.id.ll_myEdite, SettingEditInformationActivity.class);
        CustomZmhActivity custom = open(edit, R.id.ll_zmh, CustomZmhActivity.class);
        type(custom, R.id.ev_zmh, "888888");
        custom.findViewById(R.id.ll_send).performClick();
        dialogButton(R.id.my_dialog_right).performClick();
        AppDriver.waitUntil(custom::isFinishing);
        assertEquals("恭喜您，现在您也是有身份的人了", ShadowToast.getTextOfLatestToast());
        assertEquals("888888", userRow(me).getString("zm"));
        assertEquals("888888", AVUser.getCurrentUser().getString("zm"));
        assertEquals(1, new AVQuery<AVObject>("ZMIDChangeHistory").whereEqualTo("userId", me.getObjectId()).count());
    }

    /** Y4: the bound phone number is replaced after the SMS code sent to the new number is entered. */
    @Test
    public void changeBoundPhoneWithSmsCode() throws Exception {
        AVUser me = AppDriver.newUser(ME, "张三", 1);
        AppDriver.logIn(ME);
        SettingActivity settings = open(meTab(), R.id.fragment_my_ll_item9_setting, SettingActivity.class);
        SettingCountActivity account = open(settings, R.id.fragment_my_ll_item3_quesstion, SettingCountActivity.class);
        assertEquals(ME, text(account, R.id.tv_tel));
        account.findViewById(R.id.setting_count_tel).performClick();
        dialogButton(R.id.my_dialog_right).performClick();
        VeryNewTelActivity newTel = AppDriver.follow(account, VeryNewTelActivity.class);
        type(newTel, R.id.ev_new_tel, "13900000009");
        newTel.findViewById(R.id.bt_tel_verify).performClick();
        AppDriver.waitUntil(() -> shadowOf(newTel).peekNextStartedActivity() != null);
        VeryfyNewTelSmsActivity sms = AppDriver.follow(newTel, VeryfyNewTelSmsActivity.class);
        AppDriver.waitUntil(() -> LocalServer.lastSmsCode("13900000009") != null);
        type(sms, R.id.code_sms_regist, LocalServer.lastSmsCode("13900000009"));
        sms.findViewById(R.id.tel_verify).performClick();
        AppDriver.waitUntil(sms::isFinishing);
        assertEquals("手机号码更换成功", ShadowToast.getTextOfLatestToast());
        AVObject row = userRow(me);
        assertEquals("13900000009", row.getString("mobilePhoneNumber"));
        assertEquals("13900000009", row.getString("username"));
        AVUser.logOut();
        AppDriver.logIn("13900000009");
    }

    /** Y5: notification switches and the privacy choice are stored on the user; a stranger's view of my profile follows the choice. */
    @Test
    public void notificationAndPrivacySettings() throws Exception {
        AVUser me = AppDriver.newUser(ME, "张三", 1);
        AppDriver.newUser("13800000002", "李四", 1);
        AppDriver.logIn(ME);
        SettingActivity settings = open(meTab(), R.id.fragment_my_ll_item9_setting, SettingActivity.class);
        SettingMessageActivity notify = open(settings, R.id.setting_new_message, SettingMessageActivity.class);
        tap(notify.findViewById(R.id.switch_btn_on_off_information));
        tap(notify.findViewById(R.id.switch_btn_on_off_information_s));
        tap(notify.findViewById(R.id.switch_btn_on_off));
        assertEquals(View.GONE, notify.findViewById(R.id.setting_ll_gone).getVisibility());
        AppDriver.waitUntil(() -> userRow(me).has("pushEnable") && !userRow(me).getBoolean("pushEnable"));
        AVObject row = userRow(me);
        assertFalse(row.getBoolean("showNotifyDetail"));
        assertFalse(row.getBoolean("msgSound"));
        assertTrue(row.getBoolean("msgVibrate"));

        SettingPrivateActivity privacy = open(settings, R.id.setting_personnal_private, SettingPrivateActivity.class);
        privacy.findViewById(R.id.setting_personnal_private_ll_only_friend).performClick();
        privacy.findViewById(R.id.viewBack).performClick();
        AppDriver.waitUntil(privacy::isFinishing);
        assertEquals(1, userRow(me).getInt("userInfoPrivacy"));

        AVUser.logOut();
        AppDriver.logIn("13800000002");
        PeopleMsgActivity profile = AppDriver.start(PeopleMsgActivity.class,
                new Intent().putExtra("userId", me.getObjectId()));
        AppDriver.waitUntil(() -> "仅好友可见".equals(text(profile, R.id.textViewMblNo)));
        assertEquals("仅好友可见", text(profile, R.id.textViewWeiXin));
    }

    /** Y6: clearing the cache empties the image folder; the agreement and the market page open. */
    @Test
    public void clearCacheAgreementAndRating() throws Exception {
        AppDriver.newUser(ME, "张三", 1);
        AppDriver.logIn(ME);
        File cached = new File(Global.zhimaiDynamicImageCache, "cached.jpg");
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());
        SettingActivity settings = open(meTab(), R.id.fragment_my_ll_item9_setting, SettingActivity.class);
        settings.findViewById(R.id.fragment_my_ll_item4_clear).performClick();
        dialogButton(R.id.my_dialog_right).performClick();
        AppDriver.idle();
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
        assertFalse(cached.exists());

        SettingAboutActivity about = open(settings, R.id.fragment_my_ll_item4_about, SettingAboutActivity.class);
        about.findViewById(R.id.setting_about_item).performClick();
        Intent agreement = shadowOf(about).getNextStartedActivity();
        assertEquals(ActivityMyWebView.class.getName(), agreement.getComponent().getClassName());
        assertEquals("http://localhost/agreement", agreement.getStringExtra("url"));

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

    /** Y7: customer service from the people tab and feedback from About hand my profile to the service SDK. */
    @Test
    public void customerServiceGetsMyProfile() throws Exception {
        AVUser me = AppDriver.newUser(ME, "张三", 1);
        setOnRow(me, "vip", true, "gender", 1);
        AppDriver.newUser("13800000002", "李四", 1);
        AppDriver.logIn(ME);
        ZhiMaiMainActivity main = AppDriver.start(ZhiMaiMainActivity.class);
        main.findViewById(R.id.viewSecond).performClick();
        AppDriver.idle();
        main.findViewById(R.id.layoutZhiMaiMS).performClick();
        assertEquals(1, Unicorn.getServiceRequests().size());
        assertEquals("直脉客服", Unicorn.getServiceRequests().get(0).title);
        String data = Unicorn.getUserInfo().data;
        assertEquals(me.getObjectId(), Unicorn.getUserInfo().userId);
        for (String field : new String[]{"张三", ME, me.getString("zm"), "\"会员\"", "\"男\"",
                "\"" + AppDriver.company(1).getString("name") + "\""}) {
            assertTrue(field + " in " + data, data.contains(field));
        }

        main.findViewById(R.id.viewFourth).performClick();
        AppDriver.idle();
        SettingActivity settings = open(main, R.id.fragment_my_ll_item9_setting, SettingActivity.class);
        SettingAboutActivity about = open(settings, R.id.fragment_my_ll_item4_about, SettingAboutActivity.class);
        about.findViewById(R.id.setting_about_suggestion).performClick();
        assertEquals(2, Unicorn.getServiceRequests().size());
    }

    /** Y8: a VIP user reads, replies to and deletes guestbook messages left on the microsite. */
    @Test
    public void vipManagesGuestbook() throws Exception {
        AVUser me = AppDriver.newUser(ME, "张三", 1);
        setOnRow(me, "vip", true);
        AVObject older = leaveMessage(me, "王先生", "13812345678", "想合作");
        nextMilli();
        leaveMessage(me, "赵女士", "13987654321", "请联系我");
        nextSecond();
        AppDriver.logIn(ME);
        MessageManageActivity guestbook = open(meTab(), R.id.fragment_my_ll_item_liuyan, MessageManageActivity.class);
        ListView list = (ListView) guestbook.findViewById(R.id.listView);
        AppDriver.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals(View.GONE, guestbook.findViewById(R.id.ll_notice).getVisibility());
        View first = row(list, 0);
        assertEquals("赵女士", text(first, R.id.tv_contact));
        assertEquals("13987654321", text(first, R.id.tv_phoneNumber));
        assertEquals("请联系我", text(first, R.id.tv_content));
        assertEquals("想合作", text(row(list, 1), R.id.tv_content));

        row(list, 1).findViewById(R.id.bt_reply).performClick();
        AppDriver.idle();
        ((EditText) latestDialog().findViewById(R.id.et_restinfo_pop_tel_content)).setText("明天联系您");
        dialogButton(R.id.my_dialog_right).performClick();
        AppDriver.waitUntil(() -> "明天联系您".equals(messageRow(older).getString("reply")));
        assertEquals("明天联系您", text(row(list, 1), R.id.tv_my_reply));

        row(list, 0).findViewById(R.id.bt_delet).performClick();
        AppDriver.waitUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals(1, new AVQuery<AVObject>("Message").whereEqualTo("owner", me).count());
        assertEquals("想合作", text(row(list, 0), R.id.tv_content));
    }

    /** Y9: my microsite and scenes pages open at the configured URLs filled with my zm. */
    @Test
    public void openMicrositeAndScenes() throws Exception {
        AVUser me = AppDriver.newUser(ME, "张三", 1);
        AppDriver.logIn(ME);
        String zm = me.getString("zm");
        MyTool tool = open(meTab(), R.id.fragment_my_ll_item_tool, MyTool.class);
        ActivityMyWebView site = open(tool, R.id.ll_myWeb, ActivityMyWebView.class);
        assertEquals("http://localhost/share/" + zm, loadedUrl(site));
        ActivityMyWebView scenes = open(tool, R.id.ll_myChangjing, ActivityMyWebView.class);
        assertEquals("http://localhost/scenes/" + zm, loadedUrl(scenes));
    }

    /** Y10: a WeChat article link from the clipboard opens the editor; other links are refused; share records are listed and deleted. */
    @Test
    public void shareAssistantAndRecords() throws Exception {
        AVUser me = AppDriver.newUser(ME, "张三", 1);
        AVObject first = shareRecord(me, "第一篇", "s1");
        nextMilli();
        shareRecord(me, "第二篇", "s2");
        nextSecond();
        AppDriver.logIn(ME);
        MyTool tool = open(meTab(), R.id.fragment_my_ll_item_tool, MyTool.class);
        ShareZhuShouActivity assistant = open(tool, R.id.ll_myShare, ShareZhuShouActivity.class);
        ClipboardManager clipboard = (ClipboardManager) assistant.getSystemService(Context.CLIPBOARD_SERVICE);

        clipboard.setPrimaryClip(ClipData.newPlainText("", "https://example.com/post/1"));
        assistant.findViewById(R.id.bt_copy).performClick();
        AppDriver.idle();
        assertEquals("仅支持微信公众号文章链接,请检查粘贴的链接", ShadowToast.getTextOfLatestToast());
        Intent none = shadowOf(assistant).peekNextStartedActivity();
        assertTrue(none == null || none.getComponent() == null);

        String link = "https://mp.weixin.qq.com/s/abc";
        clipboard.setPrimaryClip(ClipData.newPlainText("", link));
        assistant.findViewById(R.id.bt_copy).performClick();
        Intent editor = shadowOf(assistant).getNextStartedActivity();
        assertEquals(ActivityMyWebViewForShareZhuShou.class.getName(), editor.getComponent().getClassName());
        assertEquals("http://localhost/assistant/editor?src=" + URLEncoder.encode(link, "UTF-8")
                + "&st=" + AVUser.getCurrentUser().getSessionToken(), editor.getStringExtra("url"));

        ShareRecodeActivity records = open(assistant, R.id.tv_share_record, ShareRecodeActivity.class);
        ListView list = (ListView) records.findViewById(R.id.listview);
        AppDriver.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2 + list.getHeaderViewsCount());
        int header = list.getHeaderViewsCount();
        assertEquals("第二篇", text(row(list, header), R.id.share_recode_item_title));
        View oldest = row(list, header + 1);
        assertEquals("第一篇", text(oldest, R.id.share_recode_item_title));
        oldest.findViewById(R.id.share_recode_item_root).performLongClick();
        AppDriver.idle();
        clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "删除");
        AppDriver.waitUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        AppDriver.idle();
        assertEquals(0, new AVQuery<AVObject>("WXShareArticle").whereEqualTo("objectId", first.getObjectId()).count());
        assertEquals(1, new AVQuery<AVObject>("WXShareArticle").whereEqualTo("owner", me).count());
    }

    /** Y11: numbers suggested for a region are written to the phone's contacts within a quota, and "clear" removes them. */
    @Test
    public void wechatFansIntoContacts() throws Exception {
        AVUser me = AppDriver.newUser(ME, "张三", 1);
        for (String phone : new String[]{"13700000001", "13700000002", "13700000003"}) {
            setOnRow(AppDriver.newUser(phone, "深圳人", 1), "province", "广东", "city", "深圳");
        }
        setOnRow(AppDriver.newUser("13700000009", "北京人", 1), "province", "北京", "city", "朝阳");
        AppDriver.logIn(ME);
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        Contacts.add(RuntimeEnvironment.getApplication(), "老朋友", "13600000000", null);

        MyTool tool = open(meTab(), R.id.fragment_my_ll_item_tool, MyTool.class);
        AddFans fans = open(tool, R.id.ll_myWeChat, AddFans.class);
        ListView list = (ListView) fans.findViewById(R.id.fans_listview);
        AppDriver.waitUntil(() -> list.getAdapter().getCount() == 4);
        fans.findViewById(R.id.ll_choice_city).performClick();
        pickRegion(R.array.province_item, "广东", R.array.guangdong_province_item, "深圳");
        AppDriver.waitUntil(() -> list.getAdapter().getCount() == 3);
        assertEquals("广东深圳", text(fans, R.id.tv_select_city));
        assertEquals("立即加粉(3)", text(fans, R.id.tv_fanscount));
        View skipped = row(list, 2);
        String skippedPhone = text(skipped, R.id.tv_name);
        skipped.performClick();
        assertEquals("立即加粉(2)", text(fans, R.id.tv_fanscount));

        fans.findViewById(R.id.btn_addnow).performClick();
        AppDriver.waitUntil(() -> "清除数据(2)".equals(text(fans, R.id.tv_clear_data)));
        assertEquals("已获得2个加粉名额", text(latestDialog().findViewById(R.id.my_dialog_content), 0));
        List<String> names = Contacts.names(fans);
        assertEquals(3, names.size());
        assertTrue(names.contains("老朋友"));
        assertFalse(names.contains("zm" + skippedPhone));
        assertEquals(1, new AVQuery<AVObject>("WXFriendPermission").whereEqualTo("owner", me).count());

        fans.findViewById(R.id.btn_clear).performClick();
        AppDriver.waitUntil(() -> "清除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Arrays.asList("老朋友"), Contacts.names(fans));
    }

    // ---- helpers ----

    static ZhiMaiMainActivity meTab() {
        ZhiMaiMainActivity main = AppDriver.start(ZhiMaiMainActivity.class);
        main.findViewById(R.id.viewFourth).performClick();
        AppDriver.idle();
        return main;
    }

    /** Clicks the view with this id and starts the screen it opened. */
    static <T extends Activity> T open(Activity from, int id, Class<T> next) {
        from.findViewById(id).performClick();
        AppDriver.idle();
        return AppDriver.follow(from, next);
    }

    /** Hands the result the finished child set back to the screen that started it. */
    static void answer(Activity parent, Activity child) {
        ShadowActivity shadow = shadowOf(child);
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        AppDriver.idle();
    }

    /** Taps "from the gallery" and plays the gallery (a picture picked) and the crop screen (the crop written where asked). */
    static void pickFromGallery(Activity picker) throws Exception {
        picker.findViewById(R.id.btn_pick_photo).performClick();
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(picker.getContentResolver()).registerInputStream(picked, new java.io.ByteArrayInputStream(jpeg.toByteArray()));
        ShadowActivity.IntentForResult gallery = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        shadowOf(picker).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        AppDriver.idle();
        ShadowActivity.IntentForResult crop = shadowOf(picker).getNextStartedActivityForResult();
        Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream stream = new FileOutputStream(out.getPath())) {
            stream.write(jpeg.toByteArray());
        }
        shadowOf(picker).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        AppDriver.idle();
    }

    /** Turns the two wheels of the region popup shown last to this province and city and confirms. */
    static void pickRegion(int provinces, String province, int cities, String city) {
        android.content.res.Resources res = RuntimeEnvironment.getApplication().getResources();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((WheelView) popup.findViewById(R.id.city_left)).setCurrentItem(
                Arrays.asList(res.getStringArray(provinces)).indexOf(province));
        ((WheelView) popup.findViewById(R.id.city_right)).setCurrentItem(
                Arrays.asList(res.getStringArray(cities)).indexOf(city));
        popup.findViewById(R.id.bt_ok).performClick();
        AppDriver.idle();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        AppDriver.idle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View v, int id) {
        return ((TextView) (id == 0 ? v : v.findViewById(id))).getText().toString();
    }

    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The button with this id in the newest shown dialog that has it. */
    static View dialogButton(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            View v = shown.get(i).findViewById(id);
            if (v != null && shown.get(i).isShowing()) {
                return v;
            }
        }
        throw new AssertionError("no dialog with that button");
    }

    static void clickText(View root, String text) {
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

    static String loadedUrl(ActivityMyWebView page) {
        android.webkit.WebView web = findWebView(page.getWindow().getDecorView());
        return shadowOf(web).getLastLoadedUrl();
    }

    static android.webkit.WebView findWebView(View v) {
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

    /** Writes fields on a user's row on the server, as server data. */
    static void setOnRow(AVObject user, Object... keyValues) throws AVException {
        AVObject row = AVObject.createWithoutData("_User", user.getObjectId());
        for (int i = 0; i < keyValues.length; i += 2) {
            row.put((String) keyValues[i], keyValues[i + 1]);
        }
        row.save();
    }

    static AVObject userRow(AVObject user) throws AVException {
        return new AVQuery<AVObject>("_User").get(user.getObjectId());
    }

    static AVObject messageRow(AVObject message) throws AVException {
        return new AVQuery<AVObject>("Message").get(message.getObjectId());
    }

    /** A guestbook message as the microsite page leaves it. */
    static AVObject leaveMessage(AVObject owner, String contact, String phone, String content) throws AVException {
        AVObject m = new AVObject("Message");
        m.put("owner", AVObject.createWithoutData("_User", owner.getObjectId()));
        m.put("contact", contact);
        m.put("phoneNumber", phone);
        m.put("content", content);
        m.save();
        return m;
    }

    /** A share record as the share-assistant editor page writes it. */
    static AVObject shareRecord(AVObject owner, String title, String shortId) throws AVException {
        AVObject a = new AVObject("WXShareArticle");
        a.put("owner", AVObject.createWithoutData("_User", owner.getObjectId()));
        a.put("title", title);
        a.put("shortId", shortId);
        a.save();
        return a;
    }

    /** Lets the clock move on, so rows written one after the other differ in time. */
    static void nextMilli() {
        long now = System.currentTimeMillis();
        AppDriver.waitUntil(() -> System.currentTimeMillis() > now);
    }

    /** Lets the clock pass into the next second: lists query rows created up to "now" to the second. */
    static void nextSecond() {
        long second = System.currentTimeMillis() / 1000;
        AppDriver.waitUntil(() -> System.currentTimeMillis() / 1000 > second);
    }

    /** The phone's contacts: raw contacts and their data rows (name, number, email) as the provider keeps them. */
    public static class Contacts extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, x TEXT)");
            db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER,"
                    + " mimetype TEXT, data1 TEXT, data2 TEXT)");
            return true;
        }

        private static String table(Uri uri) {
            return uri.getPath().startsWith("/raw_contacts") ? "raw_contacts" : "data";
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query(table(uri), projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return ContentUris.withAppendedId(uri, db.insert(table(uri), "x", values));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            if (table(uri).equals("raw_contacts")) {
                Cursor c = db.query("raw_contacts", new String[]{"_id"}, selection, args, null, null, null);
                while (c.moveToNext()) {
                    db.delete("data", "raw_contact_id = ?", new String[]{c.getString(0)});
                }
                c.close();
            }
            return db.delete(table(uri), selection, args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update(table(uri), values, selection, args);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        static void add(Context context, String name, String phone, String email) {
            galmeto.imzhimai.com.zhimai.addfans.bean.Contact c = new galmeto.imzhimai.com.zhimai.addfans.bean.Contact();
            c.setName(name);
            c.setNumber(phone);
            c.setEmail(email);
            new galmeto.imzhimai.com.zhimai.addfans.manage.ContactsManager(context.getContentResolver()).addContact(c);
        }

        static List<String> names(Context context) {
            List<String> names = new ArrayList<String>();
            Cursor c = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[]{"data1"},
                    "mimetype = ?", new String[]{ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE}, null);
            while (c.moveToNext()) {
                names.add(c.getString(0));
            }
            c.close();
            return names;
        }
    }
}
