/*
 * Shows the signed-in user's own profile page: name, company and region, influence score, avatar,
 * VIP badge and a visitor count, with entries that open the user's posts, collections, visitors,
 * settings, VIP center and a share sheet. Data comes from two asynchronous cloud calls, a refresh
 * of the current user and the "getVisitData" cloud function. Their callbacks go through
 * runCallFunctionInHandler into call(), which dispatches on Values ids to initDat or to the
 * visitor-count text. Reloads are started by refreshData, by results coming back from child
 * screens and by the fragment becoming visible. Views must be bound in onCreateView before any of
 * these results reach call(), because the handlers write straight into the view fields. A logout
 * result from settings runs exitApp, which clears push ownership, local caches and the chat
 * session before opening the login screen.
 */
package galmeto.imzhimai.com.zhimai.fragment;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FunctionCallback;
import com.avos.avoscloud.RefreshCallback;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.qiyukf.unicorn.api.Unicorn;

import java.util.ArrayList;
import java.util.Map;

import galmeto.imzhimai.com.zhimai.Global;
import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.LoginRegistActivity;
import galmeto.imzhimai.com.zhimai.activity.GalmeTo;
import galmeto.imzhimai.com.zhimai.activity.ZhiMaiMainActivity;
import galmeto.imzhimai.com.zhimai.activity.dynamic.ActivityDynamicList;
import galmeto.imzhimai.com.zhimai.activity.dynamic.BigImagePagerActivity;
import galmeto.imzhimai.com.zhimai.activity.message.ShareMsgListActivity;
import galmeto.imzhimai.com.zhimai.activity.my.MessageManageActivity;
import galmeto.imzhimai.com.zhimai.activity.my.MyTool;
import galmeto.imzhimai.com.zhimai.activity.my.SettingActivity;
import galmeto.imzhimai.com.zhimai.activity.my.SettingEditInformationActivity;
import galmeto.imzhimai.com.zhimai.activity.my.VisitHistoryActivity;
import galmeto.imzhimai.com.zhimai.activity.my.extension.ExtensionActivity;
import galmeto.imzhimai.com.zhimai.activity.my.vip.VipCenterActivity;
import galmeto.imzhimai.com.zhimai.addfans.util.PreferenceManage;
import galmeto.imzhimai.com.zhimai.commen.OpenShareSdk;
import galmeto.imzhimai.com.zhimai.commen.Values;
import galmeto.imzhimai.com.zhimai.db.greendao.FriendDBHelper;
import galmeto.imzhimai.com.zhimai.db.greendao.FriendRequestDBHelper;
import galmeto.imzhimai.com.zhimai.utils.Utils;
import galmeto.imzhimai.com.zhimai.utils.downimage.ImageLoader;
import galmeto.imzhimai.com.zhimai.view.roundimageview.RoundedImageView;

public class MySelfFragment extends BaseFragment {

	private RoundedImageView myself_riv_profile;
	private TextView myself_tv_name;
	private TextView myself_tv_city_province;
	private TextView myself_tv_weight;
	private FrameLayout myself_riv_profile_father;

    private LinearLayout fragment_my_ll_item1_dt;
    private LinearLayout fragment_my_ll_item2_collection;
    private LinearLayout fragment_my_ll_item3_see;
    private LinearLayout fragment_my_ll_item4_tuiguang;
    private LinearLayout fragment_my_ll_item7_member;
    private LinearLayout fragment_my_ll_item9_setting;
    private LinearLayout fragment_my_ll_item_liuyan;
    private LinearLayout ll_share;
	private LinearLayout ll_myEdite;

	private ImageView fragment_myself_ic_vip;
	private LinearLayout fragment_my_ll_item_tool;
	private TextView fragment_goVip;
	private TextView tv_whoSeeMe;

	private View view;

	private String avFileUrl;
	private static final String TAG ="ImageLoader";
	private String memberUrl = "";
	private String urlMyMingPian = "";


