/*
 * Collects the profile of a newly registered user (name, picture, sex, company and province/city)
 * and saves it on the current AVUser before opening the main screen. Picks come back from other
 * activities through onActivityResult, or from a city popup through the Handler. They are kept in
 * static fields, so static setters called from other classes can update both the values and the
 * labels. The chosen company is written to the user and saved in the background as soon as it
 * comes back. Everything else is written only when the finish button is tapped: that step
 * validates the name and company, puts the fields and calls saveInBackground. onDestroy clears the
 * static view references, but only when this instance is the one registered in onCreate.
 */
package galmeto.imzhimai.com.zhimai.activity.regist;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import galmeto.imzhimai.com.zhimai.Global;
import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.BaseActivity;
import galmeto.imzhimai.com.zhimai.activity.ZhiMaiMainActivity;
import galmeto.imzhimai.com.zhimai.activity.commen.ProfessionChoice;
import galmeto.imzhimai.com.zhimai.activity.commen.SelectPicPopupWindowActivity;
import galmeto.imzhimai.com.zhimai.activity.commen.SexSelectPopupWindowActivity;
import galmeto.imzhimai.com.zhimai.adapter.city.ArrayWheelAdapterLeft;
import galmeto.imzhimai.com.zhimai.adapter.city.ArrayWheelAdapterRight;
import galmeto.imzhimai.com.zhimai.adapter.city.OnWheelChangedListener;
import galmeto.imzhimai.com.zhimai.adapter.city.OnWheelScrollListener;
import galmeto.imzhimai.com.zhimai.bean.Companys;
import galmeto.imzhimai.com.zhimai.commen.Values;
import galmeto.imzhimai.com.zhimai.dialog.CitySelectNoQuanGuoPopupWindow;
import galmeto.imzhimai.com.zhimai.dialog.CustomDialog;
import galmeto.imzhimai.com.zhimai.dialog.CustomDialogSelectCompany;
import galmeto.imzhimai.com.zhimai.utils.CountStringCnAndOther;
import galmeto.imzhimai.com.zhimai.utils.ErrorUtil;
import galmeto.imzhimai.com.zhimai.utils.HideKeyBoardUtil;
import galmeto.imzhimai.com.zhimai.utils.NetJudgeUtil;
import galmeto.imzhimai.com.zhimai.view.city.WheelView;
import galmeto.imzhimai.com.zhimai.view.roundimageview.RoundedImageView;

/**
 * Implements View.OnClickListener so that addAction can register the activity itself on every
 * tappable row and on the finish button.
 */
public class RegistCompleteInformationAcitvity extends BaseActivity implements View.OnClickListener {
    /**
     * Views and selections are static so the static setters below can reach the screen from other
     * classes. They point at the most recently created instance until it is destroyed.
     */
    private static RegistCompleteInformationAcitvity activityComplete;
    /**
     * Picture decoded from the path that the picture picker returns. When it is non-null at save
     * time, it is JPEG-compressed and attached to the user as the "profile" file.
     */
    private static Bitmap bitmapLog;
    /**
     * dialog, dialogContex and myFlag are written by creatCustumDialog. The wheel dialog's buttons
     * dismiss through this static reference, so it points at the most recently built dialog.
     */
    static AlertDialog dialog;
    static Context dialogContex;
    static int myFlag;
    private static RoundedImageView iv_pick;
    private static LinearLayout ll_sex;
    private static LinearLayout ll_location;
    private static LinearLayout ll_image;
    public static final String TAG = "octopus.activity";
    private static LinearLayout ll_compony;
    private static TextView regist_complet_tv_sex;
    private static TextView regist_complet_tv_city;
    /**
     * Starts as the first sex label, so a user who never opens the sex picker is saved with gender
     * 0.
     */
    private static String sexSlect = "男";
    private static int companySlectId = -1;
    /**
     * Province and city stay empty until a city is picked. The save writes them only when the
     * province is non-empty.
     */
    private static String provinceSlecte = "";
    private static String citySlecte = "";
    private View mainRootView;
    private static TextView tv_company;
    private static Button mButton;
    /**
     * Province and city joined with no separator, as shown in the city label.
     */
    private static String showCitySlect;

    private static Bitmap getBitmapLog() {
        return bitmapLog;
    }

