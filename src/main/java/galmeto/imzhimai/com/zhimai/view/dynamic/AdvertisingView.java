/*
 * Shows a swipeable banner of ad images taken from a cloud object, with page dots, an optional
 * close button and a timer that posts next-page events. Callers construct the view with an
 * Activity context and then call initalizeData. That call sizes the banner from the object's width
 * and height, creates a fresh pager and runs notifyDataChanged to build the pages, adapter and
 * listeners. Start launches lbRunAble after 3 seconds; from then on it wakes every 6 seconds and
 * posts a DynamicAdEvent with the next page index on the EventBus, until isStop is set or there
 * are too few pages. The view registers on the EventBus in its constructors and on attach, and
 * unregisters on detach.
 */
package galmeto.imzhimai.com.zhimai.view.dynamic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.L;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.dynamic.ActivityMyWebViewForShareZhuShou;
import galmeto.imzhimai.com.zhimai.activity.my.vip.VipCenterActivity;
import galmeto.imzhimai.com.zhimai.events.DynamicAdEvent;
import galmeto.imzhimai.com.zhimai.view.CacheImageView;
import galmeto.imzhimai.com.zhimai.view.MyViewPager;
import galmeto.imzhimai.com.zhimai.view.PointView;

public class AdvertisingView extends LinearLayout implements Runnable {

    /**
     * Read by lbRunAble between sleeps; setting it true (through setStatu or an empty banner list)
     * ends the loop after its current 6-second sleep at the latest.
     */
    public boolean isStop = false;

    /**
     * Filled from the Activity's default display in each constructor; only widthPixels is used, to
     * scale the banner height.
     */
    private DisplayMetrics metrics = new DisplayMetrics();

    private Context mContext;
    /**
     * Cloud objects of the current banners; each is read for an image file and an optional link.
     */
    private ArrayList<AVObject> advsItems;
    private LinearLayout layoutViewPager;
    /**
     * Page views built by notifyDataChanged; with 2 or 3 banners it holds twice as many views as
     * banners.
     */
    private ArrayList<View> viewsForBanner;
    private ArrayList<CacheImageView> imgsForBanner;
    public MyViewPager viewPager;
    private PointView pointView;
    private LinearLayout head_rootLayout;
    private RelativeLayout layoutBanner;
    private String bannerId = "";
    private static final int UPDATEVIEW = 1;
    private ImageView imageViewCloseBanner;
    /**
     * Scheduler running lbRunAble; replaced on every Start call.
     */
    private ScheduledExecutorService sche;

    /**
     * The context must be an Activity in all three constructors, since it is cast to one to read
     * display metrics; any other context throws ClassCastException.
     */
    public AdvertisingView(Context context) {
        super(context);
        this.mContext = context;
        EventBus.getDefault().register(this);
        Activity activity = (Activity) context;
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        initalizeView();
    }

