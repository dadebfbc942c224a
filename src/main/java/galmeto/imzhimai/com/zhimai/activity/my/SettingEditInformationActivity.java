/*
 * Lets the signed-in user view and edit their profile, which is held on the current AVUser, and
 * save it back through the AVOSCloud SDK. onCreate binds the views, wires the listeners and calls
 * freshInformation, which fills the form from the user's fields and seeds the static province and
 * city selections. Picker screens report back through onActivityResult and the city popup through
 * the handler; each sets a change flag and updates the form. The title-bar OK button puts the
 * edited values on the user and saves it, first uploading a new avatar and finishing the save in
 * call(203) if one was picked. A successful save sets Global.isCompanyOrLocationChanged, returns
 * NOTIFY_DATA and finishes.
 */
package galmeto.imzhimai.com.zhimai.activity.my;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.SaveCallback;
import com.bumptech.glide.Glide;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import galmeto.imzhimai.com.zhimai.Global;
import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.BaseActivity;
import galmeto.imzhimai.com.zhimai.activity.commen.ProfessionChoice;
import galmeto.imzhimai.com.zhimai.activity.commen.SelectPicPopupWindowActivity;
import galmeto.imzhimai.com.zhimai.activity.commen.SettingEditInformationEwmCardActivity;
import galmeto.imzhimai.com.zhimai.activity.commen.SexSelectPopupWindowActivity;
import galmeto.imzhimai.com.zhimai.activity.commen.StateSelectPopupWindowActivity;
import galmeto.imzhimai.com.zhimai.activity.dynamic.BigImagePagerActivity;
import galmeto.imzhimai.com.zhimai.activity.my.vip.VipCenterActivity;
import galmeto.imzhimai.com.zhimai.commen.Values;
import galmeto.imzhimai.com.zhimai.dialog.CitySelectNoQuanGuoPopupWindow;
import galmeto.imzhimai.com.zhimai.dialog.EditInformationCitySelectAcitvityCustomDialog;
import galmeto.imzhimai.com.zhimai.dialog.MyCustomDialog;
import galmeto.imzhimai.com.zhimai.utils.CountStringCnAndOther;
import galmeto.imzhimai.com.zhimai.utils.ErrorUtil;
import galmeto.imzhimai.com.zhimai.utils.GetCurrentTimeString;
import galmeto.imzhimai.com.zhimai.utils.HideKeyBoardUtil;
import galmeto.imzhimai.com.zhimai.utils.NetJudgeUtil;
import galmeto.imzhimai.com.zhimai.utils.zxing.CreateMaxCard;
import galmeto.imzhimai.com.zhimai.view.roundimageview.RoundedImageView;

/**
 * 修改资料
 */
public class SettingEditInformationActivity extends BaseActivity {

    LinearLayout viewBack;
    private TextView textViewTitle, textViewTitleOk;
    private LinearLayout image_ll;
    private RoundedImageView edit_image_riv;
    private ImageView fragment_myself_ic_vip;
    private EditText name_ev, qq_ev, wx_ev, level_ev;
    private EditText et1;
    private TextView company_tv, status_tv;
    private LinearLayout ewm_ll, company_ll, sex_ll, ll_summery, ll_location, state_ll,ll_zmh;
    private TextView tv_summery, gender_tv;

    private ImageView ewm_iv;


    /**
     * Company changes left, worked out in onClick when the user already has a company: 3 minus
     * companyChangeCount for VIP users with a floor of 0, and 0 for everyone else.
     */
    private int countChangeCompany;
    public String[] province = null;
    public String[][] city = null;
    /**
     * Full URL of the stored profile image, or empty when there is none. When it is non-empty,
     * tapping the avatar opens the image viewer instead of the picker, and the URL is also handed
     * to the QR card screen.
     */
    private String avFileUrl = "";
    /**
     * File path of the last cropped image returned by the picture picker.
     */
    private String pathProfile = "";
    /**
     * Avatar file built during a save; call(203) puts it on the user as profile once its upload
     * has succeeded.
     */
    private AVFile fileImage;
    /**
     * Bitmap decoded from the picked image; it is uploaded only when isImageChanged is also set.
     */
    private Bitmap bitmapLog = null;
    /**
     * Change flags: each one is set when its picker returns and cleared once the save handler has
     * put that field on the user, so fields the user did not touch are not written.
     */
    private boolean isImageChanged = false;
    private boolean isCompanyChanged = false;
    private boolean isSexChanged = false;
    private boolean isSummeryChanged = false;
    private boolean isStateChanged = false;
    private Resources resource;
    private TextView tv_zmh;
    private View cricleView,showLoading2;
    private CitySelectNoQuanGuoPopupWindow popupWindow;
    /**
     * Selections shared by the static setters, the city popup and the save. freshInformation seeds
     * them from the user's city and province, and the save writes them back with 不限 stored as an
     * empty string.
     */
    private static String provinceSlecte = "";
    private static String citySlecte = "";
    /**
     * Location text built by showCitySelect, or by freshInformation from the stored values.
     */
    private static String showCitySlect;

