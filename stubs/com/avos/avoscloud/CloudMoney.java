/*
 * Part of the LeanCloud stand-in (no SDK counterpart): the promotion-money and VIP-order cloud
 * functions on the in-process store, standing in for the app's server-side code for payments.
 * Amounts are yuan; Benefit{owner, amount, desc} rows are income, Withdraw{owner, amount, card,
 * bankName, cardNo, status} rows are withdrawals; balance = income - withdrawals.
 * - getIncomeSummary: integer yuan {income, withdraw, balance, ti (today's income)} and my
 *   Underling counts {vipCount, noVipCount}.
 * - getTransactions: my Benefit (+) and Withdraw (-) rows, newest first.
 * - getBankCards / addBankCard / delBankCard: cards are BankCard{owner, cardNo, bank, bankName,
 *   accountName, phoneNumber}; adding checks the SMS code sent to the card's phoneNumber, removing
 *   the one sent to my mobilePhoneNumber.
 * - requestWithdraw: MIN_WITHDRAW <= amount <= balance, then the SMS code sent to my phone; adds a
 *   Withdraw row.
 * - buyVip / checkOrderStatus: payment is an outside billing service that is not rebuilt. buyVip
 *   creates (or reuses, by orderId) an unpaid Order and a charge nobody can pay; checkOrderStatus
 *   answers "unpaid" for an unpaid order, so no order becomes paid and nobody becomes VIP here.
 */
package com.avos.avoscloud;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers the payment screens from the shared in-process store. install binds eight function names
 * to handlers that resolve the caller with CloudSupport.me and then read rows or save AVObjects.
 * Totals are not stored: they are recomputed from the caller's Benefit and Withdraw rows on every
 * call, Withdraw rows carrying an error are left out of the withdrawn sum, and summary floors each
 * total to whole yuan. addBankCard, delBankCard and requestWithdraw run their card, duplicate and
 * amount checks before checkCode, so a refused request never reaches the SMS check.
 */
final class CloudMoney {
    /** Smallest withdrawal in yuan, as GetMoneyActivity checks it. */
    static final int MIN_WITHDRAW = 100;
    /** Status text of a withdrawal waiting to be paid out. */
    static final String WITHDRAW_PENDING = "处理中";
    /** Code of checkOrderStatus's "not paid" answer (invented; the caller shows the text). */
    static final int ORDER_UNPAID = 3330;

    /** Bank codes as CheckBankCardActivity names them. */
    private static final String[][] BANKS = {
            {"icbc", "工商银行"}, {"abc", "农业银行"}, {"ccb", "建设银行"}, {"bcm", "交通银行"},
            {"boc", "中国银行"}, {"cmb", "招商银行"}, {"bob", "北京银行"}, {"dlcb", "大连银行"},
            {"cgb", "广发银行"}, {"gzcb", "广州银行"}, {"hxb", "华夏银行"}, {"jlbk", "吉林银行"},
            {"spdb", "浦发银行"}, {"bosh", "上海银行"}, {"pab", "平安银行"}, {"sjbc", "盛京银行"},
            {"cib", "兴业银行"}, {"czb", "浙商银行"}, {"ceb", "光大银行"}, {"cmbc", "民生银行"},
            {"psbc", "中国邮储"}, {"cncb", "中信银行"}};

    private CloudMoney() {
    }

