/*
 * Lets the user compose a post of text, images, up to two tags and @-mentions, saves it as an
 * "Article" object on the AVOS backend, and then optionally shares it to WeChat Moments and/or QQ.
 * Image state is shared through static fields of BimpTool: drr holds picked file paths, bmp holds
 * decoded bitmaps, and max counts how many paths have been decoded so far; GridAdapter.loading
 * turns new paths into bitmaps and saved copies. Publishing runs as a chain: AsyncLoader_GuessInfo
 * uploads the saved copies off the UI thread, onPostExecute builds and saves the Article, and
 * getServiceArticle re-fetches it with related objects, caches it, hands it to shareWXAndQQ,
 * clears the image state and finishes. Mentions picked through CheckPeopleActivity are held in
 * atUserListName, atUserListRealName and jsonObjectAt until publish time.
 */
package galmeto.imzhimai.com.zhimai.activity.dynamic;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.SaveCallback;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import galmeto.imzhimai.com.zhimai.Global;
import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.BaseActivity;
import galmeto.imzhimai.com.zhimai.activity.commen.CheckPeopleActivity;
import galmeto.imzhimai.com.zhimai.activity.dt.PublishedPicActivity;
import galmeto.imzhimai.com.zhimai.activity.commen.SelectPicPopupWindowActivityForPublish;
import galmeto.imzhimai.com.zhimai.activity.my.vip.VipCenterActivity;
import galmeto.imzhimai.com.zhimai.bean.dt.dDynamicEntity;
import galmeto.imzhimai.com.zhimai.commen.ShareUtile;
import galmeto.imzhimai.com.zhimai.commen.Values;
import galmeto.imzhimai.com.zhimai.dialog.MyCustomDialog;
import galmeto.imzhimai.com.zhimai.dialog.MyCustomDialogBq;
import galmeto.imzhimai.com.zhimai.dt.DynamicFragment;
import galmeto.imzhimai.com.zhimai.keeper.ArticleDataKeeper;
import galmeto.imzhimai.com.zhimai.keeper.ArticleRelatedUserDataKeeper;
import galmeto.imzhimai.com.zhimai.utils.DecodeLocalBitmapSafe;
import galmeto.imzhimai.com.zhimai.utils.ErrorUtil;
import galmeto.imzhimai.com.zhimai.utils.HideKeyBoardUtil;
import galmeto.imzhimai.com.zhimai.utils.NetJudgeUtil;
import galmeto.imzhimai.com.zhimai.utils.SharedPreferencesUtils;
import galmeto.imzhimai.com.zhimai.utils.dt.BimpTool;
import galmeto.imzhimai.com.zhimai.utils.dt.ImageFileUtils;
import galmeto.imzhimai.com.zhimai.view.EmojiFaceRelativeLayout;

/**
 * onClick is an override and views register `this` as their click listener, so the base class
 * supplies View.OnClickListener along with the sendMessageToHanler, showLoadingDialog and
 * cancleLoading helpers used here.
 */
public class PublishedActivity extends BaseActivity {

    /**
     * Request code for the camera intent started in photo(); onActivityResult checks it before any
     * other code.
     */
    private static final int TAKE_PICTURE = 0x000;
    private static final int PERMISSIONS_REQUEST_CAMMERA = 2000;

