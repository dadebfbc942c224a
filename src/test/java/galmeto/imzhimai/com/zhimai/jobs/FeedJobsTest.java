/*
 * Exercises the dynamics feed end to end. Each test seeds users, articles and Zan, Comment and
 * Share rows through AppDriver's author, reader, article and serverAdd helpers. It then starts the
 * main screen and acts through real views, checking both the rendered rows and the stored rows
 * read back with AVQuery. The private helpers turn adapters and rows into plain data (row texts,
 * image resource ids, menu items), so the assertions compare simple values. Album answers
 * media-store image queries so the publish flow has pictures to pick. On the main feed, adapter
 * position 0 holds the banner, so data rows start at 1; the dynamics lists on other screens start
 * at 0.
 */
package galmeto.imzhimai.com.zhimai.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import galmeto.imzhimai.com.zhimai.AppDriver;
import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.ZhiMaiMainActivity;
import galmeto.imzhimai.com.zhimai.activity.commen.CheckPeopleActivity;
import galmeto.imzhimai.com.zhimai.activity.commen.CommentCopyOrDeletPopupWindowActivity;
import galmeto.imzhimai.com.zhimai.activity.commen.ProfessionChoice;
import galmeto.imzhimai.com.zhimai.activity.commen.SelectPicPopupWindowActivityForPublish;
import galmeto.imzhimai.com.zhimai.activity.dt.ImageGridActivity;
import galmeto.imzhimai.com.zhimai.activity.dt.PublishedPicActivity;
import galmeto.imzhimai.com.zhimai.activity.dynamic.ActivityDynamicList;
import galmeto.imzhimai.com.zhimai.activity.dynamic.ActivityDynamicMore;
import galmeto.imzhimai.com.zhimai.activity.dynamic.ActivitySelectDate;
import galmeto.imzhimai.com.zhimai.activity.dynamic.ActivityTags;
import galmeto.imzhimai.com.zhimai.activity.dynamic.NotifyCationActivity;
import galmeto.imzhimai.com.zhimai.activity.dynamic.PublishedActivity;
import galmeto.imzhimai.com.zhimai.activity.dynamic.ReportActivityForDynamic;
import galmeto.imzhimai.com.zhimai.activity.people.PeopleMsgActivity;
import galmeto.imzhimai.com.zhimai.activity.people.PeopleSetActivity;
import galmeto.imzhimai.com.zhimai.activity.people.ReportActivity;
import galmeto.imzhimai.com.zhimai.dt.MyArticleItemAdapter;
import galmeto.imzhimai.com.zhimai.utils.dt.BimpTool;
import galmeto.imzhimai.com.zhimai.view.city.WheelView;

