/*
 * Extends ViewPager so that a single tap anywhere on it reports the pager's current position, and
 * builds a banner carousel from a cloud object. dispatchTouchEvent feeds every touch to a
 * GestureDetector before normal paging, and the detector's tap callback passes getCurrentItem to
 * the OnItemClickListner that is set. initalizeData inflates one page per banner and wraps the
 * pages in an adapter whose positions repeat them. It also keeps the PointView index in step as
 * pages change, and installs its own tap listener that maps the position back to a banner and
 * follows that banner's link.
 */
package galmeto.imzhimai.com.zhimai.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.dynamic.ActivityMyWebViewForShareZhuShou;
import galmeto.imzhimai.com.zhimai.activity.my.vip.VipCenterActivity;

/**
 * ViewPager that also reports taps: OnItemClickListner.onItemClick gets the current item (the
 * pager position, which banner adapters take modulo their page count). initalizeData turns it
 * into a self-contained banner.
 */
public class MyViewPager extends ViewPager {

    /**
     * Receives getCurrentItem on each single tap. initalizeData replaces any listener set earlier;
     * with none set, taps only page normally.
     */
    private OnItemClickListner onItemClickListner;
    /**
     * Created in init by both constructors, so it is set before any touch reaches
     * dispatchTouchEvent.
     */
    private GestureDetector tapDetector;

    public MyViewPager(Context context) {
        super(context);
        init(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // onSingleTapUp fires only when the finger lifts without moving past the touch slop, so
        // swipes between pages do not count as clicks.
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (onItemClickListner != null) {
                    onItemClickListner.onItemClick(getCurrentItem());
                }
                // This return value does not matter here, because dispatchTouchEvent ignores the
                // detector's result and always hands the event on to the pager.
                return false;
            }
        });
    }

    public void setOnItemClickListner(OnItemClickListner listener) {
        this.onItemClickListner = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees each event before ViewPager's own handling, so a tap is noticed even
        // when the pager or a child of the page consumes the touch.
        tapDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Shows the "banners" of adObject (each an object with an "image" file and an optional
     * "link"), endlessly when there are two or more, with pointView as page indicator. A tap opens
     * the banner's link as the other banners do: "zmlink://vip-center" opens the VIP centre,
     * another zmlink asks for an update, anything else opens in the web view ({st} is replaced by
     * the session token).
     */
    public void initalizeData(AVObject adObject, final PointView pointView) {
        // Copies the list into a new one; a missing "banners" entry leaves it empty, and the steps
        // below then build no pages.
        final List<AVObject> banners = new ArrayList<AVObject>();
        List<AVObject> list = adObject.getList("banners");
        if (list != null) {
            banners.addAll(list);
        }
        // With zero or one banner there is nothing to page through, so the indicator is hidden.
        if (banners.size() <= 1) {
            pointView.setVisibility(View.GONE);
        } else {
            pointView.setVisibility(View.VISIBLE);
            pointView.setCount(banners.size());
            pointView.setIndex(0);
        }
        // With 2 or 3 banners each page is built twice, so the pager never needs one view in two
        // places at once.
        int max = banners.size();
        // Example: 3 banners give 6 pages, where page i shows banner i % 3. A single banner, or
        // four or more, keeps one page each.
        if (max == 2 || max == 3) {
            max *= 2;
        }
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.zhimai_defualt_image)
                .showImageOnFail(R.drawable.zhimai_defualt_image)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        final List<View> pages = new ArrayList<View>();
        for (int i = 0; i < max; i++) {
            // Inflated without a parent because the adapter attaches and detaches these same views
            // as positions come and go.
            View page = LayoutInflater.from(getContext()).inflate(R.layout.item_cache_view, null);
            AVFile image = banners.get(i % banners.size()).getAVFile("image");
            CacheImageView img = (CacheImageView) page.findViewById(R.id.imageViewPic);
            // A banner without an "image" file gets no load request for its image view.
            if (image != null) {
                ImageLoader.getInstance().displayImage(image.getUrl(), img, options);
            }
            pages.add(page);
        }
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // Two or more pages report an effectively endless count so the user can keep
                // swiping forward. Zero or one page reports its real size and does not page.
                return pages.size() <= 1 ? pages.size() : Integer.MAX_VALUE;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Positions wrap onto the built pages: with 6 pages, position 13 uses page 1.
                View page = pages.get(position % pages.size());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the same view that instantiateItem added for this position, found by
                // wrapping the position the same way.
                container.removeView(pages.get(position % pages.size()));
            }
        });
        setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Guards the modulo against an empty list. With 3 banners and 6 pages, position 8
                // highlights dot 2, which matches page 2, showing banner 2.
                if (banners.size() > 0) {
                    pointView.setIndex(position % banners.size());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        setOnItemClickListner(new OnItemClickListner() {
            @Override
            public void onItemClick(int position) {
                if (banners.size() == 0) {
                    return;
                }
                // Positions map to banners the same way pages do, so this is the banner shown on
                // screen when the tap happened.
                String link = banners.get(position % banners.size()).getString("link");
                if (link == null || link.equals("")) {
                    return;
                }
                // Every {st} in the link becomes the current user's session token before the link
                // is used.
                link = link.replace("{st}", AVUser.getCurrentUser().getSessionToken());
                Context context = getContext();
                if (link.contains("zmlink://")) {
                    // Only the exact vip-center link, after trimming spaces, opens an activity.
                    // Any other link containing the zmlink scheme anywhere only shows a toast.
                    if ("zmlink://vip-center".equals(link.trim())) {
                        context.startActivity(new Intent(context, VipCenterActivity.class));
                    } else {
                        Toast.makeText(context, "请更新为最新版本。", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // The web view activity gets the link under the "url" extra.
                    Intent intent = new Intent(context, ActivityMyWebViewForShareZhuShou.class);
                    intent.putExtra("url", link);
                    context.startActivity(intent);
                }
            }
        });
    }

    public interface OnItemClickListner {
        void onItemClick(int position);
    }
}