    private Dialog dialog;
    /**
     * Input field of the tag dialog; it is looked up again each time the dialog's confirm button
     * is pressed.
     */
    private EditText et;
    private EditText dt_et;
    private TextView activity_selectimg_send;
    /**
     * Returns the bitmap unchanged when both sides are under 900 pixels; otherwise scales it
     * uniformly so that its longer side becomes 450. Example: 1800x1200 gives factor 450/1800 =
     * 0.25, so the result is 450x300. A 950x100 image is also scaled, because its width is not
     * under 900, and becomes 450x47.
     */
    static Bitmap getSmaller(Bitmap map,Context context){
        int DESIREDWIDTH =450;
        if (map.getWidth()<900&&map.getHeight()<900){
            return map;
        }
        int width = map.getWidth();
        int height = map.getHeight();
        float w ;
        float h ;
        // The longer side is the divisor, with ties counted as width, so one factor serves both
        // axes and the aspect ratio is kept.
        if(map.getWidth()>=map.getHeight()){
            w = (float) DESIREDWIDTH/map.getWidth();
            h = w;
        }else {
            w = (float) DESIREDWIDTH/map.getHeight();
            h = w;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(w, h);
        // The last argument turns on filtering while the matrix scale is applied.
        return Bitmap.createBitmap(map, 0, 0, width, height, matrix, true);
    }
    private GridView noScrollgridview;
    private GridAdapter adapter;
    private View view;
    private EmojiFaceRelativeLayout layout;
    private LinearLayout viewBack;  //返回按钮
    private ImageView iv_camera; //动态图片
    private ImageView iv_biaoqing; //动态表情
    private ImageView iv_at; //艾特
    private ImageView iv_bq; //标签
    private ImageView iv_share_wx;  //分享到微信
    private ImageView iv_share_qq;  //分享到QQ
    private TextView tv_bq1;
    private TextView tv_bq2;

    private int screenHeight = 0;
    private int keyHeight = 0;

    /**
     * Kept in the range 0..2: it goes up when a tag is added and down when a tag is deleted, and
     * the tag button refuses to add a tag once it reaches 2.
     */
    private int bqNum = 0; //判断标签个数

    private ArrayList<String> atUserListName = new ArrayList<String>(); //存储@who 在输入框显示的name 用来回显数据
    private ArrayList<String> atUserListRealName = new ArrayList<String>(); //存储@who 的真实name 用来替换字段
    private JSONObject jsonObjectAt = new JSONObject();
    /**
     * True when the picker was opened by typing '@'. The text then already ends with '@', so the
     * returned name is appended without a second one.
     */
    private boolean isUserInputAt = false;
    private View activityRootView;

    /**
     * Output file of the last camera launch. photo() sets it before starting the camera and
     * onActivityResult reads it; it is saved in the instance state so it survives the activity
     * being recreated while the camera app is in front.
     */
    private String path = "";
    /**
     * When true, a tap on the input hides the soft keyboard, as handled in onClick.
     */
    private boolean flagClickEmoji = false;

    private AVFile avFile; //图片文件
    /**
     * Filled by the background upload task in the same order as BimpTool.drr and put into the
     * Article as "images".
     */
    private ArrayList avImages; //图片集合
    private ArrayList tags; //标签集合

    private boolean flagSuccess = false ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before findViews, which asks ShareSDK whether the WeChat and QQ clients are
        // installed.
        ShareSDK.initSDK(this);
        setContentView(R.layout.activity_publish_dt);
        // Restores the camera output path so that a photo taken while the activity was destroyed
        // can still be added.
        if (savedInstanceState != null) {
            path = savedInstanceState.getString("path");
        }
        // Set up front so that any finish() returns this code to the caller. A successful publish
        // replaces it with DynamicFragment.DYNAMICRELEASE in getServiceArticle.
        setResult(Values.MY_ARTICLE_GO_PUBLISH_DYNAMIC_RESULT_CODE);
        // Order matters: views are found before listeners are attached to them, and Init builds
        // the grid and starts decoding pending paths. initView needs dt_et from findViews to bind
        // it to the emoji layout.
        findViews();
        addAction();
        Init();
        initView();
        // 获得当前窗体布局
        activityRootView = PublishedActivity.this.findViewById(R.id.head_rootLayoutView);

        screenHeight = this.getWindowManager().getDefaultDisplay().getHeight(); // 获取屏幕高度

        // 阀值设置为屏幕高度的1/3
        keyHeight = screenHeight / 3;
        //沉浸状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On KitKat and later the status bar is made translucent, and the tint manager paints
            // the main color behind it.
            setTranslucentStatus(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.main_color);//通知栏所需颜色
    }

    @Override
    public void call(int callID, Object... args) {

    }

    @Override
    public void findViews() {
        viewBack = (LinearLayout) findViewById(R.id.viewBack);
        iv_camera = (ImageView) findViewById(R.id.iv_camera);
        iv_biaoqing = (ImageView) findViewById(R.id.iv_biaoqing);
        iv_at = (ImageView) findViewById(R.id.iv_at);
        iv_bq = (ImageView) findViewById(R.id.iv_bq);
        ll_bq = (LinearLayout) findViewById(R.id.ll_bq);
        iv_share_wx = (ImageView) findViewById(R.id.iv_share_wx);
        iv_share_qq = (ImageView) findViewById(R.id.iv_share_qq);

        // The Moments toggle is on only if the client is installed and the stored "shareWechat"
        // preference, which defaults to true, is true. Every branch sets a Boolean tag, because
        // onClick and shareWXAndQQ cast getTag() without a null check.
        if (cn.sharesdk.framework.ShareSDK.getPlatform(WechatMoments.NAME).isClientValid()) {
            boolean wx = (Boolean) SharedPreferencesUtils.getParam(this, "shareWechat", true);
            if (wx) {
                iv_share_wx.setTag(true);
                iv_share_wx.setImageResource(R.drawable.select_wechat_moment_true);
            } else {
                iv_share_wx.setTag(false);
                iv_share_wx.setImageResource(R.drawable.select_wechat_moment_false);
            }

        } else {
            iv_share_wx.setTag(false);
            iv_share_wx.setImageResource(R.drawable.select_wechat_moment_false);
        }
        // Same as the WeChat toggle, but the "shareqq" preference defaults to false, so QQ sharing
        // starts off until the user turns it on.
        if (cn.sharesdk.framework.ShareSDK.getPlatform(QQ.NAME).isClientValid()) {
            boolean qq = (Boolean) SharedPreferencesUtils.getParam(this, "shareqq", false);
            if (qq) {
                iv_share_qq.setTag(true);
                iv_share_qq.setImageResource(R.drawable.select_qq_true);
            } else {
                iv_share_qq.setTag(false);
                iv_share_qq.setImageResource(R.drawable.select_qq_flase);
            }
        } else {
            iv_share_qq.setTag(false);
            iv_share_qq.setImageResource(R.drawable.select_qq_flase);
        }


        dt_et = (EditText) findViewById(R.id.dt_et);
        tv_bq1 = (TextView) findViewById(R.id.tv_bq1);
        tv_bq2 = (TextView) findViewById(R.id.tv_bq2);

        activity_selectimg_send = (TextView) findViewById(R.id.activity_selectimg_send);
    }

