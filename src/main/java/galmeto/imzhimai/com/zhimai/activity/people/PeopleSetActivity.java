/*
 * Shows a settings screen for one other user, as seen by the signed-in user. It reads the
 * signed-in user's UserPrefs row for that user from the cloud, and lets them edit a remark name,
 * toggle two feed-blocking flags, open a report screen, share the user's card, or end the
 * friendship and delete the local conversation. onCreate starts getUserPrefs. That load fills the
 * switches and clears isFirst, and only after that do switch changes write back. Each write
 * updates the loaded row by its object id when isHave is true. Otherwise it creates a new row that
 * only the owner can read and write, then keeps it in userPrefs so later writes update that row.
 */
package galmeto.imzhimai.com.zhimai.activity.people;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.avos.avoscloud.AVACL;
import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.DeleteCallback;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.SaveCallback;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import galmeto.imzhimai.com.zhimai.Global;
import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.BaseActivity;
import galmeto.imzhimai.com.zhimai.activity.message.ShareMsgListActivity;
import galmeto.imzhimai.com.zhimai.bean.Conversation;
import galmeto.imzhimai.com.zhimai.commen.OpenShareSdk;
import galmeto.imzhimai.com.zhimai.commen.Values;
import galmeto.imzhimai.com.zhimai.db.ConversationDbServer;
import galmeto.imzhimai.com.zhimai.db.DbServer;
import galmeto.imzhimai.com.zhimai.db.greendao.Friend;
import galmeto.imzhimai.com.zhimai.db.greendao.FriendDBHelper;
import galmeto.imzhimai.com.zhimai.dialog.MyCustomDialog;
import galmeto.imzhimai.com.zhimai.dialog.MyCustomDialogBz;
import galmeto.imzhimai.com.zhimai.keeper.NoteNameSaveByUserIdWithOwnerAndNichengDataKeeper;
import galmeto.imzhimai.com.zhimai.view.SlideSwitchInformation;
import galmeto.imzhimai.com.zhimai.view.SlideSwitchNewMessage;

/**
 * Acts as the listener for both slide switches, so the four open and close callbacks below are the
 * only path from a switch to the cloud.
 */
