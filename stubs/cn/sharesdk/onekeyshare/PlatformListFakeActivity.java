// Stand-in for the ShareSDK one-key-share platform list; only its share-button listener type is
// used by the app.
package cn.sharesdk.onekeyshare;

import android.view.View;

import java.util.List;

public class PlatformListFakeActivity {

    /** Told which platforms were picked (Platform instances) when a share button is tapped. */
    public interface OnShareButtonClickListener {
        void onClick(View view, List<Object> checkedPlatforms);
    }
}
