/*
 * A popup for hiding a post's author: the user toggles any of four reason labels, then confirms to
 * block the user whose id was passed in. Each label keeps its selected state as a Boolean view
 * tag, and selectList holds the text of the selected labels in the order they were picked, while
 * tv_tip shows how many are chosen. Confirming hands userId and the reasons to DynamicModel, whose
 * reply arrives in onMessage and, on success, reaches the LostInterestListener. While the popup
 * shows, the activity behind it is dimmed, and a touch on the content outside the clickable views
 * closes it.
 */
package galmeto.imzhimai.com.zhimai.dialog;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;

import java.util.ArrayList;
import java.util.List;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.callback.AVCloudCallback;
import galmeto.imzhimai.com.zhimai.model.DynamicModel;
import galmeto.imzhimai.com.zhimai.utils.dt.TextSpanClick;

/**
 * 动态不感兴趣，选择理由并屏蔽发布者
 */
public class DynamicLoseInterestPopupWindow extends PopupWindow implements View.OnClickListener, AVCloudCallback, PopupWindow.OnDismissListener {

    private TextView tv_sham_new;
    private TextView tv_repeat_content;
    private TextView tv_sex_vulgar;
    private TextView tv_shield_he;
    private TextView tv_tip;
    private Activity mContext;
    private Button bt_lost_interest;
    private List<String> selectList;
    private DynamicModel model;
    private String userId;
    private LostInterestListener listener;

    public interface LostInterestListener {
        public void lostInterestStatu(boolean statu, String userId);
    }

    public DynamicLoseInterestPopupWindow(Context context, String userId, LostInterestListener listener) {
        selectList = new ArrayList<>();
        mContext = (Activity) context;
        this.userId = userId;
        this.listener = listener;
        initalizeView();

        Rect frame = new Rect();
        mContext.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);

    }

    public void initalizeView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dynamic_lose_interest, null);
        tv_tip = (TextView) view.findViewById(R.id.tv_tip);
        tv_sham_new = (TextView) view.findViewById(R.id.tv_sham_new);
        tv_repeat_content = (TextView) view.findViewById(R.id.tv_repeat_content);
        tv_sex_vulgar = (TextView) view.findViewById(R.id.tv_sex_vulgar);
        tv_shield_he = (TextView) view.findViewById(R.id.tv_shield_he);
        bt_lost_interest = (Button) view.findViewById(R.id.bt_lost_interest);

        tv_sham_new.setOnClickListener(this);
        tv_sham_new.setTag(false);

        tv_repeat_content.setOnClickListener(this);
        tv_repeat_content.setTag(false);

        tv_sex_vulgar.setOnClickListener(this);
        tv_sex_vulgar.setTag(false);
        tv_shield_he.setOnClickListener(this);
        tv_shield_he.setTag(false);
        bt_lost_interest.setOnClickListener(this);
        bt_lost_interest.setTag(false);
        // The model reports back to this window through onMessage.
        model = new DynamicModel(mContext, this);
        setContentView(view);
    }

    public void showPopupWindow(View anchor) {
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        // A fixed height in pixels, so the popup size does not scale with screen density.
        setHeight(500);
        backgroundAlpha(0.5F);
        setFocusable(true);
        setOnDismissListener(this);
        setOutsideTouchable(true);
        showAsDropDown(anchor);
        // Touches that no child view handles reach the content root and close the popup; the
        // labels and the button consume their own clicks.
        getContentView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                DynamicLoseInterestPopupWindow.this.dismiss();
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Every clickable view got a Boolean tag in initalizeView; a view without one would fail
        // the unboxing here. The value is the state before this tap.
        boolean status = (boolean) v.getTag();
        switch (v.getId()) {
            case R.id.bt_lost_interest:
                // This may run with an empty reason list, and the listener must not be null. The
                // listener and the toast fire from onMessage once the request has succeeded.
                model.blockUser(userId, selectList);
                dismiss();
                break;
            case R.id.tv_sham_new:
                setSelectStatus(v, status);
                break;
            case R.id.tv_repeat_content:
                setSelectStatus(v, status);
                break;
            case R.id.tv_sex_vulgar:
                setSelectStatus(v, status);
                break;
            case R.id.tv_shield_he:
                setSelectStatus(v, status);
                break;
        }
    }

    /**
     * status is the state before the tap: true removes the label's text from selectList and marks
     * it unselected, false adds it and marks it selected. TargetApi only silences the lint check
     * for setBackground, which exists from Jelly Bean on.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void setSelectStatus(View view, boolean status) {
        TextView textView = (TextView) view;
        Drawable select = mContext.getResources().getDrawable(R.drawable.bt_dynamic_lose_interest_select);
        Drawable noselect = mContext.getResources().getDrawable(R.drawable.bt_dynamic_lose_interest_select_false);
        if (status) {
            selectList.remove(textView.getText().toString());
            textView.setTag(false);
            textView.setBackground(noselect);
        } else {
            selectList.add(textView.getText().toString());
            textView.setBackground(select);
            textView.setTag(true);
        }
        String strs = "选择屏蔽理由";
        if (selectList != null && selectList.size() > 0) {
            // The span from index 2 to 3 covers the count digit: with 3 reasons the text is
            // 已选3个屏蔽理由 and the span sits on "3"; with at most four reasons the count stays one
            // digit.
            strs = "已选" + selectList.size() + "个屏蔽理由";
            SpannableStringBuilder style = new SpannableStringBuilder(strs);
            style.setSpan(new TextSpanClick(strs, mContext), 2, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_tip.setText(style);
        } else {
            // With nothing selected, the plain prompt replaces the styled text.
            tv_tip.setText(strs);
        }

    }


    @Override
    public void onMessage(String className, Object object, AVException e) {
        // A null exception means the block succeeded; only then is the listener told, with the
        // blocked id.
        if (e == null) {
            listener.lostInterestStatu(true, userId);
            Toast.makeText(mContext, "已屏蔽", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mContext, "屏蔽失败", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * 设置添加屏幕的背景透明度
     */
    public void backgroundAlpha(float bgAlpha) {
        // Changes the host activity's window, which onDismiss restores to 1.0.
        WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        mContext.getWindow().setAttributes(lp);
    }

    @Override
    public void onDismiss() {
        backgroundAlpha(1.0f);
    }

}
