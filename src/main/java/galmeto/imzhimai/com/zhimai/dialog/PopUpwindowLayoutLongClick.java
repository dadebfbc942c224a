/*
 * Builds a horizontal row of text options for a long-press menu and reports taps through
 * OnClickCallback. initViews clears the row and, when hasDraw is false, adds one equally weighted
 * TextView per title with a thin vertical divider between neighbours. Each item's listener passes
 * the layout, the title count and the item's position, so callers can map a tap back to their
 * list. setClickListener may be called before or after initViews, because the listeners read
 * mCallback only at tap time.
 */
package galmeto.imzhimai.com.zhimai.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.utils.DisplayUtil;

/**
 * 长按弹出的选择菜单布局
 */
public class PopUpwindowLayoutLongClick extends LinearLayout {

    Context mContext;
    private LayoutInflater mInflater;

    public PopUpwindowLayoutLongClick(Context context) {
        this(context, null);
    }

    public PopUpwindowLayoutLongClick(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PopUpwindowLayoutLongClick(Context context, AttributeSet attrs, int defStyle) {
        // All constructors end here. Orientation and the frame background are set after super, so
        // they override any XML attributes.
        super(context, attrs, defStyle);
        setOrientation(HORIZONTAL);
        setBackgroundResource(R.drawable.popwindow_long_click_bmap_bg);
    }

    /**
     * 初始化控件
     *
     * @param datas 页面展示的内容数据
     */
    public void initViews(Context context, List<String> datas) {
        initViews(context, datas, true);
    }

    /**
     * 初始化控件
     *
     * @param datas 页面展示的内容数据
     */
    public void initViews(Context context, List<String> datas, boolean hasDraw) {
        // Each call rebuilds the whole row from the given titles.
        mContext = context;
        setLayoutContent(mContext, datas, hasDraw);
    }

    /**
     * 见下方OnClickCallback
     */
    public void setClickListener(OnClickCallback callback) {
        mCallback = callback;
    }


    /**
     * 初始化列表布局
     */
    private void setLayoutContent(Context context, final List<String> titles, boolean hasDraw) {

        // Old children are removed first so that repeated calls rebuild the row instead of
        // appending to it. This runs even when the titles are then rejected.
        removeAllViews();

        if (titles != null && titles.size() > 0) {
            if (hasDraw) {
            } else {
                int titlesSize = titles.size();
                for (int i = 0; i < titlesSize; i++) {
                    final int index = i;
                    TextView textView = new TextView(context);
                    textView.setText(titles.get(i));
                    // Segment backgrounds exist only for two items (left, right) or three items
                    // (left, center, right). Any other count leaves the items without their own
                    // background over the frame.
                    if (titles.size() == 2) {
                        if (i == 0) {
                            textView.setBackgroundResource(R.drawable.popwindow_long_click_bmap_bg_left);
                        } else if (i == 1) {
                            textView.setBackgroundResource(R.drawable.popwindow_long_click_bmap_bg_right);
                        }
                    } else if (titles.size() == 3) {
                        if (i == 0) {
                            textView.setBackgroundResource(R.drawable.popwindow_long_click_bmap_bg_left);
                        } else if (i == 1) {
                            textView.setBackgroundResource(R.drawable.popwindow_long_click_bmap_bg_center);
                        } else if (i == 2) {
                            textView.setBackgroundResource(R.drawable.popwindow_long_click_bmap_bg_right);
                        }
                    }
                    textView.setTextColor(getContext().getResources().getColor(R.color.white_color));
                    // getDimension returns pixels while setTextSize(float) expects sp, hence the
                    // px2sp conversion.
                    float titleSize = getContext().getResources().getDimension(R.dimen.text_size_18);
                    textView.setTextSize(DisplayUtil.px2sp(context, titleSize));

                    textView.setGravity(Gravity.CENTER);
                    textView.setPadding(35, 0, 35, 0);

                    // Weight 1 on every item makes the items share the row's width.
                    LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
                    params.gravity = Gravity.CENTER;
                    textView.setLayoutParams(params);

                    addView(textView);
                    // Dividers go only between items. Three titles give item, divider, item,
                    // divider, item: five children.
                    if (i < titlesSize - 1) {
                        //竖直分隔线
                        LayoutParams layoutParams = new LayoutParams(1, 48);
                        layoutParams.gravity = Gravity.CENTER_VERTICAL;
                        View view = new View(context);
                        view.setLayoutParams(layoutParams);
                        view.setBackgroundResource(R.color.white_color);
                        addView(view);
                    }

                    textView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Taps made before setClickListener is called are ignored.
                            if (mCallback != null) {
                                // index is the title's position, not the child index: in the
                                // three-title example the last item is child 4 but reports 2.
                                mCallback.onItemClick(PopUpwindowLayoutLongClick.this, titles.size(), index);
                            }
                        }
                    });
                }

            }
        } else {
            // Reached for a null or empty list, after the row has already been cleared.
            throw new RuntimeException("标题个数小于0");
        }
    }

    private OnClickCallback mCallback;

    /**
     * 菜单项点击回调
     */
    public interface OnClickCallback {
        /**
         * size is the number of titles, and position is the tapped title's index in that list.
         */
        void onItemClick(LinearLayout layout, int size, int position);

    }


}
