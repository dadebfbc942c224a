/*
 * Gives every request code, result code and message tag in the app its own int by drawing each
 * value, in declaration order, from a counter that starts at 13. Class initialization runs the
 * field initializers from top to bottom, so each field gets the counter's current value and then
 * bumps it. The five relationship codes 1 to 5 are fixed literals and sit below that range. The
 * class also holds a few mutable public flags, strings and ints that any class can read and
 * overwrite, so they act as shared state for the whole process.
 */
package galmeto.imzhimai.com.zhimai.commen;

/**
 * Every member is static, so the first read of any field initializes the class, and all
 * counter-based values are fixed in that one pass.
 */
public class Values {

    //关系
    static public final int PEOPLE_IS_MYSELF = 1;
    /**
     * These five relationship codes are literals that never touch the counter, and the counter
     * starts at 13, so none of them can equal a counter value.
     */
    static public final int PEOPLE_WITH_MY_FRIEND = 2;
    static public final int PEOPLE_NOT_MY_FRIEND_SEND_ME = 3;
    static public final int PEOPLE_NOT_MY_FRIEND_SEND_YOU = 4;
    static public final int PEOPLE_NOT_MY_FRIEND = 5;



    /**
     * The counter is public and not final, and each FIRST_VAL++ below hands out its current value
     * before adding one. After initialization it holds one more than the last value used.
     * Assigning to it later changes no field that already has its value.
     */
    public static int FIRST_VAL= 13;

    /**
     * Gets 13, the counter's start value. Because it comes from a running counter and not a
     * constant expression, none of these fields is a compile-time constant, so Java will not
     * accept them as switch case labels; compare them with == instead.
     */
    public static final int CALL_FUNCTION=FIRST_VAL++;

    public static final int SHOW_TOAST_TEXT=FIRST_VAL++;

    public static final int SPLASH_FINISH=FIRST_VAL++;

    /**
     * A request/result pair declared back to back differs by exactly one: the request gets 16 and
     * the result gets 17.
     */
    public static final int LOGIN_REGIST_GO_LOGIN_SUCCESS_REQUEST_CODE=FIRST_VAL++;
    public static final int LOGIN_REGIST_GO_LOGIN_SUCCESS_RESULT_CODE=FIRST_VAL++;
    public static final int MY_TO_VISIT=FIRST_VAL++;
    /**
     * The five permission codes take 19 through 23 in the order they are written.
     */
    public static final int PERMISSIONS_REQUEST_READ_CONTACTS=FIRST_VAL++;
    public static final int PERMISSIONS_REQUEST_READ_CONTACTS1=FIRST_VAL++;
    public static final int PERMISSIONS_REQUEST_READ_CONTACTS2=FIRST_VAL++;
    public static final int PERMISSIONS_REQUEST_READ_CONTACTS3=FIRST_VAL++;
    public static final int PERMISSIONS_REQUEST_READ_CONTACTS4=FIRST_VAL++;
    public static final int CALL_TIME_THREE_SECONDS=FIRST_VAL++;
    public static final int WHAT_SHOW_LOADING_DIALOG=FIRST_VAL++;
    public static final int WHAT_SHOW_CANCLE_LOADING=FIRST_VAL++;


    public static final int CALL_TIME_COUNT=FIRST_VAL++;
    public static final int CALL_UPDATA_FRIEND_UI=FIRST_VAL++;

    public static final int SPLASH_TO_COMPLET_INFORMATION_REQUEST_CODE=FIRST_VAL++;
    public static final int SPLASH_TO_COMPLET_INFORMATION_RESULT_CODE=FIRST_VAL++;
    public static final int COMPLET_TO_MAIN_INFORMATION_REQUEST_CODE=FIRST_VAL++;

    public static final int COMPLET_TO_COMPLET_INFORMATION_RESULT_CODE=FIRST_VAL++;


    public static final int SMS_TO_COMPLET_REQUEST_CODE=FIRST_VAL++;


    public static final int SMS_TO_COMPLET_RESULT_CODE=FIRST_VAL++;



    public static final int REGIST_TO_SMS_REQUEST_CODE=FIRST_VAL++;

    public static final int REGIST_TO_SMS_RESULT_CODE=FIRST_VAL++;

    public static final int REFRESH_DATA=FIRST_VAL++;

    public static final int REQUEST_CODE_PAYMENT = FIRST_VAL++;

    public static final int CALL_UPDATA_ADDMONEY=FIRST_VAL++;

    public static final int CALL_UPDATA_LUNBO_STATE=FIRST_VAL++;

    public static final int CALL_UPDATA_MSGALLSET=FIRST_VAL++;