public class PeopleSetActivity extends BaseActivity implements SlideSwitchNewMessage.SlideListener,
        SlideSwitchInformation.SlideListener {
    /**
     * Target user's object id from the "userId" extra; every query, local friend lookup and new
     * UserPrefs row is keyed by it.
     */
    private String userId;
    /**
     * Target user as passed in the "user" extra; reporting, sharing and setName need it and do
     * nothing useful when it is null.
     */
    private AVObject user;
    private Context ctx = this;
    /**
     * The UserPrefs row for the signed-in owner and the target user; stays null until the load
     * finds a row or a create succeeds.
     */
    private AVObject userPrefs;
    /**
     * Read once from the local friend table, before the views exist, and used only to show or hide
     * the delete button.
     */
    private boolean isMyFriend = false;

    /**
     * 我是否已经设置了他
     */
    private boolean isHave = true;

    /**
     * 开关状态未加载完之前，忽略开关回调
     */
    private boolean isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_people_set);
        // Both extras are read before the empty check, and the friend lookup runs even for an
        // empty id.
        userId = getIntent().getStringExtra("userId");
        user = getIntent().getParcelableExtra("user");
        isMyFriend = FriendDBHelper.getInstance().isFriend(userId);
        // finish() only marks the activity to close, so the view setup and the prefs query below
        // still run in this pass.
        if (userId == null || userId.equals("")) {
            finish();
        }
        findViews();
        addAction();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.main_color);
        // Runs last, so the switches and listeners already exist when the query result arrives.
        getUserPrefs();
    }

    private void updateUI() {

    }


    /**
     * Receives calls posted through runCallFunctionInHandler. getUserPrefs sends the found row
     * with CALL_PEOPLE_SET_UPDATA_UI, and delPeople sends CALL_UPDATA_ADDMONEY after a successful
     * delete.
     */
    @Override
    public void call(int callID, Object... args) {
        if (callID == Values.CALL_PEOPLE_SET_UPDATA_UI) {
            userPrefs = (AVObject) args[0];
            textViewSetName.setText(userPrefs.getString("displayName"));

            // The switch states are set while isFirst is still true, so any callback they trigger
            // is ignored instead of written back as a change.
            switchViewNotSeeMe.setState(userPrefs.getBoolean("blockUserViewMyFlow"));

            switchViewNotSeeHe.setState(userPrefs.getBoolean("blockUserFlow"));
            // From here on, each switch callback saves the new value to the cloud.
            isFirst = false;
        } else if (callID == Values.CALL_UPDATA_ADDMONEY) {//删除好友成功
            // Returns this result code so the screen that opened this one can tell that the
            // friendship was removed.
            setResult(Values.REQ_FOR_DEL_FRIEND_SUCCESS);
            finish();
        }
    }


    private Button buttonDel;

    private TextView textViewSetName;

    /**
     * 修改备注名
     */
    private View layoutSetName;
    /**
     * 禁止打开 他的消息的开关
     */
    private SlideSwitchNewMessage switchViewNotSeeHe;
    /**
     * 禁止他看我的消息的开关
     */
    private SlideSwitchInformation switchViewNotSeeMe;

    /**
     * 举报
     */
    private View layoutReport;

    /**
     * 分享名片
     */
    private View layoutShare;

    /**
     * 找到view
     */
    @Override
    public void findViews() {
        initHead();
        setTitle("资料设置");

        buttonDel = (Button) findViewById(R.id.buttonDel);

        textViewSetName = (TextView) findViewById(R.id.textViewSetName);
        layoutSetName = findViewById(R.id.layoutSetName);

        switchViewNotSeeHe = (SlideSwitchNewMessage) findViewById(R.id.switchViewNotSeeHe);
        switchViewNotSeeMe = (SlideSwitchInformation) findViewById(R.id.switchViewNotSeeMe);

        layoutReport = findViewById(R.id.layoutReport);

        layoutShare = findViewById(R.id.layoutShare);

        // Driven by the local friend table only: a user who is not stored locally as a friend gets
        // no delete option.
        if (isMyFriend) {
            buttonDel.setVisibility(View.VISIBLE);
        } else {
            buttonDel.setVisibility(View.GONE);
        }

    }

    @Override
    public void addAction() {
        addBackAction();
        buttonDel.setOnClickListener(this);
        layoutSetName.setOnClickListener(this);

        layoutReport.setOnClickListener(this);

        switchViewNotSeeHe.setSlideListener(this);
        switchViewNotSeeMe.setSlideListener(this);

        layoutShare.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        // Deletion is not immediate; it goes through the confirmation dialog in
        // showDelDialogDelMsg.
        if (v == buttonDel) {
            /**
             * 删除好友
             */
            showDelDialogDelMsg();


        } else if (v == layoutSetName) {
            /**
             * 修改昵称备注
             */
            String name = "";
            // With no loaded row the dialog opens blank, and the label is set to the same text
            // before editing starts.
            if (userPrefs != null) {
                name = userPrefs.getString("displayName");
            }
            textViewSetName.setText(name);

            new MyCustomDialogBz(PeopleSetActivity.this, R.style.MyDialog,
                    name, "取消", "确定", "", new MyCustomDialogBz.DialogClickListener() {
                @Override
                public void onLeftBtnClick(Dialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onRightBtnClick(Dialog dialog) {
                    EditText et = (EditText) dialog.findViewById(R.id.et_restinfo_pop_tel_content);
                    // The limit is counted after trimming: "  abcdefghij  " (10 characters) is
                    // accepted, while 11 characters are rejected and the dialog stays open.
                    if (et.getText().toString().trim().length() > 10) {
                        showToastText("超出长度");
                    } else {
                        if (et != null && et.getText() != null) {
                            textViewSetName.setText(et.getText().toString().trim());
                            // The label shows the trimmed text, but setName gets the raw text;
                            // only its update branch trims before saving.
                            setName(et.getText().toString());
                            dialog.dismiss();
                        }
                    }
                }
            }).show();

        } else if (v == layoutReport) {
            Intent intent = new Intent(PeopleSetActivity.this, ReportActivity.class);
            // Passes the target user object under "theFriend"; it may be null if the caller gave
            // no "user" extra.
            intent.putExtra("theFriend", user);
            startActivity(intent);
        } else if (v == layoutShare) {

            try {
                // A null user shows a toast through the handler instead of building a share.
                if (user != null) {
                    // run() is called directly rather than start(), so this body runs on the
                    // calling thread before onClick returns.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // 名片url
                            String urlMyMingPian = AVAnalytics.getConfigParams(PeopleSetActivity.this, "userWZUrl");
                            urlMyMingPian = urlMyMingPian.replace("{zm}",//替换中脉号
                                    user.getString("zm"));
                            user.getAVObject("company");
                            AVFile avFile = user.getAVFile("profile");
                            String cityProvice = "";
                            // A missing province becomes an empty second line, so the text is just
                            // "name\n".
                            if (user.getString("province") != null) {
                                cityProvice = user.getString("province");
                            }


                            String title = user.getString("name") + "" + "的微站";
                            String text = user.getString("name") + "\n" + cityProvice;
                            String smallPic;
                            // Uses a 200x200 thumbnail of the profile file when there is one, and
                            // otherwise a fixed logo URL.
                            if (avFile != null) {
                                smallPic = avFile.getThumbnailUrl(true, 200, 200);
                            } else {
                                smallPic = "http://m.cardshare.example/img/logo.png";
                            }
                            // The callback reports which share target was picked; only state 4,
                            // the in-app target, takes an action here.
                            OpenShareSdk.showShare(PeopleSetActivity.this, title, urlMyMingPian, text, smallPic, new OpenShareSdk.ShareResultMyCallBack() {
                                @Override
                                public void isCickZhimai(int state) {

                                    if (state == 1) {//wx
                                    } else if (state == 2) {//py
                                    } else if (state == 3) {//qq

                                    } else if (state == 4) {//智脉

                                        // The in-app share opens the message list with type 2 and
                                        // the user serialized by toString() under "user".
                                        Intent intent = new Intent(PeopleSetActivity.this, ShareMsgListActivity.class);
                                        intent.putExtra("type", 2);
                                        intent.putExtra("user", user.toString());
                                        startActivity(intent);
                                    }


                                }
                            });



                        }
                    }).run();
                } else {
                    sendMessageToHanler(Values.SHOW_TOAST_TEXT, "分享的用户不存在");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * 修改昵称
     */
    public void setName(final String changeName) {
        // Nothing happens without a target user. When isHave is true the existing row is updated
        // by object id. When it is false a new UserPrefs row is created with owner, user and
        // displayName.
        if (user != null) {
            if (isHave) {
                // isHave is true before the load finishes, so a null userPrefs at that point makes
                // this branch skip the save without any message.
                if (userPrefs != null) {
                    try {
                        userPrefs.getObjectId();
                        // Builds a reference holding only the object id, so the save sends just
                        // the displayName field and does not rewrite the rest of the row.
                        AVObject post = AVObject.createWithoutData("UserPrefs", userPrefs.getObjectId());

                        post.put("displayName", changeName.trim());

                        showLoadingDialog();
                        post.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(AVException e) {
                                cancleLoading();
                                if (e == null) {
                                    // The local remark cache is updated only after the cloud save
                                    // succeeds, so the two stay in step.
                                    NoteNameSaveByUserIdWithOwnerAndNichengDataKeeper.setNameData(userId, changeName);
                                    showToastText("操作成功！");
                                    // Global flag that lets other screens see that a remark name
                                    // changed.
                                    Global.isChangeName = true;
                                    // Keeps the in-memory row current, so reopening the edit
                                    // dialog shows the new name without a reload.
                                    userPrefs.put("displayName", changeName);
                                    //修改了名称
                                    if (FriendDBHelper.getInstance().isFriend(userId)) {
                                        // The local friend record is updated on a background
                                        // thread, off the save callback.
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                //是好友就写入数据
                                                //修改名字成功  如果是好友把本地好友名字也一起修改了
                                                Friend myFriend = FriendDBHelper.getInstance().getFriendByUserId(userId);
                                                // An empty or blank remark puts the user's own
                                                // "name" back on the local friend; for example, "  "
                                                // restores the server name, while "Ann" is stored as
                                                // given.
                                                if ("".equals(changeName.trim())) {
                                                    myFriend.setName(user.getString("name"));
                                                } else {
                                                    myFriend.setName(changeName);
                                                }


                                                FriendDBHelper.getInstance().updateFriend(myFriend);
                                            }
                                        }).start();
                                    }
                                } else {
                                    showToastText(e.getMessage());
                                }
                            }
                        });
                    } catch (Exception e) {

                    }
                }
            } else {
                if (user != null) {
                    // New row for the first change. Its pointer to the user is the full object
                    // passed in, and the name is stored untrimmed.
                    AVObject post = new AVObject("UserPrefs");
                    try {
                        // Read and write rights go only to the signed-in user, so other users
                        // cannot see these per-contact settings.
                        AVACL acl = new AVACL();
                        acl.setReadAccess(AVUser.getCurrentUser(), true);
                        acl.setWriteAccess(AVUser.getCurrentUser(), true);

                        post.put("owner", AVUser.getCurrentUser());
                        post.put("user", user);
                        post.put("displayName", changeName);
                        post.setACL(acl);

                        showLoadingDialog();
                        post.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(AVException e) {
                                cancleLoading();
                                if (e == null) {
                                    NoteNameSaveByUserIdWithOwnerAndNichengDataKeeper.setNameData(user.getObjectId(), changeName);
                                    showToastText("操作成功！");
                                    // From now on edits take the update branch against this new
                                    // row instead of creating a second one.
                                    isHave = true;
                                    userPrefs = post;
                                } else {
                                    showToastText(e.getMessage());
                                }
                            }
                        });
                    } catch (Exception e) {

                    }
                }

            }
        }
    }

    /**
     * Saves the blockUserFlow flag for the target user. It follows the same pattern as setName:
     * update by object id when a row exists, or create an owner-only row and keep it.
     */
    public void setNotSeeHe(boolean isSee) {
        if (isHave) {
            if (userPrefs != null) {
                try {
                    userPrefs.getObjectId();
                    // Builds a reference with only the object id, so only the one flag is sent.
                    AVObject post = AVObject.createWithoutData("UserPrefs", userPrefs.getObjectId());

                    post.put("blockUserFlow", isSee);

                    showLoadingDialog();
                    post.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(AVException e) {
                            cancleLoading();
                            if (e == null) {
                                showToastText("操作成功！");
                            } else {
                                showToastText(e.getMessage());
                            }
                        }
                    });
                } catch (Exception e) {

                }
            }
        } else {

            AVObject post = new AVObject("UserPrefs");

            AVACL acl = new AVACL();
            acl.setReadAccess(AVUser.getCurrentUser(), true);
            acl.setWriteAccess(AVUser.getCurrentUser(), true);

            post.put("owner", AVUser.getCurrentUser());
            // Refers to the target user by id alone, because this path does not need the full user
            // object.
            post.put("user", AVObject.createWithoutData("_User", userId));
            post.put("blockUserFlow", isSee);

            post.setACL(acl);

            showLoadingDialog();
            post.saveInBackground(new SaveCallback() {
                @Override
                public void done(AVException e) {
                    cancleLoading();
                    if (e == null) {
                        showToastText("操作成功！");
                        // Adopting the new row here means toggling the other switch afterwards
                        // updates this row instead of creating another one.
                        isHave = true;
                        userPrefs = post;
                    } else {
                        showToastText(e.getMessage());
                    }
                }
            });

        }

    }

    /**
     * Saves the blockUserViewMyFlow flag for the target user. It updates the existing row by id
     * when one is known, or creates an owner-only row and keeps it.
     */
    public void setNotSeeMe(boolean isSee) {
        if (isHave) {
            if (userPrefs != null) {
                try {
                    AVObject post = AVObject.createWithoutData("UserPrefs", userPrefs.getObjectId());
                    post.put("blockUserViewMyFlow", isSee);

                    showLoadingDialog();
                    post.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(AVException e) {
                            cancleLoading();
                            if (e == null) {
                                showToastText("操作成功！");
                            } else {
                                showToastText(e.getMessage());
                            }
                        }
                    });
                } catch (Exception e) {

                }
            }
        } else {

            // Create branch for the first change of this flag. Like the other create paths, it
            // records the row in userPrefs once the save succeeds.
            AVObject post = new AVObject("UserPrefs");

            AVACL acl = new AVACL();
            acl.setReadAccess(AVUser.getCurrentUser(), true);
            acl.setWriteAccess(AVUser.getCurrentUser(), true);

            post.put("owner", AVUser.getCurrentUser());
            post.put("user", AVObject.createWithoutData("_User", userId));
            post.put("blockUserViewMyFlow", isSee);


            post.setACL(acl);
            post.saveInBackground(new SaveCallback() {
                @Override
                public void done(AVException e) {
                    cancleLoading();
                    if (e == null) {
                        showToastText("操作成功！");
                        isHave = true;
                        userPrefs = post;
                    } else {
                        showToastText(e.getMessage());
                    }
                }
            });

        }

    }

    /**
     * Loads the single UserPrefs row whose owner is the signed-in user and whose user is the
     * target, and chooses between loading the saved state and first-time setup.
     */
    public void getUserPrefs() {
        AVQuery<AVObject> query = new AVQuery<>("UserPrefs");
        query.whereEqualTo("owner", AVUser.getCurrentUser());
        query.whereEqualTo("user", AVObject.createWithoutData("_User", userId));
        // Includes the referenced user, so the returned row carries the user data and not just a
        // pointer.
        query.include("user");
        showLoadingDialog();
        // getFirstInBackground reports a missing row as OBJECT_NOT_FOUND rather than a null result
        // with no error, so the check below lets that code through to the first-time branch.
        query.getFirstInBackground(new GetCallback<AVObject>() {
            @Override
            public void done(AVObject avObject, AVException e) {
                cancleLoading();
                // A failed query leaves isFirst true and userPrefs null, so nothing is written.
                // When no row exists it is treated as the first time: isHave becomes false so the
                // next change creates a UserPrefs row, and both switches show off.
                if (e != null && e.getCode() != AVException.OBJECT_NOT_FOUND) {
                    showToastText(e.getMessage());
                } else if (avObject != null) {
                    isHave = true;
                    // Passed through the handler so call() updates the views and clears isFirst
                    // there.
                    runCallFunctionInHandler(Values.CALL_PEOPLE_SET_UPDATA_UI, avObject);
                } else {
                    /**第一次*/
                    isHave = false;
                    switchViewNotSeeMe.setState(false);
                    switchViewNotSeeHe.setState(false);
                    isFirst = false;
                }
            }
        });
    }

    /**
     * 删除好友关系
     */
    public void delPeople() {
        // Looks up the friendship record in the local table. With no local record the method
        // returns without contacting the server or showing feedback.
        Friend friendDBItem = FriendDBHelper.getInstance().getFriendByUserId(userId);
        if (friendDBItem != null) {
            showLoadingDialog();
            // Deletes the cloud Friend row by the object id saved with the local record.
            AVObject friend = AVObject.createWithoutData("Friend", friendDBItem.getObjId());
            friend.deleteInBackground(new DeleteCallback() {
                @Override
                public void done(AVException e) {
                    cancleLoading();
                    if (e == null) {
                        // The local friend is removed only after the server delete succeeds, so a
                        // failed delete leaves both copies in place.
                        FriendDBHelper.getInstance().deleteFriendByUserId(userId);
                        runCallFunctionInHandler(Values.CALL_UPDATA_ADDMONEY);
                    } else {
                        showToastText("服务器内部错误，请稍后再试");
                    }
                }
            });
        }
    }


    /**
     * Every switch callback is ignored until the loaded state is shown; once it is, opening this
     * switch saves blockUserFlow as true.
     */
    @Override
    /**
     * 设置禁看他的消息
     */
    public void openNewMessage() {
        if (!isFirst) {
            setNotSeeHe(true);
        }
    }

    @Override
    public void closeNewMessage() {
        if (!isFirst) {
            setNotSeeHe(false);
        }
    }

    /**
     * Opening this switch saves blockUserViewMyFlow as true once loading is done; closing it saves
     * false.
     */
    @Override
    /**
     * 设置他不能看我
     */
    public void openInformation() {
        if (!isFirst) {
            setNotSeeMe(true);
        }
    }

    @Override
    public void closeInformation() {
        if (!isFirst) {
            setNotSeeMe(false);
        }
    }


    /**
     * Confirms removal of the friendship. The left button removes it and the right button only
     * closes the dialog.
     */
    public void showDelDialogDelMsg() {
        new MyCustomDialog(PeopleSetActivity.this, R.style.MyDialog,
                "解除好友关系会删除会话纪录，确定删除?", "解除", "取消", "提醒", new MyCustomDialog.DialogClickListener() {

            @Override
            public void onRightBtnClick(Dialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onLeftBtnClick(Dialog dialog) {
 /*删除好友*/
                delPeople();


                /*删除消息*/

                ConversationDbServer conversationDbServer = new ConversationDbServer(ctx);
                DbServer server = new DbServer(ctx);
                // The lookup key is the list's toString() with the signed-in user first; for
                // example, ids "u1" and "u2" give "[u1, u2]", and stored conversations must use
                // that exact form to match.
                List<String> conversationiduserid = Arrays.asList(AVUser.getCurrentUser().getObjectId(), userId);
                String allID = conversationiduserid.toString();
                ArrayList<Conversation> exData = conversationDbServer.getFindConversation(allID, 0);
                // Only the first matching conversation is removed, along with its messages for the
                // signed-in user; no match means nothing is deleted.
                if (exData != null) {
                    if (exData.size() > 0) {
                        conversationDbServer.delConversation(exData.get(0).getConversationid());
                        server.delMsg(AVUser.getCurrentUser().getObjectId(), exData.get(0).getConversationid());
                    }
                }
                dialog.dismiss();

            }
        }).show();


    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports page resume and pause to the analytics SDK so the time spent on this screen is
        // recorded.
        AVAnalytics.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AVAnalytics.onPause(this);
    }
}
