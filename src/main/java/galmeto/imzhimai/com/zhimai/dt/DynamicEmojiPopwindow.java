/*
 * Drives a comment input bar that already exists in the hosting Activity's layout, finding its
 * edit text, emoji panel, face toggle and send button by id each time showEmojiEdite runs. The
 * face toggle switches between the emoji panel and the soft keyboard. emojiFlag is shared between
 * the toggle, the send handler and the edit-text touch listener, and the last two reset it.
 * Sending checks the trimmed text, then publishComment saves a Comment object to the AVOS cloud.
 * Its save callback updates the article entity in memory, closes the bar with closeEmojiView and
 * notifies the adapter given to setAdapter, if one is set.
 */
package galmeto.imzhimai.com.zhimai.dt;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.adapter.BaseListAdapter;
import galmeto.imzhimai.com.zhimai.bean.dt.dCommentEntity;
import galmeto.imzhimai.com.zhimai.bean.dt.dDynamicEntity;
import galmeto.imzhimai.com.zhimai.bean.dt.dOwnerEntity;
import galmeto.imzhimai.com.zhimai.view.EmojiFaceRelativeLayout;

public class DynamicEmojiPopwindow {
	public EditText msgEdit;
	private Activity context;
	private View view;
	EmojiFaceRelativeLayout emojiLayout;
	private Button sendBtn;
	private ImageView faceBtn;
	/**
	 * True while the emoji panel is shown. The face button flips it, and sending or touching the
	 * edit text clears it.
	 */
	private boolean emojiFlag = false;
	/**
	 * Reset to false at the start of every showEmojiEdite call.
	 */
	public boolean isClose;
	/**
	 * Notified after a comment save completes. It may be null, and that case is checked before
	 * use.
	 */
	private BaseListAdapter adapter;

	public DynamicEmojiPopwindow(Activity context) {
		this.context = context;
	}

	public void setAdapter(BaseListAdapter adapter) {
		this.adapter = adapter;
	}


	/**
	 * The hint text is shown in the edit box. position indexes article.commentSnapshot and is used
	 * only when isRply is true, to address the reply to that snapshot comment's owner. Each call
	 * looks the views up again and attaches a new set of listeners.
	 */
	public void showEmojiEdite(final String hintKeyBord, final
	dDynamicEntity article, final boolean isRply, final int position) {// 底部
		isClose = false;
		// With a null activity nothing is wired up, and the method returns silently.
		if (context != null) {
			msgEdit = (EditText) context.findViewById(R.id.sign_et);
			// Caps the comment at 100 characters of input.
			msgEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(100) });
			msgEdit.requestFocus();
			InputMethodManager imm = (InputMethodManager) context.
					getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(msgEdit, 0);
			// Reveals the outer emoji container before the inner views are looked up and
			// configured.
			showEmojiView();

