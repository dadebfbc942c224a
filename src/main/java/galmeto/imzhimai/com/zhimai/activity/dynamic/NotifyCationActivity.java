/*
 * Lists the signed-in user's Notification records from the AVOS cloud, newest first, with
 * pull-down refresh and paged loading from the list footer. Every load runs AsyncLoader_GuessInfo,
 * whose doInBackground calls newData to query rows created before the cutoff absoluteEndTime.
 * newData then moves that cutoff to the oldest row returned, so the next page continues below it.
 * onPostExecute appends the page to listNotification and, guided by the isCreated,
 * isRefreshDataFlgg and isLoadMoreFlgg flags that the callers set beforehand, builds a new adapter
 * or notifies the old one. The adapter is given handler, whose messages open an article or a
 * user's profile.
 */
package galmeto.imzhimai.com.zhimai.activity.dynamic;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.BaseActivity;
import galmeto.imzhimai.com.zhimai.activity.people.PeopleMsgActivity;
import galmeto.imzhimai.com.zhimai.adapter.dt.NotificationItemAdapter;
import galmeto.imzhimai.com.zhimai.commen.Values;
import galmeto.imzhimai.com.zhimai.dt.DynamicArticleFragment;
import galmeto.imzhimai.com.zhimai.view.PullToRefreshView;

