/*
 * Shows a full-screen notification dialog built from the NotifyDialogBean passed under
 * "notifyData", and routes its action button to an in-app screen or a web view. onCreate decides
 * whether to show or drop the message. It checks expiry, whether the type matches the dialog
 * already showing, and how the priority compares with it, using the static counters on GalmeTo
 * that onDestroy later decrements and resets. findViews must run before addAction, which sizes the
 * image and loads it with Glide or, for GIFs, Fresco, then styles the button. onClick opens a
 * target chosen by the bean's url and always finishes, while back and other key events are
 * swallowed.
 */
package galmeto.imzhimai.com.zhimai.activity.commen;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVUser;
import com.bumptech.glide.Glide;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.BaseActivity;
import galmeto.imzhimai.com.zhimai.activity.GalmeTo;
import galmeto.imzhimai.com.zhimai.activity.dynamic.ActivityMyWebView;
import galmeto.imzhimai.com.zhimai.activity.dynamic.ActivityMyWebViewForShareZhuShou;
import galmeto.imzhimai.com.zhimai.activity.dynamic.PublishedActivity;
import galmeto.imzhimai.com.zhimai.activity.message.ShowMsgActivity;
import galmeto.imzhimai.com.zhimai.activity.my.ShareZhuShouActivity;
import galmeto.imzhimai.com.zhimai.activity.my.extension.ExtensionActivity;
import galmeto.imzhimai.com.zhimai.activity.my.vip.VipCenterActivity;
import galmeto.imzhimai.com.zhimai.addfans.AddFans;
import galmeto.imzhimai.com.zhimai.bean.NotifyDialogBean;
import galmeto.imzhimai.com.zhimai.bean.PageUrl;

public class NotifyDialogActivity extends BaseActivity {

	private NotifyDialogBean notifyDialogBean = new NotifyDialogBean();
	private String gifSuffix = "gif";

	private int mHeight, mWidth;
	private ImageView image;
	private SimpleDraweeView simpleDraweeView;
	private Button btnView;
	private RelativeLayout viewclose;
	private String urlMyMingPian;
	private int count = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// On KitKat and later the status bar is made translucent and tinted before setContentView,
		// so the layout draws under it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}

		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(getResources().getColor(
				R.color.transparent));

		/**
		 * 重口设置透明度，然后才加载布局
		 */
		setContentView(R.layout.comm_notify_dialog);

		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

		// The window is stretched to the full display size so the dialog's backdrop covers the
		// screen; mWidth is reused in addAction to size the image.
		mWidth = outMetrics.widthPixels;
		mHeight = outMetrics.heightPixels;
		getWindow().setLayout(mWidth, mHeight);

		// getExtras() must be non-null here; the null check below only catches a missing or null
		// "notifyData" entry.
		notifyDialogBean = (NotifyDialogBean) getIntent().getExtras().get(
				"notifyData");

		// Every branch, including those that finish at once, increments sysDialogIsOpen, and
		// onDestroy decrements it for each instance, so a rejected dialog leaves the count
		// balanced.
		if (notifyDialogBean == null) {
			GalmeTo.app.sysDialogIsOpen++;
			finish(); // 消息体为空,不处理
		} else if (notifyDialogBean.getExpiredAt() > 0
				&& notifyDialogBean.getExpiredAt() < System.currentTimeMillis()) {
			GalmeTo.app.sysDialogIsOpen++;
			finish(); // 消息过期,不处理
		} else if (notifyDialogBean.getType() == GalmeTo.sysDialogType) {
			GalmeTo.app.sysDialogIsOpen++;
			finish(); // 同一条消息,不处理
		} else if (GalmeTo.sysDialogIsOpen > 0) {
			if (GalmeTo.sysDialogPriority < notifyDialogBean.getPriority()) {
				// 如果优先级高，与另一个webView销毁
				GalmeTo.app.exit();
				GalmeTo.app.addActivity(this);
				GalmeTo.sysDialogIsOpen++;
				GalmeTo.sysDialogPriority = notifyDialogBean.getPriority();
				GalmeTo.sysDialogType = notifyDialogBean.getType();
				findViews();
				addAction();

			} else {
				GalmeTo.sysDialogIsOpen++;
				finish(); // 优先级不高于当前弹窗,不处理
			}
		} else {
			GalmeTo.app.addActivity(this);
			GalmeTo.sysDialogIsOpen++;
			GalmeTo.sysDialogPriority = notifyDialogBean.getPriority();
			GalmeTo.sysDialogType = notifyDialogBean.getType();
			findViews();
			addAction();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// When the last dialog goes away, priority and type fall back to -1 and the count reaches
		// zero, so the next dialog is accepted through the final else branch without a priority
		// comparison.
		GalmeTo.sysDialogIsOpen--;
		if (GalmeTo.sysDialogIsOpen <= 0) {
			GalmeTo.sysDialogPriority = -1;
			GalmeTo.sysDialogType = -1;
		}
	}

