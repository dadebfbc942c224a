/*
 * A popup that lets the current user pick, from six check boxes, the industries whose posts they
 * follow, and saves the choice. The constructor inflates the boxes, then checks them from the
 * user's "favs" list of integer codes; the position of each box in listcb is its code, so the
 * switch in initalizeData and the order the boxes are added must match. Every box shares one
 * change listener that keeps at least two boxes checked, and isInitalizeData mutes that rule while
 * the code itself sets states. The OK button turns checked positions back into codes and sends
 * them through DynamicModel, passing the refresh listener only when the set changed; the host
 * activity is dimmed while the popup shows.
 */
package galmeto.imzhimai.com.zhimai.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;

import java.util.ArrayList;
import java.util.List;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.callback.AVCloudCallback;
import galmeto.imzhimai.com.zhimai.model.DynamicModel;

/**
 * 动态选择行业
 */
public class DynamicIndustrySelectPopupWindow extends PopupWindow implements View.OnClickListener, PopupWindow.OnDismissListener, AVCloudCallback, CompoundButton.OnCheckedChangeListener {


    private CheckBox cb_direct_selling;
    private CheckBox cb_insurance;
    private CheckBox cb_investment_finance;
    private CheckBox cb_wx_business;
    private CheckBox cb_synthesisi_others;
    private CheckBox cb_offling_business;
    private Button bt_ok;
    private ImageView iv_close_industry_select;
    private LinearLayout ll_direct_selling;
    private LinearLayout ll_insurance;
    private LinearLayout ll_investment_finance;
    private LinearLayout ll_wx_business;
    private LinearLayout ll_offline_business;
    private LinearLayout ll_synthesis_others;
    private List<CheckBox> listcb = new ArrayList<>();
    private Activity mContext;
    private DynamicModel model;
    private IndustryDynamicLitener listener;
    /**
     * True while check states are being set from code, so onCheckedChanged does not enforce the
     * minimum.
     */
    private boolean isInitalizeData = true;

    /**
     * 行业选择变更后刷新动态的回调
     */
    public interface IndustryDynamicLitener {
        public void refreshDynamic();
    }


    public DynamicIndustrySelectPopupWindow(Context context, IndustryDynamicLitener listener) {
        this.listener = listener;
        mContext = (Activity) context;
        initalizeView();
        initalizeData();

    }


    public void initalizeData() {
        // Needs a current user; a null or empty list leaves the boxes as they are.
        List<Integer> list = AVUser.getCurrentUser().getList("favs");
        if (list != null && list.size() > 0) {
            isInitalizeData = true;
            // Boxes are cleared first so that codes missing from the list end up unchecked; the
            // flag set above stops the listener from checking them again.
            cb_direct_selling.setChecked(false);
            cb_insurance.setChecked(false);
            cb_offling_business.setChecked(false);
            cb_wx_business.setChecked(false);
            cb_investment_finance.setChecked(false);
            cb_synthesisi_others.setChecked(false);
            for (int i = 0; i < list.size(); i++) {
                switch (list.get(i)) {
                    case 0:
                        cb_direct_selling.setChecked(true);
                        break;
                    case 1:
                        cb_insurance.setChecked(true);
                        break;
                    case 2:
                        cb_offling_business.setChecked(true);
                        break;
                    case 3:
                        cb_wx_business.setChecked(true);
                        break;
                    case 4:
                        cb_investment_finance.setChecked(true);
                        break;
                    case 5:
                        cb_synthesisi_others.setChecked(true);
                        break;
                    // Codes outside 0 to 5 are ignored.
                    default:
                        break;
                }
            }
        }
        // Reset even when the list was empty, since the field starts out true.
        isInitalizeData = false;
    }