	/**
	 * The hosting main activity is handed to BaseFragment; onActivityResult later casts
	 * getActivity() back to ZhiMaiMainActivity to switch tabs.
	 */
	public MySelfFragment(ZhiMaiMainActivity activity) {
		super(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// findViews must run before addAction, because addAction dereferences every field that
		// findViews assigns. Profile data is not loaded here; it arrives later through
		// refreshCurrentUser and call(RESULT_OK).
		view =inflater.inflate(R.layout.fragment_myself, null);
        findViews(view);
		addAction();
		// Reads the locally cached user, so a non-VIP sees the "go VIP" button until the user
		// object says otherwise.
		if (AVUser.getCurrentUser().getBoolean("vip")) {
			fragment_goVip.setVisibility(View.GONE);
		}else {
			fragment_goVip.setVisibility(View.VISIBLE);
		}
		return view;
	}

	/**
	 * Asks the cloud function for visit statistics. On success the reply map is forwarded with
	 * UPDATE_TEXT, so the call() branch for that id formats it; on failure only the stack trace is
	 * printed and the old count stays on screen.
	 */
	private void getWhoSeeNum() {
		AVCloud.callFunctionInBackground("getVisitData", null, new FunctionCallback() {
			@Override
			public void done(Object object, AVException e) {
				if (e == null) {
					runCallFunctionInHandler(Values.UPDATE_TEXT,(Map)object);
				}else
				e.printStackTrace();
			}
		});
	}

	/**
	 * Entry point for outside callers; it starts both asynchronous loads, and each load updates
	 * its own part of the page independently.
	 */
	public void refreshData() {
		refreshCurrentUser();
		getWhoSeeNum();
	}

	@Override
	public void call(int callID,Object... args){
		// RESULT_OK is posted by refreshCurrentUser once the user refresh completes.
		if (callID == Values.RESULT_OK){
			initDat();
		}
		else if (callID == Values.UPDATE_TEXT){
			// Expects the getVisitData reply map to hold Integer values under "total" and "new".
			Map mapValue = (Map)args[0];
			int totalNum = (Integer)mapValue.get("total");
			int newNUm = (Integer)mapValue.get("new");
			if (newNUm > 0) {
				// With total 12 and new 3 the text is "12+3". The span starts at length("12") = 2
				// and ends at length("12+") + length("3") = 4, so only "+3" gets the highlight
				// color.
				SpannableString sb = new SpannableString(totalNum + "+" + newNUm);    //字体颜色
				sb.setSpan(new ForegroundColorSpan(Color.parseColor("#ff3d35")), ("" + totalNum).length(), (totalNum + "+").length() + ("" + newNUm).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tv_whoSeeMe.setText(sb);
			}else {
				// With no new visits only the total is shown, for example "12".
				tv_whoSeeMe.setText(totalNum + "");
			}
		}
		else  if (callID == Values.NOTIFY_DATA) {
			// Raised by onActivityResult after the profile editor or the visit history returns
			// NOTIFY_DATA, so both the profile and the visitor count are fetched again.
			refreshCurrentUser();
			getWhoSeeNum();
		}
	}

	@Override
	public void findViews(View root) {
		myself_riv_profile = (RoundedImageView) root.findViewById(
				R.id.myself_riv_profile);
		myself_tv_name = (TextView) root.findViewById(R.id.myself_tv_name);
		myself_tv_city_province = (TextView) root
				.findViewById(R.id.myself_tv_city_province);
		myself_tv_weight = (TextView) root.findViewById(R.id.myself_tv_weight);
		myself_riv_profile_father = (FrameLayout) root.findViewById(R.id.myself_riv_profile_father);
		fragment_my_ll_item1_dt = (LinearLayout) root.findViewById(R.id.fragment_my_ll_item1_dt);
		fragment_my_ll_item2_collection = (LinearLayout) root.findViewById(R.id.fragment_my_ll_item2_collection);
		fragment_my_ll_item3_see = (LinearLayout) root.findViewById(R.id.fragment_my_ll_item3_see);
		fragment_my_ll_item4_tuiguang = (LinearLayout) root.findViewById(R.id.fragment_my_ll_item4_tuiguang);
		fragment_my_ll_item7_member = (LinearLayout) root.findViewById(R.id.fragment_my_ll_item7_member);
		fragment_my_ll_item9_setting = (LinearLayout) root.findViewById(R.id.fragment_my_ll_item9_setting);
		fragment_my_ll_item_liuyan = (LinearLayout) root.findViewById(R.id.fragment_my_ll_item_liuyan);
		ll_share = (LinearLayout) root.findViewById(R.id.ll_share);
		ll_myEdite = (LinearLayout) root.findViewById(R.id.ll_myEdite);
		fragment_myself_ic_vip = (ImageView) root.findViewById(R.id.fragment_myself_ic_vip);
		fragment_my_ll_item_tool = (LinearLayout) root.findViewById(R.id.fragment_my_ll_item_tool);
		fragment_goVip = (TextView) root.findViewById(R.id.fragment_goVip);
		tv_whoSeeMe = (TextView) root.findViewById(R.id.tv_whoSeeMe);
	}

	/**
	 * Every registered view routes its click to onClick below, which tells them apart by identity
	 * comparison.
	 */
	@Override
	public void addAction() {
		fragment_my_ll_item1_dt.setOnClickListener(this);
		fragment_my_ll_item2_collection.setOnClickListener(this);
		fragment_my_ll_item3_see.setOnClickListener(this);
		fragment_my_ll_item4_tuiguang.setOnClickListener(this);
		fragment_my_ll_item7_member.setOnClickListener(this);
		fragment_my_ll_item9_setting.setOnClickListener(this);
		fragment_my_ll_item_liuyan.setOnClickListener(this);
		fragment_my_ll_item_tool.setOnClickListener(this);
		fragment_myself_ic_vip.setOnClickListener(this);
		ll_share.setOnClickListener(this);
		fragment_goVip.setOnClickListener(this);
		// Dims the share row to half opacity while it is touched and restores full opacity on
		// ACTION_UP. Returning false leaves the event unconsumed, so the click listener still
		// fires.
		ll_share.setOnTouchListener(new View.OnTouchListener() {
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction()==MotionEvent.ACTION_UP) {
					v.setAlpha(1.0f);
				}else
					v.setAlpha(0.5f);
				return false;
			}
		});
		fragment_goVip.setOnTouchListener(new View.OnTouchListener() {
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction()==MotionEvent.ACTION_UP) {
					v.setAlpha(1.0f);
				}else
					v.setAlpha(0.5f);
				return false;
			}
		});
		ll_myEdite.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v ==	myself_riv_profile_father ) {
		}
		else if (v == fragment_my_ll_item_tool){
			// Screens opened with startActivity return nothing to this fragment. The ones opened
			// with startActivityForResult are matched by request code in onActivityResult.
			Intent intent = new Intent(getActivity(), MyTool.class);
			startActivity(intent);
		}
		else if (v == fragment_my_ll_item1_dt) {
		Intent intent = new Intent(getActivity(),ActivityDynamicList.class);
		intent.putExtra("type",ActivityDynamicList.MYDYNAMIC);
		startActivityForResult(intent, Values.MY_SELF_GO_MY_ARTICLE_REQUEST_CODE);
		}else 
		if (v == fragment_my_ll_item2_collection) {
		Intent intent = new Intent(getActivity(),ActivityDynamicList.class);
		intent.putExtra("type",ActivityDynamicList.COLLECTION);
		startActivityForResult(intent, Values.MY_SELF_GO_MY_COLLECTION_REQUEST_CODE);
		}else
			if (v == fragment_my_ll_item3_see) {
		Intent intent = new Intent(getActivity(), VisitHistoryActivity.class);
		startActivityForResult(intent,Values.MY_TO_VISIT);
			}else
		if (v == fragment_my_ll_item4_tuiguang){
		Intent intent = new Intent(getActivity(),ExtensionActivity.class);
		startActivity(intent);
		}else 
		if (v == fragment_my_ll_item7_member){
		Intent intent = new Intent(getActivity(),VipCenterActivity.class);
		intent.putExtra("url","www.baidu.com");
        startActivity(intent);
		}else
        if (v == fragment_my_ll_item_liuyan){
            Intent intent = new Intent(getActivity(),MessageManageActivity.class);
            startActivity(intent);
        }
		else if (v == ll_myEdite){
            Intent goSettingEditInformationActivity = new Intent(getActivity(), SettingEditInformationActivity.class);
			// NOTIFY_DATA serves as both request and expected result code, so a successful edit
			// triggers call(NOTIFY_DATA) and a reload.
			startActivityForResult(goSettingEditInformationActivity,Values.NOTIFY_DATA);
			}else
		if (v == fragment_my_ll_item9_setting){
			Intent goSetting = new Intent(getActivity(), SettingActivity.class);
			startActivityForResult(goSetting,Values.FRAGMENT_MY_TO_SETTING_REQUEST_CODE);
		}else
		if (v == ll_share){
			// The card link comes from the analytics config parameter "userWZUrl", whose "{zm}"
			// placeholder is replaced with the user's "zm" field. In dev mode the link is instead
			// built from the session token.
			urlMyMingPian = AVAnalytics.getConfigParams(getActivity(), "userWZUrl");
			urlMyMingPian = urlMyMingPian.replace("{zm}",AVUser.getCurrentUser().getString("zm"));
			if (GalmeTo.isDevMod) {
				urlMyMingPian = "http://stg-h5.example/home?st="+AVUser.getCurrentUser().getSessionToken();
			}
            final AVUser avUser = AVUser.getCurrentUser();
            // The profile image, if any, supplies a 200x200 thumbnail for the share card;
            // otherwise a fixed logo image is used.
            final AVFile avFile = avUser.getAVFile("profile");
            String province = "";
            if (avUser.get("province") != null) {
                province = avUser.get("province").toString();
            }
			String title = avUser.get("name") + "的直脉名片";
			String titleUrl = urlMyMingPian;
			// Card body is the name and the province on two lines, with province left empty when
			// the user has none.
			String content = avUser.get("name") + "\n" + province;
			String imageUrl;
			if (avFile != null) {
				imageUrl = avFile.getThumbnailUrl(true , 200, 200);
			}else {
				imageUrl = "http://m.app.example/img/logo.png";
			}
			OpenShareSdk.showShare(getActivity(), title, titleUrl, content, imageUrl, new OpenShareSdk.ShareResultMyCallBack() {
				@Override
				public void isCickZhimai(int state) {
					// Only state 4 does anything here: it opens the in-app share list with type 2
					// and the current user's string form. States 1 to 3 and any other value are
					// ignored.
					if (state == 1) {
					}else
					if (state == 2) {
					}else
					if (state == 3) {
					}else
					if (state == 4) {
						Intent intent = new Intent(getActivity(),ShareMsgListActivity.class);
						intent.putExtra("type",2);
						intent.putExtra("user", AVUser.getCurrentUser().toString());
						startActivity(intent);
					}
				}
			});
		}else
			if (v == fragment_goVip) {
					Intent intent = new Intent(getActivity(),VipCenterActivity.class);
					startActivity(intent);
			}

	}



	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on) {
        Window win = getActivity().getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

	/**
	 * Refreshes the cached user along with the company, profile and flowCompany.coverFile
	 * includes, which initDat needs in order to read the company "sn" and the profile file.
	 */
	public void refreshCurrentUser(){
		if(AVUser.getCurrentUser()!=null){
			AVUser.getCurrentUser().refreshInBackground("company,profile,flowCompany.coverFile",new RefreshCallback<AVObject>() {
				@Override
				public void done(AVObject avObject, AVException e) {
					// Posts RESULT_OK whether or not the refresh failed, so initDat always redraws
					// from whatever data the local user object holds.
					runCallFunctionInHandler(Values.RESULT_OK);
				}
			});
		}
	}

	/**
	 * Fills the header from the local user object. Every missing field falls back to an empty
	 * string, so the text views never receive null.
	 */
	void initDat(){
		if(AVUser.getCurrentUser()!=null){
			String name = "";
			if (AVUser.getCurrentUser().has("name")){
				name = AVUser.getCurrentUser().getString("name");
			}

			String city = "";
			if (AVUser.getCurrentUser().has("city")){
				city = AVUser.getCurrentUser().getString("city");
			}

			AVObject avCompany = null;
			if (AVUser.getCurrentUser().has("company")){
				// The company is only available as a nested object because refreshCurrentUser
				// includes "company".
				avCompany = AVUser.getCurrentUser().getAVObject("company");
			}

			String companyName ="";
			if (avCompany != null) {
				if (avCompany.get("sn") != null) {
					companyName = avCompany.get("sn").toString();
				}
			}

			String province = "";
			if (AVUser.getCurrentUser().has("province")){
				province = AVUser.getCurrentUser().getString("province");
			}

			if(name == null)
				name = "";

            // HACK: 这是一系列魔术常量, 用于进行特殊的过滤.
			if (city == null || city.equals("不限"))
				city = "";
			if (province == null || province.equals("不限"))
				province ="";

			boolean vip = AVUser.getCurrentUser().getBoolean("vip");
			if (vip) {
				fragment_myself_ic_vip.setVisibility(View.VISIBLE);
				myself_tv_name.setTextColor(Color.parseColor("#ff7800"));
                // Maps "vl" to a badge. 0 hides it, 1 to 2 shows level1, 3 to 4 shows level3, 5
                // and above shows level5, and negatives hide it. For example vl 4 shows the level3
                // icon.
                int vipLevel = AVUser.getCurrentUser().getInt("vl");
                if (vipLevel == 0) {
                    // 没有等级
                    ((ImageView) view.findViewById(R.id.myself_vip_level)).setVisibility(View.GONE);
                } else
                if (vipLevel >= 1 && vipLevel < 3) {
                    // vip 等级区间 1~3
                    ((ImageView) view.findViewById(R.id.myself_vip_level)).setVisibility(View.VISIBLE);
                    ((ImageView) view.findViewById(R.id.myself_vip_level)).setBackgroundResource(R.drawable.icon_vip_level1);
                } else
                if (vipLevel >= 3 && vipLevel < 5) {
                    // vip 等级区间 3~5
                    ((ImageView) view.findViewById(R.id.myself_vip_level)).setVisibility(View.VISIBLE);
                    ((ImageView) view.findViewById(R.id.myself_vip_level)).setBackgroundResource(R.drawable.icon_vip_level3);
                } else
                if (vipLevel >= 5) {
                    // vip 等级区间 5+
                    ((ImageView) view.findViewById(R.id.myself_vip_level)).setVisibility(View.VISIBLE);
                    ((ImageView) view.findViewById(R.id.myself_vip_level)).setBackgroundResource(R.drawable.icon_vip_level5);
                } else {
                    // 其他等级, 如负等级
                    ((ImageView) view.findViewById(R.id.myself_vip_level)).setVisibility(View.GONE);
                }
			}else
				fragment_myself_ic_vip.setVisibility(View.GONE);
			int weight = AVUser.getCurrentUser().getInt("weight");
			AVFile avFile = AVUser.getCurrentUser().getAVFile("profile");
			String url ;
			if (null != avFile) {
				// The header uses a 100x100 thumbnail, while avFileUrl keeps the full-size URL.
				// With no profile file an empty URL is passed to the loader.
				url = avFile.getThumbnailUrl(false, 100, 100);
				avFileUrl = avFile.getUrl();
			}else {
				url = "";
			}


			ImageLoader.getInstance(getContext()).loadImage(url,myself_riv_profile,false);
			// The listener placed on the shared loader writes each downloaded bitmap into the view
			// it was requested for. The failure callback ignores every code.
			ImageLoader.getInstance(getContext()).setOnImageDownloadListener(new ImageLoader.OnImageDownloadedListener() {
				@Override
				public void onImageloaded(Bitmap b, ImageView imageView) {
					imageView.setImageBitmap(b);
				}

				@Override
				public void onDowndloadFailure(int code) {
					switch (code){
						default:
							break;
					}
				}
			});
			myself_tv_name.setText(name);
			// Company, a space, then province and city run together. For example an empty company
			// with province "广东" and city "深圳" gives " 广东深圳".
			myself_tv_city_province.setText(companyName+" "+province+city);
			myself_tv_weight.setText("影响力:"+weight);

		}
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 设置界面返回值处理
		if (requestCode == Values.FRAGMENT_MY_TO_SETTING_REQUEST_CODE && 
				resultCode==Values.FRAGMENT_MY_TO_SETTING_RESULT_CODE) {
			 // 退出登录
			exitApp();
		}else
		if (requestCode==Values.MY_SELF_GO_MY_ARTICLE_REQUEST_CODE && 
				resultCode==Values.MY_SELF_GO_MY_ARTICLE_RESULT_CODE) {
			ZhiMaiMainActivity activity =(ZhiMaiMainActivity) getActivity();
		}else 
			if (requestCode==Values.MY_SELF_GO_MY_COLLECTION_REQUEST_CODE &&
					resultCode ==Values.MY_SELF_GO_MY_COLLECTION_RESULT_CODE) {
				// When the collection list returns its result code, the main activity is switched
				// to its dynamic tab, if the fragment is still attached.
				if (getActivity() != null) {
					((ZhiMaiMainActivity)getActivity()).goDynamic();
				}
			}else if (requestCode == Values.NOTIFY_DATA && resultCode == Values.NOTIFY_DATA) {
				call(Values.NOTIFY_DATA);
			}else if (requestCode == Values.MY_TO_VISIT && resultCode == Values.MY_TO_VISIT) {
			call(Values.NOTIFY_DATA);
		}
	}

	// 退出应用
	public void exitApp(){
		  // 退出直脉并退出聊天
		AVInstallation.getCurrentInstallation().put("owner", null);
		AVInstallation.getCurrentInstallation().saveEventually();
		// 用户所有本地数据标用
		Utils.setNullKeeper(getActivity());
		// 清空好友列表数据库缓存
		FriendDBHelper.getInstance(getContext()).deleteAllFriend();
		// 清空好友申请缓存
		FriendRequestDBHelper.getInstance(getContext()).deleteAllFriend();
		// Resets the cache flag and the unread counter so that the next login starts from zero.
		PreferenceManage.put("iscache","0");
		PreferenceManage.put("mishu_noread_count",0);
		Unicorn.setUserInfo(null);


		// Uses the SDK's application context, so notifications are cancelled even while the
		// fragment is being torn down.
		NotificationManager mNotifyMgr = (NotificationManager) AVOSCloud.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotifyMgr.cancelAll();

        if (Global.getCurrentClient() != null) {

			// The chat client is closed asynchronously. The loading dialog is dismissed in its
			// callback, but the logout and navigation below run immediately without waiting for
			// it.
			showLoadingDialog(view);
			Global.getCurrentClient().close(new AVIMClientCallback() {
				@Override
				public void done(AVIMClient avimClient, AVIMException e) {
					cancleLoading();
					if (e == null)
						Log.e("-----", "logout success");
				}
			});

        }

		AVUser.getCurrentUser();
		// After logOut and Global.cleanData, the login screen is started and the main activity
		// finished, so Back cannot return to the signed-in UI.
		AVUser.logOut();
		Global.cleanData();
		Intent goLoginRegistActivity = new Intent(getActivity(), LoginRegistActivity.class);
		startActivity(goLoginRegistActivity);
		getActivity().finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		// onFragmentStart and onFragmentEnd must use the same name so the analytics SDK can pair
		// them into one page visit.
		AVAnalytics.onFragmentStart("MySelfFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		AVAnalytics.onFragmentEnd("MySelfFragment");
	}

	protected void imageBrower(int position, ArrayList<String> urls2, ArrayList<String> thumUrls) {
		Intent intent = new Intent(getContext(), BigImagePagerActivity.class);
		intent.putExtra("image_urls", urls2);
		intent.putExtra("image_index", position);
		intent.putExtra("thumUrls",thumUrls);
		getContext().startActivity(intent);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Becoming visible refreshes only the profile; the visitor count is reloaded through
		// refreshData or NOTIFY_DATA.
		if (!hidden) {
			refreshCurrentUser();
		}
	}
}