    static void install(final LocalServer server) {
        server.define("getIncomeSummary", new LocalServer.CloudFunction() {
            @Override
            public Object call(Map<String, Object> params, AVUser currentUser) throws AVException {
                return summary(server, CloudSupport.me(currentUser));
            }
        });
        server.define("getTransactions", new LocalServer.CloudFunction() {
            @Override
            public Object call(Map<String, Object> params, AVUser currentUser) throws AVException {
                return transactions(server, CloudSupport.me(currentUser));
            }
        });
        server.define("getBankCards", new LocalServer.CloudFunction() {
            @Override
            public Object call(Map<String, Object> params, AVUser currentUser) throws AVException {
                return cards(server, CloudSupport.me(currentUser));
            }
        });
        server.define("addBankCard", new LocalServer.CloudFunction() {
            @Override
            public Object call(Map<String, Object> params, AVUser currentUser) throws AVException {
                addCard(server, CloudSupport.me(currentUser), params);
                return null;
            }
        });
        server.define("delBankCard", new LocalServer.CloudFunction() {
            @Override
            public Object call(Map<String, Object> params, AVUser currentUser) throws AVException {
                String me = CloudSupport.me(currentUser);
                String cardId = myCard(server, me, params.get("objectId"));
                checkCode(server, myPhone(server, me), params.get("smsCode"));
                AVObject.createWithoutData("BankCard", cardId).delete();
                return null;
            }
        });
        server.define("requestWithdraw", new LocalServer.CloudFunction() {
            @Override
            public Object call(Map<String, Object> params, AVUser currentUser) throws AVException {
                withdraw(server, CloudSupport.me(currentUser), params);
                return null;
            }
        });
        server.define("buyVip", new LocalServer.CloudFunction() {
            @Override
            public Object call(Map<String, Object> params, AVUser currentUser) throws AVException {
                return buyVip(server, CloudSupport.me(currentUser), params);
            }
        });
        server.define("checkOrderStatus", new LocalServer.CloudFunction() {
            @Override
            public Object call(Map<String, Object> params, AVUser currentUser) throws AVException {
                Map<String, Object> order = myOrder(server, CloudSupport.me(currentUser), params.get("orderId"));
                int status = (int) CloudSupport.number(order.get("status"));
                if (status == 0) {
                    throw new AVException(ORDER_UNPAID, "订单尚未支付");
                }
                HashMap<String, Object> out = new HashMap<String, Object>();
                out.put("status", status);
                return out;
            }
        });
    }

    // ---- income ----

    private static double income(LocalServer server, String me, boolean todayOnly) {
        double sum = 0;
        for (Map<String, Object> b : CloudSupport.rowsWhere(server, "Benefit", "owner", me)) {
            if (!todayOnly || CloudSupport.isToday(CloudSupport.dateOf(b, "createdAt"))) {
                sum += CloudSupport.number(b.get("amount"));
            }
        }
        return sum;
    }

    private static double withdrawn(LocalServer server, String me) {
        double sum = 0;
        for (Map<String, Object> w : CloudSupport.rowsWhere(server, "Withdraw", "owner", me)) {
            if (w.get("error") == null) {
                sum += CloudSupport.number(w.get("amount"));
            }
        }
        return sum;
    }

    static double balance(LocalServer server, String me) {
        return income(server, me, false) - withdrawn(server, me);
    }

    static HashMap<String, Integer> summary(LocalServer server, String me) {
        int vip = 0;
        int noVip = 0;
        for (Map<String, Object> u : CloudSupport.rowsWhere(server, "Underling", "owner", me)) {
            if (Boolean.TRUE.equals(u.get("vip"))) {
                vip++;
            } else {
                noVip++;
            }
        }
        HashMap<String, Integer> out = new HashMap<String, Integer>();
        out.put("income", (int) Math.floor(income(server, me, false)));
        out.put("withdraw", (int) Math.floor(withdrawn(server, me)));
        out.put("balance", (int) Math.floor(balance(server, me)));
        out.put("ti", (int) Math.floor(income(server, me, true)));
        out.put("vipCount", vip);
        out.put("noVipCount", noVip);
        return out;
    }

    static ArrayList<HashMap<String, Object>> transactions(LocalServer server, String me) {
        ArrayList<HashMap<String, Object>> out = new ArrayList<HashMap<String, Object>>();
        for (Map<String, Object> b : CloudSupport.rowsWhere(server, "Benefit", "owner", me)) {
            String desc = CloudSupport.text(b.get("desc"));
            out.add(entry(desc == null ? "推广收益" : desc, CloudSupport.number(b.get("amount")),
                    CloudSupport.dateOf(b, "createdAt"), null, null));
        }
        for (Map<String, Object> w : CloudSupport.rowsWhere(server, "Withdraw", "owner", me)) {
            String desc = "提现至" + (w.get("bankName") == null ? "银行卡" : w.get("bankName"))
                    + (w.get("cardNo") == null ? "" : "(尾号" + w.get("cardNo") + ")");
            out.add(entry(desc, -CloudSupport.number(w.get("amount")), CloudSupport.dateOf(w, "createdAt"),
                    CloudSupport.text(w.get("status")), CloudSupport.text(w.get("error"))));
        }
        Collections.sort(out, new Comparator<HashMap<String, Object>>() {
            @Override
            public int compare(HashMap<String, Object> a, HashMap<String, Object> b) {
                return ((Long) b.get("timestamp")).compareTo((Long) a.get("timestamp"));
            }
        });
        return out;
    }

