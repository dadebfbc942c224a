// Stand-in for the LeanCloud IM registry of message types, message handlers and the conversation
// event handler.
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.im.v2.messages.AVIMAudioMessage;
import com.avos.avoscloud.im.v2.messages.AVIMImageMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.avos.avoscloud.im.v2.messages.AVIMVideoMessage;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Types: a message delivered to a receiver is a new instance of the class registered for its
 * type number, with the {@link AVIMMessageField} fields copied. The built-in types are registered
 * from the start. A delivered message goes to the default handler.
 */
public class AVIMMessageManager {

    private static final Map<Integer, Class<? extends AVIMTypedMessage>> TYPES =
            new HashMap<Integer, Class<? extends AVIMTypedMessage>>();
    private static AVIMMessageHandler defaultHandler;
    private static AVIMConversationEventHandler conversationEventHandler;

    static {
        registerBuiltInTypes();
    }

    private static void registerBuiltInTypes() {
        registerAVIMMessageType(AVIMTextMessage.class);
        registerAVIMMessageType(AVIMImageMessage.class);
        registerAVIMMessageType(AVIMAudioMessage.class);
        registerAVIMMessageType(AVIMVideoMessage.class);
    }

    static synchronized void reset() {
        TYPES.clear();
        registerBuiltInTypes();
        defaultHandler = null;
        conversationEventHandler = null;
    }

    /** Registers the class for the type number of its {@link AVIMMessageType} annotation. */
    public static synchronized void registerAVIMMessageType(Class<? extends AVIMTypedMessage> messageClass) {
        TYPES.put(AVIMTypedMessage.typeOf(messageClass), messageClass);
    }

    public static synchronized void registerDefaultMessageHandler(AVIMMessageHandler handler) {
        defaultHandler = handler;
    }

    public static synchronized void setConversationEventHandler(AVIMConversationEventHandler handler) {
        conversationEventHandler = handler;
    }

    static synchronized AVIMConversationEventHandler getConversationEventHandler() {
        return conversationEventHandler;
    }

    /** The message a receiver gets: a new instance of the registered class, content copied. */
    static AVIMMessage copyForDelivery(AVIMMessage message) {
        Class<? extends AVIMMessage> cls = message.getClass();
        if (message instanceof AVIMTypedMessage) {
            synchronized (AVIMMessageManager.class) {
                Class<? extends AVIMTypedMessage> registered = TYPES.get(((AVIMTypedMessage) message).getMessageType());
                if (registered != null) {
                    cls = registered;
                }
            }
        }
        try {
            AVIMMessage copy = cls.newInstance();
            for (Class<?> c = message.getClass(); c != null; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (field.getAnnotation(AVIMMessageField.class) == null
                            || Modifier.isStatic(field.getModifiers())
                            || !field.getDeclaringClass().isInstance(copy)) {
                        continue;
                    }
                    field.setAccessible(true);
                    field.set(copy, copyValue(field.get(message)));
                }
            }
            copy.conversationId = message.conversationId;
            copy.from = message.from;
            copy.timestamp = message.timestamp;
            return copy;
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException("message class needs a public no-arg constructor: " + cls.getName(), e);
        }
    }

    @SuppressWarnings("unchecked")
    private static Object copyValue(Object value) {
        if (value instanceof Map) {
            return new HashMap<Object, Object>((Map<Object, Object>) value);
        }
        if (value instanceof List) {
            return new ArrayList<Object>((List<Object>) value);
        }
        return value;
    }

    /** Hands the message to the default handler, if one is registered. Runs on the main thread. */
    static void dispatch(AVIMMessage message, AVIMConversation conversation, AVIMClient client) {
        AVIMMessageHandler handler;
        synchronized (AVIMMessageManager.class) {
            handler = defaultHandler;
        }
        if (handler != null) {
            handler.onMessage(message, conversation, client);
        }
    }
}
