/*
 * Pages through the bitmaps held in BimpTool.bmp in a ViewPager, with a "current/total" title and
 * a button that drops the shown picture. The adapter reads BimpTool on every call, so a delete
 * only has to shorten the shared lists and call notifyDataSetChanged. The title is recomputed on
 * each page change and after each delete.
 */
package galmeto.imzhimai.com.zhimai.activity.dynamic;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.BaseActivity;
import galmeto.imzhimai.com.zhimai.utils.dt.BimpTool;

/**
 * Preview of the pictures picked for a post (BimpTool.bmp), opened at the "ID" extra. "删除"
 * removes the shown picture from BimpTool; the publishing screen redraws its grid from BimpTool
 * when it comes back. Deleting the last picture closes the preview.
 */
public class PhotoActivity extends BaseActivity {
    private View viewBack;
    private TextView textViewTitle;
    private TextView photo_tv_del;
    private ViewPager photo_viewpager;
    private PhotoPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dt_photo);
        findViews();
        addAction();
        // With no "ID" extra the preview opens at the first picture. The adapter was attached in
        // findViews, so setCurrentItem has pages to land on.
        int id = getIntent().getIntExtra("ID", 0);
        photo_viewpager.setCurrentItem(id);
        // Sets the title for the opening page; later page changes update it through the listener
        // added in addAction.
        updateTitle();
    }

    @Override
    public void call(int callID, Object... objects) {

    }

    @Override
    public void findViews() {
        viewBack = findViewById(R.id.viewBack);
        textViewTitle = (TextView) findViewById(R.id.textViewTitle);
        photo_tv_del = (TextView) findViewById(R.id.photo_tv_del);
        photo_viewpager = (ViewPager) findViewById(R.id.photo_viewpager);
        adapter = new PhotoPagerAdapter();
        photo_viewpager.setAdapter(adapter);
    }

    @Override
    public void addAction() {
        viewBack.setOnClickListener(this);
        photo_tv_del.setOnClickListener(this);
        photo_viewpager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTitle();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == viewBack) {
            finish();
        } else if (v == photo_tv_del) {
            // drr and bmp stay index for index; max counts the decoded entries of drr.
            int position = photo_viewpager.getCurrentItem();
            // The page index is read before anything is removed, because it addresses the same
            // entry in every list.
            BimpTool.bmp.remove(position);
            BimpTool.drr.remove(position);
            BimpTool.max--;
            // Closing when the list is empty avoids a pager with no pages and a title of "1/0".
            if (BimpTool.bmp.size() == 0) {
                finish();
            } else {
                // Because getItemPosition returns POSITION_NONE, this rebuilds every page from the
                // shortened list. The title is set afterwards so it counts the new size: with
                // three pictures, deleting on page 2 gives "2/2" if the pager stays on index 1.
                adapter.notifyDataSetChanged();
                updateTitle();
            }
        }
    }

    private void updateTitle() {
        // Shows the one-based page number over the count, so index 0 of 4 pictures reads "1/4".
        textViewTitle.setText((photo_viewpager.getCurrentItem() + 1) + "/" + BimpTool.bmp.size());
    }

    private class PhotoPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return BimpTool.bmp.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page key, so an identity check
            // is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is a fresh ImageView that fills the container. destroyItem only detaches
            // it and does not recycle the bitmap, which stays in BimpTool.
            ImageView imageView = new ImageView(PhotoActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setImageBitmap(BimpTool.bmp.get(position));
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * Pages are rebuilt after a delete, so none keeps the picture of a removed index.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Called in step with AVAnalytics.onPause below, so the SDK sees when the screen enters
        // and leaves the front.
        AVAnalytics.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AVAnalytics.onPause(this);
    }
}
