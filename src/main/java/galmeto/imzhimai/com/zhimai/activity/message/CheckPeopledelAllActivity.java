/*
 * Shows the contacts held in AllMsgSetActivity.dels as a multi-select list and hands the chosen
 * ones back to the caller. onCreate closes at once when that list is empty. Otherwise it applies
 * the user's note names to the contacts and marks every row unchecked in checkMap. findViews then
 * sorts the list by pinyin initial and binds ListAdapter. Row taps toggle entries in checkFriends
 * and checkMap, the adapter redraws check marks from checkMap, and the alphabet bar jumps to the
 * first row with a matching initial.
 */
package galmeto.imzhimai.com.zhimai.activity.message;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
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
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.bumptech.glide.Glide;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.BaseActivity;
import galmeto.imzhimai.com.zhimai.bean.NoteName;
import galmeto.imzhimai.com.zhimai.commen.Values;
import galmeto.imzhimai.com.zhimai.keeper.NoteNameDataKeeper;
import galmeto.imzhimai.com.zhimai.utils.Utils;
import galmeto.imzhimai.com.zhimai.utils.company.PinyinUtils;
import galmeto.imzhimai.com.zhimai.view.company.AlphabetScrollBar2;

public class CheckPeopledelAllActivity extends BaseActivity{
	private AlphabetScrollBar2 m_asb;
	private TextView m_letterNotice;
	private ListView m_contactslist;
	private ListAdapter m_listadapter;
	private View layoutOk;
	/**
	 * Holds the same list object as AllMsgSetActivity.dels once onCreate runs, so the renaming and
	 * sorting done here also change that shared list.
	 */
	private ArrayList<AVObject> friends = new ArrayList<AVObject>();
	/**
	 * Contacts picked so far, kept in tap order. This is what the OK button returns.
	 */
	private ArrayList<AVObject> checkFriends = new ArrayList<AVObject>();
	private ArrayList<String> userID = new ArrayList<String>();
	/**
	 * Check state keyed by row position in friends. getView unboxes the value for each position it
	 * draws, so every position must have an entry before the list is shown.
	 */
	private Map<Integer, Boolean> checkMap = new HashMap<Integer, Boolean>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_more_people);
		// With nothing to choose from, the activity finishes without inflating the list or setting
		// any listeners.
		if(AllMsgSetActivity.dels.size()<=0){
			finish();
		}else{
			friends = AllMsgSetActivity.dels;
			// Runs before the sort in findViews, so rows are ordered by the note name the user
			// sees, not the stored name.
			chengeNoteName();
			if(friends != null){
				if(friends.size() > 0){
					for (int i = 0; i < friends.size(); i++) {
						checkMap.put(i, false);
					}
				}
			}
			findViews();
			addAction();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			    setTranslucentStatus(true);
			}
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.main_color);//通知栏所需颜色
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
		
		if(friends != null){
			if(friends.size() > 0){
				m_asb.setVisibility(View.VISIBLE);
				// Compares only the first pinyin letter. Collections.sort is stable, so names
				// sharing an initial keep their original relative order.
				Collections.sort(friends, new ComparatorPY());
			}else{
				m_asb.setVisibility(View.GONE);
			}
			
		}else{
			m_asb.setVisibility(View.GONE);
		}
		
		m_contactslist = (ListView) findViewById(R.id.pb_listvew);
		m_listadapter = new ListAdapter(this, friends);
		m_contactslist.setAdapter(m_listadapter);
		m_contactslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				boolean isCheck = true;
				int post = -1;
				// Reads friends directly by position because the adapter's getItem always returns
				// null.
				AVObject avObject = friends.get(position);
				// Toggle rule, traced: first tap on row 3 finds checkFriends empty, creates it,
				// adds the contact and sets checkMap[3] to true. A second tap finds it at index 0
				// by equals, removes it and sets checkMap[3] back to false.
				if(checkFriends != null && checkFriends.size() > 0){
					for (int i = 0; i < checkFriends.size(); i++) {
						if(checkFriends.get(i).equals(avObject)){
							isCheck = false;
							post = i;
						}
					}
					if(isCheck){
						checkFriends.add(avObject);
						View v = view.findViewById(R.id.imageViewCheck);
						v.setVisibility(View.VISIBLE);
						checkMap.put(position, true);
					}else{
						if(post >= 0){
							checkFriends.remove(post);
							view.findViewById(R.id.imageViewCheck).setVisibility(View.GONE);
							checkMap.put(position, false);
						}
					}
				}else{
					checkFriends = new ArrayList<AVObject>();
					checkFriends.add(avObject);
					checkMap.put(position, true);
					View v = view.findViewById(R.id.imageViewCheck);
					v.setVisibility(View.VISIBLE);
				}
					
			}
		});
	}

	@Override
	public void addAction() {
		addBackAction();
		layoutOk.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v == layoutOk){
			Intent intent = getIntent();
			// Sends the selection under the key "users", even when nothing was checked.
			intent.putExtra("users", checkFriends);
			setResult(Values.RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public void call(int callID, Object... args) {

	}
	// ///////////////movescroll////////////////////////////
	private class ScrollBarListener implements AlphabetScrollBar2.OnTouchBarListener {
		/**
		 * Scans from the top and selects the first row whose initial matches the touched letter.
		 * Non-letter names match only the "#" entry. If no row matches, the list does not move.
		 */
		@Override
		public void onTouch(String letter) {

			for (int i = 0; i < friends.size(); i++) {
				// Each contact is round-tripped through its string form to read "name". A parse
				// failure leaves the name empty.
				String f = friends.get(i).toString();
				AVObject a = null;
				try {
					a = AVObject.parseAVObject(f);
				} catch (Exception e) {

				}
				String fname = "";
				if (a != null) {
					try {
						fname = a.get("name").toString();
					} catch (Exception e) {
						fname = "";
					}
				}
				if (Utils.isPinYinAndZiMu(fname)) {
					if (PinyinUtils.getFirstSpell(fname).substring(0, 1).compareToIgnoreCase(letter) == 0) {
						m_contactslist.setSelection(i);
						return;
					}
				} else {
					if ("#".compareToIgnoreCase(letter) == 0) {
						m_contactslist.setSelection(i);
						return;
					}
				}

			}
		}

	}

	/**
	 * Builds row views from the friends list it was given, which is the activity's list. The check
	 * mark state comes from the activity's checkMap.
	 */
	public class ListAdapter extends BaseAdapter {
		private ArrayList<AVObject> friends;
		private LayoutInflater m_inflater;
		private Context context;

		public ListAdapter(Context context, ArrayList<AVObject> friends) {
			m_inflater = LayoutInflater.from(context);
			this.friends = friends;
			this.context = context;
		}

		public void updateListView(ArrayList<AVObject> friends) {
			this.friends = friends;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A null list shows as zero rows rather than failing.
			return friends == null ? 0 : friends.size();

		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Inflates a fresh row on every call and ignores convertView, so each field below is
			// set on each draw.
			View view = m_inflater.inflate(R.layout.item_more_friend_list,null);
			AVObject a = friends.get(position);
			String fname = "";
			String fAddress = "";
			String sn = "";
			String city = "";
			boolean isVip = false;
			String iconUrl = null;
			if (a != null) {
				try {
					fname = a.get("name").toString();
				} catch (Exception e) {
					fname = "";
				}
				try {
					fAddress = a.get("province").toString();
				} catch (Exception e) {

					fAddress = "";
				}

				try {
					city = a.get("city").toString();
				} catch (Exception e) {
					city = "";
				}
				// The company field is itself re-parsed as an AVObject to read its "sn". Any
				// missing piece leaves sn empty, which hides the label.
				try {
					String c = a.get("company").toString();
					AVObject s = AVObject.parseAVObject(c);
					sn = s.get("sn").toString();
				} catch (Exception e) {
					sn = "";
				}
				try {
					// Only a stored Boolean true counts as VIP. A missing field throws inside the
					// try and ends up false.
					isVip = a.get("vip").equals(true);
				} catch (Exception e) {
					isVip = false;
				}
				try {
					AVFile ap = (AVFile) a.get("profile");
					// Requests a 150x150 thumbnail URL. Any failure leaves iconUrl null, so the
					// default icon is shown.
					iconUrl = ap.getThumbnailUrl(false, 150, 150);
				} catch (Exception e) {
					iconUrl = null;
				}

			}
			ImageView imageViewCheck = (ImageView)view.findViewById(R.id.imageViewCheck);
			// Redraws the check mark from checkMap, so rows that scroll back into view keep their
			// selection.
			if(checkMap.get(position)){
				imageViewCheck.setVisibility(View.VISIBLE);
			}else{
				imageViewCheck.setVisibility(View.GONE);
			}
			// 姓名
			TextView name = (TextView) view.findViewById(R.id.contacts_name);
			name.setText(fname);
			// 地址
			TextView number = (TextView) view.findViewById(R.id.contacts_number);
			// Province and city are joined with no separator.
			number.setText(fAddress + city);

			ImageView imageViewFriendIcon = (ImageView) view.findViewById(R.id.imageViewFriendIcon);
			if (!TextUtils.isEmpty(iconUrl)) {
				Glide.with(CheckPeopledelAllActivity.this)
						.load(iconUrl)
						.error(R.drawable.fragment_people_back_list_icon)
						.crossFade()
						.into(imageViewFriendIcon);
			} else {
				imageViewFriendIcon.setImageResource(R.drawable.fragment_people_back_list_icon);
			}

			// VIP头像声明
			ImageView imageViewFriendVip = (ImageView) view.findViewById(R.id.imageViewFriendVip);
			if (isVip) {
				name.setTextColor(context.getResources().getColor(R.color.vip_name_color));
				imageViewFriendVip.setVisibility(View.VISIBLE);
			} else {
				imageViewFriendVip.setVisibility(View.GONE);
				name.setTextColor(context.getResources().getColor(R.color.list_first_color));
			}

			// 公司sn
			TextView contacts_sn = (TextView) view.findViewById(R.id.contacts_sn);
			if (sn == null || sn.equals("")) {
				contacts_sn.setVisibility(View.GONE);
			} else {
				contacts_sn.setVisibility(View.VISIBLE);
				contacts_sn.setText(sn);
			}
			String firstLetter = "";
			TextView letterTag = (TextView) view.findViewById(R.id.pb_item_LetterTag);
			// Non-letter names go under "#" in the header, while ComparatorPY sorts them as "~" so
			// they land after the letters.
			if (Utils.isPinYinAndZiMu(fname)) {
				firstLetter = PinyinUtils.getFirstSpell(fname).substring(0, 1).toUpperCase();

			} else {
				firstLetter = "#";
			}
			View viewLine = view.findViewById(R.id.viewLine);
			// A header is shown only where the initial changes. With rows Li, Liu, Wang, row 0
			// shows L, row 1 hides it, and row 2 shows W.
			if (position == 0) {
				letterTag.setVisibility(View.VISIBLE);
				viewLine.setVisibility(View.VISIBLE);
				letterTag.setText(firstLetter);
			} else {
				String fup = friends.get(position - 1).toString();
				AVObject aup = null;
				try {
					aup = AVObject.parseAVObject(fup);
				} catch (Exception e) {

				}
				String fupname = "";
				if (a != null) {
					try {
						fupname = aup.getString("name");
					} catch (Exception e) {
						fupname = "";
					}
				}
				String firstLetterPre = "";
				if (Utils.isPinYinAndZiMu(fupname)) {
					firstLetterPre = PinyinUtils.getFirstSpell(fupname).substring(0, 1).toUpperCase();
				} else {
					firstLetterPre = "#";
				}
				if (firstLetter.equals(firstLetterPre)) {
					letterTag.setVisibility(View.GONE);
					viewLine.setVisibility(View.GONE);
				} else {
					letterTag.setVisibility(View.VISIBLE);
					viewLine.setVisibility(View.VISIBLE);
					letterTag.setText(firstLetter);
				}
			}

			return view;
		}

	}

	/**
	 * Orders contacts by the uppercase first pinyin letter of "name". Missing or non-letter names
	 * become "~", which sorts after Z, so "A" against "~" gives a negative result. If anything
	 * throws, both keys become "" and the pair compares equal.
	 */
	public class ComparatorPY implements Comparator<AVObject> {
		@Override
		public int compare(AVObject lhs, AVObject rhs) {
			String namelhs = "~";
			try {
				namelhs = lhs.get("name").toString();
			} catch (Exception e) {
				namelhs = "~";
			}

			String namerhs = "~";
			String str1 = "";
			String str2 = "";
			try {
				try {
					namerhs = rhs.get("name").toString();
				} catch (Exception e) {
					namerhs = "~";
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
				str1 = "";
				str2 = "";
			}

			return str1.compareToIgnoreCase(str2);
		}
	}
	
	/**
	 * Replaces each contact's "name" with the note name the current user saved for that contact.
	 * Records belonging to another user are skipped.
	 */
	public void chengeNoteName() {
        ArrayList<NoteName> noteNames = NoteNameDataKeeper.getNoteNameList(this);
        if (friends != null) {
            if (friends.size() > 0 && noteNames != null) {
                if (noteNames.size() > 0) {
                    // Requires a logged-in user, since the current user's id is read without a
                    // check.
                    String myObjectId = AVUser.getCurrentUser().getObjectId();
                    for (int i = 0; i < friends.size(); i++) {
                        String userObjectId = friends.get(i).getObjectId();
                        for (int j = 0; j < noteNames.size(); j++) {
                            if (myObjectId.equals(noteNames.get(j).getMyObjectId())) {
                                if (userObjectId.equals(noteNames.get(j).getUserObjectId())) {
                                    String noteName = noteNames.get(j).getNoteName();
                                    AVObject theFriend = friends.get(i);
                                    // The put only changes the local object in memory. If several
                                    // records match the same contact, the last one in noteNames
                                    // wins.
                                    theFriend.put("name", noteName);
                                    friends.set(i, theFriend);
                                }
                            }
                        }
                    }

                }
            }
        }

    }
	@Override
	public void onResume() {
		super.onResume();
		// Paired with AVAnalytics.onPause below so the analytics library can measure time spent on
		// this screen.
		AVAnalytics.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		AVAnalytics.onPause(this);
	}
}
