/*
 * Shows a business-card screen for one user record. onCreate takes the record from the "avUser"
 * intent extra, or the signed-in user if the extra is absent, and fills the avatar, VIP badge,
 * name colour, company, region and a QR code from that record's fields. findViews must run before
 * addAction and before any field is read, because both use the view references it assigns. The
 * back arrow and the hardware back key both close the screen, and analytics calls are paired
 * across onResume and onPause.
 */
package galmeto.imzhimai.com.zhimai.activity.commen;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.bumptech.glide.Glide;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import galmeto.imzhimai.com.zhimai.Global;
import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.BaseActivity;
import galmeto.imzhimai.com.zhimai.utils.zxing.CreateMaxCard;
import galmeto.imzhimai.com.zhimai.view.roundimageview.RoundedImageView;

/**
 * 二维码名片
 */
public class SettingEditInformationEwmCardActivity extends BaseActivity {
    private ImageView iv_back;
    private TextView name_tv;
    private ImageView fragment_myself_ic_vip,edit_erm_iv;
    private TextView company_tv, province_city_tv;
    private RoundedImageView edit_image_riv;

    /**
     * Record shown on the card. When neither the extra nor a signed-in user exists it stays null,
     * and only the avatar placeholder, hidden badge and non-VIP name colour are applied.
     */
    private AVObject avUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myself_edit_information_ewm);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.main_color);

        // Must come before everything below, which writes to the view fields this assigns.
        findViews();
        addAction();
        // A passed-in record takes precedence over the signed-in user, which lets a caller show
        // another user's card.
        if (getIntent().getParcelableExtra("avUser") == null) {
            avUser = AVUser.getCurrentUser();
        } else {
            avUser = getIntent().getParcelableExtra("avUser");
        }


        // Stays null unless there is a record with a "profile" file, so the else branch below also
        // covers the no-record case.
        AVFile pTou = null;
        if (avUser != null && avUser.getAVFile("profile") != null) {
            pTou = avUser.getAVFile("profile");
        }
        if (pTou != null) {
            // Asks for a 150x150 thumbnail URL rather than the full file. Glide shows the
            // placeholder drawable if the load fails.
            String url = pTou.getThumbnailUrl(false, 150, 150);
            Glide.with(this).load(url).error(R.drawable.fragment_people_back_list_icon).crossFade().into(edit_image_riv);
        } else {
            edit_image_riv.setImageResource(R.drawable.fragment_people_back_list_icon);
        }
        // A record whose "vip" flag is true gets the badge and one name colour. A false or missing
        // flag, or no record, hides the badge and uses the other colour.
        if (avUser != null && avUser.getBoolean("vip")) {
            fragment_myself_ic_vip.setVisibility(View.VISIBLE);
            name_tv.setTextColor(Color.parseColor("#ff7800"));
        } else {
            fragment_myself_ic_vip.setVisibility(View.GONE);
            name_tv.setTextColor(Color.parseColor("#1e86f1"));
        }
        if (avUser != null) {
            String name = avUser.getString("name");
            // Falls back to the record's "zm" value when no display name is stored.
            if (name == null) {
                name = avUser.getString("zm");
            }
            // The company is a linked object whose "sn" field is shown. A missing company or
            // missing field displays as an empty string.
            AVObject avComGroup = avUser.getAVObject("company");
            String comGroup = null;
            if (avComGroup != null) {
                comGroup = avComGroup.getString("sn");
            }
            if (comGroup == null) {
                comGroup = "";
            }
            // City and province default to empty so the concatenation never shows "null". For
            // example, province "X" and city "Y" display as "XY", with no separator.
            String city = avUser.getString("city");
            if (city == null) {
                city = "";
            }
            String province = avUser.getString("province");
            if (province == null) {
                province = "";
            }
            name_tv.setText(name);
            company_tv.setText(comGroup);
            province_city_tv.setText(province + city);
            Bitmap qrcode = null;
            String zm = avUser.getString("zm");
            // The QR payload is the card URL prefix from Global followed by the record's "zm"
            // value.
            try {
                qrcode = CreateMaxCard.cretaeBitmap(Global.mingPianUrl + zm, BarcodeFormat.QR_CODE);
            } catch (WriterException e) {
                e.printStackTrace();
            }
            // If encoding threw, qrcode is still null here, so the image view is given null and
            // shows no code.
            edit_erm_iv.setImageBitmap(qrcode);
        }
    }

    @Override
    public void call(int callID, Object... args) {

    }

    @Override
    public void findViews() {
        edit_image_riv = (RoundedImageView) findViewById(R.id.edit_image_riv);
        fragment_myself_ic_vip = (ImageView) findViewById(R.id.fragment_myself_ic_vip);
        name_tv = (TextView) findViewById(R.id.name_tv);
        company_tv = (TextView) findViewById(R.id.company_tv);
        province_city_tv = (TextView) findViewById(R.id.province_city_tv);
        edit_erm_iv = (ImageView) findViewById(R.id.edit_erm_iv);

        iv_back = (ImageView) findViewById(R.id.iv_back);
    }

    @Override
    public void addAction() {
        edit_image_riv.setOnClickListener(this);
        iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Closes with the default transition, unlike the back key, which uses the hold animation.
        if (v == iv_back){
           finish();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back key returns true on both down and up, so default back handling never runs. The
        // screen closes only on release, with the hold animation for both enter and exit.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {

                finish();
                overridePendingTransition(R.anim.hold, R.anim.hold);
            }
        } else {
            // Every other key keeps the normal dispatch.
            return super.dispatchKeyEvent(event);
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports this screen to analytics. It is matched by the onPause call below.
        AVAnalytics.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AVAnalytics.onPause(this);
    }
}
