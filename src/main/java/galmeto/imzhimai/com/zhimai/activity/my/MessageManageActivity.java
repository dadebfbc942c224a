/*
 * Shows the current user's "Message" records from the cloud backend in a pull-to-refresh list,
 * newest first, and lets the user delete a message or save a reply to it. Every load runs
 * AsyncLoader_GuessInfo: its background step calls newData with the cursor absoluteEndTime, and
 * newData fills pageMessages and moves the cursor back to the oldest row fetched. onPostExecute
 * then appends that page to messages and updates the views according to the flags the trigger set
 * (isCreated, isRefreshDataFlgg, isLoadMoreFlgg). A refresh resets messages and the cursor to now
 * before loading, while loading more keeps both. Row buttons in the adapter post Messages to
 * handler, with arg1 as the index into messages.
 */
package galmeto.imzhimai.com.zhimai.activity.my;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.DeleteCallback;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.SaveCallback;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.BaseActivity;
import galmeto.imzhimai.com.zhimai.activity.my.vip.VipCenterActivity;
import galmeto.imzhimai.com.zhimai.adapter.MessageManageItemAdapter;
import galmeto.imzhimai.com.zhimai.bean.MessageBean;
import galmeto.imzhimai.com.zhimai.commen.Values;
import galmeto.imzhimai.com.zhimai.dialog.MyCustomDialog;
import galmeto.imzhimai.com.zhimai.dialog.MyCustomDialogReply;
import galmeto.imzhimai.com.zhimai.utils.CountStringCnAndOther;
import galmeto.imzhimai.com.zhimai.utils.DateUtil;
import galmeto.imzhimai.com.zhimai.utils.ToolDateTime;
import galmeto.imzhimai.com.zhimai.view.PullToRefreshView;

public class MessageManageActivity extends BaseActivity {
	private LinearLayout ll_no_message_gone;
	private MessageManageItemAdapter messageItemAdapter;
	private PullToRefreshView refreshView;
	private List<MessageBean> messages;
	private List<MessageBean> pageMessages;
	private String absoluteEndTime;
	private ListView listView;
	private int queryCount = 15;
	private boolean isLoadMoreFlgg = false;
	private boolean isLoadMoreSuccess = false;
	private boolean isLoading = false;
	private boolean isCreated = true;
	private boolean isFirstShow = true;
	private boolean flagSuccess = false;
	private boolean isRefreshDataFlgg = false;
	private View circleView;

