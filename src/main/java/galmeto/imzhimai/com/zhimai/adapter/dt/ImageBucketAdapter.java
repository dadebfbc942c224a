/*
 * Binds each album bean to a recycled row: the album name, its picture count as text, and a cover
 * that Glide loads from a local file. Rows are reused through a Holder kept in the view tag. The
 * list is kept by reference and may be null, in which case no rows show.
 */
package galmeto.imzhimai.com.zhimai.adapter.dt;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.bean.dt.ImageBucketBeen;
import galmeto.imzhimai.com.zhimai.bean.dt.ImageItemBeen;

/**
 * The photo albums of the device: cover (the album's first picture), name and picture count.
 */
public class ImageBucketAdapter extends BaseAdapter {

    private Activity act;
    private List<ImageBucketBeen> dataList;

    public ImageBucketAdapter(Activity act, List<ImageBucketBeen> list) {
        this.act = act;
        dataList = list;
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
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
        private ImageView iv;
        private TextView name;
        private TextView count;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = View.inflate(act, R.layout.item_image_bucket, null);
            holder.iv = (ImageView) convertView.findViewById(R.id.image_bucket_cover);
            holder.name = (TextView) convertView.findViewById(R.id.image_bucket_name);
            holder.count = (TextView) convertView.findViewById(R.id.image_bucket_count);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        ImageBucketBeen bucket = dataList.get(position);
        holder.name.setText(bucket.bucketName);
        // Concatenating with the empty string turns the int into text; passing the int alone would
        // make setText treat it as a string resource id.
        holder.count.setText("" + bucket.count);
        // An album with a null or empty image list gets the default picture, and any Glide load
        // still pending on the recycled view is cleared first so it cannot overwrite that picture.
        if (bucket.imageList != null && bucket.imageList.size() > 0) {
            // The thumbnail is used when the media store has one, otherwise the picture itself.
            ImageItemBeen item = bucket.imageList.get(0);
            // Example: thumbnailPath "" and imagePath set, so the full picture file is loaded
            // instead.
            String path = TextUtils.isEmpty(item.thumbnailPath) ? item.imagePath : item.thumbnailPath;
            Glide.with(act).load(new File(path))
                    .error(R.drawable.zhimai_defualt_image)
                    .into(holder.iv);
        } else {
            Glide.clear(holder.iv);
            holder.iv.setImageResource(R.drawable.zhimai_defualt_image);
        }
        return convertView;
    }
}
