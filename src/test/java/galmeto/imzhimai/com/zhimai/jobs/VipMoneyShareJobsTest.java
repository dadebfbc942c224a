/*
 * Robolectric tests of the VIP, promotion-money and sharing features, each run from the me tab the
 * way a user taps through it. Helpers seed server rows (invitations, Benefit income, BankCard,
 * Article), find views, force a RecyclerView layout and read QR codes. Results are read from
 * library test hooks: OnekeyShare.getShown for share sheets, ShareSDK.getShares for finished
 * shares, AVIMConversation.getSentMessages for chat messages and LocalServer.lastSmsCode for SMS
 * codes. Server data is always written before logIn or before the screen that reads it is opened,
 * since screens load on open.
 */
package galmeto.imzhimai.com.zhimai.jobs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.LocalServer;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.pingplusplus.android.PaymentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import galmeto.imzhimai.com.zhimai.AppDriver;
import galmeto.imzhimai.com.zhimai.Global;
import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.GalmeTo;
import galmeto.imzhimai.com.zhimai.activity.ZhiMaiMainActivity;
import galmeto.imzhimai.com.zhimai.activity.commen.CheckPeopleShareMsgActivity;
import galmeto.imzhimai.com.zhimai.activity.commen.SettingEditInformationEwmCardActivity;
import galmeto.imzhimai.com.zhimai.activity.dynamic.ActivityDynamicList;
import galmeto.imzhimai.com.zhimai.activity.dynamic.ActivityMyWebViewForShareZhuShou;
import galmeto.imzhimai.com.zhimai.activity.message.ShareMsgListActivity;
import galmeto.imzhimai.com.zhimai.activity.my.SettingEditInformationActivity;
import galmeto.imzhimai.com.zhimai.activity.my.extension.AddBankCardActivity;
import galmeto.imzhimai.com.zhimai.activity.my.extension.AddCardMsgActivity;
import galmeto.imzhimai.com.zhimai.activity.my.extension.CheckBankCardActivity;
import galmeto.imzhimai.com.zhimai.activity.my.extension.DelCardActivity;
import galmeto.imzhimai.com.zhimai.activity.my.extension.ExtensionActivity;
import galmeto.imzhimai.com.zhimai.activity.my.extension.ExtensionMsgActivity;
import galmeto.imzhimai.com.zhimai.activity.my.extension.GetAndSetMoneyActivity;
import galmeto.imzhimai.com.zhimai.activity.my.extension.GetMoneyActivity;
import galmeto.imzhimai.com.zhimai.activity.my.extension.GetMoneyReturnActivity;
import galmeto.imzhimai.com.zhimai.activity.my.vip.AddMoneyActivity;
import galmeto.imzhimai.com.zhimai.activity.my.vip.PayVipMoneyActivity;
import galmeto.imzhimai.com.zhimai.activity.my.vip.SearchPayHistoryActivity;
import galmeto.imzhimai.com.zhimai.activity.my.vip.VipCenterActivity;
import galmeto.imzhimai.com.zhimai.activity.people.PeopleMsgActivity;
import galmeto.imzhimai.com.zhimai.activity.people.PeopleSetActivity;
import galmeto.imzhimai.com.zhimai.db.greendao.FriendDBHelper;
import galmeto.imzhimai.com.zhimai.db.greendao.FriendRequestDBHelper;
import galmeto.imzhimai.com.zhimai.typemessage.AVIMMingPianMessage;
import galmeto.imzhimai.com.zhimai.typemessage.AVIMMsgMessage;
import galmeto.imzhimai.com.zhimai.view.PullRecycler;

