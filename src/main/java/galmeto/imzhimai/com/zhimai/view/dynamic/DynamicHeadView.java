/*
 * Fills the header row of one feed entry from the owner of list[position]: avatar, VIP badge and
 * level icon, display name, industry and company name, relative creation time and location.
 * Tapping the row opens the owner's profile screen, using the owner id stored as the view's tag.
 * In the feed (showPlace equal to DYNAMIC), entries by other users get a close button that opens a
 * lose-interest popup. When that popup reports success, every entry by that owner is removed from
 * the shared list and the adapter is refreshed. setCompanyData must be called before
 * initlaizeData, or the company lookup falls back to the default label.
 */
package galmeto.imzhimai.com.zhimai.view.dynamic;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.people.PeopleMsgActivity;
import galmeto.imzhimai.com.zhimai.adapter.BaseListAdapter;
import galmeto.imzhimai.com.zhimai.bean.dt.dDynamicEntity;
import galmeto.imzhimai.com.zhimai.bean.dt.dOwnerEntity;
import galmeto.imzhimai.com.zhimai.db.greendao.cCompanys;
import galmeto.imzhimai.com.zhimai.dialog.DynamicLoseInterestPopupWindow;
import galmeto.imzhimai.com.zhimai.dt.DynamicUtils;
import galmeto.imzhimai.com.zhimai.utils.ToolDateTime;
import galmeto.imzhimai.com.zhimai.view.roundimageview.RoundedImageView;

