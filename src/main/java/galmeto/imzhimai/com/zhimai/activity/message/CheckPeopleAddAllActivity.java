package galmeto.imzhimai.com.zhimai.activity.message;

import android.app.Dialog;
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
import galmeto.imzhimai.com.zhimai.db.greendao.Friend;
import galmeto.imzhimai.com.zhimai.db.greendao.FriendDBHelper;
import galmeto.imzhimai.com.zhimai.dialog.MyCustomDialog;
import galmeto.imzhimai.com.zhimai.keeper.NoteNameDataKeeper;
import galmeto.imzhimai.com.zhimai.utils.Utils;
import galmeto.imzhimai.com.zhimai.utils.company.PinyinUtils;
import galmeto.imzhimai.com.zhimai.view.company.AlphabetScrollBar2;

public class CheckPeopleAddAllActivity extends BaseActivity {
    private ArrayList<Friend> friends = new ArrayList<Friend>();// 联系人对象集合
    private ArrayList<Friend> checkFriends = new ArrayList<Friend>();// 选中的联系人对象集合
    private ArrayList<String> userID = new ArrayList<String>();// 传入的联系人对象id集合(不可取消)
    private ListView m_contactslist;
    private TextView m_letterNotice;
    private AlphabetScrollBar2 m_asb;
    private View layoutOk;
    private ListAdapter m_listadapter;
    private Context ctx = this;

