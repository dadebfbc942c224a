/*
 * Base Android activity that other screens extend, giving them two separate loading indicators
 * plus small helpers for the status bar, network state and the soft keyboard. The ProgressDialog
 * pair shares the loadDialog field: show builds a dialog only while the field is null, and cancel
 * dismisses it and clears the field so the next show can build a new one. The in-layout overlay
 * works in a set order: showLoadingConfirm (or showLoadingDialog) must first look up its three
 * views, because cancelLoadingConfirm reuses the fields set by that lookup and does nothing while
 * any of them is null.
 */
package galmeto.imzhimai.com.zhimai.addfans;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import galmeto.imzhimai.com.zhimai.R;

public class BaseActivity extends Activity {

    public static PendingIntent pendingIntent;
    public static AlarmManager manager;
    public TextView tv_title;
    /**
     * Null means no dialog is held; the two dialog methods use this as their only guard against
     * stacking dialogs.
     */
    private ProgressDialog loadDialog = null;
    private final String loadMessage = "请稍等...";
    private Context context = this;

    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
    }

    /**
     * 显示ProgressDialog
     */
    public synchronized void showProgressDialog() {
        // The null check runs inside the posted runnable on the UI thread, so show and cancel act
        // in the order they run there; the synchronized modifier covers only the posting.
        runOnUiThread(new Runnable() {

            public void run() {
                if (loadDialog == null) {
                    // No title, indeterminate, and cancelable, so the user can close it with the
                    // back key.
                    loadDialog = ProgressDialog.show(BaseActivity.this, null,
                            loadMessage, true, true);

                }
            }
        });
    }

    /**
     * 取消ProgressDialog
     */
    public synchronized void cancelProgressDialog() {
        runOnUiThread(new Runnable() {
            public void run() {
                if (loadDialog != null) {
                    loadDialog.dismiss();
                    // Clearing the field is what lets a later showProgressDialog create a fresh
                    // dialog.
                    loadDialog = null;
                }
            }
        });
    }
    private View show_loading;
    private View linearShowLoading;
    private ImageView spaceshipImage;

    public void showLoadingDialog(View view) {
        showLoadingConfirm(view);
    }

    public void cancleLoading() {
        cancelLoadingConfirm();
    }
    /**
     * 查找加载视图
     */
    public void initLoadingFindView(View view) {
        // Any of these lookups returns null when the passed layout lacks that id; the show and
        // cancel methods then skip the overlay.
        show_loading = view.findViewById(R.id.show_loading);
        linearShowLoading = view.findViewById(R.id.linearShowLoading);
        spaceshipImage = (ImageView) view.findViewById(R.id.spaceshipImage);
        // 拦截加载层的点击
        if (null != show_loading) {
            // The empty listener takes the taps, so views under the visible overlay don't get
            // them.
            show_loading.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    public void showLoadingConfirm(View view) {
        initLoadingFindView(view);
        // All three views must be found, otherwise nothing is shown and no animation starts.
        if (null != show_loading && null != linearShowLoading && null != spaceshipImage) {
            show_loading.setVisibility(View.VISIBLE);
            linearShowLoading.setVisibility(View.VISIBLE);
            // 加载动画
            Animation loadingAnimation = AnimationUtils.loadAnimation(
                    this, R.anim.loading_animation);
            // 使用ImageView显示动画
            spaceshipImage.startAnimation(loadingAnimation);
        }
    }

    /**
     * 隐藏加载视图
     */
    public void cancelLoadingConfirm() {
        // Acts on the views from the most recent lookup, so it hides the overlay of the last view
        // given to showLoadingConfirm.
        if (null != show_loading && null != linearShowLoading && null != spaceshipImage) {
            show_loading.setVisibility(View.GONE);
            linearShowLoading.setVisibility(View.GONE);
            spaceshipImage.clearAnimation();
        }
    }

    private int reCount = 0;

    public void startService() {

    }

    public void stopService() {

    }

    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the system dimension by name in the "android" package; an id of 0 means not
        // found, and the method then returns 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * 用于状态栏的沉浸和非沉浸(4.4以上有效)
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        // OR-ing sets only the translucent-status bit, and AND-ing with its complement clears only
        // that bit, so other window flags keep their values.
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        // Changes to the params copy take effect only once they are written back to the window.
        win.setAttributes(winParams);
    }

    public boolean checkNet() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netWorkInfo = connectivityManager.getActiveNetworkInfo();
        // False both when there is no active network (null info) and when the active one reports
        // itself unavailable.
        return netWorkInfo != null && netWorkInfo.isAvailable();
    }

    public void closeInput() {
        InputMethodManager inputMethodManager =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // With no focused view there is no window token to pass, so the keyboard is left as it is.
        if (inputMethodManager != null && getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

}
