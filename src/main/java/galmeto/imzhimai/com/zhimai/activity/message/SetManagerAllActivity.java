/*
 * Shows a friend picker built from the list in AllMsgSetActivity.dels. A background thread first
 * overwrites each friend's "name" with the current user's saved note name where one exists, then
 * sorts by first pinyin letter. It then posts LOADSUCESS, and call() attaches a ListAdapter on the
 * main thread. The list shows letter headers, and an alphabet bar jumps to the first friend under
 * a touched letter. Tapping a row returns that friend's string form as the "user" extra with
 * RESULT_OK and closes the screen. The worker thread, scroll listener, click handler and adapter
 * all read the same friends list.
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

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.BaseActivity;
import galmeto.imzhimai.com.zhimai.bean.NoteName;
import galmeto.imzhimai.com.zhimai.keeper.NoteNameDataKeeper;
import galmeto.imzhimai.com.zhimai.utils.Utils;
import galmeto.imzhimai.com.zhimai.utils.company.PinyinUtils;
import galmeto.imzhimai.com.zhimai.view.company.AlphabetScrollBar2;

public class SetManagerAllActivity extends BaseActivity {
    private ListView m_contactslist;

    private ListAdapter m_listadapter;
    private ArrayList<AVObject> friends = new ArrayList<AVObject>();
    private AlphabetScrollBar2 m_asb;
    private TextView m_letterNotice;
    /**
     * Call ID that the loader thread posts through runCallFunctionInHandler and that call()
     * matches to show the loaded list.
     */
    public final int LOADSUCESS = 100;
    private View layoutOk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_people);
        // friends now refers to the same list object as AllMsgSetActivity.dels, so the name
        // overwrites and the in-place sort below also change that list. It must be set before
        // findViews(), because findViews starts the worker that reads it.
        friends = AllMsgSetActivity.dels;
        findViews();
        addAction();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //透明状态栏
            setTranslucentStatus(true);
        }
        // The tint colours the status bar area, which the translucent setting above leaves behind
        // the layout on KitKat and later.
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.main_color);
    }

    @Override
    public void call(int callID, Object... obj) {
        switch (callID) {
            case LOADSUCESS:
                cancleLoading();
                // The alphabet bar is hidden when there is no friend to jump to, including when
                // dels was null.
                m_asb.setVisibility(friends != null && friends.size() > 0 ? View.VISIBLE : View.GONE);
                // The new adapter holds the same sorted list reference, so row positions match
                // indexes in friends for the click and scroll handlers.
                m_listadapter = new ListAdapter(this, friends);
                m_contactslist.setAdapter(m_listadapter);
                m_listadapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void findViews() {
        initHead();
        setTitle("选择好友");
        m_asb = (AlphabetScrollBar2) this.findViewById(R.id.alphabetscrollbar);
        m_letterNotice = (TextView) this.findViewById(R.id.pb_letter_notice);
        m_asb.setOnTouchBarListener(new ScrollBarListener());
        m_asb.setTextView(m_letterNotice);
        m_contactslist = (ListView) this.findViewById(R.id.pb_listvew);
        // The list starts empty here; it gets a new adapter with friends once LOADSUCESS reaches call().
        m_listadapter = new ListAdapter(this, new ArrayList<AVObject>());
        m_contactslist.setAdapter(m_listadapter);

        m_contactslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // The position indexes friends directly, which works because the adapter set in
                // call() shows this very list in the same order.
                AVObject avObject = friends.get(arg2);
                // The launching intent is reused as the result intent, so any extras it came with
                // go back along with "user".
                Intent intent = getIntent();
                // The friend is returned as AVObject.toString(); the receiver gets a string rather
                // than the object and must parse it back.
                intent.putExtra("user", avObject.toString());
                setResult(RESULT_OK, intent);
                finish();
            }

        });
        // This catch only covers showing the dialog and starting the thread; an exception thrown
        // inside run() is not caught here.
        try {
            showLoadingDialog();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Note names are applied before sorting so that the order and the letter
                    // headers follow the displayed name rather than the original one.
                    chengeNoteName();
                    if (friends != null && friends.size() > 0) {
                        Collections.sort(friends, new ComparatorPY());
                    }
                    // The UI is touched only after this hop back to the handler thread; run()
                    // itself never touches views.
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

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Compares every friend with every note entry (friends × notes checks). It applies an entry
     * only when it was saved by the current user for that friend. If several entries match, the
     * last one in the list wins. It does nothing when either list is null or empty.
     */
    public void chengeNoteName() {
        ArrayList<NoteName> noteNames = NoteNameDataKeeper.getNoteNameList(this);
        if (friends == null || friends.size() <= 0 || noteNames == null || noteNames.size() <= 0) {
            return;
        }
        // Requires a logged-in user; getCurrentUser() is called without a null check.
        String myObjectId = AVUser.getCurrentUser().getObjectId();
        for (int i = 0; i < friends.size(); i++) {
            String userObjectId = friends.get(i).getObjectId();
            for (int j = 0; j < noteNames.size(); j++) {
                if (myObjectId.equals(noteNames.get(j).getMyObjectId()) &&
                        userObjectId.equals(noteNames.get(j).getUserObjectId())) {
                    String noteName = noteNames.get(j).getNoteName();
                    AVObject temAvo = friends.get(i);
                    // The put changes the friend object itself, so the name change is visible to
                    // anyone else holding it, including AllMsgSetActivity.dels.
                    temAvo.put("name", noteName);
                    friends.set(i, temAvo);
                }
            }
        }
    }

    /**
     * Jumps the list to the first friend, scanning from the top, whose first pinyin letter equals
     * the touched letter, ignoring case. Names that fail isPinYinAndZiMu match only the "#" key.
     * If nothing matches, the selection stays where it was.
     */
    private class ScrollBarListener implements AlphabetScrollBar2.OnTouchBarListener {

        public ScrollBarListener() {
            super();
        }

        @Override
        public void onTouch(String s) {
            for (int i = 0; i < friends.size(); i++) {
                // Each friend is round-tripped through toString and parseAVObject; a parse failure
                // leaves fname empty, and the friend is then treated like a non-pinyin name.
                String f = friends.get(i).toString();
                AVObject a = null;
                try {
                    a = AVObject.parseAVObject(f);
                } catch (Exception e) {
                }
                String fname = "";
                if (a != null && a.get("name") != null) {
                    fname = a.get("name").toString();
                }

                if (Utils.isPinYinAndZiMu(fname)) {
                    if (PinyinUtils.getFirstSpell(fname).substring(0, 1).compareToIgnoreCase(s) == 0) {
                        m_contactslist.setSelection(i);
                        break;
                    }
                } else {
                    if ("#".compareToIgnoreCase(s) == 0) {
                        m_contactslist.setSelection(i);
                        break;
                    }
                }

            }
        }

    }

    /**
     * 联系人的Adapter
     */
    public class ListAdapter extends BaseAdapter {
        /**
         * This field shadows the activity's friends; it holds whatever list was passed in, and
         * updateListView swaps it.
         */
        private ArrayList<AVObject> friends;
        private LayoutInflater m_inflater;
        private Context context;

        public ListAdapter(Context context, ArrayList<AVObject> aList) {
            m_inflater = LayoutInflater.from(context);
            friends = aList;
            this.context = context;
        }

        public void updateListView(ArrayList<AVObject> aList) {
            friends = aList;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return friends == null ? 0 : friends.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewgroup) {
            // A fresh row is inflated on every call; the recycled view passed in is never reused.
            view = m_inflater.inflate(R.layout.item_friend_list, null);

            TextView letterTag = (TextView) view.findViewById(R.id.pb_item_LetterTag);
            AVObject a = friends.get(position);
            String fname = "";
            // 数据非空判断
            String fAddress = "";
            String sn = "";
            String c = "";
            String city = "";
            boolean isVip = false;
            String iconUrl = null;
            // Each field is read in its own try block, so a missing or null attribute leaves only
            // that value at its default and the other fields still show.
            if (a != null) {
                try {
                    fname = a.get("name").toString();
                } catch (Exception e1) {
                }
                try {
                    fAddress = a.get("province").toString();
                } catch (Exception e) {
                }
                try {
                    city = a.get("city").toString();
                } catch (Exception e) {
                }

                try {
                    // "company" holds the string form of another AVObject, which is parsed here to
                    // read its "sn"; any failure in the chain leaves sn empty and hides its view.
                    c = a.get("company").toString();
                    AVObject s = AVObject.parseAVObject(c);
                    sn = s.get("sn").toString();
                } catch (Exception e) {
                }
                try {
                    // vip is set only when the attribute equals Boolean true; a missing value
                    // throws inside the try and stays false.
                    isVip = a.get("vip").equals(true);
                } catch (Exception e) {
                }
                try {
                    AVFile ap = (AVFile) a.get("profile");
                    // Requests a 150×150 thumbnail URL of the profile file; without a profile, the
                    // catch leaves iconUrl null and the default icon is used below.
                    iconUrl = ap.getThumbnailUrl(false, 150, 150);
                } catch (Exception e) {
                }
            }

            // name
            TextView name = (TextView) view.findViewById(R.id.contacts_name);
            name.setText(fname);
            // number
            TextView number = (TextView) view.findViewById(R.id.contacts_number);
            // Province and city are joined with no separator: province "A" and city "B" show as
            // "AB", and an empty city shows just "A".
            number.setText(fAddress + city);

            ImageView imageViewFriendIcon = (ImageView) view.findViewById(R.id.imageViewFriendIcon);
            if (!TextUtils.isEmpty(iconUrl)) {
                Glide.with(SetManagerAllActivity.this)
                        .load(iconUrl)
                        .error(R.drawable.fragment_people_back_list_icon)
                        .crossFade()
                        .into(imageViewFriendIcon);
            } else {
                imageViewFriendIcon.setImageResource(R.drawable.fragment_people_back_list_icon);
            }

            ImageView imageViewFriendVip = (ImageView) view.findViewById(R.id.imageViewFriendVip);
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

            // letterTag
            String firstLetter = "";
            // Non-pinyin names get the "#" header; ComparatorPY sorts them as "~", which places
            // them after every letter, so the "#" group appears at the end.
            if (Utils.isPinYinAndZiMu(fname)) {
                firstLetter = PinyinUtils.getFirstSpell(fname).substring(0, 1).toUpperCase();
            } else {
                firstLetter = "#";
            }

            // 取出letterTag的显示状况
            if (position == 0) {
                letterTag.setVisibility(View.VISIBLE);
                letterTag.setText(firstLetter);
            } else {

                // The previous row is re-parsed from its string form; if parsing fails, aup stays
                // null, getString throws and is caught, and fupname stays empty, giving "#".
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
                } else {
                    letterTag.setVisibility(View.VISIBLE);
                    letterTag.setText(firstLetter);
                }
            }

            return view;
        }

    }

    /**
     * Orders by the first pinyin letter of the name; names without one sort last as "~".
     */
    public class ComparatorPY implements Comparator<AVObject> {

        @Override
        public int compare(AVObject lhs, AVObject rhs) {


            // str1 and str2 start empty; if an exception occurs before they are assigned, an empty
            // key compares before every letter.
            String str1 = "", str2 = "";


            // A missing name, where get returns null and toString throws, keeps the "~" default.
            String namelhs = "~", namerhs = "~";
            try {
                namelhs = lhs.get("name").toString();
            } catch (Exception e2) {
            }
            try {
                namerhs = rhs.get("name").toString();
            } catch (Exception e2) {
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

            // The comparison is on the first letter only: "Ann" versus "bob" compares "A" with "B"
            // and is negative. Friends with the same letter keep their earlier order, because
            // Collections.sort is stable.
            return str1.compareToIgnoreCase(str2);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with AVAnalytics.onPause below so that the analytics session brackets the time
        // this screen is in front.
        AVAnalytics.onResume(this);

    }

    @Override
    public void onPause() {
        super.onPause();
        AVAnalytics.onPause(this);

    }
}
