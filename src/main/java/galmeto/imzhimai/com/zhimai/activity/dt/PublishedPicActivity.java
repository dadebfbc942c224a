/*
 * Shows a grid of image albums and, on a tap, opens ImageGridActivity with that album's images.
 * onCreate first binds the cancel view. It then initializes the AlbumHelperTool with the
 * application context, loads the bucket list and a drawable bitmap in initData, and builds the
 * grid in initView. That order matters because the adapter is given dataList when it is
 * constructed. The chosen bucket's imageList travels as a Serializable extra under
 * EXTRA_IMAGE_LIST, and this screen then finishes.
 */
package galmeto.imzhimai.com.zhimai.activity.dt;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.List;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.BaseActivity;
import galmeto.imzhimai.com.zhimai.adapter.dt.ImageBucketAdapter;
import galmeto.imzhimai.com.zhimai.bean.dt.ImageBucketBeen;
import galmeto.imzhimai.com.zhimai.utils.dt.AlbumHelperTool;

public class PublishedPicActivity extends BaseActivity {

    private TextView tv_cansel;
    List<ImageBucketBeen> dataList;
    GridView gridView;
    ImageBucketAdapter adapter;// 自定义的适配器
    AlbumHelperTool helper;
    public static final String EXTRA_IMAGE_LIST = "imagelist";
    /**
     * Decoded in initData and held statically, so it outlives this activity and any class can read
     * it through the class name.
     */
    public static Bitmap bimap ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dt_publish_image_bucket);
        findViews();
        addAction();
        helper = AlbumHelperTool.getHelper();
        // The helper is initialized before initData asks it for buckets.
        helper.init(getApplicationContext());
        initData();
        initView();
    }

    @Override
    public void call(int callID, Object... args) {

    }

    @Override
    public void findViews() {
        tv_cansel = (TextView) findViewById(R.id.tv_cansel);

    }

    @Override
    public void addAction() {
        tv_cansel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v == tv_cansel){
            finish();
        }
    }
    /**
     * 初始化数据
     */
    private void initData() {
        dataList = helper.getImagesBucketList(false);
        bimap = BitmapFactory.decodeResource(
                getResources(),
                R.drawable.dt_publish_icon_addpic_unfocused);
    }

    /**
     * 初始化view
     */
    private void initView() {
        gridView = (GridView) findViewById(R.id.gridview);
        // dataList must already be filled by initData; the adapter receives it at construction.
        adapter = new ImageBucketAdapter(PublishedPicActivity.this, dataList);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                    long l) {

                Intent intent = new Intent(PublishedPicActivity.this,
                        ImageGridActivity.class);
                // The cast throws ClassCastException unless imageList's runtime type implements
                // Serializable.
                intent.putExtra(EXTRA_IMAGE_LIST,
                        (Serializable) dataList.get(position).imageList);
                startActivity(intent);
                // Finishing removes this picker from the back stack, so leaving ImageGridActivity
                // does not return here.
                finish();
            }
        });
    }
}
