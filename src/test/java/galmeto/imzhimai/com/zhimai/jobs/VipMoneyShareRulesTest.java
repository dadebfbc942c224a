/*
 * Drives the app's screens under Robolectric against a local server to check how VIP products and
 * orders are priced and listed, how the withdrawal and add-card forms validate input, and what the
 * invitation share carries. Each test logs in a fresh user through loggedIn, seeds server rows
 * with AppDriver.serverAdd or serverWrite, and opens screens in the order a user would tap through
 * them. It then reads views, toasts and started intents. AppDriver.idle and the waitFor helpers
 * come before the asserts that read results from queued background work. The order helper makes
 * orders through the buyVip cloud function and can then set their state on the server.
 */
package galmeto.imzhimai.com.zhimai.jobs;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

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

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.tencent.qq.QQ;

import galmeto.imzhimai.com.zhimai.AppDriver;
import galmeto.imzhimai.com.zhimai.R;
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

import static galmeto.imzhimai.com.zhimai.AppDriver.row;
import static galmeto.imzhimai.com.zhimai.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the VIP, promotion-money and sharing jobs rest on, with their error paths. */
@RunWith(RobolectricTestRunner.class)
public class VipMoneyShareRulesTest {

    /**
     * One phone number serves as the user's login, the SMS target and the card holder's phone in
     * every test below.
     */
    private static final String PHONE = "13900000001";

    /**
     * Creates the user with this phone and name and logs in as them; tests pass the returned user
     * to serverWrite or zm.
     */
    private static AVUser loggedIn() {
        AppDriver.newUser(PHONE, "张三", 1);
        return AppDriver.logIn(PHONE);
    }

