package galmeto.imzhimai.com.zhimai.activity.commen;

import android.content.Intent;
import android.view.View;

import galmeto.imzhimai.com.zhimai.commen.Values;

/**
 * Picture source chooser of the publishing screens: the same menu as SelectPicPopupWindowActivity,
 * but it only reports the choice, with Values.SELECT_PIC_POP_FOR_PUBLISH_RESULT_CODE and the
 * "result" extra: "0" take a photo, "1" pick from the album. The caller opens the camera or the
 * album itself. Cancel and a touch outside the menu close it without a result.
 */
public class SelectPicPopupWindowActivityForPublish extends SelectPicPopupWindowActivity {

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        if (v == btn_take_photo) {
            intent.putExtra("result", "0");
            setResult(Values.SELECT_PIC_POP_FOR_PUBLISH_RESULT_CODE, intent);
        } else if (v == btn_pick_photo) {
            intent.putExtra("result", "1");
            setResult(Values.SELECT_PIC_POP_FOR_PUBLISH_RESULT_CODE, intent);
        }
        finish();
    }
}
