package galmeto.imzhimai.com.zhimai;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.LogInCallback;
import com.avos.avoscloud.SignUpCallback;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import galmeto.imzhimai.com.zhimai.activity.ZhiMaiMainActivity;
import galmeto.imzhimai.com.zhimai.activity.my.extension.ExtensionActivity;
import galmeto.imzhimai.com.zhimai.activity.people.PeopleMsgActivity;
import galmeto.imzhimai.com.zhimai.bean.ShowMsg;
import galmeto.imzhimai.com.zhimai.events.FriendDBUpdateEvent;
import galmeto.imzhimai.com.zhimai.events.FriendRequestDBUpdateEvent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests do in the user's place: accounts and rows on the stand-in server, starting
 * screens, following the screen a screen starts, typing, tapping and reading what is shown, and
 * letting the main thread and background work run.
 */
public final class AppDriver {

    public static final String PASSWORD = "123456";

    private AppDriver() {
    }

    /** Runs what was posted to the main thread (stand-in callbacks arrive that way). */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main thread and background threads run until the condition holds (at most 10 s). */
    public static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    fail("condition not reached in 10 s");
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the clock pass into the next second, for lists that query rows created up to "now" to the second. */
    public static void nextSecond() {
        long second = System.currentTimeMillis() / 1000;
        waitUntil(() -> System.currentTimeMillis() / 1000 > second);
    }

    // ---- the server ----

    /**
     * A registered user on the server with a name and a company of the given industry type (or
     * none when companyType is negative), logged out again.
     */
    public static AVUser newUser(String phone, String name, int companyType) {
        AVUser user = new AVUser();
        user.setUsername(phone);
        user.setPassword(PASSWORD);
        user.setMobilePhoneNumber(phone);
        final AVException[] error = new AVException[1];
        user.signUpInBackground(new SignUpCallback() {
            @Override
            public void done(AVException e) {
                error[0] = e;
            }
        });
        idle();
        if (error[0] != null) {
            throw new AssertionError(error[0]);
        }
        AVUser me = AVUser.getCurrentUser();
        if (name != null) {
            me.put("name", name);
        }
        if (companyType >= 0) {
            me.put("company", company(companyType));
        }
        try {
            me.save();
        } catch (AVException e) {
            throw new AssertionError(e);
        }
        AVUser.logOut();
        return me;
    }

    /** A registered user with a company of the industry type, a place and an activity time. */
    public static AVUser person(String phone, String name, int type, String province, String city, int minutesAgo) {
        AVUser u = newUser(phone, name, type);
        serverWrite(u, "province", province, "city", city,
                "activeTime", new Date(System.currentTimeMillis() - minutesAgo * 60000L));
        return u;
    }

    /** Logs in as the user with this phone, as the login screen does. */
    public static AVUser logIn(String phone) {
        AVUser.logInInBackground(phone, PASSWORD, new LogInCallback<AVUser>() {
            @Override
            public void done(AVUser user, AVException e) {
                if (e != null) {
                    throw new AssertionError(e);
                }
            }
        });
        idle();
        assertNotNull(AVUser.getCurrentUser());
        return AVUser.getCurrentUser();
    }

    /** A company of the seed data with the given industry type. */
    public static AVObject company(int type) {
        try {
            return new AVQuery<AVObject>("Company").whereEqualTo("type", type).getFirst();
        } catch (AVException e) {
            throw new AssertionError(e);
        }
    }

    /** Adds a row to the server, as server data. */
    public static AVObject serverAdd(String className, Object... keyValues) {
        return saved(new AVObject(className), keyValues);
    }

    /** Writes fields on the server's copy of a stored row, as server data (a user's vip and the like). */
    public static void serverWrite(AVObject row, Object... keyValues) {
        saved(AVObject.createWithoutData(row.getClassName(), row.getObjectId()), keyValues);
    }

    private static AVObject saved(AVObject target, Object[] keyValues) {
        for (int i = 0; i < keyValues.length; i += 2) {
            target.put((String) keyValues[i], keyValues[i + 1]);
        }
        try {
            target.save();
        } catch (AVException e) {
            throw new AssertionError(e);
        }
        return target;
    }

    /** The server's copy of a stored row, as it is now. */
    public static AVObject serverRow(AVObject row) {
        try {
            return new AVQuery<AVObject>(row.getClassName()).get(row.getObjectId());
        } catch (AVException e) {
            throw new AssertionError(e);
        }
    }

