/*
 * Builds a vertical column of text rows inside a rounded dark panel and shows it as a drop-down
 * popup. Each addAction call appends one row and fixes that row's index as the count of rows
 * already present, so indexes run 0, 1, 2 in call order. A tap on a row closes the popup, then
 * queues the message with that index. show measures the rows so the panel can be placed.
 */
package galmeto.imzhimai.com.zhimai.view.dt;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import galmeto.imzhimai.com.zhimai.commen.Values;

/**
 * Menu that drops down from the top-right "more" button. Tapping entry i (in addAction order)
 * closes it and sends Values.POP_WINDOW_SELECT with arg1 = i to the handler.
 */
public class TitlePopup extends PopupWindow {

    private final Context context;
    private final Handler handler;
    private final LinearLayout itemsView;

    public TitlePopup(Context context, Handler handler, int width, int height) {
        super(context);
        this.context = context;
        this.handler = handler;
        // Density turns the dp sizes used below into pixels.
        float density = context.getResources().getDisplayMetrics().density;
        itemsView = new LinearLayout(context);
        itemsView.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        // The alpha is below full, so the panel is slightly translucent.
        background.setColor(0xEE333333);
        background.setCornerRadius(4 * density);
        itemsView.setBackground(background);
        setContentView(itemsView);
        setWidth(width);
        setHeight(height);
        // Focusable and outside touchable together let a tap outside the panel close the popup.
        setFocusable(true);
        setOutsideTouchable(true);
        // A background is needed for taps outside to close the popup.
        setBackgroundDrawable(new ColorDrawable(0));
    }

    public void addAction(ActionItem action) {
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (12 * density);
        TextView item = new TextView(context);
        item.setText(action.mTitle);
        item.setTextColor(0xFFFFFFFF);
        item.setGravity(Gravity.CENTER_VERTICAL);
        // Right padding is twice the others, which leaves room after the text.
        item.setPadding(padding, padding, 2 * padding, padding);
        if (action.mDrawable != null) {
            int size = (int) (20 * density);
            // setCompoundDrawables draws with the drawable's current bounds, so they are set
            // first, to a 20 dp square.
            action.mDrawable.setBounds(0, 0, size, size);
            item.setCompoundDrawables(action.mDrawable, null, null, null);
            item.setCompoundDrawablePadding(padding / 2);
        }
        // Read before addView, so the first row gets 0, the second 1, and so on.
        final int index = itemsView.getChildCount();
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler receives the message later and reads the chosen row from arg1.
                dismiss();
                Message msg = handler.obtainMessage(Values.POP_WINDOW_SELECT);
                msg.arg1 = index;
                handler.sendMessage(msg);
            }
        });
        itemsView.addView(item, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /** Shows the menu under anchor, its right edge lined up with the anchor's. */
    public void show(View anchor) {
        // An UNSPECIFIED measure gives the panel's natural width. Offsetting by the anchor width
        // minus that width moves the panel left until the right edges meet. For example, an anchor
        // of 120 px and a panel of 300 px give an offset of -180.
        itemsView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        showAsDropDown(anchor, anchor.getWidth() - itemsView.getMeasuredWidth(), 0);
    }
}
