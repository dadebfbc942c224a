/*
 * Runs the phone-and-password sign-up screen against LeanCloud. Each edit of the phone field
 * checks its format. A valid number starts a background lookup for an existing user with that
 * username, plus a lookup in InviteCode that may prefill and lock the invite-code field. Tapping
 * the register button rechecks both fields and sets registAfterQuery, so the existing-user
 * callback carries on the chain: the invite-code check in judegeDiscount, then regist and
 * registNoStatic, which either signs up at once through signUp or hands the data to
 * RegistSmsActivity. Results from the SMS, profile-completion and login screens come back through
 * onActivityResult, which finishes this screen.
 */
package galmeto.imzhimai.com.zhimai.activity.regist;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.CountCallback;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.SaveCallback;
import com.avos.avoscloud.SignUpCallback;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.BaseActivity;
import galmeto.imzhimai.com.zhimai.activity.dynamic.ActivityMyWebView;
import galmeto.imzhimai.com.zhimai.activity.login.LoginActivity;
import galmeto.imzhimai.com.zhimai.commen.Values;
import galmeto.imzhimai.com.zhimai.dialog.CustomDialog;
import galmeto.imzhimai.com.zhimai.dialog.MyCustomDialog;
import galmeto.imzhimai.com.zhimai.utils.ErrorUtil;
import galmeto.imzhimai.com.zhimai.utils.NetJudgeUtil;
import galmeto.imzhimai.com.zhimai.utils.Utils;

public class RegistActivity extends BaseActivity implements OnClickListener {
	private EditText regist_et1, regist_et2, regist_et3;
	/**
	 * Reference to this activity, set in onCreate and passed as the RegistActivity argument of the
	 * static regist method.
	 */
	private RegistActivity rg;
	private static boolean bt_Dialog = true;

	/**
	 * flagStep1 holds whether the phone field matched isMobileNum at the last check, flagStep2
	 * whether the password passed judegePassWord, and flagStep3 whether judegeDiscount accepted
	 * the invite code.
	 */
	private boolean flagStep1 = false, flagStep2 = false, flagStep3 = false;
	/**
	 * Set by the _User lookup callback, true when a user with the typed number as username exists;
	 * the static regist reads it when flagShow is not 0.
	 */
	private boolean flagUserExist = false;
	/**
	 * Set by a register tap when the number is valid; the next _User callback for the same number
	 * consumes it and only then goes on to registration.
	 */
	private boolean registAfterQuery = false;
	private Button bt_regist2;

	private LinearLayout viewBack;
	private TextView regist_tv4;
	private boolean bt_regist2Flag = true;
	private TextView tv_regist_item;
	private TextView textViewTitle;
	private boolean queryConmmenFlag = false;

	/**
	 * isTelNotTemp and isPassWordNotTemp track whether the phone and password fields are
	 * non-empty; the button is drawn at full alpha only when both are true, and onClick ignores
	 * taps otherwise.
	 */
	private boolean isTelNotTemp = false;
	private boolean isPassWordNotTemp = false;
	private static int mydialogItem = 0;
	/**
	 * True when the InviteCode table holds a row for the typed phone; registNoStatic then signs up
	 * directly instead of opening the SMS screen. Mirrored into Values.TEL_HAS_VEVY.
	 */
	private boolean telHasVevy = false;

	private static void setDialogItem(int dialogItem) {
		mydialogItem = dialogItem;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);

		// The translucent status bar is only set from KitKat on; the tint manager then paints the
		// bar with the main color.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}

		SystemBarTintManager tintManager = new SystemBarTintManager(this);

		tintManager.setStatusBarTintEnabled(true);

		tintManager.setStatusBarTintResource(R.color.main_color);// 通知栏所需颜色

		findViews();
		addAction();

		// rg must be set before any path reaches regist(..., rg, 0), which calls registNoStatic on
		// it.
		rg = this;
		textViewTitle.setText("注册");

