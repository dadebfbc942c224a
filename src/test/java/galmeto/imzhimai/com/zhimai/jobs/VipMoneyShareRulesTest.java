package galmeto.imzhimai.com.zhimai.jobs;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FunctionCallback;
import com.avos.avoscloud.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.tencent.qq.QQ;

import galmeto.imzhimai.com.zhimai.AppDriver;
import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.GalmeTo;
import galmeto.imzhimai.com.zhimai.activity.ZhiMaiMainActivity;
import galmeto.imzhimai.com.zhimai.activity.my.extension.AddBankCardActivity;
import galmeto.imzhimai.com.zhimai.activity.my.extension.AddCardMsgActivity;
import galmeto.imzhimai.com.zhimai.activity.my.extension.CheckBankCardActivity;
import galmeto.imzhimai.com.zhimai.activity.my.extension.ExtensionActivity;
import galmeto.imzhimai.com.zhimai.activity.my.extension.ExtensionMsgActivity;
import galmeto.imzhimai.com.zhimai.activity.my.extension.GetMoneyActivity;
import galmeto.imzhimai.com.zhimai.activity.my.vip.AddMoneyActivity;
import galmeto.imzhimai.com.zhimai.activity.my.vip.PayVipMoneyActivity;
import galmeto.imzhimai.com.zhimai.activity.my.vip.SearchPayHistoryActivity;
import galmeto.imzhimai.com.zhimai.activity.my.vip.VipCenterActivity;
import galmeto.imzhimai.com.zhimai.activity.people.PeopleMsgActivity;
import galmeto.imzhimai.com.zhimai.db.greendao.FriendRequestDBHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the VIP, promotion-money and sharing jobs rest on, with their error paths. */
@RunWith(RobolectricTestRunner.class)
public class VipMoneyShareRulesTest {

    private static final String PHONE = "13900000001";

    private static AVUser loggedIn() {
        AppDriver.newUser(PHONE, "张三", 1);
        return AppDriver.logIn(PHONE);
    }

