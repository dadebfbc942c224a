package galmeto.imzhimai.com.zhimai.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import galmeto.imzhimai.com.zhimai.R;

/**
 * Input dialog for a reply to a left message: the content is shown as the hint of the empty
 * input.
 * The buttons only report to the listener, which reads the input with
 * dialog.findViewById(R.id.et_restinfo_pop_tel_content) and closes the dialog itself. An empty
 * title or button text hides that view.
 */
public class MyCustomDialogReply extends Dialog implements View.OnClickListener {

    private String content;
    private String leftText;
    private String rightText;
    private String title;
    private DialogClickListener listener;
    private Button btnLeft;
    private Button btnRight;

    public MyCustomDialogReply(Context context, int theme, String content, String leftText, String rightText,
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
        setContentView(R.layout.dialog_my_custom_input);
        TextView tvTitle = (TextView) findViewById(R.id.my_dialog_title);
        EditText etContent = (EditText) findViewById(R.id.et_restinfo_pop_tel_content);
        btnLeft = (Button) findViewById(R.id.my_dialog_left);
        btnRight = (Button) findViewById(R.id.my_dialog_right);
        setTextOrHide(tvTitle, title);
        etContent.setHint(content);
        setTextOrHide(btnLeft, leftText);
        setTextOrHide(btnRight, rightText);
        btnLeft.setOnClickListener(this);
        btnRight.setOnClickListener(this);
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
