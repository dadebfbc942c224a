package galmeto.imzhimai.com.zhimai.jobs;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.google.zxing.BarcodeFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import galmeto.imzhimai.com.zhimai.AppDriver;
import galmeto.imzhimai.com.zhimai.Global;
import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.ZhiMaiMainActivity;
import galmeto.imzhimai.com.zhimai.activity.dynamic.ActivityMyWebViewForShareZhuShou;
import galmeto.imzhimai.com.zhimai.activity.my.vip.VipCenterActivity;
import galmeto.imzhimai.com.zhimai.activity.people.AddPeopleActivity;
import galmeto.imzhimai.com.zhimai.activity.people.FriendActivity;
import galmeto.imzhimai.com.zhimai.activity.people.NewFriendActivity;
import galmeto.imzhimai.com.zhimai.activity.people.PeopleMsgActivity;
import galmeto.imzhimai.com.zhimai.activity.people.PeopleSetActivity;
import galmeto.imzhimai.com.zhimai.activity.people.SearchPeopleActivity;
import galmeto.imzhimai.com.zhimai.activity.people.SendAddFriendActivity;
import galmeto.imzhimai.com.zhimai.activity.people.ZxingSaoActivity;
import galmeto.imzhimai.com.zhimai.db.greendao.FriendDBHelper;
import galmeto.imzhimai.com.zhimai.db.greendao.FriendRequestDBHelper;
import galmeto.imzhimai.com.zhimai.utils.zxing.CreateMaxCard;

