/*
 * Shared string constants naming the server-side functions and data names used in LeanCloud calls,
 * so every caller spells them the same way.
 */
package galmeto.imzhimai.com.zhimai.commen;

/**
 * leancloud 云方法简化定义
 */
public class AVCloudFinal {
    /**
     * 获取所有公司信息:name
     */
    public static final String ALLCOMPANY = "getAllCompany";
    /**
     * 获取公司信息数据版本号
     */
    public static final String COMPANYDATAVER  = "getCompanyDataVer";
    /**
     * Names the original timeline function; DYNAMICCLASS2 names its v2 variant.
     */
    public static final String DYNAMICCLASS  = "getArticleTimeline";
    /**
     * 动态文章信息返回v2版本
     */
    public static final String DYNAMICCLASS2  = "getArticleTimelineV2";
    public static final String BANNERCONFIG  = "BannerConfig";
    public static final String ARTICLECOLLECTION  = "ArticleCollection";
    public static final String ARTICLE  = "article";
    public static final String COMPANY  = "Company";
    /**
     * USERWZURL and MYWZURL hold different values despite sharing the same trailing comment, so
     * they are not interchangeable.
     */
    public static final String USERWZURL  = "userWZUrl";//获取用户的我的文章地址
    public static final String MYWZURL  = "myWZUrl";//获取用户的我的文章地址
    public static final String USERSCENESURL2  = "userScenesUrl2";//获取用户的场景分享地址
    public static final String BLOCKUSER  = "blockUser";//屏蔽某个用户的动态

}
