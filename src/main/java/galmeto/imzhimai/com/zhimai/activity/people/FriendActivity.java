/*
 * Shows the signed-in user's friend list, sorted by the first pinyin letter of each name, with the
 * user's own row pinned at the top, a text filter and an alphabet scroll bar. Friends are loaded
 * from FriendDBHelper, sorted with ComparatorPY on worker or event threads, and kept in oldFriends
 * as the full snapshot. friendList holds what is on screen, either that snapshot or the search
 * results. Each change ends with CALL_UPDATA_FRIEND_UI, which call() handles by adding the owner
 * row, updating the count and handing a copy to FriendAdapter. Database update events reload and
 * re-sort the list the same way.
 */
package galmeto.imzhimai.com.zhimai.activity.people;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVUser;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import galmeto.imzhimai.com.zhimai.Global;
import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.BaseActivity;
import galmeto.imzhimai.com.zhimai.adapter.FriendAdapter;
import galmeto.imzhimai.com.zhimai.addfans.util.PreferenceManage;
import galmeto.imzhimai.com.zhimai.commen.Values;
import galmeto.imzhimai.com.zhimai.db.greendao.Friend;
import galmeto.imzhimai.com.zhimai.db.greendao.FriendDBHelper;
import galmeto.imzhimai.com.zhimai.events.FriendDBUpdateEvent;
import galmeto.imzhimai.com.zhimai.events.FriendRequestDBUpdateEvent;
import galmeto.imzhimai.com.zhimai.utils.Utils;
import galmeto.imzhimai.com.zhimai.utils.company.PinyinUtils;
import galmeto.imzhimai.com.zhimai.view.company.AlphabetScrollBar2;

public class FriendActivity extends BaseActivity {

	private Context mContext = this;
	private LayoutInflater inflater;

	/**
	 * Full sorted snapshot of friends from the database, without the owner row; search filters it
	 * and clearing the search restores from it.
	 */
	private ArrayList<Friend> oldFriends = new ArrayList<Friend>();
	/**
	 * The list currently shown, either the full list plus the owner row or the search results;
	 * list positions and scroll-bar indexes refer to it.
	 */
	private ArrayList<Friend> friendList = new ArrayList<Friend>();
	/**
	 * Separate list object passed to the adapter, so later changes to friendList do not alter the
	 * adapter's list until the next refresh.
	 */
	private ArrayList<Friend> showFriends;
	/**
	 * Row for the signed-in user, built from AVUser fields in onCreate; friendIsNull set to true
	 * marks it as the owner row.
	 */
	private Friend myOwner = new Friend();
	private LinearLayout layoutButtonView;
	private TextView textViewFriendCount;

	private FriendAdapter friendAdapter;
	private ListView myListView;
	private View layoutSearchPeople;
	private EditText editTextSearch;

	
	private AlphabetScrollBar2 m_asb;
	private TextView m_letterNotice; 
	
	private Context ctx = this;
	private FriendDBHelper friendDBHelper;

