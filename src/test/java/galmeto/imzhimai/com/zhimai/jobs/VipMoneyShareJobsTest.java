package galmeto.imzhimai.com.zhimai.jobs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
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
import java.util.concurrent.Callable;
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
import galmeto.imzhimai.com.zhimai.typemessage.AVIMMingPianMessage;
import galmeto.imzhimai.com.zhimai.typemessage.AVIMMsgMessage;
import galmeto.imzhimai.com.zhimai.view.PullRecycler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The VIP, promotion-money and sharing jobs, run from the me tab as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class VipMoneyShareJobsTest {

    private static final String PHONE = "13900000001";

    /** The main screen with the me tab open, for a logged-in user. */
    private static ZhiMaiMainActivity meTab() {
        ZhiMaiMainActivity main = AppDriver.start(ZhiMaiMainActivity.class);
        main.findViewById(R.id.viewFourth).performClick();
        AppDriver.idle();
        return main;
    }

    /** A view of the me tab (the hidden feed has views with the same ids). */
    private static View meView(ZhiMaiMainActivity main, int id) {
        return main.getSupportFragmentManager().findFragmentByTag("3").getView().findViewById(id);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static Callable<Boolean> toastContains(final String part) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String toast = ShadowToast.getTextOfLatestToast();
                return toast != null && toast.contains(part);
            }
        };
    }

    /** Server data: writes these fields on a stored row (vip and the like are set by the server). */
    private static void serverWrite(String className, String id, Object... keyValues) throws Exception {
        AVObject row = AVObject.createWithoutData(className, id);
        for (int i = 0; i < keyValues.length; i += 2) {
            row.put((String) keyValues[i], keyValues[i + 1]);
        }
        row.save();
    }

    /** The payment screen the app started, run; its answer handed back to the app. */
    private static void payWithStandIn(Activity payScreen) {
        Intent charge = shadowOf(payScreen).getNextStartedActivityForResult().intent;
        assertEquals(payScreen.getPackageName() + ".wxapi.WXPayEntryActivity", charge.getComponent().getClassName());
        assertTrue(charge.getStringExtra("com.pingplusplus.android.PaymentActivity.CHARGE").contains("\"paid\":false"));
        PaymentActivity billing = Robolectric.buildActivity(PaymentActivity.class, charge).setup().get();
        shadowOf(payScreen).receiveResult(charge, shadowOf(billing).getResultCode(), shadowOf(billing).getResultIntent());
        AppDriver.idle();
    }

    /** The user's zm as the server holds it. */
    private static String zm(AVUser user) throws Exception {
        return new AVQuery<AVObject>("_User").get(user.getObjectId()).getString("zm");
    }

    /** A user who registers with the invitation code of another (the server's invite rule). */
    private static AVUser invited(String phone, String name, AVUser inviter) throws Exception {
        AVObject code = new AVObject("InviteCode");
        code.put("phone", phone);
        code.put("ic", zm(inviter));
        code.save();
        return AppDriver.newUser(phone, name, 2);
    }

    /** Server data written at a later millisecond than the last, so "newest first" is well defined. */
    private static void serverAdd(String className, Object... keyValues) throws Exception {
        long now = System.currentTimeMillis();
        while (System.currentTimeMillis() == now) {
            Thread.yield();
        }
        AVObject row = new AVObject(className);
        for (int i = 0; i < keyValues.length; i += 2) {
            row.put((String) keyValues[i], keyValues[i + 1]);
        }
        row.save();
    }

    /**
     * My promotion team on the server: I was invited by 李四; I brought in 王五 (VIP) and 赵六, and
     * 赵六 brought in 钱七 (my second level). I am logged in.
     */
    private static void promotionTeam() throws Exception {
        AVUser inviter = AppDriver.newUser("13900000009", "李四", 1);
        AVUser me = invited(PHONE, "张三", inviter);
        AVUser vip = invited("13900000002", "王五", me);
        serverWrite("_User", vip.getObjectId(), "vip", true);
        AVUser plain = invited("13900000003", "赵六", me);
        invited("13900000004", "钱七", plain);
        AppDriver.logIn(PHONE);
    }

    /** The rows a list shows, as the adapter builds them. */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String rowText(ListView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    private static Callable<Boolean> rowsShown(final ListView list, final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == count;
            }
        };
    }

    private static ExtensionActivity promotionScreen() {
        ZhiMaiMainActivity main = meTab();
        main.findViewById(R.id.fragment_my_ll_item4_tuiguang).performClick();
        final ExtensionActivity ext = AppDriver.follow(main, ExtensionActivity.class);
        AppDriver.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(ext, R.id.textViewAllGetMoney).length() > 0;
            }
        });
        return ext;
    }

    private static void type(Activity screen, int id, String value) {
        ((EditText) screen.findViewById(id)).setText(value);
    }

    /** My balance on the server: income rows only (yuan). */
    private static void earned(int... amounts) throws Exception {
        for (int amount : amounts) {
            serverAdd("Benefit", "owner", AVUser.getCurrentUser(), "amount", amount, "desc", "推广奖励");
        }
    }

    /** A card of mine already on the server. */
    private static void serverCard(String cardNo, String bank, String bankName) throws Exception {
        serverAdd("BankCard", "owner", AVUser.getCurrentUser(), "cardNo", cardNo, "bank", bank,
                "bankName", bankName, "accountName", "张三", "phoneNumber", PHONE);
    }

    /** Articles I published, oldest first, as the server stores them. */
    private static void published(String... texts) throws Exception {
        for (String t : texts) {
            serverAdd("Article", "owner", AVUser.getCurrentUser(), "text", t);
        }
    }

    /** Me → 动态: my dynamics, once at least `rows` rows are laid out. */
    private static RecyclerView myDynamics(ZhiMaiMainActivity main, final int rows) {
        main.findViewById(R.id.fragment_my_ll_item1_dt).performClick();
        ActivityDynamicList dynamics = AppDriver.follow(main, ActivityDynamicList.class);
        final RecyclerView recycler = ((PullRecycler) dynamics.findViewById(R.id.pullRecycler)).recyclerView;
        AppDriver.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                layOut(recycler);
                return recycler.getChildCount() >= rows;
            }
        });
        return recycler;
    }

    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920 * 4, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
    }

    /** The share sheet the app showed last. */
    private static OnekeyShare sheet() {
        List<OnekeyShare> shown = OnekeyShare.getShown();
        assertFalse(shown.isEmpty());
        return shown.get(shown.size() - 1);
    }

    /** We are friends on the server (both Friend rows, as accepting a request leaves them). */
    private static void friends(AVUser a, AVUser b) throws Exception {
        serverAdd("Friend", "owner", a, "theFriend", b);
        serverAdd("Friend", "owner", b, "theFriend", a);
    }

    /** The me tab once the app has synced my friends into its local table. */
    private static ZhiMaiMainActivity meTabWithFriends(final int count) {
        ZhiMaiMainActivity main = meTab();
        AppDriver.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return FriendDBHelper.getInstance(GalmeTo.app).loadAll().size() == count;
            }
        });
        return main;
    }

    /** The 1:1 conversation of two users on the IM server. */
    private static String chatOf(AVUser a, AVUser b) throws Exception {
        for (AVObject c : new AVQuery<AVObject>("_Conversation").find()) {
            List<?> members = c.getList("m");
            if (members.size() == 2 && members.contains(a.getObjectId()) && members.contains(b.getObjectId())) {
                return c.getObjectId();
            }
        }
        throw new AssertionError("no conversation");
    }

    /** In CheckPeopleShareMsgActivity: taps the friend with this name once the list has loaded. */
    private static void pickFriend(CheckPeopleShareMsgActivity picker, final String name) {
        final ListView friendsList = (ListView) picker.findViewById(R.id.pb_listvew);
        final int[] at = {-1};
        AppDriver.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (int i = 0; i < friendsList.getAdapter().getCount(); i++) {
                    if (name.equals(rowText(friendsList, i, R.id.contacts_name))) {
                        at[0] = i;
                    }
                }
                return at[0] >= 0;
            }
        });
        friendsList.performItemClick(row(friendsList, at[0]), at[0], 0);
    }

    /** The text a QR code image shows, read as a phone camera would. */
    private static String qrText(ImageView image) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
    }

    /** V1: the VIP centre shows "not a member", then my expiry date once I am VIP, or that it is unknown. */
    @Test
    public void v1_vipCentreShowsMyStatus() throws Exception {
        AVUser me = AppDriver.newUser(PHONE, "张三", 1);
        AppDriver.logIn(PHONE);
        ZhiMaiMainActivity main = meTab();
        main.findViewById(R.id.fragment_my_ll_item7_member).performClick();
        assertEquals("开通VIP会员", text(AppDriver.follow(main, VipCenterActivity.class), R.id.textViewName));

        Date expiry = new SimpleDateFormat("yyyy-MM-dd").parse("2031-05-06");
        serverWrite("_User", me.getObjectId(), "vip", true, "vipExpiredAt", expiry);
        main.findViewById(R.id.viewFourth).performClick();
        AppDriver.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AVUser.getCurrentUser().getBoolean("vip");
            }
        });
        main.findViewById(R.id.fragment_my_ll_item7_member).performClick();
        assertEquals("2031年05月06日到期", text(AppDriver.follow(main, VipCenterActivity.class), R.id.textViewName));

        serverWrite("_User", me.getObjectId(), "vipExpiredAt", null);
        main.findViewById(R.id.viewFourth).performClick();
        AppDriver.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AVUser.getCurrentUser().getDate("vipExpiredAt") == null;
            }
        });
        main.findViewById(R.id.fragment_my_ll_item7_member).performClick();
        assertEquals("到期时间不确定", text(AppDriver.follow(main, VipCenterActivity.class), R.id.textViewName));
    }

    /** V2: products listed, buyVip for the one picked, the unpaid answer shown; the order listed and paid again. */
    @Test
    public void v2_buyVipAndPayAnOrderAgain() throws Exception {
        AVUser me = AppDriver.newUser(PHONE, "张三", 1);
        AppDriver.logIn(PHONE);
        ZhiMaiMainActivity main = meTab();
        main.findViewById(R.id.fragment_my_ll_item7_member).performClick();
        VipCenterActivity centre = AppDriver.follow(main, VipCenterActivity.class);
        centre.findViewById(R.id.layoutNext).performClick();
        AddMoneyActivity products = AppDriver.follow(centre, AddMoneyActivity.class);
        final ListView list = (ListView) products.findViewById(R.id.listView);
        AppDriver.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 3;
            }
        });
        assertEquals("会员购买", text(products, R.id.textViewTitle));
        list.performItemClick(list.getChildAt(1), 1, 0);
        products.findViewById(R.id.layoutNext).performClick();
        PayVipMoneyActivity pay = AppDriver.follow(products, PayVipMoneyActivity.class);
        assertEquals("季度会员", text(pay, R.id.textViewTitle2));
        assertEquals("¥72.00", text(pay, R.id.textViewMoney));
        pay.findViewById(R.id.layoutWeiXinPay).performClick();
        AppDriver.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(pay).peekNextStartedActivityForResult() != null;
            }
        });
        List<AVObject> orders = new AVQuery<AVObject>("Order").whereEqualTo("owner", me).find();
        assertEquals(1, orders.size());
        assertEquals("5f0c00000000000000000102", orders.get(0).getAVObject("product").getObjectId());
        assertEquals("wx", orders.get(0).getString("channel"));
        payWithStandIn(pay);
        assertEquals("支付失败。", ShadowToast.getTextOfLatestToast());

        centre.findViewById(R.id.layoutRight).performClick();
        SearchPayHistoryActivity history = AppDriver.follow(centre, SearchPayHistoryActivity.class);
        final ListView rows = (ListView) history.findViewById(R.id.listView);
        AppDriver.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows.getAdapter().getCount() == 1;
            }
        });
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        PayVipMoneyActivity again = AppDriver.follow(history, PayVipMoneyActivity.class);
        assertEquals("季度会员", text(again, R.id.textViewTitle2));
        again.findViewById(R.id.layoutZhiFuBaoPay).performClick();
        AppDriver.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(again).peekNextStartedActivityForResult() != null;
            }
        });
        Intent charge = shadowOf(again).getNextStartedActivityForResult().intent;
        assertTrue(charge.getStringExtra("com.pingplusplus.android.PaymentActivity.CHARGE").contains(orders.get(0).getObjectId()));
        Intent paid = new Intent().putExtra("pay_result", "success");
        shadowOf(again).receiveResult(charge, Activity.RESULT_OK, paid);
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        AppDriver.waitUntil(toastContains("订单尚未支付"));
        assertEquals(1, new AVQuery<AVObject>("Order").whereEqualTo("owner", me).find().size());
    }
    /** E1: the earnings tiles and counts, and the ledger newest first. */
    @Test
    public void e1_promotionEarningsAndLedger() throws Exception {
        promotionTeam();
        AVUser me = AVUser.getCurrentUser();
        serverAdd("Benefit", "owner", me, "amount", 150, "desc", "王五开通会员奖励");
        serverAdd("Benefit", "owner", me, "amount", 1200, "desc", "赵六开通会员奖励");
        serverAdd("Withdraw", "owner", me, "amount", 100, "bankName", "工商银行", "cardNo", "0123", "status", "已到账");
        ExtensionActivity ext = promotionScreen();
        assertEquals("¥1,350.00", text(ext, R.id.textViewAllGetMoney));
        assertEquals("¥1,350.00", text(ext, R.id.textViewGetMoneytoday));
        assertEquals("¥1,250.00", text(ext, R.id.textViewHaveGetMoney));
        assertEquals("¥100.00", text(ext, R.id.textViewOverGetMoney));
        assertEquals("1", text(ext, R.id.textViewAllCount));
        assertEquals("2", text(ext, R.id.textViewVipCount));

        ext.findViewById(R.id.layoutAllGetMoney).performClick();
        GetAndSetMoneyActivity ledger = AppDriver.follow(ext, GetAndSetMoneyActivity.class);
        assertEquals("当前可提取现金：¥1,250.00", text(ledger, R.id.textViewCanGetMoney));
        ListView list = (ListView) ledger.findViewById(R.id.listView);
        AppDriver.waitUntil(rowsShown(list, 3));
        assertEquals("提现至工商银行(尾号0123)", rowText(list, 0, R.id.textViewTitle));
        assertEquals("-¥100.00", rowText(list, 0, R.id.textViewMoney));
        assertEquals("已到账", rowText(list, 0, R.id.textViewState));
        assertEquals("赵六开通会员奖励", rowText(list, 1, R.id.textViewTitle));
        assertEquals("¥1,200.00", rowText(list, 1, R.id.textViewMoney));
        assertEquals("王五开通会员奖励", rowText(list, 2, R.id.textViewTitle));
    }

    /** E2: the invitation link ending in /invite?ic=<my zm> reaches the share stand-in. */
    @Test
    public void e2_inviteLinkShared() throws Exception {
        AVUser me = AppDriver.newUser(PHONE, "张三", 1);
        AppDriver.logIn(PHONE);
        ExtensionActivity ext = promotionScreen();
        ext.findViewById(R.id.layoutGoToSend).performClick();
        assertEquals(1, OnekeyShare.getShown().size());
        assertTrue(OnekeyShare.getShown().get(0).pick(WechatMoments.NAME));
        AppDriver.idle();
        Platform.ShareParams shared = ShareSDK.getShares().get(0);
        assertEquals(WechatMoments.NAME, shared.getPlatform());
        assertTrue(shared.getUrl(), shared.getUrl().matches("http://m[0-9]{6}\\.localhost/invite\\?ic=" + zm(me)));
        assertEquals("邀请你加入人脉圈", shared.getTitle());
        assertEquals("用我的邀请码注册，一起拓展人脉。", shared.getText());
        assertFalse(OnekeyShare.getShown().get(0).clickCustomerLogo("直脉好友"));
    }

    /** E3: the people I brought in on two levels, VIP or not, and my inviter's profile. */
    @Test
    public void e3_peopleIBroughtInAndMyInviter() throws Exception {
        promotionTeam();
        ExtensionActivity ext = promotionScreen();
        ext.findViewById(R.id.layoutVipCount).performClick();
        final ExtensionMsgActivity people = AppDriver.follow(ext, ExtensionMsgActivity.class);
        ListView list = (ListView) people.findViewById(R.id.listView);
        AppDriver.waitUntil(rowsShown(list, 1));
        assertEquals("赵六", rowText(list, 0, R.id.textViewName));
        AppDriver.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(people, R.id.textViewVip).equals("二级（1）");
            }
        });
        assertEquals("一级（1）", text(people, R.id.textViewAll));
        people.findViewById(R.id.textViewVip).performClick();
        AppDriver.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rowText(list, 0, R.id.textViewName).equals("钱七");
            }
        });
        list.performItemClick(row(list, 0), 0, 0);
        AppDriver.idle();
        Intent profile = shadowOf(people).getNextStartedActivity();
        assertEquals(PeopleMsgActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(new AVQuery<AVObject>("_User").whereEqualTo("name", "钱七").getFirst().getObjectId(),
                profile.getStringExtra("userId"));

        ext.findViewById(R.id.layoutALlCount).performClick();
        ExtensionMsgActivity vips = AppDriver.follow(ext, ExtensionMsgActivity.class);
        ListView vipList = (ListView) vips.findViewById(R.id.listView);
        AppDriver.waitUntil(rowsShown(vipList, 1));
        assertEquals("王五", rowText(vipList, 0, R.id.textViewName));

        assertEquals(View.VISIBLE, ext.findViewById(R.id.layoutMyExtension).getVisibility());
        ext.findViewById(R.id.layoutMyExtension).performClick();
        PeopleMsgActivity inviterPage = AppDriver.follow(ext, PeopleMsgActivity.class);
        AppDriver.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(inviterPage, R.id.textViewName).equals("李四");
            }
        });
    }
    /** E4: my cards listed, one added and one removed, each with an SMS code; a wrong code gives its message. */
    @Test
    public void e4_bankCardsAddAndRemove() throws Exception {
        AppDriver.newUser(PHONE, "张三", 1);
        AppDriver.logIn(PHONE);
        earned(300);
        serverCard("6228480012345678", "abc", "农业银行");
        ExtensionActivity ext = promotionScreen();
        ext.findViewById(R.id.layoutRight).performClick();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.findViewById(R.id.layoutBankCard).performClick();
        AddBankCardActivity cards = AppDriver.follow(ext, AddBankCardActivity.class);
        ListView list = (ListView) cards.findViewById(R.id.listView);
        AppDriver.waitUntil(rowsShown(list, 1));

        cards.findViewById(R.id.layoutAddCard2).performClick();
        CheckBankCardActivity number = AppDriver.follow(cards, CheckBankCardActivity.class);
        type(number, R.id.editTextCardNo, "6222021234567890123");
        number.findViewById(R.id.layoutAddCard).performClick();
        AddCardMsgActivity holder = AppDriver.follow(number, AddCardMsgActivity.class);
        assertEquals("您的工商银行的银行卡", text(holder, R.id.textViewBankCode));
        assertEquals(PHONE, text(holder, R.id.editTextMblNo));
        type(holder, R.id.editTextName, "张三");
        holder.findViewById(R.id.textViewGetSmsCode).performClick();
        AppDriver.waitUntil(toastContains("已发送验证码至手机号" + PHONE));
        String code = LocalServer.lastSmsCode(PHONE);
        type(holder, R.id.editTextSmsCode, code + "1");
        holder.findViewById(R.id.layoutOk).performClick();
        AppDriver.waitUntil(toastContains("验证码不正确"));
        assertFalse(holder.isFinishing());
        holder.findViewById(R.id.textViewGetSmsCode).performClick();
        AppDriver.idle();
        type(holder, R.id.editTextSmsCode, LocalServer.lastSmsCode(PHONE));
        holder.findViewById(R.id.layoutOk).performClick();
        AppDriver.waitUntil(toastContains("添加成功。"));
        AppDriver.returnTo(holder, number);
        AppDriver.returnTo(number, cards);
        AppDriver.waitUntil(rowsShown(list, 2));
        assertEquals("工商银行", rowText(list, 1, R.id.textViewBankName));
        assertEquals("**** **** **** 0123", rowText(list, 1, R.id.textViewCardNo));

        list.performItemClick(row(list, 0), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.my_dialog_left).performClick();
        DelCardActivity remove = AppDriver.follow(cards, DelCardActivity.class);
        AppDriver.waitUntil(toastContains("已发送验证码至手机号" + PHONE));
        type(remove, R.id.editTextSmsCode, LocalServer.lastSmsCode(PHONE) + "1");
        remove.findViewById(R.id.layoutOk).performClick();
        AppDriver.waitUntil(toastContains("验证码不正确"));
        type(remove, R.id.editTextSmsCode, LocalServer.lastSmsCode(PHONE));
        remove.findViewById(R.id.layoutOk).performClick();
        AppDriver.waitUntil(toastContains("解绑成功。"));
        AppDriver.returnTo(remove, cards);
        AppDriver.waitUntil(rowsShown(list, 1));
        assertEquals("工商银行", rowText(list, 0, R.id.textViewBankName));
        assertEquals(1, new AVQuery<AVObject>("BankCard").count());
    }

    /** E5: a withdrawal within the balance is recorded and in the ledger; over the balance or with a wrong code it is refused. */
    @Test
    public void e5_withdrawToACard() throws Exception {
        AppDriver.newUser(PHONE, "张三", 1);
        AppDriver.logIn(PHONE);
        earned(500, 750);
        serverCard("6222021234567890123", "icbc", "工商银行");
        serverCard("6228480012345678", "abc", "农业银行");
        ExtensionActivity ext = promotionScreen();
        ext.findViewById(R.id.layoutGetMoney).performClick();
        AddBankCardActivity cards = AppDriver.follow(ext, AddBankCardActivity.class);
        assertEquals("当前可提取现金：¥1,250.00", text(cards, R.id.textViewCanGetMoney));
        ListView list = (ListView) cards.findViewById(R.id.listView);
        AppDriver.waitUntil(rowsShown(list, 2));
        list.performItemClick(row(list, 0), 0, 0);
        GetMoneyActivity form = AppDriver.follow(cards, GetMoneyActivity.class);
        assertEquals("**** **** **** 0123", text(form, R.id.textViewCardNo));
        type(form, R.id.editTextGetMoney, "1000");
        form.findViewById(R.id.textViewGetSmsCode).performClick();
        AppDriver.waitUntil(toastContains("已发送验证码至手机号" + PHONE));
        type(form, R.id.editTextSmsCode, LocalServer.lastSmsCode(PHONE) + "1");
        form.findViewById(R.id.layoutOk).performClick();
        AppDriver.waitUntil(toastContains("验证码不正确"));
        assertEquals("验证码不正确", ShadowToast.getTextOfLatestToast());
        type(form, R.id.editTextSmsCode, LocalServer.lastSmsCode(PHONE));
        form.findViewById(R.id.layoutOk).performClick();
        AppDriver.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return form.isFinishing();
            }
        });
        GetMoneyReturnActivity done = AppDriver.follow(form, GetMoneyReturnActivity.class);
        assertEquals("¥1,000.00", text(done, R.id.textViewGetMoney));
        assertEquals("工商银行", text(done, R.id.textViewBankName));
        assertEquals("尾号0123", text(done, R.id.textViewCardNo));

        list.performItemClick(row(list, 1), 1, 0);
        GetMoneyActivity second = AppDriver.follow(cards, GetMoneyActivity.class);
        type(second, R.id.editTextGetMoney, "1000");
        second.findViewById(R.id.textViewGetSmsCode).performClick();
        AppDriver.waitUntil(toastContains("已发送验证码至手机号"));
        type(second, R.id.editTextSmsCode, LocalServer.lastSmsCode(PHONE));
        second.findViewById(R.id.layoutOk).performClick();
        AppDriver.waitUntil(toastContains("提现金额超出可提现范围。"));
        assertEquals("提现金额超出可提现范围。", ShadowToast.getTextOfLatestToast());
        assertFalse(second.isFinishing());

        ext.findViewById(R.id.layoutAllGetMoney).performClick();
        GetAndSetMoneyActivity ledger = AppDriver.follow(ext, GetAndSetMoneyActivity.class);
        ListView rows = (ListView) ledger.findViewById(R.id.listView);
        AppDriver.waitUntil(rowsShown(rows, 3));
        assertEquals("提现至工商银行(尾号0123)", rowText(rows, 0, R.id.textViewTitle));
        assertEquals("-¥1,000.00", rowText(rows, 0, R.id.textViewMoney));
        assertEquals("处理中", rowText(rows, 0, R.id.textViewState));
        assertEquals(1, new AVQuery<AVObject>("Withdraw").count());
    }
    /** H1: a dynamic shared to WeChat: the stand-in gets title, text, link and image; the share is recorded and counted. */
    @Test
    public void h1_shareADynamicToWechat() throws Exception {
        AVUser me = AppDriver.newUser(PHONE, "张三", 1);
        AppDriver.logIn(PHONE);
        published("第一条动态", "今天的分享内容");
        RecyclerView recycler = myDynamics(meTab(), 2);
        View row = recycler.getChildAt(0);
        assertEquals("0", ((TextView) row.findViewById(R.id.tv_share)).getText().toString());
        row.findViewById(R.id.ll_share).performClick();
        assertTrue(sheet().pick(Wechat.NAME));
        AppDriver.waitUntil(toastContains("分享微信好友成功"));
        Platform.ShareParams shared = ShareSDK.getShares().get(0);
        AVObject article = new AVQuery<AVObject>("Article").whereEqualTo("text", "今天的分享内容").getFirst();
        assertEquals("直脉动态", shared.getTitle());
        assertEquals("今天的分享内容", shared.getText());
        assertEquals("http://localhost/article/" + article.getString("shortId") + "?u=" + zm(me), shared.getUrl());
        assertEquals("http://m.app.example/img/logo.png", shared.getImageUrl());
        AppDriver.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return new AVQuery<AVObject>("Share").whereEqualTo("type", 1).count() == 1;
            }
        });
        assertEquals(article.getObjectId(), new AVQuery<AVObject>("Share").getFirst().getAVObject("article").getObjectId());
        layOut(recycler);
        assertEquals("1", ((TextView) recycler.getChildAt(0).findViewById(R.id.tv_share)).getText().toString());
    }
    /** H2: my card forwarded to a friend picked in the app, then a dynamic forwarded to that chat. */
    @Test
    public void h2_forwardCardAndDynamicToAFriend() throws Exception {
        AVUser friend = AppDriver.newUser("13900000002", "李四", 2);
        AVUser me = AppDriver.newUser(PHONE, "张三", 1);
        AppDriver.logIn(PHONE);
        friends(me, friend);
        published("今天的分享内容");
        ZhiMaiMainActivity main = meTabWithFriends(1);
        meView(main, R.id.ll_share).performClick();
        assertTrue(sheet().clickCustomerLogo("直脉好友"));
        ShareMsgListActivity chats = AppDriver.follow(main, ShareMsgListActivity.class);
        chats.findViewById(R.id.share_msg_create).performClick();
        CheckPeopleShareMsgActivity picker = AppDriver.follow(chats, CheckPeopleShareMsgActivity.class);
        pickFriend(picker, "李四");
        AppDriver.waitUntil(toastContains("转发成功"));
        String chat = chatOf(me, friend);
        List<AVIMMessage> sent = AVIMConversation.getSentMessages(chat);
        assertEquals(1, sent.size());
        AVIMMingPianMessage card = (AVIMMingPianMessage) sent.get(0);
        assertEquals(me.getObjectId(), card.getAttrs().get("userId"));
        assertEquals("张三", card.getAttrs().get("name"));

        RecyclerView recycler = myDynamics(main, 1);
        recycler.getChildAt(0).findViewById(R.id.ll_share).performClick();
        assertTrue(sheet().clickCustomerLogo("直脉好友"));
        ShareMsgListActivity again = AppDriver.follow((Activity) recycler.getContext(), ShareMsgListActivity.class);
        ListView list = (ListView) again.findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(row(list, 0), 0, 0);
        AppDriver.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AVIMConversation.getSentMessages(chat).size() == 2;
            }
        });
        AVIMMsgMessage forwarded = (AVIMMsgMessage) AVIMConversation.getSentMessages(chat).get(1);
        AVObject article = new AVQuery<AVObject>("Article").getFirst();
        assertEquals(article.getObjectId(), forwarded.getAttrs().get("articleId"));
        assertTrue(forwarded.getText(), forwarded.getText().endsWith("今天的分享内容"));
        AppDriver.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return new AVQuery<AVObject>("Share").whereEqualTo("type", 4).count() == 1;
            }
        });
    }
    /** H3: my QR card, my card shared to QQ, and my inviter's card recommended to a friend in the app. */
    @Test
    public void h3_showShareAndRecommendCards() throws Exception {
        AVUser inviter = AppDriver.newUser("13900000009", "李四", 1);
        AVUser me = invited(PHONE, "张三", inviter);
        AVUser friend = AppDriver.newUser("13900000002", "王五", 2);
        AppDriver.logIn(PHONE);
        friends(me, friend);
        ZhiMaiMainActivity main = meTabWithFriends(1);
        meView(main, R.id.ll_myEdite).performClick();
        SettingEditInformationActivity edit = AppDriver.follow(main, SettingEditInformationActivity.class);
        edit.findViewById(R.id.ewm_ll).performClick();
        SettingEditInformationEwmCardActivity card = AppDriver.follow(edit, SettingEditInformationEwmCardActivity.class);
        assertEquals("张三", text(card, R.id.name_tv));
        assertEquals(AppDriver.company(2).getString("sn"), text(card, R.id.company_tv));
        assertEquals(Global.mingPianUrl + zm(me), qrText((ImageView) card.findViewById(R.id.edit_erm_iv)));

        meView(main, R.id.ll_share).performClick();
        assertTrue(sheet().pick(QQ.NAME));
        AppDriver.idle();
        Platform.ShareParams shared = ShareSDK.getShares().get(0);
        assertEquals("张三的直脉名片", shared.getTitle());
        assertEquals("http://localhost/home?st=" + AVUser.getCurrentUser().getSessionToken(), shared.getTitleUrl());
        assertEquals("张三\n", shared.getText());

        ExtensionActivity ext = promotionScreen();
        ext.findViewById(R.id.layoutMyExtension).performClick();
        final PeopleMsgActivity profile = AppDriver.follow(ext, PeopleMsgActivity.class);
        AppDriver.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(profile, R.id.textViewName).equals("李四");
            }
        });
        profile.getWindow().getDecorView().findViewById(R.id.viewSet).performClick();
        PeopleSetActivity settings = AppDriver.follow(profile, PeopleSetActivity.class);
        settings.findViewById(R.id.layoutShare).performClick();
        assertTrue(sheet().pick(Wechat.NAME));
        AppDriver.idle();
        assertEquals("李四的微站", ShareSDK.getShares().get(1).getTitle());
        assertEquals("http://localhost/u/" + zm(inviter), ShareSDK.getShares().get(1).getUrl());
        assertTrue(sheet().clickCustomerLogo("直脉好友"));
        ShareMsgListActivity chats = AppDriver.follow(settings, ShareMsgListActivity.class);
        chats.findViewById(R.id.share_msg_create).performClick();
        pickFriend(AppDriver.follow(chats, CheckPeopleShareMsgActivity.class), "王五");
        AppDriver.waitUntil(toastContains("转发成功"));
        List<AVIMMessage> sent = AVIMConversation.getSentMessages(chatOf(me, friend));
        assertEquals(1, sent.size());
        assertEquals(inviter.getObjectId(), ((AVIMMingPianMessage) sent.get(0)).getAttrs().get("userId"));
        assertEquals("李四", ((AVIMMingPianMessage) sent.get(0)).getAttrs().get("name"));
    }

    /** H4: what the web shell's page asks to share (zm.Shell commands) reaches the share stand-in. */
    @Test
    public void h4_webPageShares() throws Exception {
        AppDriver.newUser(PHONE, "张三", 1);
        AppDriver.logIn(PHONE);
        ExtensionActivity ext = promotionScreen();
        ext.findViewById(R.id.tv_extension_jianliguize).performClick();
        ActivityMyWebViewForShareZhuShou shell = AppDriver.follow(ext, ActivityMyWebViewForShareZhuShou.class);
        WebView page = (WebView) shell.findViewById(R.id.myWebView);
        WebViewClient bridge = shadowOf(page).getWebViewClient();
        assertTrue(bridge.shouldOverrideUrlLoading(page, "zmcmd://zm.Shell.shareContent?title=" + Uri.encode("奖励规则")
                + "&url=" + Uri.encode("http://localhost/promotion/award?a=1") + "&summary=" + Uri.encode("推广一人奖励")
                + "&imgUrl=" + Uri.encode("http://localhost/img/award.png")));
        AppDriver.idle();
        assertTrue(sheet().pick(WechatMoments.NAME));
        AppDriver.waitUntil(toastContains("分享微信朋友圈成功"));
        Platform.ShareParams shared = ShareSDK.getShares().get(0);
        assertEquals("奖励规则", shared.getTitle());
        assertEquals("http://localhost/promotion/award?a=1", shared.getUrl());
        assertEquals("推广一人奖励", shared.getText());
        assertEquals("http://localhost/img/award.png", shared.getImageUrl());

        assertTrue(bridge.shouldOverrideUrlLoading(page, "zmcmd://zm.Shell.shareContent2Platform?platform=qq&title="
                + Uri.encode("会员介绍") + "&url=" + Uri.encode("http://localhost/vip/member") + "&summary="
                + Uri.encode("开通会员") + "&imgUrl=" + Uri.encode("http://localhost/img/vip.png")));
        AppDriver.waitUntil(toastContains("分享到QQ成功"));
        shared = ShareSDK.getShares().get(1);
        assertEquals(QQ.NAME, shared.getPlatform());
        assertEquals("会员介绍", shared.getTitle());
        assertEquals("http://localhost/vip/member", shared.getTitleUrl());
        assertEquals("开通会员", shared.getText());
    }
}
