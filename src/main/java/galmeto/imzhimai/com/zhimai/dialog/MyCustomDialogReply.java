package galmeto.imzhimai.com.zhimai.dialog;

import android.content.Context;
import android.widget.EditText;

import galmeto.imzhimai.com.zhimai.R;

/**
 * Input dialog for a reply to a left message: the content is shown as the hint of the empty
 * input.
 */
public class MyCustomDialogReply extends MyCustomDialog {

    public MyCustomDialogReply(Context context, int theme, String content, String leftText, String rightText,
                               String title, DialogClickListener listener) {
        super(context, theme, content, leftText, rightText, title, listener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_my_custom_input;
    }

    @Override
    protected void showContent(String content) {
        ((EditText) findViewById(R.id.et_restinfo_pop_tel_content)).setHint(content);
    }
}
