package galmeto.imzhimai.com.zhimai.utils;

/**
 * Counts a text's length the way the input limits read it: a Chinese character counts 2, any
 * other character 1. So "直脉ab" counts 6, and a limit of 20 allows 10 Chinese or 20 Latin
 * characters.
 */
public class CountStringCnAndOther {
    public static int countNum(String str) {
        int count = 0;
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c >= '\u4e00' && c <= '\u9fa5') {
                count += 2;
            } else {
                count += 1;
            }
        }
        return count;
    }
}
