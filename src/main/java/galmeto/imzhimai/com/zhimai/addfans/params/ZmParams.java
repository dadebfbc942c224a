/*
 * String constants: a "vip" key and two result codes.
 */
package galmeto.imzhimai.com.zhimai.addfans.params;

public class ZmParams {
    public static final String ZM_VIP = "vip";
    public static final String ZM_RESULT_CODE_1 = "3311";
    public static final String ZM_RESULT_CODE_2 = "3312";
}
