/*
 * Shows one feed post on its own screen and lets the current user like, comment on, reply to,
 * share, collect, report or delete it. The post is read from a local cache by the id in the
 * launching intent. An AsyncTask then turns it into a single ArticleItemEntity, fetches its
 * comments from the Comment class, and hands the one-item list to ArticleSingleAdapter. The
 * adapter and the title popup are given the same Handler, which switches on msg.what and edits the
 * shared itemEntities list before refreshing the adapter. The static Values.REPLY_OWNER_HINT
 * carries the reply target from a tap on a comment to publishComment, and listDeletId carries the
 * tapped comment's index into onActivityResult.
 */
package galmeto.imzhimai.com.zhimai.activity.dynamic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.DeleteCallback;
import com.avos.avoscloud.SaveCallback;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.BaseActivity;
import galmeto.imzhimai.com.zhimai.activity.commen.CommentCopyOrDeletPopupWindowActivity;
import galmeto.imzhimai.com.zhimai.activity.message.ShareMsgListActivity;
import galmeto.imzhimai.com.zhimai.adapter.dt.ArticleListItemAdapter;
import galmeto.imzhimai.com.zhimai.adapter.dt.ArticleSingleAdapter;
import galmeto.imzhimai.com.zhimai.bean.dt.ArticleItemEntity;
import galmeto.imzhimai.com.zhimai.bean.dt.CommentBean;
import galmeto.imzhimai.com.zhimai.commen.OpenShareSdk;
import galmeto.imzhimai.com.zhimai.commen.Values;
import galmeto.imzhimai.com.zhimai.dialog.InputSignPopupWindow;
import galmeto.imzhimai.com.zhimai.dialog.InputSignPopupWindowDefualtHide;
import galmeto.imzhimai.com.zhimai.dialog.MyCustomDialog;
import galmeto.imzhimai.com.zhimai.fragment.DynamicFragment;
import galmeto.imzhimai.com.zhimai.keeper.ArticleDataKeeper;
import galmeto.imzhimai.com.zhimai.keeper.CommenSpanUserDataKeeper;
import galmeto.imzhimai.com.zhimai.keeper.NoteNameSaveByUserIdWithOwnerAndNichengDataKeeper;
import galmeto.imzhimai.com.zhimai.utils.CheckIsFriend;
import galmeto.imzhimai.com.zhimai.utils.EmojiFaceConversionUtil;
import galmeto.imzhimai.com.zhimai.view.EmojiFaceRelativeLayout;
import galmeto.imzhimai.com.zhimai.view.ResizeLayout;
import galmeto.imzhimai.com.zhimai.view.dt.ActionItem;
import galmeto.imzhimai.com.zhimai.view.dt.TitlePopup;

/**
 * Screen state lives in fields shared by the UI callbacks, the Handler and the AsyncTask. Once the
 * loader has built itemEntities it holds one entry, which is why most code indexes it with 0.
 */
public class ActivityDanamicMore extends BaseActivity {
    private LinearLayout ll_back, ll_more;
    private Activity context;
    /**
     * Static, so its value is shared by every instance of this screen. shareCommen sets it to 0,
     * and the share callback and the in-app share result in onActivityResult index itemEntities
     * with it.
     */
    private static int positionShare;

    private ArticleSingleAdapter artivleSingleAdapter;
    private View view;
    public InputSignPopupWindow popupWindowComment;
    public InputSignPopupWindowDefualtHide popupWindow;
    private boolean emojiFirstFlag = true;
    private TitlePopup titlePopup;
    private ImageButton titleBtn;
    private Activity activity;
    /**
     * Built by AsyncLoader_GuessInfo with a single entry for the shown post. It is null until that
     * task's doInBackground runs, so handler branches that index it assume loading has finished.
     */
    private ArrayList<ArticleItemEntity> itemEntities;
    private ArticleItemEntity itemEntitie;
    private AVUser avUser;
    private ListView listview;
    private ResizeLayout rzlay;
    private int changeHeight = 0;
    private boolean isMeOpenInput = false;
    /**
     * Parsed from the cached JSON in onCreate and parsed again in onPostExecute. If it is still
     * null after onCreate's parse, the screen shows a toast and finishes.
     */
    private AVObject avArticle = null;
    /**
     * Code of the last external share target (1, 2 or 3), saved as the Share row's type. The
     * in-app share result saves type 4 directly.
     */
    private int Sharetype = 0;
    /**
     * The post as parsed again by shareCommen. The Share rows saved later, in the share callback
     * and in onActivityResult, point at it.
     */
    private AVObject avArticleShare = null;
    private static final int MSG_RESIZE = 1;

    /**
     * Comment beans built from the article's commentSnapshot, or, in the handler's Alert reply
     * case, the list passed in the message's obj.
     */
    private List<CommentBean> list;
    /**
     * Copied from arg2 of an ARTICLE_COMMENT_MSG_WHAT message and sent back in arg2 after a
     * comment is saved.
     */
    private int position;
    /**
     * Index of the comment last tapped. It is set from a message's arg1 and read in
     * onActivityResult to copy or delete that entry of the entity's comment list.
     */
    private int listDeletId = 0;