public class DynamicHeadView extends LinearLayout implements View.OnClickListener,
        DynamicLoseInterestPopupWindow.LostInterestListener{

    private RelativeLayout rl_close_dynamic;
    private RoundedImageView iv_avatar;
    private ImageView fragment_myself_ic_vip;
    private ImageView iv_vip_level;
    private TextView tv_owner_name;
    private TextView tv_company_type;
    private TextView tv_release_time;
    private TextView tv_company_name;
    private TextView tv_city_and_province;
    private TextView tv_time;
    /**
     * Known companies, set by setCompanyData and matched by object id against the owner's company.
     */
    private List<cCompanys> company;
    private int position;

    /**
     * Values for showPlace; only DYNAMIC is checked in this class, to decide whether the close
     * button appears.
     */
    public static int DYNAMIC = 3;
    public static int COLLCTION = 4;

    /**
     * 是否是新用户
     */
    private boolean isNewPeople = false;

    /**
     * Adapter notified after lostInterestStatu removes entries from list.
     */
    private BaseListAdapter adapter;

    /**
     * 不感兴趣弹出框
     */
    private DynamicLoseInterestPopupWindow popupWindow;

    /**
     * 数据集合
     */
    private ArrayList<dDynamicEntity> list;

    /**
     * 显示位置
     */
    private int showPlace;

    /**
     * 是否正在滑动
     */
    private boolean isScrolling;

    private Context mContext;
    public DynamicHeadView(Context context) {
        super(context);
        this.mContext = context;
        initalizeView();
    }

    public DynamicHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initalizeView();
    }

    public DynamicHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initalizeView();
    }

    public void initalizeView(){
        LayoutInflater.from(mContext).inflate(R.layout.dynamic_head_view, this);
        rl_close_dynamic=(RelativeLayout)findViewById(R.id.rl_close_dynamic);
        iv_avatar=(RoundedImageView)findViewById(R.id.iv_avatar);
        fragment_myself_ic_vip=(ImageView)findViewById(R.id.fragment_myself_ic_vip);
        iv_vip_level=(ImageView)findViewById(R.id.iv_vip_level);
        tv_owner_name=(TextView)findViewById(R.id.tv_owner_name);
        tv_company_type=(TextView)findViewById(R.id.tv_company_type);
        tv_release_time=(TextView)findViewById(R.id.tv_release_time);
        tv_company_name=(TextView)findViewById(R.id.tv_company_name);
        tv_city_and_province=(TextView)findViewById(R.id.tv_city_and_province);
        tv_time=(TextView)findViewById(R.id.tv_time);
        // The whole row is its own click listener; onClick reads the owner id tag that
        // initlaizeData sets, so a tap before that call passes no id.
        setOnClickListener(this);
    }

    public void setNewPeople(boolean isNewPeople){
        this.isNewPeople = isNewPeople;
    }
    /**
     * Needs a logged-in current user and a valid position in list; the list reference is kept so
     * lostInterestStatu can edit it later.
     */
    public void initlaizeData(BaseListAdapter adapter, int position, ArrayList<dDynamicEntity> list, int showPlace){
        this.adapter = adapter;
        this.position = position;
        this.list = list;
        this.showPlace = showPlace;
        dOwnerEntity ownerEntity = list.get(position).owner;
        if (!AVUser.getCurrentUser().getObjectId().equals(ownerEntity.getObjectId()) && showPlace == DYNAMIC){
            rl_close_dynamic.setVisibility(View.VISIBLE);
            // The owner is stored on the button so the click handler reads it from the clicked
            // view.
            rl_close_dynamic.setTag(ownerEntity);
            rl_close_dynamic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dOwnerEntity de = (dOwnerEntity) v.getTag();
                    popupWindow = new DynamicLoseInterestPopupWindow(mContext,de.getObjectId(),DynamicHeadView.this);
                    popupWindow.showPopupWindow(v);
                }
            });
        }else {
            rl_close_dynamic.setVisibility(View.GONE);
        }
        setTag(ownerEntity.getObjectId());
        String iamge = "";
        if (ownerEntity.profile != null){
            // Requests a 150 by 150 thumbnail; Glide shows the error drawable if loading fails.
            iamge = ownerEntity.profile.getThumbnailUrl(true, 150, 150);
        }
        Glide.with(mContext)
                .load(iamge)
                .error(R.drawable.fragment_people_back_list_icon)
                .crossFade()
                .into(iv_avatar);
        if(ownerEntity.vip){

            // Levels 1 and 2 share the first icon, and 3 and 4 the third; below 1 no image is set
            // here, so the view keeps whatever image it already had.
            switch (ownerEntity.vl) {
                case 1:
                    iv_vip_level.setImageResource(R.drawable.icon_vip_level1);
                    break;
                case 2:
                    iv_vip_level.setImageResource(R.drawable.icon_vip_level1);
                    break;
                case 3:
                    iv_vip_level.setImageResource(R.drawable.icon_vip_level3);
                    break;
                case 4:
                    iv_vip_level.setImageResource(R.drawable.icon_vip_level3);
                    break;
                case 5:
                    iv_vip_level.setImageResource(R.drawable.icon_vip_level5);
                    break;
                default:
                    break;
            }
            // Caps higher levels at the fifth icon, e.g. level 8 falls to default above and is set
            // here.
            if(ownerEntity.vl >= 5)
                iv_vip_level.setImageResource(R.drawable.icon_vip_level5);
            iv_vip_level.setVisibility(VISIBLE);
            fragment_myself_ic_vip.setVisibility(VISIBLE);
            tv_owner_name.setTextColor(mContext.getResources().getColor(R.color.name_vip));
        }else {
            iv_vip_level.setVisibility(GONE);
            tv_owner_name.setTextColor(mContext.getResources().getColor(R.color.black));
            fragment_myself_ic_vip.setVisibility(GONE);
        }

        // The name from DynamicUtils wins; the owner's raw name is used when it is null or empty.
        String name = DynamicUtils.getDisplayName(ownerEntity,mContext);
        if (name != null && !"".equals(name)){
            tv_owner_name.setText(name);
        }else{
            tv_owner_name.setText(ownerEntity.name);
        }

        // Without a company list or an owner company, the type shows the catch-all label also used
        // for type 5, and the company name is hidden.
        if (company == null || ownerEntity.company==null){
            tv_company_type.setText("综合其它");
            tv_company_type.setVisibility(View.VISIBLE);
            tv_company_name.setText("");
            tv_company_name.setVisibility(View.GONE);
        } else {
            // Each non-matching company before the match hides both views; a match shows them
            // again and stops the loop. With companies [A, B] and owner company B, the views hide
            // at A and show at B; with no match both stay hidden, and with an empty list they keep
            // their previous state.
            for (cCompanys c : company) {
                if (ownerEntity.company.getObjectId().equals(c.getObjectId())) {
                    tv_company_type.setVisibility(View.VISIBLE);
                    String industry = "";
                    // Type codes 0 to 5 map to an industry label; any other code leaves the label
                    // empty.
                    switch (c.getType()) {
                        case 0: industry = "直销行业"; break;
                        case 1: industry = "保险行业"; break;
                        case 2: industry = "线下商家"; break;
                        case 3: industry = "微商代理"; break;
                        case 4: industry = "投资金融"; break;
                        case 5: industry = "综合其它"; break;
                        default: break;
                    }
                    tv_company_type.setText(industry);
                    tv_company_name.setText(c.getSn());
                    tv_company_name.setVisibility(View.VISIBLE);
                    break;
                }
                tv_company_type.setVisibility(View.GONE);
                tv_company_name.setVisibility(View.GONE);
            }
        }
        // Creation time of the entry itself, formatted by ToolDateTime.formatFriendly.
        tv_release_time.setText(ToolDateTime.formatFriendly(list.get(position).createdAt));
        // Location shows only when a province exists, and the city is appended with no separator,
        // e.g. province P and city C give PC; a city without a province is not shown.
        if (ownerEntity.province == null || ownerEntity.province.equals("")) {
            tv_city_and_province.setVisibility(GONE);
        } else {
            String s = "";
            if (ownerEntity.city!=null && !"".equals(ownerEntity.city)){
                s = ownerEntity.city;
            }
            tv_city_and_province.setVisibility(View.VISIBLE);
            tv_city_and_province.setText(ownerEntity.province +s);
        }

        // The separate time field is cleared on every call.
        tv_time.setText("");
    }
    public void setCompanyData(List<cCompanys> company){
        this.company = company;
    }
    public void setScrolling(boolean isScrolling){
        this.isScrolling = isScrolling;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(mContext, PeopleMsgActivity.class);
        intent.putExtra("userId",(String)v.getTag());
        mContext.startActivity(intent);
    }

    @Override
    public void lostInterestStatu(boolean status,String lostUserId) {
        if(status){

            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).owner.getObjectId().equals(lostUserId) ){
                    list.remove(i);
                    i--;
                }
            }
            // Refreshes the adapter so the removed rows disappear.
            adapter.notifyDataSetChanged();
        }
    }
}
