/*
 * Robolectric tests of the people features that seed users, friendships and friend requests on the
 * server through AppDriver, log in, start screens, and then check list rows, toasts, dialogs, the
 * local friend and request tables, and server row counts. The state and rowOf helpers reduce a row
 * of the people list to a short word, so each expected row fits in one string. Inside each test
 * the order matters: server data is written before logIn and startMain, because the tables and
 * lists are filled from the server when the app starts or refreshes. Asynchronous results are
 * polled with AppDriver.waitUntil rather than read at once.
 */
package galmeto.imzhimai.com.zhimai.jobs;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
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

import java.util.Arrays;
import java.util.Date;

import galmeto.imzhimai.com.zhimai.AppDriver;
import galmeto.imzhimai.com.zhimai.Global;
import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.ZhiMaiMainActivity;
import galmeto.imzhimai.com.zhimai.activity.dynamic.ActivityMyWebViewForShareZhuShou;
import galmeto.imzhimai.com.zhimai.activity.my.SettingEditInformationActivity;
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
import galmeto.imzhimai.com.zhimai.view.city.WheelView;

import static galmeto.imzhimai.com.zhimai.AppDriver.actionBar;
import static galmeto.imzhimai.com.zhimai.AppDriver.followProfile;
import static galmeto.imzhimai.com.zhimai.AppDriver.friendNames;
import static galmeto.imzhimai.com.zhimai.AppDriver.friendRequest;
import static galmeto.imzhimai.com.zhimai.AppDriver.friends;
import static galmeto.imzhimai.com.zhimai.AppDriver.peopleTab;
import static galmeto.imzhimai.com.zhimai.AppDriver.person;
import static galmeto.imzhimai.com.zhimai.AppDriver.profileOf;
import static galmeto.imzhimai.com.zhimai.AppDriver.returnTo;
import static galmeto.imzhimai.com.zhimai.AppDriver.serverWrite;
import static galmeto.imzhimai.com.zhimai.AppDriver.startMain;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PeopleRulesTest {

    /** Which of over / ok / wait / add a person row shows, or "-" for none. */
    private static String state(View row) {
        // The two arrays are parallel, so index i of ids pairs with index i of names; a new state
        // needs an entry in both.
        int[] ids = {R.id.textViewOver, R.id.buttonOk, R.id.textViewWait, R.id.buttonAdd};
        String[] names = {"over", "ok", "wait", "add"};
        // Every visible marker is appended, so a row with two visible markers yields a joined word
        // such as "overok", which matches no expected state and fails the assertion.
        String s = "";
        for (int i = 0; i < ids.length; i++) {
            if (row.findViewById(ids[i]).getVisibility() == View.VISIBLE) {
                s += names[i];
            }
        }
        // With no marker visible, the result is "-". The logged-in user's own row is the expected
        // case.
        return s.isEmpty() ? "-" : s;
    }

    private static View rowOf(ListView list, String name) {
        // The loop starts at position 1, so an item at adapter position 0 is never matched by
        // name.
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            View v = AppDriver.row(list, i);
            if (name.equals(AppDriver.text(v, R.id.contacts_name))) {
                return v;
            }
        }
        // Fails with the missing name in the message instead of returning null and causing a later
        // NullPointerException.
        throw new AssertionError(name + " not listed");
    }

    /** Friend-table sync: each start brings the local friend and request tables in step with the server. */
    @Test
    public void friendTablesFollowTheServerAtEachStart() throws Exception {
        AVUser me = person("13900000001", "张三", 0, "浙江", "杭州", 50);
        AVUser li = person("13900000002", "李四", 0, "浙江", "杭州", 10);
        AVUser wang = person("13900000003", "王五", 0, "浙江", "宁波", 20);
        AVUser zhao = person("13900000004", "赵六", 1, "江苏", "南京", 30);
        AVUser qian = person("13900000005", "钱七", 1, "浙江", "杭州", 40);
        // The first start should see one friend and three requests: one from 王五 to me, one from me
        // to 赵六, and one from 钱七 to me.
        friends(me, li);
        AVObject fromWang = friendRequest(wang, me, "我是王五");
        friendRequest(me, zhao, "我是张三");
        AVObject fromQian = friendRequest(qian, me, "我是钱七");
        // With type set to 1 on 钱七's request, the start leaves it out of the local table, so the
        // expected request count is 2 (incoming from 王五, outgoing to 赵六).
        serverWrite(fromQian, "type", 1);
        AppDriver.logIn("13900000001");
        startMain();
        assertEquals(1, FriendDBHelper.getInstance().getFriendCount());
        assertEquals(2, FriendRequestDBHelper.getInstance().getFriendRequestCount());
        assertTrue(FriendDBHelper.getInstance().isFriend(li.getObjectId()));
        assertTrue(FriendRequestDBHelper.getInstance().isCome(wang.getObjectId()));
        assertTrue(FriendRequestDBHelper.getInstance().isTo(zhao.getObjectId()));
        assertFalse(FriendRequestDBHelper.getInstance().isFriendRequestExists(qian.getObjectId()));

        // The server changes between starts: 李四's friend row is deleted, 王五 becomes a friend, and
        // 王五's request gets type 1. A second start must drop 李四, add 王五 and keep only the request
        // to 赵六.
        new AVQuery<AVObject>("Friend").whereEqualTo("owner", li).getFirst().delete();
        friends(me, wang);
        serverWrite(fromWang, "type", 1);
        AppDriver.start(ZhiMaiMainActivity.class);
        // The second sync is asynchronous, so the test waits for both the new friend and the
        // request count of 1 before the exact counts are asserted.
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
        friendRequest(wang, me, "我是王五");
        friendRequest(me, zhao, "我是张三");
        AppDriver.logIn("13900000001");
        ZhiMaiMainActivity main = startMain().get();
        ListView list = peopleTab(main);
        // More than 5 items means all five people are loaded, with position 0 also counted.
        AppDriver.waitUntil(() -> list.getAdapter().getCount() > 5);
        // Each entry is name:state. Me shows no marker, a friend shows "over", an incoming request
        // shows "ok", an outgoing request shows "wait", and a stranger shows "add".
        String[] expected = {"张三:-", "李四:over", "王五:ok", "赵六:wait", "钱七:add"};
        for (String e : expected) {
            // Comparing name:state strings, rather than states alone, puts the name of the wrong
            // row in the failure message.
            assertEquals(e, e.split(":")[0] + ":" + state(rowOf(list, e.split(":")[0])));
        }

        // The request is written straight to the server after the list has loaded, so the row
        // still shows "add". The tap must then detect the existing request, warn with a toast,
        // switch the row to "wait" and leave only one server row.
        friendRequest(me, qian, "另一台手机发的");
        View qianRow = rowOf(list, "钱七");
        qianRow.findViewById(R.id.buttonAdd).performClick();
        AppDriver.waitForToast("重复的好友请求");
        assertEquals("wait", state(qianRow));
        assertEquals(1, new AVQuery<AVObject>("FriendRequest").whereEqualTo("owner", me).whereEqualTo("to", qian).count());

        // A second request to 赵六, who already has one from me, is sent from the profile. The
        // checks below expect the stored message to be replaced while the row count stays at 1.
        PeopleMsgActivity profile = profileOf(zhao);
        SendAddFriendActivity send = AppDriver.open(profile, R.id.layoutAdd, SendAddFriendActivity.class);
        AppDriver.type(send, R.id.editTextMsg, "再发一次");
        send.findViewById(R.id.buttonOk).performClick();
        AppDriver.waitUntil(send::isFinishing);
        AVObject only = new AVQuery<AVObject>("FriendRequest").whereEqualTo("owner", me).whereEqualTo("to", zhao).getFirst();
        assertEquals("再发一次", only.getString("message"));
        assertEquals(1, new AVQuery<AVObject>("FriendRequest").whereEqualTo("owner", me).whereEqualTo("to", zhao).count());
    }

    /** VIP gates: a non-VIP user at the daily limit is offered membership when sending or accepting. */
    @Test
    public void dailyFriendLimitForNonVip() throws Exception {
        AVUser me = person("13900000001", "张三", 0, "浙江", "杭州", 50);
        AVUser li = person("13900000002", "李四", 0, "浙江", "杭州", 10);
        AVUser wang = person("13900000003", "王五", 0, "浙江", "宁波", 20);
        friendRequest(wang, me, "我是王五");
        // A day count of 10, last changed now, puts this non-VIP user at the daily limit named in
        // the dialog text below.
        serverWrite(me, "dayFRCount", 10, "lastFRAt", new Date());
        AppDriver.logIn("13900000001");
        ZhiMaiMainActivity main = startMain().get();

        PeopleMsgActivity profile = profileOf(li);
        SendAddFriendActivity send = AppDriver.open(profile, R.id.layoutAdd, SendAddFriendActivity.class);
        send.findViewById(R.id.buttonOk).performClick();
        AppDriver.waitUntil(() -> AppDriver.dialogText(R.id.my_dialog_content) != null);
        assertEquals("非会员每天最多添加10位好友，开通会员不受限制", AppDriver.dialogText(R.id.my_dialog_content));
        // The dialog's left button leads to the VIP centre, and no FriendRequest row may have been
        // written.
        AppDriver.dialogButton(R.id.my_dialog_left).performClick();
        AppDriver.follow(send, VipCenterActivity.class);
        assertEquals(0, new AVQuery<AVObject>("FriendRequest").whereEqualTo("owner", me).count());

        // Accepting 王五's request from the new-friend list is also blocked at the limit. The row
        // keeps its "ok" button, the latest dialog offers membership and no Friend row is created.
        peopleTab(main).findViewById(R.id.layoutNewFriend).performClick();
        NewFriendActivity newFriends = AppDriver.follow(main, NewFriendActivity.class);
        ListView list = (ListView) newFriends.findViewById(R.id.myListView);
        View row = AppDriver.row(list, 1);
        row.findViewById(R.id.buttonOk).performClick();
        AppDriver.waitUntil(() -> "ok".equals(state(row)));
        assertEquals("开通会员", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.my_dialog_left)).getText().toString());
        assertEquals(0, new AVQuery<AVObject>("Friend").count());
    }

    /** Search by zm or phone: too short an input finds nobody, my own zm opens my page; a scanned card of nobody or a plain link. */
    @Test
    public void searchAndScanOutsideAMatch() throws Exception {
        AVUser me = person("13900000001", "张三", 0, "浙江", "杭州", 50);
        AppDriver.logIn("13900000001");
        // The camera permission is granted first so that tapping the scan entry can open the
        // scanner.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        AddPeopleActivity add = AppDriver.start(AddPeopleActivity.class);
        SearchPeopleActivity search = AppDriver.open(add, R.id.layoutSearch, SearchPeopleActivity.class);
        // Four digits match no user's number, so the app shows the no-result toast and starts no
        // activity.
        AppDriver.type(search, R.id.editTextSearch, "1390");
        AppDriver.click(search, R.id.layoutOK);
        assertEquals("查无结果！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(search).peekNextStartedActivity());
        // Searching for my own zm opens my own profile, where the button bar for adding or
        // messaging is GONE.
        AppDriver.type(search, R.id.editTextSearch, AppDriver.zm(me));
        search.findViewById(R.id.layoutOK).performClick();
        AppDriver.waitStarted(search);
        PeopleMsgActivity mine = followProfile(search);
        assertEquals(View.GONE, mine.findViewById(R.id.layoutButtonView).getVisibility());

        // The first code is a card link whose code matches no user. The second is a plain web
        // link. Both are scanned in turn before any outcome is checked.
        String[] codes = {Global.mingPianUrl + "00000000", "http://localhost/event/42"};
        for (String code : codes) {
            add.findViewById(R.id.layoutSao).performClick();
            Intent toScan = shadowOf(add).peekNextStartedActivity();
            ZxingSaoActivity scan = AppDriver.follow(add, ZxingSaoActivity.class);
            // A QR bitmap generated from the code is fed into the scanner's frame source, so no
            // camera image is needed.
            scan.getFrameSource().feed(CreateMaxCard.cretaeBitmap(code, BarcodeFormat.QR_CODE));
            returnTo(scan, add);
        }
        // The unknown card ends in the lookup-failure toast. The plain link starts the web shell
        // with the link passed in the "url" extra.
        AppDriver.waitForToast("查询失败！");
        Intent web = shadowOf(add).getNextStartedActivity();
        assertEquals(ActivityMyWebViewForShareZhuShou.class.getName(), web.getComponent().getClassName());
        assertEquals("http://localhost/event/42", web.getStringExtra("url"));
    }

    /** Pinyin sorting: friends group under their first letter, others under # last; search takes full pinyin and plain text. */
    @Test
    public void friendListSortsAndSearchesByPinyin() throws Exception {
        AVUser me = person("13900000001", "张三", 0, "浙江", "杭州", 50);
        String[] names = {"赵四", "007特工", "刘备", "Bob", "李明"};
        // The phone numbers end in 0 to 4, so each friend is a distinct user; the loop index is
        // also passed as the last argument.
        for (int i = 0; i < names.length; i++) {
            friends(me, person("1390000001" + i, names[i], 0, "浙江", "杭州", i));
        }
        AppDriver.logIn("13900000001");
        ZhiMaiMainActivity main = startMain().get();
        peopleTab(main).findViewById(R.id.layoutMyFriend).performClick();
        FriendActivity friends = AppDriver.follow(main, FriendActivity.class);
        ListView list = (ListView) friends.findViewById(R.id.myListView);
        // The expected order is my own row first under "我", then letter groups in pinyin order,
        // then the name beginning with a digit under "#" last. A group letter is written only
        // before the first name of its group, as in "L 刘备;李明;".
        AppDriver.waitUntil(() -> friendNames(list).equals("我 张三;B Bob;L 刘备;李明;Z 赵四;# 007特工;"));

        EditText search = (EditText) friends.findViewById(R.id.editTextSearch);
        // Three searches: a full-pinyin prefix, plain Chinese text, and an empty input that must
        // restore the full grouped list.
        String[][] cases = {{"liub", "L 刘备;"}, {"特工", "# 007特工;"}, {"", "我 张三;B Bob;L 刘备;李明;Z 赵四;# 007特工;"}};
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
        startMain();
        // The remark is set twice, so the second round checks that an already changed remark can
        // be changed again.
        for (String remark : new String[]{"老李", "李总"}) {
            PeopleMsgActivity profile = profileOf(li);
            actionBar(profile, R.id.viewSet).performClick();
            PeopleSetActivity set = AppDriver.follow(profile, PeopleSetActivity.class);
            set.findViewById(R.id.layoutSetName).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.et_restinfo_pop_tel_content)).setText(remark);
            // Clearing toasts first means waitForToast sees this round's success toast, not the
            // one left over from the previous round.
            ShadowToast.reset();
            dialog.findViewById(R.id.my_dialog_right).performClick();
            AppDriver.waitForToast("操作成功！");
        }
        // After two changes there is still one UserPrefs row, so the second change updates the
        // stored remark rather than adding a row.
        assertEquals(1, new AVQuery<AVObject>("UserPrefs").count());
        PeopleMsgActivity profile = profileOf(li);
        assertEquals("李总", AppDriver.text(profile, R.id.textViewName));
        // The local friend table is renamed asynchronously, so it is polled until it shows the
        // latest remark.
        AppDriver.waitUntil(() -> "李总".equals(FriendDBHelper.getInstance().getFriendByUserId(li.getObjectId()).getName()));
    }

    /** People stages: alone, I see nobody and the list's header ignores a tap; after I move, a pull lists my new place. */
    @Test
    public void peopleTabAloneAndAfterAMove() throws Exception {
        AppDriver.newUser("13900000001", "张三", -1);
        AppDriver.logIn("13900000001");
        ZhiMaiMainActivity main = startMain().get();
        // Switches to the people tab. The list sits inside a pull container, its parent, which a
        // drag from 10 to 360 pulls to refresh.
        AppDriver.click(main, R.id.viewSecond);
        ListView list = (ListView) main.findViewById(R.id.myListView);
        View pull = (View) list.getParent();
        AppDriver.drag(pull, 10, 360);
        // A scroll of 0 means the pull has sprung back, that is, the refresh has finished.
        AppDriver.waitUntil(() -> pull.getScrollY() == 0);
        // With no one else on the server, only one item is listed.
        assertEquals(1, list.getAdapter().getCount());
        // Earlier started intents are cleared so that the null check below reflects only the tap
        // on item 0.
        AppDriver.drainStarted(main);
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertNull(shadowOf(main).getNextStartedActivity());

        // A second person is created at the province and city the user then picks in the location
        // wheel (浙江), so the next refresh should list them.
        person("13900000002", "李四", 0, "浙江", "杭州", 10);
        AppDriver.logIn("13900000001");
        AppDriver.click(main, R.id.viewFourth);
        SettingEditInformationActivity edit = AppDriver.open(main, R.id.ll_myEdite, SettingEditInformationActivity.class);
        edit.findViewById(R.id.ll_location).performClick();
        View wheels = AppDriver.popup();
        ((WheelView) wheels.findViewById(R.id.city_left)).setCurrentItem(Arrays.asList(
                main.getResources().getStringArray(R.array.province_item2)).indexOf("浙江"));
        wheels.findViewById(R.id.bt_ok).performClick();
        AppDriver.click(edit, R.id.textViewTitleOk);
        AppDriver.waitUntil(edit::isFinishing);
        returnTo(edit, main);
        AppDriver.click(main, R.id.viewSecond);
        AppDriver.drag(pull, 10, 360);
        AppDriver.waitUntil(() -> pull.getScrollY() == 0);
        // After saving and pulling again, the newly nearby person is the last item of the list.
        assertEquals("李四", AppDriver.text(AppDriver.row(list, list.getAdapter().getCount() - 1), R.id.contacts_name));
    }

    /** Visits: one row per visitor counts each visit; my own page records none. */
    @Test
    public void visitsCountPerVisitorButNotOnOwnPage() throws Exception {
        AVUser me = person("13900000001", "张三", 0, "浙江", "杭州", 50);
        person("13900000002", "李四", 0, "浙江", "杭州", 10);
        AppDriver.logIn("13900000002");
        // The same visitor opens the profile twice. Each time the server must still hold exactly
        // one VisitHistory row.
        for (int i = 0; i < 2; i++) {
            profileOf(me);
            AppDriver.waitUntil(() -> new AVQuery<AVObject>("VisitHistory").count() == 1);
        }
        // The single row's count reaches 2, one for each visit.
        AppDriver.waitUntil(() -> new AVQuery<AVObject>("VisitHistory").getFirst().getInt("count") == 2);
        AppDriver.logIn("13900000001");
        profileOf(me);
        // After the owner opens their own page and pending work has drained, the row count is
        // still 1, so an own visit records nothing.
        AppDriver.idle();
        assertEquals(1, new AVQuery<AVObject>("VisitHistory").count());
    }
}
