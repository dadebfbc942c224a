/*
 * Drives the footer bar of a dynamic list entry, with praise, share and comment buttons and their
 * counts. The host sets the adapter, the emoji popup and the entry, then calls notifyDataChanged
 * to fill in the counts and highlight each icon whose list contains the current user. Taps go
 * through onClick to praise, share or comment. praise and setShare change the entry's lists and
 * counts locally first, send the change to the cloud backend in the background, then call
 * adapter.notifyDataSetChanged so the list redraws. The entry, adapter and popup must all be set
 * before any tap.
 */
package galmeto.imzhimai.com.zhimai.view.dynamic;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVACL;
import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FunctionCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.GalmeTo;
import galmeto.imzhimai.com.zhimai.activity.message.ShareMsgListActivity;
import galmeto.imzhimai.com.zhimai.adapter.BaseListAdapter;
import galmeto.imzhimai.com.zhimai.bean.dt.dDynamicEntity;
import galmeto.imzhimai.com.zhimai.bean.dt.dOwnerEntity;
import galmeto.imzhimai.com.zhimai.commen.OpenShareSdk;
import galmeto.imzhimai.com.zhimai.dt.DynamicEmojiPopwindow;
import galmeto.imzhimai.com.zhimai.dt.DynamicUtils;

/**
 * 动态列表项底部评论模块view
 */
public class DynamicStatusView extends LinearLayout implements View.OnClickListener {
    private Context mContext;
    private LinearLayout ll_praise, ll_share, ll_comment;
    private ImageView iv_praise, iv_share, iv_comment;
    private TextView tv_praise, tv_share, tv_comment;
    private DynamicEmojiPopwindow popwindow;
    private dDynamicEntity entity;
    /**
     * praise and setShare call this adapter after each local change, so setAdapter must come
     * before any praise or share tap.
     */
    private BaseListAdapter adapter;

    private int position;

    public DynamicStatusView(Context context) {
        super(context);
        mContext = context;
        initalizeView();
    }