    /**
     * Company chosen for the user. freshInformation seeds it from the user's company, and it is
     * replaced by the freshly fetched Company object after a pick.
     */
    private AVObject companyAv;

    /**
     * Static like the location fields. It is cleared after a save and when a new instance is
     * created, so a location picked and then abandoned is not saved by the next instance.
     */
    private static boolean isLocationChanged = false;
    /**
     * Static so showCitySelect can update it from a static context. It points at the view from the
     * most recent findViews until that screen is destroyed, so showCitySelect must not run before
     * findViews.
     */
    private static TextView province_city_tv;

    /**
     * Stores its argument in citySlecte. The handler passes the popup's second result here.
     */
    public static void setProvince(String province) {
        citySlecte = province;
    }

    /**
     * Stores its argument in provinceSlecte. The handler passes the popup's first result here, so
     * results[0] becomes the part that showCitySelect shows first.
     */
    public static void setCity(String city) {
        provinceSlecte = city;
    }

    /**
     * Marks the location as changed so the next save writes it, and shows provinceSlecte followed
     * by citySlecte with no separator; for example "A" and "B" display as "AB".
     */
    public static void showCitySelect() {
        isLocationChanged = true;
        showCitySlect = provinceSlecte + citySlecte;
        province_city_tv.setText(showCitySlect);

    }

    /**
     * Private call IDs that call() dispatches on; the post-upload save uses the literal 203
     * instead.
     */
    private int CALL_SEX = 201;
    private int CALL_STATE = 202;

    /**
     * Order matters here: findViews must run before addAction and freshInformation, which both use
     * the bound views. isLocationChanged is reset before loading so that a location picked in an
     * earlier instance is not saved by this one.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myself_edit_information);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }

        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.main_color);
        findViews();
        addAction();
        textViewTitle.setText("编辑资料");
        isLocationChanged = false;
        freshInformation();

    }

    /**
     * Receives the city popup's result. msg.obj is a String array; its first element ends up as
     * the province and its second as the city, and then the text is refreshed.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == Values.SELECT_CITY_RESULT) {
                String[] results = (String[]) msg.obj;
                setCity(results[0]);
                setProvince(results[1]);
                showCitySelect();
            }
        }
    };


    /**
     * Dispatches UI updates by call ID: company name, avatar bitmap, gender text and state text.
     * ID 203 runs after the avatar upload succeeds. It puts fileImage as the user's profile and
     * saves the user, then finishes with NOTIFY_DATA on success, or shows the error and hides both
     * loading indicators on failure.
     */
    @Override
    public void call(int callID, Object... args) {
        if (callID == Values.CALL_SET_COMPANY) {
            String name = (String) args[0];
            company_tv.setText(name);
        } else if (callID == Values.UPDATE_TEXT) {
            Bitmap bm = (Bitmap) args[0];
            edit_image_riv.setImageBitmap(bm);
        } else if (callID == CALL_SEX) {
            gender_tv.setText((String) args[0]);
        } else if (callID == CALL_STATE) {
            status_tv.setText((String) args[0]);
        } else if (callID == 203) {
            // Without a built file, this ID does nothing and the user is not saved on this path.
            if (null != fileImage) {
                AVUser.getCurrentUser().put("profile", fileImage);
                AVUser.getCurrentUser().saveInBackground(new SaveCallback() {
                    @Override
                    public void done(AVException e) {
                        if (e == null) {

                           showLoading2.setVisibility(View.GONE);
                            Global.isCompanyOrLocationChanged = true;
                            setResult(Values.NOTIFY_DATA);
                            SettingEditInformationActivity.this.finish();
                        } else {
                            sendMessageToHanler(Values.SHOW_TOAST_TEXT, ErrorUtil.getErrorMessage(e));
                            showLoading2.setVisibility(View.GONE);
                            cancleLoading();
                        }

                    }
                });

            }
        }
    }