    public AdvertisingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        EventBus.getDefault().register(this);
        Activity activity = (Activity) context;
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        initalizeView();
    }

    public AdvertisingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        EventBus.getDefault().register(this);
        Activity activity = (Activity) context;
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        initalizeView();
    }

    public void initalizeView(){
        LayoutInflater.from(mContext).inflate(R.layout.item_dt_list_head, this);

        layoutViewPager = (LinearLayout)findViewById(R.id.layoutViewPager);
        head_rootLayout = (LinearLayout) findViewById(R.id.head_rootLayout);
        imageViewCloseBanner = (ImageView) findViewById(R.id.imageViewCloseBanner);
        pointView = (PointView)findViewById(R.id.pointView);
        layoutBanner = (RelativeLayout)findViewById(R.id.layoutBanner);
        // Placeholder height of 100 pixels until initalizeData computes the real height from the
        // banner's aspect ratio.
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 100));
    }

    /**
     * Replaces the banner list with the object's banners, so calling it again rebuilds pages,
     * adapter and listeners from the new data.
     */
    public void initalizeData(AVObject object){
        advsItems = new ArrayList<AVObject>();
        advsItems.addAll(object.getList("banners"));
        if (object.getBoolean("canClose")){
            imageViewCloseBanner.setVisibility(View.VISIBLE);
        }else {
            imageViewCloseBanner.setVisibility(View.GONE);
        }
        imageViewCloseBanner.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Only hides the root layout; the auto-scroll loop keeps its own state and is not
                // stopped here.
                head_rootLayout.setVisibility(View.GONE);
            }
        });
        // Keeps the banner's aspect ratio at full screen width using integer arithmetic, e.g. a
        // 1080-pixel screen with width 750 and height 300 gives 1080*300/750 = 432 pixels; a width
        // of 0 throws ArithmeticException.
        int y = metrics.widthPixels * object.getInt("height") / object.getInt("width");
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, y));
        LinearLayout.LayoutParams par = (LinearLayout.LayoutParams)layoutBanner.getLayoutParams();
        par.width = LinearLayout.LayoutParams.MATCH_PARENT;
        par.height = y;
        layoutBanner.setLayoutParams(par);
        // Drops any previous pager so repeated calls do not stack pagers; the new one is created
        // before notifyDataChanged, which needs viewPager set.
        layoutViewPager.removeAllViews();
        Activity tempActivity = (Activity)mContext;
        if ( tempActivity != null) {
            viewPager = new MyViewPager(tempActivity);
            layoutViewPager.addView(viewPager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            notifyDataChanged();
        }

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // EventBus throws if an object registers twice, so the constructor's registration is only
        // repeated after a detach has removed it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(DynamicAdEvent event) {
        Toast.makeText(mContext,"000000000", Toast.LENGTH_LONG).show();
    }

    public void Start()
    {
        // Stopping the previous executor interrupts a running loop, whose sleep then throws
        // InterruptedException and returns, so only one loop runs after a restart.
        if (sche != null) sche.shutdownNow();
        sche= Executors.newScheduledThreadPool(5);
        sche.schedule(lbRunAble, 3, TimeUnit.SECONDS);
        // shutdown only refuses new tasks; by default a ScheduledThreadPoolExecutor still runs an
        // already scheduled delayed task, so lbRunAble starts after 3 seconds and the pool ends
        // once it returns.
        sche.shutdown();
    }
    public void setStatu(boolean isStop){
        this.isStop = isStop;
    }
    public Runnable lbRunAble = new Runnable() {
        public void run() {
            // Each pass sleeps 6 seconds, then returns for good if stopped, if the pager or pages
            // are missing, or if there is at most one page; otherwise it posts the current page
            // plus one, e.g. page 4 gives an event with index 5.
            while(!isStop) {
                try {
                    /* 间隔6秒 */
                    Thread.sleep(6000);
                    if (isStop){ return; }
                    if (viewPager == null){ return; }
                    if (viewsForBanner == null){ return; }
                    if (viewsForBanner.size() <= 1){ return; }
                    int index = viewPager.getCurrentItem() + 1;
                    Logger.e("index:" + index);
                    EventBus.getDefault().post(new DynamicAdEvent(index));
                } catch (InterruptedException e) {
                    // Interruption from shutdownNow in Start ends the loop; other exceptions are
                    // only logged and the loop continues.
                    return;
                } catch (Exception e) {
                    Logger.e("e:" + e);
                }

            }
        }
    };


    /**
     * Rebuilds pages, adapter, click handling and the dot indicator from advsItems; viewPager must
     * already exist.
     */
    public void notifyDataChanged(){
        if (advsItems == null || advsItems.size()==0){
            pointView.setVisibility(View.GONE);
            head_rootLayout.setVisibility(View.GONE);
            // With no banners the whole header is hidden and the timer loop is told to stop.
            isStop = true;
        } else {
            if (advsItems.size()<=1)
                pointView.setVisibility(View.GONE);
            else {
                pointView.setVisibility(View.VISIBLE);
                pointView.setCount(advsItems.size());
            }
            viewsForBanner = new ArrayList<>();
            imgsForBanner = new ArrayList<>();

            int max = advsItems.size();
            // With 2 or 3 banners the views are doubled to 4 or 6, each showing banner i % size,
            // e.g. view 3 of 4 shows banner 1; with only 2 views the pages on both sides of the
            // current one would need the same view, which a View with a single parent cannot
            // supply.
            if (max==2 || max==3) max *= 2;
            for (int i = 0; i < max; i++) {
                AVFile item = advsItems.get(i % advsItems.size()).getAVFile("image");
                View view = LayoutInflater.from(mContext).inflate(R.layout.item_cache_view, null);
                CacheImageView img = (CacheImageView) view.findViewById(R.id.imageViewPic);
                viewsForBanner.add(view);
                imgsForBanner.add(img);
                // Turns off the image loader's logging before each load.
                L.writeLogs(false);

                // RGB_565 stores 2 bytes per pixel instead of 4 and has no alpha channel.
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.drawable.zhimai_defualt_image)	//设置图片在加载的时候显示的图片
                        .showImageOnFail(R.drawable.zhimai_defualt_image)	//设置图片加载/解码失败时显示的图片
                        .cacheInMemory(true)	//设置下载图片的缓存在内存
                        .cacheOnDisk(true)	//设置下载的图片缓存在SD卡
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .build();
                ImageLoader.getInstance().displayImage(item.getUrl(), img ,options);
            }

            viewPager.setAdapter(new PagerAdapter() {

                @Override
                public boolean isViewFromObject(View arg0, Object arg1) {
                    return arg0 == arg1;
                }

                // Two or more pages report Integer.MAX_VALUE so the user can keep swiping forward;
                // positions are folded back onto the real views with modulo in instantiateItem and
                // destroyItem.
                @Override
                public int getCount() {
                    if (viewsForBanner == null)
                        return 0;
                    else if (viewsForBanner.size() == 0 || viewsForBanner.size() == 1)
                        return viewsForBanner.size();
                    return Integer.MAX_VALUE;
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    // E.g. position 9 with 4 views uses view 1; the view itself is returned as the
                    // page key, which isViewFromObject compares by identity.
                    int index = position % viewsForBanner.size();
                    container.addView(viewsForBanner.get(index));
                    return viewsForBanner.get(index);
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    int index = position % viewsForBanner.size();
                    container.removeView(viewsForBanner.get(index));
                }
            });


            viewPager.setOnItemClickListner(new MyViewPager.OnItemClickListner(){

                @Override
                public void onItemClick(int index) {
                    if (advsItems == null || advsItems.size()==0)
                        return;
                    // The index is folded onto the banner list because doubled views repeat
                    // banners, e.g. 5 with 2 banners opens banner 1.
                    AVObject object = advsItems.get(index % advsItems.size());
                    if (object == null || object.getString("link")==null|| object.getString("link").equals("")) {
                        return;
                    }
                    else {
                        String linkUrl = object.getString("link");
                        // {st} in the link is replaced by the current user's session token, so
                        // this needs a logged-in user.
                        linkUrl = linkUrl.replace("{st}",AVUser.getCurrentUser().getSessionToken());
                        // Logs the link as stored, before the token substitution.
                        Logger.e("linkUrl:" + object.getString("link"));
                        if(linkUrl.contains("zmlink://")){
                            if ("zmlink://vip-center".equals(linkUrl.trim())){
                                Intent intent = new Intent(mContext, VipCenterActivity.class);
                                mContext.startActivity(intent);
                            }else {
                                Toast.makeText(mContext,"请更新为最新版本。",Toast.LENGTH_SHORT).show();
                            }
                        }else {
                            Intent intent = new Intent(mContext, ActivityMyWebViewForShareZhuShou.class);
                            intent.putExtra("url",linkUrl);
                            mContext.startActivity(intent);
                        }
                    }
                }

            });

            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int arg0) {
                    if (advsItems==null ||advsItems.size()==0)
                        return;
                    // Maps the endless page number onto a dot, e.g. page 7 with 3 banners lights
                    // dot 1.
                    pointView.setIndex(arg0%advsItems.size());
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                @Override
                public void onPageScrollStateChanged(int arg0) {
                }
            });



        }
    }

    /**
     * Posts a single next-page event like one pass of lbRunAble, but without its waits or checks,
     * so viewPager must already exist.
     */
    @Override
    public void run() {
        int index = viewPager.getCurrentItem() + 1;
        Logger.e("index:" + index);
        EventBus.getDefault().post(new DynamicAdEvent(index));
    }
}
