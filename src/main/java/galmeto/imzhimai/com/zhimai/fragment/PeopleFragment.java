/*
 * Shows a two-page pager: page 0 is a "circle" of other users queried from the _User class, and
 * page 1 is the current user's friend list from the Friend class. The friend list is sorted by
 * pinyin initial and can be jumped through with an alphabet bar. Background query callbacks write
 * into shared fields (friends, circleLists, page and the three search flags) and then post call
 * IDs through runCallFunctionInHandler, which arrive in call() and refresh the adapters. The city
 * popup handler, the wheel dialog and the company picker result each set pro, ci or company and
 * restart the circle search through changeSearch. A tap on a user first classifies the
 * relationship against the cached friend and friend-request lists, then opens PeopleMsgActivity
 * through CALL_PEOPLE_GET_AVOBJECT. findViews must run first, because the pager adapter's
 * constructor assigns most view fields and sends the first circle query.
 */
package galmeto.imzhimai.com.zhimai.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMConversationQuery;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import galmeto.imzhimai.com.zhimai.Global;
import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.ZhiMaiMainActivity;
import galmeto.imzhimai.com.zhimai.activity.commen.CompanySelectActivity;
import galmeto.imzhimai.com.zhimai.activity.dynamic.ActivityMyWebView;
import galmeto.imzhimai.com.zhimai.activity.message.AddMsgAllActivity;
import galmeto.imzhimai.com.zhimai.activity.message.ShowMsgActivity;
import galmeto.imzhimai.com.zhimai.activity.message.ShowMsgAllActivity;
import galmeto.imzhimai.com.zhimai.activity.message.ShowMyAllMsgListActivity;
import galmeto.imzhimai.com.zhimai.activity.people.AddPeopleActivity;
import galmeto.imzhimai.com.zhimai.activity.people.NewFriendActivity;
import galmeto.imzhimai.com.zhimai.activity.people.PeopleMsgActivity;
import galmeto.imzhimai.com.zhimai.activity.people.ZxingSaoActivity;
import galmeto.imzhimai.com.zhimai.adapter.CricleAdapter;
import galmeto.imzhimai.com.zhimai.adapter.city.ArrayWheelAdapterLeft;
import galmeto.imzhimai.com.zhimai.adapter.city.ArrayWheelAdapterRight;
import galmeto.imzhimai.com.zhimai.adapter.city.OnWheelChangedListener;
import galmeto.imzhimai.com.zhimai.adapter.city.OnWheelScrollListener;
import galmeto.imzhimai.com.zhimai.bean.Conversation;
import galmeto.imzhimai.com.zhimai.bean.NoteName;
import galmeto.imzhimai.com.zhimai.commen.Values;
import galmeto.imzhimai.com.zhimai.db.ConversationDbServer;
import galmeto.imzhimai.com.zhimai.dialog.CitySelectPopupWindow;
import galmeto.imzhimai.com.zhimai.dialog.CustomDialog;
import galmeto.imzhimai.com.zhimai.keeper.FriendDataKeeper;
import galmeto.imzhimai.com.zhimai.keeper.FriendRequestDataKeeper;
import galmeto.imzhimai.com.zhimai.keeper.NoteNameDataKeeper;
import galmeto.imzhimai.com.zhimai.utils.DateUtil;
import galmeto.imzhimai.com.zhimai.utils.Utils;
import galmeto.imzhimai.com.zhimai.utils.company.PinyinUtils;
import galmeto.imzhimai.com.zhimai.view.MyViewPager;
import galmeto.imzhimai.com.zhimai.view.PullToRefreshView;
import galmeto.imzhimai.com.zhimai.view.city.WheelView;
import galmeto.imzhimai.com.zhimai.view.company.AlphabetScrollBar2;
import galmeto.imzhimai.com.zhimai.view.roundimageview.RoundedImageView;

/**
 * Builds and owns both pager pages; most view fields are assigned inside the MyPagerAdapter
 * constructor, not in findViews itself.
 */
public class PeopleFragment extends BaseFragment {

	/**
	 * Assigned only when the pager adapter is built, so showPoint does nothing before that.
	 */
	private ImageView imageViewNewPeoplePoint = null;

	/**
	 * True while the circle tab is active. onClick reads it to decide what the left and right
	 * header buttons open.
	 */
	private boolean isChange = true;
	/**
	 * Nothing in this class sets this to false, so every tap on the friend tab calls
	 * updateFriendData again.
	 */
	private boolean isFirstPeopleClick = true;

	// 当前页
	private int page = 1;
	// 每次取出多少数据
	private int count = 20;

	// 当前地区已搜完，进入扩展搜索
	private boolean isFullSearch = false;

	/**
	 * Together with isFullSearch and isProSearch, this forms a stage ladder for the footer
	 * refresh: first the local filter, then other cities in the same province, then other
	 * provinces, then everyone outside the company.
	 */
	private boolean isCitySearch = false;

	/**
	 * Set once the other-province stage returns a short page, which moves paging to
	 * searchOtherComLits.
	 */
	private boolean isProSearch = false;

	/**
	 * Friend rows, each carrying an included "theFriend" user. updateFriendData and call() replace
	 * the whole list, and ListAdapter keeps its own clone of it.
	 */
	private ArrayList<AVObject> friends = new ArrayList<AVObject>();

	/**
	 * Filled by initData on a background thread, so it stays null until that thread finishes.
	 */
	public String[] province = null;
	/**
	 * Row i holds the cities of province[i]; the wheel dialog indexes both arrays with the same
	 * left-wheel position.
	 */
	public String[][] city = null;// 把所有市放到一个二维数组中来，方便管理

	/**
	 * A null city or province means that filter is not applied; the search methods also skip the
	 * literals "不限" and "全国".
	 */
	private String ci;
	private String pro;

	private ImageView imageViewLeft;
	private ImageView imageViewRight;
	private TextView textViewLeft;
	private TextView textViewRight;

	/**
	 * A new popup is built on each tap; its result comes back through the handler field as
	 * SELECT_CITY_RESULT.
	 */
	private CitySelectPopupWindow popupWindow;

	/**
	 * Static, so it is shared by every instance of this fragment and holds the last context passed
	 * to creatCustumDialog.
	 */
	static Context dialogContex;

	/**
	 * Static. The wheel dialog's buttons dismiss whatever dialog is stored here, which is the one
	 * built by the latest creatCustumDialog call.
	 */
	static AlertDialog dialog;

	static int myFlag;

	private View layoutCircle;
	private View layoutFriend;

	private LinearLayout layoutTop;

	private TextView textViewFriendCount;

	private TextView textViewCricle;
	private TextView textViewFriend;

	private View lineCircle;
	private View lineFriend;

	/**
	 * The activity is handed to BaseFragment, which supplies helpers such as
	 * runCallFunctionInHandler and showLoadingDialog.
	 */
	public PeopleFragment(ZhiMaiMainActivity context) {
		super(context);
	}

	private LinearLayout layoutLeft;
	private LinearLayout layoutRight;

	private LinearLayout layoutNewFriend;
	private LinearLayout layoutZhiMaiMS;
	private LinearLayout layoutAllMsg;

	/**
	 * Page indices follow the order in which findViews adds layouts: 0 is the circle page and 1 is
	 * the friend page.
	 */
	private MyViewPager viewPager;

	private LinearLayout layoutHeadView;
	private LinearLayout layoutButtonView;

	private List<View> listViews;

	private Resources resource;

	private LayoutInflater inflater;

	/**
	 * Bound to the friend page by the pager adapter; it stays hidden until friends are loaded.
	 */
	private AlphabetScrollBar2 m_asb;
	private TextView m_letterNotice;
	private ListView m_contactslist;

	/**
	 * Replaced with a new instance on CALL_UPDATA_ADDMONEY; otherwise its data is refreshed
	 * through updateListView.
	 */
	private ListAdapter m_listadapter;

	private ListView myListView;

	private CricleAdapter circleAdapter;

	/**
	 * Holds a mix of tag rows (local AVObjects with only a "tag" key) and user rows, and is handed
	 * to CricleAdapter on CALL_SHOW_CRICLE_MSG.
	 */
	private ArrayList<AVObject> circleLists;

	private View circleView;

	private PullToRefreshView refreshView;

	/**
	 * The company filter. It starts as the current user's company and is replaced by the company
	 * picker result.
	 */
	private AVObject company;
	private View view;
	private View mainRootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root is kept in the view field, which the pager adapter later passes to
		// showLoadingDialog.
		view = inflater.inflate(R.layout.fragment_people, null);
		// Constructing the pager adapter inside findViews wires both pages and sends the first
		// circle query, so addAction and changeCircle must come after it.
		findViews(view);
		addAction();

