/*
 * Opens the one-key share panel for a title, link, text and image, trims the text to per-platform
 * limits, and reports the outcome through ShareResultMyCallBack. showShare stores the title and
 * content in the two static fields. The per-platform customize callback and the completion
 * callback read those fields later, when they fire, so a second showShare call before then changes
 * what they see. The panel hides QZone, adds a custom entry whose click reports type 4, and checks
 * WeChat availability before a WeChat share. The one-shot Values.SHARE_LOCAL_URL flag chooses
 * whether the image is sent as a local path or a network URL.
 */
package galmeto.imzhimai.com.zhimai.commen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.PlatformListFakeActivity;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import com.orhanobut.logger.Logger;

import java.util.HashMap;
import java.util.List;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.utils.JudegeDubugOrNot;

/**
 * 分享功能:
 */
public class OpenShareSdk {
    /**
     * Holds the title after the 140-character cut; the QQ branch of onComplete can shorten it
     * further to 30.
     */
    private static String mTitle="";//标题
    private static String mContent = "";//内容


    /**
     * Codes 1 to 3 come only from a completed share in onComplete, and code 4 only from a click on
     * the custom entry; errors and cancels report nothing.
     */
    public interface ShareResultMyCallBack{
        void isCickZhimai(int type);//type=1 微信 type=2,微信朋友圈  type=3,qq  type=4:打开直脉界面
    }

    /**
     * title and content must be non-null, because their length is read immediately; shareCallBack
     * is invoked without a null check.
     */
    public static void showShare(final Context context, String title, final String titleUrl, String content, String imagUrl, final ShareResultMyCallBack shareCallBack) {
        mContent=content;
        mTitle=title;
        // Keeps the first 140 characters: a 200-character title keeps 140, and one of exactly 140
        // is unchanged.
        if(mTitle.length()>=140){
            mTitle=mTitle.substring(0,140);
        }
        if(mContent.length()>=140){//内容最多保留140个字符
            mContent=mContent.substring(0,140);
        }
        ShareSDK.initSDK(context);
        OnekeyShare oks = new OnekeyShare();
        oks.setTitle(mTitle);
        oks.setUrl(titleUrl);
        oks.setTitleUrl(titleUrl);
        // text是分享文本，所有平台都需要这个字段
        oks.setText(mContent);
        // Leaves QZone out of the panel's platform list.
        oks.addHiddenPlatform(QZone.NAME);

        // Runs for the chosen platform just before sending. Moments gets the stored title set
        // again. QQ gets at most 30 characters of title and 40 of text, so a 50-character title
        // goes out as its first 30.
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                // 微信朋友圈使用标题
                if("WechatMoments".equals(platform.getName())){
                    paramsToShare.setTitle(mTitle);
                }
                // QQ标题最多30个字符,内容最多40个字符
                if("QQ".equals(platform.getName())){
                    paramsToShare.setTitle(mTitle.length()>=30 ? mTitle.substring(0,30) : mTitle);
                    paramsToShare.setText(mContent.length()>=40 ? mContent.substring(0,40) : mContent);
                }
            }
        });
        // imageUrl是图片的网络路径
        if(!Values.SHARE_LOCAL_URL){
            oks.setImageUrl(imagUrl);
        }
        //分享本地图片时
        if(Values.SHARE_LOCAL_URL){
            // When the flag is true, imagUrl is sent as a local file path and the flag is then
            // cleared. Each true setting therefore covers one call, and later calls fall back to
            // setImageUrl.
            oks.setImagePath(imagUrl);
            Values.SHARE_LOCAL_URL=false;//防止分享是动态时,再分享其他的,会是图片
        }
        // The same drawable serves as both the enabled and disabled logo of the custom entry named
        // by label.
        Bitmap enableLogo = BitmapFactory.decodeResource(context.getResources(), R.drawable.ssdk_oks_skyblue_logo_zhimai_2);
        Bitmap disableLogo = BitmapFactory.decodeResource(context.getResources(), R.drawable.ssdk_oks_skyblue_logo_zhimai_2);
        String label = "直脉好友";
        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View v) {
                // Reports type 4 without sharing anything.
                shareCallBack.isCickZhimai(4);
            }
        };
        oks.setCustomerLogo(enableLogo, disableLogo, label, listener);


        oks.setOnShareButtonClickListener(new PlatformListFakeActivity.OnShareButtonClickListener() {
            @Override
            public void onClick(View view, List<Object> checkedPlatform) {

            }
        });

        oks.setCallback(new PlatformActionListener() {

            @Override
            public void onError(Platform arg0, int arg1, Throwable arg2) {

            }

            @Override
            public void onComplete(Platform platform, int arg1, HashMap<String, Object> arg2) {
                // The platform name selects the code passed back; names other than Wechat,
                // WechatMoments and QQ report nothing.
                String whichShare = platform.getName();
                Logger.e("whichShare:" + whichShare);
                if (whichShare.equals("Wechat")) {//1微信
                    shareCallBack.isCickZhimai(1);
                } else if (whichShare.equals("WechatMoments")) {//2微信朋友圈
                    shareCallBack.isCickZhimai(2);

                } else if (whichShare.equals("QQ")) {//3qq
                    // Shortens the static fields to QQ's limits after the share; they stay
                    // shortened until the next showShare call overwrites them.
                    if(mTitle.length()>=30){
                        mTitle=mTitle.substring(0,30);
                    }
                    if(mContent.length()>=40){
                        mContent=mContent.substring(0,40);
                    }
                    shareCallBack.isCickZhimai(3);

                }
            }

            @Override
            public void onCancel(Platform arg0, int arg1) {

            }
        });
        oks.setOnShareButtonClickListener(new PlatformListFakeActivity.OnShareButtonClickListener() {
            @Override
            public void onClick(View view, List<Object> checkedPlatform) {
                // Reads the first checked platform's string form, so the list must hold at least
                // one entry. A WeChat friends or moments choice triggers the checks below.
                String flagStr = checkedPlatform.get(0) + "";
                if (flagStr.startsWith("cn.sharesdk.wechat.friends.Wechat") || flagStr.startsWith("cn.sharesdk.wechat.moments.WechatMoments")) {
                    // Debug-signed builds only get a warning toast; other builds check whether the
                    // WeChat client is installed.
                    if (JudegeDubugOrNot.isApkDebugable(context)) {
                        Toast.makeText(context, "当前版本为测试版本,请安装正式签名的版本", Toast.LENGTH_LONG).show();
                    } else {
                        Platform wx = ShareSDK.getPlatform(context, Wechat.NAME); //获取微信客户端
                        // A missing client only produces a toast; this listener returns nothing
                        // that could stop the share.
                        if (!wx.isClientValid()) {
                            Toast.makeText(context, "客户端不存在,请先安装微信", Toast.LENGTH_LONG).show();
                        }
                    }
                }

            }
        });
        // Shows the panel once all settings and listeners are in place.
        oks.show(context);
    }

}
