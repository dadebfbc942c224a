/*
 * Renders the text of one dynamic post inside a list row, with collapse and expand, tag and
 * mention spans, and a long-press menu. initaLizeData stores the entity and the host list's data,
 * adapter and PullRecycler. notyfiDataChanged then builds a SpannableStringBuilder from the body
 * plus "#tag" suffixes, sets its spans and requests a layout. onLayout, guarded by flag, counts
 * the lines once per data change: it either fixes the row at five lines or posts InnerRunnable,
 * which toggles between collapsed and expanded through mState. A long press checks whether the
 * current AVUser owns the post: owners get a delete/copy menu, and others get a
 * copy/favorite/report menu whose favorite label comes from a background ArticleCollection query.
 * Both menus edit the shared mDataList at position and notify the adapter.
 */
package galmeto.imzhimai.com.zhimai.view;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.SaveCallback;

import java.util.List;
import java.util.Map;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.dynamic.ActivityDynamicMore;
import galmeto.imzhimai.com.zhimai.activity.dynamic.ReportActivityForDynamic;
import galmeto.imzhimai.com.zhimai.adapter.BaseListAdapter;
import galmeto.imzhimai.com.zhimai.bean.dt.dDynamicEntity;
import galmeto.imzhimai.com.zhimai.bean.dt.dOwnerEntity;
import galmeto.imzhimai.com.zhimai.dialog.MyCustomDialog;
import galmeto.imzhimai.com.zhimai.utils.EmojiFaceConversionUtil;
import galmeto.imzhimai.com.zhimai.utils.Utils;
import galmeto.imzhimai.com.zhimai.utils.dt.TextSpanClick;

/**
 * Acts as its own click and long-click listener for both child views, so onClick and onLongClick
 * branch on the view id.
 */
public class MyTextView extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {

    private Context mContext;

    private static final int COLLAPSIBLE_STATE_NONE = 0;  //不显示,直接把整个文本显示出来
    private static final int COLLAPSIBLE_STATE_SHRINKUP = 1;  //收起
    private static final int COLLAPSIBLE_STATE_SPREAD = 2;   //展开

    /**
     * Holds one of the three COLLAPSIBLE_STATE values. notyfiDataChanged resets it to SPREAD, so
     * the first posted InnerRunnable collapses the text.
     */
    private int mState;   //标示当前的模式

    private TextView tv_desc_short;  //简短的动态描述

    private Button bt_more;  //展开按钮

    private String shrinkup = "收起";   //缩小的提示

    private String spread = "查看详情";    //展开的提示

    /**
     * Collapsed height in lines. It is also the threshold: at or below it no toggle button is
     * shown.
     */
    private static final int DEFAULT_MAX_LINE_COUNT = 5;

    /**
     * onClick expands in place only while the text view reports fewer lines than this; longer
     * posts open the detail screen instead.
     */
    private static final int DEFAULT_MAX_UP_LINE_COUNT = 15;

    private String content;

    private List<String> tags;

    private Map<String,dOwnerEntity> relateUsers;

    /**
     * Sent as the articleId extra by toDynamicMore.
     */
    private String articelObjectId = ""; //动态的id

    /**
     * Latch for onLayout. false means the next layout pass must count the lines and pick a state.
     * onLayout sets it to true, so later passes, including those caused by its own changes, do
     * nothing.
     */
    private boolean flag;