    public void initalizeView() {

        // Positions in listcb become the saved codes: direct selling 0, insurance 1, offline
        // business 2, wx business 3, investment finance 4, synthesis others 5.
        listcb.clear();

        View view = LayoutInflater.from(mContext).inflate(R.layout.dynamic_industry_select, null);
        ll_direct_selling = (LinearLayout) view.findViewById(R.id.ll_direct_selling);
        cb_direct_selling = (CheckBox) view.findViewById(R.id.cb_direct_selling);
        cb_direct_selling.setOnCheckedChangeListener(this);
        listcb.add(cb_direct_selling);

        ll_insurance = (LinearLayout) view.findViewById(R.id.ll_insurance);
        cb_insurance = (CheckBox) view.findViewById(R.id.cb_insurance);
        cb_insurance.setOnCheckedChangeListener(this);
        listcb.add(cb_insurance);

        ll_offline_business = (LinearLayout) view.findViewById(R.id.ll_offline_business);
        cb_offling_business = (CheckBox) view.findViewById(R.id.cb_offline_business);
        cb_offling_business.setOnCheckedChangeListener(this);
        listcb.add(cb_offling_business);

        ll_wx_business = (LinearLayout) view.findViewById(R.id.ll_wx_business);
        cb_wx_business = (CheckBox) view.findViewById(R.id.cb_wx_business);
        cb_wx_business.setOnCheckedChangeListener(this);
        listcb.add(cb_wx_business);

        ll_investment_finance = (LinearLayout) view.findViewById(R.id.ll_investment_finance);
        cb_investment_finance = (CheckBox) view.findViewById(R.id.cb_investment_finance);
        cb_investment_finance.setOnCheckedChangeListener(this);
        listcb.add(cb_investment_finance);

        ll_synthesis_others = (LinearLayout) view.findViewById(R.id.ll_synthesis_others);
        cb_synthesisi_others = (CheckBox) view.findViewById(R.id.cb_synthesisi_others);
        listcb.add(cb_synthesisi_others);
        cb_synthesisi_others.setOnCheckedChangeListener(this);

        bt_ok = (Button) view.findViewById(R.id.bt_ok);
        bt_ok.setOnClickListener(this);

        iv_close_industry_select = (ImageView) view.findViewById(R.id.iv_close_industry_select);
        iv_close_industry_select.setOnClickListener(this);

        setContentView(view);
    }

    public void showPopupWindow(View anchor) {
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // Dims the whole activity window; onDismiss, registered just below, sets it back to full
        // opacity.
        backgroundAlpha(0.5F);
        setFocusable(true);
        setOnDismissListener(this);
        setOutsideTouchable(true);
        showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Runs after the state has changed. With two boxes checked, unchecking one leaves a count
        // of 1, so that box is checked again and the toast shows; with none checked, checking the
        // first also gives 1 and shows the toast, though the box stays checked.
        if (selectCount() <= 1 && !isInitalizeData) {
            buttonView.setChecked(true);
            Toast.makeText(mContext, "感兴趣行业不能少于两个", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_ok:
                //设置AVUser的favs字段
                List<Integer> list = new ArrayList<>();
                // The index of each checked box is its industry code, so insurance and wx business
                // checked gives [1, 3].
                for (int i = 0; i < listcb.size(); i++) {
                    if (listcb.get(i).isChecked()) {
                        list.add(i);
                    }
                }
                model = new DynamicModel(mContext, this);
                // When nothing changed, the field is cleared so the save is sent with no listener;
                // the field stays null afterwards.
                if (!isModify(list)){
                    listener=null;
                }
                model.addIndustry(list,listener);//添加关注行业
                this.dismiss();
                break;
            case R.id.iv_close_industry_select:
                this.dismiss();
                break;
        }
    }

    /**
     * Returns false only when the stored list is non-empty, has the same size and contains every
     * new code. With stored [0, 2], the choice [2, 0] counts 2 matches and gives false, while [0,
     * 3] counts 1 and gives true; a missing or empty stored list always gives true.
     */
    public boolean isModify(List<Integer> list) {
        boolean flag = true;
        List<Integer> oldlist = AVUser.getCurrentUser().getList("favs");
        if (oldlist == null || (!(oldlist.size() > 0))) flag = true;
        else {
            if (list.size() == oldlist.size()) {
                int count = 0;
                for (int i = 0; i < list.size(); i++) {
                    if (oldlist.contains(list.get(i)))
                        count++;
                }
                if (count == oldlist.size())
                    flag = false;
            } else flag = true;
        }
        return flag;
    }

    /**
     * 选择的个数
     */
    public int selectCount() {
        int count = 0;
        for (int i = 0; i < listcb.size(); i++) {
            if (listcb.get(i).isChecked()) {
                count++;
            }
        }
        return count;
    }


    @Override
    public void onMessage(String className, Object object, AVException e) {

    }

    @Override
    public void onDismiss() {
        backgroundAlpha(1.0f);
    }

    /**
     * Changes the host activity's own window, so the dimming lasts until onDismiss restores 1.0.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        mContext.getWindow().setAttributes(lp);
    }
}