	@Override
	public void call(int callID, Object... args) {

	}

	@Override
	public void findViews() {
		simpleDraweeView = (SimpleDraweeView) findViewById(R.id.notify_dialog_gif);
		viewclose = (RelativeLayout) findViewById(R.id.notify_dialog_close);

		image = (ImageView) findViewById(R.id.notify_dialog_img);
		btnView = (Button) findViewById(R.id.notify_dialog_view);

	}

	@Override
	public void addAction() {
		viewclose.setOnClickListener(this);
		btnView.setOnClickListener(this);

		if (notifyDialogBean.isCloseBtnHidden()) {
			viewclose.setVisibility(View.GONE);
		} else {
			viewclose.setVisibility(View.VISIBLE);
		}
		// The image is 80% of the screen width and keeps its aspect ratio: a 1080 px screen and a
		// 600x800 image give 864 x 1152.
		int paramsW = (int) (mWidth * 0.80);
		int paramsH = (int) (((mWidth * 0.80) / notifyDialogBean.getImgWidth() * notifyDialogBean
				.getImgHeight()));

		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(paramsW, paramsH);

		// Only the chosen view is made visible. Non-GIF images go through Glide with a fallback
		// drawable on error, and GIFs through a Fresco controller that autoplays.
		if (!notifyDialogBean.isGif()) { // 通过gif和非gif做的布局区分
			image.setVisibility(View.VISIBLE);
			image.setLayoutParams(mParams);
			Glide.with(this).load(notifyDialogBean.getImgUrl()) // 先非gif处理
					.error(R.drawable.fragment_people_back_list_icon)
					.crossFade().into(image);
		} else {
			simpleDraweeView.setVisibility(View.VISIBLE);
			simpleDraweeView.setLayoutParams(mParams);
			Uri uri = Uri.parse(notifyDialogBean.getImgUrl());// gifurl
			DraweeController draweeController = Fresco.newDraweeControllerBuilder()
					.setUri(uri)
					.setAutoPlayAnimations(true)
					.build();
			simpleDraweeView.setController(draweeController);
		}

		// Color.parseColor accepts strings such as "#RRGGBB" or "#AARRGGBB" and throws
		// IllegalArgumentException on anything it cannot parse.
		btnView.setBackgroundColor(Color.parseColor(notifyDialogBean
				.getActBtnBgColor()));
		btnView.setTextColor(Color.parseColor(notifyDialogBean
				.getActBtnTextColor()));
		btnView.setText(notifyDialogBean.getActBtnText());
	}