    private AVFile avFile;
    private CitySelectNoQuanGuoPopupWindow popupWindow;
    /**
     * Handler for the city flow. Message 2 opens the city popup, and Values.SELECT_CITY_RESULT
     * carries the popup's answer back as a String array.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 2) {
                // A new popup is built on each request and is given this handler so it can post
                // its result back here.
                popupWindow = new CitySelectNoQuanGuoPopupWindow(RegistCompleteInformationAcitvity.this, handler, "", "");
                popupWindow.showAtLocation((View) RegistCompleteInformationAcitvity.this.findViewById(R.id.mainRootView), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            } else if (msg.what == Values.SELECT_CITY_RESULT) {
                // Index 0 holds the province and index 1 the city. The label is refreshed right
                // after both are stored.
                String[] results = (String[]) msg.obj;
                citySlecte = results[1];
                provinceSlecte = results[0];
                showCitySelect();
            }
        }
    };

    /**
     * Static, so it needs a live screen: after onDestroy nulls regist_complet_tv_sex, the setText
     * call would fail.
     */
    public static void setSexSlect(String sexSlect) {
        RegistCompleteInformationAcitvity.sexSlect = sexSlect;
        regist_complet_tv_sex.setText(sexSlect);
    }

    public static String getSexSlect() {
        return sexSlect;
    }

