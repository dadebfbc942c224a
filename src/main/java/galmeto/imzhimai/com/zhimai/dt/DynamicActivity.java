/*
 * Shows a detail screen for one dynamic, taken from the static GalmeTo.dynamicEntity, as a
 * PullRecycler list of user rows. onCreate reads the entity, then findViews gets the views and
 * calls addAction, which wires click listeners and attaches DynamicActivityAdapter. The adapter's
 * getDataCount both counts the rows and points ownerList or commentList at the matching snapshot
 * list of the entity, and DynamicViewHolder.onBindViewHolder then reads rows from those lists.
 * TYPE is final and set to PARISE, so only the praise branch of either switch runs.
 */
package galmeto.imzhimai.com.zhimai.dt;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.BaseActivity;
import galmeto.imzhimai.com.zhimai.activity.GalmeTo;
import galmeto.imzhimai.com.zhimai.adapter.BaseListAdapter;
import galmeto.imzhimai.com.zhimai.bean.dt.dCommentEntity;
import galmeto.imzhimai.com.zhimai.bean.dt.dDynamicEntity;
import galmeto.imzhimai.com.zhimai.bean.dt.dOwnerEntity;
import galmeto.imzhimai.com.zhimai.callback.BaseViewHolder;
import galmeto.imzhimai.com.zhimai.view.DividerItemDecoration;
import galmeto.imzhimai.com.zhimai.view.MyLineaLayoutManager;
import galmeto.imzhimai.com.zhimai.view.PullRecycler;
import galmeto.imzhimai.com.zhimai.view.roundimageview.RoundedImageView;

/**
 * Detail screen for the dynamic held in GalmeTo.dynamicEntity. It lists the users who praised or
 * shared it, or its comments.
 */
public class DynamicActivity extends BaseActivity implements PullRecycler.OnRecylerRefreshListener{
    /**
     * Values TYPE may take: praise, share or comment.
     */
    private static final int PARISE = 0x00;
    private static final int SHARE = 0x01;
    private static final int COMMENT = 0x02;

    private LinearLayout ll_back,ll_more,ll_praise,ll_share,ll_comment;
    private PullRecycler pullRecycler;

