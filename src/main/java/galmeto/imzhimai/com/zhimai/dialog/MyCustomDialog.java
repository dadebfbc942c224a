package galmeto.imzhimai.com.zhimai.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import galmeto.imzhimai.com.zhimai.R;

/**
 * Message dialog with a title and a left and a right button. The buttons only report to the
 * listener, which closes the dialog itself. An empty title or button text hides that view, so
 * passing "" for one button gives a one-button dialog.
 */
public class MyCustomDialog extends Dialog implements View.OnClickListener {

    private String content;
    private String leftText;
    private String rightText;
    private String title;
    private DialogClickListener listener;
    private Button btnLeft;
    private Button btnRight;

    /**
     * @param theme     dialog theme, R.style.MyDialog at every call site
     * @param content   the message
     * @param leftText  text of the left button
     * @param rightText text of the right button
     * @param title     the title
     */
    public MyCustomDialog(Context context, int theme, String content, String leftText, String rightText,
                          String title, DialogClickListener listener) {
        super(context, theme);
        this.content = content;
        this.leftText = leftText;
        this.rightText = rightText;
        this.title = title;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        TextView tvTitle = (TextView) findViewById(R.id.my_dialog_title);
        btnLeft = (Button) findViewById(R.id.my_dialog_left);
        btnRight = (Button) findViewById(R.id.my_dialog_right);
        setTextOrHide(tvTitle, title);
        showContent(content);
        setTextOrHide(btnLeft, leftText);
        setTextOrHide(btnRight, rightText);
        btnLeft.setOnClickListener(this);
        btnRight.setOnClickListener(this);
    }

    /** The layout: a title, the content and the two buttons. */
    protected int getLayoutId() {
        return R.layout.dialog_my_custom;
    }

    /** Shows the content as the message. */
    protected void showContent(String content) {
        ((TextView) findViewById(R.id.my_dialog_content)).setText(content);
    }

    private static void setTextOrHide(TextView view, String text) {
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btnLeft) {
            listener.onLeftBtnClick(this);
        } else if (v == btnRight) {
            listener.onRightBtnClick(this);
        }
    }

    public interface DialogClickListener {
        void onLeftBtnClick(Dialog dialog);

        void onRightBtnClick(Dialog dialog);
    }
}
