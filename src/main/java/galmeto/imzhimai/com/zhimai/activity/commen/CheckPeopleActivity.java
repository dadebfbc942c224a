/*
 * Lets the user pick one friend, or optionally themselves, and returns the choice to the calling
 * screen as an activity result. findViews fills the self row from the current AVUser and wires the
 * list and alphabet bar. It then loads friends from the local database on a worker thread, runs
 * chengeNoteName and sorts them with ComparatorPY before signalling LOADSUCESS, which call turns
 * into a fresh ListAdapter. ListAdapter draws a letter header wherever the first pinyin letter
 * changes, and ScrollBarListener jumps to the first row with a tapped letter. The shared friends
 * field ties the loader, adapter, row click handler and scroll listener together.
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
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.GetCallback;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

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
import galmeto.imzhimai.com.zhimai.view.roundimageview.RoundedImageView;

/*
* 选择好友
* */
public class CheckPeopleActivity extends BaseActivity {

    // handle参数
    public final int LOADSUCESS = 100;

    private ListView m_contactslist;// 用来显示通讯录所有的列表
    private AlphabetScrollBar2 m_asb;// 自定义的字母导航栏
    private TextView m_letterNotice;// 中间显示字母的大TextView
    private ListAdapter m_listadapter;// 与第一个listview绑定的数据适配器

    /**
     * Replaced wholesale by the worker thread in findViews; the adapter built in call, the row
     * click handler and ScrollBarListener all read this field, so they only see loaded friends
     * after that reassignment.
     */
    private ArrayList<Friend> friends = new ArrayList<Friend>();

    /**
     * Static, so it outlives this activity; it is set as soon as a row is tapped, before the user
     * lookup finishes, and keeps that friend even when the lookup fails.
     */
    public static Friend chatPeople = null;// 选中的好友
    private Context ctx;

    private View layoutSelf;// 选择自己
    private RoundedImageView imageViewFriendIcon;
    private ImageView imageViewFriendVip;
    private TextView contacts_name, contacts_number, contacts_sn, textViewMyTag;// 名字，sn，所在城市

