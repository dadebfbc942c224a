/*
 * Shows the signed-in user's WXShareArticle records, newest first, in a pull-to-refresh list that
 * is filled in pages of queryCount through an AsyncTask. createDate picks the visible panel from
 * the network state, resets the cursor and list on a first load or a refresh, then starts
 * AsyncLoader_GuessInfo. Its doInBackground calls newData, and its onPostExecute appends pageShare
 * to listShare, picks the list or the empty panel, and then either builds a new adapter or
 * notifies the existing one. The flags isCreated, isRefreshDataFlgg and isLoadMoreFlgg tell
 * onPostExecute which kind of load has just finished. A Handler opens a tapped article in a web
 * view, or shows a long-press popup that clears all records or deletes one.
 */
package galmeto.imzhimai.com.zhimai.activity.my;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.DeleteCallback;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.BaseActivity;
import galmeto.imzhimai.com.zhimai.activity.dynamic.ActivityMyWebView;
import galmeto.imzhimai.com.zhimai.activity.my.vip.VipCenterActivity;
import galmeto.imzhimai.com.zhimai.adapter.ShareRecodeItemAdapter;
import galmeto.imzhimai.com.zhimai.commen.Values;
import galmeto.imzhimai.com.zhimai.dialog.PopUpwindowLayoutLongClick;
import galmeto.imzhimai.com.zhimai.utils.DateUtil;
import galmeto.imzhimai.com.zhimai.utils.NetJudgeUtil;
import galmeto.imzhimai.com.zhimai.utils.ToolDateTime;
import galmeto.imzhimai.com.zhimai.view.dt.xlistview.XListView;