import static galmeto.imzhimai.com.zhimai.AppDriver.actionBar;
import static galmeto.imzhimai.com.zhimai.AppDriver.article;
import static galmeto.imzhimai.com.zhimai.AppDriver.author;
import static galmeto.imzhimai.com.zhimai.AppDriver.comment;
import static galmeto.imzhimai.com.zhimai.AppDriver.feed;
import static galmeto.imzhimai.com.zhimai.AppDriver.picture;
import static galmeto.imzhimai.com.zhimai.AppDriver.popup;
import static galmeto.imzhimai.com.zhimai.AppDriver.reader;
import static galmeto.imzhimai.com.zhimai.AppDriver.returnTo;
import static galmeto.imzhimai.com.zhimai.AppDriver.row;
import static galmeto.imzhimai.com.zhimai.AppDriver.serverAdd;
import static galmeto.imzhimai.com.zhimai.AppDriver.serverWrite;
import static galmeto.imzhimai.com.zhimai.AppDriver.tap;
import static galmeto.imzhimai.com.zhimai.AppDriver.tapSpan;
import static galmeto.imzhimai.com.zhimai.AppDriver.text;
import static galmeto.imzhimai.com.zhimai.AppDriver.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The feed jobs, each followed from the main screen as a user runs it, on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class FeedJobsTest {

    /** The rows of a list view, without the header and footer views it may add. */
    private static ListAdapter rows(ListView list) {
        // Once a header or footer is added, ListView hands out a HeaderViewListAdapter, whose
        // count and positions include those views.
        ListAdapter a = list.getAdapter();
        // Returns null while the list has no adapter yet. This is why the waits below check
        // rows(list) != null before counting.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /** The feed's data rows' texts, top to bottom (after the banner row). */
    private static List<String> feedTexts(RecyclerView list) {
        return texts(list, 1);
    }

    /** The texts of a dynamics list's rows from adapter position first on. */
    private static List<String> texts(RecyclerView list, int first) {
        // Walks every adapter position from first to getItemCount - 1.
        List<String> out = new ArrayList<String>();
        for (int i = first; i < list.getAdapter().getItemCount(); i++) {
            // The short-description view shows the article text with its tags appended. For
            // example, an article with the text "早上跑步五公里" and the tag "运动" reads "早上跑步五公里#运动".
            out.add(text(row(list, i), R.id.tv_desc_short));
        }
        return out;
    }

    /** A finger held on the view past the long-press time, then lifted. */
    private static void longPress(View v) {
        // The same down time t is used for both events, so the view treats them as one gesture.
        long t = SystemClock.uptimeMillis();
        // Touches at (1, 1), inside the view's bounds, with no modifier keys.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Running the main looper past the long-press timeout lets the view's pending long-press
        // callback fire before the finger lifts. If the up event came first, the gesture would
        // count as a tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        // Runs whatever the long press posted, such as showing its popup, before the caller looks
        // for it.
        AppDriver.idle();
    }

    /** The feed tab lists the timeline newest first, pages on pull-up and refreshes on pull-down. */
    @Test
    public void browseFeed() throws AVException {
        AVUser li = author("13800000002", "李四", 1);
        AVUser wang = AppDriver.newUser("13800000003", "王五", 2);
        // The three-byte file is saved first, so the newest article can refer to a stored picture.
        AVFile pic = new AVFile("a.jpg", new byte[]{1, 2, 3});
        pic.save();
        // There are 41 articles in all: the oldest, 39 numbered ones, and the newest one with the
        // picture.
        article(li, "最早的一条");
        for (int i = 1; i <= 39; i++) {
            article(li, "动态" + i);
        }
        AVObject newest = article(li, "最新的一条", pic);
        // One like, one share and one comment on the newest article, so each of its counters must
        // read "1".
        serverAdd("Zan", "article", newest, "owner", wang);
        serverAdd("Share", "article", newest, "owner", wang, "type", 1);
        serverAdd("Comment", "article", newest, "owner", wang, "text", "写得好");
        reader("13800000001", "张三", 1);

        ZhiMaiMainActivity main = AppDriver.start(ZhiMaiMainActivity.class);
        RecyclerView list = feed(main);
        // 21 adapter rows means the banner plus a first page of 20 articles.
        waitForRows(list, 21);
        View first = row(list, 1);
        assertEquals("最新的一条", text(first, R.id.tv_desc_short));
        assertEquals("李四", text(first, R.id.tv_owner_name));
        assertEquals("1", text(first, R.id.tv_praise));
        assertEquals("1", text(first, R.id.tv_share));
        assertEquals("1", text(first, R.id.tv_comment));
        assertEquals("王五", text(first.findViewById(R.id.dynamic_user_status), R.id.tv_dynamic_user));
        assertEquals(1, ((GridView) first.findViewById(R.id.gridview)).getAdapter().getCount());
        // Newest first: row 1 is the newest article, row 2 is "动态39", and row 3 is "动态38".
        assertEquals("动态38", text(row(list, 3), R.id.tv_desc_short));

        View pull = main.findViewById(R.id.refreshView);
        // Reaches row 20, the last data row of the first page, before the upward drag that asks
        // for more.
        row(list, 20);
        // Dragging from y 360 up to y 10 is the pull-up that loads the next page.
        AppDriver.drag(pull, 360, 10);
        waitForRows(list, 41);
        // After two pages, position k holds "动态" followed by 41 - k, so position 40 holds "动态1".
        assertEquals("动态1", text(row(list, 40), R.id.tv_desc_short));
        AppDriver.drag(pull, 360, 10);
        // The third page brings only the oldest article, so the list stops at 42 rows.
        waitForRows(list, 42);
        assertEquals("最早的一条", text(row(list, 41), R.id.tv_desc_short));

        article(li, "刚刚发的");
        // Goes back to the top before the downward drag, from y 10 to y 360, that refreshes.
        row(list, 0);
        AppDriver.drag(pull, 10, 360);
        // The refresh brings back a single first page of 21 rows instead of adding to the 42, and
        // the article posted after loading now comes first.
        waitForRows(list, 21);
        assertEquals("刚刚发的", text(row(list, 1), R.id.tv_desc_short));
    }

    /** Followed industries and the feed filter (only friends, region, industry) change what the feed shows. */
    @Test
    public void tuneFeed() {
        AVUser li = author("13800000002", "李四", 1);
        serverWrite(li, "province", "广东");
        AVUser qian = author("13800000004", "钱七", 1);
        serverWrite(qian, "province", "浙江");
        AVUser zhao = author("13800000003", "赵六", 3);
        serverWrite(zhao, "province", "广东");
        article(li, "保险在广东");
        article(qian, "保险在浙江");
        article(zhao, "微商在广东");
        AVUser me = AppDriver.newUser("13800000001", "张三", 1);
        // The stored filter starts with only-friends on and an industry set, and the test expects
        // the empty-state placeholder under it.
        serverWrite(me, "flowOnlyFriends", true);
        serverWrite(me, "flowCompany", AppDriver.company(3));
        AppDriver.logIn("13800000001");

        ZhiMaiMainActivity main = AppDriver.start(ZhiMaiMainActivity.class);
        View placeholder = main.findViewById(R.id.ll_no_dynamic_gone);
        assertEquals(View.VISIBLE, placeholder.getVisibility());
        View industries = popup();
        // The two boxes ticked here are stored on the user as the favs list [0, 1].
        industries.findViewById(R.id.cb_direct_selling).performClick();
        industries.findViewById(R.id.cb_insurance).performClick();
        industries.findViewById(R.id.bt_ok).performClick();
        AppDriver.idle();
        assertEquals(Arrays.asList(0, 1), AVUser.getCurrentUser().getList("favs"));

        // The province wheel is set by finding the name in the same string array, so the test does
        // not depend on the order of that array.
        String[] provinces = main.getResources().getStringArray(R.array.province_item);
        placeholder.performClick();
        ActivitySelectDate cancelled = AppDriver.follow(main, ActivitySelectDate.class);
        // This first visit picks a province but then cancels.
        cancelled.findViewById(R.id.ll_area).performClick();
        ((WheelView) popup().findViewById(R.id.city_left)).setCurrentItem(Arrays.asList(provinces).indexOf("浙江"));
        popup().findViewById(R.id.bt_ok).performClick();
        AppDriver.idle();
        AppDriver.click(cancelled, R.id.tv_cansel);
        returnTo(cancelled, main);

        placeholder.performClick();
        ActivitySelectDate filter = AppDriver.follow(main, ActivitySelectDate.class);
        // Tapping the switch turns only-friends off; it is later stored as false.
        tap(filter.findViewById(R.id.switch_btn_on_off));
        filter.findViewById(R.id.ll_area).performClick();
        View cities = popup();
        // The wheel starts at index 0 again, which shows the cancelled visit saved nothing.
        assertEquals(0, ((WheelView) cities.findViewById(R.id.city_left)).getCurrentItem());
        ((WheelView) cities.findViewById(R.id.city_left)).setCurrentItem(Arrays.asList(provinces).indexOf("广东"));
        cities.findViewById(R.id.bt_ok).performClick();
        AppDriver.idle();
        ProfessionChoice choice = AppDriver.open(filter, R.id.ll_company, ProfessionChoice.class);
        // Choosing all industries is expected to remove flowCompany from the user, as checked
        // below.
        AppDriver.click(choice, R.id.ll_suoyou_hangye);
        returnTo(choice, filter);
        assertEquals("所有行业", text(filter, R.id.tv_comany));
        AppDriver.click(filter, R.id.tv_save);
        returnTo(filter, main);

        RecyclerView list = feed(main);
        waitForRows(list, 2);
        // Of the three articles, only the insurance one in the chosen province remains: the region
        // drops the other province, and the article by the industry-3 author is also left out.
        assertEquals(Arrays.asList("保险在广东"), feedTexts(list));
        AVUser stored = AVUser.getCurrentUser();
        assertEquals(false, stored.getBoolean("flowOnlyFriends"));
        assertEquals("广东", stored.getMap("flowRegion").get("province"));
        assertNull(stored.get("flowCompany"));
    }

    /** A keyword search lists only the dynamics containing it, a second one only its own; a tag lists only the dynamics carrying it. */
    @Test
    public void findDynamics() {
        AVUser li = author("13800000002", "李四", 1);
        AVObject run = article(li, "早上跑步五公里");
        serverWrite(run, "tags", Arrays.asList("运动"));
        article(li, "跑步鞋推荐");
        AVObject read = article(li, "读书笔记");
        serverWrite(read, "tags", Arrays.asList("读书"));
        AVObject swim = article(li, "下午游泳");
        serverWrite(swim, "tags", Arrays.asList("运动"));
        reader("13800000001", "张三", 1);
        ZhiMaiMainActivity main = AppDriver.start(ZhiMaiMainActivity.class);
        RecyclerView feed = feed(main);
        // Five rows: the banner plus the four seeded articles.
        waitForRows(feed, 5);

        ActivityDynamicList search = AppDriver.open(main, R.id.iv_dynamic_search, ActivityDynamicList.class);
        EditText box = (EditText) search.findViewById(R.id.editTextSearch);
        box.requestFocus();
        // The box needs focus, in the view and in the activity's shadow, before the search action
        // goes to it.
        shadowOf(search).setCurrentFocus(box);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppDriver.idle();
        // An empty search is refused with a toast and searches nothing.
        assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast());
        box.setText("跑步");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView found = (RecyclerView) search.findViewById(R.id.recyclerView);
        waitForRows(found, 2);
        // Matches are listed newest first. "跑步鞋推荐" was created after "早上跑步五公里", so it comes first,
        // and it has no tag suffix.
        assertEquals(Arrays.asList("跑步鞋推荐", "早上跑步五公里#运动"), texts(found, 0));
        box.setText("游泳");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForRows(found, 1);
        // The second search replaces the first one's results instead of adding to them.
        assertEquals(Arrays.asList("下午游泳#运动"), texts(found, 0));

        // Feed row 1 is the newest article, "下午游泳". Tapping its "#运动" span opens that tag's list.
        tapSpan((TextView) row(feed, 1).findViewById(R.id.tv_desc_short), "#运动");
        ActivityTags tagged = AppDriver.follow(main, ActivityTags.class);
        ListView tagList = (ListView) tagged.findViewById(R.id.listView);
        AppDriver.waitForRows(tagList, 2);
        // This list's adapter is used without unwrapping, so this screen adds no header or footer
        // to it.
        MyArticleItemAdapter rows = (MyArticleItemAdapter) tagList.getAdapter();
        assertEquals("下午游泳", ((AVObject) rows.getItem(0)).getString("text"));
        // The tag list is newest first and leaves out the article tagged only "读书".
        assertEquals("早上跑步五公里", ((AVObject) rows.getItem(1)).getString("text"));
    }

    /** A feed row opens the dynamic in full with its comments and, on the likes tab, its likers; its @mention and avatar open the profiles, and its first tag that tag's list. */
    @Test
    public void readDynamic() {
        AVUser li = author("13800000002", "李四", 1);
        AVUser wang = AppDriver.newUser("13800000003", "王五", 1);
        AVUser zhao = AppDriver.newUser("13800000004", "赵六", 1);
        AVObject a = article(li, "周末爬山的照片 @王五");
        // Two tags are stored; the tag assertion further down uses the first one, "爬山".
        serverWrite(a, "relateUsers", mention(wang), "tags", Arrays.asList("爬山", "周末"));
        serverAdd("Comment", "article", a, "owner", wang, "text", "风景真好");
        serverAdd("Comment", "article", a, "owner", zhao, "text", "下次叫上我");
        serverAdd("Zan", "article", a, "owner", wang);
        serverAdd("Zan", "article", a, "owner", zhao);
        reader("13800000001", "张三", 1);
        ZhiMaiMainActivity main = AppDriver.start(ZhiMaiMainActivity.class);
        RecyclerView feed = feed(main);
        waitForRows(feed, 2);

        row(feed, 1).performClick();
        ActivityDynamicMore more = AppDriver.follow(main, ActivityDynamicMore.class);
        ListView list = (ListView) more.findViewById(R.id.listComment);
        // Waits for the two seeded comments to load into the unwrapped comment adapter.
        AppDriver.waitUntil(() -> rows(list) != null && rows(list).getCount() == 2);
        assertEquals("李四", text(more.getWindow().getDecorView(), R.id.tv_title));
        assertTrue(text(more.getWindow().getDecorView(), R.id.tv_content).startsWith("周末爬山的照片"));
        assertEquals("评论 2", text(more.getWindow().getDecorView(), R.id.tv_comment_adapter));
        assertEquals("点赞 2", text(more.getWindow().getDecorView(), R.id.tv_zan_adapter));
        // Comments are listed newest first, so the comment added last comes first.
        assertEquals("下次叫上我", ((AVObject) rows(list).getItem(0)).getString("text"));
        assertEquals("风景真好", ((AVObject) rows(list).getItem(1)).getString("text"));
        tapSpan((TextView) more.findViewById(R.id.tv_content), "@王五");
        // getNextStartedActivity removes the intent it returns, so each of these checks reads only
        // the activity started by the tap just before it.
        assertEquals(wang.getObjectId(), shadowOf(more).getNextStartedActivity().getStringExtra("userId"));
        AppDriver.click(more, R.id.iv_avatar);
        assertEquals(li.getObjectId(), shadowOf(more).getNextStartedActivity().getStringExtra("userId"));
        tapSpan((TextView) more.findViewById(R.id.tv_content), "#爬山");
        assertEquals("爬山", shadowOf(more).getNextStartedActivity().getStringExtra("tag"));

        // Tapping the likes header swaps the same ListView over to the likers.
        more.findViewById(R.id.tv_zan_adapter).performClick();
        assertEquals(2, rows(list).getCount());
        List<String> likers = new ArrayList<String>();
        for (int i = 0; i < 2; i++) {
            likers.add(text(rows(list).getView(i, null, list), R.id.contacts_name));
        }
        // Only membership is checked, since the order of the likers is not asserted.
        assertTrue(likers.containsAll(Arrays.asList("王五", "赵六")));
    }

    /** The relateUsers of an article that mentions the user by name. */
    private static JSONObject mention(AVUser user) {
        // Builds a map from "@" plus the user's name field to a JSON object that holds the user's
        // objectId. For a user named 王五 the key is "@王五", the same string the article text
        // contains.
        JSONObject who = new JSONObject();
        who.put("objectId", user.getObjectId());
        JSONObject users = new JSONObject();
        users.put("@" + user.getString("name"), who);
        return users;
    }

    /** Taps the item with this title in the popup menu shown last. */
    private static void tapMenu(String title) {
        // The popup is expected to be a ViewGroup whose direct children are the items; nested
        // views are not searched.
        ViewGroup menu = (ViewGroup) popup();
        for (int i = 0; i < menu.getChildCount(); i++) {
            View item = menu.getChildAt(i);
            if (item instanceof TextView && title.equals(((TextView) item).getText().toString())) {
                item.performClick();
                AppDriver.idle();
                return;
            }
        }
        // A missing title fails the test here instead of letting a later step act on the wrong
        // screen.
        throw new AssertionError("no menu item " + title);
    }

    /** The drawable resource an image view shows. */
    private static int imageOf(View row, int id) {
        // Reads, through the drawable's shadow, the resource id the drawable was created from.
        // This lets the test compare against R.drawable constants.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** A like shows at once and is stored with the article's lists; unlike takes both back. */
    @Test
    public void likeAndUnlike() throws AVException {
        AVUser li = author("13800000002", "李四", 1);
        AVUser wang = AppDriver.newUser("13800000003", "王五", 1);
        AVObject a = article(li, "新店开业");
        // Someone else's like already exists, so the counts move between 1 and 2.
        serverAdd("Zan", "article", a, "owner", wang);
        AVUser me = reader("13800000001", "张三", 1);
        ZhiMaiMainActivity main = AppDriver.start(ZhiMaiMainActivity.class);
        RecyclerView feed = feed(main);
        waitForRows(feed, 2);

        row(feed, 1).findViewById(R.id.ll_praise).performClick();
        AppDriver.idle();
        View row = row(feed, 1);
        // The count and icon change right after idle, with no list refresh.
        assertEquals("2", text(row, R.id.tv_praise));
        assertEquals(R.drawable.icon_dianzan_small, imageOf(row, R.id.iv_praise));
        // Liker names are joined with "、" in the order of the likes, so the earlier liker comes
        // before the current user.
        assertEquals("王五、张三", text(row.findViewById(R.id.dynamic_user_status), R.id.tv_dynamic_user));
        AVQuery<AVObject> mine = new AVQuery<AVObject>("Zan").whereEqualTo("article", a).whereEqualTo("owner", me);
        assertEquals(1, mine.count());
        // a is the client copy made when the article was seeded, so it must be re-read before its
        // list is checked.
        a.refresh();
        // The article keeps the liker ids in order of liking.
        assertEquals(Arrays.asList(wang.getObjectId(), me.getObjectId()), a.getList("zanUserIdList"));

        // A second tap on the same control takes the like back.
        row.findViewById(R.id.ll_praise).performClick();

        AppDriver.idle();
        // The row is read again, so the assertions see the rebound view and not a stale one.
        row = row(feed, 1);
        assertEquals("1", text(row, R.id.tv_praise));
        assertEquals(R.drawable.icon_dianzan, imageOf(row, R.id.iv_praise));
        assertEquals("王五", text(row.findViewById(R.id.dynamic_user_status), R.id.tv_dynamic_user));
        // The same query is run again; the current user's Zan row is gone.
        assertEquals(0, mine.count());
        a.refresh();
        assertEquals(Arrays.asList(wang.getObjectId()), a.getList("zanUserIdList"));
    }

    /** Types into the feed's comment bar and sends. */
    private static void send(Activity main, String text) {
        // Works for both screens because each has its own sign_et and bt_send.
        AppDriver.type(main, R.id.sign_et, text);
        AppDriver.click(main, R.id.bt_send);
    }

    /** Comment and reply from a feed row, then copy and delete my comment; reply on the dynamic's own screen. */
    @Test
    public void commentReplyCopyDelete() throws AVException {
        AVUser li = author("13800000002", "李四", 1);
        AVUser wang = AppDriver.newUser("13800000003", "王五", 1);
        AVObject a = article(li, "新书出版了");
        serverAdd("Comment", "article", a, "owner", wang, "text", "恭喜");
        AVUser me = reader("13800000001", "张三", 1);
        ZhiMaiMainActivity main = AppDriver.start(ZhiMaiMainActivity.class);
        RecyclerView feed = feed(main);
        waitForRows(feed, 2);

        row(feed, 1).findViewById(R.id.ll_comment).performClick();
        // Tapping the row's comment control shows the input bar.
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_emoji_gone).getVisibility());
        // A lone space counts as empty and is refused.
        send(main, " ");
        assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast());
        // The bar is opened again on the same row before the real comment is sent.
        row(feed, 1).findViewById(R.id.ll_comment).performClick();
        send(main, "说得对");
        View row = row(feed, 1);
        // The count is the seeded comment plus the new one.
        assertEquals("2", text(row, R.id.tv_comment));
        assertEquals(R.drawable.icon_pinglun_highlight, imageOf(row, R.id.iv_comment));
        // Comments render as "name : text", and the new one is at index 1, after the seeded one.
        assertEquals("张三 : 说得对", comment(row, 1).getText().toString());

        comment(row, 0).performClick();
        // Tapping someone else's comment turns the next send into a reply to that person, as the
        // hint shows.
        assertEquals("回复 王五", ((EditText) main.findViewById(R.id.sign_et)).getHint().toString());
        send(main, "谢谢");
        row = row(feed, 1);
        // A reply renders as "replier回复replied-to : text".
        assertEquals("张三回复王五 : 谢谢", comment(row, 2).getText().toString());
        AVObject reply = new AVQuery<AVObject>("Comment").whereEqualTo("text", "谢谢").getFirst();
        // The stored reply keeps the person replied to in its to field.
        assertEquals(wang.getObjectId(), reply.getAVObject("to").getObjectId());
        assertEquals(me.getObjectId(), reply.getAVObject("owner").getObjectId());

        comment(row, 2).performClick();
        // In this popup, tv_popwindow3 is the copy action: it puts the comment's text on the
        // clipboard.
        popup().findViewById(R.id.tv_popwindow3).performClick();
        assertEquals("谢谢", ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        assertEquals("已复制", ShadowToast.getTextOfLatestToast());

        comment(row, 1).performClick();
        // For the user's own comment, tv_popwindow2 deletes it.
        popup().findViewById(R.id.tv_popwindow2).performClick();
        AppDriver.idle();
        assertEquals(0, new AVQuery<AVObject>("Comment").whereEqualTo("text", "说得对").count());
        a.refresh();
        // One seeded comment, plus the new comment, plus the reply makes 3; deleting one leaves
        // commentCount at 2.
        assertEquals(2, a.getInt("commentCount"));
        assertEquals(2, ((ListView) row(feed, 1).findViewById(R.id.commentList)).getAdapter().getCount());

        row(feed, 1).performClick();
        ActivityDynamicMore more = AppDriver.follow(main, ActivityDynamicMore.class);
        ListView list = (ListView) more.findViewById(R.id.listComment);
        AppDriver.waitUntil(() -> rows(list) != null && rows(list).getCount() == 2);
        // Index 1 on this screen is the other user's comment, so the new one is a reply to him, as
        // the next query checks.
        rows(list).getView(1, null, list).performClick();
        send(more, "同喜");
        AVObject second = new AVQuery<AVObject>("Comment").whereEqualTo("text", "同喜").getFirst();
        assertEquals(wang.getObjectId(), second.getAVObject("to").getObjectId());

        // The new comment shows at index 2, after the two that were loaded.
        assertEquals("同喜", ((AVObject) rows(list).getItem(2)).getString("text"));
        // Clears intents still queued on this screen, so the next follow finds the menu activity
        // started by the tap.
        AppDriver.drainStarted(more);
        rows(list).getView(2, null, list).performClick();
        AppDriver.idle();
        CommentCopyOrDeletPopupWindowActivity menu = AppDriver.follow(more, CommentCopyOrDeletPopupWindowActivity.class);
        // tv_sex_1 in this menu is the item expected to delete the comment, since the count falls
        // back to 2.
        AppDriver.click(menu, R.id.tv_sex_1);
        AppDriver.returnTo(menu, more);
        assertEquals("评论 2", text(more.getWindow().getDecorView(), R.id.tv_comment_adapter));
        // The comment icon stays highlighted after the delete, while the user's earlier reply is
        // still on the article.
        assertEquals(R.drawable.icon_pinglun_highlight, imageOf(more.getWindow().getDecorView(), R.id.iv_comment));
    }

    /** The media store's pictures, all in one album. */
    public static class Album extends ContentProvider {
        /**
         * Empty until the test sets it after the provider is registered.
         */
        List<String> paths = new ArrayList<String>();

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // The cursor takes the caller's projection, and each row carries four values: an id
            // starting at 1, the path, "1", and "Camera". The projection therefore needs exactly
            // four columns in that order, or addRow throws IllegalArgumentException.
            MatrixCursor c = new MatrixCursor(columns);
            // Only URIs whose path ends in /images/media get rows. Other queries get an empty
            // cursor with the requested columns.
            for (int i = 0; uri.getPath().endsWith("/images/media") && i < paths.size(); i++) {
                c.addRow(new Object[]{i + 1, paths.get(i), "1", "Camera"});
            }
            return c;
        }

        @Override
        public boolean onCreate() {
            // Returning true tells the framework that the provider loaded.
            return true;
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

    /** Publish text with pictures, a tag and an @mention; it shows first in my feed. */
    @Test
    public void publishDynamic() throws Exception {
        AVUser li = author("13800000002", "李四", 1);
        article(li, "昨天的动态");
        AVUser wang = AppDriver.newUser("13800000003", "王五", 1);
        AVUser me = reader("13800000001", "张三", 1);
        // Making the two users friends gives the mention picker exactly one entry.
        AppDriver.friends(me, wang);
        // Registers Album under the media store's authority, so media queries reach it.
        Album album = Robolectric.setupContentProvider(Album.class, MediaStore.AUTHORITY);
        album.paths = Arrays.asList(picture(), picture());
        ZhiMaiMainActivity main = AppDriver.start(ZhiMaiMainActivity.class);
        RecyclerView feed = feed(main);
        waitForRows(feed, 2);

        main.findViewById(R.id.ll_fabu).performClick();
        // The main screen starts the publish screen for a result. The test builds it from that
        // intent so it keeps the controller and can drive its lifecycle later.
        Intent toPublish = shadowOf(main).getNextStartedActivityForResult().intent;
        ActivityController<PublishedActivity> screen = Robolectric.buildActivity(PublishedActivity.class, toPublish).setup();
        PublishedActivity publish = screen.get();
        EditText body = (EditText) publish.findViewById(R.id.dt_et);
        // The trailing space is kept, and the mention is added after it.
        body.setText("今天签了大单 ");

        CheckPeopleActivity people = AppDriver.open(publish, R.id.iv_at, CheckPeopleActivity.class);
        ListView friends = (ListView) people.findViewById(R.id.pb_listvew);
        AppDriver.waitForRows(friends, 1);
        // Picking the only friend closes the picker and inserts "@" plus the name, followed by a
        // space.
        friends.performItemClick(null, 0, 0);
        AppDriver.waitUntil(people::isFinishing);
        returnTo(people, publish);
        assertEquals("今天签了大单 @王五 ", body.getText().toString());

        publish.findViewById(R.id.iv_bq).performClick();
        Dialog tagDialog = ShadowDialog.getLatestDialog();
        ((EditText) tagDialog.findViewById(R.id.et_restinfo_pop_tel_content)).setText("签单");
        tagDialog.findViewById(R.id.my_dialog_right).performClick();
        // The tag shows with a "#" before it.
        assertEquals("#签单", text(publish.getWindow().getDecorView(), R.id.tv_bq1));

        SelectPicPopupWindowActivityForPublish source = AppDriver.open(publish, R.id.iv_camera, SelectPicPopupWindowActivityForPublish.class);
        source.findViewById(R.id.btn_pick_photo).performClick();
        returnTo(source, publish);
        PublishedPicActivity buckets = AppDriver.follow(publish, PublishedPicActivity.class);
        ((GridView) buckets.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
        ImageGridActivity grid = AppDriver.follow(buckets, ImageGridActivity.class);
        GridView pictures = (GridView) grid.findViewById(R.id.image_grid_gridview);
        pictures.performItemClick(null, 0, 0);
        pictures.performItemClick(null, 1, 1);
        grid.findViewById(R.id.image_grid_tv_ok).performClick();
        // Running the publish screen through pause, stop, restart, start and resume is what makes
        // it take up the pictures chosen on the other screens. The wait that follows holds until
        // both are counted.
        screen.pause().stop().restart().start().resume();
        AppDriver.waitUntil(() -> BimpTool.max == 2);

        publish.findViewById(R.id.activity_selectimg_send).performClick();
        AppDriver.waitUntil(publish::isFinishing);
        // The stored article is read back by owner; it is the current user's only article.
        AVObject stored = new AVQuery<AVObject>("Article").whereEqualTo("owner", me).getFirst();
        assertEquals("今天签了大单 @王五 ", stored.getString("text"));
        assertEquals(Arrays.asList("签单"), stored.getList("tags"));
        assertEquals(2, stored.getList("images").size());
        // The mention is stored under "@王五" with the friend's objectId.
        assertEquals(wang.getObjectId(), ((Map<?, ?>) stored.getMap("relateUsers").get("@王五")).get("objectId"));
        returnTo(publish, main);
        waitForRows(feed, 3);
        // The new article is first in the feed, and its tag is appended to its text.
        assertEquals("今天签了大单 @王五 #签单", text(row(feed, 1), R.id.tv_desc_short));
        assertEquals(2, ((GridView) row(feed, 1).findViewById(R.id.gridview)).getAdapter().getCount());
    }

    /** A long press on my own dynamic, in the feed or on its own screen, deletes it from the server and the feed. */
    @Test
    public void deleteMyDynamic() throws AVException {
        AVUser li = author("13800000002", "李四", 1);
        article(li, "李四的动态");
        // The extra pair sets vip to true on this user.
        AVUser me = reader("13800000001", "张三", 1, "vip", true);
        article(me, "我的第一条");
        AVObject second = article(me, "我的第二条");
        ZhiMaiMainActivity main = AppDriver.start(ZhiMaiMainActivity.class);
        RecyclerView feed = feed(main);
        // Four rows: the banner and three articles, with the user's second article at row 1.
        waitForRows(feed, 4);

        row(feed, 1).findViewById(R.id.tv_desc_short).performLongClick();
        // On the user's own article, tv_popwindow2 is the delete action.
        popup().findViewById(R.id.tv_popwindow2).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确认要删除此动态吗?", text(confirm.getWindow().getDecorView(), R.id.my_dialog_content));
        // In this confirmation dialog it is the left button that confirms.
        confirm.findViewById(R.id.my_dialog_left).performClick();
        AppDriver.idle();
        assertEquals(0, new AVQuery<AVObject>("Article").whereEqualTo("objectId", second.getObjectId()).count());
        // The deleted article is gone from the feed without a reload.
        assertEquals(Arrays.asList("我的第一条", "李四的动态"), feedTexts(feed));

        row(feed, 1).performClick();
        ActivityDynamicMore more = AppDriver.follow(main, ActivityDynamicMore.class);
        AppDriver.waitUntil(() -> text(more.getWindow().getDecorView(), R.id.tv_content).startsWith("我的第一条"));
        // On the article's own screen, delete is reached through the menu shown by a long press on
        // the content.
        more.findViewById(R.id.tv_content).performLongClick();
        AppDriver.idle();
        tapMenu("删除");
        ShadowDialog.getLatestDialog().findViewById(R.id.my_dialog_left).performClick();
        AppDriver.waitUntil(more::isFinishing);
        // Both of the user's articles are now deleted.
        assertEquals(0, new AVQuery<AVObject>("Article").whereEqualTo("owner", me).count());
    }

    /** Collect two dynamics from the feed, see them in my collection, and un-collect one there. */
    @Test
    public void collectAndBrowseCollection() throws AVException {
        AVUser li = author("13800000002", "李四", 1);
        AVUser wang = author("13800000003", "王五", 1);
        article(li, "好文收藏");
        article(li, "不收藏的");
        article(wang, "王五的分享");
        AVUser me = reader("13800000001", "张三", 1);
        ZhiMaiMainActivity main = AppDriver.start(ZhiMaiMainActivity.class);
        RecyclerView feed = feed(main);
        waitForRows(feed, 4);
        // Clears intents queued by earlier steps, so the next check sees only what the long press
        // started.
        AppDriver.drainStarted(main);
        // Newest first, rows 1 and 3 are "王五的分享" and "好文收藏", the two articles found in the
        // collection later.
        for (int position : new int[]{1, 3}) {
            longPress(row(feed, position).findViewById(R.id.tv_desc_short));
            // A held touch must not also count as a tap that opens the article.
            assertNull(shadowOf(main).getNextStartedActivity());
            TextView collect = (TextView) popup().findViewById(R.id.tv_popwindow2);
            // On other users' articles the same popup slot offers collect instead of delete.
            assertEquals("收藏", collect.getText().toString());
            collect.performClick();
            AppDriver.idle();
            assertEquals("已收藏", ShadowToast.getTextOfLatestToast());
        }
        AVQuery<AVObject> mine = new AVQuery<AVObject>("ArticleCollection").whereEqualTo("owner", me);
        assertEquals(2, mine.count());

        // Switches to the fourth tab, where the collection entry is.
        AppDriver.click(main, R.id.viewFourth);
        ActivityDynamicList collection = AppDriver.open(main, R.id.fragment_my_ll_item2_collection, ActivityDynamicList.class);
        RecyclerView list = (RecyclerView) collection.findViewById(R.id.recyclerView);
        waitForRows(list, 2);
        List<String> shown = texts(list, 0);
        // Only membership is checked, because the order of the collection is not asserted.
        assertTrue(shown.containsAll(Arrays.asList("王五的分享", "好文收藏")));

        row(list, 0).findViewById(R.id.tv_desc_short).performLongClick();
        AppDriver.idle();
        TextView uncollect = (TextView) popup().findViewById(R.id.tv_popwindow2);
        // Inside the collection, the same slot undoes the collect.
        assertEquals("取消收藏", uncollect.getText().toString());
        uncollect.performClick();
        AppDriver.idle();
        assertEquals(1, mine.count());
        assertEquals(1, list.getAdapter().getItemCount());
        // shown.get(0) is the text row 0 had before the uncollect, and it is no longer listed.
        assertTrue(!texts(list, 0).contains(shown.get(0)));
    }

    /** Report a dynamic from its long-press menu and from its own screen's menu, and its author from his profile settings. */
    @Test
    public void reportDynamicAndUser() throws AVException {
        AVUser li = author("13800000002", "李四", 1);
        AVObject a = article(li, "可疑的广告");
        AVUser me = reader("13800000001", "张三", 1);
        ZhiMaiMainActivity main = AppDriver.start(ZhiMaiMainActivity.class);
        RecyclerView feed = feed(main);
        waitForRows(feed, 2);

        row(feed, 1).findViewById(R.id.tv_desc_short).performLongClick();
        AppDriver.idle();
        // tv_popwindow3 in the long-press popup opens the report screen.
        popup().findViewById(R.id.tv_popwindow3).performClick();
        ReportActivityForDynamic report = AppDriver.follow(main, ReportActivityForDynamic.class);
        ListView reasons = (ListView) report.findViewById(R.id.listViewCheck);
        // Picks the reason at position 1; that reason's text is what is stored in the text field.
        reasons.performItemClick(null, 1, 1);
        AppDriver.type(report, R.id.editTextAdd, "每天刷屏");
        AppDriver.click(report, R.id.buttonOk);
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
        AVObject stored = new AVQuery<AVObject>("ArticleReport").whereEqualTo("owner", me).getFirst();
        assertEquals("骚扰", stored.getString("text"));
        assertEquals("每天刷屏", stored.getString("additionalText"));
        // The report row points at the reported article.
        assertEquals(a.getObjectId(), stored.getAVObject("article").getObjectId());

        row(feed, 1).performClick();
        ActivityDynamicMore more = AppDriver.follow(main, ActivityDynamicMore.class);
        AppDriver.waitUntil(() -> text(more.getWindow().getDecorView(), R.id.tv_title).equals("李四"));
        AppDriver.click(more, R.id.ll_more);
        tapMenu("举报");
        // The menu of the article screen leads to the same report screen.
        ReportActivityForDynamic again = AppDriver.follow(more, ReportActivityForDynamic.class);
        ((ListView) again.findViewById(R.id.listViewCheck)).performItemClick(null, 2, 2);
        AppDriver.click(again, R.id.buttonOk);
        // The second report is found by its reason text and points at the same article.
        assertEquals(a.getObjectId(), new AVQuery<AVObject>("ArticleReport").whereEqualTo("owner", me)
                .whereEqualTo("text", "政治敏感").getFirst().getAVObject("article").getObjectId());

        row(feed, 1).findViewById(R.id.dynamic_headview).performClick();
        PeopleMsgActivity profile = AppDriver.follow(main, PeopleMsgActivity.class);
        // The settings button appears only once the profile has loaded, so the test waits for it
        // before clicking.
        AppDriver.waitUntil(() -> actionBar(profile, R.id.viewSet).getVisibility() == View.VISIBLE);
        actionBar(profile, R.id.viewSet).performClick();
        PeopleSetActivity settings = AppDriver.follow(profile, PeopleSetActivity.class);
        ReportActivity userReport = AppDriver.open(settings, R.id.layoutReport, ReportActivity.class);
        ((ListView) userReport.findViewById(R.id.listViewCheck)).performItemClick(null, 5, 5);
        AppDriver.click(userReport, R.id.buttonOk);
        assertEquals("操作成功！", ShadowToast.getTextOfLatestToast());
        AVObject user = new AVQuery<AVObject>("UserReport").whereEqualTo("owner", me).getFirst();
        assertEquals("投诉", user.getString("text"));
        // The user report points at the author, not at an article.
        assertEquals(li.getObjectId(), user.getAVObject("user").getObjectId());
    }

    /** Hiding an author drops his rows for good; keeping mine from a user, then his from me, on one visit, drops both ways. */
    @Test
    public void blockFeeds() throws AVException {
        AVUser li = author("13800000002", "李四", 1);
        AVUser wang = author("13800000003", "王五", 1);
        article(li, "李四一");
        article(wang, "王五一");
        article(li, "李四二");
        AVUser me = reader("13800000001", "张三", 1);
        article(me, "我的动态");
        ZhiMaiMainActivity main = AppDriver.start(ZhiMaiMainActivity.class);
        RecyclerView feed = feed(main);
        // Newest first, the rows are the user's own article, "李四二", "王五一" and "李四一", so row 2
        // belongs to the author who gets hidden.
        waitForRows(feed, 5);

        row(feed, 2).findViewById(R.id.rl_close_dynamic).performClick();
        View reasons = popup();
        reasons.findViewById(R.id.tv_sham_new).performClick();
        // Picking a reason and then confirming hides all of that author's rows at once.
        reasons.findViewById(R.id.bt_lost_interest).performClick();
        AppDriver.idle();
        assertEquals("已屏蔽", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("我的动态", "王五一"), feedTexts(feed));
        // The hide is stored as a UserPrefs row from the current user to the hidden author, with
        // blockUserFlow set.
        AVObject prefs = new AVQuery<AVObject>("UserPrefs").whereEqualTo("owner", me).whereEqualTo("user", li).getFirst();
        assertTrue(prefs.getBoolean("blockUserFlow"));
        row(feed, 0);
        // After a pull-down refresh the author is still hidden, so the stored preference is
        // applied when the feed loads.
        AppDriver.drag(main.findViewById(R.id.refreshView), 10, 360);
        waitForRows(feed, 3);
        assertEquals(Arrays.asList("我的动态", "王五一"), feedTexts(feed));

        // After the hide, row 2 is the other author's article, so his profile opens.
        row(feed, 2).findViewById(R.id.dynamic_headview).performClick();
        PeopleMsgActivity profile = AppDriver.follow(main, PeopleMsgActivity.class);
        AppDriver.waitUntil(() -> actionBar(profile, R.id.viewSet).getVisibility() == View.VISIBLE);
        actionBar(profile, R.id.viewSet).performClick();
        PeopleSetActivity settings = AppDriver.follow(profile, PeopleSetActivity.class);
        // This switch sets blockUserViewMyFlow on the current user's UserPrefs row for this
        // author.
        tap(settings.findViewById(R.id.switchViewNotSeeMe));
        AVObject mine = new AVQuery<AVObject>("UserPrefs").whereEqualTo("owner", me).whereEqualTo("user", wang).getFirst();
        assertTrue(mine.getBoolean("blockUserViewMyFlow"));
        tap(settings.findViewById(R.id.switchViewNotSeeHe));
        // The second switch changes the same row, so it is re-read from the server before
        // checking.
        assertTrue(AppDriver.serverRow(mine).getBoolean("blockUserFlow"));

        AVUser.logOut();
        AppDriver.logIn("13800000003");
        ZhiMaiMainActivity his = AppDriver.start(ZhiMaiMainActivity.class);
        RecyclerView hisFeed = feed(his);
        // From the blocked author's session the feed shows his own article and the first author's
        // two, but not the first user's article.
        waitForRows(hisFeed, 4);
        assertEquals(Arrays.asList("李四二", "王五一", "李四一"), feedTexts(hisFeed));
    }

    /** Likes, comments and mentions of my dynamics show as "N条动态通知" and list in the notifications; load more adds the older ones. */
    @Test
    public void readNotifications() throws AVException {
        AVUser li = author("13800000002", "李四", 1);
        AVUser wang = AppDriver.newUser("13800000003", "王五", 1);
        AVUser zhao = AppDriver.newUser("13800000004", "赵六", 1);
        // One day back, in milliseconds: 24 × 3600 × 1000.
        Date yesterday = new Date(System.currentTimeMillis() - 24 * 3600 * 1000L);
        AVUser me = reader("13800000001", "张三", 1, "ntTouchTime", yesterday);
        AVObject mine = article(me, "我的新店开张");
        // Advances a second between the article's creation and the likes.
        AppDriver.nextSecond();
        serverAdd("Zan", "article", mine, "owner", zhao);
        serverAdd("Zan", "article", mine, "owner", li);
        // The newest notification is the second of the two likes.
        Date touched = new AVQuery<AVObject>("Notification").addDescendingOrder("createdAt").getFirst().getCreatedAt();
        // Moving the touch time up to that notification marks the first two likes as already seen.
        serverWrite(me, "ntTouchTime", touched);
        // The current user is re-read so the client holds the moved touch time.
        AVUser.getCurrentUser().refresh();
        // Three new events follow (a like, a comment and a mention), and they make up the "3" in
        // the bar.
        serverAdd("Zan", "article", mine, "owner", wang);
        serverAdd("Comment", "article", mine, "owner", zhao, "text", "恭喜发财");
        Map<String, Object> mention = new HashMap<String, Object>();
        mention.put("@张三", me);
        AVObject last = article(li, "祝贺@张三 ");
        serverWrite(last, "relateUsers", mention);
        AppDriver.nextSecond();
        ZhiMaiMainActivity main = AppDriver.start(ZhiMaiMainActivity.class);
        // Three rows: the banner, the user's own article and the article that mentions them.
        waitForRows(feed(main), 3);

        View bar = main.findViewById(R.id.notifycation);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("3条动态通知", text(bar, R.id.tv_notifycation));
        bar.performClick();
        // Tapping the bar hides it and moves the touch time forward.
        assertEquals(View.GONE, bar.getVisibility());
        AVUser.getCurrentUser().refresh();
        assertTrue(AVUser.getCurrentUser().getDate("ntTouchTime").after(yesterday));
        NotifyCationActivity notes = AppDriver.follow(main, NotifyCationActivity.class);
        ListView list = (ListView) notes.findViewById(R.id.listView);
        AppDriver.waitUntil(() -> rows(list) != null && rows(list).getCount() == 3);
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < 3; i++) {
            View row = rows(list).getView(i, null, list);
            shown.add(text(row, R.id.tv_who) + ":" + text(row, R.id.tv_message));
        }
        // The unseen notifications are listed newest first.
        assertEquals(Arrays.asList("李四:在动态中提到了你", "赵六:评论了你的动态：恭喜发财", "王五:赞了你的动态"), shown);

        // Load more adds the two likes from before the touch time, newest first. The liker from
        // the second of them comes before the liker from the first.
        AppDriver.click(notes, R.id.loadmore_text);
        // Waits until the footer reports that everything has loaded.
        AppDriver.waitUntil(() -> "全部数据加载完成".equals(text(notes, R.id.loadmore_text)));
        shown.clear();
        for (int i = 0; i < rows(list).getCount(); i++) {
            shown.add(text(rows(list).getView(i, null, list), R.id.tv_who));
        }
        assertEquals(Arrays.asList("李四", "赵六", "王五", "李四", "赵六"), shown);
    }

    /** My dynamics list and one person's dynamics list show only that owner's articles. */
    @Test
    public void browseOwnersDynamics() {
        AVUser li = author("13800000002", "李四", 1);
        AVUser wang = author("13800000003", "王五", 1);
        article(li, "李四一");
        article(wang, "王五一");
        AVUser me = reader("13800000001", "张三", 1, "vip", true);
        article(me, "我的一");
        article(li, "李四二");
        article(me, "我的二");
        ZhiMaiMainActivity main = AppDriver.start(ZhiMaiMainActivity.class);
        RecyclerView feed = feed(main);
        // Newest first, the rows are "我的二", "李四二", "我的一", "王五一" and "李四一". Row 2 therefore opens
        // the profile of the author whose list is checked.
        waitForRows(feed, 6);

        row(feed, 2).findViewById(R.id.dynamic_headview).performClick();
        PeopleMsgActivity profile = AppDriver.follow(main, PeopleMsgActivity.class);
        AppDriver.idle();
        ActivityDynamicList his = AppDriver.open(profile, R.id.ll_his_dynamic, ActivityDynamicList.class);
        RecyclerView hisList = (RecyclerView) his.findViewById(R.id.recyclerView);
        waitForRows(hisList, 2);
        // The person's list starts at position 0, is newest first, and holds only that author's
        // articles.
        assertEquals(Arrays.asList("李四二", "李四一"), texts(hisList, 0));
        assertEquals("李四的动态", text(his.getWindow().getDecorView(), R.id.tv_title));

        // The fourth tab holds the entry to the user's own dynamics.
        AppDriver.click(main, R.id.viewFourth);
        ActivityDynamicList mine = AppDriver.open(main, R.id.fragment_my_ll_item1_dt, ActivityDynamicList.class);
        RecyclerView myList = (RecyclerView) mine.findViewById(R.id.recyclerView);
        waitForRows(myList, 2);
        // Only the user's two articles are listed, newest first.
        assertEquals(Arrays.asList("我的二", "我的一"), texts(myList, 0));
    }
}
