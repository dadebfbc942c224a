/*
 * Robolectric tests that drive the app's messaging screens end to end inside the JVM. Every test
 * creates its users through AppDriver, logs in as 13900000001 (张三), starts ZhiMaiMainActivity and
 * then moves through chat, group and settings screens by clicks, list taps and faked activity
 * results. After each asynchronous step the test calls AppDriver.idle or waitUntil before
 * asserting, because sends, queries and server callbacks only land once pending work runs.
 * Assertions compare what the screens render, what the IM side holds (read through conversationOf
 * and sent), the "_Conversation" and "GroupContact" rows, and the local
 * ConversationDbServer/DbServer rows.
 */
package galmeto.imzhimai.com.zhimai.jobs;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessage;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import galmeto.imzhimai.com.zhimai.AppDriver;
import galmeto.imzhimai.com.zhimai.R;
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
import galmeto.imzhimai.com.zhimai.activity.people.ZxingSaoActivity;
import galmeto.imzhimai.com.zhimai.Global;
import galmeto.imzhimai.com.zhimai.utils.zxing.CreateMaxCard;
import galmeto.imzhimai.com.zhimai.bean.Conversation;
import galmeto.imzhimai.com.zhimai.commen.Values;
import galmeto.imzhimai.com.zhimai.db.ConversationDbServer;
import galmeto.imzhimai.com.zhimai.db.DbServer;
import galmeto.imzhimai.com.zhimai.service.CheckConversationService;
import galmeto.imzhimai.com.zhimai.typemessage.AVIMChangeNameMessage;
import galmeto.imzhimai.com.zhimai.typemessage.AVIMMingPianMessage;
import galmeto.imzhimai.com.zhimai.typemessage.AVIMMsgMessage;

