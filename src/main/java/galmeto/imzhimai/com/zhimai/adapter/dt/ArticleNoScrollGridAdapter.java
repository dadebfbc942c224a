package galmeto.imzhimai.com.zhimai.adapter.dt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import galmeto.imzhimai.com.zhimai.R;

/**
 * The picture grid of a dynamic. Each cell shows the thumbnail of one image; getItem gives the
 * full-size URL, which the callers hand to the picture pager on a tap. While the list scrolls
 * (isScrolling), cells show only the placeholder and start no load; the list's next
 * notifyDataSetChanged after scrolling stops loads them.
 */
public class ArticleNoScrollGridAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<String> imageUrls;
    private ArrayList<String> thumbnailUrls;
    private boolean isScrolling;

    public ArticleNoScrollGridAdapter(Context context, ArrayList<String> imageUrls, ArrayList<String> thumbnailUrls) {
        this(context, imageUrls, thumbnailUrls, false);
    }

    public ArticleNoScrollGridAdapter(Context context, ArrayList<String> imageUrls, ArrayList<String> thumbnailUrls,
                                      boolean isScrolling) {
        this.context = context;
        this.imageUrls = imageUrls;
        this.thumbnailUrls = thumbnailUrls;
        this.isScrolling = isScrolling;
    }

    @Override
    public int getCount() {
        return imageUrls == null ? 0 : imageUrls.size();
    }

    @Override
    public Object getItem(int position) {
        return imageUrls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_article_grid_image, parent, false);
        }
        imageView = (ImageView) convertView.findViewById(R.id.article_grid_image);
        if (isScrolling) {
            // A recycled cell may still have a load running; it would overwrite the placeholder.
            Glide.clear(imageView);
            imageView.setImageResource(R.drawable.zhimai_defualt_image);
        } else {
            Glide.with(context).load(thumbnailUrls.get(position))
                    .placeholder(R.drawable.zhimai_defualt_image)
                    .error(R.drawable.zhimai_defualt_image)
                    .crossFade().into(imageView);
        }
        return convertView;
    }
}
