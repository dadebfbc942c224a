/*
 * Lets the user pick one of their stored conversations and forward content into it: an article, a
 * contact card, text, audio, an image or a video, selected by the integer "type" extra. onCreate
 * copies that type's extras into fields, builds the views, then initData loads conversations from
 * ConversationDbServer into the list that both the adapter and the item-click handler use. A tap
 * builds a local ShowMsg record plus the matching instant-message object and sends it through an
 * AVIMConversation rebuilt from stored JSON. Only after a successful send does it save the ShowMsg
 * and update the conversation preview; after the send the screen closes with RESULT_OK or
 * RESULT_FAIL. The create button instead hands the same payload to CheckPeopleShareMsgActivity and
 * closes this screen when that activity returns.
 */
package galmeto.imzhimai.com.zhimai.activity.message;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.messages.AVIMAudioMessage;
import com.avos.avoscloud.im.v2.messages.AVIMImageMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.avos.avoscloud.im.v2.messages.AVIMVideoMessage;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import galmeto.imzhimai.com.zhimai.Global;
import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.BaseActivity;
import galmeto.imzhimai.com.zhimai.activity.GalmeTo;
import galmeto.imzhimai.com.zhimai.activity.commen.CheckPeopleShareMsgActivity;
import galmeto.imzhimai.com.zhimai.adapter.ShareMsgListAdapter;
import galmeto.imzhimai.com.zhimai.bean.Conversation;
import galmeto.imzhimai.com.zhimai.bean.ShowMsg;
import galmeto.imzhimai.com.zhimai.commen.Values;
import galmeto.imzhimai.com.zhimai.db.ConversationDbServer;
import galmeto.imzhimai.com.zhimai.db.DbServer;
import galmeto.imzhimai.com.zhimai.typemessage.AVIMMingPianMessage;
import galmeto.imzhimai.com.zhimai.typemessage.AVIMMsgMessage;
import galmeto.imzhimai.com.zhimai.utils.DateUtil;

/**
 * 分享的 消息 列表
 * 
 *         type==1 分享文章 type==2 分享名片 type==3 分享文本 type==4 分享音频 type==5 分享图片
 *         type==6 分享视频
 * 
 */