import static galmeto.imzhimai.com.zhimai.AppDriver.chatMessages;
import static galmeto.imzhimai.com.zhimai.AppDriver.chatRows;
import static galmeto.imzhimai.com.zhimai.AppDriver.groupChat;
import static galmeto.imzhimai.com.zhimai.AppDriver.groupRows;
import static galmeto.imzhimai.com.zhimai.AppDriver.imClient;
import static galmeto.imzhimai.com.zhimai.AppDriver.messagesBadge;
import static galmeto.imzhimai.com.zhimai.AppDriver.picture;
import static galmeto.imzhimai.com.zhimai.AppDriver.sendText;
import static galmeto.imzhimai.com.zhimai.AppDriver.singleChat;
import static galmeto.imzhimai.com.zhimai.AppDriver.tap;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {

    /** As AppDriver.follow, keeping the screen's controller to pause and resume it. */
    private static <T extends Activity> ActivityController<T> followController(Activity from, Class<T> next) {
        // Takes the intent that the from activity started most recently and checks it targets
        // next, so a wrong navigation fails here. If nothing was started the intent is null and
        // getComponent throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(next.getName(), intent.getComponent().getClassName());
        // The screen is built from that same intent so its extras reach the new activity, and
        // setup drives it to the resumed state. The returned controller lets a test pause, resume
        // or destroy the screen later, which AppDriver.follow does not give back.
        ActivityController<T> controller = Robolectric.buildActivity(next, intent).setup();
        // Flushes work posted during setup (queries, adapters) so the caller sees a loaded screen.
        AppDriver.idle();
        return controller;
    }

    /** The conversation of the client with the other member, as that client's app finds it. */
    private static AVIMConversation conversationOf(AVIMClient client, String otherId) {
        // Collects the results of the asynchronous query. The callback only runs during the idle
        // call below, and the assertion requires exactly one conversation holding both ids; any
        // other count fails the test.
        List<AVIMConversation> found = new ArrayList<AVIMConversation>();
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

    /** The messages the IM server holds for the conversation, oldest first. */
    private static String sent(AVIMConversation conversation) {
        // Builds one "tag:value;" entry per message, in the order getSentMessages returns them,
        // e.g. a text then a picture gives "text:你好😀;image:pic;". A message of any other type
        // still adds a bare ";", so unexpected extra messages show up as empty entries.
        StringBuilder sb = new StringBuilder();
        for (AVIMMessage m : AVIMConversation.getSentMessages(conversation.getConversationId())) {
            // The app's own message types are checked before the plain text and image types, so a
            // custom type that is also one of those still gets its own tag.
            if (m instanceof AVIMMsgMessage) {
                sb.append("dynamic:").append(((AVIMMsgMessage) m).getText());
            } else if (m instanceof AVIMMingPianMessage) {
                sb.append("card:").append(((AVIMMingPianMessage) m).getAttrs().get("name"));
            } else if (m instanceof AVIMChangeNameMessage) {
                sb.append("rename:").append(((AVIMChangeNameMessage) m).getAttrs().get("groupName"));
            } else if (m instanceof AVIMTextMessage) {
                sb.append("text:").append(((AVIMTextMessage) m).getText());
            } else if (m instanceof AVIMImageMessage) {
                // Only whether a file URL exists is recorded, so the test checks that the picture
                // was uploaded without depending on the URL itself.
                sb.append("image:").append(((AVIMImageMessage) m).getFileUrl() == null ? "" : "pic");
            }
            sb.append(";");
        }
        return sb.toString();
    }

    /** Conversations with unread counts on the messages tab (also for a message sent before my app started), badge total, newest on top, read once opened. */
    @Test
    public void unreadCountsOnMessagesTab() throws Exception {
        // B and C are created before A, and B writes to A before A logs in, so the first unread
        // message reaches A's app only once it starts.
        AVUser b = AppDriver.newUser("13900000002", "李四", 0);
        AVUser c = AppDriver.newUser("13900000003", "王五", 0);
        AVUser a = AppDriver.newUser("13900000001", "张三", 0);
        AVIMConversation fromB = singleChat(imClient(b), a.getObjectId());
        sendText(fromB, "你好😀");
        AppDriver.logIn("13900000001");
        ActivityController<ZhiMaiMainActivity> controller = AppDriver.startMain();
        ZhiMaiMainActivity main = controller.get();
        AppDriver.click(main, R.id.viewThird);
        ListView list = (ListView) main.findViewById(R.id.listView);
        // Rows read "name:last text:unread count". The badge is the sum of the counts: B's single
        // message gives "1".
        AppDriver.waitUntil(() -> "1".equals(messagesBadge(main)));
        assertEquals("李四:你好😀:1;", chatRows(list));
        AVIMConversation fromC = singleChat(imClient(c), a.getObjectId());
        // B now has 2 unread and C has 1, so the badge is 3; C wrote last, so C's row is on top.
        sendText(fromB, "在吗");
        sendText(fromC, "hi");
        AppDriver.waitUntil(() -> "3".equals(messagesBadge(main)));
        assertEquals("王五:hi:1;李四:在吗:2;", chatRows(list));
        // B's third message moves B back to the top with 3 unread, and the badge becomes 3 + 1 =
        // 4.
        sendText(fromB, "回个话");
        AppDriver.waitUntil(() -> "4".equals(messagesBadge(main)));
        assertEquals("李四:回个话:3;王五:hi:1;", chatRows(list));

        AppDriver.tapRow(list, 0);
        // The main screen is paused as it would be behind the opened chat, so the resume below
        // runs its refresh.
        controller.pause();
        ShowMsgActivity chat = AppDriver.follow(main, ShowMsgActivity.class);
        // The leading number is the message kind as these tests render it: 1 for text, 2 for a
        // picture, 5 for a card, 6 for a dynamic card and 7 for a group notice. All three of B's
        // texts are shown in order.
        assertEquals("1:你好😀;1:在吗;1:回个话;", chatMessages(chat));
        controller.resume();
        AppDriver.idle();
        // Opening B's chat cleared B's 3 unread, so only C's 1 remains, and B's row shows "-" for
        // no count.
        assertEquals("1", messagesBadge(main));
        assertEquals("李四:回个话:-;王五:hi:1;", chatRows(list));
    }

    /** Chat with a friend from the profile: text with emoji, picture, card and dynamic card both ways, in order. */
    @Test
    public void chatWithFriendFromProfile() throws Exception {
        AVUser b = AppDriver.newUser("13900000002", "李四", 0);
        AVUser c = AppDriver.newUser("13900000003", "王五", 0);
        AVUser a = AppDriver.newUser("13900000001", "张三", 0);
        AppDriver.logIn("13900000001");
        AppDriver.friends(a, b, c);
        AppDriver.startMain();
        // B's client, used below to find B's side of the same conversation and to reply from it.
        AVIMClient other = imClient(b);
        ShowMsgActivity chat = AppDriver.open(AppDriver.profileOf(b), R.id.layoutSendMsg, ShowMsgActivity.class);
        AppDriver.type(chat, R.id.sign_et, "你好😀");
        AppDriver.click(chat, R.id.bt_send);

        SelectPicPopupWindowActivity pic = AppDriver.open(chat, R.id.buttonPic, SelectPicPopupWindowActivity.class);
        // Instead of working the picker, the test hands the chat a result built from the picker's
        // own intent, with IMAGE_RESULT_CODE and an "imageUrl" extra, just as a chosen picture
        // would arrive.
        Intent picked = new Intent();
        picked.putExtra("imageUrl", picture());
        shadowOf(chat).receiveResult(pic.getIntent(), Values.IMAGE_RESULT_CODE, picked);
        AppDriver.idle();

        CheckPeopleActivity card = AppDriver.open(chat, R.id.buttonCard, CheckPeopleActivity.class);
        ListView friends = (ListView) card.findViewById(R.id.pb_listvew);
        // A's two other friends are listed. Row 1 is 王五, as the "card:王五" assertion below
        // confirms, and the card screen closes itself after the pick.
        AppDriver.waitForRows(friends, 2);
        friends.performItemClick(null, 1, 0);
        AppDriver.waitUntil(card::isFinishing);
        AppDriver.returnTo(card, chat);

        AVIMConversation bSide = conversationOf(other, a.getObjectId());
        // Seen from B's side, the three messages A sent are held in sending order: text, picture,
        // card.
        assertEquals("text:你好😀;image:pic;card:王五;", sent(bSide));
        sendText(bSide, "收到");
        bSide.sendMessage(new AVIMImageMessage(picture()), null);
        // B sends a card naming A and then a dynamic card with an article id and an empty profile
        // URL. Null callbacks mean the test only waits for A's chat to show them.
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
        // Split drops the trailing empty string, so the count equals the number of entries: 3 sent
        // plus 4 received gives 7.
        AppDriver.waitUntil(() -> chatMessages(chat).split(";").length == 7);
        // A dynamic card renders as "text|articleId"; received cards show the name carried in
        // their attributes.
        assertEquals("1:你好😀;2:pic;5:王五;1:收到;2:pic;5:张三;6:新品发布|art1;", chatMessages(chat));
        assertEquals("text:你好😀;image:pic;card:王五;text:收到;image:pic;card:张三;dynamic:新品发布;", sent(bSide));
    }

    /** Create a group chat with friends picked from the messages tab. */
    @Test
    public void createGroupChatWithFriends() throws Exception {
        AVUser b = AppDriver.newUser("13900000002", "李四", 0);
        AVUser c = AppDriver.newUser("13900000003", "王五", 0);
        AVUser d = AppDriver.newUser("13900000004", "赵六", 0);
        AVUser a = AppDriver.newUser("13900000001", "张三", 0);
        AppDriver.logIn("13900000001");
        AppDriver.friends(a, b, c, d);
        ZhiMaiMainActivity main = AppDriver.startMain().get();
        AppDriver.click(main, R.id.viewThird);
        CheckMorePeopleActivity picker = AppDriver.open(main, R.id.textViewCreateAll, CheckMorePeopleActivity.class);
        ListView friends = (ListView) picker.findViewById(R.id.pb_listvew);
        // D, B and C are A's friends. Rows 0 and 1 pick 李四 and 王五, as the member list below shows.
        AppDriver.waitForRows(friends, 3);
        AppDriver.tapRow(friends, 0);
        AppDriver.tapRow(friends, 1);
        picker.findViewById(R.id.layoutOk).performClick();
        AppDriver.returnTo(picker, main);
        ShowMsgAllActivity chat = AppDriver.follow(main, ShowMsgAllActivity.class);
        // getFirst is enough because this group is the only conversation the test creates.
        AVObject row = new AVQuery<AVObject>("_Conversation").getFirst();
        // The creator comes first, then the picked members in picking order; the group name joins
        // their names with "、".
        assertEquals(Arrays.asList(a.getObjectId(), b.getObjectId(), c.getObjectId()), row.getList("m"));
        assertEquals("张三、李四、王五", row.getString("name"));
        AppDriver.waitUntil(() -> chatMessages(chat).split(";").length == 3);
        // Creating the group yields three type-7 notices: one invitation per picked member, then
        // the creation notice.
        assertEquals("7:张三邀请李四加入了聊群;7:张三邀请王五加入了聊群;7:张三创建了聊群;", chatMessages(chat));
        // Member invites start allowed; the creator test later turns them off.
        assertEquals(true, ((Map<?, ?>) row.get("attr")).get("allowMemberInvite"));
        ListView list = (ListView) main.findViewById(R.id.listView);
        // The creator's own notices leave no unread count, so the row shows "-".
        assertEquals("张三、李四、王五:张三创建了聊群:-;", chatRows(list));
    }

    /** My group chats (created and joined) from the people tab; open one, added to before my app started, and chat in it. */
    @Test
    public void myGroupChatsFromPeopleTab() throws Exception {
        AVUser b = AppDriver.newUser("13900000002", "李四", 0);
        AVUser c = AppDriver.newUser("13900000003", "王五", 0);
        AVUser a = AppDriver.newUser("13900000001", "张三", 0);
        AVIMClient bClient = imClient(b);
        // "销售群" includes A and C; "没有我的群" leaves A out and must not be listed. Both exist before
        // A's app starts.
        AVIMConversation joined = groupChat(bClient, "销售群", a, c);
        groupChat(bClient, "没有我的群", c);
        AppDriver.logIn("13900000001");
        ZhiMaiMainActivity main = AppDriver.startMain().get();
        // A creates "我的群" from A's own client after the app has started, so the list must pick up
        // both old and new groups.
        groupChat(AVIMClient.getInstance(a.getObjectId()), "我的群", b);
        AppDriver.click(main, R.id.viewSecond);
        ShowMyAllMsgListActivity groups = AppDriver.open(main, R.id.layoutAllMsg, ShowMyAllMsgListActivity.class);
        ListView list = (ListView) groups.findViewById(R.id.listViews);
        AppDriver.waitForRows(list, 4);
        // Each section header carries its count, so the four rows are two headers and two groups;
        // position 3 is "销售群".
        assertEquals("我创建的群组（1）;我的群;我加入的群组（1）;销售群;", groupRows(list));
        list.performItemClick(null, 3, 0);
        ShowMsgAllActivity chat = AppDriver.follow(groups, ShowMsgAllActivity.class);
        AppDriver.type(chat, R.id.sign_et, "大家好");
        AppDriver.click(chat, R.id.bt_send);
        AVIMConversation cSide = imClient(c).getConversation(joined.getConversationId());
        sendText(cSide, "欢迎");
        AppDriver.waitUntil(() -> chatMessages(chat).split(";").length == 5);
        // Notices from before A joined are shown along with A's own invitation, written with "你"
        // for the current user; the two texts follow in order.
        assertEquals("7:李四通过扫描二维码加入了聊群;7:李四邀请王五加入了聊群;7:李四邀请你加入了聊群;1:大家好;1:欢迎;", chatMessages(chat));
        // The held list has no empty entries, so the conversation holds exactly the two texts and
        // no notice messages.
        assertEquals("text:大家好;text:欢迎;", sent(joined));
    }

    /** Pin, mute and clear a one-to-one chat; mute a group and save it to my list; the list and chat follow. */
    @Test
    public void pinMuteAndClearChats() throws Exception {
        AVUser b = AppDriver.newUser("13900000002", "李四", 0);
        AVUser a = AppDriver.newUser("13900000001", "张三", 0);
        AppDriver.logIn("13900000001");
        AppDriver.friends(a, b);
        ActivityController<ZhiMaiMainActivity> controller = AppDriver.startMain();
        ZhiMaiMainActivity main = controller.get();
        main.findViewById(R.id.viewThird).performClick();
        AVIMClient bClient = imClient(b);
        sendText(singleChat(bClient, a.getObjectId()), "在吗");
        AppDriver.idle();
        AVIMConversation group = groupChat(bClient, "销售群", a);
        ListView list = (ListView) main.findViewById(R.id.listView);
        // The group row must show 2 unread (the creation notices) before the next step; whatever
        // the last text is, the regex accepts it.
        AppDriver.waitUntil(() -> chatRows(list).matches("销售群:[^:]*:2;.*"));
        sendText(bClient.getConversation(group.getConversationId()), "开会");
        AppDriver.waitUntil(() -> chatRows(list).startsWith("销售群:开会"));
        // B's new group text moves the group to the top with 3 unread.
        assertEquals("销售群:开会:3;李四:在吗:1;", chatRows(list));

        // Position 1 is the one-to-one chat with 李四.
        list.performItemClick(null, 1, 0);
        controller.pause();
        ActivityController<ShowMsgActivity> chatController = followController(main, ShowMsgActivity.class);
        ShowMsgActivity chat = chatController.get();
        chat.findViewById(R.id.textViewSet).performClick();
        chatController.pause();
        TwoMsgSetActivity set = AppDriver.follow(chat, TwoMsgSetActivity.class);
        // The two switches pin the chat to the top and turn its notifications off; the delete row
        // then asks for confirmation, and the dialog's left button confirms it.
        tap(set.findViewById(R.id.switchViewTop));
        tap(set.findViewById(R.id.switchViewCall));
        set.findViewById(R.id.layoutDelMsg).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.my_dialog_left).performClick();
        AppDriver.idle();
        chatController.resume();
        // Clearing the messages empties the open chat once it resumes.
        assertEquals("", chatMessages(chat));
        controller.resume();
        AppDriver.idle();
        // The pinned chat with 李四 now sits above the newer group row, keeps its last text, and
        // shows "-" because it was read.
        assertEquals("李四:在吗:-;销售群:开会:3;", chatRows(list));
        // The first pinned local row has notifications off, so the mute switch was saved locally.
        Conversation single = new ConversationDbServer(main).getFindConversationTop(true).get(0);
        assertFalse(single.isCall());
        View pinned = AppDriver.row(list, 0).findViewById(R.id.layoutItem);
        // Pinned rows are painted with the background_color resource.
        assertEquals(main.getResources().getColor(R.color.background_color), ((ColorDrawable) pinned.getBackground()).getColor());

        // With the pinned chat on top, position 1 is now the group.
        list.performItemClick(null, 1, 0);
        ShowMsgAllActivity groupChat = AppDriver.follow(main, ShowMsgAllActivity.class);
        AllMemberShowActivity groupSet = AppDriver.open(groupChat, R.id.textViewSet, AllMemberShowActivity.class);
        tap(groupSet.findViewById(R.id.switchAllNewCall));
        AppDriver.idle();
        assertFalse(new ConversationDbServer(main).getFindConversationOne(group.getConversationId()).get(0).isCall());
        tap(groupSet.findViewById(R.id.switchAllSave));
        AppDriver.idle();
        // Saving the group writes one "GroupContact" row tying the conversation id to A as owner,
        // and marks the local row as saved.
        assertEquals(1, new AVQuery<AVObject>("GroupContact").whereEqualTo("convId", group.getConversationId())
                .whereEqualTo("ownerId", a.getObjectId()).count());
        assertTrue(new ConversationDbServer(main).getFindConversationOne(group.getConversationId()).get(0).isSaveIn());

        // Runs the conversation check service once, then confirms its pass keeps the local mute
        // and saved flags rather than resetting them.
        Robolectric.buildService(CheckConversationService.class).create().startCommand(0, 1);
        AppDriver.idle();
        Conversation checked = new ConversationDbServer(main).getFindConversationOne(group.getConversationId()).get(0);
        assertFalse(checked.isCall());
        assertTrue(checked.isSaveIn());
    }

    /** The creator renames the group (the chat and the messages tab follow), sets the announcement and icon, adds and removes members, names a manager, stops invites. */
    @Test
    public void creatorManagesGroup() throws Exception {
        AVUser b = AppDriver.newUser("13900000002", "李四", 0);
        AVUser c = AppDriver.newUser("13900000003", "王五", 0);
        AVUser d = AppDriver.newUser("13900000004", "赵六", 0);
        AVUser a = AppDriver.newUser("13900000001", "张三", 0);
        AppDriver.logIn("13900000001");
        AppDriver.friends(a, b, c, d);
        ActivityController<ZhiMaiMainActivity> mainScreen = AppDriver.startMain();
        ZhiMaiMainActivity main = mainScreen.get();
        main.findViewById(R.id.viewThird).performClick();
        // Opens B's IM client so the rename and announcement messages can be read from B's side
        // below.
        imClient(b);
        String id = groupChat(AVIMClient.getInstance(a.getObjectId()), "销售群", b, c).getConversationId();
        ListView list = (ListView) main.findViewById(R.id.listView);
        AppDriver.waitForRows(list, 1);
        list.performItemClick(null, 0, 0);
        ActivityController<ShowMsgAllActivity> chatScreen = followController(main, ShowMsgAllActivity.class);
        ShowMsgAllActivity chat = chatScreen.get();
        AllMsgSetActivity set = AppDriver.open(chat, R.id.textViewSet, AllMsgSetActivity.class);
        // The delete button reads "解散群组" (dissolve) only on the creator's settings screen, so the
        // wait confirms A is seen as creator before any change.
        AppDriver.waitUntil(() -> "解散群组".equals(AppDriver.text(set, R.id.buttonDel)));

        ChangeAllNameActivity rename = AppDriver.open(set, R.id.layoutAllName, ChangeAllNameActivity.class);
        AppDriver.type(rename, R.id.edittextAllName, "华东销售群");
        AppDriver.click(rename, R.id.layoutOK);
        AppDriver.returnTo(rename, set);
        assertEquals("华东销售群", AppDriver.text(set, R.id.textViewAllName));
        // Pausing and resuming the chat, and then the main screen, makes each one reload and show
        // the new name.
        chatScreen.pause().resume();
        AppDriver.waitUntil(() -> "华东销售群".equals(AppDriver.text(chat, R.id.textViewTitle)));
        mainScreen.pause().resume();
        AppDriver.idle();
        assertTrue(chatRows(list).startsWith("华东销售群:"));

        AnnounceActivity announce = AppDriver.open(set, R.id.layoutALlGongGao, AnnounceActivity.class);
        AppDriver.type(announce, R.id.edittextAnnounce, "周五开会");
        AppDriver.click(announce, R.id.layoutOK);
        AppDriver.returnTo(announce, set);
        assertEquals("周五开会", AppDriver.text(set, R.id.textViewAllMsgGongGao));

        // Makes the camera folder exist on the emulated external storage before the icon flow
        // runs. As with the chat picture, the picked image comes back as a faked result.
        new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").mkdirs();
        SelectPicPopupWindowActivity icon = AppDriver.open(set, R.id.layoutAllIcon, SelectPicPopupWindowActivity.class);
        Intent picked = new Intent();
        picked.putExtra("imageUrl", picture());
        shadowOf(set).receiveResult(icon.getIntent(), Values.IMAGE_RESULT_CODE, picked);
        AppDriver.idle();

        CheckPeopleAddAllActivity add = AppDriver.open(set, R.id.layoutAddPeople, CheckPeopleAddAllActivity.class);
        ListView friends = (ListView) add.findViewById(R.id.pb_listvew);
        // Row 2 of the friend list adds 赵六 (D), which brings the count to 4 with A, B and C.
        AppDriver.tapRow(friends, 2);
        add.findViewById(R.id.layoutOk).performClick();
        AppDriver.returnTo(add, set);

        AppDriver.waitUntil(() -> AppDriver.text(set, R.id.member_count).contains("4人"));
        CheckPeopledelAllActivity del = AppDriver.open(set, R.id.layoutDelPeople, CheckPeopledelAllActivity.class);
        ListView members = (ListView) del.findViewById(R.id.pb_listvew);
        // The removal list shows the three members other than the creator; row 1 removes 王五 (C),
        // as the member list below confirms.
        AppDriver.waitForRows(members, 3);
        AppDriver.tapRow(members, 1);
        del.findViewById(R.id.layoutOk).performClick();
        AppDriver.returnTo(del, set);

        SetManagerAllActivity manager = AppDriver.open(set, R.id.layoutSetManager, SetManagerAllActivity.class);
        ListView candidates = (ListView) manager.findViewById(R.id.pb_listvew);
        // The manager candidates are the two remaining members; position 0 is 李四 (B).
        AppDriver.waitForRows(candidates, 2);
        candidates.performItemClick(null, 0, 0);
        AppDriver.returnTo(manager, set);

        // This switch turns off member invites, stored as allowMemberInvite false.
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
        // The rename goes out as its own message, and the announcement as a text prefixed with
        // "@所有人 ".
        assertEquals("rename:华东销售群;text:@所有人 周五开会;", sent(AVIMClient.getInstance(b.getObjectId()).getConversation(id)));
        Conversation local = new ConversationDbServer(main).getFindConversationOne(id).get(0);
        // The local row carries the new name, the announcement and the manager's id.
        assertEquals("华东销售群|周五开会|" + b.getObjectId(), local.getName() + "|" + local.getGongGao() + "|" + local.getQunguanli());
        AppDriver.open(set, R.id.layoutAddPeople, CheckPeopleAddAllActivity.class);

        // Back out of the chat while the renamed group is still being fetched: no group stays open,
        // so its later messages count as unread.
        ChangeAllNameActivity again = AppDriver.open(set, R.id.layoutAllName, ChangeAllNameActivity.class);
        AppDriver.type(again, R.id.edittextAllName, "华东群");
        AppDriver.click(again, R.id.layoutOK);
        AppDriver.returnTo(again, set);
        // Resuming the chat starts fetching the group again; the back key and destroy follow
        // before that fetch is flushed.
        chatScreen.pause().resume();
        chat.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        chatScreen.pause().stop().destroy();
        AppDriver.idle();
        // After the screen is gone, Global.allAVIMConversation must be null, so no group counts as
        // open.
        assertNull(Global.allAVIMConversation);
    }

    /** A member leaves a group, the creator dissolves another; local rows and membership go. */
    @Test
    public void leaveAndDissolveGroups() throws Exception {
        AVUser b = AppDriver.newUser("13900000002", "李四", 0);
        AVUser c = AppDriver.newUser("13900000003", "王五", 0);
        AVUser a = AppDriver.newUser("13900000001", "张三", 0);
        AppDriver.logIn("13900000001");
        ActivityController<ZhiMaiMainActivity> controller = AppDriver.startMain();
        ZhiMaiMainActivity main = controller.get();
        main.findViewById(R.id.viewThird).performClick();
        // B's group includes A and C; A then creates its own group with B, which becomes the
        // newest row on top.
        String left = groupChat(imClient(b), "李四的群", a, c).getConversationId();
        ListView list = (ListView) main.findViewById(R.id.listView);
        AppDriver.waitForRows(list, 1);
        String mine = groupChat(AVIMClient.getInstance(a.getObjectId()), "我的群", b).getConversationId();
        AppDriver.waitForRows(list, 2);
        assertTrue(chatRows(list).startsWith("我的群:"));

        // Position 1 is B's group. A is only a member there, so its settings screen is
        // AllMemberShowActivity, whose delete button leaves after confirmation.
        list.performItemClick(null, 1, 0);
        ShowMsgAllActivity chat = AppDriver.follow(main, ShowMsgAllActivity.class);
        AllMemberShowActivity memberSet = AppDriver.open(chat, R.id.textViewSet, AllMemberShowActivity.class);
        memberSet.findViewById(R.id.buttonDel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.my_dialog_left).performClick();
        AppDriver.idle();
        AppDriver.returnTo(memberSet, chat);
        assertTrue(chat.isFinishing());
        // Leaving removes only A from the members, keeping B and C in order.
        assertEquals(Arrays.asList(b.getObjectId(), c.getObjectId()), new AVQuery<AVObject>("_Conversation").get(left).getList("m"));

        // Position 0 is A's own group; the creator's settings screen dissolves it after
        // confirmation.
        list.performItemClick(null, 0, 0);
        chat = AppDriver.follow(main, ShowMsgAllActivity.class);
        AllMsgSetActivity creatorSet = AppDriver.open(chat, R.id.textViewSet, AllMsgSetActivity.class);
        AppDriver.waitUntil(() -> "解散群组".equals(AppDriver.text(creatorSet, R.id.buttonDel)));
        creatorSet.findViewById(R.id.buttonDel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.my_dialog_left).performClick();
        AppDriver.idle();
        AppDriver.returnTo(creatorSet, chat);
        assertTrue(chat.isFinishing());
        // Dissolving deletes the "_Conversation" row itself, so no row with that id remains.
        assertEquals(0, new AVQuery<AVObject>("_Conversation").whereEqualTo("objectId", mine).count());

        // After the main screen refreshes, both groups are gone from the list, their local message
        // rows are gone, and with no unread left the badge is hidden.
        controller.pause().resume();
        AppDriver.idle();
        assertEquals("", chatRows(list));
        DbServer messages = new DbServer(main);
        assertNull(messages.getFindData(left));
        assertNull(messages.getFindData(mine));
        assertEquals("hidden", messagesBadge(main));
    }

    /** Scanning a group's QR code opens its join screen; joining adds me and opens the chat. */
    @Test
    public void joinGroupByQrCode() throws Exception {
        AVUser b = AppDriver.newUser("13900000002", "李四", 0);
        AVUser c = AppDriver.newUser("13900000003", "王五", 0);
        AVUser a = AppDriver.newUser("13900000001", "张三", 0);
        String id = groupChat(imClient(b), "销售群", c).getConversationId();
        AppDriver.logIn("13900000001");
        // The camera permission is granted before the scan screen starts, since the scan flow
        // needs it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<ZhiMaiMainActivity> controller = AppDriver.startMain();
        ZhiMaiMainActivity main = controller.get();
        AppDriver.click(main, R.id.viewSecond);
        main.findViewById(R.id.layoutMyFriend).performClick();
        controller.pause();
        FriendActivity friends = AppDriver.follow(main, FriendActivity.class);
        AddPeopleActivity add = AppDriver.open(friends, R.id.layoutSearchPeople, AddPeopleActivity.class);
        ZxingSaoActivity scan = AppDriver.open(add, R.id.layoutSao, ZxingSaoActivity.class);
        // A QR image of the group share prefix plus the conversation id is fed straight to the
        // scanner's frame source instead of a camera frame.
        scan.getFrameSource().feed(CreateMaxCard.cretaeBitmap(Global.shareUrlAll + id, BarcodeFormat.QR_CODE));
        AppDriver.returnTo(scan, add);
        // The add screen must restart after the scanner returns before it opens the join screen
        // for the scanned group.
        AppDriver.waitStarted(add);
        AddMsgAllActivity join = AppDriver.follow(add, AddMsgAllActivity.class);
        assertEquals("销售群", AppDriver.text(join, R.id.textViewAllName));
        ShowMsgAllActivity chat = AppDriver.open(join, R.id.layoutAddOk, ShowMsgAllActivity.class);
        // Joining appends A after the existing members and stores the group locally under its
        // name; the chat then shows A's QR join notice.
        assertEquals(Arrays.asList(b.getObjectId(), c.getObjectId(), a.getObjectId()), new AVQuery<AVObject>("_Conversation").get(id).getList("m"));
        assertEquals("销售群", new ConversationDbServer(main).getFindConversationOne(id).get(0).getName());
        AppDriver.waitUntil(() -> chatMessages(chat).contains("张三通过扫描二维码加入了聊群"));
    }
}