    /**
     * Read from the "isHaveMy" intent extra, default false; when false the self row and its tag
     * are hidden so only friends can be chosen.
     */
    private boolean isHaveMy = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_people);
        ctx = this;
        // Must be read before findViews, which uses it to show or hide the self row.
        isHaveMy = getIntent().getBooleanExtra("isHaveMy", false);
        findViews();
        addAction();
    }

    @Override
    public void findViews() {
        initHead();
        setTitle("选择好友");

        layoutSelf = findViewById(R.id.layoutSelf);
        textViewMyTag = (TextView) findViewById(R.id.textViewMyTag);
        imageViewFriendIcon = (RoundedImageView) findViewById(R.id.imageViewFriendIcon);
        imageViewFriendVip = (ImageView) findViewById(R.id.imageViewFriendVip);
        contacts_name = (TextView) findViewById(R.id.contacts_name);
        contacts_sn = (TextView) findViewById(R.id.contacts_sn);
        contacts_number = (TextView) findViewById(R.id.contacts_number);

        if (isHaveMy) {
            layoutSelf.setVisibility(View.VISIBLE);
            textViewMyTag.setVisibility(View.VISIBLE);
        } else {
            layoutSelf.setVisibility(View.GONE);
            textViewMyTag.setVisibility(View.GONE);
        }

        // Everything below, including the list adapter, the alphabet bar and the background load,
        // is set up only when a current user exists.
        AVObject myAVObject = AVUser.getCurrentUser();
        if (myAVObject != null) {
            contacts_name.setText(myAVObject.getString("name"));

            String myAddress = "";
            try {
                myAddress = myAVObject.getString("province");
                // A missing field and the literal text "null" both become empty, so province P
                // with city C shows "PC", while a null province with city C shows just "C".
                if (myAddress == null || "null".equals(myAddress)) {
                    myAddress = "";
                }
            } catch (Exception e) {
            }
            String myCity = "";
            try {
                myCity = myAVObject.getString("city");
                if (myCity == null || "null".equals(myCity)) {
                    myCity = "";
                }
            } catch (Exception e) {
            }
            contacts_number.setText(myAddress + myCity);

            String mySn = "";// 显示公司
            try {
                // Throws when the user has no company pointer; the catch keeps mySn empty so the
                // company label is hidden.
                mySn = myAVObject.getAVObject("company").getString("sn");
            } catch (Exception e) {
            }

            if (mySn != null && !mySn.equals("")) {
                contacts_sn.setText(mySn);
                contacts_sn.setVisibility(View.VISIBLE);
            } else {
                contacts_sn.setVisibility(View.GONE);
            }

            boolean isMyVip = false;
            try {
                // Only a stored value equal to Boolean true counts as VIP; any exception, such as
                // from an absent field, leaves isMyVip false.
                isMyVip = myAVObject.get("vip").equals(true);
            } catch (Exception e) {
            }
            if (isMyVip) {
                contacts_name.setTextColor(getResources().getColor(R.color.vip_name_color));
                imageViewFriendVip.setVisibility(View.VISIBLE);
            } else {
                contacts_name.setTextColor(getResources().getColor(R.color.list_first_color));
                imageViewFriendVip.setVisibility(View.GONE);
            }

            String myIconUrl = null;
            try {
                // Requests a 150 by 150 thumbnail of the profile file; with no profile the
                // exception leaves the URL null and the default icon is shown instead.
                myIconUrl = myAVObject.getAVFile("profile").getThumbnailUrl(false, 150, 150);
            } catch (Exception e) {
            }

            if (!TextUtils.isEmpty(myIconUrl)) {
                Glide.with(this).load(myIconUrl).error(R.drawable.fragment_people_back_list_icon).crossFade()
                        .into(imageViewFriendIcon);
            } else {
                imageViewFriendIcon.setImageResource(R.drawable.fragment_people_back_list_icon);
            }

            m_asb = (AlphabetScrollBar2) findViewById(R.id.alphabetscrollbar);
            m_letterNotice = (TextView) findViewById(R.id.pb_letter_notice);
            m_asb.setOnTouchBarListener(new ScrollBarListener());
            m_asb.setTextView(m_letterNotice);

            m_contactslist = (ListView) findViewById(R.id.pb_listvew);
            // Bound to the still-empty list so the ListView has an adapter before loading
            // finishes; call replaces it once friends arrive.
            m_listadapter = new ListAdapter(CheckPeopleActivity.this, friends);
            m_contactslist.setAdapter(m_listadapter);
            m_contactslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    // arg2 indexes the activity's friends field, which lines up with the rows
                    // because call builds the adapter from that same list.
                    final Friend friend = friends.get(arg2);
                    chatPeople = friend;

                    showLoadingDialog();
                    // Fetches the full _User record with its company included, so the caller
                    // receives the server record and not just the locally stored Friend.
                    AVQuery query = AVQuery.getQuery("_User");
                    query.setCachePolicy(AVQuery.CachePolicy.CACHE_ELSE_NETWORK);// 设置缓存策略，如果存在缓存，则使用缓存数据，如果缓存不存在，则从网络获取
                    query.include("company");
                    query.getInBackground(friend.getFriendObjId(), new GetCallback() {
                        @Override
                        public void done(AVObject avObject, AVException e) {
                            // The dialog is closed before branching so it goes away on both
                            // success and failure.
                            cancleLoading();
                            if (avObject != null) {
                                // The result reuses the launching intent, so its original extras
                                // go back along with "user" (the record's string form) and
                                // "friend".
                                Intent intent = getIntent();
                                intent.putExtra("user", avObject.toString());
                                intent.putExtra("friend", friend);
                                setResult(Values.RESULT_OK, intent);
                                finish();
                            } else {
                                showToastText("获取用户信息失败");
                            }
                        }
                    });
                }
            });

            try {
                showLoadingDialog();
                // The database read, the note-name pass and the sort run off the main thread; the
                // loading dialog stays up until call handles LOADSUCESS.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // 获取本地好友
                        friends = (ArrayList<Friend>) FriendDBHelper.getInstance(ctx).loadAll();
                        chengeNoteName();

                        if (friends != null && friends.size() > 0) {
                            // Collections.sort is stable and ComparatorPY compares only first
                            // letters, so friends sharing a letter keep their database order.
                            Collections.sort(friends, new ComparatorPY());
                        }

                        // The reassigned list reaches the UI only after this signal.
                        runCallFunctionInHandler(LOADSUCESS);
                    }
                }).start();
            } catch (Exception e) {
                // Only a failure to start the thread lands here; exceptions thrown inside run are
                // not caught by this block.
                cancleLoading();
            }
        }
    }

    @Override
    public void call(int callID, Object... args) {
        switch (callID) {
            case LOADSUCESS:
                cancleLoading();
                // The alphabet bar is hidden when there are no friends, since there is nothing to
                // jump to.
                m_asb.setVisibility(friends != null && friends.size() > 0 ? View.VISIBLE : View.GONE);
                // The previous adapter still holds the list the field referred to before the
                // worker reassigned it, so a new adapter is built around the current field.
                m_listadapter = new ListAdapter(CheckPeopleActivity.this, friends);
                m_contactslist.setAdapter(m_listadapter);
                m_listadapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    @Override
    public void addAction() {
        addBackAction();

        // Clicks go to onClick, which reacts only to this row.
        layoutSelf.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (layoutSelf == v) {
            Intent intent = getIntent();
            // Choosing yourself returns the current user's string form under "user" with no
            // "friend" extra.
            intent.putExtra("user", AVUser.getCurrentUser().toString());
            setResult(Values.RESULT_OK, intent);
            finish();
        }
    }

    // 查找当前用户对好友设置的备注名称
    public void chengeNoteName() {
        // 获取备注名称列表
        ArrayList<NoteName> noteNames = NoteNameDataKeeper.getNoteNameList(CheckPeopleActivity.this);

        // Nothing happens when either list is null or empty.
        if (friends != null && friends.size() > 0 && noteNames != null && noteNames.size() > 0) {
            // Runs on the worker thread; findViews starts that thread only after confirming a
            // current user exists.
            String myObjectId = AVUser.getCurrentUser().getObjectId();
            for (int i = 0; i < friends.size(); i++) {
                Friend listedFriend = friends.get(i);
                String userObjectId = listedFriend.getFriendObjId();

                for (int j = 0; j < noteNames.size(); j++) {
                    // An entry matches only when it was written by the current user for this
                    // friend's object id; every note name is checked against every friend.
                    if (myObjectId.equals(noteNames.get(j).getMyObjectId()) && userObjectId.equals(noteNames.get(j).getUserObjectId())) {
                        noteNames.get(j).getNoteName();

                        friends.set(i, listedFriend);
                    }
                }
            }
        }
    }

    // 构造adapter
    public class ListAdapter extends BaseAdapter {
        private LayoutInflater m_inflater;
        private Context context;
        /**
         * Separate from the activity's friends field; updateListView swaps this reference, while
         * call instead builds a new adapter.
         */
        private ArrayList<Friend> friends;

        public ListAdapter(Context context, ArrayList<Friend> list) {
            this.m_inflater = LayoutInflater.from(context);
            this.friends = list;
            this.context = context;
        }

        // 刷新listview
        public void updateListView(ArrayList<Friend> list) {
            this.friends = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return friends == null ? 0 : friends.size();// 返回数组的长度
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
            // 列表每一项的资源文件，也就是item项的layout布局文件
            View view = m_inflater.inflate(R.layout.item_friend_list, null);

            // Rows are inflated fresh on every call with convertView ignored; a position outside
            // the list leaves a null here and the row shows the empty defaults below.
            Friend a = null;
            try {
                a = friends.get(position);
            } catch (Exception e) {
            }

            String fname = "";
            String fAddress = "";
            String sn = "";
            String city = "";
            boolean isVip = false;
            String iconUrl = null;

            if (a != null) {
                // 获取列表每一项的名称信息
                try {
                    fname = a.getName();
                } catch (Exception e) {
                    return null;
                }

                try {
                    if (a.getProvince() != null) {
                        fAddress = a.getProvince();
                    } else {
                        fAddress = "";
                    }
                } catch (Exception e) {
                }


                try {
                    // As for the self row, the literal text "null" counts as no city; province
                    // gets only the null check.
                    if (a.getCity() != null && !a.getCity().equals("null")) {
                        city = a.getCity();
                    } else {
                        city = "";
                    }
                } catch (Exception e) {
                }

                try {
                    if (a.getSn() != null) {
                        sn = a.getSn();
                    } else {
                        sn = "";
                    }
                } catch (Exception e) {
                }

                try {
                    isVip = a.getVip();
                } catch (Exception e) {
                }

                try {
                    iconUrl = a.getUrl();
                } catch (Exception e) {
                }
            }

            // 获取写入ItemName的TextView 并绑定数据
            TextView name = (TextView) view.findViewById(R.id.contacts_name);
            name.setText(fname);

            // 获取写入listItem的地址TextView 并绑定数据
            TextView number = (TextView) view.findViewById(R.id.contacts_number);
            // Province and city are joined with no separator.
            number.setText(fAddress + city);

            ImageView imageViewFriendIcon = (ImageView) view.findViewById(R.id.imageViewFriendIcon);
            if (!TextUtils.isEmpty(iconUrl)) {
                Glide.with(CheckPeopleActivity.this).load(iconUrl).error(R.drawable.fragment_people_back_list_icon).crossFade()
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

            // 给该项添加 公司
            TextView contacts_sn = (TextView) view.findViewById(R.id.contacts_sn);
            if (sn == null || sn.equals("")) {
                contacts_sn.setVisibility(View.GONE);
            } else {
                contacts_sn.setVisibility(View.VISIBLE);
                contacts_sn.setText(sn);
            }

            // 给该项添加字母分类的标签textView
            TextView letterTag = (TextView) view.findViewById(R.id.pb_item_LetterTag);
            String firstLetter;
            // Names that Utils.isPinYinAndZiMu rejects go under "#"; others use the uppercased
            // first character of PinyinUtils.getFirstSpell.
            if (Utils.isPinYinAndZiMu(fname)) {
                firstLetter = PinyinUtils.getFirstSpell(fname).substring(0, 1).toUpperCase();
            } else {
                // The "#" group ends up last because ComparatorPY maps the same names to "~",
                // which sorts after every letter.
                firstLetter = "#";
            }

            // 第一项，始终显示首字母
            if (position == 0) {
                letterTag.setVisibility(View.VISIBLE);
                letterTag.setText(firstLetter);
            } else {
                // The header shows only when this row's letter differs from the previous row's: if
                // rows 0 to 2 start with A, A and B, row 0 shows A, row 1 hides its header and row
                // 2 shows B. This relies on ComparatorPY having grouped the list by the same first
                // letter.
                Friend aup = friends.get(position - 1);
                String fupname = "";
                if (a != null) {
                    try {
                        fupname = aup.getName();
                    } catch (Exception e) {
                    }
                }
                String firstLetterPre;
                if (Utils.isPinYinAndZiMu(fupname)) {
                    firstLetterPre = PinyinUtils.getFirstSpell(fupname).substring(0, 1).toUpperCase();
                } else {
                    firstLetterPre = "#";
                }

                // 此项与前一项同字母开头
                if (firstLetter.equals(firstLetterPre))
                    letterTag.setVisibility(View.GONE);
                    // 此项与前一项不同字母开头
                else {
                    letterTag.setVisibility(View.VISIBLE);
                    letterTag.setText(firstLetter);
                }
            }

            return view;
        }
    }

    // 点击字母时，跳转到该字母开头的位置
    private class ScrollBarListener implements AlphabetScrollBar2.OnTouchBarListener {
        @Override
        public void onTouch(String letter) {
            // Linear scan for the first row whose first letter matches the tapped letter, ignoring
            // case; "#" matches the first name Utils.isPinYinAndZiMu rejects, and a letter with no
            // match leaves the list where it is.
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
                    if (PinyinUtils.getFirstSpell(fname).substring(0, 1).compareToIgnoreCase(letter) == 0) {
                        m_contactslist.setSelection(i);// 选择到首字母出现的位置
                        return;
                    }
                } else {
                    if ("#".compareToIgnoreCase(letter) == 0) {
                        m_contactslist.setSelection(i);// 选择到首字母出现的位置
                        return;
                    }
                }
            }
        }
    }

    /**
     * Orders friends by the uppercased first pinyin letter only, putting rejected names under "~",
     * after A to Z; first letters B and A give a positive result, so the A name sorts first.
     */
    public class ComparatorPY implements Comparator<Friend> {

        @Override
        public int compare(Friend lhs, Friend rhs) {
            String str1 = "";
            String str2 = "";
            // These "~" defaults remain only if getName throws; a null name is passed on as is.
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

            // If the block above throws partway, any side not yet assigned stays an empty string,
            // which compares below every letter.
            return str1.compareToIgnoreCase(str2);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports this screen's resume and, in onPause, its pause to AVAnalytics as a pair.
        AVAnalytics.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AVAnalytics.onPause(this);
    }
}