    /**
     * Final, so getDataCount and onBindViewHolder always take the PARISE branch.
     */
    private final int TYPE=PARISE;  //点赞、分享、评论 的数据类型
    private DynamicActivityAdapter adapter;
    private dDynamicEntity entity;
    /**
     * Only a starting value; getDataCount replaces the reference with a snapshot list of the
     * entity.
     */
    private List<dOwnerEntity> ownerList = new ArrayList<>();
    private List<dCommentEntity> commentList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dynamic_activity);
        // Must be read before findViews, because the adapter attached there reads entity when it
        // counts rows.
        entity = GalmeTo.dynamicEntity;
        findViews();
    }

    @Override
    public void call(int callID, Object... args) {

    }

    @Override
    public void findViews() {
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_more = (LinearLayout) findViewById(R.id.ll_more);
        pullRecycler = (PullRecycler) findViewById(R.id.pullRecycler);
        ll_praise = (LinearLayout) findViewById(R.id.ll_praise);
        ll_share = (LinearLayout) findViewById(R.id.ll_share);
        ll_comment = (LinearLayout) findViewById(R.id.ll_comment);
        // addAction runs after the lookups, since it registers listeners on the views just found.
        addAction();
    }

    @Override
    public void addAction() {
        // The activity is the click listener for all five bars, and onClick dispatches on the view
        // id.
        ll_back.setOnClickListener(this);
        ll_more.setOnClickListener(this);
        ll_praise.setOnClickListener(this);
        ll_share.setOnClickListener(this);
        ll_comment.setOnClickListener(this);
        adapter = new DynamicActivityAdapter();
        pullRecycler.setRecyclerListener(this);
        pullRecycler.setLayoutManager(new MyLineaLayoutManager(DynamicActivity.this));
        pullRecycler.addItemDerection(new DividerItemDecoration(
                DynamicActivity.this, R.drawable.list_divider));
        pullRecycler.setAdpter(adapter);
    }

    @Override
    public void onClick(View v) {
        // Only ll_back has an action, which finishes the activity; the other ids break without
        // effect.
        switch (v.getId()){
            case R.id.ll_back:
                finish();
                break;
            case R.id.ll_praise:

                break;
            case R.id.ll_share:
                break;
            case R.id.ll_comment:
                break;
            case R.id.ll_more:
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh(int action) {
        switch (action){
            default:
                break;
        }
    }


    public void setListDataType(int type){

    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with AVAnalytics.onPause below so that analytics sees when this screen is in
        // front.
        AVAnalytics.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AVAnalytics.onPause(this);

    }

    public class DynamicActivityAdapter extends BaseListAdapter {

        @Override
        protected BaseViewHolder onNewPeopleViewHolder() {
            // Returns null; rows are built only by onCreadNormalViewHolder.
            return null;
        }

        @Override
        protected BaseViewHolder onCreadNormalViewHolder(ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false, so the recycler adds the row itself while the
            // parent's layout params still apply.
            View view = LayoutInflater.from(DynamicActivity.this).inflate(R.layout.dynamic_activity_share_item,parent,false);
            return new DynamicViewHolder(view);
        }

        @Override
        protected BaseViewHolder onAdvert(ViewGroup parent, int viewType) {
            return null;
        }

        @Override
        public int getDataCount() {
            // Has a side effect: besides the count, it repoints ownerList or commentList at the
            // entity's snapshot, so it must run before rows are bound.
            int dataCount = 0;
            switch (TYPE){
                case PARISE:
                    dataCount = entity.zanUserSnapshot.size();
                    // Clears the starting list only when it is not already the praise snapshot, so
                    // the snapshot itself is never emptied by this branch.
                    if (ownerList != entity.zanUserSnapshot) {
                        ownerList.clear();
                    }
                    ownerList = entity.zanUserSnapshot;

                    break;
                case SHARE:
                    dataCount = entity.shareUserSnapshot.size();
                    // Clears whatever ownerList points to, then points it at the share snapshot.
                    ownerList.clear();
                    ownerList=entity.shareUserSnapshot;
                    break;
                case COMMENT:
                    dataCount = entity.commentSnapshot.size();
                    // Same as the share case, for commentList and the comment snapshot.
                    commentList.clear();
                    commentList=entity.commentSnapshot;
                    break;
            }

            return dataCount;
        }
    }

    public class DynamicViewHolder extends BaseViewHolder {

        RoundedImageView iv_avatar;
        ImageView fragment_myself_ic_vip;

        TextView tv_owner_name,tv_release_time,tv_company_name,tv_city_and_province;

        public DynamicViewHolder(View itemView) {
            super(itemView);

            iv_avatar = (RoundedImageView) itemView.findViewById(R.id.iv_avatar);

            fragment_myself_ic_vip = (ImageView) itemView.findViewById(R.id.fragment_myself_ic_vip);
            tv_owner_name = (TextView) itemView.findViewById(R.id.tv_owner_name);
            tv_release_time = (TextView) itemView.findViewById(R.id.tv_release_time);

            tv_company_name = (TextView) itemView.findViewById(R.id.tv_company_name);
            tv_city_and_province = (TextView) itemView.findViewById(R.id.tv_city_and_province);
        }

        @Override
        public void onBindViewHolder(int position) {
            // The switch fills exactly one of the two entities, according to TYPE.
            dOwnerEntity ownerEntity = null;
            dCommentEntity commentEntity = null;
            switch (TYPE){
                case PARISE:
                    ownerEntity = ownerList.get(position);
                    break;
                case SHARE:
                    ownerEntity = ownerList.get(position);
                    break;
                case COMMENT:
                    commentEntity = commentList.get(position);
                    break;
            }

            // Only an owner entity fills the row; a comment entity picked above is not drawn by
            // this block.
            if (ownerEntity != null){
                // Loads a 150 by 150 thumbnail of the profile into the round avatar, with a
                // fallback image on error and a cross-fade.
                Glide.with(DynamicActivity.this).load(ownerEntity.profile.getThumbnailUrl(true, 150, 150)).error(R.drawable.fragment_people_back_list_icon).crossFade().into(iv_avatar);
                // Sets the badge both ways because holders are reused, so a badge from a VIP row
                // would otherwise stay on the next row.
                if (ownerEntity.vip) {
                    fragment_myself_ic_vip.setVisibility(View.VISIBLE);
                } else {
                    fragment_myself_ic_vip.setVisibility(View.GONE);
                }
                tv_owner_name.setText(ownerEntity.name);


            }
        }

        @Override
        public void onItimeClick(View view, int position) {

        }


    }
}
