package galmeto.imzhimai.com.zhimai.jobs;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.google.zxing.BarcodeFormat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import galmeto.imzhimai.com.zhimai.AppDriver;
import galmeto.imzhimai.com.zhimai.Global;
import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.ZhiMaiMainActivity;
import galmeto.imzhimai.com.zhimai.activity.dynamic.ActivityMyWebViewForShareZhuShou;
import galmeto.imzhimai.com.zhimai.activity.commen.CompanySelectActivity;
import galmeto.imzhimai.com.zhimai.activity.commen.ProfessionChoice;
import galmeto.imzhimai.com.zhimai.activity.commen.SettingEditInformationEwmCardActivity;
import galmeto.imzhimai.com.zhimai.activity.dynamic.ActivityDynamicList;
import galmeto.imzhimai.com.zhimai.activity.my.VisitHistoryActivity;
import galmeto.imzhimai.com.zhimai.activity.people.AddPeopleActivity;
import galmeto.imzhimai.com.zhimai.activity.people.FriendActivity;
import galmeto.imzhimai.com.zhimai.activity.people.NewFriendActivity;
import galmeto.imzhimai.com.zhimai.activity.people.PeopleMsgActivity;
import galmeto.imzhimai.com.zhimai.activity.people.PeopleSetActivity;
import galmeto.imzhimai.com.zhimai.activity.people.SearchNativeMblActivity;
import galmeto.imzhimai.com.zhimai.activity.people.SearchPeopleActivity;
import galmeto.imzhimai.com.zhimai.activity.people.SendAddFriendActivity;
import galmeto.imzhimai.com.zhimai.activity.people.ZxingSaoActivity;
import galmeto.imzhimai.com.zhimai.bean.Conversation;
import galmeto.imzhimai.com.zhimai.commen.Values;
import galmeto.imzhimai.com.zhimai.db.ConversationDbServer;
import galmeto.imzhimai.com.zhimai.db.greendao.FriendDBHelper;
import galmeto.imzhimai.com.zhimai.db.greendao.FriendRequestDBHelper;
import galmeto.imzhimai.com.zhimai.events.FriendDBUpdateEvent;
import galmeto.imzhimai.com.zhimai.events.FriendRequestDBUpdateEvent;
import galmeto.imzhimai.com.zhimai.service.CheckMobileNoService;
import galmeto.imzhimai.com.zhimai.utils.zxing.CreateMaxCard;
import galmeto.imzhimai.com.zhimai.view.city.WheelView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PeopleJobsTest {


    /** A registered user with a company of the industry type, a place and an activity time. */
    static AVUser person(String phone, String name, int type, String province, String city, int minutesAgo) throws Exception {
        AVUser u = AppDriver.newUser(phone, name, type);
        AVObject row = AVObject.createWithoutData("_User", u.getObjectId());
        row.put("province", province);
        row.put("city", city);
        row.put("activeTime", new Date(System.currentTimeMillis() - minutesAgo * 60000L));
        row.save();
        return u;
    }

    static String zm(AVUser u) throws Exception {
        return new AVQuery<AVObject>("_User").get(u.getObjectId()).getString("zm");
    }

    /** Friends already, as two accepted requests leave them on the server. */
    static void friends(AVUser a, AVUser b) throws Exception {
        for (AVUser[] pair : new AVUser[][]{{a, b}, {b, a}}) {
            AVObject f = new AVObject("Friend");
            f.put("owner", AVObject.createWithoutData("_User", pair[0].getObjectId()));
            f.put("theFriend", AVObject.createWithoutData("_User", pair[1].getObjectId()));
            f.save();
        }
    }

    /** A request sent from the other user's phone. */
    static AVObject request(AVUser from, AVUser to, String message) throws Exception {
        AVObject r = new AVObject("FriendRequest");
        r.put("owner", AVObject.createWithoutData("_User", from.getObjectId()));
        r.put("to", AVObject.createWithoutData("_User", to.getObjectId()));
        r.put("type", 0);
        r.put("message", message);
        r.save();
        return r;
    }

    /** Hears the end of the start-up sync of the friend and friend-request tables. */
    public static class SyncDone {
        volatile boolean friends;
        volatile boolean requests;

        @Subscribe
        public void onFriends(FriendDBUpdateEvent event) {
            friends = true;
        }

        @Subscribe
        public void onRequests(FriendRequestDBUpdateEvent event) {
            requests = true;
        }
    }

    /** The main screen of a fresh install's logged-in user once its start-up sync of the friend tables is done. */
    static ZhiMaiMainActivity main(int friends, int requests) {
        SyncDone sync = new SyncDone();
        EventBus.getDefault().register(sync);
        ZhiMaiMainActivity main = AppDriver.start(ZhiMaiMainActivity.class);
        AppDriver.waitUntil(() -> sync.friends && sync.requests);
        EventBus.getDefault().unregister(sync);
        assertEquals(friends, FriendDBHelper.getInstance().getFriendCount());
        assertEquals(requests, FriendRequestDBHelper.getInstance().getFriendRequestCount());
        return main;
    }

    static ListView peopleTab(ZhiMaiMainActivity main) {
        main.findViewById(R.id.viewSecond).performClick();
        AppDriver.idle();
        ListView list = (ListView) main.findViewById(R.id.myListView);
        AppDriver.waitUntil(() -> list.getAdapter().getCount() > 1);
        return list;
    }

    /** The people list as the user reads it: [tag] rows and names. */
    static String people(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            sb.append(v.findViewById(R.id.layoutTag).getVisibility() == View.VISIBLE
                    ? "[" + ((TextView) v.findViewById(R.id.textViewTag)).getText() + "]"
                    : ((TextView) v.findViewById(R.id.contacts_name)).getText()).append(";");
        }
        return sb.toString();
    }

    static void tap(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        AppDriver.idle();
    }

    /** Taps the row of the named person on the people tab and opens the profile it starts. */
    static PeopleMsgActivity profileFromPeopleTab(ZhiMaiMainActivity main, String name) {
        ListView list = peopleTab(main);
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            if (name.equals(((TextView) v.findViewById(R.id.contacts_name)).getText().toString())) {
                tap(list, i);
                return profile(main);
            }
        }
        throw new AssertionError(name + " not on the people tab");
    }

    static PeopleMsgActivity profile(Activity from) {
        PeopleMsgActivity profile = AppDriver.follow(from, PeopleMsgActivity.class);
        AppDriver.waitUntil(() -> profile.user != null && profile.user.getString("zm") != null);
        return profile;
    }

    static View actionBar(Activity a, int id) {
        return a.getActionBar().getCustomView().findViewById(id);
    }

    /** The screen `child` finished with hands its result back to `parent`. */
    static void back(Activity parent, Intent started, Activity child) {
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        AppDriver.idle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Phone book rows as the contacts provider serves them. */
    public static class PhoneBook extends ContentProvider {
        static String[][] rows = {};

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone._ID,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER});
            for (int i = 0; i < rows.length; i++) {
                c.addRow(new Object[]{i + 1, rows[i][0], rows[i][1]});
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** P1: the people tab lists people in widening stages, narrowed by a city and an industry. */
    @Test
    public void p1BrowsePeopleByCityAndIndustry() throws Exception {
        person("13900000002", "李四", 0, "浙江", "杭州", 10);
        person("13900000003", "王五", 0, "浙江", "宁波", 20);
        person("13900000004", "赵六", 1, "江苏", "南京", 30);
        person("13900000005", "钱七", 1, "浙江", "杭州", 40);
        person("13900000001", "张三", 0, "浙江", "杭州", 50);
        AppDriver.logIn("13900000001");
        ZhiMaiMainActivity main = main(0, 0);
        ListView list = peopleTab(main);
        AppDriver.waitUntil(() -> people(list).endsWith("钱七;"));
        assertEquals("[浙江杭州];张三;李四;[更多推荐];王五;赵六;钱七;", people(list));

        main.findViewById(R.id.layoutLeft).performClick();
        PopupWindow city = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((WheelView) city.getContentView().findViewById(R.id.city_right)).setCurrentItem(2);
        city.getContentView().findViewById(R.id.bt_ok).performClick();
        AppDriver.waitUntil(() -> people(list).startsWith("[浙江宁波]") && people(list).endsWith("钱七;"));
        assertEquals("[浙江宁波];王五;[更多推荐];张三;李四;赵六;钱七;", people(list));

        main.findViewById(R.id.layoutRight).performClick();
        Intent toChoice = shadowOf(main).peekNextStartedActivity();
        ProfessionChoice choice = AppDriver.follow(main, ProfessionChoice.class);
        GridView industries = (GridView) choice.findViewById(R.id.allclass);
        AppDriver.waitUntil(() -> industries.getAdapter() != null);
        industries.performItemClick(null, 4, 0);
        Intent toCompanies = shadowOf(choice).peekNextStartedActivity();
        CompanySelectActivity companies = AppDriver.follow(choice, CompanySelectActivity.class);
        companies.findViewById(R.id.ll_company).performClick();
        back(choice, toCompanies, companies);
        back(main, toChoice, choice);
        AppDriver.waitUntil(() -> people(list).equals("赵六;钱七;"));
    }

    /** P2: a profile shows the person and links to their dynamics, microsite and card; the visit is recorded. */
    @Test
    public void p2ViewProfile() throws Exception {
        AVUser li = person("13900000002", "李四", 0, "浙江", "杭州", 10);
        person("13900000001", "张三", 0, "浙江", "杭州", 50);
        AVUser me = AppDriver.logIn("13900000001");
        PeopleMsgActivity profile = profileFromPeopleTab(main(0, 0), "李四");
        assertEquals("李四", text(profile, R.id.textViewName));
        assertEquals("安然 浙江杭州", text(profile, R.id.textViewCity));
        assertEquals(zm(li), text(profile, R.id.textViewZhiMaiNo));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.layoutAdd).getVisibility());

        profile.findViewById(R.id.ll_his_dynamic).performClick();
        Intent dynamics = shadowOf(profile).getNextStartedActivity();
        assertEquals(ActivityDynamicList.class.getName(), dynamics.getComponent().getClassName());
        assertEquals(li.getObjectId(), dynamics.getStringExtra("userObjectId"));
        profile.findViewById(R.id.ll_hisWeb).performClick();
        Intent site = shadowOf(profile).getNextStartedActivity();
        assertEquals(ActivityMyWebViewForShareZhuShou.class.getName(), site.getComponent().getClassName());
        assertEquals("http://localhost/u/" + zm(li), site.getStringExtra("url"));
        profile.findViewById(R.id.iv_ewm).performClick();
        AppDriver.follow(profile, SettingEditInformationEwmCardActivity.class);

        AVObject visit = new AVQuery<AVObject>("VisitHistory").whereEqualTo("owner", li).getFirst();
        assertEquals(me.getObjectId(), visit.getAVObject("visitor").getObjectId());
        assertEquals(1, visit.getInt("count"));
    }

    /** P3: from a profile the user sends a friend request with a message; it is stored on both ends. */
    @Test
    public void p3SendFriendRequest() throws Exception {
        AVUser li = person("13900000002", "李四", 0, "浙江", "杭州", 10);
        person("13900000001", "张三", 0, "浙江", "杭州", 50);
        AVUser me = AppDriver.logIn("13900000001");
        PeopleMsgActivity profile = profileFromPeopleTab(main(0, 0), "李四");
        profile.findViewById(R.id.layoutAdd).performClick();
        SendAddFriendActivity send = AppDriver.follow(profile, SendAddFriendActivity.class);
        assertEquals("我是 张三", text(send, R.id.editTextMsg));
        ((EditText) send.findViewById(R.id.editTextMsg)).setText("张三，杭州安然，想认识你");
        send.findViewById(R.id.buttonOk).performClick();
        AppDriver.waitUntil(send::isFinishing);
        assertEquals("发送成功！", ShadowToast.getTextOfLatestToast());

        AVObject sent = new AVQuery<AVObject>("FriendRequest").whereEqualTo("owner", me).getFirst();
        assertEquals(li.getObjectId(), sent.getAVObject("to").getObjectId());
        assertEquals("张三，杭州安然，想认识你", sent.getString("message"));
        assertEquals(sent.getObjectId(), FriendRequestDBHelper.getInstance().getOutFriendRequestByUserId(li.getObjectId()).getObjId());
    }

    /** P4: the new-friend list shows incoming requests; accepting one makes both users friends. */
    @Test
    public void p4AcceptFriendRequest() throws Exception {
        AVUser li = person("13900000002", "李四", 0, "浙江", "杭州", 10);
        AVUser wang = person("13900000003", "王五", 0, "浙江", "宁波", 20);
        AVUser me = person("13900000001", "张三", 0, "浙江", "杭州", 50);
        request(li, me, "我是李四");
        request(wang, me, "我是王五");
        AppDriver.logIn("13900000001");
        ZhiMaiMainActivity main = main(0, 2);
        ListView people = peopleTab(main);
        people.findViewById(R.id.layoutNewFriend).performClick();
        NewFriendActivity newFriends = AppDriver.follow(main, NewFriendActivity.class);
        ListView list = (ListView) newFriends.findViewById(R.id.myListView);
        assertEquals(3, list.getAdapter().getCount());
        View row = null;
        for (int i = 1; i < 3; i++) {
            View v = list.getAdapter().getView(i, null, list);
            assertEquals(View.VISIBLE, v.findViewById(R.id.buttonOk).getVisibility());
            if ("李四".equals(((TextView) v.findViewById(R.id.textViewName)).getText().toString())) {
                row = v;
                assertEquals("我是李四", ((TextView) v.findViewById(R.id.textViewMsg)).getText().toString());
            }
        }
        row.findViewById(R.id.buttonOk).performClick();
        AppDriver.waitUntil(() -> FriendDBHelper.getInstance().isFriend(li.getObjectId()));
        assertEquals(View.VISIBLE, row.findViewById(R.id.textViewOver).getVisibility());
        assertEquals(1, new AVQuery<AVObject>("Friend").whereEqualTo("owner", me).whereEqualTo("theFriend", li).count());
        assertEquals(1, new AVQuery<AVObject>("Friend").whereEqualTo("owner", li).whereEqualTo("theFriend", me).count());
        assertFalse(FriendDBHelper.getInstance().isFriend(wang.getObjectId()));
        String pair = Arrays.asList(me.getObjectId(), li.getObjectId()).toString();
        AppDriver.waitUntil(() -> {
            List<Conversation> chats = new ConversationDbServer(newFriends).getFindConversation(pair, 0);
            return chats.size() == 1 && "我通过了你的添加好友请求，我们开始聊天吧".equals(chats.get(0).getLastmsg());
        });
    }

    /** P5: my friends are listed by pinyin with the letter bar and can be searched by initials. */
    @Test
    public void p5BrowseAndSearchFriends() throws Exception {
        AVUser me = person("13900000001", "张三", 0, "浙江", "杭州", 50);
        friends(me, person("13900000002", "赵四", 0, "浙江", "杭州", 10));
        friends(me, person("13900000003", "李明", 1, "江苏", "南京", 20));
        friends(me, person("13900000004", "Anna", 2, "浙江", "宁波", 30));
        AppDriver.logIn("13900000001");
        ZhiMaiMainActivity main = main(3, 0);
        ListView people = peopleTab(main);
        assertEquals("3", ((TextView) people.findViewById(R.id.textViewFriends)).getText().toString());
        people.findViewById(R.id.layoutMyFriend).performClick();
        FriendActivity friends = AppDriver.follow(main, FriendActivity.class);
        ListView list = (ListView) friends.findViewById(R.id.myListView);
        AppDriver.waitUntil(() -> friendNames(list).equals("我 张三;A Anna;L 李明;Z 赵四;"));

        View bar = friends.findViewById(R.id.alphabetscrollbar);
        float y = (11 + 0.5f) * bar.getHeight() / 27;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        AppDriver.idle();
        assertEquals(2, list.getSelectedItemPosition());

        ((EditText) friends.findViewById(R.id.editTextSearch)).setText("zs");
        AppDriver.waitUntil(() -> friendNames(list).equals("Z 赵四;"));
        tap(list, 0);
        assertEquals(new AVQuery<AVObject>("_User").whereEqualTo("name", "赵四").getFirst().getObjectId(),
                shadowOf(friends).getNextStartedActivity().getStringExtra("userId"));
    }

    static String friendNames(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
            View v = list.getAdapter().getView(i, null, list);
            TextView letter = (TextView) v.findViewById(R.id.pb_item_LetterTag);
            sb.append(letter.getVisibility() == View.VISIBLE ? letter.getText() + " " : "")
                    .append(((TextView) v.findViewById(R.id.contacts_name)).getText()).append(";");
        }
        return sb.toString();
    }

    /** P6: a person is found by ZM number, by phone number or by scanning their card; no match says so. */
    @Test
    public void p6FindPersonBySearchAndScan() throws Exception {
        AVUser li = person("13900000002", "李四", 0, "浙江", "杭州", 10);
        AVUser wang = person("13900000003", "王五", 0, "浙江", "宁波", 20);
        person("13900000001", "张三", 0, "浙江", "杭州", 50);
        AppDriver.logIn("13900000001");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ZhiMaiMainActivity main = main(0, 0);
        peopleTab(main).findViewById(R.id.layoutMyFriend).performClick();
        FriendActivity friends = AppDriver.follow(main, FriendActivity.class);
        friends.findViewById(R.id.layoutSearchPeople).performClick();
        AddPeopleActivity add = AppDriver.follow(friends, AddPeopleActivity.class);

        add.findViewById(R.id.layoutSearch).performClick();
        SearchPeopleActivity search = AppDriver.follow(add, SearchPeopleActivity.class);
        String[][] cases = {{zm(li), li.getObjectId()}, {"13900000003", wang.getObjectId()}};
        for (String[] c : cases) {
            ((EditText) search.findViewById(R.id.editTextSearch)).setText(c[0]);
            search.findViewById(R.id.layoutOK).performClick();
            AppDriver.waitUntil(() -> shadowOf(search).peekNextStartedActivity() != null);
            assertEquals(c[1], profile(search).getIntent().getStringExtra("userId"));
        }
        ((EditText) search.findViewById(R.id.editTextSearch)).setText("13999999999");
        search.findViewById(R.id.layoutOK).performClick();
        AppDriver.waitUntil(() -> "查无结果！".equals(ShadowToast.getTextOfLatestToast()));

        add.findViewById(R.id.layoutSao).performClick();
        Intent toScan = shadowOf(add).peekNextStartedActivity();
        ZxingSaoActivity scan = AppDriver.follow(add, ZxingSaoActivity.class);
        scan.getFrameSource().feed(CreateMaxCard.cretaeBitmap(Global.mingPianUrl + zm(wang), BarcodeFormat.QR_CODE));
        assertTrue(scan.isFinishing());
        back(add, toScan, scan);
        AppDriver.waitUntil(() -> shadowOf(add).peekNextStartedActivity() != null);
        assertEquals(wang.getObjectId(), profile(add).getIntent().getStringExtra("userId"));
    }

    /** P7: phone contacts read at start-up are listed by pinyin; tapping one opens the SMS invitation. */
    @Test
    public void p7InviteContactsBySms() throws Exception {
        person("13900000002", "李四", 0, "浙江", "杭州", 10);
        AVUser me = person("13900000001", "张三", 0, "浙江", "杭州", 50);
        PhoneBook.rows = new String[][]{{"周八", "13700000008"}, {"李四", "139 0000 0002"}, {"Bob", "+86 137-0000-0009"}};
        Robolectric.buildContentProvider(PhoneBook.class).create(ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        AppDriver.logIn("13900000001");
        ZhiMaiMainActivity main = main(0, 0);
        Intent service;
        do {
            service = shadowOf(main).getNextStartedService();
        } while (!CheckMobileNoService.class.getName().equals(service.getComponent().getClassName()));
        Robolectric.buildService(CheckMobileNoService.class, service).create().startCommand(0, 1);
        AppDriver.waitUntil(() -> Global.allNativeMbls != null);

        peopleTab(main).findViewById(R.id.layoutNewFriend).performClick();
        NewFriendActivity newFriends = AppDriver.follow(main, NewFriendActivity.class);
        newFriends.findViewById(R.id.layoutNativeMbl).performClick();
        SearchNativeMblActivity contacts = AppDriver.follow(newFriends, SearchNativeMblActivity.class);
        ListView list = (ListView) contacts.findViewById(R.id.pb_listvew);
        AppDriver.waitUntil(() -> list.getAdapter() != null);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            TextView letter = (TextView) v.findViewById(R.id.pb_item_LetterTag);
            rows.append(letter.getVisibility() == View.VISIBLE ? letter.getText() + " " : "")
                    .append(((TextView) v.findViewById(R.id.textViewName)).getText()).append(";");
        }
        assertEquals("B Bob;L 李四;Z 周八;", rows.toString());
        tap(list, 2);
        Intent sms = shadowOf(contacts).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13700000008", sms.getDataString());
        assertEquals("我在使用直脉，推荐试一下。http://m.cardshare.example/u/" + zm(me), sms.getStringExtra("sms_body"));
    }

    /** P8: a remark name is stored in UserPrefs and shown instead of the person's name. */
    @Test
    public void p8RemarkName() throws Exception {
        AVUser me = person("13900000001", "张三", 0, "浙江", "杭州", 50);
        AVUser li = person("13900000002", "李四", 0, "浙江", "杭州", 10);
        friends(me, li);
        AppDriver.logIn("13900000001");
        ZhiMaiMainActivity main = main(1, 0);
        PeopleMsgActivity profile = profileFromPeopleTab(main, "李四");
        actionBar(profile, R.id.viewSet).performClick();
        PeopleSetActivity set = AppDriver.follow(profile, PeopleSetActivity.class);
        set.findViewById(R.id.layoutSetName).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_restinfo_pop_tel_content)).setText("老李");
        dialog.findViewById(R.id.my_dialog_right).performClick();
        AppDriver.waitUntil(() -> "操作成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("老李", text(set, R.id.textViewSetName));

        AVObject prefs = new AVQuery<AVObject>("UserPrefs").whereEqualTo("owner", me).getFirst();
        assertEquals(li.getObjectId(), prefs.getAVObject("user").getObjectId());
        assertEquals("老李", prefs.getString("displayName"));
        PeopleMsgActivity again = AppDriver.start(PeopleMsgActivity.class, new Intent().putExtra("userId", li.getObjectId()));
        AppDriver.waitUntil(() -> "老李".equals(text(again, R.id.textViewName)));
    }

    /** P9: removing a friend deletes the friendship on both sides and from the local table. */
    @Test
    public void p9RemoveFriend() throws Exception {
        AVUser me = person("13900000001", "张三", 0, "浙江", "杭州", 50);
        AVUser li = person("13900000002", "李四", 0, "浙江", "杭州", 10);
        AVUser wang = person("13900000003", "王五", 0, "浙江", "宁波", 20);
        friends(me, li);
        friends(me, wang);
        AppDriver.logIn("13900000001");
        PeopleMsgActivity profile = profileFromPeopleTab(main(2, 0), "李四");
        actionBar(profile, R.id.viewSet).performClick();
        PeopleSetActivity set = AppDriver.follow(profile, PeopleSetActivity.class);
        set.findViewById(R.id.buttonDel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.my_dialog_left).performClick();
        AppDriver.waitUntil(set::isFinishing);
        assertEquals(Values.REQ_FOR_DEL_FRIEND_SUCCESS, shadowOf(set).getResultCode());
        assertFalse(FriendDBHelper.getInstance().isFriend(li.getObjectId()));
        assertTrue(FriendDBHelper.getInstance().isFriend(wang.getObjectId()));
        assertEquals(0, new AVQuery<AVObject>("Friend").whereEqualTo("theFriend", li).count());
        assertEquals(0, new AVQuery<AVObject>("Friend").whereEqualTo("owner", li).count());
        assertEquals(2, new AVQuery<AVObject>("Friend").count());
    }

    /** P10: a non-VIP user sees how many viewed their profile, a VIP user the visitors themselves. */
    @Test
    public void p10WhoViewedMe() throws Exception {
        AVUser me = person("13900000001", "张三", 0, "浙江", "杭州", 50);
        for (AVUser visitor : new AVUser[]{person("13900000002", "李四", 0, "浙江", "杭州", 10),
                person("13900000003", "王五", 1, "江苏", "南京", 20)}) {
            AVObject visit = new AVObject("VisitHistory");
            visit.put("owner", AVObject.createWithoutData("_User", me.getObjectId()));
            visit.put("visitor", AVObject.createWithoutData("_User", visitor.getObjectId()));
            visit.put("count", 1);
            visit.save();
        }
        AppDriver.logIn("13900000001");
        ZhiMaiMainActivity main = main(0, 0);
        main.findViewById(R.id.viewFourth).performClick();
        AppDriver.waitUntil(() -> "2+2".equals(text(main, R.id.tv_whoSeeMe)));
        main.findViewById(R.id.fragment_my_ll_item3_see).performClick();
        VisitHistoryActivity notVip = AppDriver.follow(main, VisitHistoryActivity.class);
        AppDriver.waitUntil(() -> "最近有2人看过你".equals(text(notVip, R.id.tv_num)));
        assertNull(notVip.findViewById(R.id.listView));

        AVObject row = AVObject.createWithoutData("_User", me.getObjectId());
        row.put("vip", true);
        row.save();
        main.findViewById(R.id.viewFourth).performClick();
        AppDriver.waitUntil(() -> "2".equals(text(main, R.id.tv_whoSeeMe)) && AVUser.getCurrentUser().getBoolean("vip"));
        main.findViewById(R.id.fragment_my_ll_item3_see).performClick();
        VisitHistoryActivity vip = AppDriver.follow(main, VisitHistoryActivity.class);
        ListView list = (ListView) vip.findViewById(R.id.listView);
        AppDriver.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            TextView who = (TextView) v.findViewById(R.id.tv_who);
            if (who != null) {
                names.append(who.getText()).append(";");
            }
        }
        assertTrue(names.toString(), names.toString().equals("王五;李四;") || names.toString().equals("李四;王五;"));
    }
}
