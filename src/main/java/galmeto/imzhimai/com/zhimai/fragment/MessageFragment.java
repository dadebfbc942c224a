package galmeto.imzhimai.com.zhimai.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import galmeto.imzhimai.com.zhimai.Global;
import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.ZhiMaiMainActivity;
import galmeto.imzhimai.com.zhimai.activity.commen.CheckMorePeopleActivity;
import galmeto.imzhimai.com.zhimai.activity.message.ShowMsgActivity;
import galmeto.imzhimai.com.zhimai.activity.message.ShowMsgAllActivity;
import galmeto.imzhimai.com.zhimai.activity.my.vip.VipCenterActivity;
import galmeto.imzhimai.com.zhimai.adapter.ShowMsgListAdapter;
import galmeto.imzhimai.com.zhimai.bean.Conversation;
import galmeto.imzhimai.com.zhimai.commen.Values;
import galmeto.imzhimai.com.zhimai.db.ConversationDbServer;
import galmeto.imzhimai.com.zhimai.db.DbServer;
import galmeto.imzhimai.com.zhimai.db.greendao.Friend;
import galmeto.imzhimai.com.zhimai.dialog.MyCustomDialog;
import galmeto.imzhimai.com.zhimai.events.GroupChatDBUpdateEvent;

/**
 * Messages tab: the local conversations (pinned first, each part newest first) with their unread
 * counts. A tap opens the single or the group chat. The list reloads on resume, when the tab is
 * shown and whenever a message row is stored (GroupChatDBUpdateEvent). "发起群聊" picks 2 to 30
 * friends and creates a group chat with them.
 */
public class MessageFragment extends BaseFragment {

    /** call() id: show or hide the no-network banner, args[0] is the Boolean passed to isNet. */
    private final int CALL_NET = 100;

    private View view;
    private ListView listView;
    private View textViewNet;
    private View textViewCreateAll;
    private ShowMsgListAdapter showMsgListAdapter;
    private ArrayList<Conversation> conversations = new ArrayList<Conversation>();
    private ConversationDbServer conversationDbServer;
    private DbServer dbServer;
    /** Last state given to isNet, applied when the view is built later. */
    private boolean isNet = true;

    public MessageFragment(ZhiMaiMainActivity mainActivity) {
        super(mainActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_message, null);
        conversationDbServer = new ConversationDbServer(getActivity());
        dbServer = new DbServer(getActivity());
        findViews(view);
        addAction();
        initData();
        // Unregistered in onDestroy, so stored messages refresh the list while another tab shows.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        AVAnalytics.onFragmentStart("MessageFragment");
        initData();
    }

