/*
 * Reports its vertical scroll offset to one listener on every touch event and keeps reporting
 * while the view coasts after the finger lifts. ACTION_UP posts a message at 20 ms. The handler
 * re-posts every 5 ms while the offset differs from lastScrollY. For example, if release is at 100
 * and the handler then reads 180, 240, 240, it reports each of these and stops after the repeated
 * 240.
 */
package galmeto.imzhimai.com.zhimai.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MyCoverScrollView extends ScrollView {

	private MyCoverScrollView.OnScrollListener onScrollListener;

	private int lastScrollY;

	public MyCoverScrollView(Context context) {
		super(context,null);
	}

	public MyCoverScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyCoverScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnScrollListener(OnScrollListener onScrollListener){
		this.onScrollListener=onScrollListener;
	}

	// keeps polling the scroll position until it stops changing
	private Handler handler= new Handler(){
		public void handleMessage(android.os.Message msg) {
			int scrollY=MyCoverScrollView.this.getScrollY();

			if(lastScrollY!=scrollY){
				lastScrollY=scrollY;
				handler.sendMessageDelayed(handler.obtainMessage(), 5);
			}
			if(onScrollListener!=null){
				onScrollListener.onScroll(scrollY);
			}

		};
	};

	
	public boolean onTouchEvent(MotionEvent ev) {
		if(onScrollListener!=null){
			// Stores the offset at this event, so the first handler tick after ACTION_UP compares
			// against the position at release.
			lastScrollY = this.getScrollY();
			onScrollListener.onScroll(lastScrollY);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
			handler.sendMessageDelayed(handler.obtainMessage(), 20);
			break;
		}
        // The listener is called before the superclass handles the event, so it sees the offset
        // from before this event's scrolling is applied.
        return super.onTouchEvent(ev);
	}

	public interface OnScrollListener{
		public void onScroll(int scrollY);
	}

}