    private boolean emojiFlag = false; //是否显示表情控件
    private ImageView faceBtn;
    EmojiFaceRelativeLayout emojiLayout;
    public EditText msgEdit;
    private Button sendBtn;
    private boolean isReply;
    private int curTat;//标记当前操作，1：表情，2：话题
    private final static int SMALLER = 2;
    private final static int BIGGER = 1;
    private RelativeLayout mainRootView;
    /**
     * The id from the launching intent's articleId extra, used as the key into ArticleDataKeeper's
     * cache.
     */
    private String articleId = "";
    /**
     * Order matters here. findViews must run before addAction registers click listeners on the
     * views it found. The cached post is parsed before any input view is wired, because a missing
     * or unparsable post ends the screen instead.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_more);
        // On KitKat and newer the status bar is made translucent, and SystemBarTintManager paints
        // the main colour behind it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.main_color);
        findViews();
        addAction();
        activity = this;
        showLoadingDialog();
        articleId = getIntent().getStringExtra("articleId");
        // Reads the JSON cached for this id. A parse failure is printed and leaves avArticle null,
        // which takes the else branch below.
        String articleStr = ArticleDataKeeper.getArticleData(activity,articleId);
        AVObject avObject = null;
        try {
            avObject = AVObject.parseAVObject(articleStr);
            avArticle = avObject;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (avArticle != null) {
            showLoadingDialog();
            // Loads the entity and its comments off the UI thread. The adapter and the title popup
            // are created later, in the task's onPostExecute.
            new AsyncLoader_GuessInfo().execute();
            context = this;
            msgEdit = (EditText) findViewById(R.id.sign_et);
            rzlay = (ResizeLayout) findViewById(R.id.rzlay);
            view = findViewById(R.id.ll_facechoose);
            emojiLayout = (EmojiFaceRelativeLayout) findViewById(R.id.FaceRelativeLayout);
            // Lets the emoji panel insert the chosen faces into the comment editor.
            emojiLayout.setEditText(msgEdit);
            sendBtn = (Button) findViewById(R.id.bt_send);
            faceBtn = (ImageView) findViewById(R.id.iv_biaoqing);
            faceBtn.setImageResource(R.drawable.btn_faceback_selector);
            // The icon's drawable id is also stored as the view's tag, so the view records which
            // icon it currently shows.
            faceBtn.setTag(R.drawable.btn_faceback_selector);


            // ResizeLayout reports size changes, which happen when the soft keyboard opens or
            // closes.
            rzlay.setOnResizeListener(new ResizeLayout.OnResizeListener() {
                @Override
                public void OnResize(int w, int h, int oldw, int oldh) {


                    // A smaller height means the keyboard opened, so the editor takes focus; a
                    // larger one drops its focusability. When the emoji panel is hidden the editor
                    // is refocused either way. So the editor loses focusability only when the
                    // layout grows while the panel is showing.
                    if (h < oldh) {
                        msgEdit.setFocusable(true);
                        msgEdit.setFocusableInTouchMode(true);
                        msgEdit.requestFocus();
                    } else {
                        msgEdit.setFocusable(false);
                        msgEdit.setFocusableInTouchMode(false);
                    }
                    if (view.getVisibility() == View.GONE) {
                        msgEdit.setFocusable(true);
                        msgEdit.setFocusableInTouchMode(true);
                        msgEdit.requestFocus();
                    }
                }
            });

            msgEdit.setHint("评论");
            // The icon is set twice in a row and the second pair wins. The screen therefore starts
            // with the face icon, the emoji panel hidden and curTat at 1.
            faceBtn.setImageResource(R.drawable.btn_faceback_selector);
            faceBtn.setTag(R.drawable.btn_faceback_selector);

            faceBtn.setImageResource(R.drawable.btn_face_selector);
            faceBtn.setTag(R.drawable.btn_face_selector);

            view.setVisibility(View.GONE);
            curTat = 1;

            faceBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // emojiFlag flips on each tap. True hides the soft keyboard and shows the
                    // emoji panel with the back icon; false brings the keyboard back and hides the
                    // panel with the face icon.
                    emojiFlag = !emojiFlag;
                    //表情键盘显示状态时.点击键盘切换
                    if (emojiFlag) {
                        msgEdit.requestFocus();
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(faceBtn.getWindowToken(), 0);
                        view.setVisibility(View.VISIBLE);
                        faceBtn.setImageResource(R.drawable.btn_faceback_selector);
                        faceBtn.setTag(R.drawable.btn_faceback_selector);
                    } else {
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(msgEdit, 0);
                        view.setVisibility(View.GONE);
                        faceBtn.setImageResource(R.drawable.btn_face_selector);
                        faceBtn.setTag(R.drawable.btn_face_selector);
                    }

                }
            });

            // 评论
            sendBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String comment = msgEdit.getText().toString();
                    // The empty check uses the trimmed text, but the untrimmed text is published.
                    // The editor resets whether or not anything was sent.
                    if (isCommentNotEmpty(comment.trim())) {
                        publishComment(comment);
                    }

                    // After a send, the editor, hint, emoji state and icon are reset so the next
                    // tap starts from the plain-comment state. Values.REPLY_OWNER_HINT is not
                    // touched here; publishComment resets it only after a successful save.
                    msgEdit.setText("");
                    msgEdit.setHint("评论");
                    emojiFlag = false;
                    view.setVisibility(View.GONE);
                    faceBtn.setImageResource(R.drawable.btn_face_selector);
                    faceBtn.setTag(R.drawable.btn_face_selector);

                    //并隐藏键盘
                    msgEdit.setFocusable(true);
                    msgEdit.requestFocus();
                    HideKeyboard(msgEdit);
                }
            });

            msgEdit.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The send button's background follows the untrimmed length, so text made only
                    // of spaces still shows the active background.
                    if (s != null && s.length() > 0) {
                        sendBtn.setBackgroundResource(R.drawable.dynamic_btn_send_click);
                    } else {
                        sendBtn.setBackgroundResource(R.drawable.dynamic_btn_send2_click);
                    }
                }
            });
            // This runs before the AsyncTask finishes, so the list stays without an adapter until
            // onPostExecute sets one.
            cancleLoading();

        } else {
            // No parseable post exists for the id, so a toast message is posted through
            // sendMessageToHanler and the screen closes.
            sendMessageToHanler(Values.SHOW_TOAST_TEXT,"帖子被删除了啦");
            finish();
        }
    }

    @Override
    public void call(int callID, Object... args) {

    }

    @Override
    public void findViews() {
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_more = (LinearLayout) findViewById(R.id.ll_more);
        listview = (ListView) findViewById(R.id.listview);
        mainRootView = (RelativeLayout) findViewById(R.id.mainRootView);

    }

    @Override
    public void addAction() {
        ll_back.setOnClickListener(this);
        ll_more.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Back hides the keyboard before finishing, so it does not stay open over the previous
        // screen.
        if (v == ll_back) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(faceBtn.getWindowToken(), 0);
            finish();
        } else if (v == ll_more) {

            // titlePopup is created in onPostExecute, so its items exist only after loading has
            // finished with result 2 or -1.
            titlePopup.show(v);
        }


    }

    /**
     * One main-thread Handler receives the events posted to this screen, told apart by msg.what.
     * Because it runs on the main thread, its branches can touch views and the shared itemEntities
     * list directly.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == Values.POP_WINDOW_SELECT) {
                // The menu items depend on ownership and must match the order set in initData. For
                // another user's post, arg1 0 shares, 1 collects and 2 opens the report screen.
                // For the current user's own post, 0 shares and 1 deletes.
                if (!avUser.getObjectId().equals(AVUser.getCurrentUser().getObjectId())) {
                    if (msg.arg1 == 0) {
                        shareCommen();
                    } else if (msg.arg1 == 1) {
                        collectionArticle(avArticle);
                    } else if (msg.arg1 == 2) {
                        //举报
                        Intent goReportActivityForDynamic = new Intent(ActivityDanamicMore.this,ReportActivityForDynamic.class);
                        startActivity(goReportActivityForDynamic);
                    }
                } else {
                    if (msg.arg1 == 0) {
                        shareCommen();
                    } else if (msg.arg1 == 1) {
                        //删除
                        Message msg2 = new Message();
                        // Index 0 is the only entry in itemEntities; deletArticle reads that index
                        // from obj.
                        msg2.obj = 0;
                        deletArticle(msg2);
                    }
                }

            } else if (msg.what == Values.DELET_ARTICLE) {
                // DELET_ARTICLE messages carry the entry index in obj, which is the form
                // deletArticle expects.
                deletArticle(msg);
            } else if (msg.what == Values.ARTICLE_COMMENT_ZAN_MSG_WHAT) {
                // Toggles the current user's like on the entry at obj's index. The local count and
                // id list change first and the backend afterwards. Backend errors are only
                // printed, so the local toggle stays in place.
                int position = (Integer) msg.obj;
                AVObject avArticle = null;
                try {
                    String articleId = itemEntities.get(position).getArticleIds();
                    // The article is re-read from the cache so the Zan query or new row points at
                    // the stored post. A parse failure leaves it null.
                    AVObject avObject = AVObject.parseAVObject(ArticleDataKeeper.getArticleData(activity,articleId));
                    avArticle = avObject;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String idMy = AVUser.getCurrentUser().getObjectId().toString();
                int count = itemEntities.get(position).getZanCount();
                // Linear scan: flagExist ends true if any entry equals the current user's id.
                boolean flagExist = false;
                if (itemEntities.get(position).getZanUserIds() != null &&
                        itemEntities.get(position).getZanUserIds().size() > 0) {
                    for (int i = 0; i < itemEntities.get(position).getZanUserIds().size(); i++) {
                        if (itemEntities.get(position).getZanUserIds().get(i).equals(idMy)) {
                            flagExist = true;
                        }
                    }
                } else {
                    flagExist = false;
                }
                // Already liked: for example, a count of 3 becomes 2, the id is removed, and every
                // Zan row with this article and this owner is deleted.
                if (flagExist) {
                    count = count - 1;
                    itemEntities.get(position).setZanCount(count);
                    itemEntities.get(position).getZanUserIds().remove(idMy);
                    itemEntities.get(position)
                            .setZanUserIds(itemEntities.get(position).getZanUserIds());

                    AVQuery avZan = new AVQuery("Zan");
                    avZan.whereEqualTo("article", avArticle);
                    avZan.whereEqualTo("owner", AVUser.getCurrentUser());
                    avZan.deleteAllInBackground(new DeleteCallback() {
                        @Override
                        public void done(AVException avException) {
                            if (avException == null) {
                                HashMap<String, String> eventMap = new HashMap<String, String>();
                            } else {
                                avException.printStackTrace();
                            }
                        }
                    });
                } else {
                    // Not yet liked: for example, a count of 3 becomes 4, the id is appended, and
                    // one new Zan row is saved.
                    count = count + 1;
                    itemEntities.get(position).setZanCount(count);
                    itemEntities.get(position).getZanUserIds().add(idMy);
                    itemEntities.get(position)
                            .setZanUserIds(itemEntities.get(position).getZanUserIds());

                    AVObject avZan = new AVObject("Zan");
                    avZan.put("owner", AVUser.getCurrentUser());
                    avZan.put("article", avArticle);
                    avZan.put("owner", AVUser.getCurrentUser());

                    avZan.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(AVException avException) {
                            if (avException == null) {
                                HashMap<String, String> eventMap = new HashMap<String, String>();
                            } else {
                                avException.printStackTrace();
                            }
                        }
                    });
                }
                artivleSingleAdapter.setWitchAdapter(1);
                artivleSingleAdapter.notifyDataSetChanged();
            } else if (msg.what == Values.ARTICLE_SHARE_MSG_WHAT) {
                // A share request from the list item always shares entry 0 through shareCommen.
                shareCommen();
            } else if (msg.what == Values.ARTICLE_COMMENT_MSG_WHAT) {
                isReply = false;
                // arg2 carries the adapter position; publishComment echoes this position back in
                // arg2 after saving.
                position = Integer.valueOf(msg.arg2);
                AVUser avUser = null;
                try {
                    AVObject avObject = AVObject.parseAVObject(CommenSpanUserDataKeeper.getCommenSpanUserData(activity, Values.REPLY_OWNER_HINT));
                    avUser =(AVUser) avObject;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Values.REPLY_OWNER_HINT acts as a mode here. "评论" means a plain comment and does
                // nothing. "Alert" opens the copy/delete popup for the comment at arg1 of the list
                // in obj. Any other value only reads the cached user's name. publishComment resets
                // the hint to "评论" before sending this message, so that send ends in the plain
                // case.
                if (!Values.REPLY_OWNER_HINT.equals("评论")) {
                    if (!Values.REPLY_OWNER_HINT.equals("Alert")) {
                        (avUser.get("name")).toString();
                    } else {
                        list = (List<CommentBean>) msg.obj;
                        listDeletId = msg.arg1;
                        Intent intent = new Intent(activity, CommentCopyOrDeletPopupWindowActivity.class);
                        // The popup's answer arrives in onActivityResult under
                        // STATE_REQUEST_CODE_COPY_DELET, where listDeletId picks the comment.
                        startActivityForResult(intent, Values.STATE_REQUEST_CODE_COPY_DELET);
                    }
                } else{

                }

            } else if (msg.what == Values.INPUT_HANDLER_MSG_RESULT_SEND) {
                // Text sent from the input popup goes through the same trimmed empty check as the
                // send button. Unlike the button, nothing is reset here when the text is empty.
                String diaryContent = (String) msg.obj;
                if (isCommentNotEmpty(diaryContent.trim())) {
                    msgEdit.setFocusable(true);
                    view.setVisibility(View.GONE);
                    faceBtn.setImageResource(R.drawable.btn_face_selector);
                    faceBtn.setTag(R.drawable.btn_face_selector);

                    HideKeyboard(msgEdit);
                    msgEdit.setFocusable(true);
                    publishComment(diaryContent);
                }
            } else if (msg.what == Values.GO_MY_WEB_VIEW) {

                // The URL is read from a static holder on ArticleListItemAdapter, not from the
                // message.
                String url = ArticleListItemAdapter.getUrlForWeb();
                Intent intent = new Intent(activity, ActivityMyWebView.class);
                intent.putExtra("url", url);
                intent.putExtra("title", "");
                startActivity(intent);

            } else if (msg.what == Values.GO_USER_INFO_BY_ONJECTID) {
                // obj carries a user object id, and an empty id is ignored. CheckIsFriend builds
                // the intent for that user from the cached data; a null intent means nothing is
                // opened.
                String objectId = (String) msg.obj;
                if (!objectId.equals("")) {
                    CheckIsFriend checkIsFriend = new CheckIsFriend();
                    AVObject avObject = null;
                    try {
                        avObject = AVObject.parseAVObject(CommenSpanUserDataKeeper.getCommenSpanUserData(activity, objectId));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Intent intent = checkIsFriend.checkWithMySelf(avObject, ActivityDanamicMore.this);
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
            } else if (msg.what == Values.REQUEST_TAG_ACTIVITY) {
                String tag = (String) msg.obj;
                if (!tag.equals("")) {
                    Intent intent = new Intent(ActivityDanamicMore.this, ActivityTags.class);
                    intent.putExtra("tag", tag);
                    // Started for a result with the refresh request code. onActivityResult here
                    // has no branch for that code.
                    startActivityForResult(intent, Values.BACK_TO_DYNAMIC_NEEDED_REFRESH_REQUEST);
                }
            } else if (msg.what == Values.ITEM_CLICK_SINGLE) {
                // arg2 picks the action: 1 for a tap on a comment, 2 for a tap on a user. obj is
                // that comment's or user's AVUser, and arg1 is the comment index.
                int witch = msg.arg2;
                AVUser user = (AVUser) msg.obj;
                listDeletId = msg.arg1;
                if (witch == 1) {
                    // Tapping one's own comment clears the reply target and offers copy or delete.
                    // Tapping someone else's comment stores that user's id as the reply target,
                    // which publishComment later saves as the comment's to field, and puts 回复 plus
                    // the user's name in the hint.
                    if (user.getObjectId().equals(AVUser.getCurrentUser().getObjectId())) {
                        Values.REPLY_OWNER_HINT = "";
                        Intent intent = new Intent(activity, CommentCopyOrDeletPopupWindowActivity.class);
                        startActivityForResult(intent, Values.STATE_REQUEST_CODE_COPY_DELET);
                    } else {

                        Values.REPLY_OWNER_HINT = user.getObjectId();
                        msgEdit.setFocusable(true);
                        msgEdit.requestFocus();

                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        // toggleSoftInput flips the keyboard's current state rather than forcing
                        // it open.
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

                        view.setVisibility(View.GONE);
                        faceBtn.setImageResource(R.drawable.btn_face_selector);
                        faceBtn.setTag(R.drawable.btn_face_selector);

                        msgEdit.setHint("回复 " + user.get("name"));
                    }

                } else if (witch == 2) {
                    // Same profile path as the GO_USER_INFO_BY_ONJECTID case, with the id taken
                    // from the user object.
                    String objectId = user.getObjectId();
                    if (!objectId.equals("")) {
                        CheckIsFriend checkIsFriend = new CheckIsFriend();
                        AVObject avObject = null;
                        try {
                            avObject = AVObject.parseAVObject(CommenSpanUserDataKeeper.getCommenSpanUserData(activity, objectId));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        Intent intent = checkIsFriend.checkWithMySelf(avObject, ActivityDanamicMore.this);
                        if (intent != null) {
                            startActivity(intent);
                        }

                    }
                }
            }

        }
    };

    /**
     * Share link built in shareCommen and passed to the share sheet.
     */
    private String titleUrl = "";
    /**
     * Short id copied from the post's shortId field. It keeps its previous value when that field
     * is absent.
     */
    private String shortId = "";
    /**
     * obj must be an Integer index into itemEntities. Deletion happens only after the dialog's
     * left button is pressed. On success the entry is removed,
     * DynamicFragment.upDateBackFromSingle is called and the screen finishes. A backend error
     * leaves everything as it was and shows no message.
     */
    private void deletArticle(Message msg) {
        final int position = (Integer) msg.obj;

        final MyCustomDialog myCustomDialog = new MyCustomDialog(this, R.style.MyDialog, "确认要删除此动态吗?", "删除", "取消", "提醒",
                new MyCustomDialog.DialogClickListener() {

                    @Override
                    public void onRightBtnClick(Dialog dialog) {
                        dialog.dismiss();

                    }

                    @Override
                    public void onLeftBtnClick(Dialog dialog) {
                        dialog.dismiss();
                        String id = itemEntities.get(position).getArticleIds();
                        AVObject avObject = null;
                        try {
                            avObject = AVObject.parseAVObject(ArticleDataKeeper.getArticleData(activity,id));
                            // A cache entry that parses to null shows the failure toast instead of
                            // calling the backend.
                            if (avObject != null) {
                                avObject.deleteInBackground(new DeleteCallback() {
                                    @Override
                                    public void done(AVException avException) {
                                        if (avException == null) {
                                            itemEntities.remove(position);
                                            artivleSingleAdapter.notifyDataSetChanged();
                                            DynamicFragment.upDateBackFromSingle();

                                            finish();
                                        }
                                    }
                                });
                            } else {
                                sendMessageToHanler(Values.SHOW_TOAST_TEXT, "删除失败");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }


                });
        myCustomDialog.show();
    }

    /**
     * Shares entry 0 and resets positionShare to 0, so every later read of positionShare,
     * including the in-app share result, refers to that entry.
     */
    private void shareCommen() {
        final String articleId = itemEntities.get(0).getArticleIds();
        AVObject avObject = null;
        try {
            avObject = AVObject.parseAVObject(ArticleDataKeeper.getArticleData(activity,articleId));
            avArticleShare = avObject;
        } catch (Exception e) {
            e.printStackTrace();
        }

        positionShare = 0;

        // shortId is read from the re-parsed avArticleShare, so that parse must have produced an
        // object for this line to run.
        if (avArticleShare.get("shortId") != null) {
            shortId = avArticleShare.get("shortId").toString();
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The share link comes from a remote config parameter named articleShareUrl, whose
                // {shortId} and {user.zm} placeholders are replaced. For example, a template
                // ending in {shortId} with shortId abc gives a link ending in abc.
                String urlMyWeb = AVAnalytics.getConfigParams(ActivityDanamicMore.this, "articleShareUrl");
                urlMyWeb = urlMyWeb.replace("{shortId}", shortId);
                urlMyWeb = urlMyWeb.replace("{user.zm}", AVUser.getCurrentUser().get("zm").toString());
                titleUrl = urlMyWeb;
                String content = itemEntities.get(0).getContent();
                String imageUrl = itemEntities.get(0).getAvatar();

                // Only an empty avatar string is replaced by a fixed default image; a null avatar
                // is passed on as null.
                if (imageUrl != null&&imageUrl.equals("")) {
                    imageUrl = "http://m.sharehost.example/img/logo.png";
                }
                OpenShareSdk shareSdk = new OpenShareSdk();
                shareSdk.showShare(ActivityDanamicMore.this, "直脉动态",
                        titleUrl, content, imageUrl, new OpenShareSdk.ShareResultMyCallBack() {
                            @Override
                            public void isCickZhimai(int code) {

                                // Code 4 is the in-app target. It opens ShareMsgListActivity, and
                                // the share is counted only when that screen returns RESULT_OK to
                                // onActivityResult. The preview joins title, location and content:
                                // title T, location L and content hi give "T | L hi".
                                if (code == 4) {
                                    Sharetype = 4;
                                    String articleId = itemEntities.get(positionShare).getArticleIds();
                                    String iconUrl = itemEntities.get(positionShare).getAvatar();
                                    String name = itemEntities.get(positionShare).getTitle();
                                    String companyAndCity = itemEntities.get(positionShare).getStrCityAndLocation();
                                    String msg = itemEntities.get(positionShare).getContent();

                                    Intent intent = new Intent(ActivityDanamicMore.this, ShareMsgListActivity.class);
                                    intent.putExtra("type", 1);
                                    intent.putExtra("articleId", articleId);
                                    intent.putExtra("iconUrl", iconUrl);
                                    intent.putExtra("msg", name + " | " + companyAndCity + " " + msg);
                                    startActivityForResult(intent, Values.SHARE_ZHIMAI_SUCCESS);



                                } else {
                                    // Every code other than 4 counts as a completed external
                                    // share. Only 1, 2 and 3 set Sharetype and show a toast, so
                                    // any other code saves whatever Sharetype was set before (0 at
                                    // first).
                                    if (code == 1) {
                                        Sharetype = 1;
                                        sendMessageToHanler(Values.SHOW_TOAST_TEXT, "分享微信好友成功");
                                    } else if (code == 2) {
                                        Sharetype = 2;
                                        sendMessageToHanler(Values.SHOW_TOAST_TEXT, "分享微信朋友圈成功");
                                    } else if (code == 3) {
                                        Sharetype = 3;
                                        sendMessageToHanler(Values.SHOW_TOAST_TEXT, "分享QQ成功");
                                    }

                                    // The local share count rises on every callback, but the user
                                    // id is added only once. Sharing twice therefore gives a count
                                    // of 2 with one id in the list.
                                    int countShare = itemEntities.get(positionShare).getShareCount();
                                    countShare = countShare + 1;
                                    itemEntities.get(positionShare).setShareCount(countShare);
                                    ArrayList<String> userIds = new ArrayList<>();
                                    userIds = itemEntities.get(positionShare).getShareUserIds();
                                    String currentUserId = AVUser.getCurrentUser().getObjectId().toString();
                                    // 当没包含该ID时再添加,防止重复添加
                                    if (userIds != null && !userIds.contains(currentUserId)) {
                                        userIds.add(AVUser.getCurrentUser().getObjectId().toString());
                                    }
                                    itemEntities.get(positionShare).setShareUserIds(userIds);

                                    // The Share row is saved after the local update, and the
                                    // adapter refreshes only when the save succeeds.
                                    AVObject avShare = new AVObject("Share");
                                    avShare.put("owner", AVUser.getCurrentUser());
                                    avShare.put("article", avArticleShare);
                                    avShare.put("type", Sharetype);
                                    avShare.saveInBackground(new SaveCallback() {
                                        @Override
                                        public void done(AVException avException) {
                                            if (avException == null) {
                                                artivleSingleAdapter.notifyDataSetChanged();
                                            } else {
                                                avException.printStackTrace();
                                            }
                                        }
                                    });

                                }

                            }
                        });
            }
        }).run();
    }

