/*
 * Shows the feed's new-user row: each constructor stores the context, inflates the
 * dynamic_new_people layout into this LinearLayout and gives the row's RelativeLayout a click
 * listener. initalizeData creates a DynamicHeadView and marks it as a new-user header.
 */
package galmeto.imzhimai.com.zhimai.view.dynamic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.bean.dt.dOwnerEntity;

/**
 * 动态列表新用户展示
 */
public class DynamicNewPeople extends LinearLayout {

    private RelativeLayout rl_new_people;
    private Context mContext;

    public DynamicNewPeople(Context context) {
        super(context);
        this.mContext = context;
        initalizeView();
    }

    public DynamicNewPeople(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initalizeView();
    }

    public DynamicNewPeople(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initalizeView();
    }

    public void initalizeView(){
        LayoutInflater.from(mContext).inflate(R.layout.dynamic_new_people, this);
        rl_new_people=(RelativeLayout)findViewById(R.id.rl_new_people);
        // An empty listener still makes the container clickable, so taps on the row are consumed
        // here and do not reach the parent.
        rl_new_people.setOnClickListener(new OnClickListener(){

                                             @Override
                                             public void onClick(View arg0) {
                                             }
                                         }

        );
    }

    public void initalizeData(dOwnerEntity ownerEntity){
        DynamicHeadView headView = new DynamicHeadView(mContext);
        headView.setNewPeople(true);

    }
}
