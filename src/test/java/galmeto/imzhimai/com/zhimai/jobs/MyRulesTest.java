/*
 * Drives the me-tab screens under Robolectric and checks the rules behind them: custom ZM number
 * rules, phone-number change checks, privacy levels, guestbook number masking, and the VIP and
 * fan-quota gates. Each test seeds its own users and rows through AppDriver's server helpers and
 * logs one of them in. It then clicks through the activities and checks the toasts, dialog texts,
 * started activities and the server rows that result. customZm, mobileOnProfile and startedScreen
 * are shared steps that open the custom-number screen, read a profile field, and look at the next
 * started activity without consuming it.
 */
package galmeto.imzhimai.com.zhimai.jobs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import galmeto.imzhimai.com.zhimai.AppDriver;
import galmeto.imzhimai.com.zhimai.PhoneBook;
import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.ZhiMaiMainActivity;
import galmeto.imzhimai.com.zhimai.activity.my.CustomZmhActivity;
import galmeto.imzhimai.com.zhimai.activity.my.MessageManageActivity;
import galmeto.imzhimai.com.zhimai.activity.my.MyTool;
import galmeto.imzhimai.com.zhimai.activity.my.SettingActivity;
import galmeto.imzhimai.com.zhimai.activity.my.SettingCountActivity;
import galmeto.imzhimai.com.zhimai.activity.my.SettingEditInformationActivity;
import galmeto.imzhimai.com.zhimai.activity.my.VeryNewTelActivity;
import galmeto.imzhimai.com.zhimai.activity.my.VeryfyNewTelSmsActivity;
import galmeto.imzhimai.com.zhimai.activity.my.vip.VipCenterActivity;
import galmeto.imzhimai.com.zhimai.addfans.AddFans;
import galmeto.imzhimai.com.zhimai.db.greendao.FriendDBHelper;

import static galmeto.imzhimai.com.zhimai.AppDriver.dialogButton;
import static galmeto.imzhimai.com.zhimai.AppDriver.dialogText;
import static galmeto.imzhimai.com.zhimai.AppDriver.meTab;
import static galmeto.imzhimai.com.zhimai.AppDriver.open;
import static galmeto.imzhimai.com.zhimai.AppDriver.row;
import static galmeto.imzhimai.com.zhimai.AppDriver.serverAdd;
import static galmeto.imzhimai.com.zhimai.AppDriver.serverRow;
import static galmeto.imzhimai.com.zhimai.AppDriver.serverWrite;
import static galmeto.imzhimai.com.zhimai.AppDriver.text;
import static galmeto.imzhimai.com.zhimai.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the me-tab jobs rest on: ZM number rules, phone-change checks, privacy levels, number masking, VIP gates. */
@RunWith(RobolectricTestRunner.class)
public class MyRulesTest {

    /**
     * Phone number of the logged-in user in most tests. phoneChangeChecks also expects it to stay
     * the bound mobilePhoneNumber, and privacyLevels expects it as the visible number.
     */
    private static final String ME = "13800000001";

    /** Only 6–12 digits pass the ZM number screen (5–12 at level 5); empty input, letters, separators and short numbers are refused before any server call. */
    @Test
    public void zmNumberFormat() throws Exception {
        AVUser me = AppDriver.newUser(ME, "张三", 1);
        String zm = me.getString("zm");
        // customZmNumberIsVipOnly shows that a non-VIP user gets a refusal dialog instead of the
        // custom-number screen, so VIP is set first.
        serverWrite(me, "vip", true);
        AppDriver.logIn(ME);
        ZhiMaiMainActivity main = meTab();
        CustomZmhActivity custom = customZm(main);
        // Each pair is an input and the toast it must produce: empty, a letter prefix, a
        // separator, and a five-digit number that is one short of the minimum of six.
        String[][] refused = {{"", "请输入自定义直脉号"}, {"zm8888", "直脉号只能为数字"}, {"123;456", "直脉号只能为数字"},
                {"12345", "靓号长度要大于等于6且小于等于12"}};
        for (String[] c : refused) {
            type(custom, R.id.ev_zmh, c[0]);
            AppDriver.click(custom, R.id.ll_send);
            // The input is the assertion message, so a failure names the case that broke.
            assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
            // No confirmation dialog may appear, which shows each input is refused locally before
            // any confirm-and-send step.
            assertFalse(c[0], dialogText(R.id.my_dialog_content) != null);
        }
        // After all four refusals the server still holds the number given at sign-up.
        assertEquals(zm, serverRow(me).getString("zm"));

        // Raising the level to 5 should lower the minimum length to five digits, so "12345" is
        // expected to pass below.
        serverWrite(me, "vl", 5);
        main.findViewById(R.id.viewFourth).performClick();
        // Clicking viewFourth again makes the app reload the user. The wait ensures the local
        // current user already holds vl 5 before a fresh custom-number screen is opened.
        AppDriver.waitUntil(() -> AVUser.getCurrentUser().getInt("vl") == 5);
        custom = customZm(main);
        type(custom, R.id.ev_zmh, "12345");
        custom.findViewById(R.id.ll_send).performClick();
        // Confirming the dialog sends the change; on success the screen finishes.
        dialogButton(R.id.my_dialog_right).performClick();
        AppDriver.waitUntil(custom::isFinishing);
        assertEquals("12345", serverRow(me).getString("zm"));
    }