    public static final int REGIST_AND_LOGIN_TO_REGIST_REQUEST_CODE=FIRST_VAL++;
    public static final int REGIST_AND_LOGIN_TO_REGIST_RESULT_CODE=FIRST_VAL++;
    public static final int REQ_FOR_PHOTO_REPORT=FIRST_VAL++;

    public static final int  SOLASH_TO_REGIST_AND_LOGIN_CODE=FIRST_VAL++;
    public static final int  SOLASH_TO_REGIST_AND_LOGIN_RESULT_CODE=FIRST_VAL++;

    public static final int REQ_FOR_SET_ALL=FIRST_VAL++;

    public static final int REQ_FOR_SET_MANAGER=FIRST_VAL++;

    public static final int REQ_FOR_DEL_ALL_PEOPLE=FIRST_VAL++;

    public static final int REQ_FOR_ADD_ALL_PEOPLE=FIRST_VAL++;

    public static final int REQ_FOR_GONGGAO_SET=FIRST_VAL++;

    public static final int REQ_FOR_VIDEO=FIRST_VAL++;
    public static final int REQ_FOR_PEOPLE=FIRST_VAL++;
    public static final int REQ_FOR_MORE_PEOPLE=FIRST_VAL++;

    public static final int CALL_SHOW_CRICLE_MSG=FIRST_VAL++;

    public static final int CALL_NEW_FRIEND_GOTO_NEXT=FIRST_VAL++;

    public static final int REQ_FOR_GET_COMPANY=FIRST_VAL++;

    public static final int CALL_UPDATA_NEW_FRIENDS=FIRST_VAL++;

    public static final int CALL_UPDATA_NEW_FRIEND=FIRST_VAL++;

    public static final int CALL_PEOPLE_MSG_UPDATA_UI=FIRST_VAL++;

    public static final int CALL_PEOPLE_SET_UPDATA_UI=FIRST_VAL++;


    public static final int REQ_FOR_PEOPLE_SET=FIRST_VAL++;
    public static final int REQ_FOR_PEOPLE_SET_REFRESH=FIRST_VAL++;

    public static final int REQ_FOR_DEL_FRIEND_SUCCESS=FIRST_VAL++;

    public static final int REQ_FOR_ZXING_SAO=FIRST_VAL++;

    public static final int CALL_STOP_YUYIN=FIRST_VAL++;
    public static final int CALL_PEOPLE_GET_AVOBJECT=FIRST_VAL++;
    public static final int CALL_MSG_FINISH=FIRST_VAL++;

    /**
     * This RESULT_OK is numbered by the counter and gets 69, so it is a different value from
     * Android's Activity.RESULT_OK, which is -1; a check against one will not match the other.
     */
    public static final int RESULT_OK=FIRST_VAL++;
    public static final int CALL_MSG_LONG_ONCLICK=FIRST_VAL++;

    public static final int CALL_MSG_ONCLICK=FIRST_VAL++;
    public static final int CALL_MSG_RE_SEND=FIRST_VAL++;
    public static final int CALL_MSG_CALL_NAME_LONG_ONCLICK=FIRST_VAL++;


    public static final int CALL_MSG_USER_MSG_ONCLICK=FIRST_VAL++;

    public static final int IMAGE_REQUEST_CODE = FIRST_VAL++;
    public static final int IMAGE_RESULT_CODE = FIRST_VAL++;


    //需要向Activity回传的参数
    public static final int SEX_REQUEST_CODE = FIRST_VAL++;
    public static final int SEX_RESULT_CODE = FIRST_VAL++;
    public static final int COMPANY_REQUEST_CODE = FIRST_VAL++;
    public static final int COMPANY_RESULT_CODE = FIRST_VAL++;
    /**
     * The result is declared above the request here, so the result gets 81 and the request gets
     * 82; each number follows declaration order, not the name.
     */
    public static final int SUMER_RESULT_CODE = FIRST_VAL++;
    public static final int SUMER_REQUEST_CODE = FIRST_VAL++;
    public static final int STATE_REQUEST_CODE = FIRST_VAL++;
    public static final int STATE_RESULT_CODE = FIRST_VAL++;
    public static final int CALL_SET_COMPANY = FIRST_VAL++;
    public static final int FRAGMENT_MY_TO_SETTING_REQUEST_CODE = FIRST_VAL++;
    public static final int FRAGMENT_MY_TO_SETTING_RESULT_CODE = FIRST_VAL++;

    public static final int PUBLISH_PHOTO_GRID_PHOTO_REQUEST_RESULT = FIRST_VAL++;
    public static final int PUBLISH_PHOTO_GRID_PHOTO_RESULT_RESULT = FIRST_VAL++;
    public static final int PUBLISH_AT_REQUEST_CODE = FIRST_VAL++;