    /** The user's ZM number as the server holds it. */
    public static String zm(AVUser user) {
        return serverRow(user).getString("zm");
    }

    /** `a` and each of the others friends on the server, as accepted requests leave them: a Friend row {owner, theFriend} each way. */
    public static void friends(AVUser a, AVUser... others) {
        for (AVUser b : others) {
            for (AVUser[] pair : new AVUser[][]{{a, b}, {b, a}}) {
                serverAdd("Friend", "owner", AVObject.createWithoutData("_User", pair[0].getObjectId()),
                        "theFriend", AVObject.createWithoutData("_User", pair[1].getObjectId()));
            }
        }
    }

    /** A friend request sent from the other user's phone. */
    public static AVObject friendRequest(AVUser from, AVUser to, String message) {
        return serverAdd("FriendRequest", "owner", AVObject.createWithoutData("_User", from.getObjectId()),
                "to", AVObject.createWithoutData("_User", to.getObjectId()), "type", 0, "message", message);
    }

    /** A user who may publish without the daily limit (vip on the server row). */
    public static AVUser author(String phone, String name, int companyType) {
        AVUser u = newUser(phone, name, companyType);
        serverWrite(u, "vip", true);
        return u;
    }

    /** A user following their own industry in the feed, with these fields on their server row, logged in. */
    public static AVUser reader(String phone, String name, int companyType, Object... fields) {
        AVUser u = newUser(phone, name, companyType);
        serverWrite(u, "favs", Arrays.asList(companyType));
        serverWrite(u, fields);
        return logIn(phone);
    }

    /** An article by owner, with its owner's company, stored on the server. */
    public static AVObject article(AVUser owner, String text, AVFile... images) {
        AVObject company = owner.getAVObject("company");
        return images.length == 0 ? serverAdd("Article", "owner", owner, "text", text, "company", company)
                : serverAdd("Article", "owner", owner, "text", text, "company", company, "images", Arrays.asList(images));
    }

    // ---- screens ----

