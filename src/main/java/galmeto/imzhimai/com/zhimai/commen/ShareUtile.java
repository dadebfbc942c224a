/*
 * Builds share content from the current logged-in AVUser and remote config parameters, then sends
 * it to a social platform. ShareGeneralize and shareMoment assemble the same invite link, title,
 * text and image. The first opens the panel through OpenShareSdkNoZhiMai; the second initialises
 * the SDK and shares straight to one named platform through Share. shareDynamic fills a configured
 * link template from a feed entry and also hands off to Share. Every path needs a current user,
 * since it is dereferenced without a null check.
 */
package galmeto.imzhimai.com.zhimai.commen;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVUser;
import com.orhanobut.logger.Logger;

import galmeto.imzhimai.com.zhimai.bean.dt.dDynamicEntity;

/**
 * 通用的分享工具类:
 */
public class ShareUtile {
    /**
     * 分享到强大的推广界面
     * @param context
     * @param shareCallBack
     */
    public static void ShareGeneralize(Context context, final OpenShareSdkNoZhiMai.ShareResultMyCallBack shareCallBack) {
        // Subdomain comes from the last six digits of the current millis. A value ending in 123456
        // gives "http://m123456.<shareDomain>/invite?ic=<zm>". A logged-in user is required, because
        // getCurrentUser() is dereferenced.
        String urlMyMingPian = "" + System.currentTimeMillis();
        urlMyMingPian = urlMyMingPian.substring(urlMyMingPian.length() - 6, urlMyMingPian.length());
        urlMyMingPian = "http://m" + urlMyMingPian + ".";
        urlMyMingPian = urlMyMingPian + AVAnalytics.getConfigParams(context, "shareDomain");
        urlMyMingPian = urlMyMingPian + "/invite?ic=" + AVUser.getCurrentUser().getString("zm");
        // has("company") guards the nested lookup, so a user without a company gets an empty
        // company_sn prefix.
        AVUser currUser = AVUser.getCurrentUser();
        String company_sn = "";
        if (currUser.has("company")) {
            company_sn = currUser.getAVObject("company").getString("sn");
        }
        // Stays null when there is no profile file, which keeps the default logo chosen further
        // down.
        AVFile user_header = null;
        if (currUser.getAVFile("profile") != null) {
            user_header = currUser.getAVFile("profile");
        }
        if (currUser.get("province") != null) {
            currUser.get("province").toString();
        }
        String titleStr = "做直销，我用直脉APP，简单实用";//推广标题
        try {
            // The default text is kept if this throws or returns null; any other returned value
            // replaces it.
            String configTitle = AVAnalytics.getConfigParams(context, "popularizeTitle");
            if (configTitle != null) {
                titleStr = configTitle;
            }
        } catch (Exception e) {

        }
        // The default text joins company sn and user name, so sn "X" and name "Y" give
        // "hi,我是XY,…". A configured popularizeContent replaces it, following the same fallback
        // rule as the title.
        String contentStr = "hi,我是" + company_sn + currUser.getString("name") + ",一起玩直销神器[直脉]吧,提升个人品牌,拓展直销人脉,认识合作伙伴...";//推广内容
        try {
            String configContent = AVAnalytics.getConfigParams(context, "popularizeContent");
            if (configContent != null) {
                contentStr = configContent;
            }
        } catch (Exception e) {

        }

        // Fallback image, replaced by a 200x200 thumbnail of the profile file when the user has
        // one.
        String shareImgUrl = "http://m.shareapp.example/img/logo.png";
        if (user_header != null) {
            shareImgUrl = user_header.getThumbnailUrl(true, 200, 200);//分享大图
        }
        // Set before showShare so the flag is already in place when the panel is built.
        Values.SHOW_NO_ZHI_MAI="show";//展现没有直脉的分享界面
        OpenShareSdkNoZhiMai.showShare(context, titleStr, urlMyMingPian, contentStr, shareImgUrl, shareCallBack);
    }