    /**
     * Binds every view. province_city_tv goes into the static field and replaces any view an
     * earlier instance stored there.
     */
    @Override
    public void findViews() {
        tv_zmh = (TextView) findViewById(R.id.tv_zmh);
        textViewTitle = (TextView) findViewById(R.id.textViewTitle);
        viewBack = (LinearLayout) findViewById(R.id.viewBack);
        textViewTitleOk = (TextView) findViewById(R.id.textViewTitleOk);
        image_ll = (LinearLayout) findViewById(R.id.image_ll);
        edit_image_riv = (RoundedImageView) findViewById(R.id.edit_image_riv);
        fragment_myself_ic_vip = (ImageView) findViewById(R.id.fragment_myself_ic_vip);
        name_ev = (EditText) findViewById(R.id.name_ev);
        tv_summery = (TextView) findViewById(R.id.tv_summery);
        qq_ev = (EditText) findViewById(R.id.qq_ev);
        wx_ev = (EditText) findViewById(R.id.wx_ev);
        level_ev = (EditText) findViewById(R.id.level_ev);
        gender_tv = (TextView) findViewById(R.id.gender_tv);
        company_tv = (TextView) findViewById(R.id.company_tv);
        province_city_tv = (TextView) findViewById(R.id.province_city_tv);
        status_tv = (TextView) findViewById(R.id.status_tv);
        ewm_iv = (ImageView) findViewById(R.id.ewm_iv);
        ewm_ll = (LinearLayout) findViewById(R.id.ewm_ll);
        company_ll = (LinearLayout) findViewById(R.id.company_ll);
        sex_ll = (LinearLayout) findViewById(R.id.sex_ll);
        ll_summery = (LinearLayout) findViewById(R.id.ll_summery);
        ll_location = (LinearLayout) findViewById(R.id.ll_location);
        state_ll = (LinearLayout) findViewById(R.id.state_ll);
        cricleView = findViewById(R.id.rootView);
        showLoading2 = findViewById(R.id.show_loading2);
        ll_zmh = (LinearLayout) findViewById(R.id.ll_zmh);
    }