			view = context.findViewById(R.id.ll_facechoose);
			emojiLayout = (EmojiFaceRelativeLayout) context
					.findViewById(R.id.FaceRelativeLayout);
			emojiLayout.setEditText(msgEdit);
			sendBtn = (Button) context.findViewById(R.id.bt_send);
			faceBtn = (ImageView) context.findViewById(R.id.iv_biaoqing);
			faceBtn.setImageResource(R.drawable.btn_faceback_selector);
			faceBtn.setTag(R.drawable.btn_faceback_selector);
			msgEdit.setHint(hintKeyBord);
			faceBtn.setImageResource(R.drawable.btn_face_selector);
			faceBtn.setTag(R.drawable.btn_face_selector);
			// A new session opens with the panel hidden and the face icon shown, so the keyboard
			// is the active input.
			view.setVisibility(View.GONE);
			faceBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Example: if emojiFlag is false, the first tap sets it true, shows the panel
					// and hides the keyboard. The next tap reverses all three.
					emojiFlag = !emojiFlag;
					if (emojiFlag) {
						view.setVisibility(View.VISIBLE);
						faceBtn.setImageResource(R.drawable.btn_faceback_selector);
                        faceBtn.setTag(R.drawable.btn_faceback_selector);
					} else {
						view.setVisibility(View.GONE);
						faceBtn.setImageResource(R.drawable.btn_face_selector);
                        faceBtn.setTag(R.drawable.btn_face_selector);
					}
					if (context != null) {
						// The keyboard and the panel are kept mutually exclusive, chosen by the
						// visibility set just above.
						if (view.getVisibility() == View.VISIBLE) {
							InputMethodManager imm = (InputMethodManager) context
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(msgEdit.getWindowToken(),
									0);
						} else {
							InputMethodManager imm = (InputMethodManager) context
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.showSoftInput(msgEdit, 0);

						}
					}

				}
			});
			sendBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The untrimmed text is published, and trimming is only used for the empty
					// check. "  hi " is sent as typed, while "   " is rejected with a toast.
					String msgStr = msgEdit.getText().toString();
					if (isCommentNotEmpty(msgStr.trim())) {
						publishComment(article, msgStr, isRply, position);
					}
					// The input is reset whether or not a comment was published, so rejected blank
					// text is cleared too.
					msgEdit.setText("");
					msgEdit.setHint("评论");
					emojiFlag=false;
					view.setVisibility(View.GONE);
					faceBtn.setImageResource(R.drawable.btn_face_selector);
					faceBtn.setTag(R.drawable.btn_face_selector);
					if (context != null) {
						InputMethodManager imm = (InputMethodManager) context
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(msgEdit.getWindowToken(),
								0);
					}
				}
			});

			msgEdit.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
										  int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
											  int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					// Any character, including whitespace, switches the send button to its active
					// background.
					if (s != null && s.length() > 0) {
						sendBtn.setBackgroundResource(R.drawable.dynamic_btn_send_click);
					} else {
						sendBtn.setBackgroundResource(R.drawable.dynamic_btn_send2_click);
					}
				}
			});

			msgEdit.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					view.setVisibility(View.GONE);
					faceBtn.setImageResource(R.drawable.btn_face_selector);
					faceBtn.setTag(R.drawable.btn_face_selector);
					emojiFlag = false;
					// Returning false lets the EditText still handle the touch for focus and
					// cursor placement.
					return false;
				}

			});

		}

	}

	/**
	 * Shows the emoji container and hides the bottom layout if the activity has one. INVISIBLE
	 * keeps that layout's space. closeEmojiView reverses both steps and also hides the keyboard.
	 */
	void showEmojiView() {
		if (context != null) {
			context.findViewById(R.id.ll_emoji_gone).setVisibility(View.VISIBLE);
			if (context.findViewById(R.id.layoutBottom)!=null) {
				context.findViewById(R.id.layoutBottom).setVisibility(View.INVISIBLE);
			}
		}
	}

	public void closeEmojiView() {
		if (context != null) {
			context.findViewById(R.id.ll_emoji_gone).setVisibility(View.GONE);
			if (context.findViewById(R.id.layoutBottom)!=null) {
				context.findViewById(R.id.layoutBottom).setVisibility(View.VISIBLE);
			}
			InputMethodManager imm = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// msgEdit stays null until showEmojiEdite has run once.
			if (msgEdit != null) {
				imm.hideSoftInputFromWindow(msgEdit.getWindowToken(), 0);
			}
		}
	}
	/**
	 * Returns true only when the activity is non-null and the content is non-empty. With a null
	 * activity it returns false without a toast.
	 */
	private boolean isCommentNotEmpty(String content) {
		boolean flag = false;
		if (context != null) {
			if (content.equals("")) {
				Toast.makeText(context, "评论不能为空", Toast.LENGTH_SHORT).
						show();

			} else{
				flag = true;
			}
		}
		return flag;
	}

	private static final int BIGGER = 1;

	/**
	 * Builds the Comment object, then hands it to saveEventually, which queues the save. The
	 * callback below runs the local update without checking e.
	 */
	private void publishComment(final dDynamicEntity article, final String text, final boolean isReply, final int position) {
		final dOwnerEntity owner = new dOwnerEntity();
		owner.fromAVUser(AVUser.getCurrentUser());

		final AVObject comment = new AVObject("Comment");

		// A pointer to the Article built from its objectId alone, with no fetch.
		final AVObject articleTem = AVObject.createWithoutData("Article", article.objectId);

		comment.put("article", articleTem);
		comment.put("owner", owner);
		if (isReply) {
			comment.put("to", article.commentSnapshot.get(position).owner);
		}

		comment.put("text", text);

		comment.saveEventually(new SaveCallback() {
			@Override
			public void done(AVException e) {
				// Mirrors the saved comment locally so the list can update without reloading the
				// article.
				dCommentEntity commentEntity = new dCommentEntity();
				commentEntity.article = articleTem;
				commentEntity.owner = owner;
				commentEntity.setObjectId(comment.getObjectId());
				if (isReply) {
					commentEntity.to = article.commentSnapshot.get(position).owner;
				} else {
					commentEntity.to = null;
				}
				commentEntity.text = text;

				article.commentCount++;
				// The new comment is appended to the snapshot only when the snapshot exists and no
				// entry's owner matches the current user.
				boolean hasMyCommentSnap = false;
				if (article.commentSnapshot != null) {
					for (int i = 0; i < article.commentSnapshot.size(); i++) {
						if (article.commentSnapshot.get(i).getAVUser("owner") == AVUser.getCurrentUser()) {
							hasMyCommentSnap = true;
						}
					}
				}
				if (!hasMyCommentSnap && article.commentSnapshot != null) {

					article.commentSnapshot.add(commentEntity);
				}
				closeEmojiView();
				if (adapter!=null) {
					adapter.notifyDataSetChanged();
				}
			}
		});
	}
}
