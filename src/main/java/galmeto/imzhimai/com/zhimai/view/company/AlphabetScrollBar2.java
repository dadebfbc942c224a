package galmeto.imzhimai.com.zhimai.view.company;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Letter bar of the friend lists: A to Z and then "#", the group of names that do not start with
 * a letter or pinyin (sorted last).
 */
public class AlphabetScrollBar2 extends AlphabetScrollBar {

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
            "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    public AlphabetScrollBar2(Context context) {
        this(context, null);
    }

    public AlphabetScrollBar2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlphabetScrollBar2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, LETTERS);
    }

    public void setOnTouchBarListener(OnTouchBarListener listener) {
        super.setOnTouchBarListener(listener);
    }

    public interface OnTouchBarListener extends AlphabetScrollBar.OnTouchBarListener {
    }
}
