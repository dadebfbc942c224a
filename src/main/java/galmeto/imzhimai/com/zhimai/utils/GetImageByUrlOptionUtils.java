/*
 * Declares an empty class with no fields or methods.
 */
package galmeto.imzhimai.com.zhimai.utils;

public class GetImageByUrlOptionUtils {
}
