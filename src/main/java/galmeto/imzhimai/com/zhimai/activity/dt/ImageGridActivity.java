/*
 * Collects the pictures to publish from one album grid. The list from the intent feeds the
 * adapter. Each tap flips the picture's isSelected flag and keeps the selected list in step, and
 * the grid and the button text are then redrawn. Nothing reaches the shared BimpTool.drr until
 * "完成" is pressed, so leaving in any other way drops every mark.
 */
package galmeto.imzhimai.com.zhimai.activity.dt;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.BaseActivity;
import galmeto.imzhimai.com.zhimai.bean.dt.ImageItemBeen;
import galmeto.imzhimai.com.zhimai.utils.dt.BimpTool;

/**
 * The pictures of one album, given by PublishedPicActivity in the "imagelist" extra. Tapped
 * pictures are marked; "完成" appends their paths to BimpTool.drr (up to BimpTool.maxCount
 * pictures in all) and closes. The publishing screen decodes them when it comes back.
 */
public class ImageGridActivity extends BaseActivity {
    private TextView image_grid_tv_cansel, image_grid_tv_ok;
    private GridView image_grid_gridview;
    private List<ImageItemBeen> dataList;
    private ImageGridAdapter adapter;
    /** The marked pictures, in the order they were tapped. */
    private List<ImageItemBeen> selected = new ArrayList<ImageItemBeen>();

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dt_image_grid);
        // The flags live on the objects passed in, and each visit begins with all of them cleared.
        dataList = (List<ImageItemBeen>) getIntent().getSerializableExtra(PublishedPicActivity.EXTRA_IMAGE_LIST);
        // Every visit starts with nothing marked.
        for (ImageItemBeen item : dataList) {
            item.isSelected = false;
        }
        findViews();
        addAction();
        // Called once here so the button shows its plain text before the first tap.
        updateOkText();
    }

    @Override
    public void call(int callID, Object... objects) {

    }

    @Override
    public void findViews() {
        image_grid_tv_cansel = (TextView) findViewById(R.id.image_grid_tv_cansel);
        image_grid_tv_ok = (TextView) findViewById(R.id.image_grid_tv_ok);
        image_grid_gridview = (GridView) findViewById(R.id.image_grid_gridview);
        adapter = new ImageGridAdapter();
        image_grid_gridview.setAdapter(adapter);
    }

    @Override
    public void addAction() {
        image_grid_tv_cansel.setOnClickListener(this);
        image_grid_tv_ok.setOnClickListener(this);
        image_grid_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImageItemBeen item = dataList.get(position);
                if (item.isSelected) {
                    item.isSelected = false;
                    selected.remove(item);
                } else if (BimpTool.drr.size() + selected.size() < BimpTool.maxCount) {
                    item.isSelected = true;
                    selected.add(item);
                } else {
                    showToastText("最多选择" + BimpTool.maxCount + "张图片");
                }
                // Redraws every cell, because the checkbox image of the tapped cell comes from
                // isSelected.
                adapter.notifyDataSetChanged();
                updateOkText();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == image_grid_tv_cansel) {
            // Leaves drr as it was, so the marks made on this visit are lost.
            finish();
        } else if (v == image_grid_tv_ok) {
            // Paths are appended in the order they were tapped, after those already chosen.
            for (ImageItemBeen item : selected) {
                BimpTool.drr.add(item.imagePath);
            }
            finish();
        }
    }

    private void updateOkText() {
        if (selected.size() > 0) {
            // Shows the total the publish screen will have. For example, 3 in drr and 2 marked
            // gives "完成(5/9)".
            image_grid_tv_ok.setText("完成(" + (BimpTool.drr.size() + selected.size()) + "/" + BimpTool.maxCount + ")");
        } else {
            image_grid_tv_ok.setText("完成");
        }
    }

    private class ImageGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class Holder {
            ImageView image;
            ImageView select;
        }

        /**
         * Reuses recycled cells through the Holder kept in the view tag, then sets the picture and
         * the checkbox afresh for this position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                convertView = View.inflate(ImageGridActivity.this, R.layout.item_dt_image_grid, null);
                holder = new Holder();
                holder.image = (ImageView) convertView.findViewById(R.id.image_grid_item_image);
                holder.select = (ImageView) convertView.findViewById(R.id.image_grid_item_select);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            ImageItemBeen item = dataList.get(position);
            // The media store thumbnail when there is one, otherwise the picture itself.
            String path = TextUtils.isEmpty(item.thumbnailPath) ? item.imagePath : item.thumbnailPath;
            // A file that cannot be loaded shows the default picture in its place.
            Glide.with(ImageGridActivity.this).load(new File(path))
                    .error(R.drawable.zhimai_defualt_image)
                    .into(holder.image);
            holder.select.setImageResource(item.isSelected
                    ? android.R.drawable.checkbox_on_background
                    : android.R.drawable.checkbox_off_background);
            return convertView;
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
