package galmeto.imzhimai.com.zhimai.dt;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.GalmeTo;
import galmeto.imzhimai.com.zhimai.activity.dynamic.ActivityDynamicList;
import galmeto.imzhimai.com.zhimai.activity.dynamic.ActivitySelectDate;
import galmeto.imzhimai.com.zhimai.activity.dynamic.NotifyCationActivity;
import galmeto.imzhimai.com.zhimai.activity.dynamic.PublishedActivity;
import galmeto.imzhimai.com.zhimai.activity.dynamic.ReportActivityForDynamic;
import galmeto.imzhimai.com.zhimai.adapter.BaseListAdapter;
import galmeto.imzhimai.com.zhimai.bean.dt.dDynamicEntity;
import galmeto.imzhimai.com.zhimai.bean.dt.dOwnerEntity;
import galmeto.imzhimai.com.zhimai.callback.BaseViewHolder;
import galmeto.imzhimai.com.zhimai.callback.ILayoutManager;
import galmeto.imzhimai.com.zhimai.dialog.DynamicIndustrySelectPopupWindow;
import galmeto.imzhimai.com.zhimai.dialog.MyCustomDialog;
import galmeto.imzhimai.com.zhimai.dialog.PopUpwindowLayoutLongClick;
import galmeto.imzhimai.com.zhimai.fragment.BaseListFragment;
import galmeto.imzhimai.com.zhimai.utils.NetJudgeUtil;
import galmeto.imzhimai.com.zhimai.view.DividerItemDecoration;
import galmeto.imzhimai.com.zhimai.view.MyLineaLayoutManager;
import galmeto.imzhimai.com.zhimai.view.MyViewPager;
import galmeto.imzhimai.com.zhimai.view.PointView;
import galmeto.imzhimai.com.zhimai.view.PullRecycler;

/**
 * A list screen for dynamic feeds with a banner row at the top, a search entry, an industry filter
 * and a publish entry. Subclasses supply the row holders and the owner entity for items of type T.
 */
public abstract class DynamicBaseListFragment<T> extends BaseListFragment implements PullRecycler.OnRecylerRefreshListener,DynamicIndustrySelectPopupWindow.IndustryDynamicLitener {
    protected BaseListAdapter adapter;
    protected PullRecycler recycler;
    private ImageView iv_dynamic_search;
    private LinearLayout ll_pianhao,ll_fabu;
    protected MyLineaLayoutManager lineaLayoutManager;
    private DynamicIndustrySelectPopupWindow disp;
    protected LinearLayout ll_no_dynamic_gone;
    protected LinearLayout ll_no_net_erro_gone,notifycation;
    protected ArrayList<T> mDataList = new ArrayList<>();
    protected MyViewPager viewPager;
    private AVObject avObject;
    private TextView tv_delete, tv_copy, tv_cancel;
    protected TextView tv_notifycation;//新消息提醒条
    private ImageView imageViewNotifycationPoint;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Screen metrics are filled here because the banner height is later computed from
        // widthPixels.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return inflater.inflate(R.layout.dynamic_base_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ll_no_net_erro_gone = (LinearLayout) view.findViewById(R.id.ll_no_net_erro_gone);
        ll_no_dynamic_gone = (LinearLayout) view.findViewById(R.id.ll_no_dynamic_gone);
        notifycation = (LinearLayout)view.findViewById(R.id.notifycation);
        // This dot is looked up in the hosting activity's layout, not this fragment's view, so it
        // must exist there.
        imageViewNotifycationPoint = (ImageView) getActivity().findViewById(R.id.imageViewNotifycationPoint);
        tv_notifycation = (TextView) view.findViewById(R.id.tv_notifycation);
        recycler = (PullRecycler) view.findViewById(R.id.pullRecycler);
        // This must run after recycler and ll_no_net_erro_gone are looked up, since it toggles
        // both.
        NetWorkTest();

