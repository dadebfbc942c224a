/*
 * Draws a column of letters, each centred in an equal slice of the view's height, and maps the
 * finger's y position to the letter of that slice. touchedIndex is the state shared between touch
 * and drawing. onTouchEvent sets it, and onDraw paints that letter in the highlight color. The
 * notice view and the listener are updated only when it changes. Subclasses pass their own letter
 * array through the protected constructor, and measuring, drawing and touch mapping all use that
 * array's length.
 */
package galmeto.imzhimai.com.zhimai.view.company;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Vertical letter bar A to Z beside a sorted list. Touching or sliding over it reports the letter
 * under the finger to the OnTouchBarListener (once per new letter) and shows that letter in the
 * notice TextView given by setTextView, which is hidden again on release.
 */
public class AlphabetScrollBar extends View {

    /**
     * Letters used by the public constructors; the constructor stores this same array in the
     * letters field.
     */
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
            "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private final String[] letters;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchBarListener onTouchBarListener;
    private TextView noticeView;
    /**
     * -1 means no letter is touched: onDraw highlights none, and the next touched letter always
     * counts as a change.
     */
    private int touchedIndex = -1;

    public AlphabetScrollBar(Context context) {
        this(context, null);
    }

    public AlphabetScrollBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlphabetScrollBar(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, LETTERS);
    }

    protected AlphabetScrollBar(Context context, AttributeSet attrs, int defStyleAttr, String[] letters) {
        super(context, attrs, defStyleAttr);
        this.letters = letters;
        paint.setTextAlign(Paint.Align.CENTER);
        // Text size is 12 scaled pixels, so it follows the user's font size setting; onMeasure
        // derives the wanted height from this paint.
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnTouchBarListener(OnTouchBarListener listener) {
        this.onTouchBarListener = listener;
    }

    /** The view that shows the touched letter in large while the bar is touched. */
    public void setTextView(TextView noticeView) {
        this.noticeView = noticeView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Wants 24 dp of width and one font line per letter of height, and resolveSize lets the
        // parent's spec cap or fix either. For example, 26 letters at a font spacing of 40 px ask
        // for 1040 px.
        int width = (int) (24 * getResources().getDisplayMetrics().density);
        int height = (int) (letters.length * paint.getFontSpacing());
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The baseline centres the glyphs in each slice: ascent is negative, so -(ascent +
        // descent) / 2 moves from the slice's middle down to where the baseline must sit.
        float itemHeight = (float) getHeight() / letters.length;
        Paint.FontMetrics fm = paint.getFontMetrics();
        float baseline = itemHeight / 2 - (fm.ascent + fm.descent) / 2;
        for (int i = 0; i < letters.length; i++) {
            paint.setColor(i == touchedIndex ? 0xFF2E9BF0 : 0xFF666666);
            canvas.drawText(letters[i], getWidth() / 2f, i * itemHeight + baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // For example, on a 520 px bar with 26 letters, y = 130 gives 130 / 520 * 26 =
                // 6.5, so index 6, "G". A finger dragged above or below the view gives an
                // out-of-range index, which the next line clamps to the first or last letter.
                int index = (int) (event.getY() / getHeight() * letters.length);
                index = Math.max(0, Math.min(letters.length - 1, index));
                // Moves inside the same slice change nothing, so the listener hears each letter
                // once per pass.
                if (index != touchedIndex) {
                    touchedIndex = index;
                    if (noticeView != null) {
                        noticeView.setText(letters[index]);
                        noticeView.setVisibility(View.VISIBLE);
                    }
                    if (onTouchBarListener != null) {
                        onTouchBarListener.onTouch(letters[index]);
                    }
                    invalidate();
                }
                // Returning true on down keeps the following moves and the release of this gesture
                // coming to this view.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Reset to -1 so that the next touch is reported again, even when it lands on the
                // same letter.
                touchedIndex = -1;
                if (noticeView != null) {
                    noticeView.setVisibility(View.GONE);
                }
                invalidate();
                return true;
            default:
                return true;
        }
    }

    public interface OnTouchBarListener {
        void onTouch(String letter);
    }
}