    /**
     * Makes this activity the click listener for every tappable row and the two title-bar buttons,
     * and adds a length guard to the name box.
     */
    @Override
    public void addAction() {
        image_ll.setOnClickListener(this);
        viewBack.setOnClickListener(this);
        textViewTitleOk.setOnClickListener(this);
        edit_image_riv.setOnClickListener(this);
        ewm_ll.setOnClickListener(this);
        company_ll.setOnClickListener(this);
        sex_ll.setOnClickListener(this);
        ll_summery.setOnClickListener(this);
        ll_location.setOnClickListener(this);
        state_ll.setOnClickListener(this);
        ll_zmh.setOnClickListener(this);
        // temp captures the text from before each edit. afterTextChanged measures it with
        // CountStringCnAndOther.countNum and trims the latest character when the pre-edit text
        // already counts over 20.
        name_ev.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int editStart;
            private int editEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                editStart = name_ev.getSelectionStart();
                editEnd = name_ev.getSelectionEnd();
                // The check uses the pre-edit text. So with a count of 20 before typing, the next
                // character is kept; once 21 is counted, any further edit removes the character
                // before the cursor.
                if (CountStringCnAndOther.countNum(temp.toString()) > 20) {
                    sendMessageToHanler(Values.SHOW_TOAST_TEXT,"姓名长度已达到最长,不能再输入");
                    // Removes the single character that ends at the selection, then writes the
                    // text back into the box and restores the cursor position.
                    s.delete(editStart - 1, editEnd);
                    int tempSelection = editStart;
                    name_ev.setText(s);
                    name_ev.setSelection(tempSelection);
                }
            }

        });
    }

    @Override
    public void onClick(View v) {
        // Back hides the keyboard before finishing, so the soft keyboard does not stay open over
        // the previous screen.
        if (v == viewBack) {
            HideKeyBoardUtil.HideKeyboard(viewBack);
            finish();
        } else if (v == image_ll) {
            // 先选作头像  再裁剪
            Intent goSelectPicPopupWindowActivity = new Intent(this, SelectPicPopupWindowActivity.class);
            // The picker's result is handled in onActivityResult under IMAGE_REQUEST_CODE.
            goSelectPicPopupWindowActivity.putExtra("cropFlga", true);
            startActivityForResult(goSelectPicPopupWindowActivity, Values.IMAGE_REQUEST_CODE);
        } else if (v == ll_zmh) {//自定义直脉号
            // Only VIP users can open CustomZmhActivity. Everyone else gets a dialog whose right
            // button opens VipCenterActivity and whose left button just closes it.
            boolean isVip = AVUser.getCurrentUser().getBoolean("vip");
            if (isVip) {
                Intent intent1 = new Intent(this, CustomZmhActivity.class);
                startActivity(intent1);
            } else {
                new MyCustomDialog(this, R.style.MyDialog, "仅有VIP会员可以自定义直脉号", "知道了", "加入直脉VIP", "提示", new MyCustomDialog.DialogClickListener() {
                    @Override
                    public void onRightBtnClick(Dialog dialog) {
                        Intent intent = new Intent(SettingEditInformationActivity.this, VipCenterActivity.class);
                        startActivity(intent);
                        dialog.dismiss();
                    }

                    @Override
                    public void onLeftBtnClick(Dialog dialog) {
                        dialog.dismiss();
                    }
                }).show();
            }
        } else if (v == textViewTitleOk) {
            // Save path. Nothing is saved when the network is unavailable or the name box is
            // empty. The empty check uses the untrimmed text, while the stored name is trimmed.
            if (NetJudgeUtil.isNetworkAvailable(this)) {
                if (name_ev.getText().toString().equals("")) {
                    sendMessageToHanler(Values.SHOW_TOAST_TEXT,"姓名不能为空");
                }else {
                    showLoading2.setVisibility(View.VISIBLE);
                    HideKeyBoardUtil.HideKeyboard(name_ev);
                    // For name, qq, wx and level, a value is put when the user has none, or when
                    // the stored string differs from the box, so an unchanged value is not put
                    // again.
                    if(AVUser.getCurrentUser().getString("name")==null){
                        AVUser.getCurrentUser().put("name",name_ev.getText().toString().trim());
                    }else {
                        if(!AVUser.getCurrentUser().getString("name").equals(name_ev.getText().toString())){
                            AVUser.getCurrentUser().put("name",name_ev.getText().toString().trim());
                        }
                    }
                    if(AVUser.getCurrentUser().get("qq")==null){
                        AVUser.getCurrentUser().put("qq",qq_ev.getText().toString());
                    }else {
                        if(!AVUser.getCurrentUser().getString("qq").equals(qq_ev.getText().toString())){
                            AVUser.getCurrentUser().put("qq",qq_ev.getText().toString());
                        }
                    }
                    if(AVUser.getCurrentUser().get("wx")==null){
                        AVUser.getCurrentUser().put("wx",wx_ev.getText().toString());
                    }else {
                        if(!AVUser.getCurrentUser().getString("wx").equals(wx_ev.getText().toString())){
                            AVUser.getCurrentUser().put("wx",wx_ev.getText().toString());
                        }
                    }
                    if(AVUser.getCurrentUser().get("level")==null){
                        AVUser.getCurrentUser().put("level",level_ev.getText().toString());
                    }else {
                        if(!AVUser.getCurrentUser().getString("level").equals(level_ev.getText().toString())){
                            AVUser.getCurrentUser().put("level",level_ev.getText().toString());
                        }
                    }
                    // Gender text maps 男 to 1 and anything else to 0, which matches the way
                    // freshInformation turns 0 and 1 back into text.
                    if (isSexChanged) {
                        int gender = 0;
                        if (gender_tv.getText().toString().trim().equals("男")) {
                            gender = 1;
                        } else {
                            gender = 0;
                        }
                        AVUser.getCurrentUser().put("gender", gender);
                        isSexChanged = false;
                    }

                    // The fetched company was already put on the user and saved when it was picked
                    // in onActivityResult; this puts the same object again.
                    if (isCompanyChanged) {
                        AVUser.getCurrentUser().put("company", companyAv);
                        isCompanyChanged = false;
                    }

                    // Uses the static selections, with 不限 stored as an empty string for both the
                    // city and the province.
                    if (isLocationChanged) {
                        AVUser.getCurrentUser().put("city", citySlecte.equals("不限") ? "" : citySlecte);
                        AVUser.getCurrentUser().put("province", provinceSlecte.equals("不限") ? "" : provinceSlecte);
                        isLocationChanged = false;
                    }

                    if (isSummeryChanged) {
                        AVUser.getCurrentUser().put("summary", tv_summery.getText().toString());
                        isSummeryChanged = false;
                    }

                    // Status text maps 持续关注 to 1 and 正在从事 to 0; any other text keeps the default
                    // of 1. The value is written only when isStateChanged is set.
                    String statusStr = status_tv.getText().toString();
                    int stateNum = 1;
                    if (statusStr.equals("持续关注")) {
                        stateNum = 1;
                    } else if (statusStr.equals("正在从事")) {
                        stateNum = 0;
                    }
                    if (isStateChanged) {
                        AVUser.getCurrentUser().put("status", stateNum);
                        isStateChanged = false;
                    }

                    // With a new avatar, saving the user waits for the upload. The bitmap is
                    // JPEG-encoded at quality 100 and stored under a name from
                    // GetCurrentTimeString, and a successful upload hands over to call(203) for
                    // the user save.
                    if (isImageChanged && null != bitmapLog) {
                        fileImage = null;
                        isImageChanged = false;
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        bitmapLog.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                        byte[] byteArray = stream.toByteArray();
                        fileImage = new AVFile(GetCurrentTimeString.getString(), byteArray);
                        showLoadingDialog();
                        fileImage.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(AVException e) {

                                // If the upload fails, the user is not saved, even though the
                                // other fields were already put on AVUser locally. The other change
                                // flags were already cleared above; the image flag is set again.
                                if (null != e) {
                                    isImageChanged = true;
                                    e.printStackTrace();
                                    sendMessageToHanler(Values.SHOW_TOAST_TEXT, ErrorUtil.getErrorMessage(e));
                                    showLoading2.setVisibility(View.GONE);
                                    cancleLoading();

                                } else {
                                    // 头像上传完成后再保存用户资料
                                    runCallFunctionInHandler(203);
                                }
                            }
                        });
                    } else {
                        // Without a new avatar, the user is saved directly. On failure the error
                        // is shown and the screen stays open, with the values still put on the
                        // local user but the change flags already cleared.
                        AVUser.getCurrentUser().saveInBackground(new SaveCallback() {
                            @Override
                            public void done(AVException e) {

                                if (e == null) {
                                    showLoading2.setVisibility(View.GONE);

                                    Global.isCompanyOrLocationChanged = true;
                                    setResult(Values.NOTIFY_DATA);
                                    SettingEditInformationActivity.this.finish();
                                } else {
                                    sendMessageToHanler(Values.SHOW_TOAST_TEXT, ErrorUtil.getErrorMessage(e));
                                    showLoading2.setVisibility(View.GONE);

                                }
                            }
                        });
                    }
                }
            } else {
                sendMessageToHanler(Values.SHOW_TOAST_TEXT,"保存失败,请检查网络连接");
            }
        } else if (v == edit_image_riv) {
            // When an avatar is stored, its full URL opens the pager viewer as both the image list
            // and the thumbnail list. Without one, the tap opens the picker, just like the image
            // row.
            Intent intent = new Intent(SettingEditInformationActivity.this, FragmentMyselfZoomActivity.class);
            if (null != avFileUrl && !avFileUrl.equals("")) {
                ArrayList<String> urls2 = new ArrayList<String>();
                urls2.add(avFileUrl);
                imageBrower(0, urls2, urls2);
            } else {
                Intent goSelectPicPopupWindowActivity = new Intent(this, SelectPicPopupWindowActivity.class);
                goSelectPicPopupWindowActivity.putExtra("cropFlga",true);
                startActivityForResult(goSelectPicPopupWindowActivity, Values.IMAGE_REQUEST_CODE);
            }

        } else if (v == ewm_ll) {//显示二维码
            // The QR card screen receives the avatar's full URL.
            Intent goSettingEditInformationEwmCardActivity = new Intent(this, SettingEditInformationEwmCardActivity.class);
            goSettingEditInformationEwmCardActivity.putExtra("avFileUrl", avFileUrl);
            startActivity(goSettingEditInformationEwmCardActivity);
        } else if (v == company_ll) {
            // A user with no company gets the full company list. Otherwise countChangeCompany is
            // worked out before the picker opens with showAllCompany false and allIsGone true. For
            // example, a VIP with 1 change gets 2, a VIP with 5 changes gets 0, and a non-VIP
            // always gets 0.
            if (AVUser.getCurrentUser().get("company") == null) {
                Intent goCompanySelectActivity = new Intent(this, ProfessionChoice.class);
                goCompanySelectActivity.putExtra("showAllCompany", true);
                startActivityForResult(goCompanySelectActivity, Values.COMPANY_REQUEST_CODE);
            } else {
                int haschanged = AVUser.getCurrentUser().getInt("companyChangeCount");
                boolean isVipFlag = AVUser.getCurrentUser().getBoolean("vip");
                countChangeCompany = 0;// 更改次数
                if (isVipFlag) {
                    countChangeCompany = 3 - haschanged;
                    if (countChangeCompany <= 0) {
                        countChangeCompany = 0;
                    }
                } else {
                    countChangeCompany = 0;
                }
                Intent goCompanySelectActivity = new Intent(this, ProfessionChoice.class);
                goCompanySelectActivity.putExtra("showAllCompany", false);
                goCompanySelectActivity.putExtra("allIsGone", true);
                startActivityForResult(goCompanySelectActivity, Values.COMPANY_REQUEST_CODE);
            }
        } else if (v == sex_ll) {
            // The chosen gender comes back under SEX_REQUEST_CODE in the sex extra.
            Intent goSexSelectPicPopupWindowActivity = new Intent(this, SexSelectPopupWindowActivity.class);
            startActivityForResult(goSexSelectPicPopupWindowActivity, Values.SEX_REQUEST_CODE);
        } else if (v == ll_summery) {
            // The current summary is passed as sumery so the editor starts from it.
            Intent goSettingEditInformationSummery = new Intent(this, SettingEditInformationSummery.class);
            goSettingEditInformationSummery.putExtra("sumery", tv_summery.getText().toString());
            startActivityForResult(goSettingEditInformationSummery, Values.SUMER_REQUEST_CODE);
        } else if (v == ll_location) {
            // The popup opens at the current static selections and is given the handler, which
            // acts on SELECT_CITY_RESULT messages.
            popupWindow = new CitySelectNoQuanGuoPopupWindow(SettingEditInformationActivity.this, handler, provinceSlecte, citySlecte);
            popupWindow.showAtLocation((View) findViewById(R.id.rootView), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } else if (v == state_ll) {
            Intent goStateSelectPopupWindowActivity = new Intent(this, StateSelectPopupWindowActivity.class);
            startActivityForResult(goStateSelectPopupWindowActivity, Values.STATE_REQUEST_CODE);
        }
    }

    /**
     * Opens the custom city dialog with the left and right arrays as its two columns; its callback
     * ignores the flag it receives.
     */
    private void showSelectDialog(Context context, String title, String[] left, String[][] right) {
        EditInformationCitySelectAcitvityCustomDialog.creatCustumDialog(6, SettingEditInformationActivity.this, "", "", "取消", "确定", new EditInformationCitySelectAcitvityCustomDialog.DialogClickCallBack() {
            @Override
            public void setFlag(Boolean isFlag) {
            }
        }, left, right);
    }

    /**
     * Consumes the back key on both its down and up events, hiding the keyboard and finishing only
     * on ACTION_UP. All other keys go through the default dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean flag = true;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                HideKeyBoardUtil.HideKeyboard(viewBack);
                finish();
            }
        } else {
            flag = super.dispatchKeyEvent(event);
        }
        return flag;
    }

    /**
     * Applies a picker's result only when both its request code and its result code match. Any
     * other pair, including a cancel, is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == Values.IMAGE_REQUEST_CODE && resultCode == Values.IMAGE_RESULT_CODE) {
            // The returned path is decoded into a full bitmap, kept for the upload on save, and
            // shown in the avatar view through call(UPDATE_TEXT).
            String imageUrl = data.getStringExtra("imageUrl");
            Bitmap bm = BitmapFactory.decodeFile(imageUrl);
            bitmapLog = bm;
            pathProfile = imageUrl;
            isImageChanged = true;
            runCallFunctionInHandler(Values.UPDATE_TEXT, bm);

        } else if (requestCode == Values.COMPANY_REQUEST_CODE && resultCode == Values.COMPANY_RESULT_CODE) {// 所属公司选择
            // The company arrives as a serialized AVObject. It is parsed, the Company row with the
            // same objectId is fetched, and that row is put on the user and saved at once. The sn
            // of the parsed object is shown once that save completes, whether or not it succeeded.
            // A failed query changes nothing, and a parse exception clears isCompanyChanged and
            // shows a toast.
            final String strComapany = data.getStringExtra("strComapany");
            if (!"".equals(strComapany) && null != strComapany) {
                try {
                    companyAv = AVObject.parseAVObject(strComapany);
                    final String name = companyAv.getString("sn");
                    AVQuery<AVObject> query = new AVQuery<>("Company");
                    query.whereEqualTo("objectId", companyAv.getObjectId());
                    query.findInBackground(new FindCallback<AVObject>() {
                        @Override
                        public void done(List<AVObject> list, AVException e) {
                            if (null == e) {
                                isCompanyChanged = true;

                                companyAv = list.get(0);
                                AVUser.getCurrentUser().put("company", list.get(0));
                                AVUser.getCurrentUser().saveInBackground(new SaveCallback() {
                                    @Override
                                    public void done(AVException e) {
                                        runCallFunctionInHandler(Values.CALL_SET_COMPANY, name);
                                    }
                                });
                            }
                        }
                    });
                } catch (Exception e) {
                    isCompanyChanged = false;
                    e.printStackTrace();
                    sendMessageToHanler(Values.SHOW_TOAST_TEXT, e);
                }
            }
        } else if (requestCode == Values.SEX_REQUEST_CODE && resultCode == Values.SEX_RESULT_CODE) {
            // Marks gender for the next save and shows the returned text through call(CALL_SEX).
            String strSex = data.getStringExtra("sex");
            isSexChanged = true;
            runCallFunctionInHandler(CALL_SEX, strSex);

        } else if (requestCode == Values.SUMER_REQUEST_CODE && resultCode == Values.SUMER_RESULT_CODE) {
            // A null or empty summary shows as empty. The flag is set either way, so the save
            // writes whatever the text view then holds.
            String strSum = data.getStringExtra("summery");
            if (null == strSum || strSum.equals("")) {
                tv_summery.setText("");
            } else {
                tv_summery.setText(strSum);
            }
            isSummeryChanged = true;
        } else if (requestCode == Values.STATE_REQUEST_CODE && resultCode == Values.STATE_RESULT_CODE) {
            // The state text is set here and again through call(CALL_STATE); the flag makes the
            // next save write the mapped number.
            String strState = data.getStringExtra("state");
            status_tv.setText(strState);
            isStateChanged = true;
            runCallFunctionInHandler(CALL_STATE, strState);
        }
    }


    /**
     * Copies the current user's fields into the form and shows the hint 未设置 for each empty value.
     * It does nothing when no user is signed in.
     */
    private void freshInformation() {

        if (AVUser.getCurrentUser() != null) { // 重新加载Profile信息
            String url = "";
            System.out.println("====---66 hree  005 ");
            if (AVUser.getCurrentUser().getAVObject("company") != null) {
                companyAv = AVUser.getCurrentUser().getAVObject("company");
            } else {
                companyAv = null;
            }
            // showCitySlect is built here as the city followed by the province, while the text
            // view below shows the province followed by the city.
            if (AVUser.getCurrentUser().get("city") == null && AVUser.getCurrentUser().get("province") == null) {
                showCitySlect = "";
            } else {
                String s1 = "";
                String s2 = "";
                if (AVUser.getCurrentUser().get("city") != null) {
                    s1 = AVUser.getCurrentUser().getString("city");
                }
                if (AVUser.getCurrentUser().get("province") != null) {
                    s2 = AVUser.getCurrentUser().getString("province");
                }
                showCitySlect = s1 + s2;
            }

            // The form shows a 150 by 150 thumbnail URL, while the full URL is kept in avFileUrl
            // for the viewer and the QR card. Without a profile file the default drawable is
            // shown, and Glide also falls back to it if the load fails.
            AVFile avFile = AVUser.getCurrentUser().getAVFile("profile");
            if (avFile != null) {
                url = avFile.getThumbnailUrl(true, 150, 150);
                avFileUrl = avFile.getUrl();
            } else {
                url = "";
                avFileUrl = "";
            }

            if (url.equals("")) {
                edit_image_riv.setImageResource(R.drawable.fragment_people_back_list_icon);
            } else {
                Glide.with(SettingEditInformationActivity.this).load(url).error(R.drawable.fragment_people_back_list_icon).crossFade().into(edit_image_riv);
            }

            // The VIP badge bitmap is set only for VIP users; for everyone else the view keeps
            // whatever the layout gives it.
            if (AVUser.getCurrentUser().getBoolean("vip")) {
                Bitmap bmVip = BitmapFactory.decodeResource(getResources(), R.drawable.fragment_myself_ic_vip);
                fragment_myself_ic_vip.setImageBitmap(bmVip);
            }

            String name = "";
            if (AVUser.getCurrentUser().getString("name") != null) {
                name = AVUser.getCurrentUser().getString("name");
            }
            String genderStr = "";
            // A stored gender of 0 shows as 女 and 1 as 男; a missing or any other value leaves the
            // hint in place.
            if (AVUser.getCurrentUser().has("gender")) {
                int gender = AVUser.getCurrentUser().getInt("gender");
                if (gender == 0) {
                    genderStr = "女";
                } else if (gender == 1) {
                    genderStr = "男";
                }
            }


            String summary = "";
            if (AVUser.getCurrentUser().getString("summary") != null) {
                summary = AVUser.getCurrentUser().getString("summary");
            }
            String qq = "";
            if (AVUser.getCurrentUser().getString("qq") != null) {
                qq = AVUser.getCurrentUser().getString("qq");
            }
            String wx = "";
            if (AVUser.getCurrentUser().getString("wx") != null) {
                wx = AVUser.getCurrentUser().getString("wx");
            }
            summary = summary == null ? "" : summary;
            qq = qq == null ? "" : qq;
            wx = wx == null ? "" : wx;

            AVObject AVCompany = (AVObject) AVUser.getCurrentUser().get("company");
            String companySn = "";
            if (null != AVCompany) {
                companySn = (String) AVCompany.get("sn");

            }
            companySn = companySn == null ? "" : companySn;

            // The stored city and province also seed the static selections, so the city popup
            // opens at the saved location.
            String city = "";// 城市
            if (AVUser.getCurrentUser().getString("city") != null) {
                city = AVUser.getCurrentUser().getString("city");
                citySlecte = city;
            }
            city = city == null ? "" : city;

            String province = "";// 省份
            if (AVUser.getCurrentUser().has("province")) {
                province = AVUser.getCurrentUser().getString("province");
                provinceSlecte = province;
            }
            province = province == null ? "" : province;

            String level = "";// 级别
            if (AVUser.getCurrentUser().has("level")) {
                level = AVUser.getCurrentUser().getString("level");
            }
            level = level == null ? "" : level;

            // A missing status counts as 1 (持续关注); any value other than 0 or 1 leaves the hint in
            // place.
            int status = 1;// 状态
            if (AVUser.getCurrentUser().has("status")) {
                status = AVUser.getCurrentUser().getInt("status");
            }
            String statusStr = "";
            if (status == 1) {
                statusStr = "持续关注";
            } else if (status == 0) {
                statusStr = "正在从事";
            }


            tv_zmh.setText(AVUser.getCurrentUser().getString("zm"));
            name_ev.setText(name);
            if (name != null && !"".equals(name)) {
                name_ev.setSelection(name.length());
            }

            // Empty text fields show 未设置 as a hint rather than as text, so an untouched field is
            // saved as empty instead of as that word.
            if (level.equals("")) {
                level_ev.setHint("未设置");
            } else {
                level_ev.setText(level);
            }


            if (summary.equals("")) {
                tv_summery.setHint("未设置");
            } else {
                tv_summery.setText(summary);
            }

            qq_ev.setText(qq);
            if (qq.equals(""))
                qq_ev.setHint("未设置");
            else
                qq_ev.setText(qq);
            if (wx.equals(""))
                wx_ev.setHint("未设置");
            else
                wx_ev.setText(wx);

            // 不限 is shown as empty, so a location stored that way displays the hint.
            if (city.equals("") || city.equals("不限"))
                city = "";
            if (province.equals("") || province.equals("不限"))
                province = "";

            if (genderStr.equals(""))
                gender_tv.setHint("未设置");
            else
                gender_tv.setText(genderStr);

            company_tv.setText(companySn);
            if (companySn.equals(""))
                company_tv.setHint("未设置");
            else
                company_tv.setText(companySn);
            province_city_tv.setText(province + city);
            if ((province + city).equals(""))
                province_city_tv.setHint("未设置");
            else
                province_city_tv.setText(province + city);

            if (statusStr.equals(""))
                status_tv.setHint("未设置");
            else
                status_tv.setText(statusStr);

            // Encodes Global.mingPianUrl followed by the zm value as a QR code. If encoding
            // throws, the view is given a null bitmap.
            Bitmap ewmBm = null;
            String zm = AVUser.getCurrentUser().getString("zm");
            try {
                ewmBm = CreateMaxCard.cretaeBitmap(Global.mingPianUrl + zm, BarcodeFormat.QR_CODE);
            } catch (WriterException e) {
                e.printStackTrace();
            }
            ewm_iv.setImageBitmap(ewmBm);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the screen to AVAnalytics and pairs with the AVAnalytics.onPause call in
        // onPause.
        AVAnalytics.onResume(this);
    }

    /**
     * Opens BigImagePagerActivity at the given index with the image list and the thumbnail list as
     * extras.
     */
    protected void imageBrower(int position, ArrayList<String> urls2, ArrayList<String> thumbnailUrls) {
        Intent intent = new Intent(this, BigImagePagerActivity.class);
        // 图片url
        intent.putExtra("image_urls", urls2);
        // 当前显示图片的位置
        intent.putExtra("image_index", position);
        intent.putExtra("thumbnailUrls", thumbnailUrls);
        startActivity(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        AVAnalytics.onPause(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static view only when it belongs to this instance, so a newer instance's view
        // stays bound for showCitySelect.
        if (province_city_tv != null && province_city_tv.getContext() == this) {
            province_city_tv = null;
        }
    }
}