        iv_dynamic_search = (ImageView) view.findViewById(R.id.iv_dynamic_search);
        iv_dynamic_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ActivityDynamicList.class);
                intent.putExtra("type", 3);
                startActivityForResult(intent, DynamicFragment.DYNAMICSEARCH);
            }
        });
        ll_pianhao = (LinearLayout) view.findViewById(R.id.ll_pianhao);
        ll_pianhao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disp = new DynamicIndustrySelectPopupWindow(getActivity(), DynamicBaseListFragment.this);
                disp.showPopupWindow(recycler);
                Intent intent = new Intent(getContext(), ActivitySelectDate.class);
            }
        });
        ll_fabu = (LinearLayout) view.findViewById(R.id.ll_fabu);
        ll_fabu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), PublishedActivity.class);
                startActivityForResult(intent, 1003);
            }
        });

        // The adapter must exist before setAdpter below. Subclasses may override setUpAdapter or
        // getLayoutManager to change the list.
        setUpAdapter();
        recycler.setRecyclerListener(this);
        recycler.setLayoutManager(getLayoutManager());
        recycler.addItemDerection(getItemDecoration());
        recycler.setAdpter(adapter);
    }

    public void initalizeAdViewData(AVObject avObject) {
        // The stored banner data is replaced only when the new object carries a non-empty
        // "banners" list. Otherwise the previous one stays.
        if (avObject != null
                && avObject.getList("banners") != null && avObject.getList("banners").size() > 0) {
            this.avObject = avObject;
            adapter.notifyDataSetChanged();
        }
    }

    protected ILayoutManager getLayoutManager() {
        // The manager is created lazily and cached, so repeated calls return the same instance.
        if (lineaLayoutManager == null) {
            lineaLayoutManager = new MyLineaLayoutManager(getContext());
        }
        return lineaLayoutManager;
    }

    protected RecyclerView.ItemDecoration getItemDecoration() {
        return new DividerItemDecoration(getContext(), R.drawable.list_divider);
    }

    //设置适配器
    public void setUpAdapter() {
        adapter = new DynamicListAdapter();
        adapter.setAdvertShow(true);
    }

    protected abstract BaseViewHolder getViewHolder(ViewGroup viewGroup, int viewType);

    //用于加载新人相关界面的手段
    protected int getViewType(int position) {
        return 0;
    }

    protected BaseViewHolder getOnNewPeopleViewHolder() {
        return null;
    }

    private Timer timer;

    @Override
    public void onDestroyView() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    /**
     * The adapter delegates row creation to the fragment's hooks and builds the advert row itself.
     */
    public class DynamicListAdapter extends BaseListAdapter {

        @Override
        public int getDataCount() {
            // A null list counts as empty.
            return mDataList != null ? mDataList.size() : 0;
        }

        @Override
        protected int getDataViewType(int position) {
            return getViewType(position);
        }

        @Override
        protected BaseViewHolder onNewPeopleViewHolder() {
            return getOnNewPeopleViewHolder();
        }

        @Override
        protected BaseViewHolder onCreadNormalViewHolder(ViewGroup parent, int viewType) {
            return getViewHolder(parent, viewType);
        }

        @Override
        protected BaseViewHolder onAdvert(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).
                    inflate(R.layout.dynamic_advert, viewGroup, false);
            return new OnDynamicViewHolder(view);
        }
    }

    public class OnDynamicViewHolder extends BaseViewHolder {
        private PointView pointView;
        private RelativeLayout layoutBanner;
        private ImageView imageViewCloseBanner;

        public OnDynamicViewHolder(View itemView) {
            super(itemView);
            // The pager is kept in a fragment field so the handler can reach it. The holder
            // created last wins. The timer only starts after a holder has bound, so viewPager is
            // set by the time the handler runs.
            viewPager = (MyViewPager) itemView.findViewById(R.id.viewPager);
            pointView = (PointView) itemView.findViewById(R.id.pointView);
            layoutBanner = (RelativeLayout) itemView.findViewById(R.id.layoutBanner);
            imageViewCloseBanner = (ImageView) itemView.findViewById(R.id.imageViewCloseBanner);
            imageViewCloseBanner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing clears the app-wide flag as well as hiding this banner.
                    GalmeTo.isShowAD = false;
                    layoutBanner.setVisibility(View.GONE);
                }
            });
        }

        @Override
        public void onBindViewHolder(int position) {
            // Only position 0 carries the banner. Other positions bound to this holder are left as
            // they are.
            if (position == 0) {
                if (avObject != null && avObject.getList("banners") != null
                        && avObject.getList("banners").size() > 0) {
                    layoutBanner.setVisibility(View.VISIBLE);
                    viewPager.initalizeData(avObject, pointView);
                    // Banner height keeps the server's aspect ratio at full screen width. For a
                    // 1080 px wide screen and a 750 by 300 banner, 1080 * 300 / 750 = 432 px.
                    // Multiplying before dividing keeps the integer division from dropping the
                    // fraction early, and "width" must not be zero.
                    int y = metrics.widthPixels * avObject.getInt("height")
                            / avObject.getInt("width");
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, y);
                    layoutBanner.setLayoutParams(layoutParams);
                    if (avObject.getBoolean("canClose")) {
                        imageViewCloseBanner.setVisibility(View.VISIBLE);
                    } else {
                        imageViewCloseBanner.setVisibility(View.GONE);
                    }
                    // The timer is created only once, so rebinding position 0 never adds a second
                    // auto-scroll task.
                    if (timer == null) {
                        timer = new Timer();
                        timer.scheduleAtFixedRate(new MyTask(), 3, 3000);
                    }
                } else {
                    layoutBanner.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onItimeClick(View view, int position) {

        }

        @Override
        public void onItimeLongClick(View view, int position) {
        }

        @Override
        public void onTouchListener(View view, MotionEvent event, int position) {

        }
    }

    /**
     * This handler is created on the thread that builds the fragment, so the page change runs
     * there rather than on the timer thread. dispatchMessage is overridden, so every message,
     * whatever its what value, advances one page.
     */
    Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        }
    };

    private class MyTask extends TimerTask {
        @Override
        public void run() {
            try {
                // The timer thread sleeps 6000 ms inside each 3000 ms fixed-rate run. Because runs
                // of one Timer never overlap, they go back to back, and the page advances about
                // every six seconds rather than every three.
                Thread.sleep(6000);
                handler.sendEmptyMessage(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private DisplayMetrics metrics = new DisplayMetrics();
    private int queryCount = 20;

    /**
     * With no network, the error pane replaces the list. Tapping it refreshes only if the network
     * has come back, and otherwise shows a toast.
     */
    public void NetWorkTest() {
        if (!NetJudgeUtil.isNetworkAvailable(getContext())) {
            ll_no_net_erro_gone.setVisibility(View.VISIBLE);
            // The click listener is re-attached on every call with no network.
            ll_no_net_erro_gone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NetJudgeUtil.isNetworkAvailable(getContext())) {
                        ll_no_net_erro_gone.setVisibility(View.GONE);
                        recycler.setVisibility(View.VISIBLE);
                        recycler.setRefresh();
                    } else {
                        Toast.makeText(getContext(), "网络请求失败，请检查您的网络设置", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            recycler.setVisibility(View.GONE);
        } else {
            ll_no_net_erro_gone.setVisibility(View.GONE);
            recycler.setVisibility(View.VISIBLE);
        }
    }

    private PopupWindow popupWindow;

    //删除我的动态
    public void deleteMyDynamic(final int position) {
        // The popup is kept in a field because the click listeners below dismiss it. Each call
        // replaces the previous one.
        popupWindow = new PopupWindow(getContext());
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dynamic_popwidow, null);
        TextView textView = (TextView) view.findViewById(R.id.tv_popwindow1);
        textView.setVisibility(View.GONE);
        ImageView iv_view = (ImageView) view.findViewById(R.id.iv_view1);
        iv_view.setVisibility(View.GONE);
        tv_delete = (TextView) view.findViewById(R.id.tv_popwindow2);
        tv_delete.setTag(position);
        tv_delete.setText("删除动态");
        tv_copy = (TextView) view.findViewById(R.id.tv_popwindow3);
        tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MyCustomDialog(getActivity(), R.style.MyDialog, "确认要删除此动态吗?", "删除", "取消", "提醒",
                        new MyCustomDialog.DialogClickListener() {
                            @Override
                            public void onRightBtnClick(Dialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onLeftBtnClick(Dialog dialog) {
                                popupWindow.dismiss();
                                dialog.dismiss();
                                AVObject avObject = new AVObject("Article");
                                // The entry at position must be a dDynamicEntity. The local list
                                // is updated right away without waiting for the server.
                                dDynamicEntity dDynamicEntity = (dDynamicEntity) mDataList.get(position);
                                avObject.setObjectId(dDynamicEntity.objectId);
                                avObject.deleteEventually();
                                avObject.deleteEventually();
                                mDataList.remove(position);
                                adapter.notifyDataSetChanged();
                            }
                        }).show();
            }
        });
        tv_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // The third option is relabelled as cancel and only dismisses the popup.
        tv_copy.setText("取消");
        // A background is set so that outside touches and Back dismiss the focusable full-screen
        // popup.
        popupWindow.setBackgroundDrawable(DynamicBaseListFragment.this.getContext().getResources().getDrawable(R.drawable.bg_transparent));
        popupWindow.setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(FrameLayout.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setContentView(view);
        popupWindow.showAtLocation(recycler, Gravity.BOTTOM, 0, 0);
    }

    //    复制举报动态
    public void copyCollegeReportDynamic(final TextView v, final dDynamicEntity dDynamicEntity) {
        ArrayList<String> titles = new ArrayList<>();
        titles.add("拷贝");
        titles.add("收藏");
        titles.add("举报");
        View view = LayoutInflater.from(getContext()).inflate(R.layout.popupwindow_long_click, null);
        PopUpwindowLayoutLongClick popUpwindowLayout = (PopUpwindowLayoutLongClick) view.findViewById(R.id.llayout_popupwindow);
        popUpwindowLayout.initViews(getContext(), titles, false);

        final PopupWindow popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // The popup is measured before showing so it can be centred above the anchor. For an
        // anchor at (100, 500) with width 200 and a popup of 160 by 80, the popup goes to (100 +
        // 100 - 80, 500 - 80) = (120, 420).
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int popupWidth = view.getMeasuredWidth();
        int popupHeight = view.getMeasuredHeight();
        int[] location = new int[2];

        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);

        v.getLocationOnScreen(location);

        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0] + v.getWidth() / 2
                - popupWidth / 2, location[1] - popupHeight);

        //当PopupWindow消失时会回调该方法
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                v.setEnabled(true);
            }
        });

        popUpwindowLayout.setClickListener(new PopUpwindowLayoutLongClick.OnClickCallback() {
            @Override
            public void onItemClick(LinearLayout parentView, int size, int index) {
                v.setEnabled(true);
                // The indexes follow the order of titles: 0 copy, 1 collect, 2 report.
                switch (index) {
                    case 0:
                        FragmentActivity fragmentActivity = getActivity();
                        ClipboardManager cmb =
                                (ClipboardManager) fragmentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                        // 将文本内容放到系统剪贴板里。
                        cmb.setText(dDynamicEntity.text);
                        popupWindow.dismiss();
                        break;
                    case 1:
                        popupWindow.dismiss();
                        final AVObject avCollection = new AVObject("ArticleCollection");
                        // This builds a pointer to the existing Article by id without fetching it.
                        AVObject articleTem = AVObject.createWithoutData("Article", dDynamicEntity.objectId);
                        avCollection.put("article", articleTem);
                        avCollection.put("owner", AVUser.getCurrentUser());
                        avCollection.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(AVException e) {
                                if (e == null) {
                                    Toast.makeText(
                                            getContext(), "已收藏", Toast.LENGTH_SHORT)
                                            .show();
                                } else {
                                    e.printStackTrace();
                                    Toast.makeText(getContext(),
                                            "收藏失败", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        break;
                    case 2:
                        Intent goReportActivityForDynamic = new Intent(getActivity(),
                                ReportActivityForDynamic.class);
                        // The entity is passed as its toString() text, so the receiving activity
                        // depends on that format.
                        goReportActivityForDynamic.putExtra("Avobject", dDynamicEntity.toString());
                        goReportActivityForDynamic.putExtra("reportType", 0);
                        startActivity(goReportActivityForDynamic);
                        popupWindow.dismiss();
                        break;
                    default:
                        break;
                }
            }
        });
    }


    //查询当前用户有无未读的动态通知
    public void queryNotifycation() {
        if (getActivity() != null && AVUser.getCurrentUser() != null) {
            Date newTouchTime = new Date();
            if (getActivity() != null) {
                Activity tempActivity = getActivity();
                // ntTouchTime marks when the user last opened the notifications. If it is missing,
                // the current time is used, so no earlier notification is counted.
                if (AVUser.getCurrentUser().getDate("ntTouchTime") != null) {
                    newTouchTime = AVUser.getCurrentUser().getDate("ntTouchTime");
                }
                AVQuery<AVObject> query = AVQuery.getQuery("Notification");
                query.include("relateUser");
                query.whereEqualTo("ownerId", AVUser.getCurrentUser().getObjectId());
                query.addDescendingOrder("createdAt");
                // At most queryCount (20) results come back, so the bar never shows more than 20
                // as the count.
                query.setLimit(queryCount);
                query.whereGreaterThan("createdAt", newTouchTime);
                List<AVObject> results = null;
                try {
                    // find() runs synchronously and throws AVException. On failure the bar and dot
                    // keep whatever state they had.
                    results = query.find();
                    int queryNumber = results.size();
                    // NotifyCationActivity's first page is as long as this count.
                    DynamicArticleFragment.setIntNotification(queryNumber);
                    if (queryNumber > 0) {
                        imageViewNotifycationPoint.setVisibility(View.VISIBLE);
                        notifycation.setVisibility(View.VISIBLE);
                        tv_notifycation.setText(queryNumber + "" + "条动态通知");
                        if (tempActivity != null) {
                            notifycation.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Opening the notifications stamps ntTouchTime with the
                                    // current time, so the next query counts only newer ones. The
                                    // save is not awaited.
                                    AVUser.getCurrentUser().put("ntTouchTime", new Date());
                                    AVUser.getCurrentUser().saveInBackground();
                                    imageViewNotifycationPoint.setVisibility(View.GONE);
                                    notifycation.setVisibility(View.GONE);
                                    Intent intent = new Intent(getActivity(), NotifyCationActivity.class);
                                    startActivity(intent);
                                }
                            });
                        }
                    } else {
                        imageViewNotifycationPoint.setVisibility(View.GONE);
                        notifycation.setVisibility(View.GONE);
                    }
                } catch (AVException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    protected abstract dOwnerEntity getOwnerEntity();
}
