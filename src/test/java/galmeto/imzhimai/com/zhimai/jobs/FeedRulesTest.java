/*
 * Robolectric tests that seed users, articles and comments on the server through the AppDriver
 * helpers, start a real activity, act on its views and then check the screen text, toasts,
 * dialogs, started intents and the stored server objects. Each test seeds its data before starting
 * the activity and waits for the feed rows to load before it reads them. Like counts and lists,
 * @name, #tag and reply spans, emoji pictures and input, and the publish refusals are each checked
 * end to end.
 */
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import galmeto.imzhimai.com.zhimai.AppDriver;
import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.ZhiMaiMainActivity;
import galmeto.imzhimai.com.zhimai.activity.dynamic.ActivityDynamicList;
import galmeto.imzhimai.com.zhimai.activity.dynamic.ActivityTags;
import galmeto.imzhimai.com.zhimai.activity.dynamic.PublishedActivity;
import galmeto.imzhimai.com.zhimai.activity.my.vip.VipCenterActivity;
import galmeto.imzhimai.com.zhimai.activity.people.PeopleMsgActivity;

import static galmeto.imzhimai.com.zhimai.AppDriver.article;
import static galmeto.imzhimai.com.zhimai.AppDriver.author;
import static galmeto.imzhimai.com.zhimai.AppDriver.comment;
import static galmeto.imzhimai.com.zhimai.AppDriver.feed;
import static galmeto.imzhimai.com.zhimai.AppDriver.reader;
import static galmeto.imzhimai.com.zhimai.AppDriver.row;
import static galmeto.imzhimai.com.zhimai.AppDriver.serverAdd;
import static galmeto.imzhimai.com.zhimai.AppDriver.serverWrite;
import static galmeto.imzhimai.com.zhimai.AppDriver.tapSpan;
import static galmeto.imzhimai.com.zhimai.AppDriver.text;
import static galmeto.imzhimai.com.zhimai.AppDriver.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the feed jobs rest on: like bookkeeping, comment and mention spans, emoji text and the
 * publish checks.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedRulesTest {

    /** A like from the search list on an article nobody liked yet starts its like lists, on screen and on the server. */
    @Test
    public void likeStartsEmptyLikeLists() throws AVException {
        // The article starts with no likes, so the click below must create the like list rather
        // than extend it.
        AVUser li = author("13800000002", "李四", 1);
        AVObject fresh = article(li, "跑步第一天");
        AVUser me = reader("13800000001", "张三", 1);
        ZhiMaiMainActivity main = AppDriver.start(ZhiMaiMainActivity.class);
        waitForRows(feed(main), 2);
        ActivityDynamicList search = AppDriver.open(main, R.id.iv_dynamic_search, ActivityDynamicList.class);
        EditText box = (EditText) search.findViewById(R.id.editTextSearch);
        // The search box gets focus before the editor action is fired, as it would have when a
        // user typed into it.
        shadowOf(search).setCurrentFocus(box);
        box.setText("跑步");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView list = (RecyclerView) search.findViewById(R.id.recyclerView);
        waitForRows(list, 1);

        row(list, 0).findViewById(R.id.ll_praise).performClick();
        // The like goes to the server first; the test idles until it finishes before reading the
        // row and the stored article.
        AppDriver.idle();
        View row = row(list, 0);
        assertEquals("1", text(row, R.id.tv_praise));
        assertEquals("张三", text(row.findViewById(R.id.dynamic_user_status), R.id.tv_dynamic_user));
        // The article is read back from the server, and its zanUserIdList must then hold exactly
        // one id, the liker's.
        fresh.refresh();
        assertEquals(Arrays.asList(me.getObjectId()), fresh.getList("zanUserIdList"));
    }

    /** @names and #tags in a dynamic, and both names in a reply, open the person or the tag they name. */
    @Test
    public void commentAndMentionSpans() {
        AVUser li = author("13800000002", "李四", 1);
        AVUser wang = AppDriver.newUser("13800000003", "王五", 1);
        AVObject a = article(li, "约@王五 打球");
        Map<String, Object> mention = new HashMap<String, Object>();
        mention.put("@王五", wang);
        // relateUsers maps the literal "@王五" in the text to the user, and the tags are appended to
        // the body, giving "约@王五 打球#运动#周末" on screen.
        serverWrite(a, "relateUsers", mention, "tags", Arrays.asList("运动", "周末"));
        AVUser me = reader("13800000001", "张三", 1);
        serverAdd("Comment", "article", a, "owner", wang, "text", "好啊");
        // The second comment has a "to" user, so it renders as a reply naming both the sender and
        // the addressee.
        serverAdd("Comment", "article", a, "owner", me, "to", wang, "text", "几点");
        ZhiMaiMainActivity main = AppDriver.start(ZhiMaiMainActivity.class);
        RecyclerView feed = feed(main);
        waitForRows(feed, 2);

        // The seeded article sits in row 1 of the feed; row 0 is not an article row here.
        TextView body = (TextView) row(feed, 1).findViewById(R.id.tv_desc_short);
        assertEquals("约@王五 打球#运动#周末", body.getText().toString());
        tapSpan(body, "@王五");
        // Each getNextStartedActivity call consumes one intent, so every tap is checked against
        // the intent that this tap alone started.
        assertEquals(wang.getObjectId(), shadowOf(main).getNextStartedActivity().getStringExtra("userId"));
        tapSpan(body, "#周末");
        Intent tag = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityTags.class.getName(), tag.getComponent().getClassName());
        assertEquals("周末", tag.getStringExtra("tag"));

        // Comment index 1 is the reply; index 0 is the plain "好啊" comment.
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
        // Only "[微笑]" is a known code. "[没有]" has to stay plain text, so exactly one picture span
        // is expected.
        AVObject a = article(li, "开心[微笑]又[没有]");
        serverAdd("Comment", "article", a, "owner", li, "text", "谢谢");
        AVUser me = reader("13800000001", "张三", 1);
        ZhiMaiMainActivity main = AppDriver.start(ZhiMaiMainActivity.class);
        RecyclerView feed = feed(main);
        waitForRows(feed, 2);

        Spanned body = (Spanned) ((TextView) row(feed, 1).findViewById(R.id.tv_desc_short)).getText();
        ImageSpan[] faces = body.getSpans(0, body.length(), ImageSpan.class);
        assertEquals(1, faces.length);
        // "开心" takes indices 0 and 1, so "[微笑]" spans 2 to 6 and the picture replaces all four
        // characters of the code.
        assertEquals(2, body.getSpanStart(faces[0]));
        assertEquals(6, body.getSpanEnd(faces[0]));

        row(feed, 1).findViewById(R.id.ll_comment).performClick();
        AppDriver.click(main, R.id.iv_biaoqing);
        ViewPager pages = (ViewPager) ((ViewGroup) main.findViewById(R.id.ll_facechoose)).getChildAt(0);
        GridView first = (GridView) pages.getChildAt(0);
        // The first face on the first page is the one whose code is "[微笑]"; picking it inserts the
        // code, not a picture, into the input.
        first.performItemClick(null, 0, 0);
        EditText input = (EditText) main.findViewById(R.id.sign_et);
        assertEquals("[微笑]", input.getText().toString());
        AppDriver.click(main, R.id.bt_send);
        // The server copy of the comment keeps the raw code, while the feed below shows it as a
        // picture with the same text underneath.
        assertEquals("[微笑]", new AVQuery<AVObject>("Comment").whereEqualTo("owner", me).getFirst().getString("text"));
        Spanned shown = (Spanned) comment(row(feed, 1), 1).getText();
        assertEquals("张三 : [微笑]", shown.toString());
        assertEquals(1, shown.getSpans(0, shown.length(), ImageSpan.class).length);
    }

    /** Publishing refuses an empty post, over-long and third tags, asks before dropping a draft, and sends a non-VIP over the daily limit to the VIP page. */
    @Test
    public void publishChecks() {
        // The reader has already posted 3 articles today, which the last step relies on to put a
        // non-VIP over the daily limit.
        reader("13800000001", "张三", 1, "dayArticleCount", 3, "lastArticleCreatedAt", new Date());
        PublishedActivity publish = AppDriver.start(PublishedActivity.class);
        EditText body = (EditText) publish.findViewById(R.id.dt_et);
        View send = publish.findViewById(R.id.activity_selectimg_send);

        // A body of only spaces counts as empty.
        body.setText("   ");
        send.performClick();
        AppDriver.idle();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());

        // The first tag has 6 characters, one over the limit of five. "一" and "二" are accepted,
        // and "三" would be a third tag.
        for (String tag : new String[]{"太长的标签了", "一", "二", "三"}) {
            AppDriver.click(publish, R.id.iv_bq);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The guard skips typing when the latest dialog is not showing, as for the third tag,
            // which is answered only with a toast.
            if (dialog.isShowing()) {
                ((EditText) dialog.findViewById(R.id.et_restinfo_pop_tel_content)).setText(tag);
                dialog.findViewById(R.id.my_dialog_right).performClick();
                AppDriver.idle();
            }
            if (tag.length() > 5) {
                assertEquals("标签不能超过五个字", ShadowToast.getTextOfLatestToast());
                // A rejected tag leaves its dialog open, so the test closes it before the next
                // round.
                dialog.dismiss();
            }
        }
        assertEquals("最多添加二个标签", ShadowToast.getTextOfLatestToast());
        assertEquals("#一", text(publish.getWindow().getDecorView(), R.id.tv_bq1));
        assertEquals("#二", text(publish.getWindow().getDecorView(), R.id.tv_bq2));

        body.setText("第四条");
        // A non-empty draft makes back ask before leaving. The right button of that dialog keeps
        // the user on the page.
        publish.findViewById(R.id.viewBack).performClick();
        Dialog leave = ShadowDialog.getLatestDialog();
        assertEquals("您编辑的动态还没发布,确认要取消发布么?", text(leave.getWindow().getDecorView(), R.id.my_dialog_content));
        leave.findViewById(R.id.my_dialog_right).performClick();
        assertTrue(!publish.isFinishing());

        send.performClick();
        // The limit check answers asynchronously, so the test polls until the dialog offering
        // membership appears.
        AppDriver.waitUntil(() -> "开通会员".equals(AppDriver.dialogText(R.id.my_dialog_right)));
        AppDriver.dialogButton(R.id.my_dialog_right).performClick();
        assertEquals(VipCenterActivity.class.getName(),
                shadowOf(publish).getNextStartedActivity().getComponent().getClassName());
        // No article was seeded in this test, so a count of 0 proves that neither refused send
        // stored a post.
        assertEquals(0, countArticles());
    }

    /**
     * Count of Article objects on the server. A checked AVException is rethrown as an
     * AssertionError, so the test fails and keeps the cause.
     */
    private static int countArticles() {
        try {
            return new AVQuery<AVObject>("Article").count();
        } catch (AVException e) {
            throw new AssertionError(e);
        }
    }
}