    public DynamicStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initalizeView();
    }

    public DynamicStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initalizeView();
    }

    public void initalizeView() {
        LayoutInflater.from(mContext).inflate(R.layout.dynamic_status_view, this);
        ll_praise = (LinearLayout) findViewById(R.id.ll_praise);
        ll_share = (LinearLayout) findViewById(R.id.ll_share);
        ll_comment = (LinearLayout) findViewById(R.id.ll_comment);

        iv_praise = (ImageView) findViewById(R.id.iv_praise);
        iv_share = (ImageView) findViewById(R.id.iv_share);
        iv_comment = (ImageView) findViewById(R.id.iv_comment);

        tv_praise = (TextView) findViewById(R.id.tv_praise);
        tv_share = (TextView) findViewById(R.id.tv_share);
        tv_comment = (TextView) findViewById(R.id.tv_comment);

        initalizeListener();
    }

    public void initalizeListener() {
        ll_praise.setOnClickListener(this);
        ll_share.setOnClickListener(this);
        ll_comment.setOnClickListener(this);
    }

    public void setAdapter(BaseListAdapter adapter) {
        this.adapter = adapter;
    }

    public void initalizeData(dDynamicEntity entity) {
        this.entity = entity;
    }

    public void notifyDataChanged() {
        // A null entry makes this method do nothing, so the texts and icons from earlier stay as
        // they were.
        if (null!=entity){
        // The praise count is the size of the id list, or "0" when the list is null; the share and
        // comment counts come from stored counters.
        String zanCount = "0";
        if (null != entity.zanUserIdList) {
            zanCount = entity.zanUserIdList.size() +"";
        }
        tv_praise.setText(zanCount);

        tv_share.setText(entity.shareCount+"");

        tv_comment.setText(entity.commentCount + "");

        // This needs a logged-in user; the id is checked against each list to decide which icon is
        // highlighted.
        String myObjectId = AVUser.getCurrentUser().getObjectId();

        if (null != entity.zanUserIdList && entity.zanUserIdList.size() > 0 && entity.zanUserIdList.contains(myObjectId)) {
            iv_praise.setImageResource(R.drawable.icon_dianzan_small);
        } else {
            iv_praise.setImageResource(R.drawable.icon_dianzan);
        }

        if (null != entity.shareUserIdList && entity.shareUserIdList.size() > 0 && entity.shareUserIdList.contains(myObjectId)) {
            iv_share.setImageResource(R.drawable.icon_zhuanfa_small);
        } else {
            iv_share.setImageResource(R.drawable.icon_zhuanfa);
        }

        // isMyComment is only reached when commentSnapshot is non-empty, because it loops over
        // that list without a null check.
        if (null != entity.commentSnapshot && entity.commentSnapshot.size() > 0 && isMyComment(myObjectId)) {
            iv_comment.setImageResource(R.drawable.icon_pinglun_highlight);
        } else {
            iv_comment.setImageResource(R.drawable.icon_pinglun);
        }
      }

    }

    /**
     * Scans every entry, returning true if any entry's owner has the given id.
     */
    public boolean isMyComment(String myObjectId){
        boolean result = false;
        for (int i=0;i<entity.commentSnapshot.size();i++){
            // Each comment's owner must be non-null, since getObjectId is called on it directly.
            if (entity.commentSnapshot.get(i).owner.getObjectId().equals(myObjectId)){
                result = true;
            }
        }
        return result;
    }

    public void setPopwindow(DynamicEmojiPopwindow popwindow) {
        this.popwindow = popwindow;
    }

    public void praise() {
        // This works as a toggle: if the current user's id is already in zanUserIdList the praise
        // is withdrawn, otherwise it is added.
        if (null != entity.zanUserIdList && entity.zanUserIdList.size() > 0 && entity.zanUserIdList.contains(AVUser.getCurrentUser().getObjectId())) {
            //本地取消点赞显示
            entity.zanUserIdList.remove(AVUser.getCurrentUser().getObjectId());
            dOwnerEntity owner = new dOwnerEntity();
            owner.fromAVUser(AVUser.getCurrentUser());
            // A new dOwnerEntity is removed here, so whether the snapshot entry actually goes away
            // depends on how dOwnerEntity defines equals.
            entity.zanUserSnapshot.remove(owner);

            //执行云代码取消点赞
            Map<String, Object> mapZan = new HashMap<>();
            mapZan.put("articleId", entity.objectId);
            // The cloud function gets only the article id; a failure is just printed, and the
            // local withdrawal is not undone.
            AVCloud.callFunctionInBackground("unzanArticle", mapZan, new FunctionCallback<Object>() {
                @Override
                public void done(Object o, AVException e) {
                    if (e != null) {
                        //取消点赞出错,仅打印
                        e.printStackTrace();
                    }
                }
            });
        } else {
            // Both lists are created on demand so the adds below work on an entry that has never
            // been praised.
            if (null == entity.zanUserIdList) {
                entity.zanUserIdList = new ArrayList<>();
            }
            if (null == entity.zanUserSnapshot){
                entity.zanUserSnapshot = new ArrayList<>();
            }
            //本地点赞显示
            entity.zanUserIdList.add(AVUser.getCurrentUser().getObjectId());

            dOwnerEntity owner = new dOwnerEntity();
            owner.fromAVUser(AVUser.getCurrentUser());
            entity.zanUserSnapshot.add(owner);

            //执行点赞
            AVACL avacl = new AVACL();
            // Anyone may read the Zan record, but only the current user may write it.
            avacl.setPublicReadAccess(true);
            avacl.setWriteAccess(AVUser.getCurrentUser().getObjectId(), true);
            // 保存zan
            AVObject avZan = new AVObject("Zan");
            avZan.setACL(avacl);

            // This builds a pointer to the Article by its objectId without fetching the article.
            avZan.put("article", AVObject.createWithoutData("Article", entity.objectId));
            avZan.put("owner", AVUser.getCurrentUser());
            // saveEventually queues the save for when the network is available, so the local
            // display changes before the server does.
            avZan.saveEventually();
        }

        // Redrawing the whole list lets every view bound to this entry show the new counts and
        // names.
        adapter.notifyDataSetChanged();
    }

    public void share() {
        AVFile avatar= entity.owner.getAVFile("profile");
        String shortId=entity.shortId;
        String content=entity.text;
        // The share link comes from the online config param "articleShareUrl", with {shortId} and
        // {user.zm} filled in; the replace calls need that param to be present.
        String urlMyWeb =AVAnalytics.getConfigParams(mContext, "articleShareUrl");
        urlMyWeb= urlMyWeb.replace("{shortId}",shortId);
        urlMyWeb= urlMyWeb.replace("{user.zm}",AVUser.getCurrentUser().get("zm").toString());
        String imageUrl ="http://m.app.example/img/logo.png";
        // When the entry's owner has a "profile" file, a 300x300 thumbnail of it replaces the
        // default image.
        if (null!=avatar){
            imageUrl=avatar.getThumbnailUrl(true,300,300);
        }
        // This is a final copy so the anonymous callback can read the image URL.
        final String imageUrlShare = imageUrl;
        OpenShareSdk.showShare(mContext, "直脉动态", urlMyWeb, content, imageUrl, new OpenShareSdk.ShareResultMyCallBack() {
            @Override
            public void isCickZhimai(int type) {
                // Types 1 to 3 each show their own toast, and every type except 4 is recorded
                // through setShare. Type 4 instead opens ShareMsgListActivity and records nothing
                // here.
                if (type != 4) {
                    //朋友、朋友圈、QQ
                    if (type == 1) {
                        Toast.makeText(mContext, "分享微信好友成功", Toast.LENGTH_SHORT).show();
                    } else if (type == 2) {
                        Toast.makeText(mContext, "分享微信朋友圈成功", Toast.LENGTH_SHORT).show();
                    } else if (type == 3) {
                        Toast.makeText(mContext, "分享QQ成功", Toast.LENGTH_SHORT).show();
                    }
                    setShare(type);
                } else {
                    // This static field keeps a reference to the view that started the share, so
                    // it always holds the view from the most recent type-4 share.
                    GalmeTo.dsv = DynamicStatusView.this;
                    String articleId = entity.objectId;
                    String iconUrl = imageUrlShare;
                    String name = entity.owner.name;
                    String companyAndCity = DynamicUtils.getCL(entity.owner);
                    String msg = entity.text;

                    Intent intent = new Intent(mContext, ShareMsgListActivity.class);
                    intent.putExtra("type", 1);
                    intent.putExtra("articleId", articleId);
                    intent.putExtra("iconUrl", iconUrl);
                    // The message is laid out as "name | company-and-location text", built from
                    // the owner's fields and the entry's text.
                    intent.putExtra("msg",name + " | " + companyAndCity + " " + msg);

                    mContext.startActivity(intent);
                }
            }
        });

    }

    public void comment() {
        // The popup must be set first; it gets the adapter so it can refresh the list after a
        // comment.
        popwindow.setAdapter(adapter);
        popwindow.showEmojiEdite("", entity,false,0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_share:
                share();
                break;
            case R.id.ll_comment:
                comment();
                break;
            case R.id.ll_praise:
                praise();
                break;
        }
    }

    /**
     * Saves a Share record with the share type, then updates the entry locally and redraws the
     * list.
     */
    public void setShare(int type){
        //引用objectId
        AVObject avShare = new AVObject("Share");

        avShare.put("owner",AVUser.getCurrentUser());
        avShare.put("article",AVObject.createWithoutData("Article",entity.objectId));
        avShare.put("type",type);
        avShare.saveEventually();

        //本地设置分享数加一
        int countShare=entity.shareCount+1;
        //本地设置分享用户列表
        if (null != entity.shareUserIdList && entity.shareUserIdList.size() > 0) {
            if (!entity.shareUserIdList.contains(AVUser.getCurrentUser().getObjectId())) {
                entity.shareUserIdList.add(AVUser.getCurrentUser().getObjectId());
                dOwnerEntity owner = new dOwnerEntity();
                owner.fromAVUser(AVUser.getCurrentUser());
                entity.shareUserSnapshot.add(owner);
            }
        } else {
            // A null or empty id list is replaced with a new list holding only the current user.
            entity.shareUserIdList = new ArrayList<>();
            entity.shareUserIdList.add(AVUser.getCurrentUser().getObjectId());

            dOwnerEntity owner = new dOwnerEntity();
            owner.fromAVUser(AVUser.getCurrentUser());
            entity.shareUserSnapshot.add(owner);
        }
        entity.shareCount=countShare;
        adapter.notifyDataSetChanged();
    }

}
