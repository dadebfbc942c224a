/*
 * Robolectric tests drive the messaging screens of the main activity, acting as the other side of
 * each conversation through that user's IM client while a second user is logged in. They check
 * unread badges, the contents of chat rows, how typed messages are stored, the group size limit,
 * group roles and the VIP gate on chatting with strangers. Each test creates its users first, then
 * logs in, starts the main screen and waits on list or message text before asserting. The strings
 * returned by chatRows and chatMessages are compared whole, so any change in their layout affects
 * most of these assertions.
 */
package galmeto.imzhimai.com.zhimai.jobs;

import android.view.View;
import android.widget.ListView;

import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.messages.AVIMAudioMessage;
import com.avos.avoscloud.im.v2.messages.AVIMVideoMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import galmeto.imzhimai.com.zhimai.AppDriver;
import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.ZhiMaiMainActivity;
import galmeto.imzhimai.com.zhimai.activity.commen.CheckMorePeopleActivity;
import galmeto.imzhimai.com.zhimai.activity.message.AllMemberShowActivity;
import galmeto.imzhimai.com.zhimai.activity.message.AllMsgSetActivity;
import galmeto.imzhimai.com.zhimai.activity.message.ChangeAllNameActivity;
import galmeto.imzhimai.com.zhimai.activity.message.ShowMsgActivity;
import galmeto.imzhimai.com.zhimai.activity.message.ShowMsgAllActivity;
import galmeto.imzhimai.com.zhimai.activity.message.ShowMyAllMsgListActivity;
import galmeto.imzhimai.com.zhimai.activity.people.PeopleMsgActivity;
import galmeto.imzhimai.com.zhimai.db.ConversationDbServer;
import galmeto.imzhimai.com.zhimai.service.CheckConversationService;
import galmeto.imzhimai.com.zhimai.typemessage.AVIMChangeNameMessage;