    private static ZhiMaiMainActivity meTab() {
        ZhiMaiMainActivity main = AppDriver.start(ZhiMaiMainActivity.class);
        main.findViewById(R.id.viewFourth).performClick();
        AppDriver.idle();
        return main;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String rowText(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    private static View rowView(ListView list, int position, int id) {
        return list.getAdapter().getView(position, null, list).findViewById(id);
    }

    private static void waitForRows(final ListView list, final int count) {
        AppDriver.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == count;
            }
        });
    }

    private static void waitForToast(final String expected) {
        AppDriver.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return expected.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Forgets the screens started so far (the main screen's permission request among them). */
    private static void drainStarted(Activity screen) {
        Intent started;
        do {
            started = shadowOf(screen).getNextStartedActivity();
        } while (started != null);
    }

    private static void type(Activity screen, int id, String value) {
        ((EditText) screen.findViewById(id)).setText(value);
    }

    private static void serverWrite(String className, String id, Object... keyValues) throws Exception {
        AVObject row = AVObject.createWithoutData(className, id);
        for (int i = 0; i < keyValues.length; i += 2) {
            row.put((String) keyValues[i], keyValues[i + 1]);
        }
        row.save();
    }

    private static AVObject serverAdd(String className, Object... keyValues) throws Exception {
        long now = System.currentTimeMillis();
        while (System.currentTimeMillis() == now) {
            Thread.yield();
        }
        AVObject row = new AVObject(className);
        for (int i = 0; i < keyValues.length; i += 2) {
            row.put((String) keyValues[i], keyValues[i + 1]);
        }
        row.save();
        return row;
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

    /** The label under an earnings or count tile's number. */
    private static String labelOf(Activity screen, int numberId) {
        ViewGroup tile = (ViewGroup) screen.findViewById(numberId).getParent();
        return ((TextView) tile.getChildAt(1)).getText().toString();
    }

    /** An order of mine made by buyVip (as the payment screen makes it), in the state the billing server set. */
    private static String order(String productId, int status) throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("productId", productId);
        params.put("channel", "wx");
        final Map<?, ?>[] answer = new Map<?, ?>[1];
        AVCloud.callFunctionInBackground("buyVip", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {
                answer[0] = (Map<?, ?>) o;
            }
        });
        AppDriver.idle();
        String id = ((Map<?, ?>) answer[0].get("order")).get("objectId").toString();
        if (status > 0) {
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
            serverWrite("Order", id, "status", status, "activeTime", day.parse("2030-01-02"),
                    "expireTime", day.parse("2030-04-02"));
        }
        return id;
    }

    /** A tapped promotion row opens that person's profile, also when I have a pending friend request to someone else. */
    @Test
    public void promotionRowOpensThePersonTapped() throws Exception {
        AVUser stranger = AppDriver.newUser("13900000005", "孙八", 1);
        AVUser me = loggedIn();
        AVObject ic = new AVObject("InviteCode");
        ic.put("phone", "13900000003");
        ic.put("ic", new AVQuery<AVObject>("_User").get(me.getObjectId()).getString("zm"));
        ic.save();
        AVUser underling = AppDriver.newUser("13900000003", "赵六", 2);
        AppDriver.logIn(PHONE);
        serverAdd("FriendRequest", "owner", AVUser.getCurrentUser(), "to", stranger, "type", 0, "message", "你好");
        ExtensionActivity ext = promotionScreen();
        AppDriver.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return FriendRequestDBHelper.getInstance(GalmeTo.app).loadAll().size() == 1;
            }
        });
        ext.findViewById(R.id.layoutVipCount).performClick();
        ExtensionMsgActivity people = AppDriver.follow(ext, ExtensionMsgActivity.class);
        ListView list = (ListView) people.findViewById(R.id.listView);
        waitForRows(list, 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        AppDriver.idle();
        Intent profile = shadowOf(people).getNextStartedActivity();
        assertEquals(PeopleMsgActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(underling.getObjectId(), profile.getStringExtra("userId"));
    }
    /** Earnings tiles: each amount and count sits under the label of what it is, and no income shows as ¥0.00. */
    @Test
    public void earningsTilesSayWhatTheyShow() throws Exception {
        loggedIn();
        ExtensionActivity ext = promotionScreen();
        assertEquals("¥0.00", text(ext, R.id.textViewAllGetMoney));
        assertEquals("¥0.00", text(ext, R.id.textViewHaveGetMoney));
        assertEquals("0", text(ext, R.id.textViewVipCount));
        assertEquals("累计收益", labelOf(ext, R.id.textViewAllGetMoney));
        assertEquals("今日收益", labelOf(ext, R.id.textViewGetMoneytoday));
        assertEquals("已提现", labelOf(ext, R.id.textViewOverGetMoney));
        assertEquals("可提现", labelOf(ext, R.id.textViewHaveGetMoney));
        assertEquals("已开通会员", labelOf(ext, R.id.textViewAllCount));
        assertEquals("未开通会员", labelOf(ext, R.id.textViewVipCount));
    }

    /** VIP products: on sale only, in order, discounted price and "N折" label; a VIP renews; payment charges the discount. */
    @Test
    public void vipProductsPricedAndLabelled() throws Exception {
        AVUser me = loggedIn();
        serverWrite("_User", me.getObjectId(), "vip", true);
        AppDriver.logIn(PHONE);
        serverAdd("VIPProduct", "onSale", true, "title", "体验会员", "price", 100, "duration", 60, "discount", 0.85, "order", 4);
        serverAdd("VIPProduct", "onSale", false, "title", "旧版会员", "price", 50, "duration", 30, "discount", 1, "order", 0);
        ZhiMaiMainActivity main = meTab();
        main.findViewById(R.id.fragment_my_ll_item7_member).performClick();
        VipCenterActivity centre = AppDriver.follow(main, VipCenterActivity.class);
        centre.findViewById(R.id.layoutNext).performClick();
        AddMoneyActivity products = AppDriver.follow(centre, AddMoneyActivity.class);
        assertEquals("续费", text(products, R.id.textViewTitle));
        ListView list = (ListView) products.findViewById(R.id.listView);
        waitForRows(list, 4);
        assertEquals("月度会员", rowText(list, 0, R.id.textViewTitle));
        assertEquals("¥ 30.00", rowText(list, 0, R.id.textViewMoney));
        assertEquals(View.GONE, rowView(list, 0, R.id.textViewPrice).getVisibility());
        assertEquals("¥ 238.40", rowText(list, 2, R.id.textViewMoney));
        assertEquals("8折，原价¥ 298.00", rowText(list, 2, R.id.textViewPrice));
        assertEquals("体验会员", rowText(list, 3, R.id.textViewTitle));
        assertEquals("85折，原价¥ 100.00", rowText(list, 3, R.id.textViewPrice));
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 0);
        products.findViewById(R.id.layoutNext).performClick();
        assertEquals("¥238.40", text(AppDriver.follow(products, PayVipMoneyActivity.class), R.id.textViewMoney));
    }

    /** My orders by state: unpaid ones show a price and are paid again, paid and active ones not, off-sale ones are refused. */
    @Test
    public void ordersByState() throws Exception {
        loggedIn();
        AVObject trial = serverAdd("VIPProduct", "onSale", true, "title", "体验会员", "price", 10, "duration", 7, "discount", 1, "order", 4);
        String unpaid = order("5f0c00000000000000000102", 0);
        order(trial.getObjectId(), 0);
        serverWrite("VIPProduct", trial.getObjectId(), "onSale", false);
        order("5f0c00000000000000000101", 1);
        order("5f0c00000000000000000103", 2);
        ZhiMaiMainActivity main = meTab();
        main.findViewById(R.id.fragment_my_ll_item7_member).performClick();
        VipCenterActivity centre = AppDriver.follow(main, VipCenterActivity.class);
        centre.findViewById(R.id.layoutRight).performClick();
        SearchPayHistoryActivity history = AppDriver.follow(centre, SearchPayHistoryActivity.class);
        ListView list = (ListView) history.findViewById(R.id.listView);
        waitForRows(list, 4);
        assertEquals("年度会员", rowText(list, 0, R.id.textViewTitle));
        assertEquals(View.VISIBLE, rowView(list, 0, R.id.layoutThree).getVisibility());
        assertEquals("2030年01月02日", rowText(list, 0, R.id.textViewStart));
        assertEquals("2030年04月02日", rowText(list, 0, R.id.textViewEnd));
        assertEquals(View.VISIBLE, rowView(list, 1, R.id.layoutTwo).getVisibility());
        assertEquals(View.GONE, rowView(list, 1, R.id.layoutOne).getVisibility());
        assertEquals("¥72.00", rowText(list, 3, R.id.textViewPrice));
        drainStarted(history);

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        AppDriver.idle();
        assertNull(shadowOf(history).getNextStartedActivity());
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 0);
        waitForToast("该产品已下架！");
        assertNull(shadowOf(history).getNextStartedActivity());
        list.performItemClick(list.getAdapter().getView(3, null, list), 3, 0);
        Intent pay = shadowOf(history).getNextStartedActivity();
        assertEquals(PayVipMoneyActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(1, pay.getIntExtra("function", -1));
        assertEquals(unpaid, pay.getStringExtra("receipt"));
        assertEquals("72.0", pay.getStringExtra("price"));
    }

    /** The withdrawal form's checks: empty, not a number, under 100, over the balance (no code sent); the balance passes. */
    @Test
    public void withdrawalFormChecks() throws Exception {
        loggedIn();
        serverAdd("Benefit", "owner", AVUser.getCurrentUser(), "amount", 1250, "desc", "推广奖励");
        serverAdd("BankCard", "owner", AVUser.getCurrentUser(), "cardNo", "6222021234567890123", "bank", "icbc",
                "bankName", "工商银行", "accountName", "张三", "phoneNumber", PHONE);
        ExtensionActivity ext = promotionScreen();
        ext.findViewById(R.id.layoutGetMoney).performClick();
        AddBankCardActivity cards = AppDriver.follow(ext, AddBankCardActivity.class);
        ListView list = (ListView) cards.findViewById(R.id.listView);
        waitForRows(list, 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        GetMoneyActivity form = AppDriver.follow(cards, GetMoneyActivity.class);
        String[][] refused = {{"", "请输入提现金额。"}, {"abc", "请输入正确的金额。"}, {"99.5", "提现金额最低为100元。"},
                {"1250.01", "提现金额超出可提现范围。"}};
        for (String[] c : refused) {
            type(form, R.id.editTextGetMoney, c[0]);
            form.findViewById(R.id.textViewGetSmsCode).performClick();
            waitForToast(c[1]);
        }
        assertNull(LocalServer.lastSmsCode(PHONE));
        type(form, R.id.editTextGetMoney, "1250");
        form.findViewById(R.id.layoutOk).performClick();
        waitForToast("请输入验证码。");
        form.findViewById(R.id.textViewGetSmsCode).performClick();
        waitForToast("已发送验证码至手机号" + PHONE);
    }

    /** Adding a card needs a balance of 100; a 4-8 digit prefix names the bank (later entries win); short or unknown numbers fail. */
    @Test
    public void cardNumbersNameTheirBank() throws Exception {
        loggedIn();
        serverAdd("Benefit", "owner", AVUser.getCurrentUser(), "amount", 99, "desc", "推广奖励");
        ExtensionActivity ext = promotionScreen();
        ext.findViewById(R.id.layoutGetMoney).performClick();
        AddBankCardActivity cards = AppDriver.follow(ext, AddBankCardActivity.class);
        drainStarted(cards);
        cards.findViewById(R.id.layoutAddCard).performClick();
        waitForToast("余额超过100才能添加银行卡提现！");
        assertNull(shadowOf(cards).getNextStartedActivity());

        serverAdd("Benefit", "owner", AVUser.getCurrentUser(), "amount", 1, "desc", "推广奖励");
        ext = promotionScreen();
        ext.findViewById(R.id.layoutGetMoney).performClick();
        cards = AppDriver.follow(ext, AddBankCardActivity.class);
        cards.findViewById(R.id.layoutAddCard).performClick();
        CheckBankCardActivity number = AppDriver.follow(cards, CheckBankCardActivity.class);
        String[][] known = {{"9558801234567890", "icbc", "工商银行"}, {"6349102123456789", "abc", "农业银行"},
                {"0040551212345678", "bcm", "交通银行"}, {"6229021234567890", "cib", "兴业银行"},
                {"6223091234567890", "czb", "浙商银行"}};
        for (String[] card : known) {
            type(number, R.id.editTextCardNo, " " + card[0] + " ");
            number.findViewById(R.id.layoutAddCard).performClick();
            Intent next = shadowOf(number).getNextStartedActivity();
            assertEquals(AddCardMsgActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(card[0], next.getStringExtra("cardNo"));
            assertEquals(card[1], next.getStringExtra("bankCode"));
            assertEquals(card[2], next.getStringExtra("bankName"));
        }
        drainStarted(number);
        for (String bad : new String[]{"6222021234", "1111111111111"}) {
            ShadowToast.reset();
            type(number, R.id.editTextCardNo, bad);
            number.findViewById(R.id.layoutAddCard).performClick();
            waitForToast("请输入合法的银行卡卡号");
            assertNull(shadowOf(number).getNextStartedActivity());
        }
    }

    /** The invitation link from the people-I-brought-in screen: m + 6 digits, share domain, /invite?ic=<my zm>, configured texts. */
    @Test
    public void inviteLinkFromThePeopleList() throws Exception {
        AVUser me = loggedIn();
        ExtensionActivity ext = promotionScreen();
        ext.findViewById(R.id.layoutALlCount).performClick();
        ExtensionMsgActivity people = AppDriver.follow(ext, ExtensionMsgActivity.class);
        people.findViewById(R.id.btn_tuiguang).performClick();
        OnekeyShare sheet = OnekeyShare.getShown().get(0);
        assertTrue(sheet.pick(QQ.NAME));
        AppDriver.idle();
        Platform.ShareParams shared = ShareSDK.getShares().get(0);
        String zm = new AVQuery<AVObject>("_User").get(me.getObjectId()).getString("zm");
        assertTrue(shared.getTitleUrl(), shared.getTitleUrl().matches("http://m[0-9]{6}\\.localhost/invite\\?ic=" + zm));
        assertEquals("邀请你加入人脉圈", shared.getTitle());
        assertEquals("用我的邀请码注册，一起拓展人脉。", shared.getText());
    }
}
