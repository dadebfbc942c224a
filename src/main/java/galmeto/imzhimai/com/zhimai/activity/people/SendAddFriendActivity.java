/*
 * Sends a friend request to the user whose objectId arrives in the "user" intent extra, with an
 * editable greeting prefilled from the current user's name. onCreate fixes the relation in between
 * and remembers the objectId of any locally stored outgoing request. onClick then either updates
 * that FriendRequest row or creates a new one whose ACL covers only the two users. Success
 * finishes with RESULT_OK. Error code "3312" offers a non-vip user a dialog leading to
 * VipCenterActivity, and other errors are shown as a toast through the handler.
 */
package galmeto.imzhimai.com.zhimai.activity.people;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.avos.avoscloud.AVACL;
import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.SaveCallback;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import galmeto.imzhimai.com.zhimai.Global;
import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.BaseActivity;
import galmeto.imzhimai.com.zhimai.activity.GalmeTo;
import galmeto.imzhimai.com.zhimai.activity.my.vip.VipCenterActivity;
import galmeto.imzhimai.com.zhimai.commen.Values;
import galmeto.imzhimai.com.zhimai.db.greendao.FriendDBHelper;
import galmeto.imzhimai.com.zhimai.db.greendao.FriendRequest;
import galmeto.imzhimai.com.zhimai.db.greendao.FriendRequestDBHelper;
import galmeto.imzhimai.com.zhimai.dialog.MyCustomDialog;
import galmeto.imzhimai.com.zhimai.utils.ErrorUtil;

public class SendAddFriendActivity extends BaseActivity {

	private ImageView imageViewDel;
	private Button buttonOk;
	private EditText editTextMsg;

	/** 目标 objectId */
	private String toObjId;
	/** 被申请者 A VObj */
	private AVObject peoPleAVObject;

	/**
	 * Relation code from Values, set once in onCreate; onClick reads it to choose between updating
	 * an existing request and creating a new one.
	 */
	private int between;