import static galmeto.imzhimai.com.zhimai.jobs.PeopleJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PeopleRulesTest {


    /** Which of over / ok / wait / add a person row shows, or "-" for none. */
    private static String state(View row) {
        int[] ids = {R.id.textViewOver, R.id.buttonOk, R.id.textViewWait, R.id.buttonAdd};
        String[] names = {"over", "ok", "wait", "add"};
        String s = "";
        for (int i = 0; i < ids.length; i++) {
            if (row.findViewById(ids[i]).getVisibility() == View.VISIBLE) {
                s += names[i];
            }
        }
        return s.isEmpty() ? "-" : s;
    }

    private static View row(ListView list, String name) {
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            if (name.equals(((TextView) v.findViewById(R.id.contacts_name)).getText().toString())) {
                return v;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    private static void setOnServer(AVUser u, String key, Object value) throws Exception {
        AVObject row = AVObject.createWithoutData("_User", u.getObjectId());
        row.put(key, value);
        row.save();
    }

    private static PeopleMsgActivity openProfile(AVUser u) {
        PeopleMsgActivity p = AppDriver.start(PeopleMsgActivity.class, new Intent().putExtra("userId", u.getObjectId()));
        AppDriver.waitUntil(() -> p.user != null && p.user.getString("zm") != null);
        return p;
    }

    /** Friend-table sync: each start brings the local friend and request tables in step with the server. */
    @Test
    public void friendTablesFollowTheServerAtEachStart() throws Exception {
        AVUser me = person("13900000001", "张三", 0, "浙江", "杭州", 50);
        AVUser li = person("13900000002", "李四", 0, "浙江", "杭州", 10);
        AVUser wang = person("13900000003", "王五", 0, "浙江", "宁波", 20);
        AVUser zhao = person("13900000004", "赵六", 1, "江苏", "南京", 30);
        AVUser qian = person("13900000005", "钱七", 1, "浙江", "杭州", 40);
        friends(me, li);
        AVObject fromWang = request(wang, me, "我是王五");
        request(me, zhao, "我是张三");
        AVObject fromQian = request(qian, me, "我是钱七");
        fromQian.put("type", 1);
        fromQian.save();
        AppDriver.logIn("13900000001");
        main(1, 2);
        assertTrue(FriendDBHelper.getInstance().isFriend(li.getObjectId()));
        assertTrue(FriendRequestDBHelper.getInstance().isCome(wang.getObjectId()));
        assertTrue(FriendRequestDBHelper.getInstance().isTo(zhao.getObjectId()));
        assertFalse(FriendRequestDBHelper.getInstance().isFriendRequestExists(qian.getObjectId()));

        new AVQuery<AVObject>("Friend").whereEqualTo("owner", li).getFirst().delete();
        friends(me, wang);
        fromWang.put("type", 1);
        fromWang.save();
        AppDriver.start(ZhiMaiMainActivity.class);
        AppDriver.waitUntil(() -> FriendDBHelper.getInstance().isFriend(wang.getObjectId())
                && FriendRequestDBHelper.getInstance().getFriendRequestCount() == 1);
        assertEquals(1, FriendDBHelper.getInstance().getFriendCount());
        assertTrue(FriendRequestDBHelper.getInstance().isTo(zhao.getObjectId()));
    }

    /** Request states: rows show me / friend / waiting / to accept / to add; a duplicate and a resend keep one request. */
    @Test
    public void requestStatesOnRowsDuplicatesAndResends() throws Exception {
        AVUser me = person("13900000001", "张三", 0, "浙江", "杭州", 50);
        AVUser li = person("13900000002", "李四", 0, "浙江", "杭州", 10);
        AVUser wang = person("13900000003", "王五", 0, "浙江", "杭州", 20);
        AVUser zhao = person("13900000004", "赵六", 0, "浙江", "杭州", 30);
        AVUser qian = person("13900000005", "钱七", 0, "浙江", "杭州", 40);
        friends(me, li);
        request(wang, me, "我是王五");
        request(me, zhao, "我是张三");
        AppDriver.logIn("13900000001");
        ZhiMaiMainActivity main = main(1, 2);
        ListView list = peopleTab(main);
        AppDriver.waitUntil(() -> list.getAdapter().getCount() > 5);
        String[] expected = {"张三:-", "李四:over", "王五:ok", "赵六:wait", "钱七:add"};
        for (String e : expected) {
            assertEquals(e, e.split(":")[0] + ":" + state(row(list, e.split(":")[0])));
        }

        request(me, qian, "另一台手机发的");
        View qianRow = row(list, "钱七");
        qianRow.findViewById(R.id.buttonAdd).performClick();
        AppDriver.waitUntil(() -> "重复的好友请求".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("wait", state(qianRow));
        assertEquals(1, new AVQuery<AVObject>("FriendRequest").whereEqualTo("owner", me).whereEqualTo("to", qian).count());

        PeopleMsgActivity profile = openProfile(zhao);
        profile.findViewById(R.id.layoutAdd).performClick();
        SendAddFriendActivity send = AppDriver.follow(profile, SendAddFriendActivity.class);
        ((EditText) send.findViewById(R.id.editTextMsg)).setText("再发一次");
        send.findViewById(R.id.buttonOk).performClick();
        AppDriver.waitUntil(send::isFinishing);
        AVObject only = new AVQuery<AVObject>("FriendRequest").whereEqualTo("owner", me).whereEqualTo("to", zhao).getFirst();
        assertEquals("再发一次", only.getString("message"));
        assertEquals(1, new AVQuery<AVObject>("FriendRequest").whereEqualTo("owner", me).whereEqualTo("to", zhao).count());
    }

    /** VIP gates: a non-VIP user at the daily limit is offered membership when sending or accepting; a VIP user is not limited. */
    @Test
    public void dailyFriendLimitStopsOnlyNonVipUsers() throws Exception {
        AVUser me = person("13900000001", "张三", 0, "浙江", "杭州", 50);
        AVUser li = person("13900000002", "李四", 0, "浙江", "杭州", 10);
        AVUser wang = person("13900000003", "王五", 0, "浙江", "宁波", 20);
        request(wang, me, "我是王五");
        setOnServer(me, "dayFRCount", 10);
        setOnServer(me, "lastFRAt", new Date());
        AppDriver.logIn("13900000001");
        ZhiMaiMainActivity main = main(0, 1);

        PeopleMsgActivity profile = openProfile(li);
        profile.findViewById(R.id.layoutAdd).performClick();
        SendAddFriendActivity send = AppDriver.follow(profile, SendAddFriendActivity.class);
        send.findViewById(R.id.buttonOk).performClick();
        AppDriver.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog limit = ShadowDialog.getLatestDialog();
        assertEquals("非会员每天最多添加10位好友，开通会员不受限制", ((TextView) limit.findViewById(R.id.my_dialog_content)).getText().toString());
        limit.findViewById(R.id.my_dialog_left).performClick();
        AppDriver.follow(send, VipCenterActivity.class);
        assertEquals(0, new AVQuery<AVObject>("FriendRequest").whereEqualTo("owner", me).count());

        peopleTab(main).findViewById(R.id.layoutNewFriend).performClick();
        NewFriendActivity newFriends = AppDriver.follow(main, NewFriendActivity.class);
        ListView list = (ListView) newFriends.findViewById(R.id.myListView);
        View row = list.getAdapter().getView(1, null, list);
        row.findViewById(R.id.buttonOk).performClick();
        AppDriver.waitUntil(() -> "ok".equals(state(row)));
        assertEquals("开通会员", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.my_dialog_left)).getText().toString());
        assertEquals(0, new AVQuery<AVObject>("Friend").count());

        setOnServer(me, "vip", true);
        AppDriver.logIn("13900000001");
        row.findViewById(R.id.buttonOk).performClick();
        AppDriver.waitUntil(() -> FriendDBHelper.getInstance().isFriend(wang.getObjectId()));
        PeopleMsgActivity again = openProfile(li);
        again.findViewById(R.id.layoutAdd).performClick();
        SendAddFriendActivity vipSend = AppDriver.follow(again, SendAddFriendActivity.class);
        vipSend.findViewById(R.id.buttonOk).performClick();
        AppDriver.waitUntil(vipSend::isFinishing);
        assertEquals(1, new AVQuery<AVObject>("FriendRequest").whereEqualTo("owner", me).count());
    }

    /** Search by zm or phone: too short an input finds nobody, my own zm opens my page; a scanned card of nobody or a plain link. */
    @Test
    public void searchAndScanOutsideAMatch() throws Exception {
        AVUser me = person("13900000001", "张三", 0, "浙江", "杭州", 50);
        AppDriver.logIn("13900000001");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        AddPeopleActivity add = AppDriver.start(AddPeopleActivity.class);
        add.findViewById(R.id.layoutSearch).performClick();
        SearchPeopleActivity search = AppDriver.follow(add, SearchPeopleActivity.class);
        ((EditText) search.findViewById(R.id.editTextSearch)).setText("1390");
        search.findViewById(R.id.layoutOK).performClick();
        AppDriver.idle();
        assertEquals("查无结果！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(search).peekNextStartedActivity());
        ((EditText) search.findViewById(R.id.editTextSearch)).setText(zm(me));
        search.findViewById(R.id.layoutOK).performClick();
        AppDriver.waitUntil(() -> shadowOf(search).peekNextStartedActivity() != null);
        PeopleMsgActivity mine = profile(search);
        assertEquals(View.GONE, mine.findViewById(R.id.layoutButtonView).getVisibility());

        String[] codes = {Global.mingPianUrl + "00000000", "http://localhost/event/42"};
        for (String code : codes) {
            add.findViewById(R.id.layoutSao).performClick();
            Intent toScan = shadowOf(add).peekNextStartedActivity();
            ZxingSaoActivity scan = AppDriver.follow(add, ZxingSaoActivity.class);
            scan.getFrameSource().feed(CreateMaxCard.cretaeBitmap(code, BarcodeFormat.QR_CODE));
            back(add, toScan, scan);
        }
        AppDriver.waitUntil(() -> "查询失败！".equals(ShadowToast.getTextOfLatestToast()));
        Intent web = shadowOf(add).getNextStartedActivity();
        assertEquals(ActivityMyWebViewForShareZhuShou.class.getName(), web.getComponent().getClassName());
        assertEquals("http://localhost/event/42", web.getStringExtra("url"));
    }

    /** Pinyin sorting: friends group under their first letter, others under # last; search takes full pinyin, initials in any case and plain text. */
    @Test
    public void friendListSortsAndSearchesByPinyin() throws Exception {
        AVUser me = person("13900000001", "张三", 0, "浙江", "杭州", 50);
        String[] names = {"赵四", "007特工", "刘备", "Bob", "李明"};
        for (int i = 0; i < names.length; i++) {
            friends(me, person("1390000001" + i, names[i], 0, "浙江", "杭州", i));
        }
        AppDriver.logIn("13900000001");
        ZhiMaiMainActivity main = main(5, 0);
        peopleTab(main).findViewById(R.id.layoutMyFriend).performClick();
        FriendActivity friends = AppDriver.follow(main, FriendActivity.class);
        ListView list = (ListView) friends.findViewById(R.id.myListView);
        AppDriver.waitUntil(() -> friendNames(list).equals("我 张三;B Bob;L 刘备;李明;Z 赵四;# 007特工;"));

        View bar = friends.findViewById(R.id.alphabetscrollbar);
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, bar.getHeight() - 1, 0));
        AppDriver.idle();
        assertEquals(5, list.getSelectedItemPosition());

        EditText search = (EditText) friends.findViewById(R.id.editTextSearch);
        String[][] cases = {{"liub", "L 刘备;"}, {"LM", "L 李明;"}, {"特工", "# 007特工;"}, {"", "我 张三;B Bob;L 刘备;李明;Z 赵四;# 007特工;"}};
        for (String[] c : cases) {
            search.setText(c[0]);
            AppDriver.waitUntil(() -> friendNames(list).equals(c[1]));
        }
    }

    /** Remark names: changing a remark again reaches the profile at once and renames the friend in the local table. */
    @Test
    public void changedRemarkReachesProfileAndFriendList() throws Exception {
        AVUser me = person("13900000001", "张三", 0, "浙江", "杭州", 50);
        AVUser li = person("13900000002", "李四", 0, "浙江", "杭州", 10);
        friends(me, li);
        AppDriver.logIn("13900000001");
        main(1, 0);
        for (String remark : new String[]{"老李", "李总"}) {
            PeopleMsgActivity profile = openProfile(li);
            actionBar(profile, R.id.viewSet).performClick();
            PeopleSetActivity set = AppDriver.follow(profile, PeopleSetActivity.class);
            set.findViewById(R.id.layoutSetName).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.et_restinfo_pop_tel_content)).setText(remark);
            ShadowToast.reset();
            dialog.findViewById(R.id.my_dialog_right).performClick();
            AppDriver.waitUntil(() -> "操作成功！".equals(ShadowToast.getTextOfLatestToast()));
        }
        assertEquals(1, new AVQuery<AVObject>("UserPrefs").count());
        PeopleMsgActivity profile = openProfile(li);
        assertEquals("李总", ((TextView) profile.findViewById(R.id.textViewName)).getText().toString());
        AppDriver.waitUntil(() -> "李总".equals(FriendDBHelper.getInstance().getFriendByUserId(li.getObjectId()).getName()));
    }

    /** Visits: one row per visitor counts each visit; my own page records none. */
    @Test
    public void visitsCountPerVisitorButNotOnOwnPage() throws Exception {
        AVUser me = person("13900000001", "张三", 0, "浙江", "杭州", 50);
        person("13900000002", "李四", 0, "浙江", "杭州", 10);
        AppDriver.logIn("13900000002");
        for (int i = 0; i < 2; i++) {
            openProfile(me);
            AppDriver.waitUntil(() -> new AVQuery<AVObject>("VisitHistory").count() == 1);
        }
        AppDriver.waitUntil(() -> new AVQuery<AVObject>("VisitHistory").getFirst().getInt("count") == 2);
        AppDriver.logIn("13900000001");
        openProfile(me);
        AppDriver.idle();
        assertEquals(1, new AVQuery<AVObject>("VisitHistory").count());
    }
}
