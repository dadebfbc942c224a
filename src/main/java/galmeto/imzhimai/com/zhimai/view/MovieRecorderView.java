package galmeto.imzhimai.com.zhimai.view;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.io.File;
import java.io.IOException;

/**
 * Camera preview that records a short video (at most RECORD_MAX_TIME seconds, MPEG-4) into a file
 * of the app's cache. record starts recording and counts the seconds (getTimeCount); stop ends it.
 * When the time is up it stops by itself and calls OnRecordFinishListener.onRecordFinish. Without
 * a camera nothing is recorded: the count stays 0 and there is no file.
 */
public class MovieRecorderView extends LinearLayout implements SurfaceHolder.Callback {

    private static final int RECORD_MAX_TIME = 10;

    private final SurfaceHolder surfaceHolder;
    private final ProgressBar progressBar;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Camera camera;
    private MediaRecorder mediaRecorder;
    private File mVecordFile;
    private int timeCount;
    private OnRecordFinishListener onRecordFinishListener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            timeCount++;
            progressBar.setProgress(timeCount);
            if (timeCount >= RECORD_MAX_TIME) {
                stop();
                if (onRecordFinishListener != null) {
                    onRecordFinishListener.onRecordFinish();
                }
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    public MovieRecorderView(Context context) {
        this(context, null);
    }

    public MovieRecorderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MovieRecorderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        SurfaceView surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(RECORD_MAX_TIME);
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stop();
    }

    /** Opens the back camera and starts the preview; leaves camera null when there is none. */
    private void openCamera() {
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            return;
        }
        try {
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Starts recording into a new file; listener is told when the maximum time is reached. */
    public void record(OnRecordFinishListener listener) {
        this.onRecordFinishListener = listener;
        timeCount = 0;
        progressBar.setProgress(0);
        mVecordFile = null;
        openCamera();
        if (camera == null) {
            return;
        }
        try {
            mVecordFile = File.createTempFile("recording", ".mp4", getContext().getCacheDir());
            camera.unlock();
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setCamera(camera);
            mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.MPEG_4_SP);
            mediaRecorder.setVideoSize(640, 480);
            mediaRecorder.setVideoEncodingBitRate(512 * 1024);
            mediaRecorder.setOrientationHint(90);
            mediaRecorder.setOutputFile(mVecordFile.getAbsolutePath());
            mediaRecorder.prepare();
            mediaRecorder.start();
            handler.postDelayed(tick, 1000);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            releaseRecorder();
            if (mVecordFile != null) {
                mVecordFile.delete();
                mVecordFile = null;
            }
        }
    }

    /** Stops recording (the file keeps what was recorded) and frees the camera. */
    public void stop() {
        handler.removeCallbacks(tick);
        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                // Stopping right after starting leaves no valid data; the file is then unusable.
                e.printStackTrace();
            }
        }
        releaseRecorder();
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void releaseRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    /** Whole seconds recorded so far. */
    public int getTimeCount() {
        return timeCount;
    }

    /** The recorded file as a Uri, or null when nothing was recorded. */
    public Uri getUri() {
        return mVecordFile == null ? null : Uri.fromFile(mVecordFile);
    }

    /** The recorded file, or null when nothing was recorded. */
    public File getmVecordFile() {
        return mVecordFile;
    }

    public interface OnRecordFinishListener {
        void onRecordFinish();
    }
}
