package galmeto.imzhimai.com.zhimai.activity.commen;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import galmeto.imzhimai.com.zhimai.Global;
import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.BaseActivity;
import galmeto.imzhimai.com.zhimai.commen.Values;

/**
 * Pop-up for getting one picture: take a photo, pick one from the gallery, or cancel. With the
 * "cropFlga" extra the picture is cropped first (a wide crop when "cover" is set too). The local
 * file path comes back in the "imageUrl" extra with Values.IMAGE_RESULT_CODE; cancel and a touch
 * outside the menu close it without a result.
 */
public class SelectPicPopupWindowActivity extends BaseActivity {
    private static final int TAKE_PHOTO = 1;
    private static final int PICK_PHOTO = 2;
    private static final int CROP_PHOTO = 3;

    private LinearLayout layout;
    TextView btn_take_photo, btn_pick_photo, btn_cancel;

    private boolean cropFlag;
    private boolean cover;
    /** The camera's output file, and the file the picked picture was copied to. */
    private File photoFile;
    private File cropFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popwindow_select_pic);
        cropFlag = getIntent().getBooleanExtra("cropFlga", false);
        cover = getIntent().getBooleanExtra("cover", false);
        if (savedInstanceState != null) {
            photoFile = (File) savedInstanceState.getSerializable("photoFile");
            cropFile = (File) savedInstanceState.getSerializable("cropFile");
        }
        findViews();
        addAction();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("photoFile", photoFile);
        outState.putSerializable("cropFile", cropFile);
    }

    @Override
    public void call(int callID, Object... objects) {

    }

    @Override
    public void findViews() {
        layout = (LinearLayout) findViewById(R.id.pop_layout);
        btn_take_photo = (TextView) findViewById(R.id.btn_take_photo);
        btn_pick_photo = (TextView) findViewById(R.id.btn_pick_photo);
        btn_cancel = (TextView) findViewById(R.id.btn_cancel);
    }

    @Override
    public void addAction() {
        // 拦截弹窗本身的点击，避免触发窗口外关闭
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        btn_take_photo.setOnClickListener(this);
        btn_pick_photo.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
    }

    /**
     * 点击窗口外销毁
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v == btn_take_photo) {
            photoFile = newImageFile();
            Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            startActivityForResult(openCameraIntent, TAKE_PHOTO);
        } else if (v == btn_pick_photo) {
            Intent pickIntent = new Intent(Intent.ACTION_PICK);
            pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(pickIntent, PICK_PHOTO);
        } else if (v == btn_cancel) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera, gallery or crop leaves the menu open for another choice.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == TAKE_PHOTO) {
            gotPicture(photoFile);
        } else if (requestCode == PICK_PHOTO && data != null && data.getData() != null) {
            // The gallery answers with a content Uri; the callers want a file path, so the picture
            // is copied into the app's image folder.
            photoFile = newImageFile();
            try {
                copy(data.getData(), photoFile);
            } catch (IOException e) {
                e.printStackTrace();
                showToastText("图片读取失败");
                return;
            }
            gotPicture(photoFile);
        } else if (requestCode == CROP_PHOTO) {
            returnPath(cropFile.getPath());
        }
    }

    /**
     * Crops the picture when asked to, else returns it as it is. Without a crop screen on the
     * device the uncropped picture is returned.
     */
    private void gotPicture(File picture) {
        if (!cropFlag) {
            returnPath(picture.getPath());
            return;
        }
        cropFile = newImageFile();
        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        cropIntent.setDataAndType(Uri.fromFile(picture), "image/*");
        cropIntent.putExtra("crop", "true");
        if (cover) {
            cropIntent.putExtra("aspectX", 2);
            cropIntent.putExtra("aspectY", 1);
            cropIntent.putExtra("outputX", 720);
            cropIntent.putExtra("outputY", 360);
        } else {
            cropIntent.putExtra("aspectX", 1);
            cropIntent.putExtra("aspectY", 1);
            cropIntent.putExtra("outputX", 320);
            cropIntent.putExtra("outputY", 320);
        }
        cropIntent.putExtra("scale", true);
        cropIntent.putExtra("return-data", false);
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));
        cropIntent.putExtra("outputFormat", "JPEG");
        try {
            startActivityForResult(cropIntent, CROP_PHOTO);
        } catch (ActivityNotFoundException e) {
            returnPath(picture.getPath());
        }
    }

    private void returnPath(String path) {
        Intent intent = new Intent();
        intent.putExtra("imageUrl", path);
        setResult(Values.IMAGE_RESULT_CODE, intent);
        finish();
    }

    /**
     * A new "<millis>.jpg" in Global.zhimaiDynamicImageCache, the folder the camera writes to
     * elsewhere in the app.
     */
    private File newImageFile() {
        File file = new File(Global.zhimaiDynamicImageCache, System.currentTimeMillis() + ".jpg");
        file.getParentFile().mkdirs();
        if (file.exists()) {
            file.delete();
        }
        return file;
    }

    private void copy(Uri uri, File target) throws IOException {
        InputStream in = getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("no stream for " + uri);
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            if (out != null) {
                out.close();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AVAnalytics.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AVAnalytics.onPause(this);
    }
}