    /**
     * The handler passed here is the one whose POP_WINDOW_SELECT case reads arg1 as the index of
     * the items added in initData.
     */
    private void initView() {
        //实例化标题栏弹窗
        titlePopup = new TitlePopup(this, handler, ViewGroup.LayoutParams.WRAP_CONTENT
                , ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Items are added only when both the post's owner and the current user are known. Their order
     * sets the arg1 index used in the handler, so a reorder here needs the same change there.
     */
    private void initData() {
        if (avUser != null && AVUser.getCurrentUser() != null) {
            if (!avUser.getObjectId().equals(AVUser.getCurrentUser().getObjectId())) {
                titlePopup.addAction(new ActionItem(this, "分享", R.drawable.ic_launcher));
                titlePopup.addAction(new ActionItem(this, "收藏", R.drawable.ic_launcher));
                titlePopup.addAction(new ActionItem(this, "举报", R.drawable.ic_launcher));
            } else {
                titlePopup.addAction(new ActionItem(this, "分享", R.drawable.ic_launcher));
                titlePopup.addAction(new ActionItem(this, "删除", R.drawable.ic_launcher));
            }
        }
    }

    /**
     * Each call saves a new ArticleCollection row linking the current user to the post, and the
     * toast reports the outcome.
     */
    private void collectionArticle(AVObject avArticle) {
        AVObject avCollection = new AVObject("ArticleCollection");
        avCollection.put("owner", AVUser.getCurrentUser());
        avCollection.put("article", avArticle);
        avCollection.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException avException) {
                if (avException == null) {
                    sendMessageToHanler(Values.SHOW_TOAST_TEXT, "已收藏");
                } else {
                    avException.printStackTrace();
                    sendMessageToHanler(Values.SHOW_TOAST_TEXT, "收藏失败");
                }
            }
        });
    }

    /**
     * Runs once from onCreate. doInBackground builds the one-entry itemEntities from avArticle and
     * then queries the Comment class; onPostExecute creates the adapter and the menu.
     */
    class AsyncLoader_GuessInfo extends AsyncTask<String, Void, Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            // Result codes: 0 when the Comment query returned null, 2 when it returned a list, and
            // -1 for any exception in the query block.
            int result = 0;
            list = new ArrayList<CommentBean>();
            AVUser avuser22 = (AVUser) avArticle.get("owner");
            AVFile avFileLogo = avuser22.getAVFile("profile");
            // The owner's name and logo URL fall back to empty strings; the logo is requested as a
            // 150 by 150 thumbnail URL.
            String userName ="";
            if (avuser22 != null) {
                userName = avuser22.get("name").toString();
            }
            String logoUrl;
            if (avFileLogo != null) {
                logoUrl = avFileLogo.getThumbnailUrl(false, 150, 150);
            } else {
                logoUrl = "";
            }
            AVObject avCompany = (AVObject) avuser22.get("company");
            String companyName;
            if (avCompany != null && avCompany.get("sn") != null) {
                companyName = (String) avCompany.get("sn");
            } else {
                companyName = "";
            }
            String provinceName = "",cityName = "";
            if (avuser22.get("province") != null) {
                provinceName = avuser22.get("province").toString();
            }
            if (avuser22.get("city") != null) {
                cityName = avuser22.get("city").toString();
            }
            // Company short name, a space, then province and city with no separator between them.
            // Company ABC, province P and city C give "ABC PC"; with no company the string starts
            // with a space.
            String companyAndLocation = companyName
                    + " " + provinceName+cityName;
            String text = "";
            if (avArticle.get("text") != null) {
                text = avArticle.get("text").toString();
            }
            List zanHistroy = ((List) avArticle.get("zanUserIdList"));
            int zanCount;
            // zanCount is the size of zanUserIdList, while the liked-by ids below come from
            // zanUserSnapshot.
            if (zanHistroy == null) {
                zanCount = 0;
            } else {
                zanCount = ((List) avArticle.get("zanUserIdList")).size();
            }
            // Both counts are unboxed from Integer, so the article must carry shareCount and
            // commentCount.
            int shareCount = (Integer) avArticle.get("shareCount");
            int commentCount = (Integer) avArticle.get("commentCount");

            // 图片
            List avImagesList = (List)avArticle.get("images");
            ArrayList<String > url_Image = new ArrayList<>();
            ArrayList<String > url_ImageShort = new ArrayList<>();
            // Full URLs and 300 by 300 thumbnail URLs are kept in two index-aligned lists, one
            // pair per image.
            if (avImagesList != null) {
                for (int ai = 0; ai < avImagesList.size(); ai++) {
                    AVFile avFile = (AVFile) avImagesList.get(ai);
                    String imageUrl = avFile.getUrl();
                    String imageUrlShort = avFile.getThumbnailUrl(false, 300, 300);
                    url_Image.add(imageUrl);
                    url_ImageShort.add(imageUrlShort);
                }
            }

            List<AVObject> avUserZan = (List<AVObject>) avArticle.get("zanUserSnapshot");
            ArrayList<String> articleZanList = new ArrayList<>();
            if (avUserZan != null) {
                for (int z = 0; z < avUserZan.size(); z++) {
                    String zanUserId = avUserZan.get(z).getObjectId().toString();
                    articleZanList.add(zanUserId);
                }
            }

            List<AVObject> avUserShare = (List<AVObject>) avArticle.get("shareUserSnapshot");
            ArrayList<String> articleShareList = new ArrayList<String>();
            if (avUserShare != null) {
                for (int s = 0; s < avUserShare.size(); s++) {
                    String shareUserId = avUserShare.get(s).getObjectId().toString();
                    articleShareList.add(shareUserId);
                }
            }

            ArrayList<String> arrayListTagStr = new ArrayList<>();
            ArrayList<String> arrayListAtUserStr = new ArrayList<>();
            ArrayList<String> ownerUserList = new ArrayList<>();
            ArrayList<String> toUserList = new ArrayList<>();
            ArrayList<String> arrayListAtUserIds = new ArrayList<>();
            // commentSnapshot entries become the initial comment beans, and the Comment query
            // below replaces them when it succeeds. A comment with no owner keeps empty owner and
            // to ids, and no id is added to ownerUserList for it.
            List arrComments = (List) avArticle.get("commentSnapshot");
            if (arrComments != null) {

                for (int j = 0; j < arrComments.size(); j++) {
                    CommentBean been = new CommentBean();
                    AVObject avComment = (AVObject) arrComments.get(j);
                    String textEach = (String) avComment.get("text");
                    String articleIdEach = avComment.getObjectId();
                    String objId = avComment.getObjectId();
                    AVUser avUserOwner = (AVUser) avComment.get("owner");
                    AVUser avUserTo = (AVUser) avComment.get("to");
                    String userOwnerObjectId = "";
                    String userToObjectId = "";
                    if (avUserOwner != null) {
                        userOwnerObjectId = avUserOwner.getObjectId();
                        ownerUserList.add(userOwnerObjectId);
                        if (avUserTo != null) {
                            userToObjectId = avUserTo.getObjectId();
                        } else {
                            userToObjectId = "";
                        }
                    }

                    been.setCommentNicknameOwner(userOwnerObjectId);
                    been.setCommentNicknameTo(userToObjectId);
                    been.setCommentContent(textEach);
                    SpannableString spannable = EmojiFaceConversionUtil.getInstace().getExpressionString(activity, textEach);
                    been.setSpannableString(spannable);
                    been.setCommentContentId(objId);
                    list.add(been);
                }
            }

            ArrayList<String> arrayListAtUserNoteName;
            List jsonArrays = (List<String>) avArticle.get("tags");
            // relateUsers maps keys to user JSON objects. Only each value's objectId is kept,
            // which gives the at-user id list.
            JSONObject avUserRelatedUserId = (JSONObject) avArticle.get("relateUsers");
            arrayListAtUserNoteName = new ArrayList<>();
            if (avUserRelatedUserId != null) {
                Object[] objects = avUserRelatedUserId.values().toArray();
                for (int m = 0; m < objects.length; m++) {
                    JSONObject jsonObject = (JSONObject) objects[m];
                    String userId = jsonObject.get("objectId").toString();
                    arrayListAtUserIds.add(userId);
                }
            }

            ArrayList<SpannableString> spannableList = new ArrayList<>();
            // Each line break is doubled, so "a\nb" becomes "a\n\nb" in the spannable. The
            // entity's plain text keeps the original line breaks.
            String emojiStr = text.replace("\n", "\n\n");
            if (arrayListAtUserIds != null&&
                    arrayListAtUserIds.size()>0) {

                for (int a = 0; a < arrayListAtUserIds.size(); a++) {
                    try {
                        AVObject avObject = AVObject.parseAVObject(CommenSpanUserDataKeeper.getCommenSpanUserData(context,arrayListAtUserIds.get(a)));
                        if (avObject != null) {
                            // A cached note-name entry is used only when it starts with the
                            // current user's id. Its second space-separated token replaces every
                            // occurrence of the related user's name. With current id u1, entry "u1
                            // Ann" and name Bob, each Bob becomes Ann; an entry "u1 Ann Lee"
                            // yields only Ann.
                            if (NoteNameSaveByUserIdWithOwnerAndNichengDataKeeper.getNameData(context,avObject.getObjectId()) != null &&
                                    NoteNameSaveByUserIdWithOwnerAndNichengDataKeeper.getNameData(context,avObject.getObjectId()).startsWith(AVUser.getCurrentUser().getObjectId())) {
                                String noteName = NoteNameSaveByUserIdWithOwnerAndNichengDataKeeper.getNameData(context,avObject.getObjectId());
                                String userNoteName = noteName.split(" ")[1];
                                emojiStr =emojiStr.replace(avObject.get("name").toString(),userNoteName);
                            }
                        }
                    } catch (Exception e) {
                        // A failure for one related user is printed, and the loop moves on to the
                        // next.
                        e.printStackTrace();
                    }
                }
            }
            SpannableString spannable = EmojiFaceConversionUtil.getInstace().getExpressionString(activity, emojiStr);
            spannableList.add(spannable);
                ArticleItemEntity itemEntitie = new ArticleItemEntity(avArticle.getObjectId(), logoUrl,
                        userName, (Date) avArticle.get("createdAt"),
                        companyAndLocation, //公司和地点
                        text, zanCount,shareCount, commentCount,
                        url_Image, url_ImageShort, list, handler,articleZanList, articleShareList,ownerUserList, jsonArrays,arrayListAtUserIds,spannable);
                // A fresh list is created on every run, replacing any earlier itemEntities.
                itemEntities = new ArrayList<>();
                itemEntities.add(itemEntitie);

                AVObject articleObj = avArticle;
            try {
                AVQuery<AVObject> queryCommenListByArticleId = new AVQuery<>("Comment");
                // include loads each comment's owner so its company and id can be read without
                // another request. find() is a blocking call, made here from doInBackground.
                queryCommenListByArticleId.include("owner");
                queryCommenListByArticleId.whereEqualTo("article", articleObj);

                try {

                    List<AVObject> commentList = queryCommenListByArticleId.find();
                    ArrayList<CommentBean> conmmenBeenList = new ArrayList<>();
                    if (commentList != null) {
                        for (int c = 0; c < commentList.size(); c++) {
                            AVObject avObject = commentList.get(c);
                            AVUser avuser = (AVUser) avObject.get("owner");
                            // A comment whose owner is missing throws here. The outer catch turns
                            // that into result -1, and the snapshot comments stay on the entity.
                            AVObject company = (AVObject) avuser.get("company");
                            String strCompanyId = "";
                            if (company != null) {
                                strCompanyId = company.getObjectId();
                            }

                            String text22 = (String) avObject.get("text").toString();

                            String replyTo = "";
                            String replyOwner = "";
                            if (avObject.get("owner") != null) {
                                replyOwner = ((AVUser) avObject.get("owner")).getObjectId().toString();

                            }
                            if (avObject.get("to") != null) {
                                replyTo = ((AVUser) avObject.get("to")).getObjectId().toString();

                            }
                            SpannableString spannable22 = EmojiFaceConversionUtil.getInstace().getExpressionString(activity, text22);
                            CommentBean commentbean = new CommentBean();
                            commentbean.setCommentContent(text22);
                            commentbean.setSpannableString(spannable22);
                            commentbean.setCommentNicknameOwner(replyOwner);
                            commentbean.setCommentNicknameTo(replyTo);
                            commentbean.setCommentContentId(avObject.getObjectId());
                            conmmenBeenList.add(commentbean);

                        }
                        // The queried comments replace the snapshot list on the entity, while the
                        // list field still holds the snapshot beans.
                        itemEntitie.setCommenBeanList(conmmenBeenList);
                        result = 2;
                    }

                } catch (AVException e1) {
                    result = -1;
                    e1.printStackTrace();
                }

            } catch (Exception e) {
                result = -1;
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            Log.i("ExerciseGuess", "onPostExecute(Result result) called");
            // Result 2 or -1 builds the adapter and the title popup. Result 2 happens when the
            // Comment query returned a list; -1 keeps the snapshot comments. A result of 0 leaves
            // the list view without an adapter and the popup without items.
            if (result == 2 || result == -1) {
                artivleSingleAdapter = new ArticleSingleAdapter(handler, ActivityDanamicMore.this, itemEntities);
                listview.setAdapter(artivleSingleAdapter);

                // The article is parsed again from the cache and its owner becomes avUser for the
                // ownership checks. initView must run before initData, because initData adds items
                // to the popup that initView creates.
                String articleId = itemEntities.get(0).getArticleIds();
                try {
                    AVObject avObject = AVObject.parseAVObject(ArticleDataKeeper.getArticleData(activity,articleId));
                    avArticle = avObject;
                    avUser = (AVUser) avArticle.get("owner");
                    initView();
                    initData();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Shows a toast and returns false for an empty string. Callers pass trimmed text, so input of
     * only spaces is rejected.
     */
    private boolean isCommentNotEmpty(String comment) {
        if (comment.equals("")) {
            Toast.makeText(activity, "评论不能为空", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * The local bean is added only after the backend save succeeds. Its to field is the raw
     * Values.REPLY_OWNER_HINT, while the saved row's to is the AVUser parsed from the cache under
     * that key, or null when parsing fails.
     */
    private void publishComment(String comment) {
        final CommentBean bean = new CommentBean();
        bean.setCommentContent(comment);
        bean.setCommentNicknameOwner(AVUser.getCurrentUser().getObjectId());
        SpannableString spannable = EmojiFaceConversionUtil.getInstace().getExpressionString(activity, comment);
        bean.setSpannableString(spannable);
        AVUser userTo = null;
        bean.setCommentNicknameTo(Values.REPLY_OWNER_HINT);
        final AVObject commentInfomation = new AVObject("Comment");
        commentInfomation.put("text", comment);
        commentInfomation.put("article", avArticle);
        commentInfomation.put("owner", AVUser.getCurrentUser());

        AVObject avObject = null;
        try {
            avObject = AVObject.parseAVObject(CommenSpanUserDataKeeper.getCommenSpanUserData(activity, Values.REPLY_OWNER_HINT));
            userTo = (AVUser) avObject;
        } catch (Exception e) {
            e.printStackTrace();
        }
        commentInfomation.put("to", userTo);
        commentInfomation.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException avException) {
                if (avException == null) {
                    HashMap<String, String> eventMap = new HashMap<>();


                    // The bean gets the new row's objectId, which a later delete matches on.
                    bean.setCommentContentId(commentInfomation.getObjectId());
                    itemEntities.get(0).getCommenBeanList().add(bean);
                    itemEntities.get(0).setCommenBeanList(itemEntities.get(0).getCommenBeanList());
                    int commenCount = itemEntities.get(0).getCommentCount();
                    commenCount = commenCount + 1;
                    itemEntities.get(0).setCommentCount(commenCount);
                    // Resetting the reply target to "评论" makes the next send a plain comment. The
                    // message sent next lands in the handler's plain-comment case.
                    Values.REPLY_OWNER_HINT = "评论";
                    Message msg = new Message();
                    msg.what = Values.ARTICLE_COMMENT_MSG_WHAT;
                    msg.arg2 = position;
                    handler.sendMessage(msg);
                    artivleSingleAdapter.setWitchAdapter(3);
                    artivleSingleAdapter.notifyDataSetChanged();

                } else {
                    avException.printStackTrace();
                    sendMessageToHanler(Values.SHOW_TOAST_TEXT, "保存失败,请检查网络连接");
                }

            }
        });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of the copy/delete popup. listDeletId, set when the comment was tapped, indexes
        // the entity's comment list.
        if (requestCode == Values.STATE_REQUEST_CODE_COPY_DELET && resultCode == Values.STATE_RESULT_CODE_COPY_DELET) {
            String result = data.getStringExtra("result");
            if (result.equals("删除")) {
                // Deleting by objectId also works for comments added in this session, because
                // publishComment stores each new id on its bean.
                AVQuery avCommen = new AVQuery("Comment");
                avCommen.whereEqualTo("objectId", itemEntities.get(0).getCommenBeanList().get(listDeletId).getCommentContentId());
                avCommen.deleteAllInBackground(new DeleteCallback() {
                    @Override
                    public void done(AVException avException) {
                        if (avException == null) {
                            // The count and the list change only after the backend delete
                            // succeeds. listDeletId must still point at the same comment when this
                            // callback runs.
                            int count = itemEntities.get(0).getCommentCount();
                            count = count - 1;
                            itemEntities.get(0).setCommentCount(count);
                            itemEntities.get(0).getCommenBeanList().remove(listDeletId);
                            itemEntities.get(0).setCommenBeanList(itemEntities.get(0).getCommenBeanList());
                            artivleSingleAdapter.notifyDataSetChanged();
                        } else {
                            avException.printStackTrace();
                            sendMessageToHanler(Values.SHOW_TOAST_TEXT, "删除失败");
                        }
                    }
                });
            } else if (result.equals("复制")) {
                // Uses the text ClipboardManager and copies the comment's plain text, not its
                // emoji spannable.
                ClipboardManager cmb = (ClipboardManager) activity.getSystemService(activity.CLIPBOARD_SERVICE);
                String textorCopy = itemEntities.get(0).getCommenBeanList().get(listDeletId).getCommentContent();
                cmb.setText(textorCopy);
            }
        } else if (requestCode == Values.SHARE_ZHIMAI_SUCCESS && resultCode == Values.RESULT_OK) {
            // In-app share confirmed. This does the same local update as the external share
            // branch, saved with type 4 against avArticleShare and the entry at positionShare.
            sendMessageToHanler(Values.SHOW_TOAST_TEXT, "分享直脉成功");

            int countShare = itemEntities.get(positionShare).getShareCount();
            countShare = countShare + 1;
            itemEntities.get(positionShare).setShareCount(countShare);
            ArrayList<String> userIds = new ArrayList<>();
            userIds = itemEntities.get(positionShare).getShareUserIds();
            String currentUserId = AVUser.getCurrentUser().getObjectId().toString();
            // 当没包含该ID时再添加,防止重复添加
            if (userIds != null && !userIds.contains(currentUserId)) {
                userIds.add(AVUser.getCurrentUser().getObjectId().toString());
            }
            itemEntities.get(positionShare).setShareUserIds(userIds);

            AVObject avShare = new AVObject("Share");
            avShare.put("owner", AVUser.getCurrentUser());
            avShare.put("article", avArticleShare);
            avShare.put("type", 4);
            avShare.saveInBackground(new SaveCallback() {
                @Override
                public void done(AVException avException) {
                    if (avException == null) {
                        artivleSingleAdapter.notifyDataSetChanged();
                    } else {
                        avException.printStackTrace();
                    }
                }
            });
        } else if (requestCode == Values.SHARE_ZHIMAI_SUCCESS && resultCode == Values.RESULT_FAIL) {
            // A failed in-app share only shows a toast and leaves the counts unchanged.
            sendMessageToHanler(Values.SHOW_TOAST_TEXT, "分享直脉失败");
        }
    }

    //隐藏键盘
    public static void HideKeyboard(View v) {
        // Static helper that uses the view's own context and application window token. It does
        // nothing while the input method manager reports itself inactive.
        InputMethodManager imm = (InputMethodManager) v.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        }
    }



}
