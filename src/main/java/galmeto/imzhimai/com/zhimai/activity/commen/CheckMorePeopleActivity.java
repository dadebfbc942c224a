/*
 * Lets the user pick several friends from the locally stored friend list and hands the selection
 * back to the calling screen. findViews starts a background thread that loads every friend through
 * FriendDBHelper, marks each index unchecked in checkMap, sorts the list by first letter, then
 * signals LOADSUCESS so call() rebinds the list. Tapping a row toggles it in checkFriends and
 * flips the row's check mark, and the alphabet bar jumps to the first friend under a letter. The
 * OK button returns the selection as the "users" extra only when at least two friends are chosen.
 */
package galmeto.imzhimai.com.zhimai.activity.commen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVUser;
import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.utils.L;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.BaseActivity;
import galmeto.imzhimai.com.zhimai.bean.NoteName;
import galmeto.imzhimai.com.zhimai.commen.Values;
import galmeto.imzhimai.com.zhimai.db.greendao.Friend;
import galmeto.imzhimai.com.zhimai.db.greendao.FriendDBHelper;
import galmeto.imzhimai.com.zhimai.keeper.NoteNameDataKeeper;
import galmeto.imzhimai.com.zhimai.utils.Utils;
import galmeto.imzhimai.com.zhimai.utils.company.PinyinUtils;
import galmeto.imzhimai.com.zhimai.view.company.AlphabetScrollBar2;

/**
 * 多选好友页面
 */

public class CheckMorePeopleActivity extends BaseActivity {

	/**
	 * Friend list the screen shows; the load thread replaces this reference, so any adapter built
	 * before loading still points at the old empty list.
	 */
	private ArrayList<Friend> friends = new ArrayList<Friend>();
	/**
	 * Selected friends in tap order; the click handler caps additions at 30.
	 */
	private ArrayList<Friend> checkFriends = new ArrayList<Friend>();
	private AlphabetScrollBar2 m_asb;
	private TextView m_letterNotice;
	private ListView m_contactslist;
	private ListAdapter m_listadapter;
	private View layoutOk;
	private Context ctx = this;
	/**
	 * Check state per list position, read by getView; the load thread sets every index to false
	 * before LOADSUCESS, so each drawable row has an entry.
	 */
	private Map<Integer, Boolean> checkMap = new HashMap<>();

