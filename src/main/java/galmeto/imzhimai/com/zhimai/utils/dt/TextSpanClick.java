/*
 * Styles its text in the reply color without underline and, on click, routes by the id's prefix:
 * "#" opens the tag screen, "@" opens a user profile, and "L" opens a web view on the rest of the
 * id as a URL.
 */
package galmeto.imzhimai.com.zhimai.utils.dt;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.dynamic.ActivityMyWebViewForShareZhuShou;
import galmeto.imzhimai.com.zhimai.activity.dynamic.ActivityTags;
import galmeto.imzhimai.com.zhimai.activity.people.PeopleMsgActivity;

public class TextSpanClick extends ClickableSpan {

    private String id;
    private Context mContext;

    /**
     * The id must be non-null, since onClick calls startsWith on it; the context serves both for
     * resources and for starting activities.
     */
    public TextSpanClick(String id, Context context) {
        this.id=id;
        this.mContext=context;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(mContext.getResources().getColor(R.color.danamic_reply_color));
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(View v) {
        // The prefixes are tested in separate ifs, but "#", "@", "L", "Z" and "S" differ in their
        // first character, so at most one branch matches.
        if (id.startsWith("#")){
            // replace removes every "#", not just the leading one: "#a#b" gives the tag "ab".
            String tag=id.replace("#","");
            Intent intent=new Intent(mContext, ActivityTags.class);
            intent.putExtra("tag",tag);
            mContext.startActivity(intent);
        }
        if (id.startsWith("@")){
            try {
                // This also strips every "@", so "@42" yields userId "42". An exception while
                // starting the profile is caught and printed, so the click then does nothing.
                String userId=id.replace("@","");
                Intent intent=new Intent(mContext, PeopleMsgActivity.class);
                intent.putExtra("userId",userId);
                mContext.startActivity(intent);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        if (id.startsWith("L")){
            // strip only the leading "L" marker, the URL itself may contain the letter
            String url=id.substring(1);
            Intent intent=new Intent(mContext, ActivityMyWebViewForShareZhuShou.class);
            intent.putExtra("url",url);
            mContext.startActivity(intent);
        }
        if (id.startsWith("Z赞")){
            id.replace("Z赞","");
        }
        if (id.startsWith("S分享")){
            id.replace("S分享","");
        }
    }
}