		// Header state starts in circle mode to match setCurrentItem(0) in findViews.
		changeCircle();

		// initData only reads string arrays from resources; it runs off the UI thread and fills
		// province and city later.
		new Thread(new Runnable() {
			public void run() {
				initData();
			}
		}).start();
		return view;
	}

	/**
	 * 给所有的好友改备注，有专用存储文件
	 */
	public void changeNoteName() {

		// For each friend, scans every saved note and overwrites theFriend's "name" when the
		// note's owner is the current user and its target is that friend. If two notes match the
		// same pair, the later one in the list wins, because the inner loop does not break.
		ArrayList<NoteName> noteNames = NoteNameDataKeeper.getNoteNameList(getActivity());
		if (friends != null && friends.size() > 0 && noteNames != null && noteNames.size() > 0) {
			// Needs a logged-in user; the id is compared against each note's owner id.
			String myObjectId = AVUser.getCurrentUser().getObjectId();
			for (int i = 0; i < friends.size(); i++) {
				AVObject friendUser = friends.get(i).getAVObject("theFriend");
				String userObjectId = friendUser.getObjectId();
				for (int j = 0; j < noteNames.size(); j++) {
					// 判断如果需要修改备注名
					if (myObjectId.equals(noteNames.get(j).getMyObjectId())
							&& userObjectId.equals(noteNames.get(j).getUserObjectId())) {
						String noteName = noteNames.get(j).getNoteName();
						AVObject avObject = friends.get(i);
						AVObject theFriend = avObject.getAVObject("theFriend");
						// put only changes the in-memory object, so the note name affects display
						// and sorting but is not saved back.
						theFriend.put("name", noteName);
						avObject.put("theFriend", theFriend);
						friends.set(i, avObject);
					}
				}
			}
		}
	}

	@Override
	public void call(int callID, Object... args) {
		// Entry point for runCallFunctionInHandler; the query callbacks in this class post the IDs
		// handled here.
		if (callID == Values.CALL_UPDATA_FRIEND_UI) {

			// Unchecked cast; updateFriendData passes its sorted friends list as the only
			// argument.
			friends = (ArrayList<AVObject>) args[0];
			// The footer label shows the row count, for example 12 rows give "12位好友".
			textViewFriendCount.setText(friends.size() + "位好友");
			m_asb.setVisibility(View.VISIBLE);

			// The adapter clones the list, so a later reassignment of the friends field does not
			// change what is on screen until this is called again.
			m_listadapter.updateListView(friends);

		} else if (callID == Values.CALL_PEOPLE_GET_AVOBJECT) {
			Intent intent = new Intent(getActivity(), PeopleMsgActivity.class);
			intent.putExtra("objectId", args[0].toString());
			// Argument layout: [0] target objectId, [1] user object or null, [2] Friend or request
			// row or null, [3] an Integer relationship code.
			if (args[1] != null) {
				intent.putExtra("theFriend", (AVObject) args[1]);
			}
			if (args[2] != null) {
				intent.putExtra("friend", (AVObject) args[2]);
			}

			// Unboxing; args[3] must be a non-null Integer, which every caller in this class
			// passes.
			int between = (Integer) args[3];

			intent.putExtra("pepleBetween", between);

			// 朋友关系
			// 1：是自己 2：是好友 3：对方向我发送过请求 4：我向对方发送过请求 5：陌生人
			startActivityForResult(intent, Values.REQ_FOR_PEOPLE_SET);

		} else if (callID == Values.CALL_SHOW_CRICLE_MSG) {
			// Both header and footer spinners are stopped, whichever gesture started the load.
			refreshView.onHeaderRefreshComplete();
			refreshView.onFooterRefreshComplete();
			circleAdapter.setAvObjects(circleLists);
			circleAdapter.notifyDataSetChanged();
		} else if (callID == Values.CALL_UPDATA_ADDMONEY) {
			// Rebuilds the adapter around the current friends list and shows the alphabet bar only
			// when there is at least one friend.
			m_listadapter = new ListAdapter(getActivity(), friends);
			m_contactslist.setAdapter(m_listadapter);
			if (friends != null && friends.size() > 0) {
				m_asb.setVisibility(View.VISIBLE);
			} else {
				m_asb.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void findViews(View root) {
		viewPager = (MyViewPager) root.findViewById(R.id.tab_people);

		layoutTop = (LinearLayout) root.findViewById(R.id.layoutTop);
		layoutFriend = root.findViewById(R.id.layoutFriend);
		layoutCircle = root.findViewById(R.id.layoutCricle);

		textViewFriend = (TextView) root.findViewById(R.id.textViewFriend);
		textViewCricle = (TextView) root.findViewById(R.id.textViewCricle);

		lineFriend = root.findViewById(R.id.lineFriend);
		lineCircle = root.findViewById(R.id.lineCricle);

		layoutLeft = (LinearLayout) root.findViewById(R.id.layoutLeft);
		layoutRight = (LinearLayout) root.findViewById(R.id.layoutRight);

		imageViewLeft = (ImageView) root.findViewById(R.id.imageViewLeft);
		imageViewRight = (ImageView) root.findViewById(R.id.imageViewRight);

		textViewLeft = (TextView) root.findViewById(R.id.textViewLeft);
		textViewRight = (TextView) root.findViewById(R.id.textViewRight);

		// The order here fixes the page indices used by MyOnClickListener and by the pager adapter
		// constructor, which reads get(0) as the circle page and get(1) as the friend page.
		listViews = new ArrayList<View>();
		LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		listViews.add(mInflater.inflate(R.layout.fragment_circle, null));
		listViews.add(mInflater.inflate(R.layout.fragment_friend, null));

		// The adapter constructor does the heavy setup of both pages, including the loading dialog
		// and initCircleData.
		viewPager.setAdapter(new MyPagerAdapter(listViews));
		viewPager.setCurrentItem(0);

	}

	@Override
	public void addAction() {
		// Indices match the listViews order: 1 for friends, 0 for circle.
		layoutFriend.setOnClickListener(new MyOnClickListener(1));
		layoutCircle.setOnClickListener(new MyOnClickListener(0));

		layoutLeft.setOnClickListener(this);
		layoutRight.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		if (v == layoutLeft) {

			// In friend mode the left button opens the QR scanner, whose result is handled under
			// REQ_FOR_ZXING_SAO; in circle mode it opens the city popup.
			if (!isChange) {
				Intent intent = new Intent(getActivity(), ZxingSaoActivity.class);
				startActivityForResult(intent, Values.REQ_FOR_ZXING_SAO);
			} else {
				// 底部显示从下拉出选择城市页面
				popupWindow = new CitySelectPopupWindow(getActivity(), handler, pro, ci);
				// The popup is anchored to the activity's mainRootView, so that id must exist in
				// the host layout.
				popupWindow.showAtLocation((View) getActivity().findViewById(R.id.mainRootView),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}

		} else if (v == layoutRight) {
			// In friend mode the right button opens AddPeopleActivity; in circle mode it opens the
			// company picker, whose result comes back as COMPANY_RESULT_CODE.
			if (!isChange) {
				Intent intent = new Intent(getActivity(), AddPeopleActivity.class);
				startActivityForResult(intent, Values.REQ_FOR_PEOPLE_SET);
			} else {
				// 进入筛选公司模式
				Intent intent = new Intent(getActivity(), CompanySelectActivity.class);
				startActivityForResult(intent, Values.REQ_FOR_GET_COMPANY);
			}
		}
	}

	/**
	 * 从网络中取出数据
	 */
	public void updateFriendData() {

		// Fetches every Friend row owned by the current user, with the friend and the friend's
		// company included so the list can show names and company sn without further queries.
		AVQuery<AVObject> query = new AVQuery<AVObject>("Friend");
		query.whereEqualTo("owner", AVUser.getCurrentUser());
		query.include("theFriend");
		query.include("theFriend.company");
		query.orderByDescending("updatedAt"); // 按照更新降序查询
		// Caps the result at 1000 rows and orders by updatedAt descending; that order survives
		// among friends with the same initial, because the later sort is stable.
		query.limit(1000);
		query.findInBackground(new FindCallback<AVObject>() {
			@Override
			public void done(List<AVObject> list, AVException e) {

				// The loading indicator is cancelled whether or not the query failed.
				cancleLoading();

				if (e == null) {
					// The global flag is cleared only on success, so a failed fetch leaves it set.
					Global.isUpDataFriend = false;
					// The size test always passes, so only a null list is skipped.
					if (list != null && list.size() >= 0) {
						friends = new ArrayList<AVObject>();
						ArrayList<String> friendJsonList = new ArrayList<String>();

						// Rows with a missing owner or theFriend, or one equal to "", are dropped,
						// and so is any row whose checks throw.
						for (int i = 0; i < list.size(); i++) {
							try {
								if (list.get(i) != null && list.get(i).get("owner") != null
										&& !list.get(i).get("owner").equals("") && list.get(i).get("theFriend") != null
										&& !list.get(i).get("theFriend").equals("")) {
									friends.add(list.get(i));
									friendJsonList.add(list.get(i).toString());
								}
							} catch (Exception ee) {

							}
						}

						// 改备注名
						changeNoteName();

						// Note names are applied first, so the sort and the section letters use
						// them.
						Collections.sort(friends, new ComparatorPY());
						// The UI update goes through the handler; the cache writes below run right
						// after it is posted.
						runCallFunctionInHandler(Values.CALL_UPDATA_FRIEND_UI, friends);

						// Caches each kept row as its toString text inside one JSON array,
						// together with the time of this update.
						FriendDataKeeper.setFriendData(getActivity(), JSONArray.toJSONString(friendJsonList));
						FriendDataKeeper.setFriendUpdataTime(getActivity(),
								DateUtil.systemToString(System.currentTimeMillis()));
					}
				}
			}
		});
	}

	public void changeFriend() {

		// In friend mode the header shows the scan and add icons instead of the circle's text
		// buttons, and highlights the friend tab.
		imageViewLeft.setVisibility(View.VISIBLE);
		imageViewRight.setVisibility(View.VISIBLE);

		textViewLeft.setVisibility(View.GONE);
		textViewRight.setVisibility(View.GONE);

		textViewFriend.setTextColor(getResources().getColor(R.color.white_color));
		textViewCricle.setTextColor(getResources().getColor(R.color.people_top_nor_color));

		lineFriend.setVisibility(View.VISIBLE);
		lineCircle.setVisibility(View.INVISIBLE);

	}

	public void changeCircle() {

		// In circle mode the header shows the text buttons, hides the icons and highlights the
		// circle tab.
		imageViewLeft.setVisibility(View.GONE);
		imageViewRight.setVisibility(View.GONE);

		textViewLeft.setVisibility(View.VISIBLE);
		textViewRight.setVisibility(View.VISIBLE);

		textViewFriend.setTextColor(getResources().getColor(R.color.people_top_nor_color));
		textViewCricle.setTextColor(getResources().getColor(R.color.white_color));

		lineFriend.setVisibility(View.INVISIBLE);
		lineCircle.setVisibility(View.VISIBLE);

	}

	public void showPoint(boolean isShow) {
		// Safe to call before the pager adapter exists; the null check skips it.
		if (imageViewNewPeoplePoint != null) {
			if (isShow) {
				imageViewNewPeoplePoint.setVisibility(View.VISIBLE);
			} else {
				imageViewNewPeoplePoint.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 按当前用户的省、市和公司初始化圈子
	 */
	private void initCircleData() {

		// Reloads the filters from the current user's profile, overwriting any city or company
		// picked earlier.
		pro = AVUser.getCurrentUser().getString("province");
		ci = AVUser.getCurrentUser().getString("city");

		// The two literals below become null so that they add no city filter.
		if (ci != null && ci.equals("不限")) {
			ci = null;
		}

		if (ci != null && ci.equals("全国")) {
			ci = null;
		}

		company = AVUser.getCurrentUser().getAVObject("company");

		// With no filter at all, the local stages are skipped and the last stage starts on a fresh
		// list, because searchOtherComLits only appends.
		if (pro == null && ci == null && company == null) {
			circleLists = new ArrayList<AVObject>();
			searchOtherComLits();
		} else {
			searchTopList();
		}

	}

	/**
	 * 搜索当前城市list
	 */
	private void searchTopList() {

		// Stage 1: users matching every active filter. Province is skipped when empty or "全国",
		// city when empty or "不限".
		AVQuery<AVObject> query = new AVQuery<AVObject>("_User");
		if (pro != null && !pro.equals("") && !pro.equals("全国")) {
			query.whereEqualTo("province", pro);
		}

		if (ci != null && !ci.equals("") && !ci.equals("不限")) {
			query.whereEqualTo("city", ci);
		}

		if (company != null) {
			query.whereEqualTo("company", company);
		}

		query.include("company.sn");
		query.setLimit(count);
		// Paging is 1-based: with count 20, page 3 skips 40 rows and returns rows 41 to 60 ordered
		// by weight.
		query.setSkip(count * (page - 1)); // 跳过前面count条数据
		query.orderByDescending("weight"); // 按照排名降序查询
		query.findInBackground(new FindCallback<AVObject>() {
			@Override
			public void done(List<AVObject> avObjects, AVException e) {

				cancleLoading();

				if (e == null && avObjects.size() >= 0) {

					// 第一页，需要重新实例，并且携带了说明的标签
					if (page == 1) {
						// Page 1 replaces the list and starts it with one tag row describing the
						// filters; company sn "X", province "P" and city "C" give "X  PC".
						circleLists = new ArrayList<AVObject>();
						AVObject tagObject = new AVObject();
						String tag = "";

						// 公司说明
						if (company != null) {
							String sn = company.getString("sn");
							// A company sn stored as the literal text "null" is left out of the
							// tag.
							if (sn != null && !sn.equals("null")) {
								tag = tag + sn + "  ";
							}
						}

						// 省说明
						if (pro != null && !pro.equals("")) {
							tag = tag + pro;
						}

						// 市说明
						if (ci != null && !ci.equals("")) {
							tag = tag + ci;
						}

						// Tag rows are never saved, so they have no objectId, and the item click
						// handler ignores them.
						tagObject.put("tag", tag);

						circleLists.add(tagObject);
					}

					// Null entries are skipped here; the later stages append without this check.
					for (int i = 0; i < avObjects.size(); i++) {
						if (avObjects.get(i) != null) {
							circleLists.add(avObjects.get(i));
						}
					}

					// Fewer than count rows means this stage is exhausted, and the next stage is
					// chosen below inside this same callback.
					if (avObjects.size() < count) {
						// 本页数据不足count条，说明不够更新了，则追加提示"更多推荐"
						// 排除第一页就全部没有数据，只有说明标签
						if ((page == 1 && circleLists.size() <= 1)) {
							// Page 1 returned nothing but the tag: all three flags are set and the
							// tag is dropped. Because of that, a later footer refresh goes
							// straight to the last stage, even when the chain below starts at the
							// city stage.
							isFullSearch = true; // 提前try全网
							isCitySearch = true;
							isProSearch = true;

							circleLists = new ArrayList<AVObject>();
						} else {
							// The page is reset so the next stage starts at its own first page,
							// and the "更多推荐" tag row separates local results from fallback ones.
							page = 1;
							AVObject tagObject = new AVObject();
							tagObject.put("tag", "更多推荐");
							if (circleLists != null) {
								circleLists.add(tagObject);
							}
						}

						// && binds tighter than ||, so the middle test reads: city set, or
						// province null, or province empty. For example, province "P" with no city
						// falls through to the else branch and searches other provinces, while a
						// city with no province goes straight to the last stage.
						if (ci != null && !ci.equals("") && !ci.equals("不限") && pro != null && !pro.equals("")) {
							isFullSearch = true;
							// 到下一级
							searchOtherCityList();
						} else if (ci != null && !ci.equals("") && !ci.equals("不限") || pro == null || pro.equals("")) {
							isFullSearch = true;
							isCitySearch = true;
							isProSearch = true;
							searchOtherComLits();
						} else {
							// 没有市再查询省
							isFullSearch = true;
							isCitySearch = true;

							searchOtherProList();
						}
					} else {

						// A full page means more may remain in this stage; the next footer refresh
						// calls searchTopList again, because isFullSearch is still false.
						page = page + 1;
						// 刷新显示
						runCallFunctionInHandler(Values.CALL_SHOW_CRICLE_MSG);
					}
				}
			}
		});

	}

	/**
	 * 搜索其他城市List
	 */
	private void searchOtherCityList() {

		// Stage 2: users in the same province and company, but not in the selected city.
		AVQuery<AVObject> query = new AVQuery<AVObject>("_User");
		if (pro != null && !pro.equals("") && !pro.equals("全国")) {
			query.whereEqualTo("province", pro);
		}

		// Excludes the current city, so rows already shown by stage 1 do not come back.
		query.whereNotEqualTo("city", ci);

		if(company!=null){
			query.whereEqualTo("company", company);
		}

		query.orderByDescending("weight"); // 按照排名降序查询
		query.setLimit(count);
		query.setSkip(count * (page - 1)); // 跳过前面count条数据

		query.include("company.sn");
		query.findInBackground(new FindCallback<AVObject>() {

			@Override
			public void done(List<AVObject> avObjects, AVException e) {
				cancleLoading();

				if (e == null && avObjects.size() >= 0) {
					// The list is created only if no earlier step made one; rows are then appended
					// without a null check.
					if (circleLists == null) {
						circleLists = new ArrayList<AVObject>();
					}

					for (int i = 0; i < avObjects.size(); i++) {
						circleLists.add(avObjects.get(i));
					}

					// A short page marks the city stage done and chains straight into the
					// other-province stage from page 1. One refresh can therefore run several
					// queries before anything is shown.
					if (avObjects.size() < count) {
						isCitySearch = true;
						page = 1;
						searchOtherProList();
					} else {
						page = page + 1;
						// 刷新显示
						runCallFunctionInHandler(Values.CALL_SHOW_CRICLE_MSG);
					}
				}

			}

		});

	}

	/**
	 * 搜索其他省list
	 */
	private void searchOtherProList() {

		// Stage 3: users whose province differs from pro. When pro is a real province, this also
		// adds an equality filter on the current company value.
		AVQuery<AVObject> query = new AVQuery<AVObject>("_User");
		if (pro != null && !pro.equals("") && !pro.equals("全国")) {
			query.whereEqualTo("company", company);
		}
		// With pro null, this condition compares against null.
		query.whereNotEqualTo("province", pro);
		query.orderByDescending("weight"); // 按照排名降序查询
		query.setLimit(count);
		query.setSkip(count * (page - 1)); // 跳过前面count条数据
		query.include("company.sn");
		query.findInBackground(new FindCallback<AVObject>() {
			@Override
			public void done(List<AVObject> avObjects, AVException e) {
				cancleLoading();
				if (e == null && avObjects.size() >= 0) {

					for (int i = 0; i < avObjects.size(); i++) {
						if (circleLists != null) {
							circleLists.add(avObjects.get(i));
						}
					}
					// A short page moves to the last stage only when a province is set; otherwise
					// no further query runs and nothing is posted.
					if (avObjects.size() < count) {
						if (pro != null && !pro.equals("")) {
							isProSearch = true;
							page = 1;
							searchOtherComLits();
						}
					} else {
						page = page + 1;
						// 刷新显示
						runCallFunctionInHandler(Values.CALL_SHOW_CRICLE_MSG);
					}
				}
			}
		});
	}

	/**
	 * 搜索其他人list
	 */
	private void searchOtherComLits() {

		// Last stage: users whose company differs from the current company value. On success it
		// always posts a refresh, so each footer pull loads the next page of count rows.
		AVQuery<AVObject> query = new AVQuery<AVObject>("_User");
		query.whereNotEqualTo("company", company);

		query.orderByDescending("weight"); // 按照排名降序查询
		query.setLimit(count);
		query.setSkip(count * (page - 1)); // 跳过前面count条数据

		query.include("company.sn");
		query.findInBackground(new FindCallback<AVObject>() {
			@Override
			public void done(List<AVObject> avObjects, AVException e) {

				cancleLoading();

				if (e == null && avObjects.size() >= 0) {
					for (int i = 0; i < avObjects.size(); i++) {
						if (circleLists != null) {
							circleLists.add(avObjects.get(i));
						}
					}

					// 刷新显示
					runCallFunctionInHandler(Values.CALL_SHOW_CRICLE_MSG);
					// The page advances after the post; call() reads only circleLists, so this
					// order does not affect what is shown.
					page = page + 1;
				}
			}
		});
	}

	public void changeSearch() {
		// Resets paging and every stage flag so the new filter starts at stage 1 (or at the last
		// stage when nothing is filtered).
		page = 1;
		isFullSearch = false;
		isCitySearch = false;
		isProSearch = false;

		showLoadingDialog(circleView);

		// In the filtered path the list is not cleared here, because searchTopList replaces it
		// itself when page is 1.
		if (pro == null && ci == null && company == null) {
			circleLists = new ArrayList<AVObject>();
			searchOtherComLits();
		} else {
			searchTopList();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == Values.REQ_FOR_PEOPLE_SET) {
			if (resultCode == Values.REQ_FOR_DEL_FRIEND_SUCCESS) {
			} else if (resultCode == Values.RESULT_OK) {
			}
		} else if (requestCode == Values.REQ_FOR_GET_COMPANY) {

			// The picker returns the company as a JSON string; if parsing throws, company keeps
			// its old value and no search starts.
			if (resultCode == Values.COMPANY_RESULT_CODE) {
				String strComapany = data.getStringExtra("strComapany");
				try {
					// The parsed object becomes the company filter for every stage, including the
					// last stage's not-equal test.
					company = AVObject.parseAVObject(strComapany);
					changeSearch();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} else if (requestCode == Values.REQ_FOR_ZXING_SAO) {
			// A scanned code leads to one of three actions, depending on which share prefix the
			// text contains; data is read without a null check.
			if (resultCode == Values.RESULT_OK) {
				String url = data.getStringExtra("result");

				if (url != null && !url.equals("")) {

					// The user-share prefix is tested first, so text containing both prefixes is
					// treated as a user link.
					if (url.contains(Global.shareUrl)) {
						// Takes the text after the last '/'; a link ending in "/42" yields "42".
						String zmId = url.substring(url.lastIndexOf("/") + 1, url.length());

						// 搜索找到了该的联系人,是自己，是我的朋友，对方向我请求，我给对方请求，都不是
						AVQuery<AVObject> avQuery = new AVQuery<AVObject>("_User");
						// Users are looked up by their "zm" field, and only the first match is
						// used.
						avQuery.whereEqualTo("zm", zmId);
						avQuery.findInBackground(new FindCallback<AVObject>() {
							@Override
							public void done(List<AVObject> list, AVException e) {

								if (e == null) {
									if (list != null && list.size() != 0) {
										AVObject avObject = list.get(0);

										String objectId = avObject.getObjectId();
										String myId = AVUser.getCurrentUser().getObjectId();

										// 是自己
										if (myId.equals(objectId)) {

											runCallFunctionInHandler(Values.CALL_PEOPLE_GET_AVOBJECT, objectId,
													avObject, null, Values.PEOPLE_IS_MYSELF);

										} else {

											boolean isMyFriend = false;
											AVObject theFriend = null;
											AVObject friend = null;
											String friendId = null;

											// Reads the friend list cached on the device through
											// FriendDataKeeper, not the friends field.
											ArrayList<AVObject> avObjectFriends = FriendDataKeeper
													.getSpFriendList(getActivity());

											if (avObjectFriends != null) {
												for (int i = 0; i < avObjectFriends.size(); i++) {
													AVUser friendUser = (AVUser) avObjectFriends.get(i).get("theFriend");
													if (objectId != null && !objectId.equals("")
															&& friendUser.getObjectId() != null
															&& !friendUser.getObjectId().equals("")
															&& friendUser.getObjectId().equals(objectId)) {
														theFriend = avObjectFriends.get(i).getAVObject("theFriend");
														friend = avObjectFriends.get(i);
														friendId = friendUser.getObjectId();
														isMyFriend = true;
														break;
													}
												}
											}

											// 是我的朋友
											if (isMyFriend) {
												runCallFunctionInHandler(Values.CALL_PEOPLE_GET_AVOBJECT, friendId,
														theFriend, friend, Values.PEOPLE_WITH_MY_FRIEND);
											} else {

												boolean isMySend = false;
												boolean isYouSend = false;
												AVObject friendReq = null;
												AVObject friendReqT = null;
												String friendReqId = null;

												ArrayList<AVObject> avObjects = FriendRequestDataKeeper
														.getSpFriendRequestList(getActivity());
												if (avObjects != null) {
													// Within one request row, "to" is checked before
													// "owner", and the first matching row ends the scan.
													for (int i = 0; i < avObjects.size(); i++) {
														AVUser friendUserTo = (AVUser) avObjects.get(i).get("to");

														// 是我向对方发出的请求
														if (friendUserTo != null && !friendUserTo.equals("")
																&& friendUserTo.getObjectId() != null
																&& objectId != null
																&& objectId.equals(friendUserTo.getObjectId())) {
															friendReq = avObjects.get(i);
															friendReqT = avObjects.get(i).getAVObject("to");
															friendReqId = friendUserTo.getObjectId();
															isMySend = true;
															break;
														}

														AVUser friendUserOwner = (AVUser) avObjects.get(i).get("owner");
														// 是对方向我发起的请求
														if (friendUserOwner != null && !friendUserOwner.equals("")
																&& friendUserOwner.getObjectId() != null
																&& objectId != null
																&& objectId.equals(friendUserOwner.getObjectId())) {
															friendReq = avObjects.get(i);
															friendReqT = avObjects.get(i).getAVObject("owner");
															friendReqId = friendUserOwner.getObjectId();
															isYouSend = true;
															break;
														}
													}
												}

												// The request row goes to PeopleMsgActivity as
												// "friend", and the other user's object as
												// "theFriend".
												if (isMySend) { // 向对方发送过
													runCallFunctionInHandler(Values.CALL_PEOPLE_GET_AVOBJECT,
															friendReqId, friendReqT, friendReq, Values.PEOPLE_NOT_MY_FRIEND_SEND_YOU);
												} else if (isYouSend) { // 对方向我发送过请求
													runCallFunctionInHandler(Values.CALL_PEOPLE_GET_AVOBJECT,
															friendReqId, friendReqT, friendReq, Values.PEOPLE_NOT_MY_FRIEND_SEND_ME);
												} else {
													runCallFunctionInHandler(Values.CALL_PEOPLE_GET_AVOBJECT, objectId,
															avObject, null, Values.PEOPLE_NOT_MY_FRIEND);
												}
											}

										}
									} else {
										showToastText("没有该用户！");
									}
								} else {
									showToastText("查询失败！");
								}
							}
						});

					} else if (url.contains(Global.shareUrlAll)) {
						// The group link's last path segment is used as the conversation objectId.
						String conversationId = url.substring(url.lastIndexOf("/") + 1, url.length());
						AVIMConversationQuery query = Global.getCurrentClient().getQuery();
						query.whereEqualTo("objectId", conversationId);
						query.findInBackground(new AVIMConversationQueryCallback() {
							@Override
							public void done(List<AVIMConversation> conversations, AVIMException e) {
								if (e == null) {
									if (conversations.size() > 0) {

										String objectId = AVUser.getCurrentUser().getObjectId();

										boolean isMyIn = false;
										// Sets isMyIn when the current user's id is in the member
										// list; the loop keeps going after a match.
										for (int i = 0; i < conversations.get(0).getMembers().size(); i++) {
											String memberId = conversations.get(0).getMembers().get(i);
											if (memberId.equals(objectId)) {
												isMyIn = true;
											}
										}

										// The rename applies to every occurrence of
										// "conversationId" in the JSON text, values included.
										String conStr = JSONObject
												.toJSONString(conversations.get(0))
												.replace("conversationId", "objectId");

										// 转成我能用的格式
										Conversation myConversation = new Conversation();
										// Builds a local Conversation record from the server
										// conversation: type 1, not pinned, with an empty last
										// message and the current time in milliseconds as the
										// update mark.
										myConversation.setConversationid(conversations.get(0).getConversationId());
										myConversation.setConversation(conStr);
										myConversation.setType(1);
										myConversation.setTop(false);
										myConversation.setCall(true);
										myConversation.setSaveIn(false);

										// 最后一条信息文字
										myConversation.setLastmsg("");
										myConversation.setUpdata(System.currentTimeMillis() + "");

										myConversation.setAllobjectid(JSONArray.toJSONString(""));

										myConversation.setName(conversations.get(0).getName());
										myConversation.setAvObject("");

										// 讨论组图标的获取地址
										Object iconUrl = conversations.get(0).getAttribute("profileUrl");

										if (iconUrl == null) {
											iconUrl = "";
										}
										myConversation.setIconurl(iconUrl.toString());

										Object gongGao = conversations.get(0).getAttribute("announce");
										if (gongGao != null && !gongGao.equals("")) {
											myConversation.setGongGao(gongGao.toString());
										} else {
											myConversation.setGongGao("");
										}

										Object guanliyuan = conversations.get(0).getAttribute("manager");
										if (guanliyuan != null && !guanliyuan.equals("")) {
											myConversation.setQunguanli(guanliyuan.toString());
										} else {
											myConversation.setQunguanli("");
										}
										myConversation.setQunzhu(conversations.get(0).getCreator());

										// Members get the record saved locally and go straight to
										// the group chat; non-members see the join screen, and
										// nothing is saved for them.
										if (isMyIn) {
											new ConversationDbServer(getActivity()).save(myConversation);

											Intent intent = new Intent(getActivity(), ShowMsgAllActivity.class);
											intent.putExtra("conversation", myConversation);
											startActivity(intent);

										} else {
											Intent intent = new Intent(getActivity(), AddMsgAllActivity.class);
											intent.putExtra("conversation", myConversation);
											startActivity(intent);
										}

									}

								}
							}
						});

					} else {
						Intent intent = new Intent(getActivity(), ActivityMyWebView.class);
						intent.putExtra("url", url);
						startActivity(intent);
					}

				}

			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Another screen sets this flag to ask for a refetch; it is cleared before the fetch
		// starts, so repeated resumes do not refetch.
		if (Global.isRefushPeopleFragement) {
			// updateFriendData only sends an asynchronous query, so this thread ends as soon as
			// the query is issued.
			Global.isRefushPeopleFragement = false;
			new Thread(new Runnable() {
				public void run() {
					updateFriendData();
				}
			}).start();
		}

	}

	private void initData() {
		// getResources needs the fragment to be attached when this thread runs.
		resource = getResources();

		// 省份/城市
		// province and city must line up by index: city[i] lists the cities of province[i], and
		// row 0 is the "全国" entry. The wheel dialog relies on this when it reads right[newValue]
		// and right[leftPosition].
		province = resource.getStringArray(R.array.province_item);

		// 所有下级城市,结构必须与 省份保持相同
		city = new String[][] { resource.getStringArray(R.array.quanguo), // 全国
				resource.getStringArray(R.array.beijin_province_item),
				resource.getStringArray(R.array.tianjin_province_item),
				resource.getStringArray(R.array.hebei_province_item),
				resource.getStringArray(R.array.shanxi1_province_item),
				resource.getStringArray(R.array.neimenggu_province_item),
				resource.getStringArray(R.array.liaoning_province_item),
				resource.getStringArray(R.array.jilin_province_item),
				resource.getStringArray(R.array.heilongjiang_province_item),
				resource.getStringArray(R.array.shanghai_province_item),
				resource.getStringArray(R.array.jiangsu_province_item),
				resource.getStringArray(R.array.zhejiang_province_item),
				resource.getStringArray(R.array.anhui_province_item),
				resource.getStringArray(R.array.fujian_province_item),
				resource.getStringArray(R.array.jiangxi_province_item),
				resource.getStringArray(R.array.shandong_province_item),
				resource.getStringArray(R.array.henan_province_item), resource.getStringArray(R.array.hubei_province_item),
				resource.getStringArray(R.array.hunan_province_item),
				resource.getStringArray(R.array.guangdong_province_item),
				resource.getStringArray(R.array.guangxi_province_item),
				resource.getStringArray(R.array.hainan_province_item),
				resource.getStringArray(R.array.chongqing_province_item),
				resource.getStringArray(R.array.sichuan_province_item),
				resource.getStringArray(R.array.guizhou_province_item),
				resource.getStringArray(R.array.yunnan_province_item),
				resource.getStringArray(R.array.xizang_province_item),
				resource.getStringArray(R.array.shanxi2_province_item),
				resource.getStringArray(R.array.gansu_province_item),
				resource.getStringArray(R.array.qinghai_province_item),
				resource.getStringArray(R.array.ningxia_province_item),
				resource.getStringArray(R.array.xinjiang_province_item),
				resource.getStringArray(R.array.hongkong_province_item),
				resource.getStringArray(R.array.aomen_province_item),
				resource.getStringArray(R.array.taiwan_province_item) };

	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on) {
		// Sets or clears only the translucent-status bit on the host window and leaves every other
		// flag as it was.
		Window win = getActivity().getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		// OR turns the bit on, and AND with its complement turns it off.
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	// 选城市
	private void showSelectDialog(Context context, String title, String[] left, String[][] right) {

		creatCustumDialog(6, getActivity(), "", "", "取消", "确定",
				new CustomDialog.DialogClickCallBack() {

					@Override
					public void setFlag(Boolean isFlag) {

					}
				}, left, right);
	}

	// 显示自定义格式的dialog
	public void creatCustumDialog(int flag, Context context, String title, String message, String button1, String button2,
			final CustomDialog.DialogClickCallBack dialogCallBack, final String[] left, final String[][] right) {

		// Both values are stored in static fields, so they reflect the last dialog built by any
		// instance.
		myFlag = flag;
		dialogContex = context;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		LayoutInflater inlater = LayoutInflater.from(context);
		View view = inlater.inflate(R.layout.adapter_city_custom_diaolog_new, null);

		Button bt_dalog1 = (Button) view.findViewById(R.id.city_ok_bt);
		Button bt_dalog2 = (Button) view.findViewById(R.id.city_cansel_bt);
		bt_dalog1.setText("确定");
		bt_dalog2.setText("取消");

		final WheelView wheelLeft = (WheelView) view.findViewById(R.id.city_left);
		// Five rows are visible and the wheel does not wrap past its ends.
		wheelLeft.setVisibleItems(5);
		wheelLeft.setCyclic(false);
		wheelLeft.setAdapter(new ArrayWheelAdapterLeft<String>(left));

		final WheelView wheelRight = (WheelView) view.findViewById(R.id.city_right);
		wheelRight.setVisibleItems(5);
		wheelRight.setCyclic(false);
		// The right wheel starts on row 0 of the city table, which lines up with the first
		// province entry.
		wheelRight.setAdapter(new ArrayWheelAdapterRight<String>(right[0]));

		wheelLeft.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {

				// When the left wheel moves, the right wheel is rebuilt from that province's
				// cities and centred; a row of 9 cities lands on index 4.
				wheelRight.setAdapter(new ArrayWheelAdapterRight<String>(right[newValue]));
				wheelRight.setCurrentItem(right[newValue].length / 2);

			}
		});
		wheelLeft.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
			}

			public void onScrollingFinished(WheelView wheel) {
			}
		});

		bt_dalog2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		bt_dalog1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The right wheel's index is read inside the row of the current left position, so
				// it stays in step with the rebuild above.
				int leftPosition = wheelLeft.getCurrentItem();

				String vLeft = left[leftPosition];
				String vRight = right[leftPosition][wheelRight.getCurrentItem()];

				// Writes the filters directly without mapping "不限" or "全国" to null; the search
				// methods skip those literals themselves.
				ci = vRight;
				pro = vLeft;

				changeSearch();

				dialog.dismiss();
			}
		});

		// dialog is assigned before show(), so it is set by the time either button can be clicked.
		dialog = builder.create();
		dialog.setView(view, 0, 0, 0, 0);
		dialog.show();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Switches the pager page and the header mode together; index 0 is the circle tab and any
	 * other index is the friend tab.
	 */
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			// The page changes before the header, and isChange is updated right after, so the next
			// header-button tap uses the new mode.
			viewPager.setCurrentItem(index);
			if (index == 0) {
				changeCircle();
				isChange = true;
			} else {
				changeFriend();
				isChange = false;
				if (isFirstPeopleClick) {
					updateFriendData();
				}
			}
		}
	}

	/**
	 * ViewPager的 Adapter
	 */
	public class MyPagerAdapter extends PagerAdapter {
		public List<View> mListViews;

		/**
		 * Wires both pages once: the friend list header, footer, alphabet bar and click handlers,
		 * then the circle list, its pull-to-refresh, the loading dialog and the first circle
		 * query.
		 */
		public MyPagerAdapter(List<View> mListViews) {

			// 字母索引条
			m_asb = (AlphabetScrollBar2) mListViews.get(1).findViewById(R.id.alphabetscrollbar);

			// 根据手指滑动alpha点来显示弹出的大字母提示
			m_letterNotice = (TextView) mListViews.get(1).findViewById(R.id.pb_letter_notice);

			// 设置手指滑动alphabet的相关参数
			m_asb.setOnTouchBarListener(new ScrollBarListener());

			// 设置屏幕中间弹出的字母提示TextView
			m_asb.setTextView(m_letterNotice);

			// 联系人列表
			m_contactslist = (ListView) mListViews.get(1).findViewById(R.id.pb_listvew);

			inflater = LayoutInflater.from(getActivity());

			// Header row with the user's own card and the new friend, message and all-messages
			// shortcuts.
			layoutHeadView = (LinearLayout) inflater.inflate(R.layout.item_friend_top_list, null);

			layoutNewFriend = (LinearLayout) layoutHeadView.findViewById(R.id.layoutNewFriend);

			layoutZhiMaiMS = (LinearLayout) layoutHeadView.findViewById(R.id.layoutZhiMaiMS);

			layoutAllMsg = (LinearLayout) layoutHeadView.findViewById(R.id.layoutAllMsg);

			layoutButtonView = (LinearLayout) inflater.inflate(R.layout.item_friend_button_list, null);

			textViewFriendCount = (TextView) layoutButtonView.findViewById(R.id.textViewFriendCount);

			View layoutMyself = layoutHeadView.findViewById(R.id.layoutMyself);

			// 最上面，头像
			RoundedImageView imageViewFriendIcon = (RoundedImageView) layoutHeadView
					.findViewById(R.id.imageViewFriendIcon);

			// 最上面，是否是vip
			ImageView imageViewFriendVip = (ImageView) layoutHeadView.findViewById(R.id.imageViewFriendVip);
			TextView contacts_name = (TextView) layoutHeadView.findViewById(R.id.contacts_name);
			TextView contacts_sn = (TextView) layoutHeadView.findViewById(R.id.contacts_sn);
			TextView contacts_number = (TextView) layoutHeadView.findViewById(R.id.contacts_number);

			// 新朋友提示点
			imageViewNewPeoplePoint = (ImageView) layoutHeadView.findViewById(R.id.imageViewNewPeoplePoint);

			String sn = "";
			// Uses a 150 by 150 thumbnail when the profile file exists; otherwise the default icon
			// is shown.
			AVFile profile = AVUser.getCurrentUser().getAVFile("profile");
			String iconUrl = null;
			if (profile != null) {
				iconUrl = profile.getThumbnailUrl(false, 150, 150);
			}

			boolean isVip = AVUser.getCurrentUser().getBoolean("vip");

			if (AVUser.getCurrentUser().getAVObject("company") != null) {
				sn = AVUser.getCurrentUser().getAVObject("company").getString("sn");
			}

			// 城市/好友朋友显示的是城市，不是地址
			String city = AVUser.getCurrentUser().getString("city");
			if (city == null) {
				city = "";
			}

			String fAddress = AVUser.getCurrentUser().getString("province");
			if (fAddress == null) {
				fAddress = "";
			}

			if (!TextUtils.isEmpty(iconUrl)) {
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.showImageOnLoading(R.drawable.fragment_people_back_list_icon)
						.showImageOnFail(R.drawable.fragment_people_back_list_icon)
						.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
				ImageLoader.getInstance().displayImage(iconUrl, imageViewFriendIcon);
			} else {
				imageViewFriendIcon.setImageResource(R.drawable.fragment_people_back_list_icon);
			}

			if (isVip) {
				contacts_name.setTextColor(getActivity().getResources().getColor(R.color.vip_name_color));
				imageViewFriendVip.setVisibility(View.VISIBLE);
			} else {
				contacts_name.setTextColor(getActivity().getResources().getColor(R.color.list_first_color));
				imageViewFriendVip.setVisibility(View.GONE);
			}

			// Falls back to the "zm" field when no name is set.
			String userName = AVUser.getCurrentUser().getString("name");
			if (userName == null) {
				userName = AVUser.getCurrentUser().getString("zm");
			}

			contacts_name.setText(userName);

			if (sn != null && !sn.equals("")) {
				contacts_sn.setVisibility(View.VISIBLE);
				contacts_sn.setText(sn);
			} else {
				contacts_sn.setVisibility(View.GONE);
			}

			// Province and city are joined with no separator, so "P" and "C" show as "PC".
			contacts_number.setText(fAddress + city);

			// The header takes list position 0, so friend i sits at position i + 1; the click
			// handler and the alphabet jump both correct for this.
			m_contactslist.addHeaderView(layoutHeadView);
			m_contactslist.addFooterView(layoutButtonView);

			// friends is usually empty at this point, so the alphabet bar stays hidden until
			// CALL_UPDATA_FRIEND_UI shows it.
			m_listadapter = new ListAdapter(getActivity(), friends);
			m_contactslist.setAdapter(m_listadapter);
			if (friends != null && friends.size() > 0) {
				m_asb.setVisibility(View.VISIBLE);
			} else {
				m_asb.setVisibility(View.GONE);
			}

			// Opens the user's own profile, passing the current user as both theFriend and friend,
			// with the self relationship code.
			layoutMyself.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), PeopleMsgActivity.class);
					intent.putExtra("objectId", AVUser.getCurrentUser().getObjectId());
					intent.putExtra("theFriend", AVUser.getCurrentUser());
					intent.putExtra("friend", AVUser.getCurrentUser());

					// 朋友关系
					intent.putExtra("pepleBetween", Values.PEOPLE_IS_MYSELF);
					startActivityForResult(intent, Values.REQ_FOR_PEOPLE_SET);
				}
			});

			layoutAllMsg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), ShowMyAllMsgListActivity.class);
					startActivity(intent);
				}
			});

			layoutNewFriend.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Intent intent = new Intent(getActivity(), NewFriendActivity.class);
					startActivityForResult(intent, Values.REQ_FOR_PEOPLE_SET);
				}
			});

			layoutZhiMaiMS.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Intent intent = new Intent(getActivity(), ShowMsgActivity.class);
					intent.putExtra("isAppUser", true);
					startActivity(intent);

				}
			});

			m_contactslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					// 第一项是列表头
					if ((position - 1) < 0 || (position - 1) >= friends.size()) {
						return;
					}

					// Indexes the fragment's friends field, which call() keeps in the same order
					// as the adapter's clone. With 5 friends, position 6 is the footer, and the
					// bound check above returns for it.
					AVObject avObject = friends.get(position - 1);

					// Any failure while building the intent is swallowed, and the tap does
					// nothing.
					try {
						Intent intent = new Intent(getActivity(), PeopleMsgActivity.class);
						intent.putExtra("objectId", avObject.getAVObject("theFriend").getObjectId());
						intent.putExtra("theFriend", avObject.getAVObject("theFriend"));
						intent.putExtra("friend", avObject);

						// 朋友关系
						intent.putExtra("pepleBetween", Values.PEOPLE_WITH_MY_FRIEND);
						startActivityForResult(intent, Values.REQ_FOR_PEOPLE_SET);

					} catch (Exception e) {

					}

				}
			});

			circleView = mListViews.get(0);
			refreshView = (PullToRefreshView) mListViews.get(0).findViewById(R.id.refreshView);
			myListView = (ListView) mListViews.get(0).findViewById(R.id.myListView);

			circleAdapter = new CricleAdapter(getActivity());
			myListView.setAdapter(circleAdapter);

			myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					AVObject avObject;
					String myId;
					String objectId;
					try {
						// The circle list has no header views, so position maps directly into
						// circleLists.
						avObject = circleLists.get(position);
						myId = AVUser.getCurrentUser().getObjectId();
						objectId = avObject.getObjectId();

					} catch (Exception e) {
						return;
					}
					// Tag rows are built locally and never saved, so they have no objectId, and
					// taps on them end here.
					if (objectId == null || objectId.equals("")) {
						return;
					}

					// 是自己
					if (myId.equals(objectId)) {
						runCallFunctionInHandler(Values.CALL_PEOPLE_GET_AVOBJECT, objectId, avObject, null, Values.PEOPLE_IS_MYSELF);

					} else {

						boolean isMyFriend = false;
						AVObject theFriend = null;
						AVObject friend = null;
						String friendId = null;

						try {
							// Same classification as the QR path, but wrapped in try blocks, so a
							// broken cache entry ends the scan and the user falls through to the
							// stranger case.
							ArrayList<AVObject> avObjectFriends = FriendDataKeeper.getSpFriendList(getActivity());
							if (avObjectFriends != null && avObjectFriends.size() > 0) {
								for (int i = 0; i < avObjectFriends.size(); i++) {

									AVUser friendUser = (AVUser) avObjectFriends.get(i).get("theFriend");
									if (objectId != null && !objectId.equals("") && friendUser.getObjectId() != null
											&& !friendUser.getObjectId().equals("")
											&& friendUser.getObjectId().equals(objectId)) {
										theFriend = avObjectFriends.get(i).getAVObject("theFriend");
										friend = avObjectFriends.get(i);
										friendId = friendUser.getObjectId();

										isMyFriend = true;
										break;
									}
								}
							}
						} catch (Exception e) {
						}

						// 是我的朋友
						if (isMyFriend) {
							runCallFunctionInHandler(Values.CALL_PEOPLE_GET_AVOBJECT, friendId, theFriend, friend, Values.PEOPLE_WITH_MY_FRIEND);

						} else {

							boolean isMySend = false;
							boolean isYouSend = false;
							AVObject friendReq = null;
							AVObject friendReqT = null;
							String friendReqId = null;

							try {
								ArrayList<AVObject> avObjects = FriendRequestDataKeeper.getSpFriendRequestList(getActivity());
								if (avObjects != null && avObjects.size() > 0) {
									for (int i = 0; i < avObjects.size(); i++) {

										// getAVUser is used here, where the QR path casts the
										// value of get.
										AVUser friendUserTo = avObjects.get(i).getAVUser("to");

										// 是我向对方发出的请求
										if (friendUserTo != null && friendUserTo.getObjectId() != null && objectId != null
												&& objectId.equals(friendUserTo.getObjectId())) {
											friendReq = avObjects.get(i);
											friendReqT = avObjects.get(i).getAVObject("to");
											friendReqId = friendUserTo.getObjectId();
											isMySend = true;
											break;
										}

										AVUser friendUserOwner = avObjects.get(i).getAVUser("owner");

										// 是对方向我发起的请求
										if (friendUserOwner != null && friendUserOwner.getObjectId() != null && objectId != null
												&& objectId.equals(friendUserOwner.getObjectId())) {
											friendReq = avObjects.get(i);
											friendReqT = avObjects.get(i).getAVObject("owner");
											friendReqId = friendUserOwner.getObjectId();
											isYouSend = true;
											break;
										}
									}
								}
							} catch (Exception e) {
							}

							if (isMySend) { // 向对方发送过
								runCallFunctionInHandler(Values.CALL_PEOPLE_GET_AVOBJECT, friendReqId, friendReqT, friendReq, Values.PEOPLE_NOT_MY_FRIEND_SEND_YOU);

							} else if (isYouSend) { // 对方向我发送过请求
								runCallFunctionInHandler(Values.CALL_PEOPLE_GET_AVOBJECT, friendReqId, friendReqT, friendReq, Values.PEOPLE_NOT_MY_FRIEND_SEND_ME);

							} else {
								runCallFunctionInHandler(Values.CALL_PEOPLE_GET_AVOBJECT, objectId, avObject, null, Values.PEOPLE_NOT_MY_FRIEND);
							}
						}
					}

				}
			});

			refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
				@Override
				public void onHeaderRefresh(PullToRefreshView view) {
					// A pull from the top restarts the ladder at stage 1 with the first page.
					page = 1;
					isFullSearch = false;
					isCitySearch = false;
					isProSearch = false;

					// When the global flag is set, the profile is re-read, which replaces any city
					// or company chosen in the dialogs; the flag is cleared either way.
					if (Global.isCompanyOrLocationChanged) {
						initCircleData();

					} else {

						if (pro == null && ci == null && company == null) {
							circleLists = new ArrayList<AVObject>();
							searchOtherComLits();
						} else {
							searchTopList();
						}
					}

					Global.isCompanyOrLocationChanged = false;
				}
			});

			refreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
				@Override
				public void onFooterRefresh(PullToRefreshView view) {

					// 追加
					if (!isFullSearch) {
						// Flags change only in query callbacks, so while isFullSearch is false
						// none of the branches below match and only this query is sent.
						searchTopList();
					}
					// Once past stage 1, the first flag still unset picks the next stage: city,
					// then province, then the last stage.
					if (isFullSearch && !isCitySearch) {
						searchOtherCityList();
					} else if (isFullSearch && isCitySearch && !isProSearch) {
						searchOtherProList();
					} else if (isFullSearch && isCitySearch && isProSearch) {
						searchOtherComLits();
					}
				}
			});

			// view here is the fragment's root field set in onCreateView, which already holds the
			// inflated layout.
			showLoadingDialog(view);

			// The first circle query runs from the constructor, while the fragment's view is being
			// built.
			initCircleData();

			// Assigned last; the pager reads it only after setAdapter, which happens after this
			// constructor returns.
			this.mListViews = mListViews;

		}

		/**
		 * Pages are kept in listViews and only detached here, so the same view objects are added
		 * again later.
		 */
		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(mListViews.get(arg1));
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		/**
		 * Adds the page at index 0 and returns the view itself as the page key, which
		 * isViewFromObject compares by identity.
		 */
		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(mListViews.get(arg1), 0);
			return mListViews.get(arg1);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// A page matches its key only when it is the same view object.
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		/**
		 * No pager state is saved, and restoreState ignores what it receives.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}
	}

	/**
	 * 手指触碰alphabet的时候的动作监听器
	 */
	private class ScrollBarListener implements AlphabetScrollBar2.OnTouchBarListener {

		/**
		 * Scans friends from the top and jumps to the first one whose initial matches the touched
		 * letter.
		 */
		@Override
		public void onTouch(String letter) {
			// Linear scan; because friends is sorted by initial, the first match is the start of
			// that section.
			for (int i = 0; i < friends.size(); i++) {

				AVObject friendUser = null;
				try {
					friendUser = friends.get(i).getAVObject("theFriend");
				} catch (Exception e) {

				}

				String fname = "";
				if (friendUser != null) {
					fname = friendUser.getString("name");
				}

				if (fname == null) {
					fname = friendUser.getString("zm");
				}

				if (fname.length() > 0 && Utils.isPinYinAndZiMu(fname)) {
					// Example: letter "B" matches the first friend whose first pinyin spell starts
					// with b, in either case.
					if (PinyinUtils.getFirstSpell(fname).substring(0, 1).compareToIgnoreCase(letter) == 0) {
						// Adds the header count so the jump lands on the friend row, not on the
						// header.
						m_contactslist.setSelection(i + m_contactslist.getHeaderViewsCount());
						return;
					}
				} else {
					if ("#".compareToIgnoreCase(letter) == 0) {
						m_contactslist.setSelection(i + m_contactslist.getHeaderViewsCount());
						return;
					}
				}
			}
		}

	}

	/**
	 * Draws friend rows with a letter header on each row whose initial differs from the previous
	 * row's.
	 */
	public class ListAdapter extends BaseAdapter {

		private LayoutInflater m_inflater;
		private ArrayList<AVObject> friends;
		private Context context;

		public ListAdapter(Context context, ArrayList<AVObject> friends) {
			m_inflater = LayoutInflater.from(context);
			this.friends = friends;
			this.context = context;
		}

		public void updateListView(ArrayList<AVObject> friends) {
			// The shallow clone gives the adapter its own list while sharing the AVObject elements
			// with the fragment.
			this.friends = (ArrayList<AVObject>) friends.clone();
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A null list shows as empty.
			return friends == null ? 0 : friends.size();
		}

		@Override
		public Object getItem(int position) {
			return friends.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled view with no holder tag is inflated again, so a holder always comes from
			// this adapter's layout.
			if (convertView == null || convertView.getTag() == null) {
				holder = new ViewHolder();
				convertView = m_inflater.inflate(R.layout.item_friend_list, null);

				holder.viewLine = convertView.findViewById(R.id.viewLine);
				holder.letterTag = (TextView) convertView.findViewById(R.id.pb_item_LetterTag);
				holder.contacts_sn = (TextView) convertView.findViewById(R.id.contacts_sn);
				holder.imageViewFriendVip = (ImageView) convertView.findViewById(R.id.imageViewFriendVip);
				holder.name = (TextView) convertView.findViewById(R.id.contacts_name);
				holder.number = (TextView) convertView.findViewById(R.id.contacts_number);
				holder.imageViewFriendIcon = (ImageView) convertView.findViewById(R.id.imageViewFriendIcon);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The previous-row lookup below reads theFriend without a null check; this row's own
			// fields are null-checked.
			AVObject theFriend = friends.get(position).getAVObject("theFriend");

			String fname = "";
			String fAddress = "";
			String sn = "";

			String city = "";

			boolean isVip = false;
			String iconUrl = null;

			if (theFriend != null) {
				fname = theFriend.getString("name");

				if (fname == null) {
					fname = theFriend.getString("zm");
				}

				fAddress = theFriend.getString("province");
				if (fAddress == null) {
					fAddress = "";
				}

				city = theFriend.getString("city");
				if (city == null) {
					city = "";
				}

				if (theFriend.getAVObject("company") != null)
					sn = theFriend.getAVObject("company").getString("sn");
				isVip = theFriend.getBoolean("vip");

				AVFile profile = theFriend.getAVFile("profile");
				if (profile != null) {
					iconUrl = profile.getThumbnailUrl(false, 150, 150);
				}
			}

			holder.name.setText(fname);
			holder.number.setText(fAddress + city);

			if (!TextUtils.isEmpty(iconUrl)) {
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.showImageOnLoading(R.drawable.fragment_people_back_list_icon)
						.showImageOnFail(R.drawable.fragment_people_back_list_icon)
						.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
				ImageLoader.getInstance().displayImage(iconUrl, holder.imageViewFriendIcon, options);
			} else {
				holder.imageViewFriendIcon.setImageResource(R.drawable.fragment_people_back_list_icon);
			}

			if (isVip) {
				holder.imageViewFriendVip.setVisibility(View.VISIBLE);
				holder.name.setTextColor(context.getResources().getColor(R.color.vip_name_color));
			} else {
				holder.imageViewFriendVip.setVisibility(View.GONE);
				holder.name.setTextColor(context.getResources().getColor(R.color.list_first_color));
			}

			if (sn != null && !sn.equals("")) {
				holder.contacts_sn.setVisibility(View.VISIBLE);
				holder.contacts_sn.setText(sn);
			} else {
				holder.contacts_sn.setVisibility(View.GONE);
			}

			String firstLetter;
			// Names that fail the pinyin-or-letter check fall under "#"; the sort places them last
			// as "~".
			if (fname.length() > 0 && Utils.isPinYinAndZiMu(fname)) {
				firstLetter = PinyinUtils.getFirstSpell(fname).substring(0, 1).toUpperCase();
			} else {
				firstLetter = "#";
			}

			// Row 0 always shows its letter header.
			if (position == 0) {

				// 第一个要显示
				holder.letterTag.setVisibility(View.VISIBLE);
				holder.letterTag.setText(firstLetter);
				holder.viewLine.setVisibility(View.VISIBLE);

			} else {

				// For rows "An", "Ai", "Bo", the header shows A on row 0, is hidden on row 1 and
				// shows B on row 2.
				AVObject upFriend = friends.get(position - 1).getAVObject("theFriend");

				String fupname = upFriend.getString("name");

				if (fupname == null) {
					fupname = upFriend.getString("zm");
				}

				String firstLetterPre;
				if (fupname.length() > 0 && Utils.isPinYinAndZiMu(fupname)) {
					firstLetterPre = PinyinUtils.getFirstSpell(fupname).substring(0, 1).toUpperCase();
				} else {
					firstLetterPre = "#";
				}

				// Equal initials hide both the letter tag and the divider line.
				if (firstLetter.equals(firstLetterPre)) {
					holder.letterTag.setVisibility(View.GONE);
					holder.viewLine.setVisibility(View.GONE);
				} else {

					holder.letterTag.setVisibility(View.VISIBLE);
					holder.letterTag.setText(firstLetter);
					holder.viewLine.setVisibility(View.VISIBLE);
				}
			}

			return convertView;
		}

		/**
		 * Holds the row's child views so a recycled row skips findViewById.
		 */
		class ViewHolder {
			TextView letterTag;
			TextView name;
			TextView number;
			TextView contacts_sn;
			View viewLine;
			ImageView imageViewFriendVip;
			ImageView imageViewFriendIcon;
		}
	}

	/**
	 * 实现字母比较接口可自定义比较规则
	 */
	public class ComparatorPY implements Comparator<AVObject> {
		/**
		 * Compares only the uppercase first pinyin letter. Names failing the check become "~",
		 * which sorts after every letter. Equal initials return 0, and Collections.sort is stable,
		 * so same-letter friends keep the updatedAt-descending order of the query.
		 */
		@Override
		public int compare(AVObject lhs, AVObject rhs) {

			String str1 = "";
			String str2 = "";

			// "~" remains the name when reading theFriend throws, so such rows sort to the end.
			String namelhs = "~";

			try {
				namelhs = lhs.getAVObject("theFriend").getString("name");
				if (namelhs == null) {
					namelhs = lhs.getAVObject("theFriend").getString("zm");
				}
			} catch (Exception e) {

			}

			String namerhs = "~";
			try {
				namerhs = rhs.getAVObject("theFriend").getString("name");
				if (namerhs == null) {
					namerhs = rhs.getAVObject("theFriend").getString("zm");
				}
			} catch (Exception e) {
			}

			// If the pinyin step throws, the initial stays "", which sorts ahead of every letter.
			try {

				if (Utils.isPinYinAndZiMu(namelhs)) {
					str1 = PinyinUtils.getFirstSpell(namelhs).substring(0, 1).toUpperCase();
				} else {
					str1 = "~";
				}

				if (Utils.isPinYinAndZiMu(namerhs)) {
					str2 = PinyinUtils.getFirstSpell(namerhs).substring(0, 1).toUpperCase();
				} else {
					str2 = "~";
				}

			} catch (Exception e) {

			}
			// Case-insensitive compare of single-character initials.
			return str1.compareToIgnoreCase(str2);
		}
	}

	/**
	 * 接收城市选择结果
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// Runs on the thread that created the fragment, and receives the city popup's result.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// 选择城市的点击确定
			if (msg.what == Values.SELECT_CITY_RESULT) {

				// The popup sends a String array with the province at index 0 and the city at
				// index 1.
				String[] results = (String[]) msg.obj;

				// Both filters are set before changeSearch, because it reads them to choose
				// between stage 1 and the last stage.
				ci = results[1];
				pro = results[0];

				changeSearch();
			}

		}
	};

}