    /** A number another user holds is refused by changeZMID; after one change the screen tells so and closes. */
    @Test
    public void zmNumberUniqueAndOnce() throws Exception {
        // This user's number is already taken, so choosing it must fail on the server side after
        // confirmation.
        String taken = AppDriver.newUser("13800000002", "李四", 1).getString("zm");
        AVUser me = AppDriver.newUser(ME, "张三", 1);
        serverWrite(me, "vip", true);
        AppDriver.logIn(ME);
        ZhiMaiMainActivity main = meTab();
        CustomZmhActivity custom = customZm(main);
        type(custom, R.id.ev_zmh, taken);
        custom.findViewById(R.id.ll_send).performClick();
        dialogButton(R.id.my_dialog_right).performClick();
        AppDriver.waitForToast("该直脉号已被占用");
        // After a refused number the screen stays open, so a second number can be tried on the
        // same screen.
        assertFalse(custom.isFinishing());
        type(custom, R.id.ev_zmh, "777777");
        custom.findViewById(R.id.ll_send).performClick();
        dialogButton(R.id.my_dialog_right).performClick();
        AppDriver.waitUntil(custom::isFinishing);
        assertEquals("777777", serverRow(me).getString("zm"));

        CustomZmhActivity again = customZm(main);
        // Lets the main looper run so the dialog raised on opening is shown before its text is
        // read.
        AppDriver.idle();
        assertEquals("你已经定制过直脉号!", dialogText(R.id.my_dialog_content));
        dialogButton(R.id.my_dialog_right).performClick();
        // Confirming the "already customised" dialog closes the screen without offering input.
        assertTrue(again.isFinishing());
    }

    /** A new number must have 11 characters and be unused; a wrong SMS code leaves the bound number as it was. */
    @Test
    public void phoneChangeChecks() throws Exception {
        // Registers 13800000002 so it counts as an already-registered number below.
        AppDriver.newUser("13800000002", "李四", 1);
        AVUser me = AppDriver.newUser(ME, "张三", 1);
        AppDriver.logIn(ME);
        SettingActivity settings = open(meTab(), R.id.fragment_my_ll_item9_setting, SettingActivity.class);
        SettingCountActivity account = open(settings, R.id.fragment_my_ll_item3_quesstion, SettingCountActivity.class);
        account.findViewById(R.id.setting_count_tel).performClick();
        // The account screen asks for confirmation before leading to the new-number screen.
        dialogButton(R.id.my_dialog_right).performClick();
        VeryNewTelActivity newTel = AppDriver.follow(account, VeryNewTelActivity.class);

        // Ten digits, one short of the eleven required, so the local check refuses it.
        type(newTel, R.id.ev_new_tel, "1390000000");
        AppDriver.click(newTel, R.id.bt_tel_verify);
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        type(newTel, R.id.ev_new_tel, "13800000002");
        newTel.findViewById(R.id.bt_tel_verify).performClick();
        // The registered number is refused by a server lookup, so the test waits for the toast
        // instead of reading it at once.
        AppDriver.waitForToast("该手机号码已经注册");
        assertFalse(startedScreen(newTel));

        type(newTel, R.id.ev_new_tel, "13900000009");
        newTel.findViewById(R.id.bt_tel_verify).performClick();
        // An unused eleven-digit number moves on to the SMS screen; startedScreen only peeks, so
        // follow can still take the same intent.
        AppDriver.waitUntil(() -> startedScreen(newTel));
        VeryfyNewTelSmsActivity sms = AppDriver.follow(newTel, VeryfyNewTelSmsActivity.class);
        // Waits until a code has been recorded for the new number, i.e. the SMS send has happened.
        AppDriver.waitUntil(() -> LocalServer.lastSmsCode("13900000009") != null);
        // Chooses a code guaranteed to differ from the real one: if the real code is 000000 it
        // uses 111111, otherwise 000000.
        String wrong = LocalServer.lastSmsCode("13900000009").equals("000000") ? "111111" : "000000";
        type(sms, R.id.code_sms_regist, wrong);
        sms.findViewById(R.id.tel_verify).performClick();
        AppDriver.waitForToast("验证码不正确");
        assertFalse(sms.isFinishing());
        // A wrong code must leave the bound number unchanged on the server.
        assertEquals(ME, serverRow(me).getString("mobilePhoneNumber"));
    }