    /** An order of mine made by buyVip (as the payment screen makes it), in the state the billing server set. */
    private static String order(String productId, int status) throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("productId", productId);
        params.put("channel", "wx");
        // A one-slot array is used because the anonymous callback can only capture effectively
        // final locals; it carries the callback's result out to the code after idle.
        Map<?, ?>[] answer = new Map<?, ?>[1];
        AVCloud.callFunctionInBackground("buyVip", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {
                answer[0] = (Map<?, ?>) o;
            }
        });
        // Lets the callback run; if it has not run, answer[0] is still null and the read below
        // throws NullPointerException.
        AppDriver.idle();
        String id = ((Map<?, ?>) answer[0].get("order")).get("objectId").toString();
        // Status 0 leaves the order as buyVip made it; any positive status is written with fixed
        // dates, which ordersByState expects to see formatted as 2030年01月02日 and 2030年04月02日.
        if (status > 0) {
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
            AppDriver.serverWrite(AVObject.createWithoutData("Order", id), "status", status, "activeTime", day.parse("2030-01-02"),
                    "expireTime", day.parse("2030-04-02"));
        }
        return id;
    }

    /** VIP products: on sale only, in order, discounted price and "N折" label; a VIP renews; payment charges the discount. */
    @Test
    public void vipProductsPricedAndLabelled() throws Exception {
        AVUser me = loggedIn();
        // Marks me as a VIP on the server before logging in again; the products screen then
        // carries the 续费 title checked below.
        AppDriver.serverWrite(me, "vip", true);
        AppDriver.logIn(PHONE);
        // Order 4 puts it after the three rows this test does not add, so it lands at row 3; its
        // discount of 0.85 yields the 85折 label.
        AppDriver.serverAdd("VIPProduct", "onSale", true, "title", "体验会员", "price", 100, "duration", 60, "discount", 0.85, "order", 4);
        // Off sale, so it is left out and the list holds exactly four rows.
        AppDriver.serverAdd("VIPProduct", "onSale", false, "title", "旧版会员", "price", 50, "duration", 30, "discount", 1, "order", 0);
        ZhiMaiMainActivity main = AppDriver.meTab();
        VipCenterActivity centre = AppDriver.open(main, R.id.fragment_my_ll_item7_member, VipCenterActivity.class);
        AddMoneyActivity products = AppDriver.open(centre, R.id.layoutNext, AddMoneyActivity.class);
        assertEquals("续费", text(products, R.id.textViewTitle));
        ListView list = (ListView) products.findViewById(R.id.listView);
        AppDriver.waitForRows(list, 4);
        assertEquals("月度会员", text(row(list, 0), R.id.textViewTitle));
        // A product with no discount shows only its price; the original-price line is hidden.
        assertEquals("¥ 30.00", text(row(list, 0), R.id.textViewMoney));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.textViewPrice).getVisibility());
        // Worked example: the original ¥298.00 at 8折 is 298 × 0.8 = 238.40.
        assertEquals("¥ 238.40", text(row(list, 2), R.id.textViewMoney));
        assertEquals("8折，原价¥ 298.00", text(row(list, 2), R.id.textViewPrice));
        assertEquals("体验会员", text(row(list, 3), R.id.textViewTitle));
        assertEquals("85折，原价¥ 100.00", text(row(list, 3), R.id.textViewPrice));
        AppDriver.tapRow(list, 2);
        products.findViewById(R.id.layoutNext).performClick();
        // The payment screen gets the chosen row's discounted price, written without the space the
        // list uses.
        assertEquals("¥238.40", text(AppDriver.follow(products, PayVipMoneyActivity.class), R.id.textViewMoney));
    }

    /** My orders by state: unpaid ones show a price and are paid again, paid and active ones not, off-sale ones are refused. */
    @Test
    public void ordersByState() throws Exception {
        loggedIn();
        AVObject trial = AppDriver.serverAdd("VIPProduct", "onSale", true, "title", "体验会员", "price", 10, "duration", 7, "discount", 1, "order", 4);
        // Four orders are made oldest first: unpaid, trial, status 1, status 2. The list shows
        // them newest first, so the unpaid one ends up at row 3 and the trial one at row 2.
        String unpaid = order("5f0c00000000000000000102", 0);
        order(trial.getObjectId(), 0);
        // The trial product goes off sale only after its order exists, so tapping that order hits
        // the off-sale refusal.
        AppDriver.serverWrite(trial, "onSale", false);
        order("5f0c00000000000000000101", 1);
        order("5f0c00000000000000000103", 2);
        ZhiMaiMainActivity main = AppDriver.meTab();
        VipCenterActivity centre = AppDriver.open(main, R.id.fragment_my_ll_item7_member, VipCenterActivity.class);
        SearchPayHistoryActivity history = AppDriver.open(centre, R.id.layoutRight, SearchPayHistoryActivity.class);
        ListView list = (ListView) history.findViewById(R.id.listView);
        AppDriver.waitForRows(list, 4);
        assertEquals("年度会员", text(row(list, 0), R.id.textViewTitle));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.layoutThree).getVisibility());
        assertEquals("2030年01月02日", text(row(list, 0), R.id.textViewStart));
        assertEquals("2030年04月02日", text(row(list, 0), R.id.textViewEnd));
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.layoutTwo).getVisibility());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.layoutOne).getVisibility());
        assertEquals("¥72.00", text(row(list, 3), R.id.textViewPrice));
        // Done before the taps, so the getNextStartedActivity checks after them see only what the
        // taps start.
        AppDriver.drainStarted(history);

        // Orders with status 1 or 2 start nothing when tapped.
        AppDriver.tapRow(list, 0);
        AppDriver.tapRow(list, 1);
        AppDriver.idle();
        assertNull(shadowOf(history).getNextStartedActivity());
        AppDriver.tapRow(list, 2);
        AppDriver.waitForToast("该产品已下架！");
        assertNull(shadowOf(history).getNextStartedActivity());
        AppDriver.tapRow(list, 3);
        Intent pay = shadowOf(history).getNextStartedActivity();
        assertEquals(PayVipMoneyActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(1, pay.getIntExtra("function", -1));
        assertEquals(unpaid, pay.getStringExtra("receipt"));
        // The price extra is the order amount as a double's text, 72.0, not the ¥72.00 shown in
        // the row.
        assertEquals("72.0", pay.getStringExtra("price"));
    }

    /** The withdrawal form's checks: empty, not a number, under 100, over the balance (no code sent); the balance passes, a wrong code does not. */
    @Test
    public void withdrawalFormChecks() throws Exception {
        loggedIn();
        // A balance of 1250 sets the upper bound the amount check compares against.
        AppDriver.serverAdd("Benefit", "owner", AVUser.getCurrentUser(), "amount", 1250, "desc", "推广奖励");
        AppDriver.serverAdd("BankCard", "owner", AVUser.getCurrentUser(), "cardNo", "6222021234567890123", "bank", "icbc",
                "bankName", "工商银行", "accountName", "张三", "phoneNumber", PHONE);
        ExtensionActivity ext = AppDriver.promotionScreen();
        AddBankCardActivity cards = AppDriver.open(ext, R.id.layoutGetMoney, AddBankCardActivity.class);
        ListView list = (ListView) cards.findViewById(R.id.listView);
        AppDriver.waitForRows(list, 1);
        AppDriver.tapRow(list, 0);
        GetMoneyActivity form = AppDriver.follow(cards, GetMoneyActivity.class);
        // Each pair is an input and the toast it must raise; 99.5 is just under the 100 minimum
        // and 1250.01 is one cent over the balance.
        String[][] refused = {{"", "请输入提现金额。"}, {"abc", "请输入正确的金额。"}, {"99.5", "提现金额最低为100元。"},
                {"1250.01", "提现金额超出可提现范围。"}};
        for (String[] c : refused) {
            AppDriver.type(form, R.id.editTextGetMoney, c[0]);
            form.findViewById(R.id.textViewGetSmsCode).performClick();
            AppDriver.waitForToast(c[1]);
        }
        // None of the refused amounts may reach the SMS step.
        assertNull(LocalServer.lastSmsCode(PHONE));
        // Exactly the balance passes the amount checks.
        AppDriver.type(form, R.id.editTextGetMoney, "1250");
        form.findViewById(R.id.layoutOk).performClick();
        AppDriver.waitForToast("请输入验证码。");
        form.findViewById(R.id.textViewGetSmsCode).performClick();
        AppDriver.waitForToast("已发送验证码至手机号" + PHONE);
        // Appending a digit makes a code that cannot match the one sent.
        AppDriver.type(form, R.id.editTextSmsCode, LocalServer.lastSmsCode(PHONE) + "1");
        form.findViewById(R.id.layoutOk).performClick();
        AppDriver.waitForToast("验证码不正确");
        // A wrong code keeps the form open.
        assertFalse(form.isFinishing());
    }

    /** Adding a card needs a balance of 100; a 4-8 digit prefix names the bank (later entries win); short or unknown numbers fail, and so does a wrong SMS code. */
    @Test
    public void cardNumbersNameTheirBank() throws Exception {
        loggedIn();
        // 99 is below the 100 needed to add a card; the second benefit of 1 below brings the sum
        // to 100, which is enough.
        AppDriver.serverAdd("Benefit", "owner", AVUser.getCurrentUser(), "amount", 99, "desc", "推广奖励");
        ExtensionActivity ext = AppDriver.promotionScreen();
        AddBankCardActivity cards = AppDriver.open(ext, R.id.layoutGetMoney, AddBankCardActivity.class);
        AppDriver.drainStarted(cards);
        cards.findViewById(R.id.layoutAddCard).performClick();
        AppDriver.waitForToast("余额超过100才能添加银行卡提现！");
        assertNull(shadowOf(cards).getNextStartedActivity());

        AppDriver.serverAdd("Benefit", "owner", AVUser.getCurrentUser(), "amount", 1, "desc", "推广奖励");
        // A fresh promotion screen is opened after the second benefit is added; from it the
        // add-card button leads on.
        ext = AppDriver.promotionScreen();
        ext.findViewById(R.id.layoutGetMoney).performClick();
        cards = AppDriver.follow(ext, AddBankCardActivity.class);
        CheckBankCardActivity number = AppDriver.open(cards, R.id.layoutAddCard, CheckBankCardActivity.class);
        String[][] known = {{"9558801234567890", "icbc", "工商银行"}, {"6349102123456789", "abc", "农业银行"},
                {"0040551212345678", "bcm", "交通银行"}, {"6229021234567890", "cib", "兴业银行"},
                {"6223091234567890", "czb", "浙商银行"}};
        for (String[] card : known) {
            // Spaces around the number are typed on purpose: the cardNo extra must come back
            // trimmed.
            AppDriver.type(number, R.id.editTextCardNo, " " + card[0] + " ");
            number.findViewById(R.id.layoutAddCard).performClick();
            Intent next = shadowOf(number).getNextStartedActivity();
            assertEquals(AddCardMsgActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(card[0], next.getStringExtra("cardNo"));
            assertEquals(card[1], next.getStringExtra("bankCode"));
            assertEquals(card[2], next.getStringExtra("bankName"));
        }
        AppDriver.drainStarted(number);
        // A 10-digit number is too short and thirteen ones match no known prefix; both must raise
        // the same toast and start nothing.
        for (String bad : new String[]{"6222021234", "1111111111111"}) {
            // Clears the earlier toast so each pass must raise its own.
            ShadowToast.reset();
            AppDriver.type(number, R.id.editTextCardNo, bad);
            number.findViewById(R.id.layoutAddCard).performClick();
            AppDriver.waitForToast("请输入合法的银行卡卡号");
            assertNull(shadowOf(number).getNextStartedActivity());
        }

        AppDriver.type(number, R.id.editTextCardNo, "6222021234567890123");
        AddCardMsgActivity holder = AppDriver.open(number, R.id.layoutAddCard, AddCardMsgActivity.class);
        AppDriver.type(holder, R.id.editTextName, "张三");
        holder.findViewById(R.id.textViewGetSmsCode).performClick();
        AppDriver.waitForToast("已发送验证码至手机号" + PHONE);
        AppDriver.type(holder, R.id.editTextSmsCode, LocalServer.lastSmsCode(PHONE) + "1");
        holder.findViewById(R.id.layoutOk).performClick();
        AppDriver.waitForToast("验证码不正确");
        assertFalse(holder.isFinishing());
        // No card row is saved after a wrong code.
        assertEquals(0, new AVQuery<AVObject>("BankCard").count());
    }

    /** The invitation link from the people-I-brought-in screen: m + 6 digits, share domain, /invite?ic=<my zm>, configured texts. */
    @Test
    public void inviteLinkFromThePeopleList() throws Exception {
        AVUser me = loggedIn();
        ExtensionActivity ext = AppDriver.promotionScreen();
        ExtensionMsgActivity people = AppDriver.open(ext, R.id.layoutALlCount, ExtensionMsgActivity.class);
        people.findViewById(R.id.btn_tuiguang).performClick();
        OnekeyShare sheet = OnekeyShare.getShown().get(0);
        // QQ must be one of the sheet's entries; pick returns false for a hidden or unknown
        // platform.
        assertTrue(sheet.pick(QQ.NAME));
        // The stub's share reports completion through a task posted on the main thread, so idle
        // lets that callback run before the asserts.
        AppDriver.idle();
        Platform.ShareParams shared = ShareSDK.getShares().get(0);
        // The whole title URL is the failure message, so a mismatch shows what was actually
        // shared; zm(me) goes into the pattern as it stands.
        assertTrue(shared.getTitleUrl(), shared.getTitleUrl().matches("http://m[0-9]{6}\\.localhost/invite\\?ic=" + AppDriver.zm(me)));
        assertEquals("邀请你加入人脉圈", shared.getTitle());
        assertEquals("用我的邀请码注册，一起拓展人脉。", shared.getText());
    }
}