	@Override
	public void onClick(View v) {
		// The action button compares the bean's url to each PageUrl entry in turn; a url matching
		// none of them opens in the generic web view.
		if (v == viewclose) {
			finish(); // 点击关闭按钮
		} else if (v == btnView) {
			// 点击立即查看

			if (PageUrl.FEEDBACK.getUrl().equals(notifyDialogBean.getUrl())) {
				// 意见反馈页面入口
				Intent intent = new Intent(this, ShowMsgActivity.class);
				intent.putExtra("isAppUser", true);
				startActivity(intent);
			} else if (PageUrl.MEMBERCENTER.getUrl().equals(
					notifyDialogBean.getUrl())) {
				// 会员中心
				Intent intent = new Intent(this, VipCenterActivity.class);
				intent.putExtra("url", "www.baidu.com");
				startActivity(intent);
			} else if (PageUrl.SHAREAPP.getUrl().equals(
					notifyDialogBean.getUrl())) {
				// 分享APP
				Intent intent = new Intent(this, ExtensionActivity.class);
				startActivity(intent);
			} else if (PageUrl.BENEFIT.getUrl().equals(
					notifyDialogBean.getUrl())) {
				// 推广福利
				Intent intent = new Intent(this, ExtensionActivity.class);
				intent.putExtra("showShareDialog", "2");
				startActivity(intent);
			} else if (PageUrl.ACTSHARE.getUrl().equals(
					notifyDialogBean.getUrl())) {
				// 参加活动分享
				Intent intent = new Intent(this, ExtensionActivity.class);
				intent.putExtra("showShareDialog", "1");
				startActivity(intent);
			} else if (PageUrl.ACTCREATEDT.getUrl()
					.equals(notifyDialogBean.getUrl())) {
				// 创建活动 2档发布界面
				Intent intent = new Intent(this, PublishedActivity.class);
				startActivityForResult(intent, 1003);
			} else if (PageUrl.MYSCENES.getUrl()
					.equals(notifyDialogBean.getUrl())) {
				// 我的 - 场景页面

				AVAnalytics.getConfigParams(this, "myWZUrl");
				String urlMyWeb = AVAnalytics.getConfigParams(this,
						"userScenesUrl");
				// The configured scenes URL may carry {zm} or {user.zm}; both are replaced with
				// the current user's "zm" field.
				urlMyWeb = urlMyWeb.replace("{zm}", AVUser.getCurrentUser()
						.getString("zm"));
				urlMyWeb = urlMyWeb.replace("{user.zm}", AVUser
						.getCurrentUser().getString("zm"));
				Intent intent = new Intent(this, ActivityMyWebView.class);
				intent.putExtra("url", urlMyWeb);
				intent.putExtra("shareType", "userScenesUrl");
				intent.putExtra("title", "我的场景");
				startActivity(intent);

			} else if (PageUrl.MYWEBHOME.getUrl().equals(
					notifyDialogBean.getUrl())) {

				// 我的微站主页
				String urlMyWeb = AVAnalytics
						.getConfigParams(this, "myWZUrl");
				urlMyWeb = urlMyWeb.replace("{st}", AVUser.getCurrentUser()
						.getSessionToken());
				// In dev mode the configured URL is replaced outright by a staging URL carrying
				// the session token.
				if (GalmeTo.isDevMod) {
					urlMyWeb = "http://stg-h5.example/home?st="
							+ AVUser.getCurrentUser().getSessionToken();
				}
				Intent intent = new Intent(this,
						ActivityMyWebViewForShareZhuShou.class);
				intent.putExtra("url", urlMyWeb);
				intent.putExtra("title", "我的微站");
				startActivity(intent);
			} else if (PageUrl.SHAREASSISTANT.getUrl().equals(
					notifyDialogBean.getUrl())) {

				// 群发助手中心
				Intent intent = new Intent(this, ShareZhuShouActivity.class);
				startActivity(intent);

			} else if (PageUrl.WXFRIENDTOOL.getUrl().equals(
					notifyDialogBean.getUrl())) {

				// 微信好友中心
				Intent intent = new Intent(this, AddFans.class);
				startActivity(intent);

			} else {
				// 其他webView打开
				Intent intent = new Intent(this,
						ActivityMyWebViewForShareZhuShou.class);
				// For any other url, the {st} placeholder is filled with the current session token
				// before it opens in the web view.
				intent.putExtra(
						"url",
						notifyDialogBean.getUrl().replace("{st}",
								AVUser.getCurrentUser().getSessionToken()));
				startActivity(intent);
			}

			// The dialog closes after every navigation, so onDestroy frees its slot in the open
			// count.
			finish();
		}

	}

	/**
	 * Back does nothing, so the dialog can only be left through the close view or the action
	 * button.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Returning false without calling super stops every key event from being dispatched, which
		// also keeps back from reaching onBackPressed.
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		AVAnalytics.onResume(this); // 这样采集才能认为一个页面是结束的，由此统计时长和访问路径
	}

	@Override
	public void onPause() {
		super.onPause();
		AVAnalytics.onPause(this);
	}
}
