/*
 * Turns the "content" string extra into a QR code bitmap and shows it. The save button writes that
 * bitmap out through savaBitmap and closes the page when a file name results, and the return bar
 * closes the page.
 */
package galmeto.imzhimai.com.zhimai.activity.dynamic;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.BaseActivity;
import galmeto.imzhimai.com.zhimai.utils.QRCode;
import galmeto.imzhimai.com.zhimai.utils.savaBitmap;

public class QrcodeActivity extends BaseActivity {

    private LinearLayout ll_return;
    private Bitmap bitmap;
    private ImageView iv_qrcode;
    private Button bt_save_qrcode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);
        findViews();
        addAction();
        // The intent must carry extras with a "content" string; 500 is the size passed to
        // QRCode.createQRCode, and a null result is dealt with when the user saves.
        bitmap = QRCode.createQRCode(getIntent().getExtras().getString("content"), 500);
        iv_qrcode.setImageBitmap(bitmap);
    }

    @Override
    public void findViews() {
        ll_return = (LinearLayout) findViewById(R.id.ll_return);
        iv_qrcode = (ImageView) findViewById(R.id.iv_qrcode);
        bt_save_qrcode = (Button) findViewById(R.id.bt_save_qrcode);
    }

    @Override
    public void addAction() {
        ll_return.setOnClickListener(this);
        bt_save_qrcode.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_save_qrcode:
                // bitmap is null when QR code creation produced nothing, so there is nothing to
                // save.
                if (bitmap != null){
                    savaBitmap.savaBitmap(bitmap, this, false);
                    // A failed write clears the saved name; the page then stays open.
                    if (savaBitmap.getFileName() == null) {
                        showToastText("保存时遇到异常，请重启手机稍后重试。。。");
                        break;
                    }
                    showToastText("二维码保存成功");
                    // The page closes only after a write that left a file name.
                    finish();
                }else{
                    showToastText("二维码生成失败！请重新生成二维码");
                }
                break;
            case R.id.ll_return:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void call(int callID, Object... args) {

    }
}