import static galmeto.imzhimai.com.zhimai.AppDriver.row;
import static galmeto.imzhimai.com.zhimai.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The VIP, promotion-money and sharing jobs, run from the me tab as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class VipMoneyShareJobsTest {

    /**
     * The logged-in user's phone. The SMS toasts and the prefilled card-holder field are asserted
     * against it.
     */
    private static final String PHONE = "13900000001";

    /** A view of the me tab (the hidden feed has views with the same ids). */
    private static View meView(ZhiMaiMainActivity main, int id) {
        // Resolves the id inside the view of the fragment tagged "3". A plain activity-wide
        // findViewById could return the view with the same id in the hidden feed.
        return main.getSupportFragmentManager().findFragmentByTag("3").getView().findViewById(id);
    }

    /** The payment screen the app started, run; its answer handed back to the app. */
    private static void payWithStandIn(Activity payScreen) {
        // Takes the intent the pay screen started for result; this consumes it, so a later call
        // sees only newer starts. The checks require the WXPayEntryActivity of the app's own
        // package and an unpaid charge in the CHARGE extra.
        Intent charge = shadowOf(payScreen).getNextStartedActivityForResult().intent;
        assertEquals(payScreen.getPackageName() + ".wxapi.WXPayEntryActivity", charge.getComponent().getClassName());
        assertTrue(charge.getStringExtra("com.pingplusplus.android.PaymentActivity.CHARGE").contains("\"paid\":false"));
        // Runs PaymentActivity with that charge and returns its result code and intent to the pay
        // screen through receiveResult. The idle lets the app's result handling, such as the
        // failure toast, run before the caller asserts.
        PaymentActivity billing = Robolectric.buildActivity(PaymentActivity.class, charge).setup().get();
        shadowOf(payScreen).receiveResult(charge, shadowOf(billing).getResultCode(), shadowOf(billing).getResultIntent());
        AppDriver.idle();
    }

    /** A user who registers with the invitation code of another (the server's invite rule). */
    private static AVUser invited(String phone, String name, AVUser inviter) throws Exception {
        // The InviteCode row carrying the inviter's zm must exist before newUser, so that
        // registration links the new user to the inviter.
        AppDriver.serverAdd("InviteCode", "phone", phone, "ic", AppDriver.zm(inviter));
        return AppDriver.newUser(phone, name, 2);
    }

    /**
     * My promotion team on the server: I was invited by 李四; I brought in 王五 (VIP) and 赵六, and
     * 赵六 brought in 钱七 (my second level). I am logged in.
     */
    private static void promotionTeam() throws Exception {
        AVUser inviter = AppDriver.newUser("13900000009", "李四", 1);
        AVUser me = invited(PHONE, "张三", inviter);
        AVUser vip = invited("13900000002", "王五", me);
        AppDriver.serverWrite(vip, "vip", true);
        AVUser plain = invited("13900000003", "赵六", me);
        invited("13900000004", "钱七", plain);
        AppDriver.logIn(PHONE);
    }

    /** My balance on the server: income rows only (yuan). */
    private static void earned(int... amounts) throws Exception {
        for (int amount : amounts) {
            // Each amount becomes a separate Benefit row. For example, earned(500, 750) gives a
            // balance of 1250 when there are no withdrawals.
            AppDriver.serverAdd("Benefit", "owner", AVUser.getCurrentUser(), "amount", amount, "desc", "推广奖励");
        }
    }

    /** A card of mine already on the server. */
    private static void serverCard(String cardNo, String bank, String bankName) throws Exception {
        AppDriver.serverAdd("BankCard", "owner", AVUser.getCurrentUser(), "cardNo", cardNo, "bank", bank,
                "bankName", bankName, "accountName", "张三", "phoneNumber", PHONE);
    }

    /** Articles I published, oldest first, as the server stores them. */
    private static void published(String... texts) throws Exception {
        for (String t : texts) {
            AppDriver.serverAdd("Article", "owner", AVUser.getCurrentUser(), "text", t);
        }
    }

    /** Me → 动态: my dynamics, once at least `rows` rows are laid out. */
    private static RecyclerView myDynamics(ZhiMaiMainActivity main, int rows) {
        // Robolectric gives the RecyclerView no real layout pass, so each poll lays it out by hand
        // before counting its children, until `rows` rows exist.
        ActivityDynamicList dynamics = AppDriver.open(main, R.id.fragment_my_ll_item1_dt, ActivityDynamicList.class);
        RecyclerView recycler = ((PullRecycler) dynamics.findViewById(R.id.pullRecycler)).recyclerView;
        AppDriver.waitUntil(() -> {
            layOut(recycler);
            return recycler.getChildCount() >= rows;
        });
        return recycler;
    }

    private static void layOut(View view) {
        // The width is exactly 1080 and the height at most 1920*4 = 7680, which leaves room for
        // several rows. layout then uses whatever height was measured.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920 * 4, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
    }

    /** The share sheet the app showed last. */
    private static OnekeyShare sheet() {
        // Asserts that a sheet was shown, so a missing sheet fails here rather than as an
        // IndexOutOfBoundsException.
        List<OnekeyShare> shown = OnekeyShare.getShown();
        assertFalse(shown.isEmpty());
        return shown.get(shown.size() - 1);
    }

    /** The me tab once the app has synced my friends into its local table. */
    private static ZhiMaiMainActivity meTabWithFriends(int count) {
        ZhiMaiMainActivity main = AppDriver.meTab();
        // Waits until the local friend table holds `count` friends, so that friend pickers opened
        // afterwards already list them.
        AppDriver.waitUntil(() -> FriendDBHelper.getInstance(GalmeTo.app).loadAll().size() == count);
        return main;
    }

    /** The 1:1 conversation of two users on the IM server. */
    private static String chatOf(AVUser a, AVUser b) throws Exception {
        // Scans every _Conversation row for one whose member list "m" has exactly two ids, both of
        // the given users. The first match is returned; no match fails the test.
        for (AVObject c : new AVQuery<AVObject>("_Conversation").find()) {
            List<?> members = c.getList("m");
            if (members.size() == 2 && members.contains(a.getObjectId()) && members.contains(b.getObjectId())) {
                return c.getObjectId();
            }
        }
        throw new AssertionError("no conversation");
    }

    /** In CheckPeopleShareMsgActivity: taps the friend with this name once the list has loaded. */
    private static void pickFriend(CheckPeopleShareMsgActivity picker, String name) {
        ListView friendsList = (ListView) picker.findViewById(R.id.pb_listvew);
        // A one-element array lets the lambda store the index. If the name appears on more than
        // one row, the last match wins, and polling continues until a match exists.
        int[] at = {-1};
        AppDriver.waitUntil(() -> {
            for (int i = 0; i < friendsList.getAdapter().getCount(); i++) {
                if (name.equals(text(row(friendsList, i), R.id.contacts_name))) {
                    at[0] = i;
                }
            }
            return at[0] >= 0;
        });
        AppDriver.tapRow(friendsList, at[0]);
    }

    /** The text a QR code image shows, read as a phone camera would. */
    private static String qrText(ImageView image) throws Exception {
        // Expects a BitmapDrawable. Pixels are copied row by row into a w*h array, then turned
        // into luminance, binarized and decoded with ZXing. decode throws when no QR code is
        // found.
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
    }

    /** The VIP centre shows "not a member", then my expiry date once I am VIP, or that it is unknown. */
    @Test
    public void v1_vipCentreShowsMyStatus() throws Exception {
        AVUser me = AppDriver.newUser(PHONE, "张三", 1);
        AppDriver.logIn(PHONE);
        ZhiMaiMainActivity main = AppDriver.meTab();
        main.findViewById(R.id.fragment_my_ll_item7_member).performClick();
        // Before any VIP data, the centre's title line shows the not-a-member text.
        assertEquals("开通VIP会员", text(AppDriver.follow(main, VipCenterActivity.class), R.id.textViewName));

        Date expiry = new SimpleDateFormat("yyyy-MM-dd").parse("2031-05-06");
        AppDriver.serverWrite(me, "vip", true, "vipExpiredAt", expiry);
        // Tapping the me tab again reloads the current user from the server. The test waits for
        // the vip flag before reopening the centre, which then shows the expiry date formatted as
        // year, month and day.
        main.findViewById(R.id.viewFourth).performClick();
        AppDriver.waitUntil(() -> AVUser.getCurrentUser().getBoolean("vip"));
        main.findViewById(R.id.fragment_my_ll_item7_member).performClick();
        assertEquals("2031年05月06日到期", text(AppDriver.follow(main, VipCenterActivity.class), R.id.textViewName));

        // With vip still set but no expiry stored, the centre must show the unknown-expiry text
        // instead.
        AppDriver.serverWrite(me, "vipExpiredAt", null);
        main.findViewById(R.id.viewFourth).performClick();
        AppDriver.waitUntil(() -> AVUser.getCurrentUser().getDate("vipExpiredAt") == null);
        main.findViewById(R.id.fragment_my_ll_item7_member).performClick();
        assertEquals("到期时间不确定", text(AppDriver.follow(main, VipCenterActivity.class), R.id.textViewName));
    }

    /** Products listed, buyVip for the one picked, the unpaid answer shown; the order listed and paid again. */
    @Test
    public void v2_buyVipAndPayAnOrderAgain() throws Exception {
        AVUser me = AppDriver.newUser(PHONE, "张三", 1);
        AppDriver.logIn(PHONE);
        ZhiMaiMainActivity main = AppDriver.meTab();
        VipCenterActivity centre = AppDriver.open(main, R.id.fragment_my_ll_item7_member, VipCenterActivity.class);
        AddMoneyActivity products = AppDriver.open(centre, R.id.layoutNext, AddMoneyActivity.class);
        ListView list = (ListView) products.findViewById(R.id.listView);
        // Three products are listed, and position 1 is picked. The pay screen must show that
        // product's name and price.
        AppDriver.waitForRows(list, 3);
        assertEquals("会员购买", text(products, R.id.textViewTitle));
        list.performItemClick(list.getChildAt(1), 1, 0);
        PayVipMoneyActivity pay = AppDriver.open(products, R.id.layoutNext, PayVipMoneyActivity.class);
        assertEquals("季度会员", text(pay, R.id.textViewTitle2));
        assertEquals("¥72.00", text(pay, R.id.textViewMoney));
        pay.findViewById(R.id.layoutWeiXinPay).performClick();
        // Pressing WeChat pay first creates one Order for me. The order references the picked
        // product, uses channel "wx", and starts the payment intent for result.
        AppDriver.waitUntil(() -> shadowOf(pay).peekNextStartedActivityForResult() != null);
        List<AVObject> orders = new AVQuery<AVObject>("Order").whereEqualTo("owner", me).find();
        assertEquals(1, orders.size());
        assertEquals("5f0c00000000000000000102", orders.get(0).getAVObject("product").getObjectId());
        assertEquals("wx", orders.get(0).getString("channel"));
        // The charge is unpaid, so the answer handed back from PaymentActivity produces the
        // failure toast.
        payWithStandIn(pay);
        assertEquals("支付失败。", ShadowToast.getTextOfLatestToast());

        // The pay-history screen lists the order. Tapping it opens the pay screen for the same
        // product.
        SearchPayHistoryActivity history = AppDriver.open(centre, R.id.layoutRight, SearchPayHistoryActivity.class);
        ListView rows = (ListView) history.findViewById(R.id.listView);
        AppDriver.waitForRows(rows, 1);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        PayVipMoneyActivity again = AppDriver.follow(history, PayVipMoneyActivity.class);
        assertEquals("季度会员", text(again, R.id.textViewTitle2));
        again.findViewById(R.id.layoutZhiFuBaoPay).performClick();
        AppDriver.waitUntil(() -> shadowOf(again).peekNextStartedActivityForResult() != null);
        Intent charge = shadowOf(again).getNextStartedActivityForResult().intent;
        // The Alipay charge carries the id of the existing order, so paying again reuses it rather
        // than creating a second one.
        assertTrue(charge.getStringExtra("com.pingplusplus.android.PaymentActivity.CHARGE").contains(orders.get(0).getObjectId()));
        Intent paid = new Intent().putExtra("pay_result", "success");
        shadowOf(again).receiveResult(charge, Activity.RESULT_OK, paid);
        // A success answer is handed back, and the main looper is advanced 10 seconds so delayed
        // checks run. The server order is still unpaid, so the not-yet-paid toast appears and the
        // order count stays 1.
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        AppDriver.waitForToast("订单尚未支付");
        assertEquals(1, new AVQuery<AVObject>("Order").whereEqualTo("owner", me).find().size());
    }
    /** The label under an earnings or count tile's number. */
    private static String labelOf(Activity screen, int numberId) {
        // A tile is the number view and its label in one parent, with the label as child 1.
        // Checking labels ties each number to what it means, whatever the view id says.
        ViewGroup tile = (ViewGroup) screen.findViewById(numberId).getParent();
        return ((TextView) tile.getChildAt(1)).getText().toString();
    }

    /** The earnings tiles, each under the label of what it shows, the counts, and the ledger newest first. */
    @Test
    public void e1_promotionEarningsAndLedger() throws Exception {
        promotionTeam();
        AVUser me = AVUser.getCurrentUser();
        // Income is 150 + 1200 = 1350, all created today, so the total and today's tiles both show
        // 1,350.00. One withdrawal of 100 leaves 1350 - 100 = 1250 available.
        AppDriver.serverAdd("Benefit", "owner", me, "amount", 150, "desc", "王五开通会员奖励");
        AppDriver.serverAdd("Benefit", "owner", me, "amount", 1200, "desc", "赵六开通会员奖励");
        AppDriver.serverAdd("Withdraw", "owner", me, "amount", 100, "bankName", "工商银行", "cardNo", "0123", "status", "已到账");
        ExtensionActivity ext = AppDriver.promotionScreen();
        assertEquals("¥1,350.00", text(ext, R.id.textViewAllGetMoney));
        assertEquals("¥1,350.00", text(ext, R.id.textViewGetMoneytoday));
        assertEquals("¥1,250.00", text(ext, R.id.textViewHaveGetMoney));
        assertEquals("¥100.00", text(ext, R.id.textViewOverGetMoney));
        // Counts by label: 1 member with VIP (王五), and 2 without (赵六 on my first level, 钱七 on my
        // second).
        assertEquals("1", text(ext, R.id.textViewAllCount));
        assertEquals("2", text(ext, R.id.textViewVipCount));
        assertEquals("累计收益", labelOf(ext, R.id.textViewAllGetMoney));
        assertEquals("今日收益", labelOf(ext, R.id.textViewGetMoneytoday));
        assertEquals("已提现", labelOf(ext, R.id.textViewOverGetMoney));
        assertEquals("可提现", labelOf(ext, R.id.textViewHaveGetMoney));
        assertEquals("已开通会员", labelOf(ext, R.id.textViewAllCount));
        assertEquals("未开通会员", labelOf(ext, R.id.textViewVipCount));

        GetAndSetMoneyActivity ledger = AppDriver.open(ext, R.id.layoutAllGetMoney, GetAndSetMoneyActivity.class);
        assertEquals("当前可提取现金：¥1,250.00", text(ledger, R.id.textViewCanGetMoney));
        ListView list = (ListView) ledger.findViewById(R.id.listView);
        // The ledger lists income and withdrawals newest first, so the withdrawal created last is
        // row 0, followed by the two income rows in reverse order of creation.
        AppDriver.waitForRows(list, 3);
        // A withdrawal row shows the bank name and the card tail, a minus sign before the amount,
        // and its server status.
        assertEquals("提现至工商银行(尾号0123)", text(row(list, 0), R.id.textViewTitle));
        assertEquals("-¥100.00", text(row(list, 0), R.id.textViewMoney));
        assertEquals("已到账", text(row(list, 0), R.id.textViewState));
        assertEquals("赵六开通会员奖励", text(row(list, 1), R.id.textViewTitle));
        assertEquals("¥1,200.00", text(row(list, 1), R.id.textViewMoney));
        assertEquals("王五开通会员奖励", text(row(list, 2), R.id.textViewTitle));
    }

    /** The invitation link ending in /invite?ic=<my zm> reaches the share stand-in. */
    @Test
    public void e2_inviteLinkShared() throws Exception {
        AVUser me = AppDriver.newUser(PHONE, "张三", 1);
        AppDriver.logIn(PHONE);
        ExtensionActivity ext = AppDriver.promotionScreen();
        ext.findViewById(R.id.layoutGoToSend).performClick();
        // The invite entry shows exactly one sheet. Picking Moments shares a link whose host
        // starts with m and six digits and whose ic parameter is my zm.
        assertEquals(1, OnekeyShare.getShown().size());
        assertTrue(OnekeyShare.getShown().get(0).pick(WechatMoments.NAME));
        AppDriver.idle();
        Platform.ShareParams shared = ShareSDK.getShares().get(0);
        assertEquals(WechatMoments.NAME, shared.getPlatform());
        assertTrue(shared.getUrl(), shared.getUrl().matches("http://m[0-9]{6}\\.localhost/invite\\?ic=" + AppDriver.zm(me)));
        assertEquals("邀请你加入人脉圈", shared.getTitle());
        assertEquals("用我的邀请码注册，一起拓展人脉。", shared.getText());
        // This sheet has no in-app friend entry, so clicking that custom logo returns false.
        assertFalse(OnekeyShare.getShown().get(0).clickCustomerLogo("直脉好友"));
    }

    /** The people I brought in on two levels, VIP or not, each row opening the person tapped (also with a friend request of mine pending), and my inviter's profile. */
    @Test
    public void e3_peopleIBroughtInAndMyInviter() throws Exception {
        AVUser stranger = AppDriver.newUser("13900000005", "孙八", 1);
        promotionTeam();
        // An outgoing request to an unrelated user is pending. After waiting until it is in the
        // local request table, the rows below must still open the tapped person's profile.
        AppDriver.friendRequest(AVUser.getCurrentUser(), stranger, "你好");
        ExtensionActivity ext = AppDriver.promotionScreen();
        AppDriver.waitUntil(() -> FriendRequestDBHelper.getInstance(GalmeTo.app).loadAll().size() == 1);
        // The non-VIP count tile opens the member list on my first level, which shows 赵六. The two
        // tab labels show one person on each level.
        ext.findViewById(R.id.layoutVipCount).performClick();
        ExtensionMsgActivity people = AppDriver.follow(ext, ExtensionMsgActivity.class);
        ListView list = (ListView) people.findViewById(R.id.listView);
        AppDriver.waitForRows(list, 1);
        assertEquals("赵六", text(row(list, 0), R.id.textViewName));
        AppDriver.waitUntil(() -> text(people, R.id.textViewVip).equals("二级（1）"));
        assertEquals("一级（1）", text(people, R.id.textViewAll));
        // Switching to the second level lists 钱七. A tap on that row starts PeopleMsgActivity with
        // that user's object id in the "userId" extra.
        people.findViewById(R.id.textViewVip).performClick();
        AppDriver.waitUntil(() -> text(row(list, 0), R.id.textViewName).equals("钱七"));
        AppDriver.tapRow(list, 0);
        AppDriver.idle();
        Intent profile = shadowOf(people).getNextStartedActivity();
        assertEquals(PeopleMsgActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(new AVQuery<AVObject>("_User").whereEqualTo("name", "钱七").getFirst().getObjectId(),
                profile.getStringExtra("userId"));

        // The VIP count tile opens the list with the one VIP, 王五.
        ExtensionMsgActivity vips = AppDriver.open(ext, R.id.layoutALlCount, ExtensionMsgActivity.class);
        ListView vipList = (ListView) vips.findViewById(R.id.listView);
        AppDriver.waitForRows(vipList, 1);
        assertEquals("王五", text(row(vipList, 0), R.id.textViewName));

        assertEquals(View.VISIBLE, ext.findViewById(R.id.layoutMyExtension).getVisibility());
        PeopleMsgActivity inviterPage = AppDriver.open(ext, R.id.layoutMyExtension, PeopleMsgActivity.class);
        AppDriver.waitUntil(() -> text(inviterPage, R.id.textViewName).equals("李四"));
    }
    /** My cards listed, one added and one removed, each with an SMS code. */
    @Test
    public void e4_bankCardsAddAndRemove() throws Exception {
        AppDriver.newUser(PHONE, "张三", 1);
        AppDriver.logIn(PHONE);
        // One income row and one card already exist, so the card list opens with one row.
        earned(300);
        serverCard("6228480012345678", "abc", "农业银行");
        ExtensionActivity ext = AppDriver.promotionScreen();
        ext.findViewById(R.id.layoutRight).performClick();
        // The right title button opens a popup menu, and its bank-card entry leads to the card
        // list.
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.findViewById(R.id.layoutBankCard).performClick();
        AddBankCardActivity cards = AppDriver.follow(ext, AddBankCardActivity.class);
        ListView list = (ListView) cards.findViewById(R.id.listView);
        AppDriver.waitForRows(list, 1);

        CheckBankCardActivity number = AppDriver.open(cards, R.id.layoutAddCard2, CheckBankCardActivity.class);
        AppDriver.type(number, R.id.editTextCardNo, "6222021234567890123");
        AddCardMsgActivity holder = AppDriver.open(number, R.id.layoutAddCard, AddCardMsgActivity.class);
        // After the card number is entered, the holder screen names the bank of that number and
        // prefills my phone. The SMS code comes from LocalServer, so the add can be confirmed.
        assertEquals("您的工商银行的银行卡", text(holder, R.id.textViewBankCode));
        assertEquals(PHONE, text(holder, R.id.editTextMblNo));
        AppDriver.type(holder, R.id.editTextName, "张三");
        holder.findViewById(R.id.textViewGetSmsCode).performClick();
        AppDriver.waitForToast("已发送验证码至手机号" + PHONE);
        AppDriver.type(holder, R.id.editTextSmsCode, LocalServer.lastSmsCode(PHONE));
        holder.findViewById(R.id.layoutOk).performClick();
        AppDriver.waitForToast("添加成功。");
        AppDriver.returnTo(holder, number);
        AppDriver.returnTo(number, cards);
        // After returning to the list, the new card is the second row, showing only its last four
        // digits.
        AppDriver.waitForRows(list, 2);
        assertEquals("工商银行", text(row(list, 1), R.id.textViewBankName));
        assertEquals("**** **** **** 0123", text(row(list, 1), R.id.textViewCardNo));

        // Tapping the first card and choosing the dialog's left button opens the remove screen.
        // That screen sends an SMS code on its own, so the test waits for the toast before typing
        // the code.
        AppDriver.tapRow(list, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.my_dialog_left).performClick();
        DelCardActivity remove = AppDriver.follow(cards, DelCardActivity.class);
        AppDriver.waitForToast("已发送验证码至手机号" + PHONE);
        AppDriver.type(remove, R.id.editTextSmsCode, LocalServer.lastSmsCode(PHONE));
        remove.findViewById(R.id.layoutOk).performClick();
        AppDriver.waitForToast("解绑成功。");
        AppDriver.returnTo(remove, cards);
        AppDriver.waitForRows(list, 1);
        assertEquals("工商银行", text(row(list, 0), R.id.textViewBankName));
        // Only the added card remains, both in the list and on the server.
        assertEquals(1, new AVQuery<AVObject>("BankCard").count());
    }

    /** A withdrawal within the balance to a card picked from my cards is recorded and in the ledger. */
    @Test
    public void e5_withdrawToACard() throws Exception {
        AppDriver.newUser(PHONE, "张三", 1);
        AppDriver.logIn(PHONE);
        // Income 500 + 750 gives 1250 available, which is shown above the card list. The
        // withdrawal of 1000 stays within it.
        earned(500, 750);
        serverCard("6222021234567890123", "icbc", "工商银行");
        serverCard("6228480012345678", "abc", "农业银行");
        ExtensionActivity ext = AppDriver.promotionScreen();
        AddBankCardActivity cards = AppDriver.open(ext, R.id.layoutGetMoney, AddBankCardActivity.class);
        assertEquals("当前可提取现金：¥1,250.00", text(cards, R.id.textViewCanGetMoney));
        ListView list = (ListView) cards.findViewById(R.id.listView);
        AppDriver.waitForRows(list, 2);
        // Row 0 is the first card seeded. The form then shows that card's masked number.
        AppDriver.tapRow(list, 0);
        GetMoneyActivity form = AppDriver.follow(cards, GetMoneyActivity.class);
        assertEquals("**** **** **** 0123", text(form, R.id.textViewCardNo));
        AppDriver.type(form, R.id.editTextGetMoney, "1000");
        form.findViewById(R.id.textViewGetSmsCode).performClick();
        AppDriver.waitForToast("已发送验证码至手机号" + PHONE);
        AppDriver.type(form, R.id.editTextSmsCode, LocalServer.lastSmsCode(PHONE));
        form.findViewById(R.id.layoutOk).performClick();
        // Confirming with the SMS code closes the form and opens the result screen with the
        // amount, the bank and the card tail.
        AppDriver.waitUntil(form::isFinishing);
        GetMoneyReturnActivity done = AppDriver.follow(form, GetMoneyReturnActivity.class);
        assertEquals("¥1,000.00", text(done, R.id.textViewGetMoney));
        assertEquals("工商银行", text(done, R.id.textViewBankName));
        assertEquals("尾号0123", text(done, R.id.textViewCardNo));

        GetAndSetMoneyActivity ledger = AppDriver.open(ext, R.id.layoutAllGetMoney, GetAndSetMoneyActivity.class);
        ListView rows = (ListView) ledger.findViewById(R.id.listView);
        // Two income rows and the new withdrawal give 3 ledger rows. The withdrawal is newest and
        // still in the processing state, and exactly one Withdraw row exists.
        AppDriver.waitForRows(rows, 3);
        assertEquals("提现至工商银行(尾号0123)", text(row(rows, 0), R.id.textViewTitle));
        assertEquals("-¥1,000.00", text(row(rows, 0), R.id.textViewMoney));
        assertEquals("处理中", text(row(rows, 0), R.id.textViewState));
        assertEquals(1, new AVQuery<AVObject>("Withdraw").count());
    }
    /** A dynamic shared to WeChat: the stand-in gets title, text, link and image; the share is recorded and counted. */
    @Test
    public void h1_shareADynamicToWechat() throws Exception {
        AVUser me = AppDriver.newUser(PHONE, "张三", 1);
        AppDriver.logIn(PHONE);
        // Two articles are published in order. The dynamics list shows the newer one first, so row
        // 0 is the second text, with a share count of 0.
        published("第一条动态", "今天的分享内容");
        RecyclerView recycler = myDynamics(AppDriver.meTab(), 2);
        View row = recycler.getChildAt(0);
        assertEquals("0", AppDriver.text(row, R.id.tv_share));
        row.findViewById(R.id.ll_share).performClick();
        // Picking WeChat from the sheet shares the article with its title, text, a link built from
        // the article's shortId and my zm, and the logo image.
        assertTrue(sheet().pick(Wechat.NAME));
        AppDriver.waitForToast("分享微信好友成功");
        Platform.ShareParams shared = ShareSDK.getShares().get(0);
        AVObject article = new AVQuery<AVObject>("Article").whereEqualTo("text", "今天的分享内容").getFirst();
        assertEquals("直脉动态", shared.getTitle());
        assertEquals("今天的分享内容", shared.getText());
        assertEquals("http://localhost/article/" + article.getString("shortId") + "?u=" + AppDriver.zm(me), shared.getUrl());
        assertEquals("http://m.app.example/img/logo.png", shared.getImageUrl());
        // The share is recorded as one Share row of type 1 pointing to the article. After a fresh
        // layout, the row's count shows 1.
        AppDriver.waitUntil(() -> new AVQuery<AVObject>("Share").whereEqualTo("type", 1).count() == 1);
        assertEquals(article.getObjectId(), new AVQuery<AVObject>("Share").getFirst().getAVObject("article").getObjectId());
        layOut(recycler);
        assertEquals("1", ((TextView) recycler.getChildAt(0).findViewById(R.id.tv_share)).getText().toString());
    }
    /** My card forwarded to a friend picked in the app, then a dynamic forwarded to that chat. */
    @Test
    public void h2_forwardCardAndDynamicToAFriend() throws Exception {
        AVUser friend = AppDriver.newUser("13900000002", "李四", 2);
        AVUser me = AppDriver.newUser(PHONE, "张三", 1);
        AppDriver.logIn(PHONE);
        // The friendship exists on the server before the me tab opens, and meTabWithFriends(1)
        // waits until it is synced locally, so the picker can list the friend.
        AppDriver.friends(me, friend);
        published("今天的分享内容");
        ZhiMaiMainActivity main = meTabWithFriends(1);
        meView(main, R.id.ll_share).performClick();
        // The sheet's in-app friend entry opens the chat list. Creating a new chat there and
        // picking the friend sends my card into a new one-to-one conversation.
        assertTrue(sheet().clickCustomerLogo("直脉好友"));
        ShareMsgListActivity chats = AppDriver.follow(main, ShareMsgListActivity.class);
        CheckPeopleShareMsgActivity picker = AppDriver.open(chats, R.id.share_msg_create, CheckPeopleShareMsgActivity.class);
        pickFriend(picker, "李四");
        AppDriver.waitForToast("转发成功");
        String chat = chatOf(me, friend);
        List<AVIMMessage> sent = AVIMConversation.getSentMessages(chat);
        assertEquals(1, sent.size());
        // The card message carries my user id and my name as attributes.
        AVIMMingPianMessage card = (AVIMMingPianMessage) sent.get(0);
        assertEquals(me.getObjectId(), card.getAttrs().get("userId"));
        assertEquals("张三", card.getAttrs().get("name"));

        RecyclerView recycler = myDynamics(main, 1);
        recycler.getChildAt(0).findViewById(R.id.ll_share).performClick();
        assertTrue(sheet().clickCustomerLogo("直脉好友"));
        // Forwarding a dynamic opens the chat list again, which now has exactly the one chat just
        // made. Tapping it adds a second message carrying the article id and ending in the article
        // text.
        ShareMsgListActivity again = AppDriver.follow((Activity) recycler.getContext(), ShareMsgListActivity.class);
        ListView list = (ListView) again.findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        AppDriver.tapRow(list, 0);
        AppDriver.waitUntil(() -> AVIMConversation.getSentMessages(chat).size() == 2);
        AVIMMsgMessage forwarded = (AVIMMsgMessage) AVIMConversation.getSentMessages(chat).get(1);
        AVObject article = new AVQuery<AVObject>("Article").getFirst();
        assertEquals(article.getObjectId(), forwarded.getAttrs().get("articleId"));
        assertTrue(forwarded.getText(), forwarded.getText().endsWith("今天的分享内容"));
        // The forward is recorded as one Share row of type 4.
        AppDriver.waitUntil(() -> new AVQuery<AVObject>("Share").whereEqualTo("type", 4).count() == 1);
    }
    /** My QR card, my card shared to QQ, and my inviter's microsite shared to WeChat. */
    @Test
    public void h3_showShareAndRecommendCards() throws Exception {
        AVUser inviter = AppDriver.newUser("13900000009", "李四", 1);
        AVUser me = invited(PHONE, "张三", inviter);
        AppDriver.logIn(PHONE);
        ZhiMaiMainActivity main = AppDriver.meTab();
        meView(main, R.id.ll_myEdite).performClick();
        SettingEditInformationActivity edit = AppDriver.follow(main, SettingEditInformationActivity.class);
        SettingEditInformationEwmCardActivity card = AppDriver.open(edit, R.id.ewm_ll, SettingEditInformationEwmCardActivity.class);
        assertEquals("张三", text(card, R.id.name_tv));
        // The card shows my name, and the company field shows the sn of AppDriver.company(2), the
        // same 2 that invited passes to newUser. The QR image decodes to Global.mingPianUrl
        // followed by my zm.
        assertEquals(AppDriver.company(2).getString("sn"), text(card, R.id.company_tv));
        assertEquals(Global.mingPianUrl + AppDriver.zm(me), qrText((ImageView) card.findViewById(R.id.edit_erm_iv)));

        meView(main, R.id.ll_share).performClick();
        // Sharing my card to QQ uses titleUrl rather than url. Its text is my name followed by a
        // newline.
        assertTrue(sheet().pick(QQ.NAME));
        AppDriver.idle();
        Platform.ShareParams shared = ShareSDK.getShares().get(0);
        assertEquals("张三的直脉名片", shared.getTitle());
        assertEquals("http://localhost/u/" + AppDriver.zm(me), shared.getTitleUrl());
        assertEquals("张三\n", shared.getText());

        ExtensionActivity ext = AppDriver.promotionScreen();
        ext.findViewById(R.id.layoutMyExtension).performClick();
        PeopleMsgActivity profile = AppDriver.follow(ext, PeopleMsgActivity.class);
        AppDriver.waitUntil(() -> text(profile, R.id.textViewName).equals("李四"));
        AppDriver.actionBar(profile, R.id.viewSet).performClick();
        PeopleSetActivity settings = AppDriver.follow(profile, PeopleSetActivity.class);
        // The share entry of the inviter's profile settings shares their microsite. It is the
        // second share of the test, hence index 1.
        settings.findViewById(R.id.layoutShare).performClick();
        assertTrue(sheet().pick(Wechat.NAME));
        AppDriver.idle();
        assertEquals("李四的微站", ShareSDK.getShares().get(1).getTitle());
        assertEquals("http://localhost/u/" + AppDriver.zm(inviter), ShareSDK.getShares().get(1).getUrl());
    }

    /** What the web shell's page asks to share (zm.Shell commands) reaches the share stand-in. */
    @Test
    public void h4_webPageShares() throws Exception {
        AVUser me = AppDriver.newUser(PHONE, "张三", 1);
        AppDriver.logIn(PHONE);
        ExtensionActivity ext = AppDriver.promotionScreen();
        ActivityMyWebViewForShareZhuShou shell = AppDriver.open(ext, R.id.tv_extension_jianliguize, ActivityMyWebViewForShareZhuShou.class);
        WebView page = (WebView) shell.findViewById(R.id.myWebView);
        WebViewClient bridge = shadowOf(page).getWebViewClient();
        assertTrue(bridge.shouldOverrideUrlLoading(page, "zmcmd://zm.Shell.shareContent?title=" + Uri.encode("奖励规则")
                + "&url=" + Uri.encode("http://localhost/promotion/award?a=1") + "&summary=" + Uri.encode("推广一人奖励")
                + "&imgUrl=" + Uri.encode("http://localhost/img/award.png")));
        AppDriver.idle();
        // shareContent opens a sheet; the pick is needed before the share happens.
        assertTrue(sheet().pick(WechatMoments.NAME));
        AppDriver.waitForToast("分享微信朋友圈成功");
        Platform.ShareParams shared = ShareSDK.getShares().get(0);
        assertEquals("奖励规则", shared.getTitle());
        assertEquals("http://localhost/promotion/award?a=1", shared.getUrl());
        assertEquals("推广一人奖励", shared.getText());
        assertEquals("http://localhost/img/award.png", shared.getImageUrl());

        // shareContent2Platform names the platform in its query, so the QQ share happens without a
        // sheet.
        assertTrue(bridge.shouldOverrideUrlLoading(page, "zmcmd://zm.Shell.shareContent2Platform?platform=qq&title="
                + Uri.encode("会员介绍") + "&url=" + Uri.encode("http://localhost/vip/member") + "&summary="
                + Uri.encode("开通会员") + "&imgUrl=" + Uri.encode("http://localhost/img/vip.png")));
        AppDriver.waitForToast("分享到QQ成功");
        shared = ShareSDK.getShares().get(1);
        assertEquals(QQ.NAME, shared.getPlatform());
        assertEquals("会员介绍", shared.getTitle());
        assertEquals("http://localhost/vip/member", shared.getTitleUrl());
        assertEquals("开通会员", shared.getText());

        // shareApp shares the invite link, with the same pattern as the invite entry of the
        // promotion screen. It is the third share.
        assertTrue(bridge.shouldOverrideUrlLoading(page, "zmcmd://zm.Shell.shareApp?callback=done"));
        AppDriver.idle();
        shared = ShareSDK.getShares().get(2);
        assertTrue(shared.getUrl(), shared.getUrl().matches("http://m[0-9]{6}\\.localhost/invite\\?ic=" + AppDriver.zm(me)));
    }
}
