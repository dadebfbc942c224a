package galmeto.imzhimai.com.zhimai.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVUser;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.dynamic.ActivityMyWebView;
import galmeto.imzhimai.com.zhimai.activity.my.ShareZhuShouActivity;
import galmeto.imzhimai.com.zhimai.addfans.AddFans;

/**
 * The main screen's tools menu: the same four tools as the 工具 screen (MyTool), opened the same
 * way. Tapping an entry closes the menu and opens its screen; tapping outside only closes it.
 */
public class MoreWindow extends PopupWindow implements View.OnClickListener {

    private Activity mContext;
    private View more_my_web;
    private View more_my_changjing;
    private View more_my_share;
    private View more_my_wechat;

    public MoreWindow(Activity context) {
        mContext = context;
    }

    /**
     * Builds the menu. It must run once before showMoreWindow.
     */
    public void init() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_more_window, null);
        more_my_web = view.findViewById(R.id.more_my_web);
        more_my_changjing = view.findViewById(R.id.more_my_changjing);
        more_my_share = view.findViewById(R.id.more_my_share);
        more_my_wechat = view.findViewById(R.id.more_my_wechat);
        more_my_web.setOnClickListener(this);
        more_my_changjing.setOnClickListener(this);
        more_my_share.setOnClickListener(this);
        more_my_wechat.setOnClickListener(this);

        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // A background drawable lets a touch outside the menu dismiss it.
        setBackgroundDrawable(new ColorDrawable(0x80000000));
    }

    /**
     * Shows the menu at the bottom of the window that holds anchor (the tools tab button).
     */
    public void showMoreWindow(View anchor) {
        showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (v == more_my_web) {
            AVAnalytics.updateOnlineConfig(mContext);
            openUserPage("userShareUrl", "我的微站");
        } else if (v == more_my_changjing) {
            openUserPage("userScenesUrl", "我的场景");
        } else if (v == more_my_share) {
            mContext.startActivity(new Intent(mContext, ShareZhuShouActivity.class));
        } else if (v == more_my_wechat) {
            mContext.startActivity(new Intent(mContext, AddFans.class));
        }
    }

    /**
     * Opens the online-config URL under configKey with the user's zm filled into "{zm}" or
     * "{user.zm}", as MyTool does.
     */
    private void openUserPage(String configKey, String title) {
        String url = AVAnalytics.getConfigParams(mContext, configKey);
        if (url == null) {
            return;
        }
        String zm = AVUser.getCurrentUser().getString("zm");
        if (zm == null) {
            zm = "";
        }
        url = url.replace("{zm}", zm);
        url = url.replace("{user.zm}", zm);
        Intent intent = new Intent(mContext, ActivityMyWebView.class);
        intent.putExtra("url", url);
        intent.putExtra("shareType", configKey);
        intent.putExtra("title", title);
        mContext.startActivity(intent);
    }
}