public class ShareMsgListActivity extends BaseActivity {
	/**
	 * Content kind, 1 to 6 as listed in the class comment; it is 0 when the extra is missing,
	 * which matches no branch, so tapping a row then does nothing.
	 */
	private int type;
	/**
	 * Request code for the CheckPeopleShareMsgActivity launch; onActivityResult closes this screen
	 * when that request comes back.
	 */
	private final int reqCode = 99;
	/**
	 * Result code that also closes this screen in onActivityResult, whatever the request was.
	 */
	private final int resCode = 100;
	private ListView listView;
	private ShareMsgListAdapter shareMsgListAdapter;
	private String title = "";
	/**
	 * The same list object is given to the adapter, so a click position indexes it directly.
	 */
	private ArrayList<Conversation> conversations;
	private ConversationDbServer conversationDbServer;
	private DbServer dbServer;
	// 分享的文章
	private String articleId;
	/**
	 * Article title for type 1, or the text body for type 3.
	 */
	private String msg;
	private String iconUrl;
	// 分享的名片
	private AVObject avObject;
	// 分享的语音
	private String audioPath;
	/**
	 * Audio length, kept as the string passed in and sent unchanged as the "duration" attribute.
	 */
	private String duration;
	// 分享的图片
	private String picPath;
	/**
	 * Image size copied into both the ShowMsg and the width/height message attributes; each
	 * defaults to 960 when its extra is absent.
	 */
	private int picW;
	private int picH;
	// 分享的视频
	private String picUrl;
	/**
	 * Local path or http URL; the video branch chooses how to upload by checking whether these
	 * fields contain "http".
	 */
	private String videoUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_msg_list);
		// Extras are read per type, and the keys must match those used by the caller and by the
		// create-button intent. For example, type 4 stores the audio path under "duration" and the
		// length under "float".
		type = getIntent().getIntExtra("type", 0);
		title = getIntent().getStringExtra("title");
		if (type == 1) {
			// 分享的文章
			articleId = getIntent().getStringExtra("articleId");
			msg = getIntent().getStringExtra("msg");
			iconUrl = getIntent().getStringExtra("iconUrl");
		} else if (type == 2) {
			// 分享 名片
			String ob = getIntent().getStringExtra("user");
			try {
				avObject = AVObject.parseAVObject(ob);
			} catch (Exception e) {
				// finish() only schedules closing, so the rest of onCreate still runs with
				// avObject left null.
				finish();
			}
		} else if (type == 3) {
			// 分享文字
			msg = getIntent().getStringExtra("msg");
		} else if (type == 4) {
			// 分享语音
			audioPath = getIntent().getStringExtra("duration");
			duration = getIntent().getStringExtra("float");
		} else if (type == 5) {
			// 分享图片
			picPath = getIntent().getStringExtra("picPath");
			picH = getIntent().getIntExtra("picH", 960);
			picW = getIntent().getIntExtra("picW", 960);
		} else if (type == 6) {
			picUrl = getIntent().getStringExtra("picUrl");
			videoUrl = getIntent().getStringExtra("videoUrl");
		}
		conversationDbServer = new ConversationDbServer(this);
		dbServer = new DbServer(this);
		// findViews must run before initData, because initData passes the list to the adapter
		// created there.
		findViews();
		addAction();

		// 在Android4.4之后，我们可以让系统状态栏也成为一个类似导航栏那样透明的特效。
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}
		// Tints the status bar with main_color through the SystemBarTintManager library.
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.main_color);
		initData();
	}

	@Override
	public void call(int callID, Object... args) {

	}

	@Override
	public void findViews() {
		initHead();
		// A null or empty title extra falls back to the default heading.
		if (title != null && !"".equals(title)) {
			setTitle(title);
		} else {
			setTitle("分享给好友");
		}
		listView = (ListView) findViewById(R.id.listView);
		shareMsgListAdapter = new ShareMsgListAdapter(this);
		listView.setAdapter(shareMsgListAdapter);
	}

	@Override
	public void addAction() {
		addBackAction();
		// Instead of picking an existing conversation, forwards the same payload to
		// CheckPeopleShareMsgActivity under the same extra keys. The result then arrives in
		// onActivityResult.
		findViewById(R.id.share_msg_create).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShareMsgListActivity.this, CheckPeopleShareMsgActivity.class);
				// 转发文字
				if (type == 3) {
					intent.putExtra("type", 3);
					intent.putExtra("msg", msg);
				} else if (type == 5) {
					// 转发图片
					intent.putExtra("type", 5);
					intent.putExtra("picPath", picPath);
					intent.putExtra("picW", picW);
					intent.putExtra("picH", picH);
				} else if (type == 4) {
					// 转发语音
					intent.putExtra("type", 4);
					intent.putExtra("duration", audioPath);
					intent.putExtra("float", duration);
				} else if (type == 6) {
					// 转发视频
					intent.putExtra("type", 6);
					intent.putExtra("picUrl", picUrl);
					intent.putExtra("videoUrl", videoUrl);
				} else if (type == 2) {
					// 分享名片
					intent.putExtra("type", 2);
					// The card travels as the AVObject's string form, which onCreate parses back
					// with AVObject.parseAVObject.
					intent.putExtra("user", avObject.toString());
				} else if (type == 1) {
					// 分享文章
					intent.putExtra("type", 1);
					intent.putExtra("articleId", articleId);
					intent.putExtra("msg", msg);
					intent.putExtra("iconUrl", iconUrl);
				}
				startActivityForResult(intent, reqCode);

			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position maps straight into conversations because that list is the one the
				// adapter shows.
				final Conversation conversation = conversations.get(position);
				String mySelfIcon = null;
				// The signed-in user's avatar thumbnail (150x150) and vip flag go into the ShowMsg
				// of every branch. A missing file or field leaves null or false instead of failing
				// the tap.
				try {
					AVFile ap = AVUser.getCurrentUser().getAVFile("profile");
					mySelfIcon = ap.getThumbnailUrl(false, 150, 150);
				} catch (Exception e1) {
				}
				boolean isMyselfVip = false;
				try {
					isMyselfVip = AVUser.getCurrentUser().getBoolean("vip");
				} catch (Exception e1) {
				}

				if (type == 1) {
					// 分享文章
					final ShowMsg showMsg = new ShowMsg();
					showMsg.setConverSationId(conversation.getConversationid());
					showMsg.setKeyId(articleId);
					showMsg.setType(6);
					showMsg.setState(1);
					showMsg.setData(System.currentTimeMillis());
					showMsg.setPicUrl(iconUrl);
					showMsg.setObjectId(AVUser.getCurrentUser().getObjectId());
					showMsg.setMyKeyId(AVUser.getCurrentUser().getObjectId());
					showMsg.setIconUrl(mySelfIcon);
					showMsg.setIsVip(isMyselfVip);
					showMsg.setIsRead(true);
					// Title and article id are packed as "title|id". The text is recovered by
					// cutting at the last "|": for example, "News|a1" gives "News", so a "|"
					// inside the title survives.
					showMsg.setMsg(msg + "|" + articleId);
					showMsg.setState(0);
					final AVIMMsgMessage avimMsgMessage = new AVIMMsgMessage();
					final String msg = showMsg.getMsg().substring(0, showMsg.getMsg().lastIndexOf("|"));
					// The sent text is capped at 70 characters, so a 100-character title sends
					// only its first 70. The stored ShowMsg keeps the full packed string.
					if (msg.length() > 70) {
						avimMsgMessage.setText(msg.substring(0, 70));
					} else {
						avimMsgMessage.setText(msg);
					}
					// Receivers get the article id and cover image through attributes rather than
					// through the text.
					Map<String, Object> attributes = new HashMap<String, Object>();
					attributes.put("articleId", showMsg.getKeyId());
					attributes.put("profileUrl", showMsg.getPicUrl());
					avimMsgMessage.setAttrs(attributes);
					String str = conversation.getConversation();
					// Conversation JSON stored in the local database is rebuilt into a live
					// AVIMConversation bound to the current client.
					JSONObject jsonObject = JSONObject.parseObject(str);
					final AVIMConversation avimConversation = AVIMConversation.parseFromJson(Global.getCurrentClient(),
							jsonObject);
					// If that rebuild yields null, the screen closes without sending or saving
					// anything.
					if (avimConversation == null) {
						finish();
					} else {
						showLoadingDialog();
						avimConversation.sendMessage(avimMsgMessage, new AVIMConversationCallback() {

							@Override
							public void done(AVIMException e) {
								cancleLoading();
								if (e == null) {
									// GalmeTo.dsv, when set, receives setShare(4) on success and
									// is cleared to null on failure.
									if (GalmeTo.dsv != null) {
										GalmeTo.dsv.setShare(4);
									}
									// Local history and the "[动态]" preview with the current time
									// are written only after the server confirms, so a failed send
									// leaves no local record.
									dbServer.save(showMsg);
									conversationDbServer.updateMsgAndTime(avimConversation.getConversationId(), "[动态]", ""
											+ System.currentTimeMillis());
									showToastText("转发成功");
									setResult(Values.RESULT_OK);
									finish();
								} else {
									GalmeTo.dsv = null;
									showToastText("转发失败");
									setResult(Values.RESULT_FAIL);
									finish();
								}
							}
						});
					}
				} else if (type == 2) {
					// 分享名片
					final ShowMsg showMsg = new ShowMsg();
					showMsg.setConverSationId(conversation.getConversationid());
					showMsg.setKeyId("");
					showMsg.setType(5);
					showMsg.setState(0);
					showMsg.setData(System.currentTimeMillis());
					// Card avatar thumbnail, or an empty string when the card has no profile file;
					// it is sent as profileUrl.
					AVFile ap = avObject.getAVFile("profile");
					if (ap == null) {
						showMsg.setPicUrl("");
					} else {
						showMsg.setPicUrl(ap.getThumbnailUrl(false, 150, 150));
					}
					showMsg.setObjectId(AVUser.getCurrentUser().getObjectId());
					showMsg.setMyKeyId(AVUser.getCurrentUser().getObjectId());
					showMsg.setIconUrl(mySelfIcon);
					showMsg.setIsVip(isMyselfVip);
					showMsg.setIsRead(true);
					showMsg.setMsg(avObject.toString());

					// Each card field is read on its own, so a missing or malformed field keeps
					// its default and the card is still sent.
					boolean isVip = false;
					try {
						isVip = avObject.getBoolean("vip");
					} catch (Exception e1) {
					}

					String name = "";
					try {
						name = avObject.getString("name");
					} catch (Exception e1) {
					}

					String sn = "";
					try {
						// The company is stored as a nested object string, so it is reparsed
						// before its sn field is read.
						AVObject company = AVObject.parseAVObject(avObject.get("company").toString());
						sn = company.get("sn").toString();
					} catch (Exception e1) {
					}

					String province = "";
					try {
						province = avObject.get("province").toString();
					} catch (Exception e1) {
					}

					String city = "";
					try {
						city = avObject.get("city").toString();
					} catch (Exception e1) {
					}

					final AVIMMingPianMessage mingPianMessage = new AVIMMingPianMessage();
					Map<String, Object> attributes = new HashMap<String, Object>();
					attributes.put("userId", avObject.getObjectId());
					attributes.put("name", name);
					// Location line: with sn "S1", province "P" and city "C" it is "S1  PC";
					// without an sn it is just "PC".
					if (sn.equals("")) {
						attributes.put("cl", province + city);
					} else {
						attributes.put("cl", sn + "  " + province + city);
					}
					attributes.put("vip", isVip);
					attributes.put("profileUrl", showMsg.getPicUrl());
					mingPianMessage.setAttrs(attributes);
					JSONObject jsonObject = JSONObject.parseObject(conversation.getConversation());
					final AVIMConversation avimConversation = AVIMConversation.parseFromJson(
							Global.getCurrentClient(), jsonObject);
					// The loading dialog stays up until the send callback dismisses it.
					showLoadingDialog();
					avimConversation.sendMessage(mingPianMessage, new AVIMConversationCallback() {

						@Override
						public void done(AVIMException e) {
							cancleLoading();
							if (e == null) {
								dbServer.save(showMsg);
								conversationDbServer.updateMsgAndTime(avimConversation.getConversationId(), "[名片]",
										"" + System.currentTimeMillis());
								showToastText("转发成功");
								setResult(Values.RESULT_OK);
								finish();
							} else {
								showToastText("转发失败");
								setResult(Values.RESULT_FAIL);
								finish();
							}
						}
					});
				} else if (type == 3) {
					// 转发文本信息
					final ShowMsg showMsg = new ShowMsg();
					showMsg.setConverSationId(conversation.getConversationid());
					showMsg.setKeyId("");
					showMsg.setType(1);
					showMsg.setState(0);
					showMsg.setData(System.currentTimeMillis());
					// The same text becomes the ShowMsg body, the message text and, on success,
					// the conversation preview.
					showMsg.setMsg(msg);
					showMsg.setObjectId(AVUser.getCurrentUser().getObjectId());
					showMsg.setMyKeyId(AVUser.getCurrentUser().getObjectId());
					showMsg.setIconUrl(mySelfIcon);
					showMsg.setIsVip(isMyselfVip);
					showMsg.setIsRead(true);
					AVIMTextMessage avimTextMessage = new AVIMTextMessage();
					avimTextMessage.setText(msg);
					JSONObject jsonObject = JSONObject.parseObject(conversation.getConversation());
					final AVIMConversation avimConversation = AVIMConversation.parseFromJson(
							Global.getCurrentClient(), jsonObject);
					showLoadingDialog();
					avimConversation.sendMessage(avimTextMessage, new AVIMConversationCallback() {

						@Override
						public void done(AVIMException e) {
							cancleLoading();
							if (e == null) {
								dbServer.save(showMsg);
								conversationDbServer.updateMsgAndTime(avimConversation.getConversationId(), msg, ""
										+ System.currentTimeMillis());
								showToastText("转发成功");
								setResult(Values.RESULT_OK);
								finish();
							} else {
								showToastText("转发失败");
								setResult(Values.RESULT_FAIL);
								finish();
							}
						}
					});
				} else if (type == 4) {
					// 转发 语音
					final ShowMsg showMsg = new ShowMsg();
					showMsg.setConverSationId(conversation.getConversationid());
					showMsg.setKeyId("");
					showMsg.setType(3);
					showMsg.setState(0);
					showMsg.setData(System.currentTimeMillis());
					showMsg.setPicUrl(audioPath);
					showMsg.setObjectId(AVUser.getCurrentUser().getObjectId());
					showMsg.setMyKeyId(AVUser.getCurrentUser().getObjectId());
					showMsg.setIconUrl(mySelfIcon);
					showMsg.setIsVip(isMyselfVip);
					showMsg.setIsRead(true);
					// The ShowMsg keeps the audio path in picUrl and the duration string in msg.
					showMsg.setMsg("" + duration);
					AVIMAudioMessage audio;
					// An IOException while building the audio message from the file ends the tap
					// quietly, before any dialog appears or any send starts.
					try {
						audio = new AVIMAudioMessage(audioPath);
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("duration", duration);
						audio.setAttrs(map);
					} catch (IOException e1) {
						return;
					}
					String str = conversation.getConversation();
					JSONObject jsonObject = JSONObject.parseObject(str);
					final AVIMConversation avimConversation = AVIMConversation.parseFromJson(Global.getCurrentClient(),
							jsonObject);
					showLoadingDialog();
					avimConversation.sendMessage(audio, new AVIMConversationCallback() {

						@Override
						public void done(AVIMException e) {
							cancleLoading();
							if (e == null) {
								dbServer.save(showMsg);
								conversationDbServer.updateMsgAndTime(avimConversation.getConversationId(), "[语音]", ""
										+ System.currentTimeMillis());
								showToastText("转发成功");
								setResult(Values.RESULT_OK);
								finish();
							} else {
								showToastText("转发失败");
								setResult(Values.RESULT_FAIL);
								finish();
							}
						}
					});
				} else if (type == 5) {
					// 转发图片
					final ShowMsg showMsg = new ShowMsg();
					showMsg.setConverSationId(conversation.getConversationid());
					showMsg.setKeyId("");
					showMsg.setType(2);
					showMsg.setState(0);
					showMsg.setData(System.currentTimeMillis());
					// The ShowMsg keeps the local path in picUrl, plus picW/picH matching the
					// width/height attributes that are sent.
					showMsg.setPicUrl(picPath);
					showMsg.setObjectId(AVUser.getCurrentUser().getObjectId());
					showMsg.setMyKeyId(AVUser.getCurrentUser().getObjectId());
					showMsg.setIconUrl(mySelfIcon);
					showMsg.setIsVip(isMyselfVip);
					showMsg.setIsRead(true);
					showMsg.setPicH(picH);
					showMsg.setPicW(picW);
					AVIMImageMessage picture;
					try {
						// Building the message from the path can throw IOException; the tap then
						// ends without sending.
						picture = new AVIMImageMessage(picPath);
					} catch (IOException e1) {
						return;
					}
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("width", picW);
					map.put("height", picH);
					picture.setAttrs(map);

					JSONObject jsonObject = JSONObject.parseObject(conversation.getConversation());
					final AVIMConversation avimConversation = AVIMConversation.parseFromJson(
							Global.getCurrentClient(), jsonObject);
					showLoadingDialog();
					avimConversation.sendMessage(picture, new AVIMConversationCallback() {

						@Override
						public void done(AVIMException e) {
							cancleLoading();
							if (e == null) {
								dbServer.save(showMsg);
								conversationDbServer.updateMsgAndTime(avimConversation.getConversationId(), "[图片]", ""
										+ System.currentTimeMillis());
								showToastText("转发成功");
								setResult(Values.RESULT_OK);
								finish();
							} else {
								showToastText("转发失败");
								setResult(Values.RESULT_FAIL);
								finish();
							}
						}
					});
				} else if (type == 6) {
					// 转发视频
					final ShowMsg showMsg = new ShowMsg();
					showMsg.setConverSationId(conversation.getConversationid());
					showMsg.setKeyId("");
					showMsg.setType(4);
					showMsg.setState(0);
					showMsg.setData(System.currentTimeMillis());
					showMsg.setPicUrl(picUrl);
					showMsg.setMsg(videoUrl);
					showMsg.setObjectId(AVUser.getCurrentUser().getObjectId());
					showMsg.setMyKeyId(AVUser.getCurrentUser().getObjectId());
					showMsg.setIconUrl(mySelfIcon);
					showMsg.setIsVip(isMyselfVip);
					showMsg.setIsRead(true);

					// If both values are local, the thumbnail is uploaded first and the video is
					// sent once that upload finishes. If both contain "http", the remote video is
					// registered as a file and sent with picUrl as its preview. If only one of the
					// two contains "http", neither branch runs and the tap does nothing.
					if (!picUrl.contains("http") && !videoUrl.contains("http")) {
						final AVFile avFile;
						// The thumbnail is re-encoded in memory as JPEG at quality 70 and wrapped
						// in an AVFile named after the current time. If decodeFile returns null,
						// the compress call throws inside the try and the tap ends.
						try {
							// 将 bitmap 转成 AVFile
							Bitmap bm = BitmapFactory.decodeFile(showMsg.getPicUrl());
							ByteArrayOutputStream stream = new ByteArrayOutputStream();
							bm.compress(Bitmap.CompressFormat.JPEG, 70, stream);
							byte[] byteArray = stream.toByteArray();
							avFile = new AVFile(System.currentTimeMillis() + ".png", byteArray);
						} catch (Exception e1) {
							return;
						}
						showLoadingDialog();
						avFile.saveInBackground(new SaveCallback() {

							@Override
							public void done(AVException e) {
								cancleLoading();
								// A failed thumbnail upload closes the screen with no toast and no
								// result set.
								if (e != null) {
									finish();
								} else {
									showMsg.getMsg().substring(0, showMsg.getMsg().lastIndexOf("/"));
									// The file name is the text after the last "/":
									// "/sdcard/v/a.mp4" gives "/a.mp4", and dropping the first
									// character leaves "a.mp4".
									String name = showMsg.getMsg().substring(showMsg.getMsg().lastIndexOf("/"),
											showMsg.getMsg().length());
									name = name.substring(1, name.length());
									try {
										// The video file is built from the local path, and the
										// uploaded thumbnail's URL becomes previewUrl. That URL
										// only exists after the upload, which is why this code
										// runs inside the upload callback.
										AVFile file = AVFile.withAbsoluteLocalPath(name, showMsg.getMsg());
										AVIMVideoMessage m = new AVIMVideoMessage(file);
										Map<String, Object> map = new HashMap<String, Object>();
										map.put("previewUrl", avFile.getUrl());
										m.setAttrs(map);
										String str = conversation.getConversation();
										JSONObject jsonObject = JSONObject.parseObject(str);
										final AVIMConversation avimConversation = AVIMConversation.parseFromJson(
												Global.getCurrentClient(), jsonObject);
										showLoadingDialog();
										avimConversation.sendMessage(m, new AVIMConversationCallback() {

											@Override
											public void done(AVIMException e) {
												cancleLoading();
												if (e == null) {
													dbServer.save(showMsg);
													conversationDbServer.updateMsgAndTime(
															avimConversation.getConversationId(), "[视频]",
															"" + System.currentTimeMillis());
													showToastText("转发成功");
													setResult(Values.RESULT_OK);
													finish();
												} else {
													showToastText("转发失败");
													setResult(Values.RESULT_FAIL);
													finish();
												}
											}
										});
									} catch (Exception e2) {
										finish();
									}
								}
							}
						});
					} else {
						if (picUrl.contains("http") && videoUrl.contains("http")) {
							showMsg.getMsg().substring(0, showMsg.getMsg().lastIndexOf("/"));
							// 视频名称
							String name = showMsg.getMsg().substring(showMsg.getMsg().lastIndexOf("/"),
									showMsg.getMsg().length());
							name.substring(1, name.length());
							// The remote video is wrapped as an AVFile pointing at videoUrl under
							// a timestamped ".mp4" name, and it is saved before the message refers
							// to it.
							final AVFile avFile = new AVFile(System.currentTimeMillis() + ".mp4", videoUrl, null);
							avFile.saveInBackground(new SaveCallback() {

								@Override
								public void done(AVException e) {
									if (e == null) {
										AVIMVideoMessage m = new AVIMVideoMessage(avFile);
										Map<String, Object> map = new HashMap<String, Object>();
										map.put("previewUrl", picUrl);
										m.setAttrs(map);
										String str = conversation.getConversation();
										JSONObject jsonObject = JSONObject.parseObject(str);
										final AVIMConversation avimConversation = AVIMConversation.parseFromJson(
												Global.getCurrentClient(), jsonObject);
										showLoadingDialog();
										avimConversation.sendMessage(m, new AVIMConversationCallback() {

											@Override
											public void done(AVIMException e) {
												cancleLoading();
												if (e == null) {
													dbServer.save(showMsg);
													conversationDbServer.updateMsgAndTime(
															avimConversation.getConversationId(), "[视频]",
															"" + System.currentTimeMillis());
													showToastText("转发成功");
													setResult(Values.RESULT_OK);
													finish();
												} else {
													showToastText("转发失败");
													setResult(Values.RESULT_FAIL);
													finish();
												}
											}
										});
									} else {
										// A failed save closes the screen with no toast and no
										// result set.
										finish();
									}
								}
							});
						}
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any return from the picker (reqCode) closes this screen, whatever the picker reported,
		// and so does resCode from any request.
		if (requestCode == reqCode || resultCode == resCode) {
			finish();
		}
	}

	public void initData() {
		// Rows from getFindConversationTop(true) come first, then rows from
		// getFindConversationTop(false). Each group is sorted newest first by its updata value.
		conversations = new ArrayList<Conversation>();
		ArrayList<Conversation> conversations1 = conversationDbServer.getFindConversationTop(true);
		if (conversations1 != null && conversations1.size() > 0) {
			Collections.sort(conversations1, new Comparator<Conversation>() {

				@Override
				public int compare(Conversation lhs, Conversation rhs) {
					// Newest first: 1 when lhs is older puts rhs ahead. A null date sorts
					// ahead of a non-null one; two null dates are equal.
					int i = -1;
					// updata holds epoch milliseconds as a string; it is formatted and parsed back
					// into a Date before comparing. A non-numeric value makes Long.valueOf throw
					// NumberFormatException out of the sort.
					Date date1 = DateUtil.stringToDate(DateUtil.systemToString(Long.valueOf(lhs.getUpdata())));
					Date date2 = DateUtil.stringToDate(DateUtil.systemToString(Long.valueOf(rhs.getUpdata())));
					if (date1 != null) {
						if (date2 == null) {
							i = 1;
						} else {
							if (date1.before(date2)) {
								i = 1;
							} else if (date1.equals(date2)) {
								i = 0;
							}
						}
					} else if (date2 == null) {
						i = 0;
					}
					return i;
				}

			});
			conversations.addAll(conversations1);
		}
		ArrayList<Conversation> conversations2 = conversationDbServer.getFindConversationTop(false);
		if (conversations2 != null && conversations2.size() > 0) {
			Collections.sort(conversations2, new Comparator<Conversation>() {

				@Override
				public int compare(Conversation lhs, Conversation rhs) {
					int i = -1;
					Date date1 = DateUtil.stringToDate(DateUtil.systemToString(Long.valueOf(lhs.getUpdata())));
					Date date2 = DateUtil.stringToDate(DateUtil.systemToString(Long.valueOf(rhs.getUpdata())));
					// Applies the same newest-first ordering to the second group.
					if (date1.before(date2)) {
						i = 1;
					} else if (date1.equals(date2)) {
						i = 0;
					}
					return i;
				}

			});
			conversations.addAll(conversations2);
		}
		if (conversations != null && conversations.size() > 0) {
			// An exception anywhere in the loop ends filtering early; later rows stay unchecked,
			// but the list still reaches the adapter.
			try {
				// Filtering happens in place. After a removal, i is decremented so the row shifted
				// into slot i is checked next: removing index 2 of five rows makes the old index 3
				// the new index 2.
				for (int i = 0; i < conversations.size(); i++) {
					Conversation conversation = conversations.get(i);
					// Conversations without a name are dropped from the share list.
					if (conversation.getName() == null || conversation.getName().equals("")) {
						conversations.remove(i);
						i--;
						continue;
					}
					AVObject avObject = null;
					// An unparsable avObject string is ignored and the row is kept.
					try {
						avObject = AVObject.parseAVObject(conversations.get(i).getAvObject());
					} catch (Exception e1) {
					}
					// Rows whose parsed object id is "001" are also left out of the share list.
					if (avObject != null && "001".equals(avObject.getObjectId())) {
						conversations.remove(i);
						i--;
					}
				}
			} catch (Exception e) {
			}
		}
		shareMsgListAdapter.setConversations(conversations);
		shareMsgListAdapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		super.onResume();
		// AVAnalytics session tracking is paired here and in onPause.
		AVAnalytics.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		AVAnalytics.onPause(this);
	}

}
