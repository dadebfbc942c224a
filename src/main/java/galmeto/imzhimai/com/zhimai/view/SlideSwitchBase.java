package galmeto.imzhimai.com.zhimai.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * On/off switch drawn as a rounded track with a round knob (right and coloured = on). A tap
 * toggles it. Every state change, by tap or by setState, is reported through onStateChanged, which
 * each switch class turns into the open/close calls of its own listener.
 */
public abstract class SlideSwitchBase extends View {

    private static final int WIDTH_DP = 50;
    private static final int HEIGHT_DP = 30;
    private static final int COLOR_ON = 0xFF4CD964;
    private static final int COLOR_OFF = 0xFFDDDDDD;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private boolean isOpen;

    public SlideSwitchBase(Context context) {
        super(context);
    }

    public SlideSwitchBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideSwitchBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows the given state and reports it to the listener, also when it is the state already
     * shown.
     */
    public void setState(boolean isOpen) {
        this.isOpen = isOpen;
        invalidate();
        onStateChanged(isOpen);
    }

    /** Tells the listener, if one is set, that the switch is now on (true) or off (false). */
    protected abstract void onStateChanged(boolean isOpen);

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (WIDTH_DP * density), widthMeasureSpec),
                resolveSize((int) (HEIGHT_DP * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        float h = Math.min(getHeight(), HEIGHT_DP * density);
        float w = Math.min(getWidth(), WIDTH_DP * density);
        float left = (getWidth() - w) / 2;
        float top = (getHeight() - h) / 2;
        track.set(left, top, left + w, top + h);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(isOpen ? COLOR_ON : COLOR_OFF);
        canvas.drawRoundRect(track, h / 2, h / 2, paint);

        float radius = h / 2 - 2 * density;
        float cx = isOpen ? track.right - h / 2 : track.left + h / 2;
        paint.setColor(0xFFFFFFFF);
        canvas.drawCircle(cx, track.centerY(), radius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            setState(!isOpen);
        }
        return true;
    }
}
