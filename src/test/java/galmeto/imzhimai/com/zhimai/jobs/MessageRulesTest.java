package galmeto.imzhimai.com.zhimai.jobs;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import galmeto.imzhimai.com.zhimai.AppDriver;
import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.ZhiMaiMainActivity;
import galmeto.imzhimai.com.zhimai.activity.commen.CheckMorePeopleActivity;
import galmeto.imzhimai.com.zhimai.activity.message.AllMemberShowActivity;
import galmeto.imzhimai.com.zhimai.activity.message.AllMsgSetActivity;
import galmeto.imzhimai.com.zhimai.activity.message.ShowMsgActivity;
import galmeto.imzhimai.com.zhimai.activity.message.ShowMsgAllActivity;
import galmeto.imzhimai.com.zhimai.activity.people.PeopleMsgActivity;
import galmeto.imzhimai.com.zhimai.db.ConversationDbServer;
import galmeto.imzhimai.com.zhimai.typemessage.AVIMChangeNameMessage;

import static galmeto.imzhimai.com.zhimai.jobs.MessageJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageRulesTest {

    private static void vip(AVUser user) throws Exception {
        AVObject row = AVObject.createWithoutData("_User", user.getObjectId());
        row.put("vip", true);
        row.save();
    }

    /** Forgets the screens started so far, so the next one seen is started by what follows. */
    private static void drain(Activity activity) {
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }
    }

    private static ZhiMaiMainActivity messagesTab(ActivityController<ZhiMaiMainActivity> controller) {
        controller.get().findViewById(R.id.viewThird).performClick();
        AppDriver.idle();
        return controller.get();
    }

    /** Unread counting: the tab badge shows 1..99, "99+" above, and a message for the group chat in front counts as read. */
    @Test
    public void unreadBadge() throws Exception {
        AVUser b = AppDriver.newUser("13900000002", "李四", 0);
        AVUser a = AppDriver.newUser("13900000001", "张三", 0);
        AppDriver.logIn("13900000001");
        ZhiMaiMainActivity main = messagesTab(main());
        AVIMConversation fromB = single(client(b), a.getObjectId());
        for (int i = 0; i < 99; i++) {
            text(fromB, "消息" + i);
        }
        AppDriver.waitUntil(() -> "99".equals(badge(main)));
        text(fromB, "第一百条");
        AppDriver.waitUntil(() -> "99+".equals(badge(main)));

        AVIMConversation group = group(AVIMClient.getInstance(b.getObjectId()), "销售群", a);
        ListView list = (ListView) main.findViewById(R.id.listView);
        AppDriver.waitUntil(() -> list.getAdapter().getCount() == 2);
        list.performItemClick(null, 0, 0);
        ShowMsgAllActivity chat = AppDriver.follow(main, ShowMsgAllActivity.class);
        text(AVIMClient.getInstance(b.getObjectId()).getConversation(group.getConversationId()), "看群里");
        AppDriver.waitUntil(() -> msgs(chat).endsWith("1:看群里;"));
        assertEquals("销售群:看群里:-;李四:第一百条:99+;", rows(list));
    }

    /** Local conversation rows: a chat first stored by an incoming message is the one the profile's "send message" reopens; no second row or conversation. */
    @Test
    public void singleChatKeepsOneRow() throws Exception {
        AVUser b = AppDriver.newUser("13900000002", "李四", 0);
        AVUser a = AppDriver.newUser("13900000001", "张三", 0);
        AppDriver.logIn("13900000001");
        befriend(b);
        ZhiMaiMainActivity main = messagesTab(main());
        ListView list = (ListView) main.findViewById(R.id.listView);
        AVIMConversation fromB = single(client(b), a.getObjectId());
        text(fromB, "你好");
        AppDriver.waitUntil(() -> list.getAdapter().getCount() == 1);
        Intent profile = new Intent();
        profile.putExtra("userId", b.getObjectId());
        PeopleMsgActivity people = AppDriver.start(PeopleMsgActivity.class, profile);
        people.findViewById(R.id.layoutSendMsg).performClick();
        ShowMsgActivity chat = AppDriver.follow(people, ShowMsgActivity.class);
        assertEquals("1:你好;", msgs(chat));
        ((android.widget.EditText) chat.findViewById(R.id.sign_et)).setText("收到");
        chat.findViewById(R.id.bt_send).performClick();
        text(fromB, "好的");
        AppDriver.waitUntil(() -> msgs(chat).endsWith("1:好的;"));
        assertEquals("1:你好;1:收到;1:好的;", msgs(chat));
        assertEquals("李四:好的:-;", rows(list));
        assertEquals(1, new AVQuery<AVObject>("_Conversation").count());
    }

    /** Typed messages: a rename notice renames the local row, voice and video keep duration, file and preview. */
    @Test
    public void typedMessagesAreStoredByKind() throws Exception {
        AVUser b = AppDriver.newUser("13900000002", "李四", 0);
        AVUser a = AppDriver.newUser("13900000001", "张三", 0);
        AppDriver.logIn("13900000001");
        ZhiMaiMainActivity main = messagesTab(main());
        ListView list = (ListView) main.findViewById(R.id.listView);
        String id = group(client(b), "销售群", a).getConversationId();
        AppDriver.waitUntil(() -> list.getAdapter().getCount() == 1);
        AVIMConversation bSide = AVIMClient.getInstance(b.getObjectId()).getConversation(id);
        AVIMChangeNameMessage rename = new AVIMChangeNameMessage();
        Map<String, Object> attrs = new HashMap<String, Object>();
        attrs.put("userId", b.getObjectId());
        attrs.put("groupName", "华东群");
        rename.setAttrs(attrs);
        bSide.sendMessage(rename, null);
        AVIMAudioMessage voice = new AVIMAudioMessage(picture());
        Map<String, Object> duration = new HashMap<String, Object>();
        duration.put("duration", "3.5");
        voice.setAttrs(duration);
        bSide.sendMessage(voice, null);
        String videoPath = picture();
        AVIMVideoMessage video = new AVIMVideoMessage(AVFile.withAbsoluteLocalPath("v.mp4", videoPath));
        Map<String, Object> preview = new HashMap<String, Object>();
        preview.put("previewUrl", "http://localhost/p.jpg");
        video.setAttrs(preview);
        bSide.sendMessage(video, null);
        AppDriver.waitUntil(() -> rows(list).startsWith("华东群:[视频]"));
        list.performItemClick(null, 0, 0);
        ShowMsgAllActivity chat = AppDriver.follow(main, ShowMsgAllActivity.class);
        String shown = msgs(chat);
        assertTrue(shown, shown.endsWith("7:李四修改群名为华东群;3:3.5;4:" + video.getFileUrl() + ";"));
        assertEquals("华东群", new ConversationDbServer(main).getFindConversationOne(id).get(0).getName());
    }

    /** Group size: a non-VIP creator picking 20 friends gets the VIP prompt and no group; a VIP creator gets the group. */
    @Test
    public void groupSizeCapForNonVip() throws Exception {
        AVUser[] friends = new AVUser[20];
        for (int i = 0; i < friends.length; i++) {
            friends[i] = AppDriver.newUser("1380000" + String.format("%04d", i), "好友" + i, 0);
        }
        AVUser a = AppDriver.newUser("13900000001", "张三", 0);
        for (boolean isVip : new boolean[]{false, true}) {
            if (isVip) {
                vip(a);
            }
            AppDriver.logIn("13900000001");
            if (!isVip) {
                befriend(friends);
            }
            ActivityController<ZhiMaiMainActivity> controller = main();
            ZhiMaiMainActivity main = messagesTab(controller);
            main.findViewById(R.id.textViewCreateAll).performClick();
            Object[] picked = pick(main, CheckMorePeopleActivity.class);
            Activity picker = (Activity) picked[0];
            ListView list = (ListView) picker.findViewById(R.id.pb_listvew);
            AppDriver.waitUntil(() -> list.getAdapter().getCount() == 20);
            for (int i = 0; i < 20; i++) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, 0);
            }
            picker.findViewById(R.id.layoutOk).performClick();
            answer(main, picked);
            if (isVip) {
                AppDriver.follow(main, ShowMsgAllActivity.class);
                assertEquals(21, new AVQuery<AVObject>("_Conversation").getFirst().getList("m").size());
            } else {
                TextView prompt = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.my_dialog_content);
                assertEquals("已达非会员创建的群组成员人数上限", prompt.getText().toString());
                assertEquals(0, new AVQuery<AVObject>("_Conversation").count());
            }
            controller.pause().stop().destroy();
            AVUser.logOut();
        }
    }

    /** Group rights: the manager gets the settings screen and renames; a plain member is refused and loses the add row once invites stop. */
    @Test
    public void managerAndMemberRights() throws Exception {
        AVUser b = AppDriver.newUser("13900000002", "李四", 0);
        AVUser c = AppDriver.newUser("13900000003", "王五", 0);
        AVUser a = AppDriver.newUser("13900000001", "张三", 0);
        AVIMClient bClient = client(b);
        AVIMConversation managed = group(bClient, "我管的群", a, c);
        managed.setAttribute("manager", a.getObjectId());
        managed.updateInfoInBackground(null);
        AVIMConversation plain = group(bClient, "普通群", a, c);
        plain.setAttribute("allowMemberInvite", false);
        plain.updateInfoInBackground(null);
        AppDriver.logIn("13900000001");
        ZhiMaiMainActivity main = main().get();
        main.findViewById(R.id.viewSecond).performClick();
        AppDriver.idle();
        main.findViewById(R.id.layoutAllMsg).performClick();
        galmeto.imzhimai.com.zhimai.activity.message.ShowMyAllMsgListActivity groups =
                AppDriver.follow(main, galmeto.imzhimai.com.zhimai.activity.message.ShowMyAllMsgListActivity.class);
        ListView list = (ListView) groups.findViewById(R.id.listViews);
        AppDriver.waitUntil(() -> list.getAdapter().getCount() == 3);
        assertEquals("我加入的群组（2）;我管的群;普通群;", groupRows(list));

        list.performItemClick(null, 1, 0);
        ShowMsgAllActivity chat = AppDriver.follow(groups, ShowMsgAllActivity.class);
        chat.findViewById(R.id.textViewSet).performClick();
        AllMsgSetActivity managerSet = AppDriver.follow(chat, AllMsgSetActivity.class);
        AppDriver.waitUntil(() -> "删除并退出".equals(((TextView) managerSet.findViewById(R.id.buttonDel)).getText().toString()));
        assertEquals(View.GONE, managerSet.findViewById(R.id.layoutSetManager).getVisibility());
        assertEquals(View.VISIBLE, managerSet.findViewById(R.id.layoutDelPeople).getVisibility());
        managerSet.findViewById(R.id.layoutAllName).performClick();
        assertEquals("galmeto.imzhimai.com.zhimai.activity.message.ChangeAllNameActivity",
                shadowOf(managerSet).getNextStartedActivity().getComponent().getClassName());

        list.performItemClick(null, 2, 0);
        ShowMsgAllActivity plainChat = AppDriver.follow(groups, ShowMsgAllActivity.class);
        plainChat.findViewById(R.id.textViewSet).performClick();
        AllMemberShowActivity memberSet = AppDriver.follow(plainChat, AllMemberShowActivity.class);
        AppDriver.waitUntil(() -> "删除并退出".equals(((TextView) memberSet.findViewById(R.id.buttonDel)).getText().toString()));
        assertEquals(View.GONE, memberSet.findViewById(R.id.layoutAddPeople).getVisibility());
        drain(memberSet);
        memberSet.findViewById(R.id.layoutAllName).performClick();
        AppDriver.idle();
        assertEquals("只有群主或管理员才能修改群名称。", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(memberSet).getNextStartedActivity());
    }

    /** Chat gate on a stranger's profile: non-VIP to non-VIP gets the VIP prompt, a VIP may chat, a VIP stranger has no button. */
    @Test
    public void strangerChatNeedsVip() throws Exception {
        AVUser b = AppDriver.newUser("13900000002", "李四", 0);
        AVUser c = AppDriver.newUser("13900000003", "王五", 0);
        vip(c);
        AppDriver.newUser("13900000001", "张三", 0);
        AVUser me = AppDriver.logIn("13900000001");
        main();
        String[][] cases = {{b.getObjectId(), "prompt"}, {c.getObjectId(), "hidden"}};
        for (boolean isVip : new boolean[]{false, true}) {
            me.put("vip", isVip);
            for (String[] c0 : cases) {
                Intent profile = new Intent();
                profile.putExtra("userId", c0[0]);
                PeopleMsgActivity people = AppDriver.start(PeopleMsgActivity.class, profile);
                View send = people.findViewById(R.id.layoutSendMsg);
                if (c0[1].equals("hidden")) {
                    assertEquals(View.GONE, send.getVisibility());
                    continue;
                }
                assertEquals(View.VISIBLE, send.getVisibility());
                drain(people);
                send.performClick();
                if (isVip) {
                    AppDriver.follow(people, ShowMsgActivity.class);
                } else {
                    TextView prompt = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.my_dialog_content);
                    assertEquals("VIP用户可直接与对方聊天", prompt.getText().toString());
                    assertNull(shadowOf(people).getNextStartedActivity());
                }
            }
        }
    }
}
