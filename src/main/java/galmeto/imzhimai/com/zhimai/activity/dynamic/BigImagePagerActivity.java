/*
 * Pages through the full-size pictures and answers gestures made over them. A ViewPager of
 * ZoomImageViews loads each URL through Glide as its page is created and clears it when the page
 * is destroyed. Every touch passes through a GestureDetector before the pages get it, so a tap can
 * close the screen and a long press can open the save menu. The save choice comes back through
 * onActivityResult, which reloads the current page's URL as a bitmap and writes it out.
 */
package galmeto.imzhimai.com.zhimai.activity.dynamic;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.BaseActivity;
import galmeto.imzhimai.com.zhimai.activity.commen.SaveImagePopupWindowActivity;
import galmeto.imzhimai.com.zhimai.commen.Values;
import galmeto.imzhimai.com.zhimai.utils.SavaBitmapToLocal;
import galmeto.imzhimai.com.zhimai.view.ZoomImageView;

/**
 * Full-screen pages of the pictures in the "image_urls" extra, opened at "image_index". The
 * optional "thumbnailUrls" (same order) show while a picture loads. Pictures can be zoomed; a tap
 * closes the screen, a long press offers to save the shown picture to the phone.
 */
public class BigImagePagerActivity extends BaseActivity {
    private ViewPager big_image_viewpager;
    private TextView big_image_indicator;
    private ArrayList<String> urls;
    private ArrayList<String> thumbnailUrls;
    private GestureDetector gestureDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_image_pager);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.black_color);

        // The pager's size and the indicator both come from urls, so this extra has to be present.
        urls = getIntent().getStringArrayListExtra("image_urls");
        thumbnailUrls = getIntent().getStringArrayListExtra("thumbnailUrls");
        findViews();
        addAction();
        // The adapter is set in findViews and must be in place before this jump. For index 0 there
        // is no page change, so the indicator is set directly in the next step rather than by the
        // listener.
        big_image_viewpager.setCurrentItem(getIntent().getIntExtra("image_index", 0));
        updateIndicator();
    }

    @Override
    public void call(int callID, Object... objects) {

    }

    @Override
    public void findViews() {
        big_image_viewpager = (ViewPager) findViewById(R.id.big_image_viewpager);
        big_image_indicator = (TextView) findViewById(R.id.big_image_indicator);
        big_image_viewpager.setAdapter(new ImagePagerAdapter());
    }

    @Override
    public void addAction() {
        big_image_viewpager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator();
            }
        });
        // The zoomable pictures take every touch, so taps and long presses are watched here,
        // before the pictures get them.
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                finish();
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                Intent intent = new Intent(BigImagePagerActivity.this, SaveImagePopupWindowActivity.class);
                startActivityForResult(intent, Values.IMAGE_SAVE_REQUEST_CODE);
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector only watches the events. They still go on to the pager and the pictures, so
        // swiping and zooming keep working.
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View v) {

    }

    private void updateIndicator() {
        // Pages are 0-based, so the third of five pictures reads "3/5".
        big_image_indicator.setText((big_image_viewpager.getCurrentItem() + 1) + "/" + urls.size());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // SaveImagePopupWindowActivity answers "1" for "保存图片".
        if (requestCode == Values.IMAGE_SAVE_REQUEST_CODE && resultCode == Values.IMAGE_SAVE_RESULT_CODE
                && "1".equals(data.getStringExtra("result"))) {
            // Saves the picture on screen when the answer arrives, which is the one that was
            // long-pressed unless the page has changed since.
            String url = urls.get(big_image_viewpager.getCurrentItem());
            // Loads the full picture again as a Bitmap, not the thumbnail, and hands it to
            // SavaBitmapToLocal once it is ready.
            Glide.with(this).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    SavaBitmapToLocal.savaBitmap(resource, BigImagePagerActivity.this, true);
                }
            });
        }
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ZoomImageView imageView = new ZoomImageView(BigImagePagerActivity.this);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            DrawableRequestBuilder<String> request = Glide.with(BigImagePagerActivity.this).load(urls.get(position))
                    .placeholder(R.drawable.zhimai_defualt_image);
            // Thumbnails are used only where that list is present and long enough, so a short or
            // missing list falls back to the placeholder.
            if (thumbnailUrls != null && position < thumbnailUrls.size()) {
                request = request.thumbnail(Glide.with(BigImagePagerActivity.this).load(thumbnailUrls.get(position)));
            }
            request.into(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Cancels any load still pending for this view before the view is dropped, so a late
            // result is not put into a discarded page.
            Glide.clear((View) object);
            container.removeView((View) object);
        }
    }

    @Override
    public void onResume() {
        // Reports this screen to the cloud analytics, paired with the pause report below.
        super.onResume();
        AVAnalytics.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AVAnalytics.onPause(this);
    }
}
