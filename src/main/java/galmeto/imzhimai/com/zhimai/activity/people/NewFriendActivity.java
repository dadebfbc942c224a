/*
 * Shows the friend requests stored in the local FriendRequestDBHelper table as a list under a
 * header row, and routes taps to profile, add-people and phone-contact search screens. The list is
 * reloaded from frdb in several cases: when a child screen returns one of two result codes, when
 * EventBus posts a friend or friend-request database update, and when call() supplies a new list.
 * friendRequests mirrors the adapter's rows so a tapped position can be mapped back to its
 * request. EventBus registration happens in onCreate and is undone in onDestroy.
 */
package galmeto.imzhimai.com.zhimai.activity.people;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;
import java.util.Comparator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import galmeto.imzhimai.com.zhimai.Global;
import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.BaseActivity;
import galmeto.imzhimai.com.zhimai.adapter.NewFriendAdapter;
import galmeto.imzhimai.com.zhimai.commen.Values;
import galmeto.imzhimai.com.zhimai.db.greendao.FriendDBHelper;
import galmeto.imzhimai.com.zhimai.db.greendao.FriendRequest;
import galmeto.imzhimai.com.zhimai.db.greendao.FriendRequestDBHelper;
import galmeto.imzhimai.com.zhimai.events.FriendDBUpdateEvent;
import galmeto.imzhimai.com.zhimai.events.FriendRequestDBUpdateEvent;
import galmeto.imzhimai.com.zhimai.utils.Utils;
import galmeto.imzhimai.com.zhimai.utils.company.PinyinUtils;

/**
 * Extends BaseActivity and overrides its call, findViews and addAction hooks; it also serves as
 * the click listener for the views that findViews and addAction register with
 * setOnClickListener(this).
 */
public class NewFriendActivity extends BaseActivity {

    /**
     * Kept so the anonymous item-click listener can hand a Context to FriendDBHelper.getInstance.
     */
    private Context ctx = this;
    private View layoutAddPeople;
    private LayoutInflater inflater;
    private LinearLayout layoutHeadView;
    private ListView myListView;
    private NewFriendAdapter newFriendAdapter;
    private ArrayList<AVObject> avObjects;
    private ArrayList<AVObject> friends;