    public static final int INPUT_HANDLER_MSG_RESULT_SEND = FIRST_VAL++;

    public static final int ARTICLE_ZAN_MSG_WHAT = FIRST_VAL++;

    public static final int ARTICLE_COMMENT_MSG_WHAT = FIRST_VAL++;
    public static final int ARTICLE_COMMENT_LL_WHAT = FIRST_VAL++;

    public static final int ARTICLE_COMMENT_MSG__LONG_CLICK = FIRST_VAL++;

    public static final int ARTICLE_SHARE_MSG_WHAT = FIRST_VAL++;

    public static final int REPLY_ITEM_CLICK = FIRST_VAL++;
    public static final int REPLY_ITEM_CLICK_USER = FIRST_VAL++;
    /**
     * A single process-wide flag that starts false and holds whatever the last writer stored.
     */
    public static boolean IS_CLICK_USER_NAME = false;

    /**
     * Starts as an empty string, not null, so callers can read its length or append to it before
     * anything is assigned.
     */
    public static String REPLY_OWNER_HINT = "";

    //点赞 pop msg  miss
    public static final int DISS_MISS_POPWINDOW_ZAN = FIRST_VAL++;

    public static final int DELET_ARTICLE = FIRST_VAL++;

    //前往动态更多
    public static final int GO_DYNAMIC_MORE = FIRST_VAL++;

    public static final int TOUCH_CLOSE_EMOJI = FIRST_VAL++;

    public static final int  PUBLISH_SUCCESS_REFRESH_DATA_REQUEST_CODE= FIRST_VAL++;

    public static final int  PUBLISH_SUCCESS_REFRESH_DATA_RESULT_CODE= FIRST_VAL++;

    public static final int REQUEST_TAG_ACTIVITY = FIRST_VAL++;

    public static final int BACK_TO_DYNAMIC_NEEDED_REFRESH_REQUEST = FIRST_VAL++;
    public static final int BACK_TO_DYNAMIC_NEEDED_REFRESH_RESULT = FIRST_VAL++;
    /**
     * These two shared fields start at an empty id and zero and take no counter value, so
     * declaring them does not shift any number that follows.
     */
    public static String COMMENT_ADAPTER_FOR_COMMENT_CLICK_ID = "";
    public static int COMMENT_ADAPTER_FOR_COMMENT_CLICK_COMMENT = 0;

    //动态 dyanmic- chats
    public static int ARTICLE_COMMENT_ZAN_MSG_WHAT  = FIRST_VAL  ++;
    /**
     * From here on, many counter-based fields are public static int without final. They still get
     * their numbers during initialization, but any code can reassign them later, and every reader
     * then sees the new value.
     */
    public static int ARTICLE_COMMENT_SHARE_MSG_WHAT  = FIRST_VAL  ++;

    public static int SHARE_TO_ZHIMAI_FRIEND  = FIRST_VAL  ++;

    public static int TAG_FOR_LIST  = FIRST_VAL  ++;

    public static int BACK_TO_FRAGMENT_REFRESH_REQUEST  = FIRST_VAL  ++;
    public static int BACK_TO_FRAGMENT_REFRESH_RESULT  = FIRST_VAL  ++;

    public static int POP_WINDOW_SELECT  = FIRST_VAL  ++;

    public static int LONGC_CLICK_POPWINDOW   = FIRST_VAL  ++;

    /**
     * As with SUMER, result is declared before request, and this pair has numbers of its own,
     * apart from STATE_REQUEST_CODE and STATE_RESULT_CODE above.
     */
    public static int STATE_RESULT_CODE_COPY_DELET    = FIRST_VAL  ++;
    public static int STATE_REQUEST_CODE_COPY_DELET    = FIRST_VAL  ++;
    public static int STATE_REQUEST_CODE_COPY_REPORT    = FIRST_VAL  ++;

    public static int GO_MY_WEB_VIEW  = FIRST_VAL  ++;

    public static int GO_USER_INFO_BY_ONJECTID  = FIRST_VAL  ++;

    /**
     * Shared copy text that starts empty; any class may store text here for another to read.
     */
    public static CharSequence TEXT_FOR_COPY_CONTENT = "";

    /**
     * The literal 0 uses no counter step, so GO_SINGLE_ARTICLE gets the value right after
     * GO_USER_INFO_BY_ONJECTID.
     */
    public static int ITEM_CLICK_SINGLE  = 0;

    public static int GO_SINGLE_ARTICLE  = FIRST_VAL  ++;