    private static HashMap<String, Object> entry(String desc, double amount, Date at, String status, String error) {
        HashMap<String, Object> e = new HashMap<String, Object>();
        e.put("desc", desc);
        e.put("amount", (int) amount);
        e.put("timestamp", at == null ? 0L : at.getTime());
        e.put("status", status);
        e.put("error", error);
        return e;
    }

    // ---- bank cards ----

    private static String myPhone(LocalServer server, String me) {
        Map<String, Object> row = server.row("_User", me);
        return row == null ? null : CloudSupport.text(row.get("mobilePhoneNumber"));
    }

    /** The code last sent to the phone, used once; else error 603 with the text the app shows. */
    private static void checkCode(LocalServer server, String phone, Object code) throws AVException {
        try {
            server.checkSmsCode(phone, CloudSupport.text(code));
        } catch (AVException e) {
            throw new AVException(AVException.INVALID_SMS_CODE, "验证码不正确");
        }
    }

    /** The id of my card, or a refusal. */
    private static String myCard(LocalServer server, String me, Object cardId) throws AVException {
        Map<String, Object> card = cardId == null ? null : server.row("BankCard", cardId.toString());
        if (card == null || !me.equals(CloudSupport.idOf(card.get("owner")))) {
            throw new AVException(CloudSupport.REFUSED, "银行卡不存在");
        }
        return cardId.toString();
    }

    private static String lastDigits(Object cardNo) {
        String s = cardNo == null ? "" : cardNo.toString();
        return s.length() > 4 ? s.substring(s.length() - 4) : s;
    }

    /** {cards: [{objectId, bank, bankName, cardNo (last 4 digits), accountName}]}, or an empty map. */
    static HashMap<String, Object> cards(LocalServer server, String me) {
        ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        for (Map<String, Object> c : CloudSupport.rowsWhere(server, "BankCard", "owner", me)) {
            HashMap<String, Object> card = new HashMap<String, Object>();
            card.put("objectId", c.get("objectId"));
            card.put("bank", c.get("bank"));
            card.put("bankName", c.get("bankName"));
            card.put("cardNo", lastDigits(c.get("cardNo")));
            card.put("accountName", c.get("accountName"));
            list.add(card);
        }
        HashMap<String, Object> out = new HashMap<String, Object>();
        if (!list.isEmpty()) {
            out.put("cards", list);
        }
        return out;
    }

    private static void addCard(LocalServer server, String me, Map<String, Object> params) throws AVException {
        String cardNo = CloudSupport.text(params.get("cardNo"));
        String bank = CloudSupport.text(params.get("bank"));
        String phone = CloudSupport.text(params.get("phoneNumber"));
        if (cardNo == null || cardNo.length() == 0 || bank == null) {
            throw new AVException(CloudSupport.REFUSED, "请输入合法的银行卡卡号");
        }
        for (Map<String, Object> c : CloudSupport.rowsWhere(server, "BankCard", "owner", me)) {
            if (cardNo.equals(c.get("cardNo"))) {
                throw new AVException(CloudSupport.REFUSED, "该银行卡已绑定");
            }
        }
        checkCode(server, phone, params.get("smsCode"));
        String bankName = bank;
        for (String[] b : BANKS) {
            if (b[0].equals(bank)) {
                bankName = b[1];
            }
        }
        AVObject card = new AVObject("BankCard");
        card.put("owner", AVObject.createWithoutData("_User", me));
        card.put("cardNo", cardNo);
        card.put("bank", bank);
        card.put("bankName", bankName);
        card.put("accountName", CloudSupport.text(params.get("accountName")));
        card.put("phoneNumber", phone);
        card.save();
    }