	/**
	 * objectId of the locally stored outgoing request to toObjId, or null when none is found; the
	 * SEND_YOU branch of onClick updates this row.
	 */
	private String requestObjectId = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_add_friend);
		// An exception here calls finish(), but finish() only schedules the close, so the view
		// setup after the try block still runs.
		try {
			toObjId = getIntent().getStringExtra("user");

			// The order matters: friend is checked first, then incoming request, then outgoing,
			// else stranger.
			if (FriendDBHelper.getInstance(GalmeTo.app).isFriend(toObjId)) {
				between = Values.PEOPLE_WITH_MY_FRIEND;
			} else if (FriendRequestDBHelper.getInstance(GalmeTo.app).isCome(toObjId)) {
				between = Values.PEOPLE_NOT_MY_FRIEND_SEND_ME;
			} else if (FriendRequestDBHelper.getInstance(GalmeTo.app).isTo(toObjId)) {
				between = Values.PEOPLE_NOT_MY_FRIEND_SEND_YOU;
			} else {
				between = Values.PEOPLE_NOT_MY_FRIEND;
			}

			// The local outgoing request, if any, supplies the objectId that lets a repeat request
			// overwrite the stored row rather than add another.
			FriendRequest friendRequest = FriendRequestDBHelper.getInstance().getOutFriendRequestByUserId(toObjId);
			if (friendRequest != null) {
				requestObjectId = friendRequest.getObjId();
			}

			// A pointer-only user object is set before the fetch starts, so peoPleAVObject still
			// holds the objectId if the fetch fails or is still pending. CACHE_ELSE_NETWORK lets a
			// cached copy answer first, and a null result leaves the pointer in place.
			peoPleAVObject = AVObject.createWithoutData("_User", toObjId);

			AVQuery<AVObject> avQuery = new AVQuery<AVObject>("_User");
			avQuery.setCachePolicy(AVQuery.CachePolicy.CACHE_ELSE_NETWORK);
			avQuery.getInBackground(toObjId, new GetCallback<AVObject>() {

				@Override
				public void done(AVObject avObject, AVException e) {
					if (avObject != null) {
						peoPleAVObject = avObject;
					}
				}
			});
		} catch (Exception e) {
			finish();
		}

		findViews();
		addAction();
		/** 设置translucent方案 */
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.main_color);
		initData();
	}

	@Override
	public void call(int callID, Object... objects) {

	}

	@Override
	public void findViews() {
		initHead();
		setTitle("好友验证");
		imageViewDel = (ImageView) findViewById(R.id.imageViewDel);
		buttonOk = (Button) findViewById(R.id.buttonOk);
		editTextMsg = (EditText) findViewById(R.id.editTextMsg);
		String nowName;
		// A missing name becomes an empty string, so the greeting reads "我是 " followed by nothing
		// rather than the text "null".
		if (null == AVUser.getCurrentUser().getString("name")) {
			nowName = "";
		} else {
			nowName = AVUser.getCurrentUser().getString("name");
		}
		editTextMsg.setText("我是 " + nowName);
	}

	@Override
	public void addAction() {
		addBackAction();
		imageViewDel.setOnClickListener(this);
		buttonOk.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		if (v == imageViewDel) {
			editTextMsg.setText("");
		} else if (v == buttonOk) {
			// When a request to this user is already outgoing, the existing FriendRequest row gets
			// the new message and type 0 instead of a second row being created.
			if (Values.PEOPLE_NOT_MY_FRIEND_SEND_YOU == between) {
				AVObject request = AVObject.createWithoutData("FriendRequest", requestObjectId);
				request.put("message", editTextMsg.getText().toString());
				request.put("type", 0);
				showLoadingDialog();
				request.saveInBackground(new SaveCallback() {
					@Override
					public void done(final AVException e) {
						cancleLoading();
						if (e == null) {
							showToastText("发送成功！");
							// Only this update path sets Global.isFriendDataChange; the create
							// path instead stores the new request locally.
							Global.isFriendDataChange = true;
							setResult(Values.RESULT_OK);
							finish();

						} else {
							if (e == null) {
								showToastText("发送成功！");
								setResult(Values.RESULT_OK);
								finish();
							} else {

								// Code "3312" opens a reminder dialog only when the current user's
								// "vip" flag is false; its left button opens VipCenterActivity and
								// its right button only dismisses. Vip users, and every other
								// code, get the error message as a toast.
								String code = ErrorUtil.getErrorCode(e);
								if (code != null && code.equals("3312")) {
									if (!AVUser.getCurrentUser().getBoolean("vip")) {
										String message = ErrorUtil.getErrorMessage(e);
										MyCustomDialog dialog = new MyCustomDialog(SendAddFriendActivity.this,
												R.style.MyDialog, message, "开通会员", "取消", "提醒",
												new MyCustomDialog.DialogClickListener() {
													@Override
													public void onRightBtnClick(Dialog dialog) {
														dialog.dismiss();
													}

													@Override
													public void onLeftBtnClick(Dialog dialog) {
														Intent intent = new Intent(SendAddFriendActivity.this,
																VipCenterActivity.class);
														startActivity(intent);
														dialog.dismiss();
													}
												});
										dialog.show();
									} else {
										sendMessageToHanler(Values.SHOW_TOAST_TEXT, ErrorUtil.getErrorMessage(e));
									}

								} else {
									sendMessageToHanler(Values.SHOW_TOAST_TEXT, ErrorUtil.getErrorMessage(e));
								}
							}
						}
					}
				});
			} else {
				try {
					// Read and write access goes to the sender and the target only, and public
					// access is turned off on both. The target must be an AVUser for these casts
					// to succeed.
					AVACL acl = new AVACL();
					acl.setReadAccess(AVUser.getCurrentUser(), true);
					acl.setWriteAccess(AVUser.getCurrentUser(), true);

					acl.setReadAccess((AVUser) peoPleAVObject, true);
					acl.setWriteAccess((AVUser) peoPleAVObject, true);

					acl.setPublicReadAccess(false);
					acl.setPublicWriteAccess(false);

					final AVObject avObject = new AVObject("FriendRequest");
					avObject.put("owner", AVUser.getCurrentUser());
					avObject.put("to", peoPleAVObject);
					avObject.put("type", 0);
					avObject.put("message", editTextMsg.getText().toString());
					avObject.setACL(acl);
					// With fetch-on-save, the server's saved fields, including the new objectId,
					// are written back into avObject before the callback runs.
					avObject.setFetchWhenSave(true);

					showLoadingDialog();
					avObject.saveInBackground(new SaveCallback() {
						@Override
						public void done(final AVException e) {
							cancleLoading();
							if (e == null) {
								// Re-puts peoPleAVObject under "to" after the fetch-on-save, then
								// builds the local FriendRequest row from avObject.
								avObject.put("to", peoPleAVObject);
								FriendRequestDBHelper.getInstance().saveFriendRequestWithAVObj(avObject);
								showToastText("发送成功！");
								setResult(Values.RESULT_OK);
								finish();

							} else {

								if (e == null) {
									showToastText("发送成功！");
									setResult(Values.RESULT_OK);
									finish();
								} else {

									// Same "3312" handling as the update branch: a membership
									// dialog for non-vip users, and a handler toast in every other
									// case.
									String code = ErrorUtil.getErrorCode(e);
									if (code != null && code.equals("3312")) {
										if (!AVUser.getCurrentUser().getBoolean("vip")) {
											String message = ErrorUtil.getErrorMessage(e);
											MyCustomDialog dialog = new MyCustomDialog(SendAddFriendActivity.this,
													R.style.MyDialog, message, "开通会员", "取消", "提醒",
													new MyCustomDialog.DialogClickListener() {
														@Override
														public void onRightBtnClick(Dialog dialog) {
															dialog.dismiss();
														}

														@Override
														public void onLeftBtnClick(Dialog dialog) {
															Intent intent = new Intent(SendAddFriendActivity.this,
																	VipCenterActivity.class);
															startActivity(intent);
															dialog.dismiss();
														}
													});
											dialog.show();
										} else {
											sendMessageToHanler(Values.SHOW_TOAST_TEXT, ErrorUtil.getErrorMessage(e));
										}

									} else {
										sendMessageToHanler(Values.SHOW_TOAST_TEXT, ErrorUtil.getErrorMessage(e));
									}
								}

							}
						}
					});

				} catch (Exception e) {
				}
			}
		}
	}

	private void initData() {

	}

	@Override
	public void onResume() {
		// AVAnalytics is given matching resume and pause calls for this activity, as in the search
		// screen.
		super.onResume();
		AVAnalytics.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		AVAnalytics.onPause(this);
	}
}
