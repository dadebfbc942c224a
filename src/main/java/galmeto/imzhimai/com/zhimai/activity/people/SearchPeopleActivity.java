/*
 * Lets the user type a search term, shows it on a tappable row, and looks it up in the backend
 * "_User" class. The query runs only when the typed text is 5 to 12 characters long, and an
 * 11-character term with no hits is queried again on mobilePhoneNumber. reqPeople works out how
 * the first match relates to the current user from the local Friend table and passes it to call,
 * which opens PeopleMsgActivity for a result. When that screen closes with success, this activity
 * also finishes with RESULT_OK.
 */
package galmeto.imzhimai.com.zhimai.activity.people;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;
import java.util.List;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.BaseActivity;
import galmeto.imzhimai.com.zhimai.commen.Values;
import galmeto.imzhimai.com.zhimai.db.greendao.Friend;
import galmeto.imzhimai.com.zhimai.db.greendao.FriendDBHelper;

public class SearchPeopleActivity extends BaseActivity {

	private EditText editTextSearch;
	private TextView textViewOk;

	private ImageView imageViewDel;
	private View layoutOK;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_people);
		findViews();
		addAction();
		// Translucent status is requested only on KitKat and later; the tint manager then colors
		// the status bar area with main_color.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.main_color);
	}

	@Override
	public void call(int callID, Object... objects) {
		// Only the profile callback is handled here. objects[0] is the user id that reqPeople
		// passes first; the server object, local row and relation code it also passes are not put
		// into the intent.
		if (callID == Values.CALL_PEOPLE_GET_AVOBJECT) {
			Intent intent = new Intent(SearchPeopleActivity.this, PeopleMsgActivity.class);
			intent.putExtra("userId", objects[0].toString());
			// Started for a result so that onActivityResult can close this screen when the profile
			// reports a change.
			startActivityForResult(intent, Values.REQ_FOR_PEOPLE_SET);

		}
	}

	@Override
	public void findViews() {
		editTextSearch = (EditText) findViewById(R.id.editTextSearch);
		textViewOk = (TextView) findViewById(R.id.textViewOk);
		
		imageViewDel = (ImageView) findViewById(R.id.imageViewDel);
		layoutOK = findViewById(R.id.layoutOK);
		// Hidden at start; the text watcher shows it only while the field holds text, so the
		// search row never offers an empty term.
		layoutOK.setVisibility(View.GONE);
	}

	@Override
	public void addAction() {
		addBackAction();
		layoutOK.setOnClickListener(this);
		imageViewDel.setOnClickListener(this);
		
		editTextSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Copies the field into textViewOk, which onClick reads as the search term;
				// clearing the field empties that text and hides the row again.
				if (s.length() > 0) {
					layoutOK.setVisibility(View.VISIBLE);
					textViewOk.setText(s.toString());
				} else if (s.length() <= 0) {
					textViewOk.setText("");
					layoutOK.setVisibility(View.GONE);
				} 
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == layoutOK) {
			// The length is counted on the raw text, before the trim() applied to the query value,
			// so surrounding spaces count toward the 5 to 12 range.
			final int length = textViewOk.length();
			// Terms outside 5 to 12 characters show the no-result toast without any network call:
			// 4 characters gives the toast, 8 characters runs the query.
			if (length >= 5 && length <= 12) {
				AVQuery<AVObject> query = new AVQuery<>("_User");
				if (length >= 5 && length <= 12) {
					query.whereEqualTo("zm", textViewOk.getText().toString().trim());
				} else if (length == 11) {
					query.whereEqualTo("mobilePhoneNumber", textViewOk.getText().toString().trim());
				}
				showLoadingDialog();
				query.findInBackground(new FindCallback<AVObject>() {
					
					@Override
					public void done(final List<AVObject> avObjects, AVException e) {
						// The loading dialog is dismissed before branching, so every outcome,
						// whether a hit, no hit or an error, closes it.
						cancleLoading();
						if (e == null) {
							if (avObjects != null && avObjects.size() > 0) {
								// Only the first returned user is used, even when several match.
								reqPeople(avObjects.get(0).getObjectId(), avObjects.get(0));

							} else {
								// An empty result for an 11-character term runs a second "_User"
								// query on mobilePhoneNumber with the same trimmed text, and a new
								// loading dialog covers it.
								if (length == 11) {
									// No match by zm id, retry as a phone number
									AVQuery<AVObject> query = new AVQuery<>("_User");
									query.whereEqualTo("mobilePhoneNumber", textViewOk.getText().toString().trim());

									showLoadingDialog();
									query.findInBackground(new FindCallback<AVObject>() {

										@Override
										public void done(final List<AVObject> avObjects, AVException e) {
											cancleLoading();
											if (e == null) {
												if (avObjects != null && avObjects.size() > 0) {
													reqPeople(avObjects.get(0).getObjectId(), avObjects.get(0));

												} else {
													showToastText("查无结果！");
												}
											} else {
												showToastText(e.getMessage());
											}

										}
									});
								} else {
									showToastText("查无结果！");
								}
							}
						} else {
							showToastText(e.getMessage());
						}
					}
				});
			} else {
				showToastText("查无结果！");
			}
		} else if (v == imageViewDel) {
			editTextSearch.setText("");
		}

	}

	/**
	 * Runs the profile callback with a relation code from Values: self, friend, a local request
	 * match, or anyone else.
	 */
	public void reqPeople(final String userId, final AVObject avObject) {
		// The current user must be logged in, because its objectId is dereferenced directly; a
		// match on the user's own id is reported as PEOPLE_IS_MYSELF.
		if (AVUser.getCurrentUser().getObjectId().equals(userId)) {

			runCallFunctionInHandler(Values.CALL_PEOPLE_GET_AVOBJECT, userId, avObject, null, Values.PEOPLE_IS_MYSELF);

		} else {

			boolean isFriend = false;
			Friend friendAva = null;
			Friend friendAvO = null;
			String friendId = null;

			// Loads every local Friend row and scans them in order; the first row whose
			// friendObjId equals userId marks the user as a friend.
			ArrayList<Friend> arAvObjectsFriend = (ArrayList<Friend>) FriendDBHelper.getInstance(getApplicationContext())
					.loadAll();

			if (arAvObjectsFriend != null) {
				for (int i = 0; i < arAvObjectsFriend.size(); i++) {
					Friend friend = arAvObjectsFriend.get(i);
					if (userId != null && !userId.equals("") && friend.getFriendObjId() != null
							&& !friend.getFriendObjId().equals("") && friend.getFriendObjId().equals(userId)) {
						friendAva = arAvObjectsFriend.get(i);
						friendAvO = arAvObjectsFriend.get(i);
						friendId = friend.getFriendObjId();
						isFriend = true;
						break;
					}
				}
			}
			if (isFriend) {
			
				// For a friend, the local Friend row replaces the server object and fills both
				// object slots.
				runCallFunctionInHandler(Values.CALL_PEOPLE_GET_AVOBJECT, friendId, friendAva, friendAvO, Values.PEOPLE_WITH_MY_FRIEND);
			} else {
				boolean isMyToSend = false;
				boolean isToMyToSend = false;

				Friend friendReq = null;
				Friend friendReqAva = null;
				String friendReqId = null;

				// This second pass over loadAll() sets isMyToSend on the first id check and
				// isToMyToSend on the second; the flags decide between the two request relation
				// codes below.
				ArrayList<Friend> arAvObjectsFriendReq = (ArrayList<Friend>) FriendDBHelper
						.getInstance(getApplicationContext()).loadAll();
				if (arAvObjectsFriendReq != null) {
					for (int i = 0; i < arAvObjectsFriendReq.size(); i++) {
						Friend friend = arAvObjectsFriendReq.get(i);
						if (friend != null && friend.getFriendObjId() != null && userId != null
								&& userId.equals(friend.getFriendObjId())) {
							friendReq = arAvObjectsFriendReq.get(i);
							friendReqAva = arAvObjectsFriendReq.get(i);
							friendReqId = friend.getFriendObjId();
							isMyToSend = true;
							break;
						}
						Friend friend2 = arAvObjectsFriendReq.get(i);
						if (friend2 != null && friend2.getFriendObjId() != null && userId != null
								&& userId.equals(friend2.getFriendObjId())) {
							friendReq = arAvObjectsFriendReq.get(i);
							friendReqAva = arAvObjectsFriendReq.get(i);
							friendReqId = friend2.getFriendObjId();
							isToMyToSend = true;
							break;
						}
					}
				}
				// isMyToSend maps to PEOPLE_NOT_MY_FRIEND_SEND_YOU and isToMyToSend to
				// PEOPLE_NOT_MY_FRIEND_SEND_ME. With neither flag set, the server object is passed
				// with PEOPLE_NOT_MY_FRIEND.
				if (isMyToSend) {
				
					runCallFunctionInHandler(Values.CALL_PEOPLE_GET_AVOBJECT, friendReqId, friendReqAva, friendReq, Values.PEOPLE_NOT_MY_FRIEND_SEND_YOU);
				} else {
					if (isToMyToSend) {
						runCallFunctionInHandler(Values.CALL_PEOPLE_GET_AVOBJECT, friendReqId, friendReqAva, friendReq, Values.PEOPLE_NOT_MY_FRIEND_SEND_ME);
					} else {
						runCallFunctionInHandler(Values.CALL_PEOPLE_GET_AVOBJECT, userId, avObject, null, Values.PEOPLE_NOT_MY_FRIEND);
					}

				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == Values.REQ_FOR_PEOPLE_SET) {
			// Either a friend deletion or a plain OK from the profile closes the search and passes
			// RESULT_OK back to whoever started it.
			if (resultCode == Values.REQ_FOR_DEL_FRIEND_SUCCESS || resultCode == Values.RESULT_OK) {
				setResult(Values.RESULT_OK);
				finish();
				
				
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// AVAnalytics is given matching resume and pause calls for this activity.
		AVAnalytics.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		AVAnalytics.onPause(this);
	}

}
