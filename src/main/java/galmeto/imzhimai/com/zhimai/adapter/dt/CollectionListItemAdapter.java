/*
 * Builds one list row per feed entry and caches each built row by its position in lmap, so a
 * position is inflated and bound once and later calls return that same view instead of rebinding
 * convertView. Binding reads the entry's fields and also parses stored article and user records
 * from ArticleDataKeeper and ArticleRelatedUserDataKeeper as AVObjects, to get names, the vip
 * flag, related users and tags. Taps on delete, like, share, comment, the row body and an
 * over-long text are not handled here: each posts a Message with a Values code and the row
 * position to the handler passed in by the owner. Names, @mentions and #tags inside text become
 * TextSpanClick spans, which either post a tag message or show a toast. Two per-position maps hold
 * the expand state that the more button reads and changes.
 */
package galmeto.imzhimai.com.zhimai.adapter.dt;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.dynamic.BigImagePagerActivity;
import galmeto.imzhimai.com.zhimai.bean.dt.ArticleItemEntity;
import galmeto.imzhimai.com.zhimai.commen.Values;
import galmeto.imzhimai.com.zhimai.keeper.ArticleDataKeeper;
import galmeto.imzhimai.com.zhimai.keeper.ArticleRelatedUserDataKeeper;
import galmeto.imzhimai.com.zhimai.utils.CountStringCnAndOther;
import galmeto.imzhimai.com.zhimai.utils.DisplayUtil;
import galmeto.imzhimai.com.zhimai.utils.EmojiFaceConversionUtil;
import galmeto.imzhimai.com.zhimai.utils.TextViewHeightUtil;
import galmeto.imzhimai.com.zhimai.utils.ToolDateTime;
import galmeto.imzhimai.com.zhimai.utils.zxing.GetScreenWightHeight;
import galmeto.imzhimai.com.zhimai.view.dt.ArticleNoScrollGridView;
import galmeto.imzhimai.com.zhimai.view.dt.CommentNoScrollListView;
import galmeto.imzhimai.com.zhimai.view.dt.TextViewFixTouchConsume;

/**
 * ListView adapter whose rows are built once per position and kept, rather than recycled through
 * convertView.
 */
public class CollectionListItemAdapter  extends BaseAdapter {

    private Context mContext;
    private ArrayList<ArticleItemEntity> items;
    /**
     * Position to built row. Because getView only builds on a miss, a filled entry is returned
     * unchanged for as long as it stays here; swapping the map through setLmap, or removing
     * entries, makes getView build those positions again.
     */
    private HashMap<Integer, View> lmap = new HashMap<Integer, View>();
    /**
     * Receives every action message posted by rows and spans. msg.obj is the Integer row position,
     * except for REQUEST_TAG_ACTIVITY, where it is the tag text.
     */
    private Handler handler;

    public HashMap<Integer, View> getLmap() {
        return lmap;
    }

    public void setLmap(HashMap<Integer, View> lmap) {
        this.lmap = lmap;
    }

    public CollectionListItemAdapter(Handler handler, Context ctx, ArrayList<ArticleItemEntity> items) {
        this.mContext = ctx;
        this.items = items;
        this.handler = handler;
    }

    /**
     * Static, so one slot is shared by all instances. It is reassigned each time a row is built,
     * so it holds the CommentAdapter of the most recently built row, not of any given position.
     */
    public static CommentAdapter adapterCommen;

    public static CommentAdapter getCommentAdapter() {
        return adapterCommen;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView shows no rows instead of failing.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Unlike getCount, this does not guard against a null list or a position out of range.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift when entries are inserted or removed.
        return position;
    }

    /**
     * Per position: true when the text has at least 5 estimated lines and more than 400 units by
     * CountStringCnAndOther. A true value makes the more button post GO_DYNAMIC_MORE instead of
     * expanding in place.
     */
    private HashMap<Integer, Boolean> isOpenOrOtherMap = new HashMap<>();

    /**
     * Per position: true while tv_desc_short is the description view on show, false once the long
     * view or the detail hand-off has been chosen.
     */
    private HashMap<Integer, Boolean> isShowShortTextMap = new HashMap<>();