    private FriendRequestDBHelper frdb;
    /**
     * Used to map a tapped row back to its request; it starts empty so it is non-null even when
     * onCreate finds no stored rows and skips assigning it.
     */
    private ArrayList<FriendRequest> friendRequests = new ArrayList<FriendRequest>();
    private LinearLayout layoutNativeMbl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_friend);
        // findViews must run first: addAction sets a listener on layoutAddPeople, and the load
        // below uses newFriendAdapter, and findViews assigns both.
        findViews();
        addAction();
        EventBus.getDefault().register(this);
        frdb = FriendRequestDBHelper.getInstance(this);

        // Translucent status bars need API 19 (KITKAT) or later; the tint manager then paints the
        // status bar with main_color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.main_color);
        // Resets both shared Global flags to false each time this screen is created.
        Global.isFriendDataChange = false;
        Global.isShowPeoplePoint = false;
        // The cast assumes loadAll returns an ArrayList. The clone is shallow: friendRequests gets
        // its own list object, so clearing it later does not empty the adapter's list, but both
        // lists still hold the same FriendRequest objects.
        ArrayList<FriendRequest> lists = (ArrayList<FriendRequest>) frdb.loadAll();
        if (null != lists) {
            if (lists.size() > 0) {
                this.friendRequests = (ArrayList<FriendRequest>) lists.clone();
                newFriendAdapter.setFriendRequests(lists);
                newFriendAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 接收activity产生的事件,并采取对应措施
     */
    @Override
    public void call(int callID, Object... args) {
        // args[0] must be an ArrayList<FriendRequest>; on this path the same list instance goes to
        // both friendRequests and the adapter, with no clone.
        if (callID == Values.CALL_UPDATA_NEW_FRIEND) {
            friendRequests = (ArrayList<FriendRequest>) args[0];

            newFriendAdapter.setFriendRequests(friendRequests);
            newFriendAdapter.notifyDataSetChanged();
        } else if (callID == Values.CALL_NEW_FRIEND_GOTO_NEXT) {
            Intent intent = new Intent(this,
                    SendAddFriendActivity.class);
            intent.putExtra("friendRequest",
                    (String) args[0]);
            intent.putExtra("user",
                    (String) args[1]);
            intent.putExtra("between", Values.PEOPLE_NOT_MY_FRIEND);
            startActivityForResult(intent,
                    Values.REQ_FOR_PEOPLE_SET);
        }

    }

    //定义比较器，按照字母顺序升序比较
    public class ComparatorPY implements Comparator<AVObject> {

        /**
         * Orders by the upper-cased first letter of each side's theFriend name. A name that fails
         * isPinYinAndZiMu, or a lookup that throws, counts as "~". For example, "Zhang" against a
         * failed lookup compares "Z" (90) with "~" (126), so the failed one sorts after. If
         * getFirstSpell throws, the key not yet set stays "", which sorts before any letter.
         */
        @Override
        public int compare(AVObject lhs, AVObject rhs) {
            String str1 = "";
            String str2 = "";
            String namelhs = "~";
            try {
                namelhs = lhs.getAVObject("theFriend").getString("name");
            } catch (Exception e) {
            }

            String namerhs = "~";
            try {
                namerhs = rhs.getAVObject("theFriend").getString("name");
            } catch (Exception e) {
            }

            try {
                if (Utils.isPinYinAndZiMu(namelhs)) {
                    str1 = PinyinUtils.getFirstSpell(namelhs).substring(0, 1)
                            .toUpperCase();
                } else {
                    str1 = "~";
                }
                if (Utils.isPinYinAndZiMu(namerhs)) {
                    str2 = PinyinUtils.getFirstSpell(namerhs).substring(0, 1)
                            .toUpperCase();
                } else {
                    str2 = "~";
                }
            } catch (Exception e) {

            }
            return str1.compareToIgnoreCase(str2);
        }
    }

    @Override
    public void findViews() {
        layoutAddPeople = findViewById(R.id.layoutAddPeople);
        myListView = (ListView) findViewById(R.id.myListView);
        inflater = LayoutInflater.from(this);
        // The header is inflated without a parent and added before setAdapter, which older
        // ListView versions require; layoutNativeMbl lives inside this header.
        layoutHeadView = (LinearLayout) inflater.inflate(R.layout.item_net_friend_top_list, null);
        layoutNativeMbl = (LinearLayout) layoutHeadView.findViewById(R.id.layoutNativeMbl);
        layoutNativeMbl.setOnClickListener(this);
        myListView.addHeaderView(layoutHeadView);

        newFriendAdapter = new NewFriendAdapter(this);
        myListView.setAdapter(newFriendAdapter);
        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the header view
                if (position == 0) {
                    return;
                }
                // The header occupies position 0, so list position n maps to friendRequests index
                // n-1. This holds only while friendRequests keeps the adapter's order.
                FriendRequest dataRequest = friendRequests.get(position - 1);
                // Any exception in this block, such as a null id, is swallowed, and the tap does
                // nothing.
                try {
                    String strOwner = dataRequest.getOwerObjId();
                    String strTo = dataRequest.getToObjId();
                    // When the current user sent the request, this opens the recipient's profile
                    // (strTo); when the user received it, it opens the sender's (strOwner). Each
                    // inner branch starts the same screen with the same extra.
                    if (strOwner.equals(AVUser.getCurrentUser().getObjectId())) {
                        if (FriendDBHelper.getInstance(ctx).isFriend(strTo)) {
                            Intent intent = new Intent(NewFriendActivity.this, PeopleMsgActivity.class);
                            intent.putExtra("userId", strTo);
                            startActivityForResult(intent, Values.REQ_FOR_PEOPLE_SET);
                        } else {
                            Intent intent = new Intent(NewFriendActivity.this, PeopleMsgActivity.class);
                            intent.putExtra("userId", strTo);
                            startActivityForResult(intent, Values.REQ_FOR_PEOPLE_SET);
                        }
                    } else if (strTo.equals(AVUser.getCurrentUser().getObjectId())) {
                        if (FriendDBHelper.getInstance(ctx).isFriend(strTo)) {
                            Intent intent = new Intent(NewFriendActivity.this, PeopleMsgActivity.class);
                            intent.putExtra("userId", strOwner);
                            startActivityForResult(intent, Values.REQ_FOR_PEOPLE_SET);
                        } else {
                            Intent intent = new Intent(NewFriendActivity.this, PeopleMsgActivity.class);
                            intent.putExtra("userId", strOwner);
                            startActivityForResult(intent, Values.REQ_FOR_PEOPLE_SET);
                        }
                    } else {
                        // When neither side is the current user, this opens the sender's profile
                        // with request code 5, so onActivityResult does not reload for it.
                        Intent intent = new Intent(NewFriendActivity.this, PeopleMsgActivity.class);
                        intent.putExtra("userId", strOwner);
                        startActivityForResult(intent, 5);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public void addAction() {
        // addBackAction comes from BaseActivity.
        addBackAction();
        layoutAddPeople.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Matches by reference against the views that findViews stored.
        if (v == layoutAddPeople) {
            Intent intent = new Intent(this, AddPeopleActivity.class);
            startActivityForResult(intent, Values.REQ_FOR_PEOPLE_SET);
        } else if (v == layoutNativeMbl) {
            Intent intent = new Intent(this, SearchNativeMblActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both result codes clear the old mirror list and then reload every row from frdb, so the
        // adapter and friendRequests again hold separate lists with the same order.
        if (requestCode == Values.REQ_FOR_PEOPLE_SET) {
            if (resultCode == Values.REQ_FOR_DEL_FRIEND_SUCCESS) {
                if (null != friendRequests) {
                    if (friendRequests.size() > 0) {
                        friendRequests.clear();
                    }
                }
                ArrayList<FriendRequest> lists =
                        (ArrayList<FriendRequest>) frdb.loadAll();
                this.friendRequests = (ArrayList<FriendRequest>) lists.clone();
                newFriendAdapter.setFriendRequests(lists);
                newFriendAdapter.notifyDataSetChanged();
            } else if (resultCode == Values.RESULT_OK) {
                if (null != friendRequests) {
                    if (friendRequests.size() > 0) {
                        friendRequests.clear();
                    }
                }
                ArrayList<FriendRequest> lists = (ArrayList<FriendRequest>) frdb.loadAll();
                friendRequests = (ArrayList<FriendRequest>) lists.clone();
                newFriendAdapter.setFriendRequests(lists);
                newFriendAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * @param event
     * @Description:收到FriendRequestDBUpdateEvent事件后执行
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FriendRequestDBUpdateEvent event) {
        // Only the message "notifyrefresh" triggers a reload; any other message is ignored.
        if (event.getMsg().equals("notifyrefresh")) {
            ArrayList<FriendRequest> lists = (ArrayList<FriendRequest>) frdb.loadAll();
            this.friendRequests = (ArrayList<FriendRequest>) lists.clone();
            newFriendAdapter.setFriendRequests(lists);
            newFriendAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 收到FriendDBUpdateEvent事件后重新加载好友请求列表
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FriendDBUpdateEvent event) {
        // Any friend-table update reloads the request list unconditionally, since the list depends
        // on friend state.
        ArrayList<FriendRequest> lists = (ArrayList<FriendRequest>) frdb.loadAll();
        this.friendRequests = (ArrayList<FriendRequest>) lists.clone();
        newFriendAdapter.setFriendRequests(lists);
        newFriendAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate so the bus stops delivering events to this
        // finished activity.
        EventBus.getDefault().unregister(this);
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Clearing the flag only when it is set leaves the same end state as assigning false
        // directly.
        if (Global.isFriendDataChange) {
            Global.isFriendDataChange = false;
        }
        // Paired with AVAnalytics.onPause in onPause so the analytics SDK can track when this
        // screen is in the foreground.
        AVAnalytics.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AVAnalytics.onPause(this);
    }
}