    @Override
    public void addAction() {
        viewBack.setOnClickListener(this);
        iv_camera.setOnClickListener(this);
        iv_biaoqing.setOnClickListener(this);
        iv_at.setOnClickListener(this);
        iv_bq.setOnClickListener(this);
        iv_share_wx.setOnClickListener(this);
        iv_share_qq.setOnClickListener(this);
        dt_et.setOnClickListener(this);
        tv_bq1.setOnClickListener(this);
        tv_bq2.setOnClickListener(this);
        activity_selectimg_send.setOnClickListener(this);

        dt_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires whenever the whole text ends with '@' after any change, including a
                // deletion that leaves '@' last. The length > 1 test means an '@' typed as the
                // very first character does not open the picker.
                if (s.length() > 1) {
                    CharSequence inputString = s.subSequence(s.length() - 1, s.length());
                    if (inputString.toString().equals("@")) {
                        isUserInputAt = true;
                        Intent intent = new Intent(PublishedActivity.this, CheckPeopleActivity.class);
                        startActivityForResult(intent, Values.PUBLISH_AT_REQUEST_CODE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Tapping the input closes the emoji panel if it is open, so the panel and the keyboard do
        // not show at the same time.
        dt_et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (view.getVisibility() == View.VISIBLE) {
                    view.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == viewBack) { //返回按钮
            HideKeyBoardUtil.HideKeyboard(dt_et);
            // Leaves at once only when there is no text and no decoded image. Otherwise a dialog
            // asks first, and its left button discards the images through clearData before
            // finishing.
            if (dt_et.getText().toString().length() <= 0 && (BimpTool.bmp == null || BimpTool.bmp.size() <= 0)) {
                finish();
            } else {
                new MyCustomDialog(this, R.style.MyDialog, "您编辑的动态还没发布,确认要取消发布么?", "取消发布", "继续编辑", "提醒", new MyCustomDialog.DialogClickListener() {
                    @Override
                    public void onRightBtnClick(Dialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onLeftBtnClick(Dialog dialog) {
                        clearData();
                        dialog.dismiss();
                        finish();
                    }
                }).show();
            }

        } else if (v == iv_camera) { //图片
                //scanSDCard
                MediaScannerConnection.scanFile(this, new String[]{
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath()}, null, null);
                InputMethodManager imm = (InputMethodManager) PublishedActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(view, 0);
                // The chooser replies to onActivityResult with
                // SELECT_PIC_POP_FOR_PUBLISH_RESULT_CODE and a "result" extra, where "0" starts
                // photo() and "1" opens PublishedPicActivity.
                Intent goSelectPicPopupWindowActivity = new Intent(PublishedActivity.this, SelectPicPopupWindowActivityForPublish.class);
                startActivityForResult(goSelectPicPopupWindowActivity, Values.SELECT_PIC_POP_FOR_PUBLISH_REQEST_CODE);

        } else if (v == iv_biaoqing) { //表情
            onFaceVisble(); //显示表情页

        } else if (v == iv_at) { //艾特
            // A button-started pick makes onActivityResult add the '@' itself.
            isUserInputAt = false;
            Intent intent = new Intent(this, CheckPeopleActivity.class);
            startActivityForResult(intent, Values.PUBLISH_AT_REQUEST_CODE);

        } else if (v == iv_bq) { //标签
            // The dialog opens only while fewer than two tags exist; a third attempt shows a toast
            // instead.
            if (bqNum < 2) {
                new MyCustomDialogBq(this,
                        R.style.MyDialog,
                        "添加标签(限5个字)",
                        "取消",
                        "确定", "",
                        new MyCustomDialogBq.DialogClickListener() {
                            @Override
                            public void onLeftBtnClick(Dialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onRightBtnClick(Dialog dialog) {
                                // flag1 and flag2 are true when tag slot 1 or slot 2 is empty,
                                // respectively.
                                boolean flag1 = false;
                                if (tv_bq1.getText().toString().length()<1){
                                    flag1 = true;
                                }else {
                                    flag1 = false;
                                }
                                boolean flag2 = false;
                                if (tv_bq2.getText().toString().length()<1){
                                    flag2 = true;
                                }else {
                                    flag2=false;
                                }
                                et = (EditText) dialog.findViewById(R.id.et_restinfo_pop_tel_content);
                                // Accepts 1 to 5 characters, counted as Java chars. Any other
                                // length shows a toast and leaves the dialog open.
                                if (et.getText().toString().length() < 1) {
                                    sendMessageToHanler(Values.SHOW_TOAST_TEXT, "请输入标签");
                                } else if (et.getText().toString().length() > 5) {
                                    sendMessageToHanler(Values.SHOW_TOAST_TEXT, "标签不能超过五个字");
                                } else {
                                    //判断bqnum 设置值
                                    bqNum++;
                                    // Slot filling: if slot 1 is taken, the new tag goes to slot
                                    // 2. If only slot 2 is taken, its tag moves to slot 1 and the
                                    // new one goes to slot 2. If both are empty, it goes to slot
                                    // 1. Example: slot 1 empty and slot 2 "#a", then adding "b"
                                    // gives "#a" and "#b". Each tag is shown with a "#" prefix,
                                    // which is stripped again at publish time.
                                    if (!flag1) { //标签1已有
                                        tv_bq2.setText("#" + et.getText().toString());
                                    } else if (!flag2) { //只有标签2
                                        tv_bq1.setText(tv_bq2.getText().toString());
                                        tv_bq2.setText("#" + et.getText().toString());
                                    } else { //二个都没有
                                        tv_bq1.setText("#" + et.getText().toString());
                                    }
                                    dialog.dismiss();
                                }

                            }
                        }).show();


            } else {
                sendMessageToHanler(Values.SHOW_TOAST_TEXT, "最多添加二个标签");
            }

        } else if (v == dt_et) { //点击发布框
            if (flagClickEmoji) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(dt_et.getWindowToken(), 0);

            }
        } else if (v == tv_bq1) { //点击标签1
            // Only a non-empty tag can be deleted. Confirming empties its slot and lowers bqNum,
            // so another tag can be added; the remaining tag stays where it is until the next add
            // moves it.
            String tv1 = tv_bq1.getText().toString();
            if (tv1.length() > 0) {
                new MyCustomDialog(this,
                        R.style.MyDialog,
                        "是否要删除此标签?",
                        "取消", "删除",
                        "提醒", new MyCustomDialog.DialogClickListener() {
                    @Override
                    public void onRightBtnClick(Dialog dialog) {
                        tv_bq1.setText("");
                        bqNum--;
                        dialog.dismiss();
                    }

                    @Override
                    public void onLeftBtnClick(Dialog dialog) {
                        dialog.dismiss();
                    }
                }).show();
            }
        } else if (v == tv_bq2) { //点击标签2
            String tv2 = tv_bq2.getText().toString();
            if (tv2.length() > 0) {
                new MyCustomDialog(this,
                        R.style.MyDialog,
                        "是否要删除此标签?",
                        "取消", "删除",
                        "提醒", new MyCustomDialog.DialogClickListener() {
                    @Override
                    public void onRightBtnClick(Dialog dialog) {
                        tv_bq2.setText("");
                        bqNum--;
                        dialog.dismiss();
                    }

                    @Override
                    public void onLeftBtnClick(Dialog dialog) {
                        dialog.dismiss();
                    }
                }).show();
            }
        } else if (v == activity_selectimg_send) {
            // Needs a network connection and either non-blank text (after trim) or at least one
            // decoded image. The loading dialog opened here is dismissed on each failure path and
            // in getServiceArticle.
            if (NetJudgeUtil.isNetworkAvailable(this)){
                HideKeyBoardUtil.HideKeyboard(dt_et);
                if (dt_et.getText().toString().trim().length() <= 0 && (BimpTool.bmp == null || BimpTool.bmp.size() <= 0)) {
                    sendMessageToHanler(Values.SHOW_TOAST_TEXT, "请输入内容");
                } else {
                    showLoadingDialog();
                    new AsyncLoader_GuessInfo().execute();
                }
            } else {
                sendMessageToHanler(Values.SHOW_TOAST_TEXT, "网络不可用,请检查网络连接");
            }
        } else if (v == iv_share_qq) {
            // Flips the Boolean tag and the icon, then stores the new value under "shareqq" so
            // findViews restores it next time. Without the client installed, only a toast is shown
            // and the tag stays false.
            if (cn.sharesdk.framework.ShareSDK.getPlatform(QQ.NAME).isClientValid()) {
                boolean flag = (Boolean) v.getTag();
                if (flag) {
                    flag = false;
                    iv_share_qq.setTag(flag);
                    iv_share_qq.setImageResource(R.drawable.select_qq_flase);
                } else {
                    flag = true;
                    iv_share_qq.setTag(flag);
                    iv_share_qq.setImageResource(R.drawable.select_qq_true);
                }
                SharedPreferencesUtils.setParam(this, "shareqq", flag);
            } else {
                sendMessageToHanler(Values.SHOW_TOAST_TEXT, "未安装QQ客户端");
            }

        } else if (v == iv_share_wx) {
            // Same toggle for WeChat Moments, stored under "shareWechat".
            if (cn.sharesdk.framework.ShareSDK.getPlatform(WechatMoments.NAME).isClientValid()) {
                boolean flag = (Boolean) v.getTag();
                if (flag) {
                    flag = false;
                    iv_share_wx.setTag(false);
                    iv_share_wx.setImageResource(R.drawable.select_wechat_moment_false);
                } else {
                    flag = true;
                    iv_share_wx.setTag(true);
                    iv_share_wx.setImageResource(R.drawable.select_wechat_moment_true);
                }
                SharedPreferencesUtils.setParam(this, "shareWechat", flag);
            } else {
                sendMessageToHanler(Values.SHOW_TOAST_TEXT, "未安装微信客户端");

            }

        }


    }

    /**
     * 清空保存的数据
     */
    private void clearData(){
        // Resets the static BimpTool state, shared with other screens, so the next composer starts
        // empty. drr and max are cleared only when bmp exists, while deleteDir runs either way.
        if (BimpTool.bmp != null) {
            BimpTool.bmp.clear();
            BimpTool.drr.clear();
            BimpTool.max = 0;
        }
        ImageFileUtils.deleteDir();
    }

    /**
     * 初始化图片网格
     */
    public void Init() {
        // The transparent selector removes the default highlight on grid cells.
        noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
        noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        adapter = new GridAdapter(this);
        // Starts decoding any paths in BimpTool.drr that were not decoded yet.
        adapter.update();
        noScrollgridview.setAdapter(adapter);
        noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // The cell at index bmp.size() is the trailing add cell and reopens the picture
                // chooser. Any other cell opens PhotoActivity with its index in "ID". Example:
                // with 3 images, positions 0-2 preview and position 3 adds.
                if (arg2 == BimpTool.bmp.size()) {
                    Intent goSelectPicPopupWindowActivity = new Intent(PublishedActivity.this, SelectPicPopupWindowActivityForPublish.class);
                    startActivityForResult(goSelectPicPopupWindowActivity, Values.SELECT_PIC_POP_FOR_PUBLISH_REQEST_CODE);
                } else {
                    Intent intent = new Intent(PublishedActivity.this, PhotoActivity.class);
                    intent.putExtra("ID", arg2);
                    startActivity(intent);
                }

            }
        });

    }

    @SuppressLint("HandlerLeak")
    public class GridAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private int selectedPosition = -1;
        private boolean shape;

        public boolean isShape() {
            return shape;
        }

        public void setShape(boolean shape) {
            this.shape = shape;
        }

        public GridAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void update() {
            loading();
        }

        public int getCount() {
            // The extra item is the add cell; with nine images the count is 10, and getView hides
            // position 9.
            return (BimpTool.bmp.size() + 1);
        }

        public Object getItem(int arg0) {

            return null;
        }

        public long getItemId(int arg0) {

            return 0;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        /**
         * Reuses each recycled cell's ViewHolder, so visibility is reset to VISIBLE first, because
         * a recycled cell may have been hidden at position 9.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.dt_publish_item_published_grida,
                        parent, false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.image.setVisibility(View.VISIBLE);
            // When the add cell is at position 0 (no images), the whole grid is made INVISIBLE;
            // the first image cell drawn makes it visible again.
            if (position == BimpTool.bmp.size()) {
                if (position == 0) {
                    noScrollgridview.setVisibility(View.INVISIBLE);
                }
                holder.image.setImageBitmap(BitmapFactory.decodeResource(
                        getResources(), R.drawable.dt_publish_icon_addpic_unfocused));
                if (position == 9) {
                    holder.image.setVisibility(View.GONE);
                }
            } else {
                noScrollgridview.setVisibility(View.VISIBLE);
                holder.image.setImageBitmap(BimpTool.bmp.get(position));
            }
            // Position 9 only exists as the add cell after nine images, so hiding it stops further
            // additions from the grid.
            if (position == 9) {
                holder.image.setVisibility(View.GONE);
            }

            return convertView;
        }

        public class ViewHolder {
            public ImageView image;
        }

        /**
         * Built with no Looper argument, so it binds to the thread that creates the adapter, the
         * UI thread in Init. Messages with what == 1 from the loader thread therefore refresh the
         * grid on the UI thread.
         */
        Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        adapter.notifyDataSetChanged();
                        break;
                }
                super.handleMessage(msg);
            }
        };

        /**
         * Decodes new paths on a background thread. Locking BimpTool.class serializes loads
         * started by Init and by onRestart. The loop runs until max equals drr.size(). A path that
         * decodes to fit 960x960 is appended to bmp, saved under its base name, counted in max,
         * and the grid is refreshed. A path that fails is removed from drr, so the next path moves
         * into the same index. Example: drr = [a.jpg, b.jpg] and max = 0; a decodes, so max
         * becomes 1; b fails and is removed, so size 1 equals max and the loop stops.
         */
        public void loading() {
            new Thread(new Runnable() {
                public void run() {
                    synchronized (BimpTool.class) {
                        while (BimpTool.max != BimpTool.drr.size()) {
                            String path = BimpTool.drr.get(BimpTool.max);
                            Bitmap bm = DecodeLocalBitmapSafe.getFitSampleBitmap(path,960,960);
                            // The base name is the part between the last '/' and the last '.'. A
                            // path with no '.' after its last '/' makes substring throw.
                            String newStr = path.substring(
                                    path.lastIndexOf("/") + 1,
                                    path.lastIndexOf("."));
                            if (bm != null) {
                                BimpTool.bmp.add(bm);
                                ImageFileUtils.saveBitmap(bm, "" + newStr);
                                BimpTool.max += 1;
                                Message message = new Message();
                                message.what = 1;
                                handler.sendMessage(message);
                            } else {
                                BimpTool.drr.remove(BimpTool.max);
                            }
                        }
                    }
                    // One more refresh is sent after the loop, so the grid redraws even when
                    // nothing new was decoded.
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                }
            }).start();
        }
    }




    public void photo() {
        Intent openCameraIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);

        File file0 = new File(path);
        if (!file0.exists()) {
            file0.mkdir();
        }
        // The new file is named with the current millisecond time plus ".jpg" inside
        // Global.zhimaiDynamicImageCache. Missing parent directories are created, and a file that
        // already exists with that name is deleted first.
        File vFile = new File(Global.zhimaiDynamicImageCache,
                String.valueOf(System.currentTimeMillis()) + ".jpg");
        if (!vFile.exists()) {
            File vDirPath = vFile.getParentFile();
            vDirPath.mkdirs();
        } else {
            if (vFile.exists()) {
                vFile.delete();
            }
        }
        // Stored before the camera starts, because onActivityResult adds this path to BimpTool.drr
        // when the capture succeeds.
        path = vFile.getPath();
        Uri cameraUri = Uri.fromFile(vFile);

        // EXTRA_OUTPUT makes the camera write the full image to this file instead of returning a
        // thumbnail.
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                cameraUri);
        startActivityForResult(openCameraIntent, TAKE_PICTURE);
    }

    private LinearLayout ll_bq;

    private void initView() {
        // view is the emoji panel, which onFaceVisble toggles and onResume hides.
        view = findViewById(R.id.ll_facechoose);
        layout = (EmojiFaceRelativeLayout) findViewById(R.id.FaceRelativeLayout);
        layout.setEditText(dt_et);
    }

    private void onFaceVisble() {


        // Hides the keyboard before showing the panel, so the two do not stack; a second tap just
        // closes the panel.
        if (view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.GONE);
        } else {
            InputMethodManager imm = (InputMethodManager) PublishedActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            view.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate.
        outState.putString("path", path);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each time the screen returns, the keyboard and the emoji panel are both closed.
        // AVAnalytics.onResume is paired with onPause below.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        view.setVisibility(View.GONE);
        AVAnalytics.onResume(this);
    }



    @Override
    protected void onRestart() {
        // Picks up any paths appended to BimpTool.drr while this screen was stopped; loading()
        // skips those already decoded.
        adapter.update();
        super.onRestart();
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == TAKE_PICTURE) { //图片
            // The photo is added only while fewer than 9 paths are held, and `path` was set by
            // photo() just before the camera was started.
            if (BimpTool.drr.size() < 9 && resultCode == RESULT_OK) {
                BimpTool.drr.add(path);
            }
        } else if (requestCode == Values.PUBLISH_AT_REQUEST_CODE && resultCode == Values.RESULT_OK) {
            // The picker returns the chosen user as a serialized AVObject string in "user"; parse
            // failures are caught below and the text is left unchanged.
            String User = data.getStringExtra("user");
            try {
                AVObject avUser = AVObject.parseAVObject(User);
                if (avUser != null) {
                    String etText ;
                    // Example: with "hi @" typed, picking "Li" gives "hi @Li ". When the pick came
                    // from the button, "hi" becomes "hi@Li ".
                    if (isUserInputAt) {
                        etText = dt_et.getText() + "" + avUser.get("name") + " "; //没有"@符号"
                        isUserInputAt = false;

                    } else {
                        etText = dt_et.getText() + "@" + avUser.get("name") + " ";
                    }

                    // Both lists receive the same "@name" string on every pick, so they always
                    // have equal lengths for the index-paired replacement at publish time. Picking
                    // the same name twice adds it twice to the lists, but there is still one key
                    // in jsonObjectAt.
                    atUserListName.add(("@" + avUser.get("name"))); //@who
                    jsonObjectAt.put("@" + avUser.get("name"), avUser);

                    atUserListRealName.add(("@" + avUser.get("name"))); //@who

                    // Caches the user's JSON under its objectId.
                    ArticleRelatedUserDataKeeper.setCommenSpanUserData(avUser.getObjectId(), User);

                    // setText fires the text watcher, but the text now ends with a space, so the
                    // picker does not reopen. The cursor is then moved to the end.
                    dt_et.setText(etText);
                    dt_et.setSelection(etText.length());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == Values.SELECT_PIC_POP_FOR_PUBLISH_REQEST_CODE
                && resultCode == Values.SELECT_PIC_POP_FOR_PUBLISH_RESULT_CODE) {
            // "0" comes from the chooser's camera choice and "1" from its album choice.
            if (data.getStringExtra("result").equals("0")) { //相机拍照
                photo();
            } else if (data.getStringExtra("result").equals("1")) { //相册
                Intent intent = new Intent(PublishedActivity.this,PublishedPicActivity.class);
                startActivity(intent);
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back key's down event is consumed and the action runs only on the up event, so one
        // press opens at most one dialog. This is the same discard check as the on-screen back
        // button, and all other keys go to the default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() != KeyEvent.ACTION_UP) {
                return true;
            }
            if (dt_et.getText().toString().length() > 0 || (BimpTool.bmp != null && BimpTool.bmp.size() > 0)) {
                new MyCustomDialog(this, R.style.MyDialog, "您编辑的动态还没发布,确认要取消发布么?", "取消发布", "继续编辑", "提醒", new MyCustomDialog.DialogClickListener() {
                    @Override
                    public void onRightBtnClick(Dialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onLeftBtnClick(Dialog dialog) {
                        clearData();
                        dialog.dismiss();
                        finish();
                    }
                }).show();
            } else {
                finish();
            }
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Uploads the image copies on a background thread. It returns 2 when every upload succeeded
     * and -1 when any exception occurred, in which case the exception text is shown as a toast and
     * the Article is not created.
     */
    class AsyncLoader_GuessInfo extends AsyncTask<String, Void, Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            int result = -1;
            try {
                // Rebuilds each copy's file name from the same base name that loading() passed to
                // ImageFileUtils.saveBitmap, adding SDPATH and ".JPEG". Example: "/x/IMG_1.jpg"
                // maps to SDPATH + "IMG_1.JPEG".
                List<String> list = new ArrayList<String>();
                for (int i = 0; i < BimpTool.drr.size(); i++) {
                    String baseName = BimpTool.drr.get(i).substring(
                            BimpTool.drr.get(i).lastIndexOf("/") + 1,
                            BimpTool.drr.get(i).lastIndexOf("."));
                    list.add(ImageFileUtils.SDPATH + baseName + ".JPEG");
                }
                //到服务器
                avImages = new ArrayList();
                if (list.size()>0){
                    // save() blocks until each upload finishes, so avImages ends up in drr order.
                    // The remote name is the current millisecond time plus ".jpg".
                    for (int s = 0; s < list.size(); s++) {
                        String imageName = "" + System.currentTimeMillis();
                        avFile = AVFile.withAbsoluteLocalPath(imageName + ".jpg", list.get(s));
                        avFile.save();
                        avImages.add(avFile);
                    }
                }
                result = 2;

            } catch (Exception ex) {
                sendMessageToHanler(Values.SHOW_TOAST_TEXT, ex.toString());
                ex.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {

            // Runs on the UI thread. The Article gets the user's company when there is one, the
            // owner, the uploaded images (possibly an empty list), the mention map, the text and
            // any tags.
            if (result == 2) {
                final AVObject avArticle = new AVObject("Article");
                //企业
                if (AVUser.getCurrentUser().has("company") && AVUser.getCurrentUser().getAVObject("company") != null) {
                    avArticle.put("company", AVUser.getCurrentUser().getAVObject("company"));
                }
                avArticle.put("owner", AVUser.getCurrentUser());
                //图片
                avArticle.put("images", avImages);
                String text = dt_et.getText().toString();

                //检测是否有@put 到表列中

                String textAtTest = dt_et.getText().toString();
                // Only mentions whose "@name" still appears in the final text are kept in the map
                // stored as relateUsers. Keys for names that were deleted from the text are
                // removed first.
                if (jsonObjectAt != null && jsonObjectAt.size()>0){
                    for (int i = 0; i < atUserListName.size(); i++) {
                        String eachAt = atUserListName.get(i);
                        if (textAtTest.indexOf(eachAt) != -1) { //包含@who"
                            textAtTest.replace(eachAt, "");

                        }else {
                            //不包含时 删除掉jsonObject中数据
                            jsonObjectAt.remove(eachAt);
                        }

                    }
                    //set
                    avArticle.put("relateUsers", jsonObjectAt);
                }
                // Pairs the two lists by index and replaces each shown "@name" in the text with
                // its stored counterpart before the text is saved.
                if (atUserListName != null && atUserListRealName.size() > 0) {  //替换 @名字 为 @数组
                    for (int i = 0; i < atUserListName.size(); i++) {
                        text = text.replace(atUserListName.get(i), atUserListRealName.get(i));
                    }
                }
                avArticle.put("text", text);
                //标签 bqnum==0 bqnum>0
                String bq1 = tv_bq1.getText().toString().replace("#", "");
                String bq2 = tv_bq2.getText().toString().replace("#", "");
                if (!bq1.equals("") || !bq2.equals("")) {
                    tags = new ArrayList();
                    if (!bq1.equals("")){
                        tags.add(bq1);
                    }
                    if (!bq2.equals("")){
                        tags.add(bq2);
                    }
                    avArticle.put("tags", tags);
                }


                // The server's field values are fetched back on save, so the objectId is available
                // in the callback and used for the full re-query.
                avArticle.setFetchWhenSave(true);
                avArticle.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(AVException e) {
                        if (e == null) {
                            getServiceArticle(avArticle.getObjectId());
                        } else {
                            cancleLoading();
                            // When the error code is "3310" and the current user lacks the "vip"
                            // flag, the dialog's right button opens VipCenterActivity. Every other
                            // error is shown as a toast. Either way, the loading dialog is closed
                            // first and the composer stays open.
                            if (ErrorUtil.getErrorCode(e).equals("3310") && !AVUser.getCurrentUser().getBoolean("vip")) { //不是会员时提示开通会员
                                new MyCustomDialog(PublishedActivity.this, R.style.MyDialog, "" + ErrorUtil.getErrorMessage(e), "知道了", "开通会员", "提醒", new MyCustomDialog.DialogClickListener() {
                                    @Override
                                    public void onLeftBtnClick(Dialog dialog) {
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void onRightBtnClick(Dialog dialog) {
                                        dialog.dismiss();
                                        Intent intent = new Intent(PublishedActivity.this,VipCenterActivity.class);
                                        startActivity(intent);
                                    }
                                }).show();
                            } else {
                                sendMessageToHanler(Values.SHOW_TOAST_TEXT, ErrorUtil.getErrorMessage(e));

                            }
                        }
                    }
                });
            } else {
                // The failed-upload case: the loading dialog is closed and the draft and images
                // stay, so the user can retry.
                sendMessageToHanler(Values.SHOW_TOAST_TEXT, "发布失败");
                cancleLoading();
            }

        }

    }

    /**
     * Reads the Boolean toggles set in findViews and onClick. When both are on, Moments is shared
     * first, and its listener starts the QQ share whether that share completes, fails or is
     * cancelled. With only one toggle on, completion calls finish(), while errors and cancels do
     * nothing. With neither on, nothing is shared.
     */
    public void shareWXAndQQ(final dDynamicEntity entity){
        final boolean qq = (boolean) iv_share_qq.getTag();
        final boolean wx = (boolean) iv_share_wx.getTag();
        if (wx && qq) {
            final cn.sharesdk.framework.PlatformActionListener qqlistener = new cn.sharesdk.framework.PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                    finish();
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {

                }

                @Override
                public void onCancel(Platform platform, int i) {

                }
            };
            cn.sharesdk.framework.PlatformActionListener wxlistener = new cn.sharesdk.framework.PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                    ShareUtile.shareDynamic(PublishedActivity.this, entity, qqlistener, QQ.NAME);
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    ShareUtile.shareDynamic(PublishedActivity.this, entity, qqlistener, QQ.NAME);
                }

                @Override
                public void onCancel(Platform platform, int i) {
                    ShareUtile.shareDynamic(PublishedActivity.this, entity, qqlistener, QQ.NAME);
                }
            };


            ShareUtile.shareDynamic(this, entity, wxlistener, WechatMoments.NAME);
        } else if (wx) {

            cn.sharesdk.framework.PlatformActionListener wxlistener = new cn.sharesdk.framework.PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                    finish();
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {

                }

                @Override
                public void onCancel(Platform platform, int i) {

                }
            };
            ShareUtile.shareDynamic(this, entity, wxlistener, WechatMoments.NAME);
        } else if (qq) {

            cn.sharesdk.framework.PlatformActionListener qqlistener = new cn.sharesdk.framework.PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                    finish();
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {

                }

                @Override
                public void onCancel(Platform platform, int i) {

                }
            };
            ShareUtile.shareDynamic(this, entity, qqlistener, QQ.NAME);

        }
    }

    /**
     * 获取最新文章
     * @param objectID
     */
    private void getServiceArticle(final String objectID) {
        // The include paths make the fetched Article carry its owner, companies, images, mention
        // map, tags, and the like, share and comment lists and snapshots as full objects instead
        // of bare pointers, which lets the cached copy and dDynamicEntity use them.
        AVQuery<AVObject> queryArticle = new AVQuery<>("Article");
        queryArticle.include("owner");
        queryArticle.include("owner.company");
        queryArticle.include("images");
        queryArticle.include("company");
        queryArticle.include("zanUserSnapshot");
        queryArticle.include("relateUsers");
        queryArticle.include("tags");

        queryArticle.include("zanUserIdList");
        queryArticle.include("zanUserIdList.company");

        queryArticle.include("shareUserIdList");
        queryArticle.include("shareUserIdList.company");

        queryArticle.include("commentUserIdList");
        queryArticle.include("commentUserIdList.company");

        queryArticle.include("zanUserSnapshot.company");
        queryArticle.include("shareUserSnapshot.company");
        queryArticle.include("shareUserSnapshot");

        queryArticle.include("commentSnapshot");
        queryArticle.include("commentSnapshot.owner");
        queryArticle.include("commentSnapshot.to");

        queryArticle.addDescendingOrder("createdAt");
        queryArticle.getInBackground(objectID, new GetCallback<AVObject>() {
            @Override
            public void done(AVObject avObject, AVException e) {
                if (e == null && avObject != null) {
                    // Caches the fetched article's string form under its id; sharing happens only
                    // when the fetch succeeds.
                    ArticleDataKeeper.setArticleData(objectID, avObject.toString()); //缓存此文章
                    dDynamicEntity entity = new dDynamicEntity();
                    entity.fromAVObject(avObject);


                    shareWXAndQQ(entity);
                }


                // Runs whether or not the fetch succeeded, because the save has already happened:
                // loading is closed, the images are cleared, and the caller gets DYNAMICRELEASE,
                // replacing the code set in onCreate.
                cancleLoading();
                clearData();
                setResult(DynamicFragment.DYNAMICRELEASE);
                finish();

            }
        });
    }

    @Override
    public void onPause() {
        // Pairs with AVAnalytics.onResume, so the page's time is recorded between resume and
        // pause.
        super.onPause();
        AVAnalytics.onPause(this);
    }
}