import static galmeto.imzhimai.com.zhimai.AppDriver.chatMessages;
import static galmeto.imzhimai.com.zhimai.AppDriver.chatRows;
import static galmeto.imzhimai.com.zhimai.AppDriver.groupChat;
import static galmeto.imzhimai.com.zhimai.AppDriver.groupRows;
import static galmeto.imzhimai.com.zhimai.AppDriver.imClient;
import static galmeto.imzhimai.com.zhimai.AppDriver.messagesBadge;
import static galmeto.imzhimai.com.zhimai.AppDriver.picture;
import static galmeto.imzhimai.com.zhimai.AppDriver.sendText;
import static galmeto.imzhimai.com.zhimai.AppDriver.singleChat;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Running under Robolectric lets activities, services and toasts run on the JVM, where they are
 * inspected through shadowOf and ShadowToast.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageRulesTest {

    /**
     * Taps the tab view R.id.viewThird so that the conversation list R.id.listView is on screen,
     * then returns the same activity so callers can chain this onto startMain.
     */
    private static ZhiMaiMainActivity messagesTab(ActivityController<ZhiMaiMainActivity> controller) {
        AppDriver.click(controller.get(), R.id.viewThird);
        return controller.get();
    }

    /** Unread counting: the tab badge shows 1..99, "99+" above, and a message for the group chat in front counts as read. */
    @Test
    public void unreadBadge() throws Exception {
        AVUser b = AppDriver.newUser("13900000002", "李四", 0);
        AVUser a = AppDriver.newUser("13900000001", "张三", 0);
        AppDriver.logIn("13900000001");
        ZhiMaiMainActivity main = messagesTab(AppDriver.startMain());
        // The single chat is opened from the other user's client, so these messages reach the
        // logged-in user as incoming and unread.
        AVIMConversation fromB = singleChat(imClient(b), a.getObjectId());
        // Exactly 99 messages should make the badge read 99; the hundredth, sent next, must switch
        // it to the capped text 99+.
        for (int i = 0; i < 99; i++) {
            sendText(fromB, "消息" + i);
        }
        AppDriver.waitUntil(() -> "99".equals(messagesBadge(main)));
        sendText(fromB, "第一百条");
        AppDriver.waitUntil(() -> "99+".equals(messagesBadge(main)));

        // The same sender creates a group with the logged-in user as a member, which adds a second
        // row; that is why the test waits for 2 rows.
        AVIMConversation group = groupChat(AVIMClient.getInstance(b.getObjectId()), "销售群", a);
        ListView list = (ListView) main.findViewById(R.id.listView);
        AppDriver.waitForRows(list, 2);
        // Row 0 is the group, as the final expected row string confirms by listing it ahead of the
        // single chat.
        list.performItemClick(null, 0, 0);
        ShowMsgAllActivity chat = AppDriver.follow(main, ShowMsgAllActivity.class);
        // The message is sent while the group chat is in front, and the wait on that screen's
        // messages makes sure it arrived before the rows are read.
        sendText(AVIMClient.getInstance(b.getObjectId()).getConversation(group.getConversationId()), "看群里");
        AppDriver.waitUntil(() -> chatMessages(chat).endsWith("1:看群里;"));
        // Each row reads name, last message and badge. The group shows - because its message
        // arrived while it was open, and the single chat keeps 99+ because the group traffic does
        // not touch it.
        assertEquals("销售群:看群里:-;李四:第一百条:99+;", chatRows(list));
    }

    /** Local conversation rows: a chat first stored by an incoming message is the one the profile's "send message" reopens; no second row or conversation. */
    @Test
    public void singleChatKeepsOneRow() throws Exception {
        AVUser b = AppDriver.newUser("13900000002", "李四", 0);
        AVUser a = AppDriver.newUser("13900000001", "张三", 0);
        AppDriver.logIn("13900000001");
        AppDriver.friends(a, b);
        ZhiMaiMainActivity main = messagesTab(AppDriver.startMain());
        ListView list = (ListView) main.findViewById(R.id.listView);
        AVIMConversation fromB = singleChat(imClient(b), a.getObjectId());
        sendText(fromB, "你好");
        // The incoming message must have stored the local row before the profile is opened,
        // otherwise the reuse checked below would not be exercised.
        AppDriver.waitForRows(list, 1);
        // Opening the chat from the sender's profile must already show the earlier message, which
        // shows it reopened the conversation stored from the incoming one.
        ShowMsgActivity chat = AppDriver.open(AppDriver.profileOf(b), R.id.layoutSendMsg, ShowMsgActivity.class);
        assertEquals("1:你好;", chatMessages(chat));
        AppDriver.type(chat, R.id.sign_et, "收到");
        chat.findViewById(R.id.bt_send).performClick();
        sendText(fromB, "好的");
        AppDriver.waitUntil(() -> chatMessages(chat).endsWith("1:好的;"));
        // The typed reply and both incoming messages sit in one thread, in send order.
        assertEquals("1:你好;1:收到;1:好的;", chatMessages(chat));
        assertEquals("李四:好的:-;", chatRows(list));
        // There is exactly one server conversation, so the profile path did not create a second
        // one.
        assertEquals(1, new AVQuery<AVObject>("_Conversation").count());

        // Replaces the server conversation's attr field with an empty map, then runs
        // CheckConversationService once by hand with flags 0 and start id 1.
        AppDriver.serverWrite(new AVQuery<AVObject>("_Conversation").getFirst(), "attr", new HashMap<String, Object>());
        Robolectric.buildService(CheckConversationService.class).create().startCommand(0, 1);
        AppDriver.idle();
        // The local store still holds one conversation after the service pass, so the service did
        // not add a duplicate.
        assertEquals(1, new ConversationDbServer(main).getFindConversationTop(false).size());
    }

    /** Typed messages: a rename notice renames the local row, voice and video keep duration, file and preview. */
    @Test
    public void typedMessagesAreStoredByKind() throws Exception {
        AVUser b = AppDriver.newUser("13900000002", "李四", 0);
        AVUser a = AppDriver.newUser("13900000001", "张三", 0);
        AppDriver.logIn("13900000001");
        ZhiMaiMainActivity main = messagesTab(AppDriver.startMain());
        ListView list = (ListView) main.findViewById(R.id.listView);
        // The group is created from the other side, so the logged-in user first learns of it as a
        // new row.
        String id = groupChat(imClient(b), "销售群", a).getConversationId();
        AppDriver.waitForRows(list, 1);
        // This is the sender's handle to the same conversation, looked up by id, and all three
        // typed messages are sent through it.
        AVIMConversation bSide = AVIMClient.getInstance(b.getObjectId()).getConversation(id);
        // A rename notice carries the renaming user and the new group name in its attrs.
        AVIMChangeNameMessage rename = new AVIMChangeNameMessage();
        Map<String, Object> attrs = new HashMap<String, Object>();
        attrs.put("userId", b.getObjectId());
        attrs.put("groupName", "华东群");
        rename.setAttrs(attrs);
        bSide.sendMessage(rename, null);
        AVIMAudioMessage voice = new AVIMAudioMessage(picture());
        Map<String, Object> duration = new HashMap<String, Object>();
        // The duration is stored as the string 3.5, and the expected chat line shows it as 3:3.5.
        duration.put("duration", "3.5");
        voice.setAttrs(duration);
        bSide.sendMessage(voice, null);
        String videoPath = picture();
        // The video wraps a local file under the name v.mp4, and its file URL after sending is
        // what the chat line must show.
        AVIMVideoMessage video = new AVIMVideoMessage(AVFile.withAbsoluteLocalPath("v.mp4", videoPath));
        Map<String, Object> preview = new HashMap<String, Object>();
        preview.put("previewUrl", "http://localhost/p.jpg");
        video.setAttrs(preview);
        bSide.sendMessage(video, null);
        // Waiting on the row text covers all three sends, since it needs the rename applied and
        // the video, sent last, shown as the last message.
        AppDriver.waitUntil(() -> chatRows(list).startsWith("华东群:[视频]"));
        list.performItemClick(null, 0, 0);
        ShowMsgAllActivity chat = AppDriver.follow(main, ShowMsgAllActivity.class);
        String shown = chatMessages(chat);
        // The expected order and form are the rename as 7 with its generated notice text, the
        // voice as 3 with its duration, and the video as 4 with its file URL.
        assertTrue(shown, shown.endsWith("7:李四修改群名为华东群;3:3.5;4:" + video.getFileUrl() + ";"));
        // The rename also changes the name saved in the local conversation store for this id.
        assertEquals("华东群", new ConversationDbServer(main).getFindConversationOne(id).get(0).getName());
    }

    /** Group size: a non-VIP creator picking 20 friends gets the VIP prompt and no group. */
    @Test
    public void groupSizeCapForNonVip() throws Exception {
        // There are twenty friends, and their phones run from 13800000000 to 13800000019 through
        // the four-digit zero-padded index.
        AVUser[] friends = new AVUser[20];
        for (int i = 0; i < friends.length; i++) {
            friends[i] = AppDriver.newUser("1380000" + String.format("%04d", i), "好友" + i, 0);
        }
        AVUser a = AppDriver.newUser("13900000001", "张三", 0);
        AppDriver.logIn("13900000001");
        AppDriver.friends(a, friends);
        ZhiMaiMainActivity main = messagesTab(AppDriver.startMain());
        CheckMorePeopleActivity picker = AppDriver.open(main, R.id.textViewCreateAll, CheckMorePeopleActivity.class);
        ListView list = (ListView) picker.findViewById(R.id.pb_listvew);
        AppDriver.waitForRows(list, 20);
        for (int i = 0; i < 20; i++) {
            // All 20 are selected before confirming, which must bring up the cap dialog.
            AppDriver.tapRow(list, i);
        }
        picker.findViewById(R.id.layoutOk).performClick();
        AppDriver.returnTo(picker, main);
        assertEquals("已达非会员创建的群组成员人数上限", AppDriver.dialogText(R.id.my_dialog_content));
        // Zero server conversations shows the cap is enforced before any group is created.
        assertEquals(0, new AVQuery<AVObject>("_Conversation").count());
    }

    /** Group rights: the manager gets the settings screen and renames; a plain member is refused and loses the add row once invites stop. */
    @Test
    public void managerAndMemberRights() throws Exception {
        AVUser b = AppDriver.newUser("13900000002", "李四", 0);
        AVUser c = AppDriver.newUser("13900000003", "王五", 0);
        AVUser a = AppDriver.newUser("13900000001", "张三", 0);
        AVIMClient bClient = imClient(b);
        // Both groups are created by the second user, with the logged-in user and a third user as
        // members; only this first one names the logged-in user as manager.
        AVIMConversation managed = groupChat(bClient, "我管的群", a, c);
        managed.setAttribute("manager", a.getObjectId());
        managed.updateInfoInBackground(null);
        AVIMConversation plain = groupChat(bClient, "普通群", a, c);
        // Turning off member invites on the plain group is what must hide its add-member row
        // later.
        plain.setAttribute("allowMemberInvite", false);
        plain.updateInfoInBackground(null);
        AppDriver.logIn("13900000001");
        // The main screen is started without messagesTab here, because the group list is reached
        // from the second tab.
        ZhiMaiMainActivity main = AppDriver.startMain().get();
        AppDriver.click(main, R.id.viewSecond);
        main.findViewById(R.id.layoutAllMsg).performClick();
        ShowMyAllMsgListActivity groups = AppDriver.follow(main, ShowMyAllMsgListActivity.class);
        ListView list = (ListView) groups.findViewById(R.id.listViews);
        // There are three rows: a header counting the two joined groups, then each group, which is
        // why the groups sit at positions 1 and 2.
        AppDriver.waitForRows(list, 3);
        assertEquals("我加入的群组（2）;我管的群;普通群;", groupRows(list));

        list.performItemClick(null, 1, 0);
        ShowMsgAllActivity chat = AppDriver.follow(groups, ShowMsgAllActivity.class);
        AllMsgSetActivity managerSet = AppDriver.open(chat, R.id.textViewSet, AllMsgSetActivity.class);
        // The delete button text signals that the settings screen has loaded before any visibility
        // is checked.
        AppDriver.waitUntil(() -> "删除并退出".equals(AppDriver.text(managerSet, R.id.buttonDel)));
        // For the manager, the set-manager row is hidden, the remove-members row is shown, and the
        // rename row opens ChangeAllNameActivity.
        assertEquals(View.GONE, managerSet.findViewById(R.id.layoutSetManager).getVisibility());
        assertEquals(View.VISIBLE, managerSet.findViewById(R.id.layoutDelPeople).getVisibility());
        managerSet.findViewById(R.id.layoutAllName).performClick();
        AppDriver.follow(managerSet, ChangeAllNameActivity.class);

        list.performItemClick(null, 2, 0);
        ShowMsgAllActivity plainChat = AppDriver.follow(groups, ShowMsgAllActivity.class);
        AllMemberShowActivity memberSet = AppDriver.open(plainChat, R.id.textViewSet, AllMemberShowActivity.class);
        AppDriver.waitUntil(() -> "删除并退出".equals(AppDriver.text(memberSet, R.id.buttonDel)));
        assertEquals(View.GONE, memberSet.findViewById(R.id.layoutAddPeople).getVisibility());
        // Clears the activities already started, so the null check after the tap sees only what
        // the rename tap started.
        AppDriver.drainStarted(memberSet);
        AppDriver.click(memberSet, R.id.layoutAllName);
        // On a plain member's screen, the rename tap shows a refusal toast and starts nothing.
        assertEquals("只有群主或管理员才能修改群名称。", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(memberSet).getNextStartedActivity());
    }

    /** Chat gate on a stranger's profile: a VIP stranger has no button; non-VIP to non-VIP gets the VIP prompt, once I am VIP the chat opens. */
    @Test
    public void strangerChatNeedsVip() throws Exception {
        AVUser b = AppDriver.newUser("13900000002", "李四", 0);
        AVUser c = AppDriver.newUser("13900000003", "王五", 0);
        // The third user is made VIP on the server before login, and the send-message entry on
        // that VIP stranger's profile must be hidden.
        AppDriver.serverWrite(c, "vip", true);
        AVUser me = AppDriver.newUser("13900000001", "张三", 0);
        AppDriver.logIn("13900000001");
        AppDriver.startMain();
        assertEquals(View.GONE, AppDriver.profileOf(c).findViewById(R.id.layoutSendMsg).getVisibility());

        PeopleMsgActivity people = AppDriver.profileOf(b);
        // Drains earlier starts so the null check below reflects only the send-message tap.
        AppDriver.drainStarted(people);
        people.findViewById(R.id.layoutSendMsg).performClick();
        // With neither side VIP and no friendship set up, the tap shows the VIP dialog instead of
        // opening a chat.
        assertEquals("VIP用户可直接与对方聊天", AppDriver.dialogText(R.id.my_dialog_content));
        assertNull(shadowOf(people).getNextStartedActivity());

        AppDriver.serverWrite(me, "vip", true);
        // Logging in again after the server write loads the new VIP flag into the current user
        // before the profile is reopened.
        AppDriver.logIn("13900000001");
        people = AppDriver.profileOf(b);
        AppDriver.drainStarted(people);
        people.findViewById(R.id.layoutSendMsg).performClick();
        AppDriver.follow(people, ShowMsgActivity.class);
    }
}