	/**
	 * True while the search box holds non-blank text; then the owner row is not inserted and
	 * position 0 is an ordinary result.
	 */
	private boolean isSearch = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend);

		findViews();
		addAction();
		EventBus.getDefault().register(this);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}

		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		// enable status bar tint
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.main_color);

		myOwner.setObjId(AVUser.getCurrentUser().getObjectId());
		if (AVUser.getCurrentUser().getAVFile("profile") != null) {
			myOwner.setUrl(AVUser.getCurrentUser().getAVFile("profile").getUrl());
		} else {
			myOwner.setUrl("");
		}
		myOwner.setFriendObjId("");
		myOwner.setProvince("");
		myOwner.setCity("");
		myOwner.setName(AVUser.getCurrentUser().getString("name"));
		myOwner.setSn("");
		myOwner.setVl(AVUser.getCurrentUser().getInt("vl"));
		// This flag is how searchFriend and the scroll bar tell the owner row apart from real
		// friends and skip it.
		myOwner.setFriendIsNull(true);
		myOwner.setVip(AVUser.getCurrentUser().getBoolean("vip"));
		myOwner.setZm(AVUser.getCurrentUser().getString("zm"));

		friendDBHelper = FriendDBHelper.getInstance(this);
		// First load runs on the main thread and shows the stored order right away, before sorting
		// and before the owner row is added.
		friendList = (ArrayList<Friend>) friendDBHelper.loadAll();
		oldFriends = (ArrayList<Friend>) friendList.clone();
		friendAdapter.updateListView(friendList);

		// Reloads and sorts off the main thread, then asks for the UI refresh that adds the owner
		// row and the count.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					friendList = (ArrayList<Friend>) friendDBHelper.loadAll();
					// With no stored friends the thread returns before the refresh, so the owner
					// row is not added by this path.
					if (friendList == null || friendList.size() <= 0) {
						return;
					}
					Collections.sort(friendList, new ComparatorPY());
					oldFriends = (ArrayList<Friend>) friendList.clone();
					runCallFunctionInHandler(Values.CALL_UPDATA_FRIEND_UI);
				} catch (Exception e) {
				}

			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void call(int callID, Object... args) {
		// Runs for the refresh ID used across this activity; the count is read before the owner
		// row is inserted, so 5 friends show "5位好友" over 6 rows.
		if (callID == Values.CALL_UPDATA_FRIEND_UI) {
			
			if (friendList == null || friendList.size() <=0){
				m_asb.setVisibility(View.GONE);
			}else{
				m_asb.setVisibility(View.VISIBLE);
			}
			
			textViewFriendCount.setText(friendList.size() + "位好友");
			// The contains check stops a second owner row when the refresh runs again on the same
			// list, for example after clearing a search.
			if (!isSearch && !friendList.contains(myOwner)) {
				friendList.add(0, myOwner);
			}

			showFriends = new ArrayList<Friend>();
			showFriends = (ArrayList<Friend>) friendList.clone();
			friendAdapter.updateListView(showFriends);
			friendAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void findViews() {
		initHead();
		setTitle("我的好友");
		inflater = LayoutInflater.from(this);
		// Footer row that shows the friend count; it is inflated separately and added below the
		// list items.
		layoutButtonView = (LinearLayout) inflater.inflate(R.layout.item_friend_button_list, null);
		textViewFriendCount = (TextView) layoutButtonView.findViewById(R.id.textViewFriendCount);

		layoutSearchPeople = findViewById(R.id.layoutSearchPeople);
		editTextSearch = (EditText) findViewById(R.id.editTextSearch);
		
		m_asb = (AlphabetScrollBar2) this.findViewById(R.id.alphabetscrollbar);
		m_letterNotice = (TextView) this.findViewById(R.id.pb_letter_notice);
		// Touching a letter on the bar jumps the list to the first friend whose name starts with
		// that letter.
		m_asb.setOnTouchBarListener(new ScrollBarListener());
		m_asb.setTextView(m_letterNotice);
		
		myListView = (ListView) findViewById(R.id.myListView);
		myListView.addFooterView(layoutButtonView);

		friendAdapter = new FriendAdapter(this);

		myListView.setAdapter(friendAdapter);
	}

	@Override
	public void addAction() {
		addBackAction();

		layoutSearchPeople.setOnClickListener(this);
		layoutButtonView.setOnClickListener(this);

		editTextSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any non-blank text filters the list and hides the letter bar, because search
				// results are not grouped by letter.
				if (!"".equals(s.toString().trim())) {
					searchFriend(s.toString().trim());
					m_asb.setVisibility(View.GONE);
					isSearch = true;
				} else {
					m_asb.setVisibility(View.VISIBLE);
					// Clearing the box restores the full list from the snapshot and triggers the
					// refresh that puts the owner row back; when the snapshot is empty the current
					// list is left as it is.
					if (oldFriends == null || oldFriends.size() <= 0) {

					} else {
						friendList = new ArrayList<Friend>();
						friendList = (ArrayList<Friend>) oldFriends.clone();
						
						isSearch = false;
						runCallFunctionInHandler(Values.CALL_UPDATA_FRIEND_UI);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Outside search, position 0 is the owner row, so it opens the user's own profile
				// by the current user's id.
				if (position == 0 && !isSearch) {
					Intent intent = new Intent(FriendActivity.this, PeopleMsgActivity.class);
					intent.putExtra("userId", AVUser.getCurrentUser().getObjectId());
					startActivityForResult(intent, Values.REQ_FOR_PEOPLE_SET);
				} else {
					if (friendList == null || friendList.size() == 0) {

					} else {
						// Other positions index friendList directly and open the profile of that
						// friend's friendObjId.
						Friend friend = friendList.get(position);
						Intent intent = new Intent(FriendActivity.this, PeopleMsgActivity.class);
						intent.putExtra("userId", friend.getFriendObjId());
						startActivityForResult(intent, Values.REQ_FOR_PEOPLE_SET);
					}
				}
			}
		});

	}

	@Override
	public void onClick(final View v) {
		// Only the search-people row is handled here; it opens the screen for adding people.
		if (v == layoutSearchPeople) {
			Intent intent = new Intent(this, AddPeopleActivity.class);
			startActivityForResult(intent, Values.REQ_FOR_PEOPLE_SET);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When the global flag is set, it is cleared on a background task; nothing else is
		// reloaded here.
		if (Global.isUpDataFriend) {
			new AsyncTask<Integer, Integer, Integer>() {
				@Override
				protected Integer doInBackground(Integer... params) {
					Global.isUpDataFriend = false;
					return null;
				}
			}.execute();
		}
		AVAnalytics.onResume(this);

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

	}

	/**
	 * Builds a new friendList from oldFriends, skipping the owner row and trying three matches in
	 * turn, each ending at the first success: name substring, full pinyin, then the pinyin
	 * initials. For input "Li", a name containing "Li" matches first; otherwise "li" is looked for
	 * in the pinyin strings.
	 */
	public void searchFriend(String searchStr) {
		friendList = new ArrayList<Friend>();
		for (int i = 0; i < oldFriends.size(); i++) {
			if (oldFriends.get(i).getFriendIsNull()) {
				continue;
			}
			String name = oldFriends.get(i).getName();
			if (name != null && name.contains(searchStr)) {
				friendList.add(oldFriends.get(i));
				continue;
			}
			if (name == null || "".equals(name)) {
				continue;
			}
			String nameAllPin = PinyinUtils.getPingYin(name);
			// Only the pinyin comparisons use the lowercased query; the name check above uses the
			// text as typed.
			String searchStr2 = exChange(searchStr);
			if (nameAllPin.contains(searchStr2)) {
				friendList.add(oldFriends.get(i));
				continue;
			}
			String nameFirstPin = PinyinUtils.getFirstSpell(name);
			if (nameFirstPin.contains(searchStr2)) {
				friendList.add(oldFriends.get(i));
				continue;
			}
		}
		runCallFunctionInHandler(Values.CALL_UPDATA_FRIEND_UI);
	}

	/**
	 * Sorts and snapshots the current friendList, refreshes the UI, then stores the list; on
	 * success it sets "iscache" to "1", and on failure it deletes every stored friend.
	 */
	public void saveData() {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					Collections.sort(friendList, new ComparatorPY());
					oldFriends = (ArrayList<Friend>) friendList.clone();
					runCallFunctionInHandler(Values.CALL_UPDATA_FRIEND_UI);
					try {
						friendDBHelper.saveFriendLists(friendList);
						PreferenceManage.put("iscache", "1");
					} catch (Exception e) {
						friendDBHelper.deleteAllFriend();
					}
				} catch (Exception e) {

				}
			}
		};
		new Thread(runnable).start();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(FriendRequestDBUpdateEvent event) {
		if (event.getMsg().equals("notifyrefresh")) {
			// run() is called directly rather than start(), so the reload, sort and refresh
			// request all happen on the main thread while the event is handled, and only when the
			// message is "notifyrefresh".
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						friendList = (ArrayList<Friend>) friendDBHelper.loadAll();
						if (friendList == null) {
							return;
						}

						Collections.sort(friendList, new ComparatorPY());
						oldFriends = (ArrayList<Friend>) friendList.clone();
						runCallFunctionInHandler(Values.CALL_UPDATA_FRIEND_UI);
					} catch (Exception e) {

					}

				}
			}).run();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(FriendDBUpdateEvent event) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					friendList = (ArrayList<Friend>) friendDBHelper.loadAll();
					if (friendList == null) {
						return;
					}

					Collections.sort(friendList, new ComparatorPY());
					oldFriends = (ArrayList<Friend>) friendList.clone();
					runCallFunctionInHandler(Values.CALL_UPDATA_FRIEND_UI);
				} catch (Exception e) {

				}

			}
		}).run();
	}

	/**
	 * Lowercases upper-case letters and keeps all other characters; "ZhangS" becomes "zhangs", and
	 * null or empty input gives "".
	 */
	public String exChange(String str) {
		StringBuffer sb = new StringBuffer();
		if (str != null && !str.equals("")) {
			for (int i = 0; i < str.length(); i++) {
				char c = str.charAt(i);
				if (Character.isUpperCase(c)) {
					sb.append(Character.toLowerCase(c));
				} else {
					sb.append(c);
				}
			}
		}
		return sb.toString();
	}

	@Override
	public void onPause() {
		super.onPause();
		AVAnalytics.onPause(this);
	}

	/**
	 * Scans friendList in display order, so the index it finds can be passed straight to
	 * setSelection, with the owner row at 0 skipped.
	 */
	private class ScrollBarListener implements AlphabetScrollBar2.OnTouchBarListener {
	
		@Override
		public void onTouch(String letter) {
			
			for (int i = 0; i < friendList.size(); i++) {
				if(friendList.get(i).getFriendIsNull()){
				 	  continue;
				  }
				Friend friend = friendList.get(i);
				String fname = "";
				if (friend != null)
					fname = friend.getName();
				
				// A friend with no name falls back to the zm field for its letter.
				if (fname == null)
					fname = friend.getZm();
				
				// Names that fail isPinYinAndZiMu, or are empty, go in the "#" group, so touching
				// "#" jumps to the first such friend.
				if (fname.length() > 0 && Utils.isPinYinAndZiMu(fname)) {
					
					if( PinyinUtils.getFirstSpell(fname).substring(0, 1).compareToIgnoreCase(letter) == 0){
						myListView.setSelection(i);
						break;
					}
					
				} else {
					if( "#".compareToIgnoreCase(letter) == 0)
					{
						myListView.setSelection(i);
						break;
					}
				}
			}
		}
	}

	/**
	 * Orders friends only by the upper-cased first letter of their pinyin initials, so friends
	 * with the same letter keep no set order among themselves.
	 */
	public class ComparatorPY implements Comparator<Friend> {
		@Override
		public int compare(Friend lhs, Friend rhs) {
			String str1 = "";
			String str2 = "";
			// Names that are not pinyin or letters get "~", which sorts after every letter, so
			// they gather at the end of the list. If an exception leaves a key unset, that key
			// stays "" and sorts first.
			String namelhs = "~";
			try {
				namelhs = lhs.getName();
			} catch (Exception e) {

			}
			String namerhs = "~";
			try {

				try {
					namerhs = rhs.getName();
				} catch (Exception e) {

				}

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

			// Compares one-character keys, for example "B" against "~" gives a negative value, so
			// the friend under B comes first.
			return str1.compareToIgnoreCase(str2);
		}
	}

}
