// Stand-in for the LeanCloud IM typed-message base class (text, image, audio, video and the app's
// own message classes).
package com.avos.avoscloud.im.v2;

/**
 * A message whose class carries an {@link AVIMMessageType} annotation. Its content is the fields
 * annotated with {@link AVIMMessageField}, in this class and its superclasses.
 */
public abstract class AVIMTypedMessage extends AVIMMessage {

    /** The type number from the nearest {@link AVIMMessageType} annotation up the class chain. */
    public int getMessageType() {
        return typeOf(getClass());
    }

    static int typeOf(Class<?> cls) {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            AVIMMessageType type = c.getAnnotation(AVIMMessageType.class);
            if (type != null) {
                return type.type();
            }
        }
        return 0;
    }
}
