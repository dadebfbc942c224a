/*
 * A dialog fragment that inflates an input layout and stretches its window to full screen width
 * with content height. It keeps an Activity from the two-argument constructor or, when the system
 * recreates it through the empty constructor, from the host it is attached to, so onCreate has to
 * run before onCreateView uses that reference. replaceBlank flattens text onto one line, and
 * autoFocus flips the soft keyboard.
 */
package galmeto.imzhimai.com.zhimai.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.view.EmojiFaceRelativeLayout;
import galmeto.imzhimai.com.zhimai.view.ResizeLayout;

public class CommentDialog extends DialogFragment {
    private Activity context;
    private Button sendBtn;
    public EditText msgEdit;
    private View view;
    private ImageView faceBtn;
    private static final int MSG_RESIZE = 1;

    private int curTat;
    private static final int BIGGER = 1;
    private static final int SMALLER = 2;
    EmojiFaceRelativeLayout emojiLayout;
    private ResizeLayout rzlay;
    private View mMenuView;
    private boolean emojiFlag = false;
    private boolean emojiFirstFlag = true;
    private int changeHeight = 0;

    public CommentDialog() {
    }

    public CommentDialog(Activity context, Handler handlerInputResult) {
        this.context = context;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreation goes through the empty constructor, which leaves context null, so the
        // attached activity fills it in.
        if (context == null) {
            context = getActivity();
        }
        // The style has to be set here, before the dialog is built, or the theme has no effect.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Holo_Light_DialogWhenLarge_NoActionBar);

    }

    private void autoFocus() {
        // Uses getActivity() rather than the stored context, so this only works while the fragment
        // is attached.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        //显示或者隐藏输入法
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with the Activity given to the constructor, or the host activity when
        // recreated, and no parent, so the root's own layout params are dropped.
        mMenuView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_input_sign_popwindow, null);

        // Overrides the window size the theme chose; the dialog already exists by the time
        // onCreateView runs.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        return mMenuView;
    }

    /**
     * Replaces each tab, carriage return and line feed with one space, so "a\r\nb" becomes "a  b"
     * with two spaces; null input gives an empty string.
     */
    public String replaceBlank(String str) {
        String dest = "";
        if (str != null) {
            Pattern p = Pattern.compile("\t|\r|\n");
            Matcher m = p.matcher(str);
            dest = m.replaceAll(" ");
        }
        return dest;
    }

    private void comment() {
    }
}
