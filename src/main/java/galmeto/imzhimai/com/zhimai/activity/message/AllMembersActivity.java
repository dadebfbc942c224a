/*
 * Lists the members of a group chat, which arrive as a serialized ArrayList of AVObject under
 * "users". onCreate stores that list. findViews then puts the member count in the title and binds
 * ListAdapter, which builds one row per member. Each row shows the name, province plus city,
 * avatar, a VIP marker and the sn value of the member's company. ComparatorPY orders users by the
 * upper-cased first letter of the pinyin spelling of their name.
 */
package galmeto.imzhimai.com.zhimai.activity.message;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.bumptech.glide.Glide;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;
import java.util.Comparator;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.BaseActivity;
import galmeto.imzhimai.com.zhimai.utils.Utils;
import galmeto.imzhimai.com.zhimai.utils.company.PinyinUtils;

public class AllMembersActivity extends BaseActivity {
    private ArrayList<AVObject> friends = new ArrayList<AVObject>();
    private ListView m_contactslist;
    private ListAdapter m_listadapter;

    @Override
    public void call(int callID, Object... paras) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_all_memebers);
        // The cast is unchecked. This assignment must come before findViews, which reads friends
        // for both the title and the adapter.
        friends = (ArrayList<AVObject>) getIntent().getSerializableExtra("users");

        findViews();
        addAction();

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.main_color);

    }

    @Override
    public void findViews() {
        initHead();
        // For example, a list of five members gives the title 群成员(5).
        setTitle("群成员(" + friends.size() + ")");
        m_contactslist = (ListView) findViewById(R.id.pb_listvew);
        m_listadapter = new ListAdapter(this, friends);
        m_contactslist.setAdapter(m_listadapter);
    }

    @Override
    public void addAction() {
        addBackAction();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * The adapter keeps its own reference to the list, so updateListView can swap in a new list
     * and refresh without touching the activity's field.
     */
    public class ListAdapter extends BaseAdapter {
        private ArrayList<AVObject> friends;
        private Context context;
        private LayoutInflater m_inflater;

        public ListAdapter(Context context, ArrayList<AVObject> friends) {
            //根据context上下文加载布局
            this.m_inflater = LayoutInflater.from(context);
            this.friends = friends;
            this.context = context;
        }

        public void updateListView(ArrayList<AVObject> AVObjects) {
            this.friends = AVObjects;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list yields zero rows instead of an exception.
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
        public View getView(int index, View view, ViewGroup parent) {
            // A new row is inflated on every call, and the view passed in is not reused.
            view = m_inflater.inflate(R.layout.item_more_members_list, null);

            // These defaults keep a row displayable when fields are missing. Each read below sits
            // in its own try, so a null or malformed field blanks only that one value.
            String fname = "";
            String fAddress = "";
            String sn = "";
            String city = "";

            boolean isVip = false;
            String iconUrl = null;

            AVObject friend = friends.get(index);
            if (friend != null) {
                try {
                    fname = friend.get("name").toString();
                } catch (Exception e) {
                    fname = "";
                }
                try {
                    fAddress = friend.get("province").toString();
                } catch (Exception e) {
                }
                try {
                    city = friend.get("city").toString();
                } catch (Exception e) {
                }
                try {
                    // The company field holds a serialized AVObject string. It is parsed back, and
                    // only its sn value is shown.
                    String company = friend.get("company").toString();
                    AVObject p = AVObject.parseAVObject(company);
                    sn = p.get("sn").toString();
                } catch (Exception e) {
                }
                try {
                    // equals(true) compares against the autoboxed Boolean.TRUE, so only a stored
                    // Boolean true counts as VIP. A missing field throws here, the exception is
                    // caught, and isVip stays false.
                    isVip = friend.get("vip").equals(true);
                } catch (Exception e) {
                }
                try {
                    AVFile profileFile = (AVFile) friend.get("profile");
                    // Asks for a 150 by 150 thumbnail URL instead of the full image.
                    iconUrl = profileFile.getThumbnailUrl(false, 150, 150);
                } catch (Exception e) {
                }
            }

            TextView name = (TextView) view.findViewById(R.id.contacts_name);
            name.setText(fname);
            TextView number = (TextView) view.findViewById(R.id.contacts_number);
            // Province and city are joined with no separator. For example, province A and city B
            // show as AB.
            number.setText(fAddress + city);

            ImageView imageViewFriendIcon = (ImageView) view.findViewById(R.id.imageViewFriendIcon);
            if (!TextUtils.isEmpty(iconUrl)) {

                Glide.with(AllMembersActivity.this)
                        .load(iconUrl)
                        .error(R.drawable.fragment_people_back_list_icon)
                        .crossFade()
                        .into(imageViewFriendIcon);

            } else {
                imageViewFriendIcon.setImageResource(R.drawable.fragment_people_back_list_icon);
            }

            ImageView imageViewFriendVip = (ImageView) view.findViewById(R.id.imageViewFriendVip);
            // Both branches set the name colour and the VIP icon visibility, so every row ends up
            // in a consistent state.
            if (isVip) {
                name.setTextColor(context.getResources().getColor(R.color.vip_name_color));
                imageViewFriendVip.setVisibility(View.VISIBLE);
            } else {
                imageViewFriendVip.setVisibility(View.GONE);
                name.setTextColor(context.getResources().getColor(R.color.list_first_color));
            }

            TextView contacts_sn = (TextView) view.findViewById(R.id.contacts_sn);

            // The sn line is hidden when it is empty, so the row takes no space for it.
            if (sn != null && !sn.equals("")) {
                contacts_sn.setVisibility(View.VISIBLE);
                contacts_sn.setText(sn);
            } else {
                contacts_sn.setVisibility(View.GONE);
            }
            view.findViewById(R.id.viewLine);

            String fup = friends.get(index).toString();
            AVObject aup = null;
            try {
                aup = AVObject.parseAVObject(fup);
            } catch (Exception e) {
            }
            if (friend != null)
                try {
                    String ff = aup.getString("name");
                } catch (Exception e) {
                }
            return view;
        }
    }

    /**
     * Compares two users by the upper-cased first letter of the pinyin spelling of their names,
     * ignoring case.
     */
    public class ComparatorPY implements Comparator<AVObject> {
        @Override
        public int compare(AVObject o1, AVObject o2) {
            String str1 = "";
            String str2 = "";
            // "~" is the fallback key. compareToIgnoreCase ranks it after A to Z because its
            // character code is above both upper- and lower-case letters.
            String name1 = "~";
            try {
                name1 = o1.get("name").toString();
            } catch (Exception e) {
            }
            String name2 = "~";
            try {
                try {
                    name2 = o2.get("name").toString();
                } catch (Exception e) {
                }
                // A letter is derived only when Utils.isPinYinAndZiMu accepts the name. Otherwise
                // the key is "~", which places such names after every lettered one. An exception
                // anywhere in this block leaves any key not yet set as the empty string, and that
                // key sorts before all others.
                if (Utils.isPinYinAndZiMu(name1)) {
                    //得到name1拼音的首字母
                    str1 = PinyinUtils.getFirstSpell(name1).substring(0, 1).toUpperCase();
                } else {
                    str1 = "~";
                }
                if (Utils.isPinYinAndZiMu(name2)) {
                    //得到name2拼音的首字母
                    str2 = PinyinUtils.getFirstSpell(name2).substring(0, 1).toUpperCase();
                } else {
                    str2 = "~";
                }
            } catch (Exception e) {
            }
            // Only the first letters are compared, so two names that start with the same letter
            // compare as equal.
            return str1.compareToIgnoreCase(str2);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Paired with AVAnalytics.onPause below to mark the span in which this screen is in the
        // foreground.
        AVAnalytics.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AVAnalytics.onPause(this);
    }


}
