/*
 * Renders one line listing the users who shared or praised a dynamic entry, with each name as a
 * tappable span and an icon for the kind of list. A caller first stores the entry with
 * initalizeData and then calls notifyDataChanged with SHARE or PRAISE. That call picks the
 * matching user snapshot list and icon and hands the list to setData, which builds the text. When
 * that list is null or empty, the whole view hides itself.
 */
package galmeto.imzhimai.com.zhimai.view.dynamic;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.bean.dt.dDynamicEntity;
import galmeto.imzhimai.com.zhimai.bean.dt.dOwnerEntity;
import galmeto.imzhimai.com.zhimai.utils.Utils;
import galmeto.imzhimai.com.zhimai.utils.dt.TextSpanClick;

/**
 * 动态列表项底部评论模块view
 */
public class DynamicStatusUserItemView extends LinearLayout {
    private Context mContext;
    private ImageView iv_dynamic_type;
    private TextView tv_dynamic_user;

    /**
     * SHARE and PRAISE are the only type codes notifyDataChanged acts on; any other value falls
     * through its switch and changes nothing.
     */
    public final static int SHARE = 0;
    public final static int PRAISE = 1;
    /**
     * Set by initalizeData and must be non-null before notifyDataChanged, which reads its snapshot
     * lists and counts.
     */
    private dDynamicEntity entity;

    public DynamicStatusUserItemView(Context context) {
        super(context);
        mContext = context;
        initalizeView();
    }

    public DynamicStatusUserItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initalizeView();
    }

    public DynamicStatusUserItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initalizeView();
    }

    public void initalizeView() {
        // Inflating with this view as root attaches the layout's children here, so the
        // findViewById calls below can find them.
        LayoutInflater.from(mContext).inflate(R.layout.dynamic_status_user_item, this);
        iv_dynamic_type = (ImageView) findViewById(R.id.iv_dynamic_type);
        tv_dynamic_user = (TextView) findViewById(R.id.tv_dynamic_user);
    }

    public void initalizeData(dDynamicEntity entity) {
        this.entity = entity;
    }

    public void notifyDataChanged(int type) {
        switch (type) {
            case SHARE:
                setData(entity.shareUserSnapshot, type);
                iv_dynamic_type.setImageResource(R.drawable.icon_zhuanfa_highlight);
                break;
            case PRAISE:
                setData(entity.zanUserSnapshot, type);
                iv_dynamic_type.setImageResource(R.drawable.icon_dainzan_highlight);
                break;
        }
    }

    protected void setData(List<dOwnerEntity> list, int type) {
        SpannableStringBuilder spannable = new SpannableStringBuilder("");
        if (null != list && list.size() > 0) {
            setVisibility(View.VISIBLE);
            // lastStart marks where the current name begins, so each span covers exactly one name
            // plus its separator.
            int lastStart = 0;
            for (int i = 0; i < list.size(); i++) {
                String name = list.get(i).name;
                // Blanks are cleaned from the name before the separator is added; the separator
                // goes after every name except the last. For names "A" and "B" the text is "A、B",
                // with spans over [0,2) and [2,3).
                name = Utils.replaceBlank(name);
                if (i != list.size() - 1) {
                    name += "、";
                }
                spannable.append(name);
                // Each span carries "@" plus that user's objectId, so a tap on a name is tied to
                // that user.
                spannable.setSpan(new TextSpanClick("@" + list.get(i).getObjectId(), mContext), lastStart, spannable.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                lastStart = spannable.length();
            }
            // The total comes from shareCount for SHARE, but from the size of zanUserIdList for
            // any other type, not from the shown list.
            int count;
            if (type == SHARE) {
                count = entity.shareCount;
            } else {
                count = entity.zanUserIdList.size();
            }
            // For example, three names with a count of 5 get the suffix "等5人", while a count of 3
            // or less adds nothing.
            if (count > 3) {
                spannable.append("等" + count + "人");
            }
            tv_dynamic_user.setText(spannable);
            // Without LinkMovementMethod the click spans would not receive taps.
            tv_dynamic_user.setMovementMethod(LinkMovementMethod.getInstance());
        }else{
            // The view hides on an empty list, but the old text stays in the TextView.
            setVisibility(View.GONE);
        }
    }
}