    public static int CHANGE_COVER_REQUEST_CODE  = FIRST_VAL  ++;
    public static int CHANGE_COVER_RESULT_CODE  = FIRST_VAL  ++;

    public static int VERYFY_NEW_TEL_EXIST  = FIRST_VAL  ++;

    public static int MESSAGE_WHAT_BUTTON_DELET  = FIRST_VAL  ++;

    public static int MESSAGE_WHAT_BUTTON_REPLY  = FIRST_VAL  ++;

    public static int MESSAGE_WHAT_BUTTON_CONTACT  = FIRST_VAL  ++;

    public static int VISIT_HISTORY_ITEM_CLICK =  FIRST_VAL  ++;

    public static final int REGIST_USER_EXIST_TO_LOGIN_REQUEST_CODE=FIRST_VAL++;
    public static final int REGIST_USER_EXIST_TO_LOGIN_RESULT_CODE=FIRST_VAL++;

    /**
     * Both login flags start false and are plain shared fields, so each keeps its last stored
     * value until something resets it.
     */
    public static boolean REGIST_USER_EXIST_TO_LOGIN_LOGIN_SUCCESS= false;

    public static boolean REGIST_USER_EXIST_TO_LOGIN_LOGIN_FLAG= false;

    /**
     * An empty string until assigned, like the other shared String fields here.
     */
    public static String SHOW_NO_ZHI_MAI = "";


    public static int SELECT_CITY_RESULT = FIRST_VAL  ++;

    public static int MY_ARTICLE_GO_PUBLISH_DYNAMIC_REQUEST_CODE = FIRST_VAL  ++;
    public static int MY_ARTICLE_GO_PUBLISH_DYNAMIC_RESULT_CODE = FIRST_VAL  ++;

    public static int MY_SELF_GO_MY_ARTICLE_REQUEST_CODE = FIRST_VAL  ++;
    public static int MY_SELF_GO_MY_ARTICLE_RESULT_CODE = FIRST_VAL  ++;

    public static int MY_SELF_GO_MY_COLLECTION_REQUEST_CODE = FIRST_VAL  ++;
    public static int MY_SELF_GO_MY_COLLECTION_RESULT_CODE = FIRST_VAL  ++;

    public static int SELECT_PIC_POP_FOR_PUBLISH_REQEST_CODE = FIRST_VAL  ++;
    public static int SELECT_PIC_POP_FOR_PUBLISH_RESULT_CODE = FIRST_VAL  ++;
    public static int SAVE_IMAGE_POP_WINDOW = FIRST_VAL  ++;

    public static final int IMAGE_SAVE_REQUEST_CODE = FIRST_VAL++;
    public static final int IMAGE_SAVE_RESULT_CODE = FIRST_VAL++;

    public static final int SHARE_ZHIMAI_SUCCESS = FIRST_VAL++;

    public static final int LOAD_URL = FIRST_VAL++;

    public static final int GO_SINGLE_SHARE_ARTICLE = FIRST_VAL++;

    public static final int RESULT_FAIL = FIRST_VAL++;

    /**
     * A shared switch that starts false and is read and written as plain static state.
     */
    public static boolean SHARE_LOCAL_URL=  false;

    public static final int NEED_HIDE_MORE = FIRST_VAL++;

    public static final int FINISH_ACTIVITY = FIRST_VAL++;

    public static final int NOTIFY_DATA = FIRST_VAL++;

    public static final int LONG_CLICK_COPY_TEXT = FIRST_VAL++;

    public static final int CALL_UPDATE_REFRESH = FIRST_VAL++;

    public static final int CALL_UPDATE_LOADMORE = FIRST_VAL++;

    public static final int UPDATE_ARTICLE = FIRST_VAL++;

    public static final int UPDATE_TEXT = FIRST_VAL++;

    public static final int DELET_ARTICLE_FROM_SINGLE = FIRST_VAL++;

    public static final int DELET_ARTICLE_FROM_SINGLE2 = FIRST_VAL++;
    public static final int REGIST_TO_COMPLET = FIRST_VAL++;

    /**
     * Starts false and is not tied to the counter.
     */
    public static boolean TEL_HAS_VEVY = false;



    /**
     * Another shared boolean that starts false and keeps its last stored value for the life of the
     * process.
     */
    public static boolean SHOUD_SHARE_TITTLE = false;



    /**
     * The last value the counter hands out. A new field added after this line gets the next
     * number. Inserting one higher up renumbers every field below it, which matters wherever a raw
     * number is compared instead of the field itself.
     */
    public static final int ADD_FRIEND = FIRST_VAL++;
}
