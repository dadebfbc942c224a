// Stand-in for the LeanCloud IM annotation that gives a typed message class its type number.
package com.avos.avoscloud.im.v2;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The type number of a typed message class. The built-in messages use negative numbers (text -1,
 * image -2, audio -3, video -4); the app's own messages take positive ones.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AVIMMessageType {
    int type();
}
