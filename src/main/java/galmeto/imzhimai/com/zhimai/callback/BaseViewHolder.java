package galmeto.imzhimai.com.zhimai.callback;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

/**
 * Row holder of BaseListAdapter. The adapter calls onBindViewHolder with the adapter position;
 * taps, long presses and touches on the row reach onItimeClick, onItimeLongClick and
 * onTouchListener with the row's current adapter position.
 */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItimeClick(v, getAdapterPosition());
            }
        });
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onItimeLongClick(v, getAdapterPosition());
                return true;
            }
        });
        itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                onTouchListener(v, event, getAdapterPosition());
                // Not consumed, so clicks and long presses still happen.
                return false;
            }
        });
    }

    /** Fills the row for the given adapter position. */
    public abstract void onBindViewHolder(int position);

    public abstract void onItimeClick(View view, int position);

    public void onItimeLongClick(View view, int position) {
    }

    public void onTouchListener(View view, MotionEvent event, int position) {
    }
}
