/*
 * Exercises the people-tab flows under Robolectric: browsing by city and industry, viewing a
 * profile, sending and accepting friend requests, listing and searching friends, finding a person
 * by search or QR scan, inviting phone contacts by SMS, setting a remark name, removing friends
 * and seeing visitors. Each test seeds users and links with AppDriver (person, friends,
 * friendRequest, serverAdd), logs one in and starts the main activity. It then drives the views
 * and checks rendered text, started intents, server rows and the local greenDAO helpers. The
 * people and profileFromPeopleTab helpers turn the people list into a string and open a profile
 * from it.
 */
package galmeto.imzhimai.com.zhimai.jobs;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import galmeto.imzhimai.com.zhimai.AppDriver;
import galmeto.imzhimai.com.zhimai.Global;
import galmeto.imzhimai.com.zhimai.PhoneBook;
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
import galmeto.imzhimai.com.zhimai.service.CheckMobileNoService;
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
import static galmeto.imzhimai.com.zhimai.AppDriver.serverAdd;
import static galmeto.imzhimai.com.zhimai.AppDriver.serverWrite;
import static galmeto.imzhimai.com.zhimai.AppDriver.startMain;
import static galmeto.imzhimai.com.zhimai.AppDriver.tapRow;
import static galmeto.imzhimai.com.zhimai.AppDriver.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PeopleJobsTest {

    /** The people list as the user reads it: [tag] rows and names. */
    private static String people(ListView list) {
        // Builds one string such as "[浙江杭州];张三;", so a whole list can be compared in one
        // assertion.
        StringBuilder sb = new StringBuilder();
        // Position 0 is skipped; only rows from 1 on are people or tags.
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            View v = AppDriver.row(list, i);
            // A row with a visible tag layout is a section tag and is written in brackets; any
            // other row contributes its name.
            sb.append(v.findViewById(R.id.layoutTag).getVisibility() == View.VISIBLE
                    ? "[" + ((TextView) v.findViewById(R.id.textViewTag)).getText() + "]"
                    : ((TextView) v.findViewById(R.id.contacts_name)).getText()).append(";");
        }
        return sb.toString();
    }

    /** Taps the row of the named person on the people tab and opens the profile it starts. */
    private static PeopleMsgActivity profileFromPeopleTab(ZhiMaiMainActivity main, String name) {
        ListView list = peopleTab(main);
        // Scans the same rows as people(), from position 1.
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            View v = AppDriver.row(list, i);
            if (name.equals(AppDriver.text(v, R.id.contacts_name))) {
                // The first row whose name matches is tapped, and the profile it starts is
                // returned.
                tapRow(list, i);
                return followProfile(main);
            }
        }
        // Fails the test when no row carries the name.
        throw new AssertionError(name + " not on the people tab");
    }

    /** The people tab lists people in widening stages, narrowed by a city and an industry. */
    @Test
    public void p1BrowsePeopleByCityAndIndustry() throws Exception {
        person("13900000002", "李四", 0, "浙江", "杭州", 10);
        person("13900000003", "王五", 0, "浙江", "宁波", 20);
        person("13900000004", "赵六", 1, "江苏", "南京", 30);
        person("13900000005", "钱七", 1, "浙江", "杭州", 40);
        person("13900000001", "张三", 0, "浙江", "杭州", 50);
        AppDriver.logIn("13900000001");
        ZhiMaiMainActivity main = startMain().get();
        ListView list = peopleTab(main);
        // The list fills in stages, so the test waits until the last expected name, 钱七, has
        // arrived.
        AppDriver.waitUntil(() -> people(list).endsWith("钱七;"));
        // People in my own city follow the [浙江杭州] tag, and everyone else follows [更多推荐]. 钱七 lives
        // in 杭州 too but is listed under the second tag, as is 赵六; both differ from the others in
        // person's third argument.
        assertEquals("[浙江杭州];张三;李四;[更多推荐];王五;赵六;钱七;", people(list));

        main.findViewById(R.id.layoutLeft).performClick();
        PopupWindow city = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((WheelView) city.getContentView().findViewById(R.id.city_right)).setCurrentItem(2);
        city.getContentView().findViewById(R.id.bt_ok).performClick();
        // Waits for both the new tag and the full reload before comparing.
        AppDriver.waitUntil(() -> people(list).startsWith("[浙江宁波]") && people(list).endsWith("钱七;"));
        // After switching to 宁波 only 王五 is under the city tag, and 张三 moves to the second group.
        assertEquals("[浙江宁波];王五;[更多推荐];张三;李四;赵六;钱七;", people(list));

        ProfessionChoice choice = AppDriver.open(main, R.id.layoutRight, ProfessionChoice.class);
        GridView industries = (GridView) choice.findViewById(R.id.allclass);
        AppDriver.waitUntil(() -> industries.getAdapter() != null);
        // Picks grid item 4; the company screen that follows narrows the list.
        industries.performItemClick(null, 4, 0);
        CompanySelectActivity companies = AppDriver.follow(choice, CompanySelectActivity.class);
        AppDriver.fingerTap(companies.findViewById(R.id.ll_company));
        returnTo(companies, choice);
        // Each returnTo hands the result back one screen, first to the industry choice and then to
        // the main activity.
        returnTo(choice, main);
        // With an industry set, no tag rows remain and only 赵六 and 钱七 are listed.
        AppDriver.waitUntil(() -> people(list).equals("赵六;钱七;"));
    }

    /** A profile shows the person and links to their dynamics, microsite and card; the visit is recorded. */
    @Test
    public void p2ViewProfile() throws Exception {
        AVUser li = person("13900000002", "李四", 0, "浙江", "杭州", 10);
        // serverWrite sets gender and status before the profile is opened, so the page reflects
        // them.
        serverWrite(li, "gender", 0, "status", 1);
        person("13900000001", "张三", 0, "浙江", "杭州", 50);
        AVUser me = AppDriver.logIn("13900000001");
        PeopleMsgActivity profile = profileFromPeopleTab(startMain().get(), "李四");
        assertEquals("李四", text(profile, R.id.textViewName));
        assertEquals("持续关注", text(profile, R.id.textViewCongYe));
        assertEquals("安然 浙江杭州", text(profile, R.id.textViewCity));
        assertEquals(AppDriver.zm(li), text(profile, R.id.textViewZhiMaiNo));
        // The add button shows, since no friendship exists.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.layoutAdd).getVisibility());

        profile.findViewById(R.id.ll_his_dynamic).performClick();
        // getNextStartedActivity consumes each intent, so the clicks are checked one by one in
        // order.
        Intent dynamics = shadowOf(profile).getNextStartedActivity();
        assertEquals(ActivityDynamicList.class.getName(), dynamics.getComponent().getClassName());
        assertEquals(li.getObjectId(), dynamics.getStringExtra("userObjectId"));
        profile.findViewById(R.id.ll_hisWeb).performClick();
        Intent site = shadowOf(profile).getNextStartedActivity();
        assertEquals(ActivityMyWebViewForShareZhuShou.class.getName(), site.getComponent().getClassName());
        // The microsite link ends with the person's ZM number.
        assertEquals("http://localhost/u/" + AppDriver.zm(li), site.getStringExtra("url"));
        profile.findViewById(R.id.iv_ewm).performClick();
        AppDriver.follow(profile, SettingEditInformationEwmCardActivity.class);

        AVObject visit = new AVQuery<AVObject>("VisitHistory").whereEqualTo("owner", li).getFirst();
        assertEquals(me.getObjectId(), visit.getAVObject("visitor").getObjectId());
        // A single visit gives count 1 in one VisitHistory row owned by the person visited.
        assertEquals(1, visit.getInt("count"));
    }

    /** From a profile the user sends a friend request with a message; it is stored on both ends. */
    @Test
    public void p3SendFriendRequest() throws Exception {
        AVUser li = person("13900000002", "李四", 0, "浙江", "杭州", 10);
        person("13900000001", "张三", 0, "浙江", "杭州", 50);
        AVUser me = AppDriver.logIn("13900000001");
        PeopleMsgActivity profile = profileFromPeopleTab(startMain().get(), "李四");
        SendAddFriendActivity send = AppDriver.open(profile, R.id.layoutAdd, SendAddFriendActivity.class);
        // The message field is prefilled with "我是 " and the sender's name.
        assertEquals("我是 张三", text(send, R.id.editTextMsg));
        AppDriver.type(send, R.id.editTextMsg, "张三，杭州安然，想认识你");
        send.findViewById(R.id.buttonOk).performClick();
        AppDriver.waitUntil(send::isFinishing);
        assertEquals("发送成功！", ShadowToast.getTextOfLatestToast());

        AVObject sent = new AVQuery<AVObject>("FriendRequest").whereEqualTo("owner", me).getFirst();
        assertEquals(li.getObjectId(), sent.getAVObject("to").getObjectId());
        assertEquals("张三，杭州安然，想认识你", sent.getString("message"));
        // The outgoing request is stored on the server and in the local request table under the
        // target's user id, with the same object id.
        assertEquals(sent.getObjectId(), FriendRequestDBHelper.getInstance().getOutFriendRequestByUserId(li.getObjectId()).getObjId());
    }

    /** The new-friend list shows incoming requests; accepting one makes both users friends. */
    @Test
    public void p4AcceptFriendRequest() throws Exception {
        AVUser li = person("13900000002", "李四", 0, "浙江", "杭州", 10);
        AVUser wang = person("13900000003", "王五", 0, "浙江", "宁波", 20);
        AVUser me = person("13900000001", "张三", 0, "浙江", "杭州", 50);
        // Two incoming requests, from 李四 and 王五.
        friendRequest(li, me, "我是李四");
        friendRequest(wang, me, "我是王五");
        AppDriver.logIn("13900000001");
        ZhiMaiMainActivity main = startMain().get();
        ListView people = peopleTab(main);
        people.findViewById(R.id.layoutNewFriend).performClick();
        NewFriendActivity newFriends = AppDriver.follow(main, NewFriendActivity.class);
        ListView list = (ListView) newFriends.findViewById(R.id.myListView);
        // Three rows: position 0 plus one row for each of the two requests.
        assertEquals(3, list.getAdapter().getCount());
        list.performItemClick(AppDriver.row(list, 0), 0, 0);
        View row = null;
        for (int i = 1; i < 3; i++) {
            View v = AppDriver.row(list, i);
            // Before anything is accepted, every request row shows its accept button.
            assertEquals(View.VISIBLE, v.findViewById(R.id.buttonOk).getVisibility());
            if ("李四".equals(AppDriver.text(v, R.id.textViewName))) {
                row = v;
                assertEquals("我是李四", AppDriver.text(v, R.id.textViewMsg));
            }
        }
        // Only 李四 is accepted; 王五's request stays pending.
        row.findViewById(R.id.buttonOk).performClick();
        AppDriver.waitUntil(() -> FriendDBHelper.getInstance().isFriend(li.getObjectId()));
        assertEquals(View.VISIBLE, row.findViewById(R.id.textViewOver).getVisibility());
        // Acceptance writes two Friend rows, one in each direction.
        assertEquals(1, new AVQuery<AVObject>("Friend").whereEqualTo("owner", me).whereEqualTo("theFriend", li).count());
        assertEquals(1, new AVQuery<AVObject>("Friend").whereEqualTo("owner", li).whereEqualTo("theFriend", me).count());
        assertFalse(FriendDBHelper.getInstance().isFriend(wang.getObjectId()));
        // The conversation key is the list of the two ids as Java prints it, e.g. "[meId, liId]".
        String pair = Arrays.asList(me.getObjectId(), li.getObjectId()).toString();
        // Accepting also creates exactly one local conversation whose last message is the
        // greeting.
        AppDriver.waitUntil(() -> {
            List<Conversation> chats = new ConversationDbServer(newFriends).getFindConversation(pair, 0);
            return chats.size() == 1 && "我通过了你的添加好友请求，我们开始聊天吧".equals(chats.get(0).getLastmsg());
        });
    }

    /** My friends are listed by pinyin with the letter bar and can be searched by initials. */
    @Test
    public void p5BrowseAndSearchFriends() throws Exception {
        AVUser me = person("13900000001", "张三", 0, "浙江", "杭州", 50);
        friends(me, person("13900000002", "赵四", 0, "浙江", "杭州", 10));
        friends(me, person("13900000003", "李明", 1, "江苏", "南京", 20));
        friends(me, person("13900000004", "Anna", 2, "浙江", "宁波", 30));
        AppDriver.logIn("13900000001");
        ZhiMaiMainActivity main = startMain().get();
        ListView people = peopleTab(main);
        // Three friends are counted, not counting me.
        assertEquals("3", AppDriver.text(people, R.id.textViewFriends));
        people.findViewById(R.id.layoutMyFriend).performClick();
        FriendActivity friends = AppDriver.follow(main, FriendActivity.class);
        ListView list = (ListView) friends.findViewById(R.id.myListView);
        // My own row comes first as "我", then friends by initial letter: Anna under A, 李明 under L,
        // 赵四 under Z.
        AppDriver.waitUntil(() -> friendNames(list).equals("我 张三;A Anna;L 李明;Z 赵四;"));

        View bar = friends.findViewById(R.id.alphabetscrollbar);
        // The bar is split into 27 equal bands, and the touch goes to the centre of band 11. It
        // must select position 2, the L 李明 row.
        float y = (11 + 0.5f) * bar.getHeight() / 27;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        AppDriver.idle();
        assertEquals(2, list.getSelectedItemPosition());

        // "zs" are the pinyin initials of 赵四 (zhao si), so only that friend is left.
        AppDriver.type(friends, R.id.editTextSearch, "zs");
        AppDriver.waitUntil(() -> friendNames(list).equals("Z 赵四;"));
        tapRow(list, 0);
        // Tapping the result starts the profile with 赵四's user id.
        assertEquals(new AVQuery<AVObject>("_User").whereEqualTo("name", "赵四").getFirst().getObjectId(),
                shadowOf(friends).getNextStartedActivity().getStringExtra("userId"));
    }

    /** A person is found by ZM number, by phone number or by scanning their card; no match says so. */
    @Test
    public void p6FindPersonBySearchAndScan() throws Exception {
        AVUser li = person("13900000002", "李四", 0, "浙江", "杭州", 10);
        AVUser wang = person("13900000003", "王五", 0, "浙江", "宁波", 20);
        person("13900000001", "张三", 0, "浙江", "杭州", 50);
        AppDriver.logIn("13900000001");
        // Camera permission is granted up front for the scanning step.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ZhiMaiMainActivity main = startMain().get();
        peopleTab(main).findViewById(R.id.layoutMyFriend).performClick();
        FriendActivity friends = AppDriver.follow(main, FriendActivity.class);
        AddPeopleActivity add = AppDriver.open(friends, R.id.layoutSearchPeople, AddPeopleActivity.class);

        SearchPeopleActivity search = AppDriver.open(add, R.id.layoutSearch, SearchPeopleActivity.class);
        // One case finds by ZM number, the other by phone number, each mapped to the user id that
        // must open.
        String[][] cases = {{AppDriver.zm(li), li.getObjectId()}, {"13900000003", wang.getObjectId()}};
        for (String[] c : cases) {
            AppDriver.type(search, R.id.editTextSearch, c[0]);
            search.findViewById(R.id.layoutOK).performClick();
            AppDriver.waitStarted(search);
            assertEquals(c[1], followProfile(search).getIntent().getStringExtra("userId"));
        }
        // A number with no user gives the no-result toast.
        AppDriver.type(search, R.id.editTextSearch, "13999999999");
        search.findViewById(R.id.layoutOK).performClick();
        AppDriver.waitForToast("查无结果！");

        ZxingSaoActivity scan = AppDriver.open(add, R.id.layoutSao, ZxingSaoActivity.class);
        // Feeds a QR image of the card URL plus 王五's ZM number; on decoding, the scan screen
        // finishes.
        scan.getFrameSource().feed(CreateMaxCard.cretaeBitmap(Global.mingPianUrl + AppDriver.zm(wang), BarcodeFormat.QR_CODE));
        assertTrue(scan.isFinishing());
        // Returning the scan result to the add screen makes it start 王五's profile.
        returnTo(scan, add);
        AppDriver.waitStarted(add);
        assertEquals(wang.getObjectId(), followProfile(add).getIntent().getStringExtra("userId"));
    }

    /** Phone contacts read at start-up are listed by pinyin; tapping one opens the SMS invitation. */
    @Test
    public void p7InviteContactsBySms() throws Exception {
        person("13900000002", "李四", 0, "浙江", "杭州", 10);
        AVUser me = person("13900000001", "张三", 0, "浙江", "杭州", 50);
        PhoneBook.install();
        PhoneBook.add("周八", "13700000008");
        // Spaces, a +86 prefix and dashes test that phone numbers in other formats are still read.
        PhoneBook.add("李四", "139 0000 0002");
        PhoneBook.add("Bob", "+86 137-0000-0009");
        AppDriver.logIn("13900000001");
        ZhiMaiMainActivity main = startMain().get();
        Intent service;
        // Robolectric only records started services, so the recorded ones are taken until
        // CheckMobileNoService is found and then run by hand.
        do {
            service = shadowOf(main).getNextStartedService();
        } while (!CheckMobileNoService.class.getName().equals(service.getComponent().getClassName()));
        Robolectric.buildService(CheckMobileNoService.class, service).create().startCommand(0, 1);
        // The contact list screen needs Global.allNativeMbls, which the service fills.
        AppDriver.waitUntil(() -> Global.allNativeMbls != null);

        peopleTab(main).findViewById(R.id.layoutNewFriend).performClick();
        NewFriendActivity newFriends = AppDriver.follow(main, NewFriendActivity.class);
        SearchNativeMblActivity contacts = AppDriver.open(newFriends, R.id.layoutNativeMbl, SearchNativeMblActivity.class);
        ListView list = (ListView) contacts.findViewById(R.id.pb_listvew);
        AppDriver.waitUntil(() -> list.getAdapter() != null);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = AppDriver.row(list, i);
            TextView letter = (TextView) v.findViewById(R.id.pb_item_LetterTag);
            rows.append(letter.getVisibility() == View.VISIBLE ? letter.getText() + " " : "")
                    .append(((TextView) v.findViewById(R.id.textViewName)).getText()).append(";");
        }
        // Contacts are grouped by initial: Bob under B, 李四 under L, 周八 under Z.
        assertEquals("B Bob;L 李四;Z 周八;", rows.toString());
        // Row 2 is 周八, so the SMS goes to that number.
        tapRow(list, 2);
        Intent sms = shadowOf(contacts).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13700000008", sms.getDataString());
        // The invitation ends with the sender's own ZM number.
        assertEquals("我在使用直脉，推荐试一下。http://m.cardshare.example/u/" + AppDriver.zm(me), sms.getStringExtra("sms_body"));
    }

    /** A remark name is stored in UserPrefs and shown instead of the person's name. */
    @Test
    public void p8RemarkName() throws Exception {
        AVUser me = person("13900000001", "张三", 0, "浙江", "杭州", 50);
        AVUser li = person("13900000002", "李四", 0, "浙江", "杭州", 10);
        friends(me, li);
        AppDriver.logIn("13900000001");
        ZhiMaiMainActivity main = startMain().get();
        PeopleMsgActivity profile = profileFromPeopleTab(main, "李四");
        actionBar(profile, R.id.viewSet).performClick();
        PeopleSetActivity set = AppDriver.follow(profile, PeopleSetActivity.class);
        set.findViewById(R.id.layoutSetName).performClick();
        // The remark is typed into the latest dialog, and its right button saves it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_restinfo_pop_tel_content)).setText("老李");
        dialog.findViewById(R.id.my_dialog_right).performClick();
        AppDriver.waitForToast("操作成功！");
        assertEquals("老李", text(set, R.id.textViewSetName));

        AVObject prefs = new AVQuery<AVObject>("UserPrefs").whereEqualTo("owner", me).getFirst();
        assertEquals(li.getObjectId(), prefs.getAVObject("user").getObjectId());
        // The remark is stored as a UserPrefs row owned by me, pointing at 李四.
        assertEquals("老李", prefs.getString("displayName"));
        PeopleMsgActivity again = profileOf(li);
        // A fresh profile of 李四 shows the remark instead of the name.
        AppDriver.waitUntil(() -> "老李".equals(text(again, R.id.textViewName)));
    }

    /** Removing a friend deletes the friendship on both sides and from the local table. */
    @Test
    public void p9RemoveFriend() throws Exception {
        AVUser me = person("13900000001", "张三", 0, "浙江", "杭州", 50);
        AVUser li = person("13900000002", "李四", 0, "浙江", "杭州", 10);
        AVUser wang = person("13900000003", "王五", 0, "浙江", "宁波", 20);
        friends(me, li);
        friends(me, wang);
        AppDriver.logIn("13900000001");
        ZhiMaiMainActivity main = startMain().get();
        PeopleMsgActivity profile = profileFromPeopleTab(main, "李四");
        actionBar(profile, R.id.viewSet).performClick();
        PeopleSetActivity set = AppDriver.follow(profile, PeopleSetActivity.class);
        set.findViewById(R.id.buttonDel).performClick();
        // Here the left dialog button confirms the removal.
        ShadowDialog.getLatestDialog().findViewById(R.id.my_dialog_left).performClick();
        AppDriver.waitUntil(set::isFinishing);
        // The settings screen returns the delete-success code to its caller.
        assertEquals(Values.REQ_FOR_DEL_FRIEND_SUCCESS, shadowOf(set).getResultCode());
        assertFalse(FriendDBHelper.getInstance().isFriend(li.getObjectId()));
        assertTrue(FriendDBHelper.getInstance().isFriend(wang.getObjectId()));
        // No Friend row in either direction mentions 李四 any more.
        assertEquals(0, new AVQuery<AVObject>("Friend").whereEqualTo("theFriend", li).count());
        assertEquals(0, new AVQuery<AVObject>("Friend").whereEqualTo("owner", li).count());
        // The two remaining rows are the pair linking me and 王五.
        assertEquals(2, new AVQuery<AVObject>("Friend").count());

        peopleTab(main).findViewById(R.id.layoutMyFriend).performClick();
        FriendActivity friends = AppDriver.follow(main, FriendActivity.class);
        ListView list = (ListView) friends.findViewById(R.id.myListView);
        AppDriver.waitUntil(() -> friendNames(list).equals("我 张三;W 王五;"));
        // Row 1 is 王五, the last remaining friend.
        tapRow(list, 1);
        PeopleMsgActivity last = followProfile(friends);
        actionBar(last, R.id.viewSet).performClick();
        PeopleSetActivity lastSet = AppDriver.follow(last, PeopleSetActivity.class);
        lastSet.findViewById(R.id.buttonDel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.my_dialog_left).performClick();
        AppDriver.waitUntil(lastSet::isFinishing);
        AppDriver.waitUntil(() -> friendNames(list).equals("我 张三;"));
        // With only my own row left, the count reads "0位好友", so my row is not counted.
        assertEquals("0位好友", text(friends, R.id.textViewFriendCount));
    }

    /** A non-VIP user sees how many viewed their profile, a VIP user the visitors themselves. */
    @Test
    public void p10WhoViewedMe() throws Exception {
        AVUser me = person("13900000001", "张三", 0, "浙江", "杭州", 50);
        for (AVUser visitor : new AVUser[]{person("13900000002", "李四", 0, "浙江", "杭州", 10),
                person("13900000003", "王五", 1, "江苏", "南京", 20)}) {
            // Two visitors, each with one visit.
            serverAdd("VisitHistory", "owner", me, "visitor", visitor, "count", 1);
        }
        AppDriver.logIn("13900000001");
        ZhiMaiMainActivity main = startMain().get();
        main.findViewById(R.id.viewFourth).performClick();
        AppDriver.waitUntil(() -> "2+2".equals(text(main, R.id.tv_whoSeeMe)));
        VisitHistoryActivity notVip = AppDriver.open(main, R.id.fragment_my_ll_item3_see, VisitHistoryActivity.class);
        AppDriver.waitUntil(() -> "最近有2人看过你".equals(text(notVip, R.id.tv_num)));
        // A non-VIP user gets only the count, with no visitor list.
        assertNull(notVip.findViewById(R.id.listView));

        serverWrite(me, "vip", true);
        main.findViewById(R.id.viewFourth).performClick();
        // Tapping viewFourth again reloads the user; the wait holds until the local user is VIP
        // before the screen opens.
        AppDriver.waitUntil(() -> "2".equals(text(main, R.id.tv_whoSeeMe)) && AVUser.getCurrentUser().getBoolean("vip"));
        VisitHistoryActivity vip = AppDriver.open(main, R.id.fragment_my_ll_item3_see, VisitHistoryActivity.class);
        ListView list = (ListView) vip.findViewById(R.id.listView);
        AppDriver.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = AppDriver.row(list, i);
            TextView who = (TextView) v.findViewById(R.id.tv_who);
            // Rows without a tv_who view are skipped, so only visitor names are collected.
            if (who != null) {
                names.append(who.getText()).append(";");
            }
        }
        // The order of the two visitors is not fixed, so both orders pass.
        assertTrue(names.toString(), names.toString().equals("王五;李四;") || names.toString().equals("李四;王五;"));
    }
}
