package galmeto.imzhimai.com.zhimai.jobs;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import galmeto.imzhimai.com.zhimai.AppDriver;
import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.ZhiMaiMainActivity;
import galmeto.imzhimai.com.zhimai.activity.dynamic.ActivityDynamicList;
import galmeto.imzhimai.com.zhimai.activity.dynamic.ActivityTags;
import galmeto.imzhimai.com.zhimai.activity.dynamic.PublishedActivity;
import galmeto.imzhimai.com.zhimai.activity.my.vip.VipCenterActivity;
import galmeto.imzhimai.com.zhimai.activity.people.PeopleMsgActivity;
import galmeto.imzhimai.com.zhimai.callback.AVCloudCallback;
import galmeto.imzhimai.com.zhimai.model.DynamicModel;

import static galmeto.imzhimai.com.zhimai.jobs.FeedJobsTest.article;
import static galmeto.imzhimai.com.zhimai.jobs.FeedJobsTest.author;
import static galmeto.imzhimai.com.zhimai.jobs.FeedJobsTest.comment;
import static galmeto.imzhimai.com.zhimai.jobs.FeedJobsTest.feed;
import static galmeto.imzhimai.com.zhimai.jobs.FeedJobsTest.me;
import static galmeto.imzhimai.com.zhimai.jobs.FeedJobsTest.row;
import static galmeto.imzhimai.com.zhimai.jobs.FeedJobsTest.save;
import static galmeto.imzhimai.com.zhimai.jobs.FeedJobsTest.send;
import static galmeto.imzhimai.com.zhimai.jobs.FeedJobsTest.tapSpan;
import static galmeto.imzhimai.com.zhimai.jobs.FeedJobsTest.text;
import static galmeto.imzhimai.com.zhimai.jobs.FeedJobsTest.update;
import static galmeto.imzhimai.com.zhimai.jobs.FeedJobsTest.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the feed jobs rest on: the timeline's filters and paging, like bookkeeping, comment
 * and mention spans, emoji text and the publish checks.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedRulesTest {

    /** The feed model as the feed tab uses it, with the number of pages it reported. */
    private static class Feed implements AVCloudCallback {
        final DynamicModel model = new DynamicModel(RuntimeEnvironment.getApplication(), this);
        int reports;

        @Override
        public void onMessage(String code, Object msg, AVException e) {
            if ("getArticleTimeline".equals(code)) {
                reports++;
            }
        }

        /** A pull-down: the first page again. */
        List<String> refresh() {
            model.timestamp = null;
            return more();
        }

        /** A pull-up: the next page, added to the list. */
        List<String> more() {
            model.preloadData();
            AppDriver.idle();
            List<String> out = new ArrayList<String>();
            for (int i = 0; i < model.listDynamic.size(); i++) {
                out.add(model.listDynamic.get(i).text);
            }
            return out;
        }
    }

    /** The timeline hides blocked authors and applies industries, region, company and only-friends. */
    @Test
    public void timelineFilters() {
        AVUser wang = author("13800000003", "王五", 2);
        update(wang, "province", "北京");
        AVUser li = author("13800000002", "李四", 1);
        update(li, "province", "广东", "city", "深圳");
        AVUser zhao = author("13800000004", "赵六", 1);
        update(zhao, "province", "广东", "city", "广州");
        AVUser qian = author("13800000005", "钱七", 3);
        AVUser sun = author("13800000006", "孙八", 1);
        article(wang, "王五的");
        article(li, "李四的");
        article(zhao, "赵六的");
        article(qian, "钱七的");
        article(sun, "孙八的");
        AVUser me = me("13800000001", "张三", 1);
        update(me, "province", "广东", "city", "深圳", "favs", new ArrayList<Integer>());
        article(me, "我的");
        save("Friend", "owner", me, "theFriend", wang);
        save("UserPrefs", "owner", me, "user", qian, "blockUserFlow", true);
        save("UserPrefs", "owner", sun, "user", me, "blockUserViewMyFlow", true);
        Feed feed = new Feed();

        assertEquals(Arrays.asList("我的", "赵六的", "李四的", "王五的"), feed.refresh());
        update(me, "favs", Arrays.asList(1));
        assertEquals(Arrays.asList("我的", "赵六的", "李四的"), feed.refresh());
        update(me, "favs", Arrays.asList(1, 2), "flowRegion", region("广东", "深圳"));
        assertEquals(Arrays.asList("我的", "李四的"), feed.refresh());
        update(me, "flowRegion", region("广东", null));
        assertEquals(Arrays.asList("我的", "赵六的", "李四的"), feed.refresh());
        update(me, "flowRegion", null, "flowCompany", AppDriver.company(2));
        assertEquals(Arrays.asList("王五的"), feed.refresh());
        update(me, "flowCompany", null, "flowOnlyFriends", true);
        assertEquals(Arrays.asList("我的", "王五的"), feed.refresh());
    }

    private static Map<String, Object> region(String province, String city) {
        Map<String, Object> r = new HashMap<String, Object>();
        r.put("province", province);
        if (city != null) {
            r.put("city", city);
        }
        return r;
    }

    /** Pages of 20 go back from the last item's time; a new article waits for a refresh; an empty page is reported. */
    @Test
    public void timelinePaging() {
        AVUser li = author("13800000002", "李四", 1);
        for (int i = 1; i <= 45; i++) {
            article(li, "动态" + i);
        }
        me("13800000001", "张三", 1);
        Feed feed = new Feed();

        List<String> page = feed.refresh();
        assertEquals(20, page.size());
        assertEquals("动态45", page.get(0));
        assertEquals("动态26", page.get(19));
        article(li, "新的");
        page = feed.more();
        assertEquals(40, page.size());
        assertEquals("动态25", page.get(20));
        page = feed.more();
        assertEquals(45, page.size());
        assertEquals("动态1", page.get(44));
        int reports = feed.reports;
        assertEquals(45, feed.more().size());
        assertEquals(reports + 1, feed.reports);
        page = feed.refresh();
        assertEquals(Arrays.asList("新的", "动态45"), page.subList(0, 2));
        assertEquals(20, page.size());
    }

    /** Likes from a search list start the like lists, and unlike takes back only my own like. */
    @Test
    public void likeBookkeeping() throws AVException {
        AVUser li = author("13800000002", "李四", 1);
        AVUser wang = AppDriver.newUser("13800000003", "王五", 1);
        AVObject fresh = article(li, "跑步第一天");
        AVObject liked = article(li, "跑步第二天");
        save("Zan", "article", liked, "owner", wang);
        AVUser me = me("13800000001", "张三", 1);
        ZhiMaiMainActivity main = AppDriver.start(ZhiMaiMainActivity.class);
        waitForRows(feed(main), 3);
        main.findViewById(R.id.iv_dynamic_search).performClick();
        ActivityDynamicList search = AppDriver.follow(main, ActivityDynamicList.class);
        EditText box = (EditText) search.findViewById(R.id.editTextSearch);
        shadowOf(search).setCurrentFocus(box);
        box.setText("跑步");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView list = (RecyclerView) search.findViewById(R.id.recyclerView);
        waitForRows(list, 2);

        row(list, 1).findViewById(R.id.ll_praise).performClick();
        row(list, 0).findViewById(R.id.ll_praise).performClick();
        assertEquals("1", text(row(list, 1), R.id.tv_praise));
        assertEquals("2", text(row(list, 0), R.id.tv_praise));
        row(list, 0).findViewById(R.id.ll_praise).performClick();
        AppDriver.idle();
        assertEquals("1", text(row(list, 0), R.id.tv_praise));

        fresh.refresh();
        liked.refresh();
        assertEquals(Arrays.asList(me.getObjectId()), fresh.getList("zanUserIdList"));
        assertEquals(Arrays.asList(wang.getObjectId()), liked.getList("zanUserIdList"));
        assertEquals(1, liked.getInt("zanCount"));
        assertEquals(1, new AVQuery<AVObject>("Zan").whereEqualTo("article", liked).count());
    }

    /** @names and #tags in a dynamic, and both names in a reply, open the person or the tag they name. */
    @Test
    public void commentAndMentionSpans() {
        AVUser li = author("13800000002", "李四", 1);
        AVUser wang = AppDriver.newUser("13800000003", "王五", 1);
        AVObject a = article(li, "约@王五 打球");
        Map<String, Object> mention = new HashMap<String, Object>();
        mention.put("@王五", wang);
        update(a, "relateUsers", mention, "tags", Arrays.asList("运动", "周末"));
        AVUser me = me("13800000001", "张三", 1);
        save("Comment", "article", a, "owner", wang, "text", "好啊");
        save("Comment", "article", a, "owner", me, "to", wang, "text", "几点");
        ZhiMaiMainActivity main = AppDriver.start(ZhiMaiMainActivity.class);
        RecyclerView feed = feed(main);
        waitForRows(feed, 2);

        TextView body = (TextView) row(feed, 1).findViewById(R.id.tv_desc_short);
        assertEquals("约@王五 打球#运动#周末", body.getText().toString());
        tapSpan(body, "@王五");
        assertEquals(wang.getObjectId(), shadowOf(main).getNextStartedActivity().getStringExtra("userId"));
        tapSpan(body, "#周末");
        Intent tag = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityTags.class.getName(), tag.getComponent().getClassName());
        assertEquals("周末", tag.getStringExtra("tag"));

        TextView reply = comment(row(feed, 1), 1);
        assertEquals("张三回复王五 : 几点", reply.getText().toString());
        tapSpan(reply, "张三");
        assertEquals(me.getObjectId(), shadowOf(main).getNextStartedActivity().getStringExtra("userId"));
        tapSpan(reply, "王五");
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(PeopleMsgActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(wang.getObjectId(), profile.getStringExtra("userId"));
    }

    /** Emoji codes show as pictures in dynamics and comments; a picked face is sent as its code; unknown codes stay text. */
    @Test
    public void emojiText() throws AVException {
        AVUser li = author("13800000002", "李四", 1);
        AVObject a = article(li, "开心[微笑]又[没有]");
        save("Comment", "article", a, "owner", li, "text", "谢谢");
        AVUser me = me("13800000001", "张三", 1);
        ZhiMaiMainActivity main = AppDriver.start(ZhiMaiMainActivity.class);
        RecyclerView feed = feed(main);
        waitForRows(feed, 2);

        Spanned body = (Spanned) ((TextView) row(feed, 1).findViewById(R.id.tv_desc_short)).getText();
        ImageSpan[] faces = body.getSpans(0, body.length(), ImageSpan.class);
        assertEquals(1, faces.length);
        assertEquals(2, body.getSpanStart(faces[0]));
        assertEquals(6, body.getSpanEnd(faces[0]));

        row(feed, 1).findViewById(R.id.ll_comment).performClick();
        main.findViewById(R.id.iv_biaoqing).performClick();
        AppDriver.idle();
        ViewPager pages = (ViewPager) ((ViewGroup) main.findViewById(R.id.ll_facechoose)).getChildAt(0);
        GridView first = (GridView) pages.getChildAt(0);
        first.performItemClick(null, 0, 0);
        EditText input = (EditText) main.findViewById(R.id.sign_et);
        assertEquals("[微笑]", input.getText().toString());
        main.findViewById(R.id.bt_send).performClick();
        AppDriver.idle();
        assertEquals("[微笑]", new AVQuery<AVObject>("Comment").whereEqualTo("owner", me).getFirst().getString("text"));
        Spanned shown = (Spanned) comment(row(feed, 1), 1).getText();
        assertEquals("张三 : [微笑]", shown.toString());
        assertEquals(1, shown.getSpans(0, shown.length(), ImageSpan.class).length);
    }

    /** Publishing refuses an empty post, over-long and third tags, asks before dropping a draft, and sends a non-VIP over the daily limit to the VIP page. */
    @Test
    public void publishChecks() {
        AVUser me = me("13800000001", "张三", 1);
        update(me, "dayArticleCount", 3, "lastArticleCreatedAt", new Date());
        PublishedActivity publish = AppDriver.start(PublishedActivity.class);
        EditText body = (EditText) publish.findViewById(R.id.dt_et);
        View send = publish.findViewById(R.id.activity_selectimg_send);

        body.setText("   ");
        send.performClick();
        AppDriver.idle();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());

        for (String tag : new String[]{"太长的标签了", "一", "二", "三"}) {
            publish.findViewById(R.id.iv_bq).performClick();
            AppDriver.idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog.isShowing()) {
                ((EditText) dialog.findViewById(R.id.et_restinfo_pop_tel_content)).setText(tag);
                dialog.findViewById(R.id.my_dialog_right).performClick();
                AppDriver.idle();
            }
            if (tag.length() > 5) {
                assertEquals("标签不能超过五个字", ShadowToast.getTextOfLatestToast());
                dialog.dismiss();
            }
        }
        assertEquals("最多添加二个标签", ShadowToast.getTextOfLatestToast());
        assertEquals("#一", text(publish.getWindow().getDecorView(), R.id.tv_bq1));
        assertEquals("#二", text(publish.getWindow().getDecorView(), R.id.tv_bq2));

        body.setText("第四条");
        publish.findViewById(R.id.viewBack).performClick();
        Dialog leave = ShadowDialog.getLatestDialog();
        assertEquals("您编辑的动态还没发布,确认要取消发布么?", text(leave.getWindow().getDecorView(), R.id.my_dialog_content));
        leave.findViewById(R.id.my_dialog_right).performClick();
        assertTrue(!publish.isFinishing());

        send.performClick();
        AppDriver.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && d.findViewById(R.id.my_dialog_right) != null
                        && "开通会员".equals(((TextView) d.findViewById(R.id.my_dialog_right)).getText().toString());
            }
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.my_dialog_right).performClick();
        assertEquals(VipCenterActivity.class.getName(),
                shadowOf(publish).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, countArticles());
    }

    private static int countArticles() {
        try {
            return new AVQuery<AVObject>("Article").count();
        } catch (AVException e) {
            throw new AssertionError(e);
        }
    }
}
