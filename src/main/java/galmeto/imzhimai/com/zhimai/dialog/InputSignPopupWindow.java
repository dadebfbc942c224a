/*
 * Builds a bottom popup for typing a line of text with an emoji panel, and reports results to the
 * caller's Handler as messages instead of returning them. The constructor inflates the layout,
 * wires every listener and then configures the window. The face button flips the shared emojiFlag
 * to switch between the emoji panel and the soft keyboard. The resize listener, which fires when
 * the keyboard resizes the window, decides whether the text field keeps focus. Send posts the
 * text, clears the field and closes the popup, while a long press appends clipboard text and posts
 * a second kind of message.
 */
package galmeto.imzhimai.com.zhimai.dialog;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.commen.Values;
import galmeto.imzhimai.com.zhimai.view.EmojiFaceRelativeLayout;
import galmeto.imzhimai.com.zhimai.view.ResizeLayout;

/**
 * 输入签名对话框插件
 *
 */
public class InputSignPopupWindow extends PopupWindow {

    private Activity context;
    private View mMenuView;

    /**
     * Public, so code holding the popup can reach the text field directly.
     */
    public EditText msgEdit;
    private Button sendBtn;
    private ImageView faceBtn;
    private ResizeLayout rzlay;
    private static final int MSG_RESIZE = 1;
    private static final int BIGGER = 1;
    private static final int SMALLER = 2;
    EmojiFaceRelativeLayout emojiLayout;
    /**
     * True means the emoji panel is showing and the keyboard was hidden; each face-button tap
     * flips it.
     */
    private boolean emojiFlag = false;
    private boolean emojiFirstFlag = true;
    private View view;
    private int curTat;
    private int changeHeight = 0;

    public InputSignPopupWindow(final Activity context, final Handler handlerInputResult) {
        super(context);
        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mMenuView = inflater.inflate(R.layout.dialog_input_sign_popwindow, null);

        msgEdit = (EditText) mMenuView.findViewById(R.id.sign_et);
        rzlay = (ResizeLayout) mMenuView.findViewById(R.id.rzlay);
        view = mMenuView.findViewById(R.id.ll_facechoose);
        emojiLayout = (EmojiFaceRelativeLayout) mMenuView.findViewById(R.id.FaceRelativeLayout);
        emojiLayout.setEditText(msgEdit);
        sendBtn = (Button) mMenuView.findViewById(R.id.bt_send);
        faceBtn = (ImageView) mMenuView.findViewById(R.id.iv_biaoqing);
        faceBtn.setImageResource(R.drawable.btn_faceback_selector);
        // The tag mirrors the drawable id because an ImageView cannot report which resource it
        // shows. Both the image and the tag are replaced below with the face icon before the popup
        // is first shown.
        faceBtn.setTag(R.drawable.btn_faceback_selector);

        rzlay.setOnResizeListener(new ResizeLayout.OnResizeListener() {

            @Override
            public void OnResize(int w, int h, int oldw, int oldh) {
                int change = BIGGER;
                if (h < oldh) {
                    change = SMALLER;
                }

                if (change == SMALLER)
                {
                    msgEdit.setFocusable(true);
                    msgEdit.setFocusableInTouchMode(true);
                    msgEdit.requestFocus();
                }else{
                    msgEdit.setFocusable(false);
                    msgEdit.setFocusableInTouchMode(false);
                }
                if(view.getVisibility() == View.GONE)
                {
                    msgEdit.setFocusable(true);
                    msgEdit.setFocusableInTouchMode(true);
                    msgEdit.requestFocus();
                }
            }
        });

        //为输入框添加粘贴内容
        msgEdit.setOnLongClickListener(new View.OnLongClickListener() {

            @SuppressWarnings("deprecation")
            @Override
            public boolean onLongClick(View v) {
                // Uses the text-only ClipboardManager.getText(). A null result skips both the
                // append and the message.
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard.getText() != null) {
                    String textFormCopy = clipboard.getText().toString();
                    // Appends the clipboard text at the end of the current text, not at the
                    // cursor.
                    msgEdit.setText(msgEdit.getText() + textFormCopy);
                    Message msg = new Message();
                    msg.what = Values.LONG_CLICK_COPY_TEXT;
                    // The handler receives the long-pressed view, not the pasted text.
                    msg.obj = v;
                    handlerInputResult.sendMessage(msg);
                }
                // Returning false leaves the long press unconsumed, so the field's own long-press
                // handling still runs after the paste.
                return false;
            }
        });

        faceBtn.setImageResource(R.drawable.btn_face_selector);
        faceBtn.setTag(R.drawable.btn_face_selector);
        view.setVisibility(View.GONE);
        curTat = 1;

        faceBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The first tap flips false to true: it hides the keyboard and shows the panel.
                // The next tap flips back, shows the keyboard and hides the panel.
                emojiFlag = !emojiFlag;
                if (emojiFlag) {
                    msgEdit.requestFocus();
                    InputMethodManager imm1 = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    //关闭系统键盘
                    imm1.hideSoftInputFromWindow(mMenuView.getWindowToken(), 0);
                    view.setVisibility(View.VISIBLE);
                    faceBtn.setImageResource(R.drawable.btn_faceback_selector);
                    faceBtn.setTag(R.drawable.btn_faceback_selector);
                } else {
                    InputMethodManager imm1 = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    //显示输入法
                    msgEdit.setFocusable(true);
                    msgEdit.setFocusableInTouchMode(true);
                    msgEdit.requestFocus();
                    // showSoftInput needs a focused view, which is why focusability is restored
                    // just above; the resize listener may have turned it off.
                    imm1.showSoftInput(msgEdit, 0);

                    view.setVisibility(View.GONE);
                    faceBtn.setImageResource(R.drawable.btn_face_selector);
                    faceBtn.setTag(R.drawable.btn_face_selector);
                }
            }
        });

        //发送按钮事件处理
        sendBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Message msg = new Message();
                msg.what = Values.INPUT_HANDLER_MSG_RESULT_SEND;
                // The text is sent even when empty; the handler gets it as a String in obj.
                msg.obj = msgEdit.getText().toString();
                handlerInputResult.sendMessage(msg);

                // The field is cleared before dismissing so the next showing starts empty.
                // Clearing also fires the text watcher, which switches the send button back to its
                // empty-state background.
                msgEdit.setText("");
                dismiss();
            }
        });

        //设置弹出窗体的View
        this.setContentView(mMenuView);
        //设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置弹出窗体可获取焦点
        this.setFocusable(true);
        //设置弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimBottom);
        //实例化一个ColorDrawable颜色为半透明
        //设置弹出窗体的背景
        this.setBackgroundDrawable(new ColorDrawable(0x80000000));

        // ALWAYS_VISIBLE asks for the keyboard whenever the popup window gains focus.
        // ADJUST_RESIZE shrinks the window around the keyboard, and that resize is what drives the
        // resize listener above.
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);


        msgEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Non-empty text gets the active send background; null or empty text gets the
                // alternate one.
                if (s != null && s.length() > 0) {
                    sendBtn.setBackgroundResource(R.drawable.dynamic_btn_send_click);
                } else {
                    sendBtn.setBackgroundResource(R.drawable.dynamic_btn_send2_click);
                }
            }

        });


    }
}