    /** Privacy 0 shows my numbers to all, 1 to friends only ("仅好友可见"), 2 to nobody ("保密"); I always see my own. */
    @Test
    public void privacyLevels() throws Exception {
        AVUser me = AppDriver.newUser(ME, "张三", 1);
        // serverWrite takes key/value pairs, here the qq and wx fields.
        serverWrite(me, "qq", "10001", "wx", "zs_wx");
        AVUser friend = AppDriver.newUser("13800000002", "李四", 1);
        AppDriver.newUser("13800000003", "王五", 1);
        AppDriver.friends(me, friend);
        // Row index is the privacy level; the columns are what a stranger sees for mobile, what a
        // stranger sees for QQ, and what a friend sees for mobile. For example, at level 1 a
        // stranger sees "仅好友可见" twice and the friend sees ME.
        String[][] seen = {{ME, "10001", ME}, {"仅好友可见", "仅好友可见", ME}, {"保密", "保密", "保密"}};

        // 王五 is not linked to me, so these views are a stranger's.
        AppDriver.logIn("13800000003");
        AppDriver.start(ZhiMaiMainActivity.class);
        for (int level = 0; level < 3; level++) {
            // The level is written before each read; mobileOnProfile opens a fresh profile, so
            // every read reflects the level just written.
            serverWrite(me, "userInfoPrivacy", level);
            assertEquals("stranger, level " + level, seen[level][0], mobileOnProfile(me, R.id.textViewMblNo));
            assertEquals("stranger, level " + level, seen[level][1], mobileOnProfile(me, R.id.textViewQQ));
        }
        AVUser.logOut();
        AppDriver.logIn("13800000002");
        AppDriver.start(ZhiMaiMainActivity.class);
        // The friend's local friend table must contain me first, otherwise the friend's view could
        // match the stranger's.
        AppDriver.waitUntil(() -> FriendDBHelper.getInstance().isFriend(me.getObjectId()));
        for (int level = 0; level < 3; level++) {
            serverWrite(me, "userInfoPrivacy", level);
            assertEquals("friend, level " + level, seen[level][2], mobileOnProfile(me, R.id.textViewMblNo));
        }
        AVUser.logOut();
        AppDriver.logIn(ME);
        // The last level written was 2 (hidden from all), yet the owner still sees the number.
        assertEquals(ME, mobileOnProfile(me, R.id.textViewMblNo));
    }