    /**
     * 分享文字,图片
     * @param content
     * @param url
     * @param shareImgUrl
     * @param platformName
     */
    public static void Share(String content,String url,String shareImgUrl,String title,PlatformActionListener platformActionListener,String platformName) {
        // The whole body is wrapped, so any exception is logged and not rethrown. The listener is
        // attached before any branch runs.
        try {
            Platform platform = ShareSDK.getPlatform(platformName);
            platform.setPlatformActionListener(platformActionListener);
            // Each branch builds webpage-type params for its platform, and a name matching none of
            // the four shares nothing. The WeChat types carry the link in setUrl and QQ in
            // setTitleUrl. QZone carries it in both titleUrl and siteUrl, with the title also used
            // as the site name.
            if(platformName.equals(WechatMoments.NAME)){
                WechatMoments.ShareParams wechatMoments = new WechatMoments.ShareParams();

                wechatMoments.setShareType(Platform.SHARE_WEBPAGE);
                wechatMoments.setTitle(title);
                wechatMoments.setUrl(url);//我的名片网址
                wechatMoments.setText(content);
                wechatMoments.setImageUrl(shareImgUrl);
                platform.share(wechatMoments);
            }else if(platformName.equals(QQ.NAME)){//qq类型分享
                QQ.ShareParams qqparams = new QQ.ShareParams();
                qqparams.setShareType(Platform.SHARE_WEBPAGE);
                qqparams.setTitleUrl(url);
                qqparams.setTitle(title);
                qqparams.setText(content);
                qqparams.setImageUrl(shareImgUrl);
                platform.share(qqparams);
            }else if(platformName.equals(QZone.NAME)){//qzone类型分享
                QZone.ShareParams qzone = new QZone.ShareParams();
                qzone.setShareType(Platform.SHARE_WEBPAGE);
                qzone.setTitle(title);
                qzone.setTitleUrl(url); // 标题的超链接
                qzone.setText(content);
                qzone.setImageUrl(shareImgUrl);
                qzone.setSite(title);
                qzone.setSiteUrl(url);
                platform.share(qzone);
            }else if(platformName.equals(Wechat.NAME)){//微信类型分享
                Wechat.ShareParams wechat = new Wechat.ShareParams();
                wechat.setShareType(Platform.SHARE_WEBPAGE);
                wechat.setTitle(title);
                wechat.setUrl(url);//我的名片网址
                wechat.setText(content);
                wechat.setImageUrl(shareImgUrl);
                platform.share(wechat);
            }

        } catch (Exception e) {

            Logger.e("分享异常e:"+e);
        }
    }

    /**
     * 分享我的名片
     */
    public static void shareMoment(Context context, PlatformActionListener platformActionListener,String platformName) {
        // Builds the same link, title, text and image as ShareGeneralize, but shares directly
        // without the panel; for example, millis ending in 654321 give the subdomain m654321.
        String urlMyMingPian = "" + System.currentTimeMillis();
        urlMyMingPian = urlMyMingPian.substring(urlMyMingPian.length() - 6, urlMyMingPian.length());
        urlMyMingPian = "http://m" + urlMyMingPian + ".";
        urlMyMingPian = urlMyMingPian + AVAnalytics.getConfigParams(context, "shareDomain");
        urlMyMingPian = urlMyMingPian + "/invite?ic=" + AVUser.getCurrentUser().getString("zm");
        AVUser currUser = AVUser.getCurrentUser();
        String company_sn = "";
        if (currUser.has("company")) {
            company_sn = currUser.getAVObject("company").getString("sn");
        }
        AVFile user_header = null;
        if (currUser.getAVFile("profile") != null) {
            user_header = currUser.getAVFile("profile");
        }
        String titleStr = "做直销，我用直脉APP，简单实用";//推广标题
        try {
            String configTitle = AVAnalytics.getConfigParams(context, "popularizeTitle");
            if (configTitle != null) {
                titleStr = configTitle;
            }
        } catch (Exception e) {

        }
        String contentStr = "hi,我是" + company_sn + currUser.getString("name") + ",一起玩直销神器[直脉]吧,提升个人品牌,拓展直销人脉,认识合作伙伴...";//推广内容
        try {
            String configContent = AVAnalytics.getConfigParams(context, "popularizeContent");
            if (configContent != null) {
                contentStr = configContent;
            }
        } catch (Exception e) {

        }
        String shareImgUrl = "http://m.shareapp.example/img/logo.png";
        if (user_header != null) {
            shareImgUrl = user_header.getThumbnailUrl(true, 200, 200);//分享大图
        }
        // Sets up the SDK with the context here, because Share looks the platform up by name
        // alone.
        ShareSDK.initSDK(context);
        Share(contentStr,urlMyMingPian,shareImgUrl,titleStr,platformActionListener,platformName);
    }

    /**
     * 分享动态
     * @param mContext
     * @param dDynamicEntity
     */
    public static void shareDynamic(final Context mContext,dDynamicEntity dDynamicEntity, PlatformActionListener platformActionListener,String platformName) {
        //分享列表大图
        String shareImgUrl = "http://m.shareapp.example/img/logo.png";
        // Uses the owner's profile file for a 300x300 thumbnail; owner must be non-null.
        AVFile img = dDynamicEntity.owner.getAVFile("profile");
        String shortId=dDynamicEntity.shortId;
        // The entry text serves as both the title and the body of the share.
        String titil = dDynamicEntity.text;//分享会用
        //获取articleShareUrl字段，替换所有的{shortId}
        String urlmywz = AVAnalytics.getConfigParams(mContext, "articleShareUrl");//获取文章地址模板
        // The articleShareUrl template must be configured, since replace is called on it directly.
        // Every occurrence of each placeholder is replaced: "…/a/{shortId}?ic={user.zm}" with
        // shortId "ab12" and zm "77" becomes "…/a/ab12?ic=77".
        String myWzUrl = urlmywz.replace("{shortId}", shortId);
        myWzUrl=myWzUrl.replace("{user.zm}", AVUser.getCurrentUser().get("zm").toString());
        if (img != null) {
            shareImgUrl = img.getThumbnailUrl(true, 300, 300);
        }
        // Initialised before Share for the same reason as in shareMoment.
        ShareSDK.initSDK(mContext);
        Share(titil,myWzUrl,shareImgUrl,titil, platformActionListener, platformName);
    }

}