	private LinearLayout viewBack;
	private TextView textViewTitle;
	private ImageView iv_refresh;
	private EditText et_reply;
	private AVObject avMessage;
	private boolean hideLoadFlag = false;
	private TextView tv_go_vip_web;
	private RelativeLayout ll_notice;
	private boolean isVip;
	private int numItem = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// isVip is read once here and passed to each adapter built later, so a change to the
		// user's vip flag only shows once the activity is created again.
		isVip = AVUser.getCurrentUser().getBoolean("vip");
		setContentView(R.layout.activity_message_manage_vip);
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT){
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		// enable status bar tint
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.main_color);
		ll_no_message_gone = (LinearLayout)this.findViewById(R.id.ll_no_message_gone);
		iv_refresh = (ImageView)this.findViewById(R.id.iv_refresh);
		iv_refresh.setOnClickListener(this);
		// Dims the refresh icon while it is pressed: ImageView.setAlpha(int) takes 0–255, so 100
		// is about 40% opacity. Returning false leaves the event unconsumed, so the click listener
		// set above still fires.
		iv_refresh.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
				{
					iv_refresh.setAlpha(255);
				}
				else if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE)
				{
					iv_refresh.setAlpha(100);
				}
				return false;
			}
		});

		listView = (ListView)findViewById(R.id.listView);
		// newData parses this string with the pattern yyyy-MM-dd HH:mm:ss. If parsing fails, the
		// query runs with no createdAt bound.
		absoluteEndTime = DateUtil.systemToString(System.currentTimeMillis());
		messages = new ArrayList<MessageBean>();
		this.showLoadingDialog();
		// The task starts before findViews, but onPostExecute is delivered on the main thread only
		// after onCreate returns, so refreshView and ll_notice are assigned by then.
		AsyncLoader_GuessInfo async = new AsyncLoader_GuessInfo();
		async.execute();
		this.findViews();
		this.addAction();
		if(isVip){
			ll_notice.setVisibility(View.GONE);
		}else{
			refreshView.setVisibility(View.GONE);
			ll_notice.setVisibility(View.VISIBLE);
			ll_notice.setOnClickListener(this);
		}
		textViewTitle.setText("留言管理");
	}
	/**
	 * NOTIFY_DATA is posted after a delete, a saved reply and a load-more page, so rows are
	 * redrawn from the messages list the current adapter was built with.
	 */
	@Override
	public void call(int callID, Object... args) {
		if(callID == Values.NOTIFY_DATA){
			messageItemAdapter.notifyDataSetChanged();
		}
	}
	@Override
	public void findViews() {
		ll_notice = (RelativeLayout)this.findViewById(R.id.ll_notice);
		viewBack = (LinearLayout)findViewById(R.id.viewBack);
		textViewTitle = (TextView)findViewById(R.id.textViewTitle);
		refreshView = (PullToRefreshView) findViewById(R.id.refreshView);
	}
	@Override
	public void addAction() {
		viewBack.setOnClickListener(this);
		refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// Resetting the cursor to now and starting an empty list makes this load replace
				// the old rows. The flag tells onPostExecute to rebuild the adapter and end the
				// header animation.
				isRefreshDataFlgg = true;
				absoluteEndTime = DateUtil.systemToString(System.currentTimeMillis());
				messages = new ArrayList<MessageBean>();
				AsyncLoader_GuessInfo async = new AsyncLoader_GuessInfo();
				async.execute();

			}
		});
		refreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {


			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// Clearing isCreated stops onPostExecute from rebuilding the adapter for later
				// loads. A new page is appended to messages and shown through NOTIFY_DATA instead,
				// keeping the scroll position.
				isCreated = false;
				isLoadMoreFlgg = true;
				isLoadMoreSuccess = false;
				isLoading = false;
				if(isLoadMoreFlgg && !isLoading){
					isLoading = true;
					AsyncLoader_GuessInfo async = new AsyncLoader_GuessInfo();
					async.execute();
				}

			}
		});
	}
	@Override
	public void onClick(View v) {
		if(v == viewBack){
			finish();

		}else if(v == ll_notice){
			Intent intent = new Intent(MessageManageActivity.this, VipCenterActivity.class);
			intent.putExtra("url", "www.baidu.com");
			startActivity(intent);
		}else if(v == iv_refresh){
			// Does the same reset as a header refresh, but shows the loading dialog because no
			// pull animation is running. onPostExecute closes it through cancleLoading.
			this.showLoadingDialog();
			isRefreshDataFlgg = true;
			absoluteEndTime = DateUtil.systemToString(System.currentTimeMillis());
			messages = new ArrayList<MessageBean>();
			AsyncLoader_GuessInfo async = new AsyncLoader_GuessInfo();
			async.execute();
		}
	}
	/**
	 * Runs on the background thread. Fetches up to queryCount rows before the cursor and
	 * collects them in pageMessages for onPostExecute to append to messages. flagSuccess is set
	 * only when the query itself succeeds.
	 */
	private void newData(String absoluteCurentTime,int queryCount){
		// Reset first, so that a failed find leaves it false and doInBackground reports failure
		// instead of a stale success.
		flagSuccess = false;
		pageMessages = new ArrayList<MessageBean>();
		AVQuery<AVObject> queryMessage = AVQuery.getQuery("Message");
		queryMessage.whereEqualTo("owner",AVUser.getCurrentUser());
		queryMessage.addDescendingOrder("createdAt");
		// Descending order plus the strict createdAt bound gives the next older page. With
		// queryCount 15, the first load gets the 15 newest rows before now, and the next starts
		// strictly before the 15th row's time.
		queryMessage.setLimit(queryCount);
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			queryMessage.whereLessThan("createdAt", format.parse(absoluteCurentTime));
		} catch (ParseException e) {

			e.printStackTrace();
		}
		List<AVObject> listMessage;
		try {
			// find() blocks on the network, which is why newData is only called from
			// doInBackground.
			listMessage = queryMessage.find();
			numItem = listMessage.size();
			if(listMessage.size() > 0){
				// The list is sorted newest first, so its last row is the oldest, and its
				// createdAt becomes the cursor for the next page.
				absoluteEndTime = ToolDateTime.dateToString((Date) listMessage.get(listMessage.size()-1).get("createdAt"));
				for (int i = 0; i < listMessage.size(); i++) {
					MessageBean msgBean = new MessageBean();
					msgBean.setObjectId(listMessage.get(i).getObjectId());
					String contact = "";
					if(listMessage.get(i).get("contact")!=null){
						contact = listMessage.get(i).get("contact").toString();
					}
					msgBean.setTv_contact(contact);
					String phoneNumber = "";
					if(listMessage.get(i).get("phoneNumber")!=null){
						phoneNumber = listMessage.get(i).get("phoneNumber").toString();
					}
					msgBean.setTv_phoneNumber(phoneNumber);
					String content = "";
					if(listMessage.get(i).get("content")!=null){
						content = listMessage.get(i).get("content").toString();
					}
					msgBean.setTv_content(content);

					String reply = "";
					if(listMessage.get(i).get("reply")!=null){
						reply = listMessage.get(i).get("reply").toString();
					}
					msgBean.setTv_my_reply(reply);

					Date date = null;
					if(listMessage.get(i).get("createdAt")!=null){
						date = (Date)listMessage.get(i).get("createdAt");
					}
					// The row shows a two-digit year, month and day in the format yy/MM/dd.
					SimpleDateFormat f4 = new SimpleDateFormat("yy/MM/dd");
					msgBean.setStrDate(f4.format(date));
					pageMessages.add(msgBean);
				}
			}
			flagSuccess = true;
		} catch (AVException e) {
			e.printStackTrace();
		}
	}

	/**
	 * doInBackground returns 2 when newData's query succeeded, 0 when it failed, and -1 on an
	 * unexpected exception. onPostExecute treats every result other than 2 the same way.
	 */
	class AsyncLoader_GuessInfo extends AsyncTask<String,Void,Integer>{
		private List<MessageBean> loaded;
		@Override
		protected Integer doInBackground(String... params) {
			int result = 0;
			try {
				newData(absoluteEndTime,queryCount);
				// Keeps this call's page list: the next newData call assigns a new list to
				// pageMessages, so this task still appends what it fetched.
				loaded = pageMessages;
				if(flagSuccess){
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
				// Closes whichever loading dialog was shown, from onCreate or the refresh icon.
				// Pull-triggered loads rely on the refresh-complete calls below.
				cancleLoading();
				messages.addAll(loaded);

				// isCreated stays true until the first footer refresh. Until then, every
				// successful load rebuilds the adapter and switches between the list and the empty
				// view.
				if(isCreated){
					if(messages!=null && messages.size()>0){
						ll_no_message_gone.setVisibility(View.GONE);
						refreshView.setVisibility(View.VISIBLE);

					}else{
						listView.setVisibility(View.GONE);
						refreshView.setVisibility(View.GONE);
						ll_no_message_gone.setVisibility(View.VISIBLE);

					}
					messageItemAdapter = new MessageManageItemAdapter(messages, handler,MessageManageActivity.this, isVip);
					listView.setAdapter(messageItemAdapter);
				}

				if(isRefreshDataFlgg){
					isRefreshDataFlgg = false;
					refreshView.onHeaderRefreshComplete();
					if(messages!=null && messages.size()>0){
						ll_no_message_gone.setVisibility(View.GONE);

					}else{
						ll_no_message_gone.setVisibility(View.VISIBLE);

					}
					messageItemAdapter = new MessageManageItemAdapter(messages,handler,MessageManageActivity.this, isVip);
					listView.setAdapter(messageItemAdapter);
				}
				if(isLoadMoreFlgg){

					isLoadMoreFlgg = false;
					isLoading = false;
					refreshView.onFooterRefreshComplete();
					// A load-more page goes through the call() path rather than a new adapter, so
					// the existing list just grows by up to queryCount rows.
					runCallFunctionInHandler(Values.NOTIFY_DATA);
				}

			} else {
				// On failure, only the animation that was running is ended. Before any load-more,
				// the empty view replaces the list.
				cancleLoading();
				if(isRefreshDataFlgg){
					isRefreshDataFlgg = false;
					refreshView.onHeaderRefreshComplete();
				}
				if(isLoadMoreFlgg){
					isLoadMoreFlgg = false;
					isLoading = false;
					refreshView.onFooterRefreshComplete();
				}
				if(isCreated){
					listView.setVisibility(View.GONE);
					refreshView.setVisibility(View.GONE);
					ll_no_message_gone.setVisibility(View.VISIBLE);
				}

			}

		}

	}
	// 侦听器实现
	private Handler handler = new Handler(){
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Deletes on the server first and removes the local row only once the delete succeeds,
			// so a failed delete leaves the list unchanged.
			if(msg.what == Values.MESSAGE_WHAT_BUTTON_DELET){ // 删除
				// arg1 is the row's index in messages.
				final int possition = msg.arg1;
				AVQuery<AVObject> query = AVQuery.getQuery("Message");
				query.whereEqualTo("objectId",messages.get(possition).getObjectId());
				query.deleteAllInBackground(new DeleteCallback() {
					public void done(AVException e) {
						if(e == null){
							messages.remove(possition);
							runCallFunctionInHandler(Values.NOTIFY_DATA);
						}else{
							e.printStackTrace();
						}
					}
				});

			}else if(msg.what == Values.MESSAGE_WHAT_BUTTON_REPLY){ // 回复
				final int possition = msg.arg1;
				new MyCustomDialogReply(MessageManageActivity.this, R.style.MyDialog,
						"回复", "取消", "确定","", new MyCustomDialogReply.DialogClickListener() {
					@Override
					public void onRightBtnClick(Dialog dialog) {
						et_reply = (EditText)dialog.findViewById(R.id.et_restinfo_pop_tel_content);
						// Empty text and text that CountStringCnAndOther.countNum counts above
						// 4000 are rejected with a toast. The dialog is dismissed only on the
						// accepted branch, so the user can edit and retry.
						if(et_reply.getText().toString().length()<1){
							sendMessageToHanler(Values.SHOW_TOAST_TEXT, "请输入回复内容");
						}else if(CountStringCnAndOther.countNum(et_reply.getText().toString())>4000){
							sendMessageToHanler(Values.SHOW_TOAST_TEXT, "回复内容不能超过4000");
						}else{

							dialog.dismiss();
							showLoadingDialog();
							// The local bean takes the new text once the server save succeeds.
							final MessageBean replyBean = messages.get(possition);
							AVQuery<AVObject> query = AVQuery.getQuery("Message");
							query.whereEqualTo("objectId",messages.get(possition).getObjectId());
							// The row's object is fetched again by objectId, given the reply text
							// and saved. The local bean changes only inside the save callback,
							// after success.
							query.findInBackground(new FindCallback<AVObject>() {
								@Override
								public void done(List<AVObject> list, AVException ec) {
									if (ec == null) {
										avMessage = list.get(0);
										avMessage.put("reply", et_reply.getText().toString());
										avMessage.saveInBackground(new SaveCallback() {
											@Override
											public void done(AVException e) {
												if (e == null) {
													replyBean.setTv_my_reply(et_reply.getText().toString());
													runCallFunctionInHandler(Values.NOTIFY_DATA);
													cancleLoading();
												} else {
													cancleLoading();
													sendMessageToHanler(Values.SHOW_TOAST_TEXT, e.toString());
												}
											}
										});
									} else {
										cancleLoading();
										sendMessageToHanler(Values.SHOW_TOAST_TEXT, ec.toString());
									}
								}


							});
						}

					}
					public void onLeftBtnClick(Dialog dialog) {
						dialog.dismiss();

					}
				}).show();

			}else if(msg.what == Values.MESSAGE_WHAT_BUTTON_CONTACT){ // 联系客户
				// The contact button only opens a dialog about becoming a member; its right button
				// goes to VipCenterActivity.
				new MyCustomDialog(MessageManageActivity.this, R.style.MyDialog,
						"开通会员可查看联系方式和回复留言", "再看一看", "现在去开通","", new MyCustomDialog.DialogClickListener() {
					@Override
					public void onRightBtnClick(Dialog dialog) {
						Intent intent = new Intent(MessageManageActivity.this, VipCenterActivity.class);
						intent.putExtra("url", "www.baidu.com");
						startActivity(intent);
						dialog.dismiss();
					}
					public void onLeftBtnClick(Dialog dialog) {
						dialog.dismiss();

					}
				}).show();
			}
		}

	};
	@Override
	public void onResume() {
		super.onResume();
		// The AVAnalytics onResume/onPause pair brackets the time this screen is in front, for
		// usage statistics.
		AVAnalytics.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		AVAnalytics.onPause(this);
	}
}
