/*
 * Holds app-wide mutable state as public static fields that every screen reads and writes
 * directly. It covers the logged-in user's id number, share links and texts, storage directories,
 * the friend and conversation currently open, and boolean flags that one screen sets so another
 * refreshes itself later. cleanData resets the per-user selection and refresh flags on logout.
 * Fields it leaves alone keep their values, including the share URLs, cache paths, isChangeName,
 * isShowPeoplePoint, screnWidth and allNativeMbls. getCurrentClient derives the chat client from
 * whichever AVUser is logged in.
 */
package galmeto.imzhimai.com.zhimai;

import android.os.Environment;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;

import java.util.ArrayList;

import galmeto.imzhimai.com.zhimai.activity.BaseActivity;
import galmeto.imzhimai.com.zhimai.bean.NativeMbl;

public class Global {
	// 当前登陆用户的身份证号
	public static String userIdNumber = "";
	// 分享名片的时候需要用到，后面需要拼接后台的唯一id
	public static String mingPianUrl = "http://m.cardshare.example/u/";

	// 底部人脉点点显示的未读人个数
	public static int peopleTabCount = 0;

	// +++++++++人脉的标记 ++++++++++++++++++++++
	// 是否需要更新好友数据
	public static boolean isUpDataFriend = false;

	// 分享链接的url
	public static String shareUrl = "http://m.cardshare.example/u/";
	public static String shareUrlAll = "http://m.cardshare.example/c/";
	// 分享的内容的文字
	public static String shareStr = "我在使用直脉，推荐试一下。";
	// 图片下载，保持
	public static String imageCache = Environment.getExternalStorageDirectory()
			+ "/.img";
	// 多媒体文件在手机中存放的前缀目录
	public static String zhimaiDynamicImageCache = Environment
			.getExternalStorageDirectory() + "/ZhiMai/";

	// 标记当前我的信息中是否对公司和工作地点进行过修改,如果修改过，那么当跳转到其它的页面的时候必须要刷新信息
	public static boolean isCompanyOrLocationChanged = false;
	// ++++++如果进行了好友数据的删除，在返回的时候就需要刷新相同的界面 ++++
	public static boolean isFriendDataChange = false;

	// 当前点击的好友的objectId和AVObject
	public static String objectId = null;
	/**
	 * BaseActivity's back button and back key clear this together with objectId and
	 * allAVIMConversation, so the next screen does not see a stale selection.
	 */
	public static AVObject friendAVObject = null;
	// 当前是否已经发了带ok按钮的消息
	public static boolean isTwoMsgDel = false;
	// 更新消息聊天界面缓存
	public static boolean isUpDataConVersation = false;
	// 分享SDK中的链接地址
	public static String shareSDKShareUrl = "http://www.appsite.example/";
	// 当前点开的聊天界面(目的是用于进行删除的时候进行查找关闭)
	public static AVIMConversation allAVIMConversation = null;
	// 表示遇到某种情况的时候需要刷新消息的主界面的标记
	public static boolean isRefushMsgALl = false;
	// 标记当前是否进行过修改昵称，如果修改过，那么在进入到消息栏目的时候就会就行数据的刷新
	public static boolean isChangeName = false;
	// 用于更新app的时候，接收更新的版本的地址
	public static String verSionUrl = "";
	// 当前需要判断是否应该显示人脉tab中的小点
	public static boolean isShowPeoplePoint = false;
	// 当前是否应该刷新好友申请通知界面
	public static boolean isRefushPeopleFragement = false;
	public static int screnWidth = 0;
	public static BaseActivity activity;
	// 全局的NativeMbl的列表
	public static ArrayList<NativeMbl> allNativeMbls;

	// 退出登陆的时候需要清除所有的数据
	public static void cleanData() {
		// Only the fields assigned below are reset; isChangeName, isUpDataConVersation,
		// isShowPeoplePoint, verSionUrl and the list and activity references survive a logout.
		isRefushMsgALl = false;
		allAVIMConversation = null;
		isTwoMsgDel = false;
		friendAVObject = null;
		objectId = null;
		isFriendDataChange = false;
		isCompanyOrLocationChanged = false;
		isUpDataFriend = false;
		peopleTabCount = 0;
		// Reset to the same empty value it starts with rather than null, so code reading it after
		// logout sees the startup state.
		userIdNumber = "";
		isRefushPeopleFragement = false;
	}

	/**
	 * Returns null when nobody is logged in; otherwise returns the IM client keyed by the current
	 * user's objectId, so it changes when the logged-in user changes.
	 */
	public static AVIMClient getCurrentClient() {
		AVUser currentUser = AVUser.getCurrentUser();
		if (currentUser == null) {
			return null;
		} else {
			return AVIMClient.getInstance(AVUser.getCurrentUser()
					.getObjectId());
		}
	}
}