    private static void withdraw(LocalServer server, String me, Map<String, Object> params) throws AVException {
        String cardId = myCard(server, me, params.get("cardId"));
        double amount = CloudSupport.number(params.get("amount"));
        if (amount < MIN_WITHDRAW) {
            throw new AVException(CloudSupport.REFUSED, "提现金额最低为" + MIN_WITHDRAW + "元。");
        }
        if (amount > balance(server, me)) {
            throw new AVException(CloudSupport.REFUSED, "提现金额超出可提现范围。");
        }
        checkCode(server, myPhone(server, me), params.get("smsCode"));
        Map<String, Object> card = server.row("BankCard", cardId);
        AVObject w = new AVObject("Withdraw");
        w.put("owner", AVObject.createWithoutData("_User", me));
        w.put("amount", amount);
        w.put("card", AVObject.createWithoutData("BankCard", cardId));
        w.put("bankName", card.get("bankName"));
        w.put("cardNo", lastDigits(card.get("cardNo")));
        w.put("status", WITHDRAW_PENDING);
        w.save();
    }

    // ---- VIP orders ----

    private static Map<String, Object> myOrder(LocalServer server, String me, Object orderId) throws AVException {
        Map<String, Object> order = orderId == null ? null : server.row("Order", orderId.toString());
        if (order == null || !me.equals(CloudSupport.idOf(order.get("owner")))) {
            throw new AVException(CloudSupport.REFUSED, "订单不存在");
        }
        return order;
    }

    /** {order: {objectId, status, amount, body}, charge: {order_no, channel, amount, body, paid}}. */
    static HashMap<String, Object> buyVip(LocalServer server, String me, Map<String, Object> params) throws AVException {
        String channel = CloudSupport.text(params.get("channel"));
        AVObject order;
        String body;
        int cents;
        if (params.get("orderId") != null) {
            Map<String, Object> stored = myOrder(server, me, params.get("orderId"));
            if (CloudSupport.number(stored.get("status")) != 0) {
                throw new AVException(CloudSupport.REFUSED, "订单已支付");
            }
            Map<?, ?> old = stored.get("receipt") instanceof Map ? (Map<?, ?>) stored.get("receipt") : null;
            order = AVObject.createWithoutData("Order", (String) stored.get("objectId"));
            body = CloudSupport.text(stored.get("body") != null || old == null ? stored.get("body") : old.get("body"));
            cents = (int) CloudSupport.number(stored.get("amount") != null || old == null
                    ? stored.get("amount") : old.get("amount"));
        } else {
            Object productId = params.get("productId");
            Map<String, Object> product = productId == null ? null : server.row("VIPProduct", productId.toString());
            if (product == null || !Boolean.TRUE.equals(product.get("onSale"))) {
                throw new AVException(CloudSupport.REFUSED, "该产品已下架！");
            }
            double price = CloudSupport.number(product.get("price"));
            double discount = product.get("discount") instanceof Number ? CloudSupport.number(product.get("discount")) : 1;
            body = CloudSupport.text(product.get("title"));
            cents = (int) Math.round((discount < 1 ? price * discount : price) * 100);
            order = new AVObject("Order");
            order.put("owner", AVObject.createWithoutData("_User", me));
            order.put("product", AVObject.createWithoutData("VIPProduct", productId.toString()));
            order.put("status", 0);
            order.put("price", price);
            order.put("discount", discount);
            order.put("amount", cents);
            order.put("body", body);
            order.save();
        }
        JSONObject receipt = new JSONObject();
        receipt.put("order_no", order.getObjectId());
        receipt.put("channel", channel);
        receipt.put("amount", cents);
        receipt.put("body", body);
        receipt.put("paid", false);
        order.put("channel", channel);
        order.put("receipt", receipt);
        order.save();
        HashMap<String, Object> orderMap = new HashMap<String, Object>();
        orderMap.put("objectId", order.getObjectId());
        orderMap.put("status", 0);
        orderMap.put("amount", cents);
        orderMap.put("body", body);
        HashMap<String, Object> out = new HashMap<String, Object>();
        out.put("order", orderMap);
        out.put("charge", new HashMap<String, Object>(receipt));
        return out;
    }
}
