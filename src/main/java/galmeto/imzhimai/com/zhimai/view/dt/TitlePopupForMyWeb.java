package galmeto.imzhimai.com.zhimai.view.dt;

import android.content.Context;
import android.os.Handler;

/**
 * The "more" menu of the in-app web page (share, reload, open in browser, close); it works as
 * TitlePopup.
 */
public class TitlePopupForMyWeb extends TitlePopup {

    public TitlePopupForMyWeb(Context context, Handler handler, int width, int height) {
        super(context, handler, width, height);
    }
}
