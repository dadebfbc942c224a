/*
 * Runs a QR-only scan. onCreate fixes the reader's hints, onResume starts the frame source with a
 * listener that passes each frame to decode, and onPause stops it, so the camera is held only
 * while the screen is in front. The first frame that decodes stops the source, puts its text under
 * "result" in the intent that started the screen, and finishes with Values.RESULT_OK. The decoded
 * flag keeps any later frame from producing a second result.
 */
package galmeto.imzhimai.com.zhimai.activity.people;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.avos.avoscloud.AVAnalytics;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.BaseActivity;
import galmeto.imzhimai.com.zhimai.commen.Values;

/**
 * QR scanner. It decodes the frames of its FrameSource and returns the first QR text under the
 * "result" extra with Values.RESULT_OK; back closes it without a result.
 */
public class ZxingSaoActivity extends BaseActivity {

    private final FrameSource frameSource = new FrameSource();
    private final MultiFormatReader reader = new MultiFormatReader();
    private boolean decoded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zxing_sao);
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        // Only QR codes are tried, and text bytes are read as UTF-8.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Arrays.asList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        reader.setHints(hints);
        findViews();
        addAction();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.main_color);
    }

    @Override
    public void call(int callID, Object... objects) {

    }

    @Override
    public void findViews() {
        initHead();
        setTitle("扫一扫");
    }

    @Override
    public void addAction() {
        addBackAction();
    }

    @Override
    public void onClick(View v) {

    }

    /** The frame source of this screen; a test feeds it pictures. */
    public FrameSource getFrameSource() {
        // This is the same instance that onResume starts and onPause stops, so a fed picture
        // reaches decode only while the screen is resumed.
        return frameSource;
    }

    @Override
    public void onResume() {
        super.onResume();
        AVAnalytics.onResume(this);
        frameSource.start(new FrameSource.FrameListener() {
            @Override
            public void onFrame(LuminanceSource frame) {
                decode(frame);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        AVAnalytics.onPause(this);
        frameSource.stop();
    }

    /** A frame without a readable QR code is skipped. */
    private void decode(LuminanceSource frame) {
        if (decoded) {
            return;
        }
        Result result;
        try {
            // decodeWithState keeps the hints set in onCreate, whereas MultiFormatReader.decode
            // would clear them and try every format.
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(frame)));
        } catch (ReaderException e) {
            return;
        } finally {
            // Reset runs whether or not the frame decoded, so no reader state carries over to the
            // next frame.
            reader.reset();
        }
        decoded = true;
        frameSource.stop();
        // The starting intent is reused, so the caller gets back its own extras along with
        // "result".
        Intent intent = getIntent();
        intent.putExtra("result", result.getText());
        setResult(Values.RESULT_OK, intent);
        finish();
    }
}