    /**
     * Set on every call, either to the new holder or to the cached row's tag.
     */
    private ViewHolder holder;


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Both flags are set when a row is first built; calls that return the cached row further
        // down keep them.
        holder = null;
        // Binding runs only on a cache miss. The incoming convertView is ignored, and a cached row
        // is never rebound, so later changes to items at that position stay off screen until the
        // entry leaves lmap.
        if (lmap.get(position) == null) {
            isOpenOrOtherMap.put(position, false);
            isShowShortTextMap.put(position, true);
            holder = new ViewHolder();
            // Inflated with no parent, so the ListView supplies the row's layout params when it
            // adds the view.
            convertView = View.inflate(mContext, R.layout.item_list_dynamic, null);
            holder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_city_and_province = (TextView) convertView.findViewById(R.id.tv_city_and_province);
            holder.bt_more = (Button) convertView.findViewById(R.id.bt_more);
            holder.fl_desc = (FrameLayout) convertView.findViewById(R.id.fl_desc);
            holder.tv_desc_short = (TextViewFixTouchConsume) convertView.findViewById(R.id.tv_desc_short);
            holder.tv_desc_long = (TextViewFixTouchConsume) convertView.findViewById(R.id.tv_desc_long);
            holder.gridview = (ArticleNoScrollGridView) convertView.findViewById(R.id.gridview);
            holder.commentList = (CommentNoScrollListView) convertView.findViewById(R.id.commentList);
            holder.iv_zan = (ImageView) convertView.findViewById(R.id.iv_zan);
            holder.iv_share = (ImageView) convertView.findViewById(R.id.iv_share);
            holder.iv_comment = (ImageView) convertView.findViewById(R.id.iv_comment);
            holder.tv_zan = (TextView) convertView.findViewById(R.id.tv_zan);
            holder.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);
            holder.tv_share = (TextView) convertView.findViewById(R.id.tv_share);
            holder.ll_zan = (LinearLayout) convertView.findViewById(R.id.ll_zan);
            holder.ll_comment = (LinearLayout) convertView.findViewById(R.id.ll_comment);
            holder.ll_share = (LinearLayout) convertView.findViewById(R.id.ll_share);
            holder.tv_zanUser1 = (TextView) convertView.findViewById(R.id.tv_zanUser1);
            holder.tv_shareUser1 = (TextView) convertView.findViewById(R.id.tv_shareUser1);
            holder.ll_zan_user = (LinearLayout) convertView.findViewById(R.id.ll_zan_user);
            holder.ll_share_user = (LinearLayout) convertView.findViewById(R.id.ll_share_user);
            holder.rl_root = (RelativeLayout) convertView.findViewById(R.id.rl_root);
            holder.tv_delet = (TextView) convertView.findViewById(R.id.tv_delet);
            holder.fragment_myself_ic_vip = (ImageView) convertView.findViewById(R.id.fragment_myself_ic_vip);
            // The row is cached before binding finishes, so a cache hit always gets the view that
            // this branch bound.
            lmap.put(position, convertView);
            convertView.setTag(holder);

            // The title is also the name compared against the current user just below.
            holder.tv_title.setText(items.get(position).getTitle());
            holder.tv_city_and_province.setText(items.get(position).getStrCityAndLocation());