public class ShareRecodeActivity extends BaseActivity implements
		XListView.IXListViewListener {
	private LinearLayout viewBack;
	private TextView textViewTitle;
	private XListView listview;
	private ShareRecodeItemAdapter shareRecodeItemAdapter;
	private View circleView;

	private ImageView iv_refresh_no_dynamic, iv_refresh;
	private LinearLayout ll_listView, ll_no_net_erro, ll_no_dynamic;

	private TextView tv_notifycation, tv_go_vip_web;

	/**
	 * Page size, also compared with judgeCount in onPostExecute: a page shorter than this means no
	 * older records remain, so the load-more footer is hidden.
	 */
	private int queryCount = 15;
	private List<AVObject> listShare;
	private LayoutInflater mInflater;
	private int positionForDel;// 长按弹窗点击之后,删除list 中的某一条item 对应 的position

	/**
	 * Paging cursor, parsed as "yyyy-MM-dd HH:mm:ss". Each query takes records created before
	 * it. After a non-empty page it moves to that page's last createdAt.
	 */
	private String absoluteEndTime;
	/**
	 * True while a load-more page is in flight. onLoadMore checks it so that a second query is not
	 * started, and createDate keeps the existing listShare instead of resetting it while it is
	 * set.
	 */
	private boolean isLoadMoreFlgg = false;
	private boolean isLoadMoreSuccess = false;
	private boolean isLoading = false;
	/**
	 * Marks the first load and a tap on iv_refresh. It shows the loading dialog, resets the cursor
	 * to now, and makes onPostExecute build the adapter.
	 */
	private boolean isCreated = true;
	private boolean isFirstShow = true;

	/**
	 * Set after a short page; onLoadMore does nothing while it is true.
	 */
	private boolean hideLoadFlag = false;

	private boolean isListView = true;
	private boolean isNetWorkNotAccess = false;
	private boolean isNoDynamic = false;

	private boolean isVip;

	private String shortId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.main_color);// 通知栏所需颜色

		// Read before the layout is set; getCurrentUser() is dereferenced directly here and again
		// in every query.
		isVip = AVUser.getCurrentUser().getBoolean("vip");

		setContentView(R.layout.activity_my_share_recode);

		// 找到控件
		listview = (XListView) findViewById(R.id.listview);
		// Pulling up calls onLoadMore and pulling down calls onRefresh through this listener.
		listview.setPullLoadEnable(true);
		listview.setXListViewListener(this);

		iv_refresh_no_dynamic = (ImageView) findViewById(R.id.iv_refresh_no_dynamic);
		iv_refresh = (ImageView) findViewById(R.id.iv_refresh);
		ll_listView = (LinearLayout) findViewById(R.id.ll_listView);
		ll_no_net_erro = (LinearLayout) findViewById(R.id.ll_no_net_erro);
		ll_no_dynamic = (LinearLayout) findViewById(R.id.ll_no_dynamic);

		ll_listView.setVisibility(View.VISIBLE);
		ll_no_net_erro.setVisibility(View.GONE);
		ll_no_dynamic.setVisibility(View.GONE);

		iv_refresh_no_dynamic.setOnClickListener(this);

		// Dims the button to half alpha while it is pressed and restores it on up or cancel.
		// Returning false lets the click listener still fire.
		iv_refresh_no_dynamic.setOnTouchListener(new View.OnTouchListener() {

			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					v.setAlpha(1.0f);
				} else {
					v.setAlpha(0.5f);
				}
				return false;
			}
		});

		iv_refresh.setOnClickListener(this);
		iv_refresh.setOnTouchListener(new View.OnTouchListener() {

			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					v.setAlpha(1.0f);
				} else {
					v.setAlpha(0.5f);
				}
				return false;
			}
		});

		// The first load starts here with isCreated still true, so the cursor becomes the current
		// time and an adapter is created when the page arrives.
		createDate();
		findViews();
		addAction();
		textViewTitle.setText("分享记录");
	}

	/**
	 * Redraws the rows after listShare has changed, either by an appended page or a deletion.
	 */
	@Override
	public void call(int callID, Object... args) {
		if (callID == Values.NOTIFY_DATA) {
			shareRecodeItemAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void findViews() {
		viewBack = (LinearLayout) findViewById(R.id.viewBack);
		textViewTitle = (TextView) findViewById(R.id.textViewTitle);
	}

	@Override
	public void addAction() {
		viewBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == viewBack) {
			finish();
		} else if (v == tv_go_vip_web) {
			Intent intent = new Intent(this, VipCenterActivity.class);
			intent.putExtra("url", "www.baidu.com");
			startActivity(intent);
		} else if (v == iv_refresh) {
			// Retry path: isCreated makes onPostExecute create a new adapter around the new list
			// object assigned just below.
			isCreated = true;
			absoluteEndTime = DateUtil.systemToString(System.currentTimeMillis());
			listShare = new ArrayList<AVObject>();
			createDate();
		}
	}

	// 下拉刷新,重新加载数据
	@Override
	public void onRefresh() {
		// Makes createDate reset the cursor, and makes onPostExecute stop the refresh header and
		// rebuild the adapter on the fresh list.
		isRefreshDataFlgg = true;
		absoluteEndTime = DateUtil.systemToString(System.currentTimeMillis());
		listShare = new ArrayList<AVObject>();
		createDate();
	}

	@Override
	public void onLoadMore() {

		// Ignored once a short page has hidden the footer. isLoading and isLoadMoreSuccess are
		// reset on each call, but only isLoadMoreFlgg gates the query; it is cleared in
		// onPostExecute or when there is no network.
		if (!hideLoadFlag) {
			isCreated = false;
			isLoadMoreSuccess = false;
			isLoading = false;
			if (!isLoadMoreFlgg) {
				isLoading = true;
				isLoadMoreFlgg = true;
				createDate();
			}
		}
	}

	/**
	 * Written by newData on the background thread and read by onPostExecute on the main thread.
	 * AsyncTask makes the doInBackground writes visible before onPostExecute runs.
	 */
	private int judgeCount = 0;
	private boolean flagSuccess = false;
	private boolean isRefreshDataFlgg = false;
	private boolean noDynamic = false;
	private List<AVObject> pageShare = new ArrayList<AVObject>();

	/**
	 * Calls the blocking find(), so it must run off the main thread. It collects the page in
	 * pageShare and sets judgeCount, noDynamic and flagSuccess for onPostExecute.
	 */
	@SuppressWarnings("null")
	private void newData(String strCurrentTime, int queryCount) {// 参数是：开始提取的时间位置，每次提取的条数，
		// Reset first so that a thrown AVException leaves flagSuccess false and an empty
		// pageShare, and onPostExecute takes its failure branch without appending stale rows.
		flagSuccess = false;
		pageShare = new ArrayList<AVObject>();
		AVQuery<AVObject> queryShare = new AVQuery<AVObject>("WXShareArticle");
		queryShare.whereEqualTo("owner", AVUser.getCurrentUser());
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// If the cursor fails to parse, the trace is printed and the query runs without a
		// createdAt bound, which returns the newest records.
		try {
			queryShare.whereLessThan("createdAt",
					format.parse(strCurrentTime));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		queryShare.setLimit(queryCount);
		// Descending order plus the less-than bound makes each page continue strictly before the
		// last row of the previous page. Example: with 15 per page and the 15th row created at
		// 10:00:00, the next query asks for createdAt < 10:00:00.
		queryShare.addDescendingOrder("createdAt");

		try {
			List<AVObject> list = queryShare.find();
			judgeCount = list.size();
			if (list.size() > 0) {
				noDynamic = false;
				// The cursor advances here on the background thread. The last element is the
				// oldest one because of the descending order.
				absoluteEndTime = ToolDateTime.dateToString(list
						.get(list.size() - 1).getCreatedAt());
				for (int i = 0; i < list.size(); i++) {
					AVObject avObject = list.get(i);
					pageShare.add(avObject);
				}

			} else {
				// noDynamic brings up the empty panel only when listShare is also empty, so an
				// empty later page keeps the rows already shown.
				noDynamic = true;
			}
			flagSuccess = true;
		} catch (AVException e) {
			e.printStackTrace();
		}
	}

	private void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
	}

	private void createDate() {
		// Without network, the error panel replaces the list and the load-more state is cleared so
		// that a later onLoadMore can try again; no query is started.
		if (!NetJudgeUtil.isNetworkAvailable(this)) {
			isListView = false;
			isNetWorkNotAccess = true;
			isNoDynamic = false;
			isLoadMoreFlgg = false;
			isLoading = false;
			listview.stopLoadMore();

			ll_listView.setVisibility(View.GONE);
			ll_no_net_erro.setVisibility(View.VISIBLE);
			ll_no_dynamic.setVisibility(View.GONE);
		} else {
			isListView = true;
			isNetWorkNotAccess = false;
			isNoDynamic = false;

			ll_listView.setVisibility(View.VISIBLE);
			ll_no_net_erro.setVisibility(View.GONE);
			ll_no_dynamic.setVisibility(View.GONE);

			if (isCreated || isRefreshDataFlgg) {// 当初创 或者点击刷新按钮的时候 类似iOS
													// 下拉刷新的时候，使用当前时间
				absoluteEndTime = DateUtil.systemToString(System
						.currentTimeMillis());
			}
			// A load-more keeps the rows already shown. Every other load starts from an empty
			// list, which onPostExecute then fills.
			if (!isLoadMoreFlgg) {
				listShare = new ArrayList<AVObject>();
			}
			// A new task is created on each call because an AsyncTask instance can execute only
			// once.
			new AsyncLoader_GuessInfo().execute();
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

	@SuppressWarnings("unused")
	class AsyncLoader_GuessInfo extends AsyncTask<String, Void, Integer> {
		protected Integer doInBackground(String... params) {
			int result = 0;
			try {
				if (isCreated) {
					showLoadingDialog();
				}
				newData(absoluteEndTime, queryCount);
				// 2 means the query completed. 0 means find() threw an AVException, which newData
				// caught, and -1 means any other exception; onPostExecute treats 0 and -1 alike.
				if (flagSuccess) {
					result = 2;
				}
			} catch (Exception e) {
				result = -1;
			}
			return result;
		}

		protected void onPostExecute(Integer result) {
			Log.i("ExerciseGuess", "onPostExecute(Result result) called");
			if (result == 2) {
				// pageShare holds only this page, so appending works both for a first load into an
				// empty listShare and for a load-more.
				listShare.addAll(pageShare);

				if (noDynamic && listShare.isEmpty()) {
					isListView = false;
					isNetWorkNotAccess = false;
					isNoDynamic = true;

					ll_listView.setVisibility(View.GONE);
					ll_no_net_erro.setVisibility(View.GONE);
					ll_no_dynamic.setVisibility(View.VISIBLE);
				} else {
					isListView = true;
					isNetWorkNotAccess = false;
					isNoDynamic = false;

					ll_listView.setVisibility(View.VISIBLE);
					ll_no_net_erro.setVisibility(View.GONE);
					ll_no_dynamic.setVisibility(View.GONE);
				}

				// Example: with queryCount 15, a judgeCount of 9 marks the last page, so the
				// footer hides and hideLoadFlag blocks onLoadMore. Exactly 15 keeps the footer
				// even if nothing older exists; the next load then returns 0 and hides it.
				if (judgeCount < queryCount) {
					hideLoadFlag = true;
					listview.hideFootView(true);
				} else {
					hideLoadFlag = false;
					listview.hideFootView(false);
				}

				// First loads and refreshes each build a new adapter on the current listShare,
				// while a load-more reuses the adapter and only notifies it.
				if (isCreated) {
					shareRecodeItemAdapter = new ShareRecodeItemAdapter(
							listShare, handler, ShareRecodeActivity.this);
					listview.setAdapter(shareRecodeItemAdapter);
					isCreated = false;
				}

				if (isRefreshDataFlgg) {
					listview.stopRefresh();
					shareRecodeItemAdapter = new ShareRecodeItemAdapter(
							listShare, handler, ShareRecodeActivity.this);
					listview.setAdapter(shareRecodeItemAdapter);
					isRefreshDataFlgg = false;
				}

				if (isLoadMoreFlgg) {// 点击加载更多的话 显示更多数据
					isLoadMoreFlgg = false;
					isLoading = false;
					listview.stopLoadMore();
					runCallFunctionInHandler(Values.NOTIFY_DATA);
				}

				cancleLoading();
			} else {
				// On failure the rows already shown stay, and only the load-more state is cleared
				// so the footer can be pulled again.
				isLoadMoreFlgg = false;
				isLoading = false;
				listview.stopLoadMore();
				cancleLoading();
			}
		}
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// msg.obj carries the shortId, which replaces the {shortId} placeholder in the
			// articleShareUrl2 config template.
			if (msg.what == Values.GO_SINGLE_SHARE_ARTICLE) {
				shortId = msg.obj.toString();

				// run() is called directly, so the body executes synchronously on the main thread
				// inside handleMessage rather than on a new thread.
				new Thread(new Runnable() {

					@Override
					public void run() {
						String url = AVAnalytics.getConfigParams(
								ShareRecodeActivity.this, "articleShareUrl2");
						url = url.replace("{shortId}", shortId);
						Intent intent = new Intent(ShareRecodeActivity.this,
								ActivityMyWebView.class);
						intent.putExtra("url", url);
						intent.putExtra("title", "直脉分享助手");
						startActivity(intent);
					}
				}).run();

			} else if (msg.what == Values.LONGC_CLICK_POPWINDOW) {
				ArrayList<String> titles = new ArrayList<String>();
				titles.add("取消");
				titles.add("清空");
				titles.add("删除");

				final View v = (View) msg.obj;
				// arg1 is the row's index in listShare, stored in a field so that the delete
				// callback can read it later.
				positionForDel = msg.arg1;

				mInflater = getLayoutInflater();
				View view = mInflater.inflate(R.layout.popupwindow_long_click,
						null);
				final PopUpwindowLayoutLongClick pclayout = (PopUpwindowLayoutLongClick) view
						.findViewById(R.id.llayout_popupwindow);
				pclayout.initViews(ShareRecodeActivity.this, titles, false);

				final PopupWindow popupWindow = new PopupWindow(view,
						WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.WRAP_CONTENT);

				// Measuring with UNSPECIFIED gives the popup's natural size before it is shown,
				// which the placement below needs.
				view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
				final int popupWidth = view.getMeasuredWidth();
				final int popupHeight = view.getMeasuredHeight();
				final int[] location = new int[2];
				// A background drawable together with outside-touchable and focusable lets a tap
				// outside the popup or Back dismiss it.
				popupWindow.setBackgroundDrawable(new BitmapDrawable());
				popupWindow.setOutsideTouchable(true);
				popupWindow.setFocusable(true);

				v.getLocationOnScreen(location);
				// 设置显示动画
				popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
				// 设置显示位置
				popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0]
						+ v.getWidth() / 2 - popupWidth / 2, location[1]
						- popupHeight);

				pclayout.setClickListener(new PopUpwindowLayoutLongClick.OnClickCallback() {
					@Override
					public void onItemClick(LinearLayout parentView,
							int itemSize, int pos) {
						// pos follows the order of titles: 0 cancel, 1 clear, 2 delete.
						switch (pos) {
							case 0 :// 取消
								popupWindow.dismiss();
								break;
							case 1 :// 清空
								AVQuery<AVObject> queryWXShare = new AVQuery<AVObject>(
										"WXShareArticle");
								queryWXShare.whereEqualTo("owner",
										AVUser.getCurrentUser());
								// Deletes every record the user owns. On success the toast is
								// shown and the screen closes rather than refreshing; on failure
								// only the trace is printed. The popup is dismissed without
								// waiting.
								queryWXShare.deleteAllInBackground(new DeleteCallback() {

									@Override
									public void done(AVException e) {
										if (e==null) {
											sendMessageToHanler(Values.SHOW_TOAST_TEXT, "已清空");
											finish();
										}else {
											e.printStackTrace();
										}
									}
								});
								
								popupWindow.dismiss();
								
								break;
							case 2 :// 删除
								AVQuery<AVObject> queryWXShare0 = new AVQuery<AVObject>(
										"WXShareArticle");
								// Deletes by the objectId of the row at positionForDel. The local
								// row is removed only after the server reports success, and then
								// the list is redrawn.
								queryWXShare0.whereEqualTo("objectId",
										listShare.get(positionForDel).getObjectId());
								queryWXShare0.deleteAllInBackground(new DeleteCallback() {

									@Override
									public void done(AVException e) {
										if (e==null) {
											sendMessageToHanler(Values.SHOW_TOAST_TEXT, "删除成功");
											listShare.remove(positionForDel);
											runCallFunctionInHandler(Values.NOTIFY_DATA);
										}else {
											e.printStackTrace();
										}
									}
								});

								popupWindow.dismiss();
								break;

							default :
								break;
						}
					}
				});

			}

		}
	};
}