    /**
     * Key is the row position in the sorted friends list and value is whether its tick is shown.
     * findViews fills an entry for every row, and the click handler and getView read and write it.
     */
    private Map<Integer, Boolean> checkMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_check_more_people);
        // The extra may be absent, leaving userID null. Later uses either test for null or run
        // inside a try.
        userID = getIntent().getStringArrayListExtra("userId");
        findViews();
        addAction();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.main_color);
    }

    @Override
    public void call(int callID, Object... params) {

    }

    @Override
    public void findViews() {
        initHead();
        setTitle("选择好友");

        layoutOk = findViewById(R.id.layoutOk);

        // Friends are loaded once here from the database, and all positions used below refer to
        // this list after sorting.
        friends = (ArrayList<Friend>) FriendDBHelper.getInstance(ctx).loadAll();

        chengeNoteName();

        m_asb = (AlphabetScrollBar2) findViewById(R.id.alphabetscrollbar);
        m_letterNotice = (TextView) findViewById(R.id.pb_letter_notice);
        m_asb.setOnTouchBarListener(new ScrollBarListener());
        m_asb.setTextView(m_letterNotice);
        if ((friends == null || friends.size() <= 0)) {
            m_asb.setVisibility(View.GONE);
        } else {
            m_asb.setVisibility(View.VISIBLE);
            // Sorting has to come before checkMap is filled, because entries are keyed by
            // position; sorting afterwards would put ticks on the wrong rows.
            Collections.sort(friends, new ComparatorPY());
        }

        if (friends != null && friends.size() > 0) {
            for (int i = 0; i < friends.size(); i++) {
                // Every row gets an entry, so getView's unboxing of checkMap.get(position) always
                // finds a value.
                checkMap.put(i, false);
            }
        }

        // Friends already in the group are pre-ticked by matching ids against each friend's object
        // id; they are not added to checkFriends, so they never appear in the result.
        if (userID != null && userID.size() > 0) {
            for (int j = 0; j < userID.size(); j++) {
                if (friends != null && friends.size() > 0) {
                    for (int i = 0; i < friends.size(); i++) {
                        if (userID.get(j).equals(friends.get(i).getFriendObjId())) {
                            checkMap.put(i, true);
                        }
                    }
                }
            }
        }

        m_contactslist = (ListView) findViewById(R.id.pb_listvew);
        m_listadapter = new ListAdapter(this, friends);
        m_contactslist.setAdapter(m_listadapter);

        m_contactslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //把选中的好友保存到checkFriends中
                boolean isShow = false;
                Friend f = friends.get(position);

                // A friend whose id is in userID is locked and clicks on it are ignored. If userID
                // is null, the exception is caught and the friend counts as unlocked.
                try {
                    for (int i = 0; i < userID.size(); i++) {
                        if (f.getFriendObjId().equals(userID.get(i))) {
                            isShow = true;
                        }
                    }
                } catch (Exception e) {
                }

                // A click toggles the friend: if found in checkFriends it is removed and unticked,
                // otherwise it is added and ticked. The row's tick view is changed directly as
                // well as in checkMap, so the visible row updates at once and rows redrawn later
                // agree.
                if (!isShow) {
                    boolean isCheck = true;
                    int post = -1;
                    Friend friend = friends.get(position);
                    if (checkFriends != null && checkFriends.size() > 0) {
                        for (int i = 0; i < checkFriends.size(); i++) {
                            if (checkFriends.get(i).equals(friend)) {
                                isCheck = false;
                                post = i;
                            }
                        }
                        if (isCheck) {
                            checkFriends.add(friend);
                            checkMap.put(position, true);
                            view.findViewById(R.id.imageViewCheck).setVisibility(View.VISIBLE);
                        } else {
                            if (post >= 0) {
                                checkFriends.remove(post);
                                checkMap.put(position, false);
                                view.findViewById(R.id.imageViewCheck).setVisibility(View.GONE);
                            }
                        }
                    } else {
                        // An empty or null selection always means this click adds the friend.
                        checkFriends = new ArrayList<Friend>();
                        checkFriends.add(friend);
                        checkMap.put(position, true);
                        view.findViewById(R.id.imageViewCheck).setVisibility(View.VISIBLE);
                    }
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

        if (v == layoutOk) {
            // The count includes both the newly ticked friends and the existing members, so 25
            // members plus 6 picks make 31 and open the confirmation dialog; 30 or fewer return
            // straight away.
            if (checkFriends.size() + (userID == null ? 0 : userID.size()) > 30) {
                showDialog("", "当前群聊人数较多,为了减少打扰,对方同意邀请后才能进入群聊,现在邀请?",
                        "取消", "邀请", 1);
            } else {

                ArrayList<Friend> avObjects = new ArrayList<Friend>();
                for (int i = 0; i < checkFriends.size(); i++) {
                    try {
                        avObjects.add(checkFriends.get(i));
                    } catch (Exception e) {
                    }
                }
                Intent intent = getIntent();
                // Only friends ticked in this screen are returned, not the pre-existing members
                // passed in through "userId".
                intent.putExtra("users", checkFriends);
                setResult(Values.RESULT_OK, intent);
                finish();
            }
        }
    }

    /**
     * 查找好友备注
     */
    public void chengeNoteName() {
        ArrayList<NoteName> noteNames = NoteNameDataKeeper.getNoteNameList(this);
        if (friends == null || friends.size() <= 0) {
            return;
        }
        if (noteNames == null || noteNames.size() <= 0) {
            return;
        }
        String myObjectId = AVUser.getCurrentUser().getObjectId();
        for (int i = 0; i < friends.size(); i++) {
            Friend avObjects = friends.get(i);
            String userObjectId = avObjects.getFriendObjId();
            for (int j = 0; j < noteNames.size(); j++) {
                if (myObjectId.equals(noteNames.get(j).getMyObjectId())
                        && userObjectId.equals(noteNames.get(j).getUserObjectId())) {
                    noteNames.get(j).getNoteName();
                    Friend friend = friends.get(i);
                }
            }
        }
    }


    /**
     * The right button returns the same "users" result as the direct path in onClick. The left
     * button only dismisses the dialog and keeps the current selection.
     */
    public void showDialog(String title, String msg, String cancelBtnTxt, String sureBtnTxt, int tag) {
        new MyCustomDialog(this, R.style.MyDialog, msg, cancelBtnTxt, sureBtnTxt, title, new MyCustomDialog.DialogClickListener() {
            @Override
            public void onLeftBtnClick(Dialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onRightBtnClick(Dialog dialog) {
                dialog.dismiss();
                ArrayList<Friend> avObjects = new ArrayList<Friend>();
                for (int i = 0; i < checkFriends.size(); i++) {
                    try {
                        avObjects.add(checkFriends.get(i));
                    } catch (Exception e) {
                    }
                }
                Intent intent = getIntent();
                intent.putExtra("users", checkFriends);
                setResult(Values.RESULT_OK, intent);
                finish();
            }
        }).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        AVAnalytics.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AVAnalytics.onPause(this);
    }

    private class ScrollBarListener implements AlphabetScrollBar2.OnTouchBarListener {
        @Override
        public void onTouch(String letter) {
            // Scrolls to the first friend whose initial matches the touched letter. "#" matches
            // the first name that fails Utils.isPinYinAndZiMu; ComparatorPY sorts those names
            // last, so that row starts the "#" group.
            for (int i = 0; i < friends.size(); i++) {
                Friend f = friends.get(i);

                String fname = "";
                if (f != null) {
                    fname = f.getName();
                }
                if (Utils.isPinYinAndZiMu(fname)) {
                    if (PinyinUtils.getFirstSpell(fname).substring(0, 1).compareToIgnoreCase(letter) == 0) {
                        m_contactslist.setSelection(i);
                        break;
                    }
                } else {
                    if ("#".compareToIgnoreCase(letter) == 0) {
                        m_contactslist.setSelection(i);
                        break;
                    }
                }
            }
        }

    }

    /**
     * Draws each friend row from the sorted list, reading tick state from the enclosing activity's
     * checkMap rather than from checkFriends.
     */
    public class ListAdapter extends BaseAdapter {
        private LayoutInflater m_inflater;
        private ArrayList<Friend> friends;
        private Context context;

        public ListAdapter(Context context, ArrayList<Friend> friends) {
            m_inflater = LayoutInflater.from(context);
            this.friends = friends;
            this.context = context;
        }

        public void updateListView(ArrayList<Friend> friends) {
            this.friends = friends;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list shows as empty rather than failing.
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
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = m_inflater.inflate(R.layout.item_more_friend_list, null);
            String fname = "";
            String fAddress = "";
            String sn = "";
            String city = "";
            Friend f = friends.get(position);
            boolean isVip = false;
            String iconUrl = null;

            if (f != null) {

                try {
                    fname = f.getName();
                } catch (Exception e) {
                    return null;
                }
                try {
                    if (f.getProvince() != null) {
                        fAddress = f.getProvince();
                    } else {
                        fAddress = "";
                    }
                } catch (Exception e) {
                    fAddress = "";
                }
                if (fAddress == null) {
                    fAddress = "";
                }

                try {
                    if (f.getCity() != null)
                        city = f.getCity();
                    else
                        city = "";
                } catch (Exception e) {
                    city = "";
                }
                if (city == null) {
                    city = "";
                }

                try {
                    if (f.getSn() != null)
                        sn = f.getSn();
                    else
                        sn = "";
                } catch (Exception e) {
                    sn = "";
                }
                if (sn == null) {
                    sn = "";
                }

                try {
                    isVip = f.getVip();
                } catch (Exception e) {
                }

                try {
                    iconUrl = f.getUrl();
                } catch (Exception e) {
                }
            }

            ImageView imageViewCheck = (ImageView) view.findViewById(R.id.imageViewCheck);
            // Tick state is re-applied every time a row is drawn, so a redrawn row matches the
            // clicks recorded in checkMap.
            if (checkMap.get(position)) {
                imageViewCheck.setVisibility(View.VISIBLE);
            } else {
                imageViewCheck.setVisibility(View.GONE);
            }

            TextView name = (TextView) view.findViewById(R.id.contacts_name);
            name.setText(fname);

            TextView number = (TextView) view.findViewById(R.id.contacts_number);
            // Province and city are joined with no separator; a missing part was already turned
            // into "" above, so "null" never shows.
            number.setText(fAddress + city);

            ImageView imageViewFriendIcon = (ImageView) view.findViewById(R.id.imageViewFriendIcon);

            // With no icon URL, or if loading fails, the default list icon is shown.
            if (!TextUtils.isEmpty(iconUrl)) {
                Glide.with(CheckPeopleAddAllActivity.this).load(iconUrl).error(R.drawable.fragment_people_back_list_icon).
                        crossFade().into(imageViewFriendIcon);
            } else {
                imageViewFriendIcon.setImageResource(R.drawable.fragment_people_back_list_icon);
            }

            ImageView imageViewFriendVip = (ImageView) view.findViewById(R.id.imageViewFriendVip);
            // VIP friends get a different name colour and the VIP badge; all others get the normal
            // colour and no badge.
            if (isVip) {
                name.setTextColor(context.getResources().getColor(R.color.vip_name_color));
                imageViewFriendVip.setVisibility(View.VISIBLE);
            } else {
                name.setTextColor(context.getResources().getColor(R.color.list_first_color));
                imageViewFriendVip.setVisibility(View.GONE);
            }

            TextView contacts_sn = (TextView) view.findViewById(R.id.contacts_sn);
            if (sn == null || sn.equals("")) {
                contacts_sn.setVisibility(View.GONE);
            } else {
                contacts_sn.setVisibility(View.VISIBLE);
                contacts_sn.setText(sn);
            }


            TextView letterTag = (TextView) view.findViewById(R.id.pb_item_LetterTag);
            String firstLetter;
            String firstLetterPre;

            // The letter header shows only on the first row of each initial group. With rows
            // "Amy", "Ann", "Bob", the header "A" shows on row 0, is hidden on row 1 because it
            // matches the row above, and "B" shows on row 2. Names that fail Utils.isPinYinAndZiMu
            // are grouped under "#".
            if (Utils.isPinYinAndZiMu(fname)) {
                firstLetter = PinyinUtils.getFirstSpell(fname).substring(0, 1).toUpperCase();
            } else {
                firstLetter = "#";
            }
            if (position == 0) {
                letterTag.setVisibility(View.VISIBLE);
                letterTag.setText(firstLetter);
            } else {
                Friend fup = friends.get(position - 1);
                String fupname = "";
                if (fup != null) {
                    try {
                        fupname = fup.getName();
                    } catch (Exception e) {
                    }
                }

                if (Utils.isPinYinAndZiMu(fupname)) {
                    firstLetterPre = PinyinUtils.getFirstSpell(fupname).substring(0, 1).toUpperCase();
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
            return view;
        }
    }

    /**
     * 比较正序添加
     *
     */
    public class ComparatorPY implements Comparator<Friend> {
        @Override
        public int compare(Friend lhs, Friend rhs) {
            String str1 = "";
            String str2 = "";
            // "~" is the fallback when getName throws. Since '~' comes after every letter, those
            // friends and names failing Utils.isPinYinAndZiMu sort after the A–Z groups.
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
            // Only the first upper-cased initial is compared, so friends with the same initial
            // compare equal. Collections.sort is stable, so they keep their database load order
            // inside a letter group.
            return str1.compareToIgnoreCase(str2);
        }
    }
}
