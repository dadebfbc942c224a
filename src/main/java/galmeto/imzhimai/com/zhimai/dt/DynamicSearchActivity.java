/*
 * Lets the user type a search keyword and returns it to the screen that opened this one as an
 * activity result. onCreate inflates the layout, then findViews caches the three widgets, then
 * addAction wires listeners to them; addAction needs the fields findViews fills. The keyboard's
 * search key with non-blank text puts the trimmed text under the "keyWord" extra with result code
 * 1002 and finishes. Blank text shows a toast and keeps the screen open. The delete icon clears
 * the field, and cancel hides the keyboard and finishes without setting a result.
 */
package galmeto.imzhimai.com.zhimai.dt;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVAnalytics;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.BaseActivity;

/**
 * 动态搜索
 */
public class DynamicSearchActivity extends BaseActivity implements View.OnClickListener {

    private EditText editTextSearch;
    private ImageView imageViewDel;
    private TextView tv_cancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dynamic_search_activity);
        findViews();
        addAction();
    }

    /**
     * Left empty, so any callback routed here by callID has no effect on this screen.
     */
    @Override
    public void call(int callID, Object... args) {

    }

    @Override
    public void findViews() {
        editTextSearch = (EditText) findViewById(R.id.editTextSearch);
        imageViewDel = (ImageView) findViewById(R.id.imageViewDel);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
    }

    @Override
    public void addAction() {
        imageViewDel.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        editTextSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The return value tells the editor whether this listener consumed the action; any
                // action other than search returns false.
                boolean flag = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //关闭软键盘
                    InputMethodManager imm = (InputMethodManager) editTextSearch.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    // Trimming turns a whitespace-only entry such as "   " into "", so the check
                    // below rejects it as empty.
                    String keyWord = editTextSearch.getText().toString().trim();
                    if (keyWord != null && !"".equals(keyWord)) {
                        Intent intent = new Intent();
                        intent.putExtra("keyWord", keyWord);
                        // The caller reads result code 1002 and the "keyWord" extra; both must
                        // stay in step with that reader.
                        setResult(1002, intent);
                        finish();
                        flag = true;
                    } else {
                        Toast.makeText(DynamicSearchActivity.this, "搜索内容不能为空", Toast.LENGTH_SHORT).show();
                        // Returning false leaves the search key event unconsumed, so the screen
                        // stays open.
                        flag = false;
                    }
                }
                return flag;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageViewDel:
                editTextSearch.setText("");
                break;
            case R.id.tv_cancel:
                // No setResult happens on this path, so the caller receives the default canceled
                // result.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                finish();
                break;
        }

    }
    @Override
    public void onResume() {
        super.onResume();
        // Paired with the call in onPause so the analytics library can track time spent on this
        // page.
        AVAnalytics.onResume(this);

    }

    @Override
    public void onPause() {
        super.onPause();
        AVAnalytics.onPause(this);
    }
}
