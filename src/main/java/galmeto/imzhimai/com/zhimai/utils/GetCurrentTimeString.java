package galmeto.imzhimai.com.zhimai.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GetCurrentTimeString {

    /**
     * The current time as "yyyyMMddHHmmss", e.g. "20160418093015", used as an upload file name.
     */
    public static String getString() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        return formatter.format(new Date());
    }
}