            //判断这条是否是自己的？
            if (AVUser.getCurrentUser().getString("name").equals(items.get(position).getTitle())) {
                holder.tv_delet.setText("删除");
                holder.tv_delet.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Message msg = new Message();
                        // Deletion itself is left to the handler; this row only reports its
                        // position.
                        msg.what = Values.DELET_ARTICLE;
                        msg.obj = (position);
                        handler.sendMessage(msg);
                    }
                });
            }

            // Negative or zero counts show as 0 in the numeric label and the suffix.
            int countZan = 0;
            if (items.get(position).getZanCount() > 0) {
                countZan = items.get(position).getZanCount();
            }
            // The name list is built only when there are liker ids. The number shown is
            // getZanCount, not the list size, so the two can differ.
            if (items.get(position).getZanUserIds() != null && items.get(position).getZanUserIds().size() > 0) {
                holder.tv_zan.setText("" + countZan);
                String[] userZan = new String[items.get(position).getZanUserIds().size()];
                String[] userZanId = new String[items.get(position).getZanUserIds().size()];
                SpannableString ss = null;
                for (int z = 0; z < items.get(position).getZanUserIds().size(); z++) {
                    // Defaults keep the arrays usable if a lookup fails: the name stays "" and its
                    // span covers zero characters.
                    userZan[z] = "";
                    userZanId[z] = items.get(position).getZanUserIds().get(z);
                    try {
                        // Each liker id is resolved through the stored user record; any exception,
                        // such as a missing record, is caught and the name stays empty.
                        AVUser avuserZan = (AVUser) AVObject.parseAVObject(ArticleRelatedUserDataKeeper.
                                getCommenSpanUserData(mContext, items.get(position).getZanUserIds().get(z)));
                        userZan[z] = avuserZan.get("name").toString();
                        userZanId[z] = items.get(position).getZanUserIds().get(z);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Names are joined by "  、", which is three characters long, so each later name
                // starts 3 past the end of the one before. Example: "Ann" and "Bo" give "Ann
                // 、Bo", with spans 0 to 3 and 6 to 8.
                if (items.get(position).getZanUserIds().size() == 1) {
                    ss = new SpannableString(userZan[0]);
                    ss.setSpan(new TextSpanClick(userZanId[0]), 0, userZan[0].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (items.get(position).getZanUserIds().size() == 2) {
                    ss = new SpannableString(userZan[0] + "  、" + userZan[1]);
                    ss.setSpan(new TextSpanClick(userZanId[0]), 0, userZan[0].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss.setSpan(new TextSpanClick(userZanId[1]), userZan[0].length() + 3, userZan[0].length() + 3 + userZan[1].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (items.get(position).getZanUserIds().size() >= 3) {
                    // At most three names are shown. With more than three ids, "等N人" is appended,
                    // with N from getZanCount; with five likers and a count of 5, "A  、B  、C等5人".
                    // Exactly three ids get no suffix.
                    String moreStr = "";
                    if (items.get(position).getZanUserIds().size() > 3) {
                        moreStr = "等" + countZan + "人";
                    }
                    ss = new SpannableString(userZan[0] + "  、" + userZan[1] + "  、" + userZan[2] + moreStr);
                    ss.setSpan(new TextSpanClick(userZanId[0]), 0, userZan[0].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss.setSpan(new TextSpanClick(userZanId[1]), userZan[0].length() + 3, userZan[0].length() + 3 + userZan[1].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // The third span starts after both names and both separators: len0 + 3 + len1
                    // + 3.
                    ss.setSpan(new TextSpanClick(userZanId[2]), userZan[0].length() + 3 + userZan[1].length() + 3, userZan[0].length() + 3 + userZan[1].length() + 3 + userZan[2].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                holder.tv_zanUser1.setText(ss);
                // Without a LinkMovementMethod the ClickableSpans would draw but never receive
                // taps.
                holder.tv_zanUser1.setMovementMethod(LinkMovementMethod.getInstance());
                // The name strip is made visible only here; rows without likers keep the layout's
                // visibility.
                holder.ll_zan_user.setVisibility(View.VISIBLE);
            } else {
                // With no liker ids the label is the plain word "赞" even if getZanCount is above
                // zero.
                holder.tv_zan.setText("赞");
            }
            //点赞
            holder.ll_zan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The like is posted to the handler; this cached row's count and names are not
                    // changed here.
                    Message msg = new Message();
                    msg.what = Values.ARTICLE_COMMENT_ZAN_MSG_WHAT;
                    msg.obj = (position);
                    handler.sendMessage(msg);
                    //动画
                    Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.anim_zan);
                    v.startAnimation(animation);
                }
            });


            // Share display follows the like block step for step, using getShareCount and
            // getShareUserIds.
            int countShare = 0;
            if (items.get(position).getShareCount() > 0) {
                countShare = items.get(position).getShareCount();
            }
            if (items.get(position).getShareUserIds() != null && items.get(position).getShareUserIds().size() > 0) {
                holder.tv_share.setText("" + countShare);
                String[] userShare = new String[items.get(position).getShareUserIds().size()];
                String[] userShareId = new String[items.get(position).getShareUserIds().size()];
                // Starts as an empty spannable, but every non-empty id list replaces it in one of
                // the branches below.
                SpannableString ss = new SpannableString("");
                for (int z = 0; z < items.get(position).getShareUserIds().size(); z++) {
                    userShare[z] = "";
                    userShareId[z] = items.get(position).getShareUserIds().get(z);
                    try {
                        AVUser avuserShare = (AVUser) AVObject.parseAVObject(ArticleRelatedUserDataKeeper.
                                getCommenSpanUserData(mContext, items.get(position).getShareUserIds().get(z)));
                        // A null parse result leaves the default empty name and the raw id in
                        // place.
                        if (avuserShare != null) {
                            userShare[z] = avuserShare.get("name").toString();
                            userShareId[z] = items.get(position).getShareUserIds().get(z);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (items.get(position).getShareUserIds().size() == 1) {
                    ss = new SpannableString(userShare[0]);
                    ss.setSpan(new TextSpanClick(userShareId[0]), 0, userShare[0].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (items.get(position).getShareUserIds().size() == 2) {
                    ss = new SpannableString(userShare[0] + "  、" + userShare[1]);
                    ss.setSpan(new TextSpanClick(userShareId[0]), 0, userShare[0].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss.setSpan(new TextSpanClick(userShareId[1]), userShare[0].length() + 3, userShare[0].length() + 3 + userShare[1].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (items.get(position).getShareUserIds().size() >= 3) {
                    String moreStr = "";
                    if (items.get(position).getShareUserIds().size() > 3) {
                        // The "等N人" suffix uses getShareCount, the same way the like list uses
                        // getZanCount.
                        moreStr = "等" + countShare + "人";
                    }
                    ss = new SpannableString(userShare[0] + "  、" + userShare[1] + "  、" + userShare[2] + moreStr);
                    ss.setSpan(new TextSpanClick(userShareId[0]), 0, userShare[0].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss.setSpan(new TextSpanClick(userShareId[1]), userShare[0].length() + 3, userShare[0].length() + 3 + userShare[1].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss.setSpan(new TextSpanClick(userShareId[2]), userShare[0].length() + 3 + userShare[1].length() + 3, userShare[0].length() + 3 + userShare[1].length() + 3 + userShare[2].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                holder.tv_shareUser1.setText(ss);
                holder.tv_shareUser1.setMovementMethod(LinkMovementMethod.getInstance());
                holder.ll_share_user.setVisibility(View.VISIBLE);
            } else {
                // No sharer ids gives the plain "分享" label.
                holder.tv_share.setText("分享");
            }
            //分享
            holder.ll_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message msg = new Message();
                    // Like the like tap, the share action is left entirely to the handler.
                    msg.what = Values.ARTICLE_SHARE_MSG_WHAT;
                    msg.obj = (position);
                    handler.sendMessage(msg);
                }
            });

            //评论
            int countComment = 0;
            if (items.get(position).getCommentCount() > 0) {
                countComment = items.get(position).getCommentCount();
            }
            // A count of zero or less shows the word "评论" instead of a number.
            if (countComment > 0) {
                holder.tv_comment.setText("" + countComment);
            } else {
                holder.tv_comment.setText("评论");
            }
            holder.ll_comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sets the shared static Values.REPLY_OWNER_HINT before posting, so code that
                    // reads it after this message sees the plain comment hint rather than whatever
                    // a previous action left there.
                    Values.REPLY_OWNER_HINT = "评论";
                    Message msg = new Message();
                    msg.what = Values.ARTICLE_COMMENT_MSG_WHAT;
                    msg.obj = (position);
                    handler.sendMessage(msg);
                }
            });


            // The creation date is shown in the friendly relative form from ToolDateTime.
            holder.tv_time.setText(ToolDateTime.formatFriendly(items.get(position).getCreateDate()));
            holder.iv_avatar.setImageResource(R.drawable.fragment_people_back_list_icon);
            // The placeholder is set first so the row never shows a stale image; getAvatar must be
            // non-null for this equals check.
            if (items.get(position).getAvatar().equals("")) {
                holder.iv_avatar.setImageResource(R.drawable.fragment_people_back_list_icon);
            } else {
                holder.iv_avatar.setImageResource(R.drawable.fragment_people_back_list_icon);
                // RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, halving memory use
                // for avatars that need no transparency.
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.drawable.fragment_people_back_list_icon)// 设置图片下载期间显示的图片
                        .showImageOnFail(R.drawable.fragment_people_back_list_icon)// 设置图片加载/解码过程中错误时候显示的图片
                        .cacheInMemory(true)// 设置下载的图片是否缓存在内存中
                        .cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .build();// 构建完成
                // Loads asynchronously; the placeholder stays until the bitmap arrives or stays on
                // failure.
                ImageLoader.getInstance().displayImage(items.get(position).getAvatar(), holder.iv_avatar,options);
            }

            holder.iv_avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                }
            });

            //vip标示
            holder.fragment_myself_ic_vip.setVisibility(View.GONE);
            try {
                // A missing article, owner or "vip" value throws here (unboxing a null Boolean
                // included), and the catch leaves the badge hidden.
                AVObject avArticle = AVObject.parseAVObject(ArticleDataKeeper.
                        getArticleData(mContext, items.get(position).getArticleIds()));
                AVUser avuser1 = (AVUser) avArticle.get("owner");
                if ((Boolean) avuser1.get("vip")) {
                    holder.fragment_myself_ic_vip.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Final so the grid click listener below can capture the full-size list.
            final ArrayList<String> imageUrls = items.get(position).getImageUrls();
            ArrayList<String> imageUrlsShort = items.get(position).getImageUrlsShort();

            // Entries with no image URLs hide the grid entirely.
            if (imageUrls == null || imageUrls.size() == 0) {
                if (holder.gridviewLl != null) {
                    holder.gridviewLl.setVisibility(View.GONE);
                }
                holder.gridview.setVisibility(View.GONE);
            } else {
                // A single image uses two columns instead of three, so it is drawn larger than in
                // a multi-image grid.
                if (imageUrls.size() == 1) {
                    holder.gridview.setNumColumns(2);
                    holder.gridview.setAdapter(new ArticleNoScrollGridAdapter(mContext, imageUrls, imageUrlsShort));
                } else {
                    holder.gridview.setNumColumns(3);
                    holder.gridview.setAdapter(new ArticleNoScrollGridAdapter(mContext, imageUrls, imageUrlsShort));
                }
            }

            // The listener's position parameter shadows the row position; it is the index of the
            // tapped image, handed to imageBrower with the full-size URLs.
            holder.gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    imageBrower(position, imageUrls);
                }
            });

            // Each comment adapter gets the handler and the row position, so replies posted from
            // it can be matched to this entry.
            adapterCommen = new CommentAdapter(mContext, items.get(position).getCommenBeanList(), R.layout.adapter_dynamic_comment_item, handler, position);
            holder.commentList.setAdapter(adapterCommen);

            // Parallel lists: arrayListAt[i] is the display name of arrayListAtUserIds[i], and the
            // mention loop below relies on that pairing.
            ArrayList<String> arrayListAt = new ArrayList<String>();
            ArrayList<String> arrayListAtUserIds = new ArrayList<String>();
            String articleId = items.get(position).getArticleIds();
            JSONArray jsonArrays = null;
            try {
                // The stored article supplies "relateUsers", a JSON object whose values each hold
                // an "objectId", and "tags", a JSON array. A failure here leaves jsonArrays null,
                // so no tags are added.
                AVObject avArticle = AVObject.parseAVObject(
                        ArticleDataKeeper.getArticleData(mContext, articleId));
                JSONObject avUserRelatedUserId = (JSONObject) avArticle.get("relateUsers");
                jsonArrays = (JSONArray) avArticle.get("tags");
                if (avUserRelatedUserId != null) {
                    Object[] objects = avUserRelatedUserId.values().toArray();
                    for (int m = 0; m < objects.length; m++) {
                        int[] is = new int[objects.length];
                        JSONObject jsonObject = (JSONObject) objects[m];
                        String userId = jsonObject.get("objectId").toString();
                        AVObject avUser = AVObject.parseAVObject(
                                ArticleRelatedUserDataKeeper.getCommenSpanUserData(mContext, userId));
                        // Related users whose record does not parse are skipped, so they get no
                        // mention span.
                        if (avUser != null) {
                            arrayListAtUserIds.add(userId);
                            String userName = avUser.get("name").toString();
                            arrayListAt.add(userName);
                        }
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                JSONObject avUserRelatedUserId = (JSONObject) AVObject.parseAVObject(
                        ArticleDataKeeper.getArticleData(mContext, articleId)).get("relateUsers");
                if (avUserRelatedUserId != null) {
                    Object[] objects = avUserRelatedUserId.values().toArray();
                    for (int m = 0; m < objects.length; m++) {
                        int[] is = new int[objects.length];
                        JSONObject jsonObject = (JSONObject) objects[m];
                        String userId = jsonObject.get("objectId").toString();
                        AVObject avUser = AVObject.parseAVObject(
                                ArticleRelatedUserDataKeeper.getCommenSpanUserData(mContext, userId));
                        if (avUser != null) {
                            arrayListAtUserIds.add(userId);
                            String userName = avUser.get("name").toString();
                            arrayListAt.add(userName);
                        }
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Each tag is appended as " #tag"; tags ["a","b"] give " #a #b" after the content.
            String tags = "";
            if (jsonArrays != null && jsonArrays.size() > 0) {
                for (int i = 0; i < jsonArrays.size(); i++) {
                    tags = tags + " #" + jsonArrays.get(i);
                }
            }
            // The text that spans are placed on is the content plus the tag suffix; all later
            // offsets come from this string after emoji conversion.
            String emojiStr = items.get(position).getContent() + tags;
            SpannableString spannable2;
            spannable2 = EmojiFaceConversionUtil.getInstace().getExpressionString(mContext, emojiStr);

            if (arrayListAt.size() > 0) {
                spannable2 = EmojiFaceConversionUtil.getInstace().getExpressionString(mContext, emojiStr);
                for (int i = 0; i < arrayListAt.size(); i++) {
                    String strS2 = spannable2.toString();
                    int start = 0;
                    int whitch = 0;
                    // Finds every "@name" for this user and spans each one. The search resumes one
                    // character past each hit and stops at -1; "@Al hi @Al" gets spans 0 to 3 and
                    // 7 to 10.
                    while (true) {
                        whitch = strS2.indexOf("@" + arrayListAt.get(i), start);
                        start = whitch + 1;
                        if (whitch != -1) {
                            spannable2.setSpan(new TextSpanClick(arrayListAtUserIds.get(i)),
                                    whitch, ("@" + arrayListAt.get(i)).length() + whitch, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } else {
                            break;
                        }
                    }
                }
            }
            //标签
            if (jsonArrays != null && jsonArrays.size() > 0) {
                // Tag spans are located by text search, so a "#tag" that also appears earlier in
                // the content gets the span at that earlier spot.
                String strS2 = spannable2.toString();
                int start = 0;
                if (jsonArrays.size() == 1) {
                    int whitch = strS2.indexOf("#" + jsonArrays.get(0), start);
                    spannable2.setSpan(new TextSpanClick("#" + jsonArrays.get(0)), whitch,
                            ("#" + jsonArrays.get(0)).length() + whitch, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    int whitch;
                    for (int i = 0; i < jsonArrays.size(); i++) {
                        if (i == 0) {
                            whitch = strS2.indexOf("#" + jsonArrays.get(0), start);
                            start = 0;
                            spannable2.setSpan(new TextSpanClick("#" + jsonArrays.get(0)), whitch,
                                    ("#" + jsonArrays.get(0)).length() + whitch, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } else {
                            // Each later tag is searched from where the previous tag is found; for
                            // "hi #a #b", "#a" is at 3, so "#b" is searched from 3 and found at 6.
                            start = strS2.indexOf("#" + jsonArrays.get(i - 1), start);
                            whitch = strS2.indexOf("#" + jsonArrays.get(i), start);
                            spannable2.setSpan(new TextSpanClick("#" + jsonArrays.get(i)), whitch,
                                    ("#" + jsonArrays.get(i)).length() + whitch, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                }
            }

            // Both views get the same spannable; only their visibility is switched by the more
            // button.
            holder.tv_desc_short.setText(spannable2);
            holder.tv_desc_long.setText(spannable2);

            holder.tv_desc_long.setVisibility(View.GONE);
            // The custom movement method is what lets the spans in these TextViews receive taps.
            holder.tv_desc_short.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
            holder.tv_desc_long.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());

            // Tapping anywhere on the row opens the detail flow through the handler.
            holder.rl_root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message msg = new Message();
                    msg.what = Values.GO_DYNAMIC_MORE;
                    msg.obj = (position);
                    handler.sendMessage(msg);
                }
            });

            // Estimates the line count by measuring one line ("一行") and the whole text at 16sp,
            // wrapped to the first value from getScreenHW.
            float eachTextHeight = TextViewHeightUtil.getHeight(mContext, "一行", DisplayUtil.sp2px(mContext, 16), GetScreenWightHeight.getScreenHW(mContext)[0]);
            float eachTotal = TextViewHeightUtil.getHeight(mContext, spannable2.toString(), DisplayUtil.sp2px(mContext, 16), GetScreenWightHeight.getScreenHW(mContext)[0]);

            int line;
            // A rounded-up division of total height by line height: 130 over 40 gives 3.25, which
            // is greater than 3, so 4 lines; 120 over 40 gives exactly 3.
            if (eachTotal / eachTextHeight > ((int) eachTotal) / ((int) eachTextHeight)) {
                line = ((int) eachTotal) / ((int) eachTextHeight) + 1;
            } else {
                line = ((int) eachTotal) / ((int) eachTextHeight);
            }
            // Fewer than 5 estimated lines needs no more button, and the row never hands off to
            // the detail screen.
            if (line < 5) {
                holder.bt_more.setVisibility(View.GONE);
                holder.tv_desc_long.setVisibility(View.GONE);
                isOpenOrOtherMap.put(position, false);
            } else {

                // Long texts over 400 counted units are sent to the detail screen rather than
                // expanded inline.
                if (CountStringCnAndOther.countNum(emojiStr) > 400) {
                    isOpenOrOtherMap.put(position, true);
                } else {
                    isOpenOrOtherMap.put(position, false);
                }
                holder.bt_more.setVisibility(View.VISIBLE);
                holder.tv_desc_long.setVisibility(View.GONE);
            }
            // the shared holder field points at the last bound row, so keep this row's holder
            final ViewHolder itemHolder = holder;
            holder.bt_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button works as a small state machine. A row flagged as over the limit
                    // sends GO_DYNAMIC_MORE; otherwise a shown short text switches to the long
                    // view, and a shown long text goes back to the short view and marks it as shown.
                    if (isShowShortTextMap.get(position) && !isOpenOrOtherMap.get(position)) {
                        itemHolder.tv_desc_short.setVisibility(View.GONE);
                        itemHolder.tv_desc_long.setVisibility(View.VISIBLE);
                        isShowShortTextMap.put(position, false);
                    } else {
                        if (isOpenOrOtherMap.get(position)) {
                            Message msg = new Message();
                            msg.what = Values.GO_DYNAMIC_MORE;
                            msg.obj = (position);
                            isShowShortTextMap.put(position, false);
                            handler.sendMessage(msg);
                        } else {
                            itemHolder.tv_desc_short.setVisibility(View.VISIBLE);
                            itemHolder.tv_desc_long.setVisibility(View.GONE);
                            isShowShortTextMap.put(position, true);
                        }
                    }

                    // The label toggles only on in-place expand and collapse; a row that hands off
                    // keeps its label.
                    if (!isOpenOrOtherMap.get(position)) {
                        toogleMoreButton(itemHolder.bt_more);
                    }
                }
            });
        } else {
            // A cache hit returns the built row unchanged; its listeners still capture the
            // position they were made with.
            convertView = lmap.get(position);
            holder = (ViewHolder) convertView.getTag();
        }
        return convertView;
    }


    /**
     * Opens the full-screen pager on the tapped image, passing the whole URL list and the start
     * index as extras.
     */
    protected void imageBrower(int position, ArrayList<String> urls2) {
        Intent intent = new Intent(mContext, BigImagePagerActivity.class);
        intent.putExtra("image_urls", urls2);
        intent.putExtra("image_index", position);
        mContext.startActivity(intent);
    }

    /**
     * One per built row, stored as the row's tag. gridviewLl is only read, under a null check.
     */
    class ViewHolder {
        private ImageView iv_avatar;
        private TextView tv_title;
        private FrameLayout fl_desc;
        private TextViewFixTouchConsume tv_desc_short;
        private TextViewFixTouchConsume tv_desc_long;
        private TextView tv_time;
        private ArticleNoScrollGridView gridview;
        private LinearLayout gridviewLl;
        private TextView tv_city_and_province;
        private ImageView iv_zan;
        private ImageView iv_share;
        private ImageView iv_comment;
        private TextView tv_zan;
        private TextView tv_comment;
        private TextView tv_share;
        private LinearLayout ll_zan;
        private LinearLayout ll_comment;
        private LinearLayout ll_share;
        private CommentNoScrollListView commentList;
        private Button bt_more;
        //点赞分享其他人用户名
        private TextView tv_zanUser1;
        private TextView tv_shareUser1;
        private LinearLayout ll_zan_user;
        private LinearLayout ll_share_user;
        private RelativeLayout rl_root;
        private TextView tv_delet;
        private ImageView fragment_myself_ic_vip;
    }


    /**
     * A span target whose id is either a user objectId or a "#tag" string, resolved in onClick.
     */
    private final class TextSpanClick extends ClickableSpan {
        private String id;

        public TextSpanClick(String id) {
            this.id = id;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Colour and no underline are set on every draw, after the default link styling is
            // applied.
            ds.setColor(mContext.getResources().getColor(R.color.danamic_reply_color));// 设置TextView上超链接字符串的颜色
            ds.setUnderlineText(false); // 去掉下划线
        }

        @Override
        public void onClick(View v) {
            // The id "详情" does nothing. Any id containing "#" is a tag: all '#' are removed, so
            // "#travel" posts "travel" as REQUEST_TAG_ACTIVITY. Any other id is treated as a user
            // id.
            if (!id.equals("详情")) {    //点击话题跳转
                if(id.indexOf("#")!=-1){
                    String tagClick=id.replace("#","");
                    Message msg = handler.obtainMessage();
                    msg.what= Values.REQUEST_TAG_ACTIVITY;
                    msg.obj=tagClick;
                    handler.sendMessage(msg);
                }else{
                    String msgStr = "";
                    try {
                        // The user name is read from the stored record; on failure the toast shows
                        // with an empty name.
                        AVUser avuserShare = (AVUser) AVObject.parseAVObject(ArticleRelatedUserDataKeeper.
                                getCommenSpanUserData(mContext, id));
                        msgStr = avuserShare.get("name").toString();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    Toast.makeText(mContext, "进入" + msgStr + "的个人信息页面", Toast.LENGTH_SHORT).show();
                }

            }

        }
    }

    /**
     * 全文和收起切换
     */
    private void toogleMoreButton(Button btn) {
        // The label must be a plain String or this cast throws. Any label other than "展开" becomes
        // "展开".
        String text = (String) btn.getText();
        // Matching uses equals, so any label other than exactly "展开" switches to "展开".
        String moreText = "展开";
        String lessText = "收起";
        if (moreText.equals(text)) {
            btn.setText(lessText);
        } else {
            btn.setText(moreText);
        }
    }

    /**
     * 测量TextView的高度
     */
    private boolean mesureDescription(TextView tv1, TextView tv2) {
        // Shows tv1 and hides tv2 when tv2 is taller, returning true; otherwise shows tv2.
        // getHeight is 0 before layout, so both are 0 on a view that has not been laid out yet,
        // and the else branch runs.
        boolean bool = false;
        int tc1 = tv1.getHeight();
        int tc2 = tv2.getHeight();
        if (tc2 > tc1) {
            tv1.setVisibility(View.VISIBLE);
            tv2.setVisibility(View.GONE);
            bool = true;
        } else {
            tv1.setVisibility(View.GONE);
            tv2.setVisibility(View.VISIBLE);
        }
        return bool;
    }


    /**
     * 测量TextView的高度
     */
    private int measureTextViewHeight(String text, int textSize, int deviceWidth) {
        // Measures a throwaway TextView that is never attached, so it has no effect on the list.
        TextView textView = new TextView(mContext);
        textView.setText(text);
        // COMPLEX_UNIT_PX means textSize is already in pixels; pass a value converted from sp, as
        // sp2px does above.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // AT_MOST caps the width so the text wraps at deviceWidth. With an UNSPECIFIED height
        // mode, the height grows with the number of lines.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(deviceWidth, View.MeasureSpec.AT_MOST);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        textView.measure(widthMeasureSpec, heightMeasureSpec);
        // The measured height covers every wrapped line of text at the given width.
        return textView.getMeasuredHeight();
    }
}
