package galmeto.imzhimai.com.zhimai.jobs;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;
import com.avos.avoscloud.im.v2.messages.AVIMImageMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import com.google.zxing.BarcodeFormat;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import galmeto.imzhimai.com.zhimai.AppDriver;
import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.GalmeTo;
import galmeto.imzhimai.com.zhimai.activity.ZhiMaiMainActivity;
import galmeto.imzhimai.com.zhimai.activity.commen.CheckMorePeopleActivity;
import galmeto.imzhimai.com.zhimai.activity.commen.CheckPeopleActivity;
import galmeto.imzhimai.com.zhimai.activity.commen.SelectPicPopupWindowActivity;
import galmeto.imzhimai.com.zhimai.activity.message.AddMsgAllActivity;
import galmeto.imzhimai.com.zhimai.activity.message.AllMemberShowActivity;
import galmeto.imzhimai.com.zhimai.activity.message.AllMsgSetActivity;
import galmeto.imzhimai.com.zhimai.activity.message.AnnounceActivity;
import galmeto.imzhimai.com.zhimai.activity.message.ChangeAllNameActivity;
import galmeto.imzhimai.com.zhimai.activity.message.CheckPeopleAddAllActivity;
import galmeto.imzhimai.com.zhimai.activity.message.CheckPeopledelAllActivity;
import galmeto.imzhimai.com.zhimai.activity.message.SetManagerAllActivity;
import galmeto.imzhimai.com.zhimai.activity.message.ShowMsgActivity;
import galmeto.imzhimai.com.zhimai.activity.message.TwoMsgSetActivity;
import galmeto.imzhimai.com.zhimai.activity.message.ShowMsgAllActivity;
import galmeto.imzhimai.com.zhimai.activity.message.ShowMyAllMsgListActivity;
import galmeto.imzhimai.com.zhimai.activity.people.AddPeopleActivity;
import galmeto.imzhimai.com.zhimai.activity.people.FriendActivity;
import galmeto.imzhimai.com.zhimai.activity.people.PeopleMsgActivity;
import galmeto.imzhimai.com.zhimai.activity.people.ZxingSaoActivity;
import galmeto.imzhimai.com.zhimai.Global;
import galmeto.imzhimai.com.zhimai.utils.zxing.CreateMaxCard;
import galmeto.imzhimai.com.zhimai.bean.Conversation;
import galmeto.imzhimai.com.zhimai.bean.ShowMsg;
import galmeto.imzhimai.com.zhimai.commen.Values;
import galmeto.imzhimai.com.zhimai.db.ConversationDbServer;
import galmeto.imzhimai.com.zhimai.db.DbServer;
import galmeto.imzhimai.com.zhimai.db.greendao.FriendDBHelper;
import galmeto.imzhimai.com.zhimai.typemessage.AVIMChangeNameMessage;
import galmeto.imzhimai.com.zhimai.typemessage.AVIMMingPianMessage;
import galmeto.imzhimai.com.zhimai.typemessage.AVIMMsgMessage;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {

    /** The other user's IM client, opened in this process as their app would. */
    static AVIMClient client(AVUser user) {
        AVIMClient client = AVIMClient.getInstance(user.getObjectId());
        client.open(null);
        return client;
    }

    static boolean isOpen(String clientId) throws Exception {
        Field open = AVIMClient.class.getDeclaredField("open");
        open.setAccessible(true);
        return (Boolean) open.get(AVIMClient.getInstance(clientId));
    }

    /** As AppDriver.follow, keeping the screen's controller to pause and resume it. */
    static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> next) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(next.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(next, intent).setup();
        AppDriver.idle();
        return controller;
    }

    /** A tap on a switch. */
    static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        AppDriver.idle();
    }

    /** Main screen of the logged-in user, once its IM client is open. */
    static ActivityController<ZhiMaiMainActivity> main() {
        ActivityController<ZhiMaiMainActivity> main = Robolectric.buildActivity(ZhiMaiMainActivity.class).setup();
        AppDriver.waitUntil(() -> isOpen(AVUser.getCurrentUser().getObjectId()));
        return main;
    }

    /** Server Friend rows both ways, stored locally as the app stores an accepted friend. */
    static void befriend(AVUser... others) throws AVException {
        AVUser me = AVUser.getCurrentUser();
        for (AVUser other : others) {
            friendRow(me, other);
            friendRow(other, me);
        }
        AVQuery<AVObject> query = new AVQuery<AVObject>("Friend");
        query.whereEqualTo("owner", AVObject.createWithoutData("_User", me.getObjectId()));
        query.include("theFriend");
        query.include("theFriend.company");
        for (AVObject row : query.find()) {
            FriendDBHelper.getInstance(GalmeTo.app).saveAVObjectToFriend(row);
        }
    }

    static void friendRow(AVUser owner, AVUser friend) throws AVException {
        AVObject row = new AVObject("Friend");
        row.put("owner", AVObject.createWithoutData("_User", owner.getObjectId()));
        row.put("theFriend", AVObject.createWithoutData("_User", friend.getObjectId()));
        row.save();
    }

    static AVIMConversation single(AVIMClient from, String to) {
        final AVIMConversation[] made = new AVIMConversation[1];
        Map<String, Object> attrs = new HashMap<String, Object>();
        attrs.put("type", 0);
        from.createConversation(Arrays.asList(from.getClientId(), to), null, attrs, false, true, new AVIMConversationCreatedCallback() {
            @Override
            public void done(AVIMConversation conversation, AVIMException e) {
                made[0] = conversation;
            }
        });
        AppDriver.idle();
        assertNotNull(made[0]);
        return made[0];
    }

    static void text(AVIMConversation conversation, String text) {
        AVIMTextMessage message = new AVIMTextMessage();
        message.setText(text);
        conversation.sendMessage(message, null);
    }

    static String picture() throws Exception {
        File file = File.createTempFile("pic", ".png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file.getPath();
    }

    /** name:last message:unread badge of each conversation row, top first. */
    static String rows(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            TextView count = (TextView) v.findViewById(R.id.textViewMsgCount);
            sb.append(((TextView) v.findViewById(R.id.textViewName)).getText()).append(":")
                    .append(((TextView) v.findViewById(R.id.textViewMsg)).getText()).append(":")
                    .append(count.getVisibility() == View.VISIBLE ? count.getText() : "-").append(";");
        }
        return sb.toString();
    }

    /** type:text of each message row of a chat screen. */
    static String msgs(Activity chat) {
        ListView list = (ListView) chat.findViewById(R.id.listView);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ShowMsg msg = (ShowMsg) list.getAdapter().getItem(i);
            String text = msg.getType() == 5 ? AVObjectName(msg.getMsg()) : msg.getType() == 2 ? (msg.getPicUrl().isEmpty() ? "" : "pic") : msg.getMsg();
            sb.append(msg.getType()).append(":").append(text).append(";");
        }
        return sb.toString();
    }

    /** The conversation of the client with the other member, as that client's app finds it. */
    static AVIMConversation conversationOf(AVIMClient client, String otherId) {
        final List<AVIMConversation> found = new ArrayList<AVIMConversation>();
        client.getQuery().containsMembers(Arrays.asList(client.getClientId(), otherId)).findInBackground(new AVIMConversationQueryCallback() {
            @Override
            public void done(List<AVIMConversation> list, AVIMException e) {
                found.addAll(list);
            }
        });
        AppDriver.idle();
        assertEquals(1, found.size());
        return found.get(0);
    }

    /** A group created by the client's app, with the given members. */
    static AVIMConversation group(AVIMClient creator, String name, AVUser... members) {
        final AVIMConversation[] made = new AVIMConversation[1];
        List<String> ids = new ArrayList<String>();
        ids.add(creator.getClientId());
        for (AVUser member : members) {
            ids.add(member.getObjectId());
        }
        Map<String, Object> attrs = new HashMap<String, Object>();
        attrs.put("type", 1);
        attrs.put("allowMemberInvite", true);
        creator.createConversation(ids, name, attrs, false, false, new AVIMConversationCreatedCallback() {
            @Override
            public void done(AVIMConversation conversation, AVIMException e) {
                made[0] = conversation;
            }
        });
        AppDriver.idle();
        assertNotNull(made[0]);
        return made[0];
    }

    static String groupRows(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            TextView header = (TextView) v.findViewById(R.id.show_msg_save_header);
            sb.append(header.getVisibility() == View.VISIBLE ? header.getText()
                    : ((TextView) v.findViewById(R.id.show_msg_save_name)).getText()).append(";");
        }
        return sb.toString();
    }

    /** The messages the IM server holds for the conversation, oldest first. */
    static String sent(AVIMConversation conversation) {
        StringBuilder sb = new StringBuilder();
        for (AVIMMessage m : AVIMConversation.getSentMessages(conversation.getConversationId())) {
            if (m instanceof AVIMMsgMessage) {
                sb.append("dynamic:").append(((AVIMMsgMessage) m).getText());
            } else if (m instanceof AVIMMingPianMessage) {
                sb.append("card:").append(((AVIMMingPianMessage) m).getAttrs().get("name"));
            } else if (m instanceof AVIMChangeNameMessage) {
                sb.append("rename:").append(((AVIMChangeNameMessage) m).getAttrs().get("groupName"));
            } else if (m instanceof AVIMTextMessage) {
                sb.append("text:").append(((AVIMTextMessage) m).getText());
            } else if (m instanceof AVIMImageMessage) {
                sb.append("image:").append(((AVIMImageMessage) m).getFileUrl() == null ? "" : "pic");
            }
            sb.append(";");
        }
        return sb.toString();
    }

    static String AVObjectName(String json) {
        try {
            return AVObject.parseAVObject(json).getString("name");
        } catch (Exception e) {
            return json;
        }
    }

    static String badge(Activity main) {
        TextView badge = (TextView) main.findViewById(R.id.viewThird).findViewById(R.id.textViewMsgCount);
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "hidden";
    }

    /** Starts the screen `from` started for a result; returns it with its request. */
    static Object[] pick(Activity from, Class<? extends Activity> picker) {
        Intent request = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(picker.getName(), request.getComponent().getClassName());
        return new Object[]{AppDriver.start(picker, request), request};
    }

    /** Hands the picker's result back to the screen that asked for it. */
    static void answer(Activity from, Object[] picked) {
        Activity picker = (Activity) picked[0];
        shadowOf(from).receiveResult((Intent) picked[1], shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        AppDriver.idle();
    }

    /** M1: conversations with unread counts on the messages tab, badge total, newest on top, read once opened. */
    @Test
    public void m1() throws Exception {
        AVUser b = AppDriver.newUser("13900000002", "李四", 0);
        AVUser c = AppDriver.newUser("13900000003", "王五", 0);
        AVUser a = AppDriver.newUser("13900000001", "张三", 0);
        AppDriver.logIn("13900000001");
        ActivityController<ZhiMaiMainActivity> controller = main();
        ZhiMaiMainActivity main = controller.get();
        main.findViewById(R.id.viewThird).performClick();
        AppDriver.idle();
        ListView list = (ListView) main.findViewById(R.id.listView);
        assertEquals("hidden", badge(main));
        AVIMConversation fromB = single(client(b), a.getObjectId());
        AVIMConversation fromC = single(client(c), a.getObjectId());
        text(fromB, "你好😀");
        text(fromB, "在吗");
        text(fromC, "hi");
        AppDriver.waitUntil(() -> "3".equals(badge(main)));
        assertEquals("王五:hi:1;李四:在吗:2;", rows(list));
        text(fromB, "回个话");
        AppDriver.waitUntil(() -> "4".equals(badge(main)));
        assertEquals("李四:回个话:3;王五:hi:1;", rows(list));

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        controller.pause();
        ShowMsgActivity chat = AppDriver.follow(main, ShowMsgActivity.class);
        assertEquals("1:你好😀;1:在吗;1:回个话;", msgs(chat));
        controller.resume();
        AppDriver.idle();
        assertEquals("1", badge(main));
        assertEquals("李四:回个话:-;王五:hi:1;", rows(list));
    }

    /** M2: chat with a friend from the profile: text with emoji, picture, card and dynamic card both ways, in order. */
    @Test
    public void m2() throws Exception {
        AVUser b = AppDriver.newUser("13900000002", "李四", 0);
        AVUser c = AppDriver.newUser("13900000003", "王五", 0);
        AVUser a = AppDriver.newUser("13900000001", "张三", 0);
        AppDriver.logIn("13900000001");
        befriend(b, c);
        main();
        AVIMClient other = client(b);
        Intent profile = new Intent();
        profile.putExtra("userId", b.getObjectId());
        PeopleMsgActivity people = AppDriver.start(PeopleMsgActivity.class, profile);
        people.findViewById(R.id.layoutSendMsg).performClick();
        ShowMsgActivity chat = AppDriver.follow(people, ShowMsgActivity.class);
        ((EditText) chat.findViewById(R.id.sign_et)).setText("你好😀");
        chat.findViewById(R.id.bt_send).performClick();
        AppDriver.idle();

        chat.findViewById(R.id.buttonPic).performClick();
        Object[] pic = pick(chat, SelectPicPopupWindowActivity.class);
        Intent picked = new Intent();
        picked.putExtra("imageUrl", picture());
        shadowOf(chat).receiveResult((Intent) pic[1], Values.IMAGE_RESULT_CODE, picked);
        AppDriver.idle();

        chat.findViewById(R.id.buttonCard).performClick();
        Object[] card = pick(chat, CheckPeopleActivity.class);
        ListView friends = (ListView) ((Activity) card[0]).findViewById(R.id.pb_listvew);
        AppDriver.waitUntil(() -> friends.getAdapter().getCount() == 2);
        friends.performItemClick(null, 1, 0);
        AppDriver.waitUntil(() -> ((Activity) card[0]).isFinishing());
        answer(chat, card);

        AVIMConversation bSide = conversationOf(other, a.getObjectId());
        assertEquals("text:你好😀;image:pic;card:王五;", sent(bSide));
        text(bSide, "收到");
        bSide.sendMessage(new AVIMImageMessage(picture()), null);
        AVIMMingPianMessage bCard = new AVIMMingPianMessage();
        Map<String, Object> cardAttrs = new HashMap<String, Object>();
        cardAttrs.put("userId", a.getObjectId());
        cardAttrs.put("name", "张三");
        bCard.setAttrs(cardAttrs);
        bSide.sendMessage(bCard, null);
        AVIMMsgMessage dynamic = new AVIMMsgMessage();
        dynamic.setText("新品发布");
        Map<String, Object> dynamicAttrs = new HashMap<String, Object>();
        dynamicAttrs.put("articleId", "art1");
        dynamicAttrs.put("profileUrl", "");
        dynamic.setAttrs(dynamicAttrs);
        bSide.sendMessage(dynamic, null);
        AppDriver.waitUntil(() -> msgs(chat).split(";").length == 7);
        assertEquals("1:你好😀;2:pic;5:王五;1:收到;2:pic;5:张三;6:新品发布|art1;", msgs(chat));
        assertEquals("text:你好😀;image:pic;card:王五;text:收到;image:pic;card:张三;dynamic:新品发布;", sent(bSide));
    }

    /** M6: create a group chat with friends picked from the messages tab. */
    @Test
    public void m6() throws Exception {
        AVUser b = AppDriver.newUser("13900000002", "李四", 0);
        AVUser c = AppDriver.newUser("13900000003", "王五", 0);
        AVUser d = AppDriver.newUser("13900000004", "赵六", 0);
        AVUser a = AppDriver.newUser("13900000001", "张三", 0);
        AppDriver.logIn("13900000001");
        befriend(b, c, d);
        ZhiMaiMainActivity main = main().get();
        main.findViewById(R.id.viewThird).performClick();
        AppDriver.idle();
        main.findViewById(R.id.textViewCreateAll).performClick();
        Object[] picked = pick(main, CheckMorePeopleActivity.class);
        Activity picker = (Activity) picked[0];
        ListView friends = (ListView) picker.findViewById(R.id.pb_listvew);
        AppDriver.waitUntil(() -> friends.getAdapter().getCount() == 3);
        friends.performItemClick(friends.getAdapter().getView(0, null, friends), 0, 0);
        friends.performItemClick(friends.getAdapter().getView(1, null, friends), 1, 0);
        picker.findViewById(R.id.layoutOk).performClick();
        answer(main, picked);
        ShowMsgAllActivity chat = AppDriver.follow(main, ShowMsgAllActivity.class);
        AVObject row = new AVQuery<AVObject>("_Conversation").getFirst();
        assertEquals(Arrays.asList(a.getObjectId(), b.getObjectId(), c.getObjectId()), row.getList("m"));
        assertEquals("张三、李四、王五", row.getString("name"));
        AppDriver.waitUntil(() -> msgs(chat).split(";").length == 3);
        assertEquals("7:张三邀请李四加入了聊群;7:张三邀请王五加入了聊群;7:张三创建了聊群;", msgs(chat));
        assertEquals(true, ((Map<?, ?>) row.get("attr")).get("allowMemberInvite"));
        ListView list = (ListView) main.findViewById(R.id.listView);
        assertEquals("张三、李四、王五:张三创建了聊群:-;", rows(list));
    }

    /** M4: my group chats (created and joined) from the people tab; open one and chat in it. */
    @Test
    public void m4() throws Exception {
        AVUser b = AppDriver.newUser("13900000002", "李四", 0);
        AVUser c = AppDriver.newUser("13900000003", "王五", 0);
        AVUser a = AppDriver.newUser("13900000001", "张三", 0);
        AVIMClient bClient = client(b);
        AVIMConversation joined = group(bClient, "销售群", a, c);
        group(bClient, "没有我的群", c);
        AppDriver.logIn("13900000001");
        ZhiMaiMainActivity main = main().get();
        group(AVIMClient.getInstance(a.getObjectId()), "我的群", b);
        main.findViewById(R.id.viewSecond).performClick();
        AppDriver.idle();
        main.findViewById(R.id.layoutAllMsg).performClick();
        ShowMyAllMsgListActivity groups = AppDriver.follow(main, ShowMyAllMsgListActivity.class);
        ListView list = (ListView) groups.findViewById(R.id.listViews);
        AppDriver.waitUntil(() -> list.getAdapter().getCount() == 4);
        assertEquals("我创建的群组（1）;我的群;我加入的群组（1）;销售群;", groupRows(list));
        list.performItemClick(null, 3, 0);
        ShowMsgAllActivity chat = AppDriver.follow(groups, ShowMsgAllActivity.class);
        ((EditText) chat.findViewById(R.id.sign_et)).setText("大家好");
        chat.findViewById(R.id.bt_send).performClick();
        AppDriver.idle();
        AVIMConversation cSide = client(c).getConversation(joined.getConversationId());
        text(cSide, "欢迎");
        AppDriver.waitUntil(() -> msgs(chat).split(";").length == 2);
        assertEquals("1:大家好;1:欢迎;", msgs(chat));
        assertEquals("text:大家好;text:欢迎;", sent(joined));
    }

    /** M3: pin, mute and clear a one-to-one chat; mute a group and save it to my list; the list and chat follow. */
    @Test
    public void m3() throws Exception {
        AVUser b = AppDriver.newUser("13900000002", "李四", 0);
        AVUser a = AppDriver.newUser("13900000001", "张三", 0);
        AppDriver.logIn("13900000001");
        befriend(b);
        ActivityController<ZhiMaiMainActivity> controller = main();
        ZhiMaiMainActivity main = controller.get();
        main.findViewById(R.id.viewThird).performClick();
        AVIMClient bClient = client(b);
        text(single(bClient, a.getObjectId()), "在吗");
        AppDriver.idle();
        AVIMConversation group = group(bClient, "销售群", a);
        ListView list = (ListView) main.findViewById(R.id.listView);
        AppDriver.waitUntil(() -> rows(list).matches("销售群:[^:]*:2;.*"));
        text(bClient.getConversation(group.getConversationId()), "开会");
        AppDriver.waitUntil(() -> rows(list).startsWith("销售群:开会"));
        assertEquals("销售群:开会:3;李四:在吗:1;", rows(list));

        list.performItemClick(null, 1, 0);
        controller.pause();
        ActivityController<ShowMsgActivity> chatController = follow(main, ShowMsgActivity.class);
        ShowMsgActivity chat = chatController.get();
        chat.findViewById(R.id.textViewSet).performClick();
        chatController.pause();
        TwoMsgSetActivity set = AppDriver.follow(chat, TwoMsgSetActivity.class);
        tap(set.findViewById(R.id.switchViewTop));
        tap(set.findViewById(R.id.switchViewCall));
        set.findViewById(R.id.layoutDelMsg).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.my_dialog_left).performClick();
        AppDriver.idle();
        chatController.resume();
        assertEquals("", msgs(chat));
        controller.resume();
        AppDriver.idle();
        assertEquals("李四:在吗:-;销售群:开会:3;", rows(list));
        Conversation single = new ConversationDbServer(main).getFindConversationTop(true).get(0);
        assertFalse(single.isCall());
        View pinned = list.getAdapter().getView(0, null, list).findViewById(R.id.layoutItem);
        assertEquals(main.getResources().getColor(R.color.background_color), ((ColorDrawable) pinned.getBackground()).getColor());

        list.performItemClick(null, 1, 0);
        ShowMsgAllActivity groupChat = AppDriver.follow(main, ShowMsgAllActivity.class);
        groupChat.findViewById(R.id.textViewSet).performClick();
        AllMemberShowActivity groupSet = AppDriver.follow(groupChat, AllMemberShowActivity.class);
        tap(groupSet.findViewById(R.id.switchAllNewCall));
        AppDriver.idle();
        assertFalse(new ConversationDbServer(main).getFindConversationOne(group.getConversationId()).get(0).isCall());
        tap(groupSet.findViewById(R.id.switchAllSave));
        AppDriver.idle();
        assertEquals(1, new AVQuery<AVObject>("GroupContact").whereEqualTo("convId", group.getConversationId())
                .whereEqualTo("ownerId", a.getObjectId()).count());
        assertTrue(new ConversationDbServer(main).getFindConversationOne(group.getConversationId()).get(0).isSaveIn());
    }

    /** M7: the creator renames the group, sets the announcement and icon, adds and removes members, names a manager, stops invites. */
    @Test
    public void m7() throws Exception {
        AVUser b = AppDriver.newUser("13900000002", "李四", 0);
        AVUser c = AppDriver.newUser("13900000003", "王五", 0);
        AVUser d = AppDriver.newUser("13900000004", "赵六", 0);
        AVUser a = AppDriver.newUser("13900000001", "张三", 0);
        AppDriver.logIn("13900000001");
        befriend(b, c, d);
        ZhiMaiMainActivity main = main().get();
        main.findViewById(R.id.viewThird).performClick();
        client(b);
        String id = group(AVIMClient.getInstance(a.getObjectId()), "销售群", b, c).getConversationId();
        ListView list = (ListView) main.findViewById(R.id.listView);
        AppDriver.waitUntil(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        ShowMsgAllActivity chat = AppDriver.follow(main, ShowMsgAllActivity.class);
        chat.findViewById(R.id.textViewSet).performClick();
        Object[] settings = pick(chat, AllMsgSetActivity.class);
        AllMsgSetActivity set = (AllMsgSetActivity) settings[0];
        AppDriver.waitUntil(() -> "解散群组".equals(((TextView) set.findViewById(R.id.buttonDel)).getText().toString()));

        set.findViewById(R.id.layoutAllName).performClick();
        Object[] rename = pick(set, ChangeAllNameActivity.class);
        ((EditText) ((Activity) rename[0]).findViewById(R.id.edittextAllName)).setText("华东销售群");
        ((Activity) rename[0]).findViewById(R.id.layoutOK).performClick();
        AppDriver.idle();
        answer(set, rename);
        assertEquals("华东销售群", ((TextView) set.findViewById(R.id.textViewAllName)).getText().toString());

        set.findViewById(R.id.layoutALlGongGao).performClick();
        Object[] announce = pick(set, AnnounceActivity.class);
        ((EditText) ((Activity) announce[0]).findViewById(R.id.edittextAnnounce)).setText("周五开会");
        ((Activity) announce[0]).findViewById(R.id.layoutOK).performClick();
        AppDriver.idle();
        answer(set, announce);
        assertEquals("周五开会", ((TextView) set.findViewById(R.id.textViewAllMsgGongGao)).getText().toString());

        new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").mkdirs();
        set.findViewById(R.id.layoutAllIcon).performClick();
        Object[] icon = pick(set, SelectPicPopupWindowActivity.class);
        Intent picked = new Intent();
        picked.putExtra("imageUrl", picture());
        shadowOf(set).receiveResult((Intent) icon[1], Values.IMAGE_RESULT_CODE, picked);
        AppDriver.idle();

        set.findViewById(R.id.layoutAddPeople).performClick();
        AppDriver.idle();
        Object[] add = pick(set, CheckPeopleAddAllActivity.class);
        ListView friends = (ListView) ((Activity) add[0]).findViewById(R.id.pb_listvew);
        friends.performItemClick(friends.getAdapter().getView(2, null, friends), 2, 0);
        ((Activity) add[0]).findViewById(R.id.layoutOk).performClick();
        answer(set, add);

        AppDriver.waitUntil(() -> ((TextView) set.findViewById(R.id.member_count)).getText().toString().contains("4人"));
        set.findViewById(R.id.layoutDelPeople).performClick();
        Object[] del = pick(set, CheckPeopledelAllActivity.class);
        ListView members = (ListView) ((Activity) del[0]).findViewById(R.id.pb_listvew);
        AppDriver.waitUntil(() -> members.getAdapter().getCount() == 3);
        members.performItemClick(members.getAdapter().getView(1, null, members), 1, 0);
        ((Activity) del[0]).findViewById(R.id.layoutOk).performClick();
        answer(set, del);

        set.findViewById(R.id.layoutSetManager).performClick();
        Object[] manager = pick(set, SetManagerAllActivity.class);
        ListView candidates = (ListView) ((Activity) manager[0]).findViewById(R.id.pb_listvew);
        AppDriver.waitUntil(() -> candidates.getAdapter().getCount() == 2);
        candidates.performItemClick(null, 0, 0);
        answer(set, manager);

        tap(set.findViewById(R.id.switchAllAddPeople));
        AppDriver.idle();

        AVObject row = new AVQuery<AVObject>("_Conversation").get(id);
        assertEquals("华东销售群", row.getString("name"));
        assertEquals(Arrays.asList(a.getObjectId(), b.getObjectId(), d.getObjectId()), row.getList("m"));
        Map<?, ?> attr = (Map<?, ?>) row.get("attr");
        assertEquals("周五开会", attr.get("announce"));
        assertEquals(b.getObjectId(), attr.get("manager"));
        assertEquals(false, attr.get("allowMemberInvite"));
        assertNotNull(attr.get("profileUrl"));
        assertNotNull(attr.get("profileThumbnailUrl"));
        assertEquals("rename:华东销售群;text:@所有人 周五开会;", sent(AVIMClient.getInstance(b.getObjectId()).getConversation(id)));
        Conversation local = new ConversationDbServer(main).getFindConversationOne(id).get(0);
        assertEquals("华东销售群|周五开会|" + b.getObjectId(), local.getName() + "|" + local.getGongGao() + "|" + local.getQunguanli());
    }

    /** M8: a member leaves a group, the creator dissolves another; local rows and membership go. */
    @Test
    public void m8() throws Exception {
        AVUser b = AppDriver.newUser("13900000002", "李四", 0);
        AVUser c = AppDriver.newUser("13900000003", "王五", 0);
        AVUser a = AppDriver.newUser("13900000001", "张三", 0);
        AppDriver.logIn("13900000001");
        ActivityController<ZhiMaiMainActivity> controller = main();
        ZhiMaiMainActivity main = controller.get();
        main.findViewById(R.id.viewThird).performClick();
        String left = group(client(b), "李四的群", a, c).getConversationId();
        ListView list = (ListView) main.findViewById(R.id.listView);
        AppDriver.waitUntil(() -> list.getAdapter().getCount() == 1);
        String mine = group(AVIMClient.getInstance(a.getObjectId()), "我的群", b).getConversationId();
        AppDriver.waitUntil(() -> list.getAdapter().getCount() == 2);
        assertTrue(rows(list).startsWith("我的群:"));

        list.performItemClick(null, 1, 0);
        ShowMsgAllActivity chat = AppDriver.follow(main, ShowMsgAllActivity.class);
        chat.findViewById(R.id.textViewSet).performClick();
        Object[] settings = pick(chat, AllMemberShowActivity.class);
        Activity memberSet = (Activity) settings[0];
        memberSet.findViewById(R.id.buttonDel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.my_dialog_left).performClick();
        AppDriver.idle();
        answer(chat, settings);
        assertTrue(chat.isFinishing());
        assertEquals(Arrays.asList(b.getObjectId(), c.getObjectId()), new AVQuery<AVObject>("_Conversation").get(left).getList("m"));

        list.performItemClick(null, 0, 0);
        chat = AppDriver.follow(main, ShowMsgAllActivity.class);
        chat.findViewById(R.id.textViewSet).performClick();
        settings = pick(chat, AllMsgSetActivity.class);
        Activity creatorSet = (Activity) settings[0];
        AppDriver.waitUntil(() -> "解散群组".equals(((TextView) creatorSet.findViewById(R.id.buttonDel)).getText().toString()));
        creatorSet.findViewById(R.id.buttonDel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.my_dialog_left).performClick();
        AppDriver.idle();
        answer(chat, settings);
        assertTrue(chat.isFinishing());
        assertEquals(0, new AVQuery<AVObject>("_Conversation").whereEqualTo("objectId", mine).count());

        controller.pause().resume();
        AppDriver.idle();
        assertEquals("", rows(list));
        DbServer messages = new DbServer(main);
        assertNull(messages.getFindData(left));
        assertNull(messages.getFindData(mine));
        assertEquals("hidden", badge(main));
    }

    /** M5: scanning a group's QR code opens its join screen; joining adds me and opens the chat. */
    @Test
    public void m5() throws Exception {
        AVUser b = AppDriver.newUser("13900000002", "李四", 0);
        AVUser c = AppDriver.newUser("13900000003", "王五", 0);
        AVUser a = AppDriver.newUser("13900000001", "张三", 0);
        String id = group(client(b), "销售群", c).getConversationId();
        AppDriver.logIn("13900000001");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<ZhiMaiMainActivity> controller = main();
        ZhiMaiMainActivity main = controller.get();
        main.findViewById(R.id.viewSecond).performClick();
        AppDriver.idle();
        main.findViewById(R.id.layoutMyFriend).performClick();
        controller.pause();
        FriendActivity friends = AppDriver.follow(main, FriendActivity.class);
        friends.findViewById(R.id.layoutSearchPeople).performClick();
        AddPeopleActivity add = AppDriver.follow(friends, AddPeopleActivity.class);
        add.findViewById(R.id.layoutSao).performClick();
        Object[] scan = pick(add, ZxingSaoActivity.class);
        ((ZxingSaoActivity) scan[0]).getFrameSource().feed(CreateMaxCard.cretaeBitmap(Global.shareUrlAll + id, BarcodeFormat.QR_CODE));
        answer(add, scan);
        AppDriver.waitUntil(() -> shadowOf(add).peekNextStartedActivity() != null);
        AddMsgAllActivity join = AppDriver.follow(add, AddMsgAllActivity.class);
        assertEquals("销售群", ((TextView) join.findViewById(R.id.textViewAllName)).getText().toString());
        join.findViewById(R.id.layoutAddOk).performClick();
        AppDriver.idle();
        ShowMsgAllActivity chat = AppDriver.follow(join, ShowMsgAllActivity.class);
        assertEquals(Arrays.asList(b.getObjectId(), c.getObjectId(), a.getObjectId()), new AVQuery<AVObject>("_Conversation").get(id).getList("m"));
        assertEquals("销售群", new ConversationDbServer(main).getFindConversationOne(id).get(0).getName());
        AppDriver.waitUntil(() -> msgs(chat).contains("张三通过扫描二维码加入了聊群"));
    }
}