    /** Starts a screen as the system does (create, start, resume) and lets its first work run. */
    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    public static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent());
    }

    /** Hears the end of the main screen's start-up sync of the friend and friend-request tables. */
    public static class StartUpSync {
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

    /**
     * The logged-in user's main screen on a fresh install, once its start-up work is done: the IM
     * client opened, then the local friend and friend-request tables synced with the server.
     */
    public static ActivityController<ZhiMaiMainActivity> startMain() {
        final StartUpSync sync = new StartUpSync();
        EventBus.getDefault().register(sync);
        ActivityController<ZhiMaiMainActivity> main = Robolectric.buildActivity(ZhiMaiMainActivity.class).setup();
        waitUntil(() -> sync.friends && sync.requests);
        EventBus.getDefault().unregister(sync);
        return main;
    }

    /** The main screen with the me tab open. */
    public static ZhiMaiMainActivity meTab() {
        ZhiMaiMainActivity main = start(ZhiMaiMainActivity.class);
        click(main, R.id.viewFourth);
        return main;
    }

    /** Opens the people tab and returns its list once people are listed. */
    public static ListView peopleTab(ZhiMaiMainActivity main) {
        click(main, R.id.viewSecond);
        ListView list = (ListView) main.findViewById(R.id.myListView);
        waitUntil(() -> list.getAdapter().getCount() > 1);
        return list;
    }

    /** The feed tab's list. */
    public static RecyclerView feed(Activity main) {
        return (RecyclerView) main.findViewById(R.id.recyclerView);
    }

    /** Me → 推广: the promotion screen once its earnings are shown. */
    public static ExtensionActivity promotionScreen() {
        ExtensionActivity ext = open(meTab(), R.id.fragment_my_ll_item4_tuiguang, ExtensionActivity.class);
        waitUntil(() -> text(ext, R.id.textViewAllGetMoney).length() > 0);
        return ext;
    }

    /** The user's profile page, once it has loaded the user. */
    public static PeopleMsgActivity profileOf(AVUser user) {
        PeopleMsgActivity profile = start(PeopleMsgActivity.class, new Intent().putExtra("userId", user.getObjectId()));
        waitUntil(() -> profile.user != null && profile.user.getString("zm") != null);
        return profile;
    }

    /** The profile page `from` started, once it has loaded the user. */
    public static PeopleMsgActivity followProfile(Activity from) {
        PeopleMsgActivity profile = follow(from, PeopleMsgActivity.class);
        waitUntil(() -> profile.user != null && profile.user.getString("zm") != null);
        return profile;
    }

    /** The screen `from` started last must be `next`; it is started the same way. */
    public static <T extends Activity> T follow(Activity from, Class<T> next) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        assertEquals(next.getName(), intent.getComponent().getClassName());
        return start(next, intent);
    }

    /** Clicks the view with this id and starts the screen it opened. */
    public static <T extends Activity> T open(Activity from, int id, Class<T> next) {
        click(from, id);
        return follow(from, next);
    }

    /** Waits until `from` has started another screen. */
    public static void waitStarted(Activity from) {
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
    }

    /** Forgets the screens `screen` started so far, so the next one seen is started by what follows. */
    public static void drainStarted(Activity screen) {
        while (shadowOf(screen).getNextStartedActivity() != null) {
            idle();
        }
    }

    /** `child`, started by `parent` for a result (via follow), has finished: its result goes back to `parent`. */
    public static void returnTo(Activity child, Activity parent) {
        assertTrue("screen not finished", child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    // ---- input ----

    public static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
        idle();
    }

    public static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    /** A finger tap on the view (switches answer touches, not clicks). */
    public static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    /**
     * A finger on the screen at the middle of the view: the touch goes to the view's window, so
     * whatever lies over the view there takes it first.
     */
    public static void fingerTap(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f;
        float y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Drags a finger over the view from fromY to toY (pull down when toY > fromY). */
    public static void drag(View v, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x,
                    fromY + (toY - fromY) * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, toY, 0));
        idle();
    }

    /** A finger tap on a list row, scrolled into view first. */
    public static void tapRow(ListView list, int position) {
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        fingerTap(list.getChildAt(position - list.getFirstVisiblePosition()));
    }

    /** Taps the clickable span of the text view that covers the given text. */
    public static void tapSpan(TextView v, String spanText) {
        Spanned text = (Spanned) v.getText();
        int at = text.toString().indexOf(spanText);
        ClickableSpan[] spans = text.getSpans(at, at + spanText.length(), ClickableSpan.class);
        assertEquals(1, spans.length);
        spans[0].onClick(v);
        idle();
    }

    /** On a picture picker: "from the gallery", a picture picked there, and the crop screen writing its crop where asked. */
    public static void pickFromGallery(Activity picker) throws IOException {
        click(picker, R.id.btn_pick_photo);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(picker.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg()));
        ShadowActivity.IntentForResult gallery = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        shadowOf(picker).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        idle();
        Intent crop = shadowOf(picker).getNextStartedActivityForResult().intent;
        try (FileOutputStream out = new FileOutputStream(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            out.write(jpeg());
        }
        shadowOf(picker).receiveResult(crop, Activity.RESULT_OK, new Intent());
        idle();
    }

    /** A small picture file in the phone's DCIM folder; its path. */
    public static String picture() throws IOException {
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir("DCIM");
        File file = File.createTempFile("pic", ".jpg", dir);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(jpeg());
        }
        return file.getPath();
    }

    private static byte[] jpeg() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    // ---- what is shown ----

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** A list row as the adapter builds it. */
    public static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** The row view of a recycler list at an adapter position, scrolled into view. */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        View v = list.getLayoutManager().findViewByPosition(position);
        assertTrue("row " + position + " not shown", v != null);
        return v;
    }

    public static void waitForRows(ListView list, int rows) {
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
    }

    public static void waitForRows(RecyclerView list, int rows) {
        waitUntil(() -> list.getAdapter().getItemCount() == rows);
    }

    /** The text view of a comment shown under a feed row. */
    public static TextView comment(View row, int index) {
        ListView comments = (ListView) row.findViewById(R.id.commentList);
        return (TextView) comments.getChildAt(index).findViewById(R.id.commentItemContent);
    }

    /** A friend list as the user reads it: "letter name;" per row, the letter where a group starts. */
    public static String friendNames(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
            View v = row(list, i);
            TextView letter = (TextView) v.findViewById(R.id.pb_item_LetterTag);
            sb.append(letter.getVisibility() == View.VISIBLE ? letter.getText() + " " : "")
                    .append(text(v, R.id.contacts_name)).append(";");
        }
        return sb.toString();
    }

    /** A view of the screen's action bar. */
    public static View actionBar(Activity screen, int id) {
        return screen.getActionBar().getCustomView().findViewById(id);
    }

    /** The content of the popup window shown last. */
    public static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Waits until the latest toast shows this text (a server error's toast shows it inside the error's JSON). */
    public static void waitForToast(String text) {
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains(text));
    }

    /** The view with this id in the newest showing dialog that has one, or null. */
    private static View dialogView(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            View v = shown.get(i).findViewById(id);
            if (v != null && shown.get(i).isShowing()) {
                return v;
            }
        }
        return null;
    }

    /** The text with this id in the newest showing dialog that has one, or null. */
    public static String dialogText(int id) {
        View v = dialogView(id);
        return v == null ? null : ((TextView) v).getText().toString();
    }

    /** The button with this id in the newest showing dialog that has one. */
    public static View dialogButton(int id) {
        View v = dialogView(id);
        assertNotNull("no dialog with that button", v);
        return v;
    }

    // ---- chats ----

    /** Another user's IM client, opened in this process as their app would. */
    public static AVIMClient imClient(AVUser user) {
        AVIMClient client = AVIMClient.getInstance(user.getObjectId());
        client.open(null);
        return client;
    }

    /** A one-to-one chat the client's app starts with the other user. */
    public static AVIMConversation singleChat(AVIMClient from, String toId) {
        Map<String, Object> attrs = new HashMap<String, Object>();
        attrs.put("type", 0);
        return created(from, Arrays.asList(from.getClientId(), toId), null, attrs, true);
    }

    /** A group chat the creator's app makes, with the given members. */
    public static AVIMConversation groupChat(AVIMClient creator, String name, AVUser... members) {
        List<String> ids = new ArrayList<String>();
        ids.add(creator.getClientId());
        for (AVUser member : members) {
            ids.add(member.getObjectId());
        }
        Map<String, Object> attrs = new HashMap<String, Object>();
        attrs.put("type", 1);
        attrs.put("allowMemberInvite", true);
        return created(creator, ids, name, attrs, false);
    }

    private static AVIMConversation created(AVIMClient client, List<String> ids, String name, Map<String, Object> attrs, boolean unique) {
        final AVIMConversation[] made = new AVIMConversation[1];
        client.createConversation(ids, name, attrs, false, unique, new AVIMConversationCreatedCallback() {
            @Override
            public void done(AVIMConversation conversation, AVIMException e) {
                made[0] = conversation;
            }
        });
        idle();
        assertNotNull(made[0]);
        return made[0];
    }

    public static void sendText(AVIMConversation conversation, String text) {
        AVIMTextMessage message = new AVIMTextMessage();
        message.setText(text);
        conversation.sendMessage(message, null);
    }

    /** The messages tab's conversations: "name:last message:unread badge;" per row, top first ("-" for no badge). */
    public static String chatRows(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = row(list, i);
            TextView count = (TextView) v.findViewById(R.id.textViewMsgCount);
            sb.append(text(v, R.id.textViewName)).append(":").append(text(v, R.id.textViewMsg)).append(":")
                    .append(count.getVisibility() == View.VISIBLE ? count.getText() : "-").append(";");
        }
        return sb.toString();
    }

    /** A chat screen's messages: "type:text;" per row (a card shows its name, a picture "pic"). */
    public static String chatMessages(Activity chat) {
        ListView list = (ListView) chat.findViewById(R.id.listView);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ShowMsg msg = (ShowMsg) list.getAdapter().getItem(i);
            String text = msg.getType() == 5 ? cardName(msg.getMsg())
                    : msg.getType() == 2 ? (msg.getPicUrl().isEmpty() ? "" : "pic") : msg.getMsg();
            sb.append(msg.getType()).append(":").append(text).append(";");
        }
        return sb.toString();
    }

    private static String cardName(String json) {
        try {
            return AVObject.parseAVObject(json).getString("name");
        } catch (Exception e) {
            return json;
        }
    }

    /** My group chats list: its section headers and group names, top first. */
    public static String groupRows(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = row(list, i);
            TextView header = (TextView) v.findViewById(R.id.show_msg_save_header);
            sb.append(header.getVisibility() == View.VISIBLE ? header.getText() : text(v, R.id.show_msg_save_name)).append(";");
        }
        return sb.toString();
    }

    /** The unread badge of the messages tab, or "hidden". */
    public static String messagesBadge(Activity main) {
        TextView badge = (TextView) main.findViewById(R.id.viewThird).findViewById(R.id.textViewMsgCount);
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "hidden";
    }
}