    public MyTextView(Context context) {
        super(context);
        mContext = context;
        initalizeView();
    }

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initalizeView();
    }

    public MyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initalizeView();
    }

    /**
     * Inflates the layout with this view as parent and attaches it, so findViewById finds the
     * children. The short text takes both click and long click; the button takes only click.
     */
    public void initalizeView(){
        LayoutInflater.from(mContext).inflate(R.layout.my_text_view, this);
        tv_desc_short = (TextView) findViewById(R.id.tv_desc_short);
        bt_more = (Button) findViewById(R.id.bt_more);
        tv_desc_short.setOnLongClickListener(this);
        tv_desc_short.setOnClickListener(this);
        bt_more.setOnClickListener(this);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    //设置需要显示的数据
    public void initaLizeData(dDynamicEntity entity,List<dDynamicEntity> list,BaseListAdapter adapter,PullRecycler recycler,int showPlace){
        // Only stores references; nothing is drawn until notyfiDataChanged is called. The list,
        // adapter and recycler are shared with the host list and are edited by the menus below.
        this.entity = entity;
        this.content = entity.text;
        this.tags = entity.tags;
        this.relateUsers = entity.relateUsers;
        this.articelObjectId = entity.objectId;
        this.mDataList = list;
        this.adapter = adapter;
        this.recycler = recycler;

        // showPlace is compared with COLLCTION to decide whether un-favoriting also removes the
        // row from the list.
        this.showPlace = showPlace;
    }

    //修改数据以后需要调用的方法
    public void notyfiDataChanged(){
        // The button stays hidden until the posted InnerRunnable decides the text is long enough.
        bt_more.setVisibility(GONE);

        if(content != null && !"".equals(content)){
            // Starting in SPREAD with the latch cleared means that, if the text runs past five
            // lines, the next onLayout posts a toggle that lands in the collapsed SHRINKUP state.
            mState =  COLLAPSIBLE_STATE_SPREAD;
            flag = false;
            requestLayout();

            content = content.replace("\\s","");
            content = Utils.ToDBC(content);

            //把标签拼接到正文后面
            SpannableStringBuilder spannable = new SpannableStringBuilder("");
            // Tags are joined without separators. For tags a and bc the suffix is #a#bc, appended
            // after the body.
            String tagsStr = "";
            if(tags != null && tags.size() > 0){
                for(String tag : tags){
                    tagsStr += "#"+tag;
                }
            }
            SpannableString spannableString;
            // Emoji conversion runs only when both bracket characters appear somewhere in the
            // text.
            if(content.indexOf("[") != -1 && content.indexOf("]") != -1){

                spannableString = EmojiFaceConversionUtil.getInstace().getExpressionString(mContext,content);
            }else{
                spannableString = new SpannableString(content);
            }
            spannable.append(spannableString);
            spannable.append(tagsStr);

            int whitch;
            // Each mention key gets a span over its first occurrence in content, the text before
            // emoji conversion. The span carries "@" plus the user's objectId. Entries whose value
            // is null or not an AVObject are skipped.
            if(relateUsers != null && relateUsers.size() > 0){
                for(String key : relateUsers.keySet()){
                    whitch = content.indexOf(key,0);
                    if(relateUsers.get(key) != null && relateUsers.get(key) instanceof AVObject){
                        AVObject user = (AVObject) relateUsers.get(key);
                        spannable.setSpan(new TextSpanClick("@" + user.getObjectId(),mContext),whitch,
                                whitch + key.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }

            // Each tag span starts at the first "#tag" in the combined text. With body "x" and
            // tags a and bc the text is "x#a#bc", so the spans cover 1–3 and 3–6.
            if(tags != null && tags.size() > 0){
                for(String tag : tags){
                    whitch = spannable.toString().indexOf("#"+tag,0);
                    spannable.setSpan(new TextSpanClick("#"+tag,mContext),whitch,
                            whitch + ("#"+tag).length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            // Set once here so that the URLSpans read below come from the text the TextView holds.
            tv_desc_short.setText(spannable);

            //把链接替换成可点击的span
            CharSequence text1 = tv_desc_short.getText();
            if(text1 instanceof android.text.Spannable){
                int end = text1.length();
                Spannable sp = (Spannable) tv_desc_short.getText();
                URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
                // Each URLSpan found is copied onto the builder at the same range as a
                // TextSpanClick labelled "L" plus the URL, and the builder is then set again.
                for(URLSpan url : urls){
                    spannable.setSpan(new TextSpanClick("L"+url.getURL(),mContext),sp.getSpanStart(url),
                            sp.getSpanEnd(url),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }
            }
            tv_desc_short.setText(spannable);
        }else{
            // Null or empty text only clears the view; mState and flag keep their previous values.
            tv_desc_short.setText("");
        }
    }

    /**
     * Reassigned each time a menu opens. Each menu's click handlers dismiss whichever window this
     * field holds at that moment.
     */
    private PopupWindow popupWindow;
    private dDynamicEntity entity;
    private BaseListAdapter adapter;

    /**
     * Index into mDataList used by delete and un-favorite. It must be set through setPosition for
     * each bound row, otherwise it stays 0.
     */
    private int position; //被点击的位置
    private List<dDynamicEntity> mDataList;
    /**
     *  删除动态,清空回收站,收藏 =4
     */
    public static final int COLLCTION = 4;
    /**
     *动态
     */
    public static final int DYNAMIC = 3;
    private TextView tv_delete;
    private TextView tv_copy;
    private TextView tv_cancel;
    /**
     * COLLCTION or DYNAMIC, passed in through initaLizeData.
     */
    private int showPlace;
    private PullRecycler recycler;
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onClick(View v) {
        // Example: an eight-line post first shows five lines. Tapping the button clears the latch
        // and relayouts, and the posted InnerRunnable expands the text; the next tap collapses it
        // again.
        if (v.getId() == R.id.bt_more) {
            if (tv_desc_short.getLineCount() < DEFAULT_MAX_UP_LINE_COUNT){
                flag = false;
                requestLayout();
            }else{
                    toDynamicMore();
            }
        }else if(v.getId() == R.id.tv_desc_short){
                toDynamicMore();
        }
    }

    /**
     * Opens ActivityDynamicMore with isLocal set to false and the stored id as articleId.
     */
    public void toDynamicMore(){
        Intent intent = new Intent(mContext, ActivityDynamicMore.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isLocal", false);
        bundle.putString("articleId",articelObjectId);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // super runs first so the children are laid out and getLineCount reflects the current text
        // before the check.
        super.onLayout(changed, l, t, r, b);
        if (flag)
            return;
        flag = true;
        if(tv_desc_short.getLineCount() <= DEFAULT_MAX_LINE_COUNT ){
            // Five lines or fewer: mark the state NONE, hide the button and cap the text at five
            // lines, so the post stays fixed with no toggle.
            mState =  COLLAPSIBLE_STATE_NONE;
            bt_more.setVisibility(View.GONE);
            tv_desc_short.setMaxLines(DEFAULT_MAX_LINE_COUNT);
        }else {
            // Visibility and maxLines changes are posted rather than made inside this layout pass.
            // They trigger a new layout, which the latch then ignores.
            post(new InnerRunnable());
        }
    }

    /**
     * Flips between collapsed (five lines, button shows the spread text) and expanded (no line
     * limit, button shows the shrinkup text). In any other state it only makes the button visible.
     */
    class InnerRunnable implements Runnable {

        @Override
        public void run() {
            bt_more.setVisibility(View.VISIBLE);
            if (mState == COLLAPSIBLE_STATE_SPREAD) {
                tv_desc_short.setMaxLines(DEFAULT_MAX_LINE_COUNT);
                bt_more.setText(spread);
                mState = COLLAPSIBLE_STATE_SHRINKUP;
            } else if (mState == COLLAPSIBLE_STATE_SHRINKUP) {
                tv_desc_short.setMaxLines(Integer.MAX_VALUE);
                bt_more.setText(shrinkup);
                mState = COLLAPSIBLE_STATE_SPREAD;
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.tv_desc_short:
                // Compares the post owner's objectId with the logged-in AVUser's. A match opens
                // the delete menu; otherwise the favorite state is fetched first.
                if(entity.owner.getObjectId().equals(AVUser.getCurrentUser().getObjectId())){
                    deleteMyDynamic(position);
                }else {
                    queryIsCollection(tv_desc_short,entity,entity.objectId);
                }
                break;
        }
        // Returning true consumes the long press, so onClick, which opens the detail screen,
        // does not also fire when the finger lifts.
        return true;
    }

    /**
     * Must be called with the row's adapter position when the row is bound, because delete and
     * un-favorite index mDataList with it.
     */
    public void setPosition(int position){
        this.position = position;
    }

    /**
     * 删除我的动态
     */
    public void deleteMyDynamic(final int position){
        // Builds the owner menu from the shared four-row popup layout. The first text row and
        // iv_view1 are hidden, which leaves delete, copy and cancel.
        popupWindow = new PopupWindow(getContext());
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dynamic_popwidow, null);
        TextView textView = (TextView) view.findViewById(R.id.tv_popwindow1);
        textView.setVisibility(View.GONE);
        ImageView iv_view1 = (ImageView) view.findViewById(R.id.iv_view1);
        iv_view1.setVisibility(View.GONE);
        tv_delete = (TextView) view.findViewById(R.id.tv_popwindow2);
        tv_delete.setTag(position);
        tv_delete.setTextColor(getResources().getColor(R.color.yxl_red_color));
        tv_delete.setText("删除动态");
        tv_copy = (TextView) view.findViewById(R.id.tv_popwindow3);
        tv_copy.setText("拷贝");
        tv_cancel = (TextView) view.findViewById(R.id.tv_popwindow4);
        tv_cancel.setText("取消");
        tv_delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // This only asks for confirmation. The deletion runs in the left-button callback;
                // the right button just closes the dialog.
                new MyCustomDialog(mContext, R.style.MyDialog, "确认要删除此动态吗?", "删除", "取消", "提醒", new MyCustomDialog.DialogClickListener() {
                    @Override
                    public void onRightBtnClick(Dialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onLeftBtnClick(Dialog dialog) {
                        popupWindow.dismiss();

                        dialog.dismiss();
                        AVObject avObject = new AVObject("Article");
                        // Uses the position captured when the menu opened. The server object is
                        // deleted through deleteEventually on an Article holding only that
                        // objectId, then the row is dropped locally and the adapter refreshed
                        // without waiting for the server.
                        dDynamicEntity entity = mDataList.get(position);
                        avObject.setObjectId(entity.objectId);
                        avObject.deleteEventually();
                        avObject.deleteEventually();
                        mDataList.remove(position);
                        adapter.notifyDataSetChanged();
                    }
                }).show();
            }
        });
        tv_copy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the raw entity text without the appended tags, unlike the other menu's
                // copy item, which copies the displayed text.
                cmb.setText(entity.text);
                popupWindow.dismiss();
                Toast.makeText(mContext, "已复制", Toast.LENGTH_SHORT).show();
            }
        });
        tv_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // The window is full-screen, focusable and outside-touchable with a background drawable,
        // so touches outside its content dismiss it. It is shown at the bottom of the window that
        // holds the text view.
        popupWindow.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_transparent));
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setContentView(view);
        popupWindow.showAtLocation(tv_desc_short, Gravity.BOTTOM, 0, 0);
    }

    /**
     *
     * 查询是否已经收藏了该动态
     */
    public void queryIsCollection(final TextView v, final dDynamicEntity entity, String articelObjectId) {
        // Looks for an ArticleCollection row linking this article pointer to the current user; the
        // result decides the favorite label.
        AVQuery<AVObject> query = new AVQuery<>("ArticleCollection");
        query.whereEqualTo("article", AVObject.createWithoutData("Article", articelObjectId));
        query.whereEqualTo("owner", AVUser.getCurrentUser());
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                // On error no menu is shown. Only the first match is used.
                if (e != null) {
                    Toast.makeText(getContext(), "查询失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (list != null && list.size() > 0) {
                    copyCollegeReportDynamic(list.get(0),tv_desc_short,entity);
                }else {
                    copyCollegeReportDynamic(null,tv_desc_short,entity);
                }
            }
        });

    }

    /**
     * avObject is the existing ArticleCollection record, or null if the post is not yet favorited.
     * The same value decides both the label and what the favorite row does.
     */
    public void copyCollegeReportDynamic(final AVObject avObject, TextView v, final dDynamicEntity entity) {
        popupWindow = new PopupWindow(getContext());
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dynamic_popwidow, null);
        TextView tv_copy = (TextView) view.findViewById(R.id.tv_popwindow1);
        tv_copy.setText("拷贝");
        tv_copy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the displayed text, which includes the appended #tags.
                cmb.setText(tv_desc_short.getText().toString());
                Toast.makeText(getContext(), "已拷贝", Toast.LENGTH_SHORT).show();
                popupWindow.dismiss();
            }
        });
        final TextView tv_collection = (TextView) view.findViewById(R.id.tv_popwindow2);
        tv_collection.setTextColor(getResources().getColor(R.color.main_color));


        if (avObject == null) {
            tv_collection.setText("收藏");
        } else {
            tv_collection.setText("取消收藏");
        }
        tv_collection.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                if (avObject == null) {
                    // Favoriting creates a new ArticleCollection with article and owner pointers
                    // and reports the outcome of the background save in a toast.
                    AVObject avCollection = new AVObject("ArticleCollection");
                    avCollection.put("article", AVObject.createWithoutData("Article", entity.objectId));
                    avCollection.put("owner", AVUser.getCurrentUser());
                    avCollection.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(AVException e) {
                            if (e == null) {
                                Toast.makeText(getContext(), "已收藏", Toast.LENGTH_SHORT).show();
                            } else {
                                e.printStackTrace();
                                Toast.makeText(getContext(), "收藏失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else {
                    // In the collection list the row is removed locally, and an emptied list
                    // triggers a fresh pull refresh.
                    if (showPlace == COLLCTION) {
                        mDataList.remove(position);
                        adapter.notifyDataSetChanged();
                        if(mDataList == null || mDataList.size() == 0){
                            recycler.setRefresh();
                        }
                    }
                    // The toast appears right away rather than after the server delete completes.
                    avObject.deleteEventually();
                    Toast.makeText(getContext(), "取消收藏", Toast.LENGTH_SHORT).show();
                }
            }
        });
        TextView tv_report = (TextView) view.findViewById(R.id.tv_popwindow3);
        tv_report.setText("举报");
        tv_report.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent goReportActivityForDynamic = new Intent(mContext,ReportActivityForDynamic.class);
                // The report screen receives, as the Avobject extra, the toString of an Article
                // object that holds only the objectId, together with reportType 0.
                goReportActivityForDynamic.putExtra("Avobject",AVObject.createWithoutData("Article", entity.objectId).toString());
                goReportActivityForDynamic.putExtra("reportType",0);
                mContext.startActivity(goReportActivityForDynamic);
                popupWindow.dismiss();
            }
        });
        TextView tv_cancle = (TextView) view.findViewById(R.id.tv_popwindow4);
        tv_cancle.setText("取消");
        tv_cancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // Same window setup as the owner menu.
        popupWindow.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_transparent));
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setContentView(view);
        popupWindow.showAtLocation(tv_desc_short, Gravity.BOTTOM, 0, 0);
    }
}