public class NotifyCationActivity extends BaseActivity {
	private ListView listView;
	private LinearLayout viewBack;
	private NotificationItemAdapter notificationItemAdapter;
	private List<AVObject> listNotification;
	private List<AVObject> pageNotification;
	private PullToRefreshView refreshView;
	/**
	 * Page size for every load after the first one, which uses
	 * DynamicArticleFragment.getIntNotification() instead; a header refresh lowers it to 15 for
	 * the rest of the activity's life.
	 */
	private int queryCount = 20; // 进行项目的查询数量
	private View circleView;
	/**
	 * Set by the footer listener before a load-more; onPostExecute clears it and ends the footer
	 * refresh.
	 */
	private boolean isLoadMoreFlgg = false;
	private TextView loadmore_text_or_no_more_text;
	private boolean isLoadMoreSuccess = false;
	private boolean isLoading = false;
	/**
	 * True until the first load-more. While it is true, doInBackground shows the loading dialog
	 * (unless a refresh is running) and a successful load builds a new adapter.
	 */
	private boolean isCreated = true;
	private int quryCountJudge = 0;// 保存查询到的资讯信息条数
	private boolean isFirstShow = true;
	private boolean hideLoadFlag = false;
	/**
	 * Query cutoff as epoch milliseconds in a string: it starts at the current time, then holds
	 * the createdAt of the oldest row loaded so far.
	 */
	private String absoluteEndTime;// 保存一个时间的绝对值
	private boolean firstJudge = false;
	/**
	 * Cleared by UPDATE_TEXT when a later page comes back short; while it is false, the footer tap
	 * and footer refresh load nothing.
	 */
	private boolean haveMore = true;
	/**
	 * Result of the last newData call, read by doInBackground right after it returns.
	 */
	private boolean flagSuccess = false;
	/**
	 * Marks a pull-down refresh in progress, so onPostExecute rebuilds the adapter and ends the
	 * header refresh.
	 */
	private boolean isRefreshDataFlgg = false;
	private TextView tv_notifycation;
	/**
	 * True only after the first query, when it keeps the tap-to-load footer visible and stops
	 * scrolling to the bottom from loading; after any later query it is false, so a short page
	 * ends paging and reaching the bottom loads the next page.
	 */
	private boolean needShowLoadMore = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dynamic_notifycation);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.main_color);
		findViews();
		addAction();
		// The first cutoff is now, so the first query takes the newest notifications;
		// doInBackground may still replace it with ntTouchTime.
		absoluteEndTime = String.valueOf(System.currentTimeMillis());
		listNotification = new ArrayList<AVObject>();
		new AsyncLoader_GuessInfo().execute();

	}

	@Override
	public void call(int callID, Object... args) {
		// After a load-more the adapter still holds listNotification, which onPostExecute has
		// already extended, so notifying redraws the new rows.
		if (callID == Values.NOTIFY_DATA) {
			notificationItemAdapter.notifyDataSetChanged();
		} else if (callID == Values.UPDATE_TEXT) {
			int size = (int) args[0];
			// size is the row count newData's query returned, and a page shorter than queryCount
			// means no older rows are left: 7 rows with queryCount 20 sets haveMore false and
			// shows the all-loaded text. For the first query needShowLoadMore is true, so even a
			// short first page keeps the tap-to-load footer.
			if (size < queryCount && !needShowLoadMore) {
				haveMore = false;
				loadmore_text_or_no_more_text.setVisibility(View.VISIBLE);
				loadmore_text_or_no_more_text.setText("全部数据加载完成");
			} else {
				loadmore_text_or_no_more_text.setText("点击加载更多");
				haveMore = true;
				if(needShowLoadMore)
					loadmore_text_or_no_more_text.setVisibility(View.VISIBLE);
				else
					loadmore_text_or_no_more_text.setVisibility(View.GONE);
			}
		} else if(callID == Values.CALL_PEOPLE_GET_AVOBJECT){
			// args[0] holds the object id that goPeopleMsgActivity passes.
			Intent intent = new Intent(NotifyCationActivity.this, PeopleMsgActivity.class);
			intent.putExtra("userId", args[0].toString());
			startActivityForResult(intent, Values.REQ_FOR_PEOPLE_SET);
		}
	}

	@Override
	public void findViews() {
		listView = (ListView) findViewById(R.id.listView);
		viewBack = (LinearLayout) findViewById(R.id.viewBack);
		refreshView = (PullToRefreshView) findViewById(R.id.refreshView);
		// 添加尾部
		View loadmoreView = View.inflate(this, R.layout.loadmore_text_more_footer, null);
		loadmore_text_or_no_more_text = (TextView) loadmoreView.findViewById(R.id.loadmore_text);
		loadmore_text_or_no_more_text.setText("点击加载更多");
		loadmore_text_or_no_more_text.setVisibility(View.GONE);
		// A tap starts the footer refresh only while more rows may exist; the footer listener in
		// addAction then runs the load.
		loadmore_text_or_no_more_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (haveMore)
					refreshView.footerRefreshing();
			}
		});
		// The footer is added here, before onPostExecute sets the first adapter.
		listView.addFooterView(loadmoreView);

	}

	@Override
	public void addAction() {
		viewBack.setOnClickListener(this);
		refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// A refresh starts over, with the cutoff back at now and a new empty list, so the
				// result replaces the old rows. The empty list also lets ntTouchTime set the
				// cutoff again.
				isRefreshDataFlgg = true;
				queryCount = 15;
				absoluteEndTime = String.valueOf(System.currentTimeMillis());
				listNotification = new ArrayList<AVObject>();
				new AsyncLoader_GuessInfo().execute();
			}
		});

		refreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// 进行数据的加载，毕竟是上拉，所以是footer
				if (haveMore) {
					// Clearing isCreated keeps onPostExecute from replacing the adapter and
					// doInBackground from showing the dialog.
					isCreated = false;
					isLoading = true;
					isLoadMoreFlgg = true;
					new AsyncLoader_GuessInfo().execute();
				} else {
					// Nothing more to fetch, so the footer animation ends at once.
					refreshView.onFooterRefreshComplete();
				}
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// getCount() includes the footer row, so the check passes when the footer is in
				// view at rest. Loading on scroll happens only after a non-first query; after the
				// first page the user taps the footer.
				if (scrollState == SCROLL_STATE_IDLE) {
					// 表示listview滑动到底部
					if (listView.getLastVisiblePosition() == listView.getCount() - 1) {
						// 进行对listView中的数据添加
						if(!needShowLoadMore)
							refreshView.footerRefreshing();			
					}
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == viewBack) {
			finish();
		}
		
	}

	/**
	 * 查找新的数据
	 * 
	 * @param absoluteCurentTime
	 *            查询早于这个时间点的通知
	 * @param queryCount
	 *            查询的信息条数
	 */
	private void newData(String absoluteCurentTime, int queryCount) {
		// Cleared first so that a failed find() leaves it false for doInBackground.
		flagSuccess = false;
		// A fresh page list on each call; doInBackground takes this reference after newData
		// returns.
		pageNotification = new ArrayList<AVObject>();
		AVQuery<AVObject> queryNotifycation = AVQuery.getQuery("Notification");
		queryNotifycation.include("relateUser");
		// Only notifications whose ownerId is the signed-in user's id.
		queryNotifycation.whereEqualTo("ownerId", AVUser.getCurrentUser().getObjectId());
		queryNotifycation.addDescendingOrder("createdAt");
		// The activity's first query uses the limit from DynamicArticleFragment and shows the
		// footer; each later one uses queryCount.
		if (isFirstShow) {
			needShowLoadMore = true;
			queryNotifycation.setLimit(DynamicArticleFragment.getIntNotification());
			isFirstShow = false;
			loadmore_text_or_no_more_text.setVisibility(View.VISIBLE);
			loadmore_text_or_no_more_text.setText("点击加载更多");
		}else {
			needShowLoadMore = false;
			queryNotifycation.setLimit(queryCount);
		}
		// The bound is exclusive, and the cutoff is the createdAt of the oldest item already
		// loaded. So that item does not match the next query again.
		queryNotifycation.whereLessThan("createdAt", new Date(Long.parseLong(absoluteCurentTime)));

		try {
			// find() blocks on the network, so newData has to run off the UI thread, as it does in
			// doInBackground.
			List<AVObject> list = queryNotifycation.find();
			runCallFunctionInHandler(Values.UPDATE_TEXT, list.size());
			quryCountJudge = list.size();
			if (list.size() > 0) {
				// The last row is the oldest because of the descending order. If its createdAt is
				// 1000500 ms, the cutoff becomes "1000500" and the next query returns only older
				// rows.
				absoluteEndTime = String.valueOf(list.get(list.size()-1).getCreatedAt().getTime());
				for (int i = 0; i < list.size(); i++) {
					pageNotification.add(list.get(i));
				}
			}
			// Set only when find() returns. An AVException leaves the flag false.
			flagSuccess = true;
		} catch (AVException e) {
			e.printStackTrace();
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

	/**
	 * 加载数据的task
	 */
	class AsyncLoader_GuessInfo extends AsyncTask<String, Void, Integer> {
		private List<AVObject> loaded;

		@Override
		protected Integer doInBackground(String... params) {
			int result = 0;
			try {
				// The dialog is shown only for loads before any load-more and outside a pull-down
				// refresh.
				if (isCreated && !isRefreshDataFlgg) {
					showLoadingDialog();
				}
				// When the user has ntTouchTime, that date replaces absoluteEndTime as the cutoff
				// for a load into an empty list; a load-more goes on from the oldest loaded item.
				if (AVUser.getCurrentUser().getDate("ntTouchTime") != null && listNotification.isEmpty()) {
					absoluteEndTime = String.valueOf(AVUser.getCurrentUser().getDate("ntTouchTime").getTime());
				}
				// newData sets pageNotification and flagSuccess, which the next lines read.
				newData(absoluteEndTime, queryCount);
				loaded = pageNotification;
				if (flagSuccess) {
					// 2 means success. 0 (find failed) and -1 (other exception) make onPostExecute
					// only end the loading and the refresh.
					result = 2;
					cancleLoading();
				}
			} catch (Exception e) {
				cancleLoading();
				e.printStackTrace();
				// Any other exception yields -1, which onPostExecute handles like a failed find.
				result = -1;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result == 2) {
				// The page is appended to the list that the adapter is built on; after a refresh
				// this is the new empty list.
				listNotification.addAll(loaded);
				// 进行数据的更新
				if (isCreated) {
					notificationItemAdapter = new NotificationItemAdapter(listNotification, handler, NotifyCationActivity.this);
					listView.setAdapter(notificationItemAdapter);
				}
				// 在下拉刷新时
				if (isRefreshDataFlgg) {
					isRefreshDataFlgg = false;
					refreshView.onHeaderRefreshComplete();
					// A refresh replaced listNotification, so the adapter is rebuilt around the
					// new list.
					notificationItemAdapter = new NotificationItemAdapter(listNotification, handler, NotifyCationActivity.this);
					listView.setAdapter(notificationItemAdapter);
				}
				// 上拉加载更多
				if (isLoadMoreFlgg) {
					isLoadMoreFlgg = false;
					isLoading = false;
					refreshView.onFooterRefreshComplete();
					// A load-more keeps the adapter, which already holds the extended list, so
					// only a redraw is requested.
					runCallFunctionInHandler(Values.NOTIFY_DATA);
				}
			} else {
				// Hides the dialog in case it was shown, then ends whichever refresh started this
				// load so its spinner stops.
				cancleLoading();
				if (isRefreshDataFlgg) {
					isRefreshDataFlgg = false;
					refreshView.onHeaderRefreshComplete();
				}
				if (isLoadMoreFlgg) {
					isLoadMoreFlgg = false;
					isLoading = false;
					refreshView.onFooterRefreshComplete();
				}
			}
		}
	}

	/**
	 * Receives messages from NotificationItemAdapter, which is given this handler.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Opens the article whose id is in msg.obj in ActivityDynamicMore, with isLocal false.
			if (msg.what == Values.GO_SINGLE_ARTICLE) {
				String articleId = (String) msg.obj;
				Intent goSingleArticle = new Intent(NotifyCationActivity.this, ActivityDynamicMore.class);
				goSingleArticle.putExtra("isLocal", false);
				goSingleArticle.putExtra("articleId", articleId);
				startActivityForResult(goSingleArticle,Values.DELET_ARTICLE_FROM_SINGLE);
			}else if(msg.what == Values.GO_USER_INFO_BY_ONJECTID){
				goPeopleMsgActivity((AVUser) msg.obj);
			}
		};
	};

	/**
	 * 跳转到用户信息
	 */
	private void goPeopleMsgActivity(AVObject user){
		// Passes the object id with CALL_PEOPLE_GET_AVOBJECT, which call() turns into a
		// PeopleMsgActivity launch.
		runCallFunctionInHandler(Values.CALL_PEOPLE_GET_AVOBJECT,user.getObjectId());
	}

}