		// Starts dimmed because both fields are empty; the text watchers raise it to 1.0 once both
		// have text.
		bt_regist2.setAlpha(0.7f);
	}

	public void call(int callID, Object... params) {
	}

	public void findViews() {

		regist_et1 = (EditText) findViewById(R.id.regist_et1);
		regist_et2 = (EditText) findViewById(R.id.regist_et2);
		regist_et3 = (EditText) findViewById(R.id.regist_et3);
		viewBack = (LinearLayout) findViewById(R.id.viewBack);
		bt_regist2 = (Button) findViewById(R.id.bt_regist2);
		tv_regist_item = (TextView) findViewById(R.id.tv_regist_item);
		textViewTitle = (TextView) findViewById(R.id.textViewTitle);
		regist_tv4 = (TextView) findViewById(R.id.regist_tv4);
	}

	@SuppressLint("NewApi")
	public void addAction() {
		viewBack.setOnClickListener(this);
		tv_regist_item.setOnClickListener(this);
		bt_regist2.setOnClickListener(this);
		regist_tv4.setOnClickListener(this);

		regist_et1.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			// Runs after every edit of the phone field: updates the button alpha, rechecks the
			// format (which starts the existing-user lookup when valid), and on a valid number
			// looks up an invite code bound to it.
			public void afterTextChanged(Editable s) {

				if (s.toString().length() > 0) {
					isTelNotTemp = true;
					if (isPassWordNotTemp) {
						bt_regist2.setAlpha(1.0f);
					} else {
						bt_regist2.setAlpha(0.7f);
					}
				} else {
					isTelNotTemp = false;
					bt_regist2.setAlpha(0.7f);
				}
				// judegeTelNum sets flagStep1 and, for a valid number, fires quryUserExist, so
				// every edit that leaves a valid number sends a _User query.
				judegeTelNum();
				if (flagStep1) {
					final String et1 = regist_et1.getText().toString().trim();
					// The first InviteCode row whose phone equals the number supplies its ic value
					// to the invite field, which is then disabled; no row clears and re-enables
					// the field. A query error leaves the field as it was.
					AVQuery<AVObject> query = new AVQuery<AVObject>(
							"InviteCode");
					query.whereEqualTo("phone", et1);
					query.findInBackground(new FindCallback<AVObject>() {
						@Override
						public void done(List<AVObject> avObjects,
								AVException e) {
							if (e == null) {
								/** 成功获取leanCloud的邀请码 */
								String ls = avObjects.toString();
								if (avObjects.size() > 0) {
									String inviteCode = avObjects.get(0)
											.getString("ic");
									regist_et3.setText(inviteCode);
									regist_et3.setEnabled(false);
									telHasVevy = true;
									Values.TEL_HAS_VEVY = telHasVevy;
								} else {
									regist_et3.setText("");
									telHasVevy = false;
									Values.TEL_HAS_VEVY = telHasVevy;
									regist_et3.setEnabled(true);
								}
							}

						}
					});
					// Focus moves to the password as soon as the query starts, without waiting for
					// its answer.
					regist_et2.requestFocus();

				} else {
					// Example: eleven digits "12000000000" fail the pattern and exceed 10
					// characters, so focus jumps to the password and the wrong-number toast shows;
					// with ten characters or fewer, focus stays so typing can go on.
					if (regist_et1.getText().toString().trim().length() > 10) {
						regist_et2.requestFocus();
						judegeTelNum();
						sendMessageToHanler(Values.SHOW_TOAST_TEXT, "请输入正确的手机号码");
					} else {
						regist_et1.requestFocus();
					}
				}
			}
		});

		regist_et2.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			// Only emptiness is tracked here for the button alpha; length is checked on tap by
			// judegePassWord.
			public void afterTextChanged(Editable s) {
				if (s.toString().length() > 0) {
					isPassWordNotTemp = true;
					if (isTelNotTemp) {
						bt_regist2.setAlpha(1.0f);
					} else {
						bt_regist2.setAlpha(0.7f);
					}
				} else {
					bt_regist2.setAlpha(0.7f);
					isPassWordNotTemp = false;
				}
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Sets flagStep1 from isMobileNum on the trimmed text; invalid input longer than 10 characters
	 * also moves focus to the password field, and a valid number starts quryUserExist.
	 */
	private void judegeTelNum() {
		String et1 = regist_et1.getText().toString().trim();
		boolean flageTeslNum = isMobileNum(et1);
		if (!flageTeslNum) {
			if (et1.equals("")) {
				flagStep1 = false;
			} else {
				flagStep1 = false;
			}
			if (et1.length() > 10) {
				regist_et2.requestFocus();
				flagStep1 = false;
			}
		} else {
			flagStep1 = true;
			quryUserExist();
		}
	}

	/**
	 * Queries _User for the typed number as username. Any answer with a match shows the
	 * already-registered dialog, whether or not a tap is waiting; a no-match answer continues
	 * registration only when forRegist holds. The returned value is flagUserExist as it stands
	 * when the query is sent.
	 */
	private boolean quryUserExist() {

		final String et1 = regist_et1.getText().toString().trim();
		AVQuery<AVObject> query = new AVQuery<AVObject>("_User");
		query.whereEqualTo("username", et1);
		query.findInBackground(new FindCallback<AVObject>() {
			@Override
			public void done(List<AVObject> avObjects, AVException e) {
				// A tap on 注册 goes on only from the answer for the number now in the field.
				boolean forRegist = registAfterQuery
						&& et1.equals(regist_et1.getText().toString().trim());
				if (forRegist) {
					registAfterQuery = false;
				}
				if (e == null) {
					if (avObjects != null && avObjects.size() > 0) {
						flagUserExist = true;
						// The right button opens LoginActivity for a result handled in
						// onActivityResult; the left one clears the phone field, which fires the
						// watcher again and resets flagStep1 to false.
						new MyCustomDialog(RegistActivity.this,
								R.style.MyDialog, "该号码已注册,是否登陆", "返回", "登陆",
								"提示", new MyCustomDialog.DialogClickListener() {

									@Override
									public void onRightBtnClick(Dialog dialog) {
										Intent goLogin = new Intent(
												RegistActivity.this,
												LoginActivity.class);
										Values.REGIST_USER_EXIST_TO_LOGIN_LOGIN_FLAG = true;
										startActivityForResult(goLogin,
												Values.REGIST_USER_EXIST_TO_LOGIN_REQUEST_CODE);
										dialog.dismiss();
									}

									@Override
									public void onLeftBtnClick(Dialog dialog) {
										dialog.dismiss();
										regist_et1.setText("");
									}
								}).show();
					} else {
						flagUserExist = false;
						// flagStep2 was set by judegePassWord in the same tap, so a short password
						// stops here with the length toast.
						if (forRegist && !flagStep2) {
							Toast toast = Toast.makeText(
									getApplicationContext(), "请输入6-16位长度的密码",
									Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						} else if (forRegist) {
							/** 注册 **/
							showLoadingDialog();
							Utils.setNullKeeper(RegistActivity.this);
							judegeDiscount();
						}
					}
				} else {
					e.printStackTrace();
					if (forRegist) {
						sendMessageToHanler(Values.SHOW_TOAST_TEXT, ErrorUtil.getErrorMessage(e));
					}
				}

			}
		});
		return flagUserExist;
	}

	/**
	 * Passes trimmed passwords of 6 to 18 characters: "abc12" (5) sets flagStep2 false, "abcdef"
	 * (6) sets it true.
	 */
	private void judegePassWord() {
		String et2 = regist_et2.getText().toString().trim();
		boolean flagLenth = true;
		if (et2.length() < 6 || et2.length() > 18) {
			flagLenth = false;
		}
		if (flagLenth && IsPassword(et2)) {
			flagStep2 = true;
		} else {
			flagStep2 = false;
		}
	}

	/**
	 * 验证手机格式
	 */

	public static boolean isMobileNum(String num) {
		// Matches exactly eleven digits: a 1, one of 3, 4, 5, 7 or 8, then nine more digits;
		// "13900000000" matches, "12900000000" does not.
		String telRegex = "^(1[34578][0-9])\\d{8}$";

		// 定义验证规则
		// 判断手机号是否是11位
		Pattern p = Pattern.compile(telRegex);
		Matcher m = p.matcher(num);
		return m.matches();
	}

	/**
	 * 密码验证
	 */
	public static boolean IsPassword(String str) {
		// Only the 6-character minimum is checked here; the upper bound is applied in
		// judegePassWord.
		boolean flag = true;

		if (str.length() < 6) {
			flag = false;
		}

		return flag;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.viewBack) {
			finish();
		} else if (v.getId() == R.id.tv_regist_item) {
			// run() is called on the Thread rather than start(), so the config read and
			// startActivity execute inline in the click handler.
			new Thread(new Runnable() {
				public void run() {
					// The agreement page address comes from the online config parameter
					// agreementUrl and opens in ActivityMyWebView with sharing hidden.
					String agreementUrl = AVAnalytics.getConfigParams(
							RegistActivity.this, "agreementUrl");
					Intent intent = new Intent(RegistActivity.this,
							ActivityMyWebView.class);
					intent.putExtra("url", agreementUrl);
					intent.putExtra("title", "用户注册协议");
					intent.putExtra("showShareItem", false);
					startActivity(intent);
				}
			}).run();

		} else if (v.getId() == R.id.bt_regist2) {
			// Taps while either field is empty do nothing, matching the dimmed button.
			if (isTelNotTemp && isPassWordNotTemp) {
				boolean isNet = NetJudgeUtil.isNetworkAvailable(this);
				if (!isNet) {
					sendMessageToHanler(Values.SHOW_TOAST_TEXT, "无法连接服务器,请检查网络连接");
				} else {
					// judegeTelNum sends a new _User query; its callback continues the
					// registration once registAfterQuery is set below.
					judegeTelNum();
					judegePassWord();
					if (!flagStep1) {
						Toast toast = Toast.makeText(
								getApplicationContext(), "请输入正确的号码",
								Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					// The existence query judegeTelNum started decides the rest in its callback,
					// so the answer for an earlier number is never used.
					registAfterQuery = flagStep1;
				}
			}
		} else if (v == regist_tv4) {
			// Opens the invite-code guide from the icFaqUrl config parameter, in the same way as
			// the agreement link.
			new Thread(new Runnable() {
				public void run() {
					String icFaqUrl = AVAnalytics.getConfigParams(
							RegistActivity.this, "icFaqUrl");
					Intent intent = new Intent(RegistActivity.this,
							ActivityMyWebView.class);
					intent.putExtra("url", icFaqUrl);
					intent.putExtra("title", "邀请码使用指南");
					intent.putExtra("showShareItem", false);
					startActivity(intent);
				}
			}).run();

		}
	}

	/**
	 * Requests an SMS code for the phone through AVOSCloud.requestSMSCode off the UI thread; res
	 * records whether the call returned without an AVException.
	 */
	public void sendCode(String phone) {
		new AsyncTask<Void, Void, Void>() {
			boolean res;

			@Override
			protected Void doInBackground(Void... params) {
				try {
					AVOSCloud.requestSMSCode(phone, "短信验证", "注册", 10);
					res = true;
				} catch (AVException e) {
					e.printStackTrace();
					res = false;
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				super.onPostExecute(aVoid);
				if (res) {
				}
			};
		}.execute();
	}

	/**
	 * An empty invite field skips the server check and registers at once. Otherwise it counts
	 * _User rows whose zm equals the code: a positive count registers, zero asks whether to
	 * register anyway, and a query error shows the error message.
	 */
	private void judegeDiscount() {
		String et3 = regist_et3.getText().toString().trim();
		if (et3.length() == 0) {
			flagStep3 = true;
			cancleLoading();
			regist(RegistActivity.this, rg, 0);
		} else {
			AVQuery<AVObject> qyryInviteCode = new AVQuery<AVObject>("_User");
			qyryInviteCode.whereEqualTo("zm", et3);
			qyryInviteCode.countInBackground(new CountCallback() {
				@Override
				public void done(int i, AVException e) {
					if (e == null) {
						if (i > 0) {
							flagStep3 = true;
						} else {
							flagStep3 = false;
						}
						cancleLoading();
						if (flagStep3) {
							regist(RegistActivity.this, rg, 0);
						} else {
							// The field's current text is read again, so a field cleared during
							// the count skips the dialog and ends here.
							if (regist_et3.getText().toString().trim().length() > 0) {
								new MyCustomDialog(RegistActivity.this,
										R.style.MyDialog, "你填写的邀请码不存在,是否继续注册",
										"取消", "注册", "提示",
										new MyCustomDialog.DialogClickListener() {
											@Override
											public void onRightBtnClick(
													Dialog dialog) {
												regist(RegistActivity.this,
														rg, 0);
												dialog.dismiss();
											}

											@Override
											public void onLeftBtnClick(
													Dialog dialog) {
												dialog.dismiss();
											}
										}).show();
							}
						}
					} else {
						cancleLoading();
						sendMessageToHanler(Values.SHOW_TOAST_TEXT,
								ErrorUtil.getErrorMessage(e));
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Counts _User rows whose zm equals the invite field and only toasts whether that code exists.
	 */
	private void judegeDiscountAfterTel() {
		String et3 = regist_et3.getText().toString().trim();
		AVQuery<AVObject> qyryInviteCode = new AVQuery<AVObject>("_User");
		qyryInviteCode.whereEqualTo("zm", et3);
		qyryInviteCode.countInBackground(new CountCallback() {
			@Override
			public void done(int i, AVException e) {
				if (e == null) {
					if (i > 0) {
						sendMessageToHanler(Values.SHOW_TOAST_TEXT,
								"邀请码存在自动填充不允许修改");
					} else {
						sendMessageToHanler(Values.SHOW_TOAST_TEXT,
								"邀请码不存在允许自己填写");
					}
				} else {
					e.printStackTrace();
				}
			}
		});
	}

	public static void cansel(Context context) {
		CustomDialog.dismiss();
	}

	/**
	 * flagShow 0 dismisses any CustomDialog and goes on with registNoStatic on the given instance;
	 * any other value only shows the already-registered CustomDialog, and only when flagUserExist
	 * is set.
	 */
	public static void regist(Context context, RegistActivity regist,
			int flagShow) {
		if (flagShow == 0) {
			CustomDialog.dismiss();
			regist.registNoStatic(context);
		} else {
			if (regist.flagUserExist) {
				CustomDialog.creatCustumDialog(2, context, regist, "",
						"该号码已注册,是否登陆", "取消", "登陆",new CustomDialog.DialogClickCallBack() {
							
							@Override
							public void setFlag(Boolean isFlag) {
							}
						});
			}
		}
	}

	/**
	 * A number with a bound invite code signs up right away; otherwise the trimmed phone, password
	 * and invite code go to RegistSmsActivity, whose result is handled in onActivityResult.
	 */
	public void registNoStatic(Context context) {

		if (telHasVevy) {
			signUp();
		} else {
			Intent goRegist00_Sms = new Intent(context,
					RegistSmsActivity.class);
			String et1 = regist_et1.getText().toString().trim();
			String et2 = regist_et2.getText().toString().trim();
			String et3 = regist_et3.getText().toString().trim();
			goRegist00_Sms.putExtra("phone", et1);
			goRegist00_Sms.putExtra("password", et2);
			goRegist00_Sms.putExtra("ic", et3);
			startActivityForResult(goRegist00_Sms,
					Values.REGIST_TO_SMS_REQUEST_CODE);
		}

	}

	/**
	 * Starts LoginActivity from the given context and dismisses the CustomDialog.
	 */
	public static void login(final Context context) {
		Intent goLogin = new Intent(context, LoginActivity.class);
		context.startActivity(goLogin);
		CustomDialog.dismiss();
	}

	/**
	 * Resets queryConmmenFlag and starts a lookup on one field of a class; the callback later sets
	 * the flag true on any match and false on none, and an error leaves it unchanged.
	 */
	private boolean quryCommen(String whichClass, String name, String value) {
		queryConmmenFlag = false;
		AVQuery<AVObject> query = new AVQuery<AVObject>(whichClass);
		query.whereEqualTo(name, value);
		query.findInBackground(new FindCallback<AVObject>() {
			@Override
			public void done(List<AVObject> avObjects, AVException e) {
				if (e == null) {
					if (avObjects.size() > 0) {
						queryConmmenFlag = true;
					} else {
						queryConmmenFlag = false;
					}
				} else {
					e.printStackTrace();
				}
			}
		});
		return queryConmmenFlag;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == Values.REGIST_TO_SMS_REQUEST_CODE
				&& resultCode == Values.REGIST_TO_SMS_RESULT_CODE) {
			setResult(Values.REGIST_AND_LOGIN_TO_REGIST_RESULT_CODE);
			finish();
		} else if (requestCode == Values.REGIST_TO_COMPLET
				&& resultCode == Values.REGIST_TO_COMPLET) {
			setResult(Values.REGIST_AND_LOGIN_TO_REGIST_RESULT_CODE);
			finish();
		} else if (requestCode == Values.REGIST_USER_EXIST_TO_LOGIN_REQUEST_CODE
				&& resultCode == Values.REGIST_USER_EXIST_TO_LOGIN_RESULT_CODE) {
			if (Values.REGIST_USER_EXIST_TO_LOGIN_LOGIN_SUCCESS) {
				setResult(Values.REGIST_AND_LOGIN_TO_REGIST_RESULT_CODE);
				finish();
			} else {
				finish();
			}
		}

	}

	/**
	 * The typed number serves as both username and mobile phone number; inviteCode is stored only
	 * when the field is not empty.
	 */
	private void signUp() {
		AVUser user = new AVUser();
		String et1 = regist_et1.getText().toString().trim();
		String et2 = regist_et2.getText().toString().trim();
		String et3 = regist_et3.getText().toString().trim();
		user.setUsername(et1);
		user.setPassword(et2);
		user.setMobilePhoneNumber(et1);
		if (et3.length() > 0) {
			user.put("inviteCode", et3);
		}
		user.signUpInBackground(new SignUpCallback() {
			@Override
			public void done(AVException e) {
				if (e == null) {
					// successful

					AVInstallation.getCurrentInstallation()
							.saveInBackground();
					AVInstallation.getCurrentInstallation().saveInBackground(
							new SaveCallback() {
								public void done(AVException e) {
									if (e == null) {

										String installationId = AVInstallation
												.getCurrentInstallation()
												.getInstallationId();
										AVObject installation = new AVObject(
												"_Installation");
										AVInstallation
												.getCurrentInstallation()
												.put(
														"deviceToken",
														installationId);
										// 存储设备DeviceToken和用户的映射关系。
										AVInstallation
												.getCurrentInstallation()
												.put("owner",
														AVUser.getCurrentUser());
										AVInstallation
												.getCurrentInstallation()
												.saveInBackground(
														new SaveCallback() {

															@Override
															public void done(
																	AVException e) {
																if (e != null) {
																	sendMessageToHanler(
																			Values.SHOW_TOAST_TEXT,
																			ErrorUtil
																					.getErrorMessage(e));
																}
															}
														});
									}
								}
							});
					// Profile completion opens as soon as the installation saves are started,
					// without waiting for them; its REGIST_TO_COMPLET result is matched in
					// onActivityResult.
					Intent intent = new Intent();
					intent.setClass(RegistActivity.this,
							RegistCompleteInformationAcitvity.class);
					RegistActivity.this.startActivityForResult(intent,
							Values.REGIST_TO_COMPLET);

				} else {
					// A failed sign-up shows the mapped error message and leaves this screen open.
					sendMessageToHanler(Values.SHOW_TOAST_TEXT,
							ErrorUtil.getErrorMessage(e));
					e.printStackTrace();
				}
			}
		});
	}

}