    /** A non-VIP owner sees the VIP notice, numbers masked after the first three digits, and reply leads to the VIP centre. */
    @Test
    public void guestbookForNonVip() throws Exception {
        AVUser me = AppDriver.newUser(ME, "张三", 1);
        // Nine-, ten- and eleven-digit numbers, each masked differently by length.
        String[] numbers = {"012345678", "0123456789", "13812345678"};
        AVObject first = null;
        for (String number : numbers) {
            AVObject m = serverAdd("Message", "owner", me, "contact", "访客", "phoneNumber", number, "content", "留言" + number);
            // Keeps the first message created, the nine-digit one, whose reply field is checked at
            // the end.
            first = first == null ? m : first;
        }
        AppDriver.nextSecond();
        AppDriver.logIn(ME);
        MessageManageActivity guestbook = open(meTab(), R.id.fragment_my_ll_item_liuyan, MessageManageActivity.class);
        ListView list = (ListView) guestbook.findViewById(R.id.listView);
        AppDriver.waitForRows(list, 3);
        View notice = guestbook.findViewById(R.id.ll_notice);
        assertEquals(View.VISIBLE, notice.getVisibility());
        // The notice background is fully opaque, so the rows behind it can't be read.
        assertEquals("the notice hides the list", 0xFF, Color.alpha(((ColorDrawable) notice.getBackground()).getColor()));
        // Rows come newest first, so row 0 is the eleven-digit number. It keeps the first 3
        // digits, then 3 stars and the last 5: 138 + *** + 45678.
        assertEquals("138***45678", text(row(list, 0), R.id.tv_phoneNumber));
        // Ten digits keep 3 digits, then 3 stars and the last 2: "0123456789" becomes "012***89".
        assertEquals("012***89", text(row(list, 1), R.id.tv_phoneNumber));
        // Nine digits keep 3 digits, then 2 stars and the last 1: "012345678" becomes "012**8".
        assertEquals("012**8", text(row(list, 2), R.id.tv_phoneNumber));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.bt_contact).getVisibility());

        // Row 2 is the first message created, so the final check reads that same row from the
        // server.
        row(list, 2).findViewById(R.id.bt_reply).performClick();
        AppDriver.idle();
        assertEquals("开通会员可查看联系方式和回复留言", dialogText(R.id.my_dialog_content));
        dialogButton(R.id.my_dialog_right).performClick();
        assertEquals(VipCenterActivity.class.getName(), shadowOf(guestbook).getNextStartedActivity().getComponent().getClassName());
        // The VIP gate stops the reply: the first message still has no reply.
        assertNull(new AVQuery<AVObject>("Message").get(first.getObjectId()).getString("reply"));
    }

    /** VIP gates: "开通VIP" shows and a custom ZM number is refused for a non-VIP user (from the profile and the account screen), both leading to the VIP centre. */
    @Test
    public void customZmNumberIsVipOnly() throws Exception {
        AppDriver.newUser(ME, "张三", 1);
        AppDriver.logIn(ME);
        ZhiMaiMainActivity main = meTab();
        // A non-VIP user sees the "开通VIP" entry on the me tab.
        assertEquals(View.VISIBLE, main.findViewById(R.id.fragment_goVip).getVisibility());
        SettingEditInformationActivity edit = open(main, R.id.ll_myEdite, SettingEditInformationActivity.class);
        SettingCountActivity account = open(open(main, R.id.fragment_my_ll_item9_setting, SettingActivity.class),
                R.id.fragment_my_ll_item3_quesstion, SettingCountActivity.class);
        // Each entry pairs a screen with the view that asks for a custom number, so both entry
        // points are checked against the same dialog and target.
        for (Object[] entry : new Object[][]{{edit, R.id.ll_zmh}, {account, R.id.setting_count_zmh}}) {
            Activity screen = (Activity) entry[0];
            screen.findViewById((Integer) entry[1]).performClick();
            AppDriver.idle();
            assertEquals("仅有VIP会员可以自定义直脉号", dialogText(R.id.my_dialog_content));
            dialogButton(R.id.my_dialog_right).performClick();
            // getNextStartedActivity consumes the intent; each screen is checked once.
            assertEquals(VipCenterActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** Past the daily fan quota a non-VIP user gets "加粉名额不够" leading to the VIP centre and no contact is written. */
    @Test
    public void fanQuotaForNonVip() throws Exception {
        AVUser me = AppDriver.newUser(ME, "张三", 1);
        for (String phone : new String[]{"13700000001", "13700000002"}) {
            AppDriver.newUser(phone, "深圳人", 1);
        }
        // 19 adds already used today; with a daily limit of 20 only 1 slot is left.
        serverAdd("WXFriendPermission", "owner", me, "count", 19);
        AppDriver.logIn(ME);
        PhoneBook.install();
        AddFans fans = open(open(meTab(), R.id.fragment_my_ll_item_tool, MyTool.class), R.id.ll_myWeChat, AddFans.class);
        ListView list = (ListView) fans.findViewById(R.id.fans_listview);
        // Two candidates are listed, one more than the single remaining slot (20 − 19 = 1), so
        // "add now" must be refused.
        AppDriver.waitForRows(list, 2);

        fans.findViewById(R.id.btn_addnow).performClick();
        // Waits for the dialog carrying this title, since a dialog with other text could be shown
        // first.
        AppDriver.waitUntil(() -> dialogText(R.id.my_dialog_content) != null && "加粉名额不够".equals(dialogText(R.id.my_dialog_title)));
        assertEquals("非会员每天最多可加粉20人，今天还可加1人，开通会员不受限制", dialogText(R.id.my_dialog_content));
        dialogButton(R.id.my_dialog_right).performClick();
        assertEquals(VipCenterActivity.class.getName(), shadowOf(fans).getNextStartedActivity().getComponent().getClassName());
        // Refusal writes no contact to the installed phone book.
        assertTrue(PhoneBook.names().isEmpty());
    }

    /**
     * Opens fresh edit-information and custom-number screens on each call, so the custom-number
     * screen re-reads the current user's state.
     */
    private static CustomZmhActivity customZm(ZhiMaiMainActivity main) {
        SettingEditInformationActivity edit = open(main, R.id.ll_myEdite, SettingEditInformationActivity.class);
        return open(edit, R.id.ll_zmh, CustomZmhActivity.class);
    }

    /** The text a stranger/friend/me sees in one contact field of the user's profile page. */
    private static String mobileOnProfile(AVUser user, int field) {
        // Opens a new profile page for each read, so its content follows the server state at that
        // moment.
        return text(AppDriver.profileOf(user), field);
    }

    private static boolean startedScreen(Activity from) {
        // peekNextStartedActivity leaves the intent queued, so this can be polled and the screen
        // still followed afterwards.
        Intent next = shadowOf(from).peekNextStartedActivity();
        return next != null && next.getComponent() != null;
    }
}