	/**
	 * callID sent by the load thread once friends are loaded, noted and sorted.
	 */
	public final int LOADSUCESS = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_more_people);
		findViews();
		addAction();
	}

	@Override
	public void call(int callID, Object... args) {

		// 处理函数
		if (callID == LOADSUCESS) {
			cancleLoading();
			m_asb.setVisibility(friends != null && friends.size() > 0 ? View.VISIBLE : View.GONE);
			// A fresh adapter is required because the one created in findViews still holds the
			// list that friends referred to before the thread reassigned it.
			m_listadapter = new ListAdapter(this, friends);
			m_contactslist.setAdapter(m_listadapter);
			m_listadapter.notifyDataSetChanged();

		}
	}

	@Override
	public void findViews() {
		initHead();
		setTitle("选择好友");
		layoutOk = findViewById(R.id.layoutOk);
		m_asb = (AlphabetScrollBar2) findViewById(R.id.alphabetscrollbar);
		m_letterNotice = (TextView) findViewById(R.id.pb_letter_notice);
		m_asb.setOnTouchBarListener(new ScrollBarListener());
		m_asb.setTextView(m_letterNotice);

		m_contactslist = (ListView) findViewById(R.id.pb_listvew);
		m_listadapter = new ListAdapter(this, friends);
		m_contactslist.setAdapter(m_listadapter);
		m_contactslist
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// isCheck stays true (add) unless the scan below finds the tapped friend
						// already selected.
						boolean isCheck = true;
						int post = -1;
						// 切换该好友的选中状态
						Friend friend = friends.get(arg2);
						if (checkFriends != null && checkFriends.size() > 0) {
							// Equality scan over the selection; with duplicates, post ends at the
							// last matching index.
							for (int i = 0; i < checkFriends.size(); i++) {
								if (checkFriends.get(i).equals(friend)) {
									isCheck = false;
									post = i;
								}
							}
							if (isCheck) {
								// At 30 selected, further additions are refused with a toast,
								// while removals still go through.
								if (checkFriends.size() >= 30) {
									showToastText("最多选择30人");
								} else {
									checkFriends.add(friend);
									// The tapped row is updated directly so the mark appears at
									// once, and checkMap keeps it when the row is drawn again.
									View v = arg1
											.findViewById(R.id.imageViewCheck);
									v.setVisibility(View.VISIBLE);
									checkMap.put(arg2, true);
								}
							} else {
								if (post >= 0) {
									checkFriends.remove(post);
									arg1.findViewById(R.id.imageViewCheck)
											.setVisibility(View.GONE);
									checkMap.put(arg2, false);
								}
							}
						} else {
							// Empty selection: the list is rebuilt and the friend added without
							// the cap check, since one entry cannot reach 30.
							checkFriends = new ArrayList<>();
							checkFriends.add(friend);
							checkMap.put(arg2, true);
							View v = arg1.findViewById(R.id.imageViewCheck);
							v.setVisibility(View.VISIBLE);

						}
					}
				});
		try {
			// The dialog stays up until call() handles LOADSUCESS, or is dismissed here if
			// starting the thread throws.
			showLoadingDialog();
			new Thread(new Runnable() {

				@Override
				public void run() {
					friends = (ArrayList<Friend>) FriendDBHelper.getInstance(ctx).loadAll();
					if (friends != null && friends.size() > 0) {
						for (int i = 0; i < friends.size(); i++) {
							checkMap.put(i, false);
						}
					}
					// Note names are matched before sorting, on the list in its loaded order.
					chengeNoteName();
					if (friends != null && friends.size() > 0) {
						// Collections.sort is stable, so friends with the same first letter keep
						// their loaded order.
						Collections.sort(friends, new ComparatorPY());
					}
					runCallFunctionInHandler(LOADSUCESS);
				}
			}).start();
		} catch (Exception e) {
			cancleLoading();
		}

	}


	@Override
	public void addAction() {
		addBackAction();
		// The activity itself is the listener; onClick tells the OK layout apart by reference.
		layoutOk.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == layoutOk) {
			// 判断选择人数，然后跳转页面
			// 将选中好友装入数组中
			ArrayList<Friend> chosen = new ArrayList<>();
			for (int i = 0; i < checkFriends.size(); i++) {
				try {
					chosen.add(checkFriends.get(i));
				} catch (Exception e) {
				}
			}
			// Zero or one selection is rejected; with one friend ticked, the toast shows and the
			// screen stays open.
			if (chosen.size() < 2) {
				showToastText("请至少选择2个人");
			} else {
				// Reuses the launching intent, so its original extras go back to the caller along
				// with "users".
				Intent intent = getIntent();
				intent.putExtra("users", chosen);
				setResult(Values.RESULT_OK, intent);
				finish();
			}
		}
	}

	/**
	 * Walks every friend against every stored note-name entry, matching entries whose owner id
	 * equals the signed-in AVUser's object id and whose user id equals the friend's object id; the
	 * current user is only read when both lists are non-empty.
	 */
	public void chengeNoteName() {
		// 设置NoteName
		ArrayList<NoteName> noteNames = NoteNameDataKeeper
				.getNoteNameList(CheckMorePeopleActivity.this);
		if (friends != null && friends.size() > 0) {
			if (noteNames != null && noteNames.size() > 0) {
				String myObjectId = AVUser.getCurrentUser().getObjectId();
				for (int i = 0; i < friends.size(); i++) {
					Friend listedFriend = friends.get(i);
					String userObjectId = listedFriend.getFriendObjId();
					for (int j = 0; j < noteNames.size(); j++) {
						if (myObjectId.equals(noteNames.get(j).getMyObjectId())) {
							if (userObjectId.equals(noteNames.get(j)
									.getUserObjectId())) {
								String noteName = noteNames.get(j).getNoteName();
								Friend friend = friends.get(i);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Selects the first friend whose header letter equals the touched letter, case-insensitively;
	 * since the list is sorted by that letter, this is the top of the group, and with no match the
	 * list does not move.
	 */
	private class ScrollBarListener implements
			AlphabetScrollBar2.OnTouchBarListener {

		@Override
		public void onTouch(String letter) {
			for (int i = 0; i < friends.size(); i++) {
				Friend a = null;
				try {
					a = friends.get(i);
				} catch (Exception e) {
				}
				String fname = "";
				if (a != null) {
					fname = a.getName();
				}
				if (Utils.isPinYinAndZiMu(fname)) {
					String firstLetter = PinyinUtils.getFirstSpell(fname)
							.substring(0, 1);
					if (firstLetter.compareToIgnoreCase(letter) == 0) {
						m_contactslist.setSelection(i);
						return;
					}
				} else {
					// "#" jumps to the first friend whose name fails Utils.isPinYinAndZiMu; the
					// comparator sorts those names last.
					if ("#".compareToIgnoreCase(letter) == 0) {
						m_contactslist.setSelection(i);
						return;
					}
				}
			}
		}
	}

	/**
	 * Builds one row per friend from the list it was given, reading check state from the
	 * activity's checkMap.
	 */
	public class ListAdapter extends BaseAdapter {
		private LayoutInflater m_inflater;
		private Context context;
		private ArrayList<Friend> friends;

		public ListAdapter(Context context, ArrayList<Friend> friends) {
			m_inflater = LayoutInflater.from(context);
			this.friends = friends;
			this.context = context;
		}

		/**
		 * Swaps in another list and redraws every row.
		 */
		public void updateListView(ArrayList<Friend> friends) {
			this.friends = friends;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return friends == null ? 0 : friends.size();
		}

		@Override
		public Object getItem(int position) {
			// The click handler reads friends from the activity's list by position, so no item is
			// returned here.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new row is inflated on every call and convertView is ignored, so every view below
			// is set from scratch.
			View itemView = m_inflater.inflate(R.layout.item_more_friend_list,
					null);
			Friend friend = null;
			try {
				friend = friends.get(position);
			} catch (Exception e) {
			}
			String fname = "";
			String fAddress = "";
			String sn = "";
			String city = "";
			boolean isVip = false;
			String iconUrl = null;
			if (friend != null) {
				try {
					fname = friend.getName();
				} catch (Exception e) {
					return null;
				}
				try {
					if (friend.getProvince() != null) {
						fAddress = friend.getProvince();
					} else {
						fAddress = "";
					}
				} catch (Exception e) {

				}
				try {
					if (friend.getCity() != null) {
						city = friend.getCity();
					} else {
						city = "";
					}
				} catch (Exception e) {

				}
				try {
					if (friend.getSn() != null) {
						sn = friend.getSn();
					} else {
						sn = "";
					}
				} catch (Exception e) {

				}
				try {
					isVip = friend.getVip();
				} catch (Exception e) {

				}
				iconUrl = "";
				try {
						iconUrl = friend.getUrl();
				} catch (Exception e) {

				}
			}
			// check
			ImageView imageViewCheck = (ImageView) itemView
					.findViewById(R.id.imageViewCheck);
			// Unboxes the stored Boolean, relying on checkMap having an entry for this position.
			if (checkMap.get(position)) {
				imageViewCheck.setVisibility(View.VISIBLE);
			} else {
				imageViewCheck.setVisibility(View.GONE);
			}

			TextView name = (TextView) itemView.findViewById(R.id.contacts_name);
			name.setText(fname);
			ArrayList<NoteName> noteNames = NoteNameDataKeeper
					.getNoteNameList(context);
			// A non-empty note name for this friend, owned by the current user, replaces the plain
			// name; if several entries match, the last one wins.
			if (noteNames != null && noteNames.size() > 0) {
				for (int i = 0; i < noteNames.size(); i++) {
					if (AVUser.getCurrentUser().getObjectId()
							.equals(noteNames.get(i).getMyObjectId())) {
						if (friend != null) {
							if (friend.getFriendObjId().equals(
									noteNames.get(i).getUserObjectId())) {
								if (noteNames.get(i).getNoteName() != null
										&& !noteNames.get(i).getNoteName()
												.equals("")) {
									name.setText(noteNames.get(i).getNoteName());
								}
							}
						}
					}
				}
			}
			TextView number = (TextView) itemView
					.findViewById(R.id.contacts_number);
			// Province and city are joined with no separator; a missing part contributes an empty
			// string.
			number.setText(fAddress + city);
			// 头像处理
			ImageView imageViewFriendIcon = (ImageView) itemView
					.findViewById(R.id.imageViewFriendIcon);
			// Without an icon URL the default drawable is set directly; with one, Glide shows the
			// same drawable if loading fails.
			if (!TextUtils.isEmpty(iconUrl)) {
				L.writeLogs(false);
				Glide.with(CheckMorePeopleActivity.this).load(iconUrl).error(R.drawable.fragment_people_back_list_icon)
						.crossFade().into(imageViewFriendIcon);
			} else {
				imageViewFriendIcon.setImageResource(R.drawable.fragment_people_back_list_icon);
			}
			// vip处理
			ImageView imageViewFriendVip = (ImageView) itemView
					.findViewById(R.id.imageViewFriendVip);
			// VIP friends get the VIP name colour and badge; all others get the normal colour with
			// the badge hidden.
			if (isVip) {
				name.setTextColor(context.getResources().getColor(
						R.color.vip_name_color));
				imageViewFriendVip.setVisibility(View.VISIBLE);
			} else {
				name.setTextColor(context.getResources().getColor(
						R.color.list_first_color));
				imageViewFriendVip.setVisibility(View.GONE);
			}
			// sn处理
			TextView contacts_sn = (TextView) itemView
					.findViewById(R.id.contacts_sn);
			// The sn line is hidden when the friend has no sn.
			if (sn == null || sn.equals("")) {
				contacts_sn.setVisibility(View.GONE);
			} else {
				contacts_sn.setVisibility(View.VISIBLE);
				contacts_sn.setText(sn);
			}

			TextView letterTag = (TextView) itemView
					.findViewById(R.id.pb_item_LetterTag);

			// 首字母处理
			String firstLetter = "";
			if (Utils.isPinYinAndZiMu(fname)) {

				String firstWord = PinyinUtils.getFirstSpell(fname).substring(
						0, 1);
				firstLetter = firstWord.toUpperCase();
			} else {
				// Names failing the check are headed "#", matching the "#" lookup in
				// ScrollBarListener.
				firstLetter = "#";
			}
			// A header shows on the first row or where the letter differs from the previous row's;
			// rows lettered A, A, B show headers at positions 0 and 2.
			if (position == 0) {
				letterTag.setVisibility(View.VISIBLE);
				letterTag.setText(firstLetter);
			} else {

				Friend aup = null;
				try {
					aup = friends.get(position - 1);
				} catch (Exception e) {
				}
				String fupname = "";
				if (friend != null) {
					try {
						fupname = aup.getName();
					} catch (Exception e) {
					}
				}
				String firstLetterPre = "";
				if (Utils.isPinYinAndZiMu(fupname)) {
					String firstWord = PinyinUtils.getFirstSpell(fupname)
							.substring(0, 1);
					firstLetterPre = firstWord.toUpperCase();
				} else {
					firstLetterPre = "#";
				}
				if (firstLetter.equals(firstLetterPre)) {
					letterTag.setVisibility(View.GONE);
				} else {
					letterTag.setVisibility(View.VISIBLE);
					letterTag.setText(firstLetter);
				}
			}
			return itemView;
		}
	}

	/**
	 * Orders friends by the uppercased first character of their first spelling; names failing
	 * Utils.isPinYinAndZiMu become "~", which compareToIgnoreCase puts after every letter: "B"
	 * against "~" compares 'b' (98) with '~' (126), so B sorts first.
	 */
	public class ComparatorPY implements Comparator<Friend> {

		@Override
		public int compare(Friend lhs, Friend rhs) {
			String str1 = "";
			String str2 = "";
			try {
				// "~" is kept if getName throws, sending that friend to the end.
				String namelhs = "~";
				try {
					namelhs = lhs.getName();
				} catch (Exception e) {

				}
				String namerhs = "~";
				try {
					namerhs = rhs.getName();
				} catch (Exception e) {
				}
				if (Utils.isPinYinAndZiMu(namelhs)) {
					String firstWord = PinyinUtils.getFirstSpell(namelhs)
							.substring(0, 1);
					str1 = firstWord.toUpperCase();
				} else {
					str1 = "~";
				}

				if (Utils.isPinYinAndZiMu(namerhs)) {
					String firstWord = PinyinUtils.getFirstSpell(namerhs)
							.substring(0, 1);
					str2 = firstWord.toUpperCase();
				} else {
					str2 = "~";
				}

			} catch (Exception e) {

			}

			// If the spelling step throws, the key stays "" and that friend sorts before every
			// lettered name.
			return str1.compareToIgnoreCase(str2);
		}
	}

	// 统计

	@Override
	public void onResume() {
		super.onResume();
		// AVAnalytics.onResume here and AVAnalytics.onPause below bracket the time this page is
		// visible for statistics.
		AVAnalytics.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		AVAnalytics.onPause(this);
	}

}