    @Override
    public void onPause() {
        super.onPause();
        AVAnalytics.onFragmentEnd("MessageFragment");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The main screen hides and shows the tabs instead of pausing them.
        if (!hidden) {
            initData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GroupChatDBUpdateEvent event) {
        // Whoever stored the row may still update its conversation's last message right after,
        // so the list is read on the next turn of the main loop.
        listView.post(new Runnable() {
            @Override
            public void run() {
                initData();
            }
        });
    }

    @Override
    public void findViews(View root) {
        listView = (ListView) root.findViewById(R.id.listView);
        listView.setEmptyView(root.findViewById(R.id.textViewEmpty));
        textViewNet = root.findViewById(R.id.textViewNet);
        textViewCreateAll = root.findViewById(R.id.textViewCreateAll);
        showMsgListAdapter = new ShowMsgListAdapter(getActivity());
        listView.setAdapter(showMsgListAdapter);
        textViewNet.setVisibility(isNet ? View.GONE : View.VISIBLE);
    }

    @Override
    public void addAction() {
        textViewCreateAll.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Conversation conversation = conversations.get(position);
                if (conversation.getType() == 1) {
                    // Like the group list: the chat reads the conversation from the extra and
                    // the global.
                    JSONObject jsonObject = JSONObject.parseObject(conversation.getConversation());
                    Global.allAVIMConversation = AVIMConversation.parseFromJson(Global.getCurrentClient(), jsonObject);
                    Intent intent = new Intent(getActivity(), ShowMsgAllActivity.class);
                    intent.putExtra("conversation", conversation);
                    startActivity(intent);
                } else {
                    // The single chat finds its conversation again by the friend's id.
                    Intent intent = new Intent(getActivity(), ShowMsgActivity.class);
                    intent.putExtra("friend", conversation.getAvObject());
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == textViewCreateAll) {
            Intent intent = new Intent(getActivity(), CheckMorePeopleActivity.class);
            startActivityForResult(intent, Values.REQ_FOR_MORE_PEOPLE);
        }
    }

    @Override
    public void call(int callID, Object... args) {
        if (callID == CALL_NET) {
            if (textViewNet != null) {
                textViewNet.setVisibility((Boolean) args[0] ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * Shows or hides the no-network banner. The main screen calls it from network and IM
     * connection callbacks, which may run off the main thread.
     */
    public void isNet(boolean isNet) {
        this.isNet = isNet;
        runCallFunctionInHandler(CALL_NET, isNet);
    }

    /**
     * Reloads the list from the local tables, then recounts all unread messages off the main
     * thread and hands the count to the main screen's badge (CALL_UPDATA_ADDMONEY).
     */
    public void initData() {
        if (showMsgListAdapter == null || AVUser.getCurrentUser() == null) {
            return;
        }
        ArrayList<Conversation> list = new ArrayList<Conversation>();
        ArrayList<Conversation> tops = conversationDbServer.getFindConversationTop(true);
        if (tops != null) {
            Collections.sort(tops, new NewestFirst());
            list.addAll(tops);
        }
        ArrayList<Conversation> others = conversationDbServer.getFindConversationTop(false);
        if (others != null) {
            Collections.sort(others, new NewestFirst());
            list.addAll(others);
        }
        conversations = list;
        showMsgListAdapter.setConversations(conversations);
        showMsgListAdapter.notifyDataSetChanged();
        new Thread(new Runnable() {
            @Override
            public void run() {
                int countMessage = dbServer.getFindDataAllNoReadSize();
                if (mainActivity != null) {
                    mainActivity.runCallFunctionInHandler(Values.CALL_UPDATA_ADDMONEY, countMessage);
                }
            }
        }).start();
    }

    /** Orders by the last-message time (milliseconds as text), newest first. */
    private static class NewestFirst implements Comparator<Conversation> {
        @Override
        public int compare(Conversation lhs, Conversation rhs) {
            long l = time(lhs);
            long r = time(rhs);
            return l < r ? 1 : (l == r ? 0 : -1);
        }

        private static long time(Conversation conversation) {
            try {
                return Long.parseLong(conversation.getUpdata());
            } catch (Exception e) {
                return 0;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Values.REQ_FOR_MORE_PEOPLE && resultCode == Values.RESULT_OK && data != null) {
            ArrayList<Friend> friends = (ArrayList<Friend>) data.getSerializableExtra("users");
            if (friends != null && friends.size() > 0) {
                createGroup(friends);
            }
        }
    }

    /**
     * Creates a group chat (attribute type 1, members may invite) of me and the chosen friends,
     * named after the members. The local row is stored the way the group screens store it, then
     * the chat opens. The joined notice ("…创建了聊群") comes through the conversation event handler.
     */
    private void createGroup(List<Friend> friends) {
        List<String> members = new ArrayList<String>();
        members.add(AVUser.getCurrentUser().getObjectId());
        StringBuilder name = new StringBuilder();
        if (AVUser.getCurrentUser().getString("name") != null) {
            name.append(AVUser.getCurrentUser().getString("name"));
        }
        for (Friend friend : friends) {
            members.add(friend.getFriendObjId());
            if (friend.getName() != null && !friend.getName().equals("")) {
                if (name.length() > 0) {
                    name.append("、");
                }
                name.append(friend.getName());
            }
        }
        Map<String, Object> attrs = new HashMap<String, Object>();
        attrs.put("type", 1);
        // The group settings screens read this flag as a Boolean; members may invite at first.
        attrs.put("allowMemberInvite", true);
        showLoadingDialog(view);
        Global.getCurrentClient().createConversation(members, name.toString(), attrs, false, false, new AVIMConversationCreatedCallback() {
            @Override
            public void done(AVIMConversation avimConversation, AVIMException e) {
                cancleLoading();
                if (e == null) {
                    Conversation conversation = saveGroup(avimConversation);
                    Global.allAVIMConversation = avimConversation;
                    Intent intent = new Intent(getActivity(), ShowMsgAllActivity.class);
                    intent.putExtra("conversation", conversation);
                    startActivity(intent);
                    initData();
                } else {
                    int code = e.getAppCode();
                    if (!AVUser.getCurrentUser().getBoolean("vip") && code == 3322) {
                        new MyCustomDialog(getActivity(), R.style.MyDialog, "已达非会员创建的群组成员人数上限", "开通会员", "取消", "提醒", new MyCustomDialog.DialogClickListener() {
                            @Override
                            public void onRightBtnClick(Dialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onLeftBtnClick(Dialog dialog) {
                                Intent intent = new Intent(getActivity(), VipCenterActivity.class);
                                startActivity(intent);
                                dialog.dismiss();
                            }
                        }).show();
                    } else if (code == 3323) {
                        showToastText("会话类型错误");
                    } else if (code == 3324 || code == 3325) {
                        showToastText("创建会话失败");
                    } else if (code == 3326) {
                        showToastText("初始人员不能超过30");
                    } else {
                        showToastText("创建群聊失败");
                    }
                }
            }
        });
    }

    /** The local "persons" row of a new group, shaped as the conversation event handler stores it. */
    private Conversation saveGroup(AVIMConversation avimConversation) {
        String conStr = JSONObject.toJSONString(avimConversation).replace("conversationId", "objectId");
        Conversation myConversation = new Conversation();
        myConversation.setConversationid(avimConversation.getConversationId());
        myConversation.setConversation(conStr);
        myConversation.setType(1);
        myConversation.setTop(false);
        myConversation.setCall(true);
        myConversation.setSaveIn(false);
        myConversation.setLastmsg("");
        myConversation.setUpdata("" + System.currentTimeMillis());
        myConversation.setAllobjectid(JSONArray.toJSONString(""));
        myConversation.setName(avimConversation.getName());
        myConversation.setAvObject("");
        myConversation.setIsVip(false);
        myConversation.setIconurl("");
        myConversation.setGongGao("");
        myConversation.setQunguanli("");
        myConversation.setQunzhu(avimConversation.getCreator());
        conversationDbServer.save(myConversation);
        return myConversation;
    }
}