    private Bitmap[] bmByte;
    private ArrayList<Companys> companys;
    private TextView regist_complete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViews, because every findViewById call looks inside
        // it.
        setContentView(R.layout.activity_regist_completintomation);
        // On KitKat and later the status bar is made translucent, then tinted with the main color
        // through SystemBarTintManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.main_color);
        findViews();
        addAction();
        // Registered last. onDestroy compares against this reference before clearing the shared
        // static views.
        activityComplete = this;
    }

    private EditText ev_name;
    private List<AVObject> companyUpLoad = new ArrayList<AVObject>();
    boolean flagComplete = false;
    boolean flagIsConnect = true;

    @Override
    public void call(int callID, Object... args) {
        // Posted through runCallFunctionInHandler after the chosen company has been saved to the
        // user. args[0] is the company name. The label is gone if the screen closed meanwhile.
        if (callID == Values.CALL_SET_COMPANY && tv_company != null) {
            tv_company.setText((String) args[0]);
        }
    }

    @Override
    public void findViews() {
        // Several of these views are assigned to static fields, so they stay reachable from the
        // static setters until onDestroy clears them.
        iv_pick = (RoundedImageView) findViewById(R.id.iv_pick);
        ev_name = (EditText) findViewById(R.id.ev_name);
        ll_image = (LinearLayout) findViewById(R.id.ll_image);
        ll_sex = (LinearLayout) findViewById(R.id.ll_sex);
        ll_compony = (LinearLayout) findViewById(R.id.ll_company);
        ll_location = (LinearLayout) findViewById(R.id.ll_location);
        tv_company = (TextView) findViewById(R.id.tv_company);
        regist_complet_tv_sex = (TextView) findViewById(R.id.regist_complet_tv_sex);
        regist_complet_tv_city = (TextView) findViewById(R.id.regist_complet_tv_city);
        regist_complete = (TextView) findViewById(R.id.regist_complete);
        mainRootView = findViewById(R.id.mainRootView);
    }

    @Override
    public void addAction() {
        ll_image.setOnClickListener(this);
        ll_sex.setOnClickListener(this);
        ll_compony.setOnClickListener(this);
        ll_location.setOnClickListener(this);
        regist_complete.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Opens the picture picker with the crop flag set. The decoded picture arrives in
        // onActivityResult under IMAGE_REQUEST_CODE.
        if (v.getId() == R.id.ll_image) {
            Intent goSelectPicPopupWindowActivity = new Intent(RegistCompleteInformationAcitvity.this,
                    SelectPicPopupWindowActivity.class);
            goSelectPicPopupWindowActivity.putExtra("cropFlga", true);
            startActivityForResult(goSelectPicPopupWindowActivity, Values.IMAGE_REQUEST_CODE);
        } else if (v.getId() == R.id.ll_sex) {
            Intent goSexSelectPicPopupWindowActivity = new Intent(RegistCompleteInformationAcitvity.this,
                    SexSelectPopupWindowActivity.class);
            startActivityForResult(goSexSelectPicPopupWindowActivity, Values.SEX_REQUEST_CODE);

        } else if (v.getId() == R.id.ll_company) {
            // Goes through the same static entry point that other classes use to open the company
            // picker.
            staticGetComponyData(RegistCompleteInformationAcitvity.this);
        } else if (v.getId() == R.id.ll_location) {
            // The city popup is not shown directly: message 2 is posted and the handler builds and
            // shows it.
            Message msg = new Message();
            msg.what = 2;
            handler.sendMessage(msg);
        } else if (v.getId() == R.id.regist_complete) {
            // The keyboard is hidden before any check, so the toast or the loading dialog that
            // follows is not covered.
            HideKeyBoardUtil.HideKeyboard(regist_complete);
            if (!NetJudgeUtil.isNetworkAvailable(RegistCompleteInformationAcitvity.this)) {
                sendMessageToHanler(Values.SHOW_TOAST_TEXT, "无法连接服务器,请检查网络连接");
            } else {
                // Declared final so the save callback below can start it once the save succeeds.
                final Intent intent = new Intent(RegistCompleteInformationAcitvity.this,
                        ZhiMaiMainActivity.class);
                // With no current user, nothing is validated or saved, and the user is asked to
                // register again.
                if (AVUser.getCurrentUser() != null) {
                    if (AVUser.getCurrentUser().getString("name") == null) {
                        flagComplete = false;
                    } else {
                        flagComplete = true;
                    }

                    // The name must be non-empty and must not be only whitespace. For example, "
                    // " trims to length 0 and leads to the "enter name" toast.
                    if (ev_name.getText() != null && !ev_name.getText().toString().equals("")
                            && ev_name.getText().toString().trim().length() >= 1) {
                        // The limit of 20 is measured with CountStringCnAndOther.countNum rather
                        // than String.length, and the toast states that limit for the user.
                        if (CountStringCnAndOther.countNum(ev_name.getText().toString()) > 20) {
                            sendMessageToHanler(Values.SHOW_TOAST_TEXT, "姓名不能超过10个汉字(或20个英文字符)");
                        } else if (company == null || "".equals(company)) {
                            sendMessageToHanler(Values.SHOW_TOAST_TEXT, "请选择公司");
                        } else {
                            // The puts only change the local user object. Nothing reaches the
                            // server until the saveInBackground call below.
                            AVUser.getCurrentUser().put("name", ev_name.getText().toString());

                            if (bitmapLog != null) {
                                Time t = new Time();
                                t.setToNow();
                                int year = t.year;
                                int month = t.month;
                                int day = t.monthDay;
                                int hour = t.hour;
                                int minute = t.minute;
                                int second = t.second;
                                // Builds the file name from the current time fields, joined with
                                // no separators or zero padding. Time.month counts from zero.
                                String filename = "" + year + month + day + hour + minute + second;

                                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                // Quality 100 keeps the full JPEG quality, so the byte array can
                                // be large for a full-size picture.
                                bitmapLog.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                                byte[] byteArray = stream.toByteArray();
                                avFile = new AVFile(filename + ".jpg", byteArray);
                                AVUser.getCurrentUser().put("profile", avFile);
                            }

                            // Only the two known sex labels map to gender 0 or 1. Any other value
                            // leaves "gender" untouched on the user.
                            if (sexSlect != null && sexSlect.length() >= 1
                                    && (sexSlect.equals("男") || sexSlect.equals("女") || sexSlect.length() < 1)) {
                                if (sexSlect.equals("男")) {
                                    AVUser.getCurrentUser().put("gender", 0);
                                } else if (sexSlect.equals("女")) {
                                    AVUser.getCurrentUser().put("gender", 1);
                                }
                            }

                            if (!companyName.equals("") && company != null) {
                                AVUser.getCurrentUser().put("company", company);
                            }

                            // The placeholder "不限" is stored as an empty string for both province
                            // and city. The city is written together with the province whenever a
                            // province is set.
                            if (provinceSlecte != null && provinceSlecte.length() >= 1 && provinceSlecte.length() != 0) {
                                AVUser.getCurrentUser().put("province", provinceSlecte.equals("不限") ? "" : provinceSlecte);
                                AVUser.getCurrentUser().put("city", citySlecte.equals("不限") ? "" : citySlecte);
                            }

                            // The loading dialog is cancelled in both branches of the callback, so
                            // it never outlives the save.
                            showLoadingDialog();
                            AVUser.getCurrentUser().saveInBackground(new SaveCallback() {
                                @Override
                                public void done(AVException e) {
                                    if (e == null) {
                                        cancleLoading();
                                        // The saved name is copied into Global.userIdNumber for
                                        // use after this screen closes.
                                        Global.userIdNumber = AVUser.getCurrentUser().getString("name");
                                        // Which result code the calling activity receives depends
                                        // on Values.TEL_HAS_VEVY.
                                        if (Values.TEL_HAS_VEVY) {
                                            setResult(Values.REGIST_TO_COMPLET);
                                        } else {
                                            setResult(Values.SMS_TO_COMPLET_RESULT_CODE);
                                        }
                                        // The main screen is started before this one finishes, so
                                        // the user lands on it directly.
                                        startActivity(intent);
                                        finish();
                                    } else {
                                        // On failure the screen stays open with all picks kept,
                                        // and the error is turned into a toast message by
                                        // ErrorUtil.
                                        cancleLoading();
                                        sendMessageToHanler(Values.SHOW_TOAST_TEXT, ErrorUtil.getErrorMessage(e));
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    } else {
                        sendMessageToHanler(Values.SHOW_TOAST_TEXT, "请输入姓名");
                    }
                } else {
                    sendMessageToHanler(Values.SHOW_TOAST_TEXT, "用户信息保存错误,请重新注册");
                }
            }
        }
    }

    public static void setComapanyId(int id) {
        companySlectId = id;
    }

    /**
     * Only updates the label. Like setSexSlect, it needs tv_company to still be set.
     */
    public static void setComapanyName(String name) {
        tv_company.setText(name);
    }

    /**
     * setProvince and setCity only store values. Call showCitySelect afterwards to refresh the
     * label.
     */
    public static void setProvince(String province) {
        provinceSlecte = province;
    }

    public static void setCity(String city) {
        citySlecte = city;
    }

    /**
     * Example: province "P" and city "C" give the label "PC".
     */
    public static void showCitySelect() {
        showCitySlect = provinceSlecte + citySlecte;
        regist_complet_tv_city.setText(showCitySlect);
    }

    /**
     * Static entry so code holding an instance can open the company picker on it.
     */
    public static void staticGetComponyData(RegistCompleteInformationAcitvity com) {
        com.getComponyData();
    }

    /**
     * Opens ProfessionChoice with "showAllCompany" false and "allIsGone" true. The answer comes
     * back under COMPANY_REQUEST_CODE, and any open company selection dialog is dismissed.
     */
    private void getComponyData() {
        Intent goCompanySelectActivity = new Intent(RegistCompleteInformationAcitvity.this,
                ProfessionChoice.class);
        goCompanySelectActivity.putExtra("showAllCompany", false);
        goCompanySelectActivity.putExtra("allIsGone", true);
        startActivityForResult(goCompanySelectActivity, Values.COMPANY_REQUEST_CODE);
        CustomDialogSelectCompany.dismiss();
    }

    /**
     * Builds a two-wheel picker. left lists the provinces, and right[i] lists the cities of
     * left[i], so right needs a row for every entry of left. On confirm, the chosen pair is stored
     * just as the popup result is.
     */
    public void creatCustumDialog(int flag, Context context, String title, String message, String button1,
                                  String button2, CustomDialog.DialogClickCallBack dialogCallBack, final String[] left, final String[][] right) {
        dialogContex = context;
        myFlag = flag;
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inlater = LayoutInflater.from(context);
        View view = inlater.inflate(R.layout.adapter_city_custom_diaolog_new, null);
        Button bt_dalog1 = (Button) view.findViewById(R.id.city_ok_bt);
        Button bt_dalog2 = (Button) view.findViewById(R.id.city_cansel_bt);
        bt_dalog1.setText("确定");
        bt_dalog2.setText("取消");

        final WheelView wheelLeft = (WheelView) view.findViewById(R.id.city_left);
        wheelLeft.setVisibleItems(5);
        wheelLeft.setCyclic(false);
        wheelLeft.setAdapter(new ArrayWheelAdapterLeft<String>(left));
        final WheelView wheelRight = (WheelView) view.findViewById(R.id.city_right);
        wheelRight.setVisibleItems(5);
        wheelRight.setCyclic(false);
        // The right wheel starts with the cities of the first province.
        wheelRight.setAdapter(new ArrayWheelAdapterRight<String>(right[0]));
        wheelLeft.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValueOfleft, int newValueOfleft) {
                // When the province changes, the city list is swapped and centred. For example, a
                // row of 7 cities selects index 7 / 2 = 3.
                wheelRight.setAdapter(new ArrayWheelAdapterRight<String>(right[newValueOfleft]));
                wheelRight.setCurrentItem(right[newValueOfleft].length / 2);

            }
        });
        wheelLeft.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
            }
        });

        bt_dalog2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog. The stored province and city stay as they were.
                dialog.dismiss();
            }
        });
        bt_dalog1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reads both wheel positions, maps them to names through left and right, stores
                // them and refreshes the label.
                int leftPosition = wheelLeft.getCurrentItem();
                String vLeft = left[leftPosition];
                String vRight = right[leftPosition][wheelRight.getCurrentItem()];
                citySlecte = vRight;
                provinceSlecte = vLeft;
                showCitySelect();
                dialog.dismiss();
            }
        });
        // Assigned to the static field before show, so both button listeners can dismiss it.
        dialog = builder.create();
        dialog.setView(view, 0, 0, 0, 0);
        dialog.show();

    }

    String companyName = "";
    /**
     * Set from the company picker's result. The finish button refuses to save while it is null.
     */
    AVObject company;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 从图库或者照相里面选图片
        if (requestCode == Values.IMAGE_REQUEST_CODE
                && resultCode == Values.IMAGE_RESULT_CODE) {
            // The picker returns a file path, which is decoded at full size because the options
            // are null.
            String imageUrl = data.getStringExtra("imageUrl");
            BitmapFactory.Options opts = null;
            Bitmap bm = BitmapFactory.decodeFile(imageUrl, opts);
            bitmapLog = bm;
            BitmapDrawable bd = new BitmapDrawable(bitmapLog);
            iv_pick.setImageDrawable(bd);
        } else if (requestCode == Values.COMPANY_REQUEST_CODE
                && resultCode == Values.COMPANY_RESULT_CODE) { // 获取公司的代码返回值
            // The picker returns the company as a serialized AVObject, which is parsed back before
            // use.
            final String strComapany = data.getStringExtra("strComapany");
            if (!"".equals(strComapany) && strComapany != null) {
                try {
                    company = AVObject.parseAVObject(strComapany);
                    // The display name is taken from the "sn" field before the query, so the label
                    // can show it once the save finishes.
                    final String name = company.getString("sn");
                    // Fetches the company again by its objectId, so the object put on the user
                    // comes from the server rather than from the parsed copy.
                    AVQuery<AVObject> query = new AVQuery<AVObject>("Company");
                    query.whereEqualTo("objectId", company.getObjectId());
                    query.findInBackground(new FindCallback<AVObject>() {
                        @Override
                        public void done(List<AVObject> list, AVException e) {
                            if (e == null) {
                                // The first match replaces company and is put on the user. It is
                                // saved right away, separately from the finish button's save.
                                company = list.get(0);
                                AVUser.getCurrentUser().put("company", list.get(0));
                                AVUser.getCurrentUser().saveInBackground(new SaveCallback() {
                                    @Override
                                    public void done(AVException e) {
                                        // Posted through the handler so that call() sets the label
                                        // on the main thread. This runs whether or not the save
                                        // reported an error.
                                        runCallFunctionInHandler(Values.CALL_SET_COMPANY, name);
                                    }
                                });

                            } else {
                                sendMessageToHanler(Values.SHOW_TOAST_TEXT, ErrorUtil.getErrorMessage(e));
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    // A string that cannot be parsed as an AVObject ends here, and the exception
                    // is handed to the toast.
                    sendMessageToHanler(Values.SHOW_TOAST_TEXT, e);
                }
            }
        } else if (requestCode == Values.SEX_REQUEST_CODE && resultCode == Values.SEX_RESULT_CODE) {
            // setSexSlect changes both the label and sexSlect, which decides the saved gender.
            String strSex = data.getStringExtra("sex");
            if (strSex != null && !strSex.equals("")) {
                setSexSlect(strSex);
            } else {
                // An empty sex result clears the label but leaves sexSlect, and therefore the
                // saved gender, unchanged.
                regist_complet_tv_sex.setText("");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause so AVAnalytics can record this screen's visible time.
        AVAnalytics.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AVAnalytics.onPause(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // An older instance destroyed after a newer one has registered leaves the newer instance's
        // views alone.
        if (activityComplete == this) {
            // The static selections and bitmapLog are not reset here, so they carry over to the
            // next instance.
            activityComplete = null;
            iv_pick = null;
            ll_sex = null;
            ll_location = null;
            ll_image = null;
            ll_compony = null;
            regist_complet_tv_sex = null;
            regist_complet_tv_city = null;
            tv_company = null;
        }
    }

}
