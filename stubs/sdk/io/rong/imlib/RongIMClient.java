/*
 * Stand-in for the RongCloud IM client, which no reachable registry serves: an in-process
 * replacement of the parts the app calls.
 */
package io.rong.imlib;

import android.app.Application;

import io.rong.imlib.model.MessageContent;

import java.util.HashMap;
import java.util.Map;

public class RongIMClient {
    /** Registered message types by their object name. */
    static final Map<String, Class<? extends MessageContent>> messageTypes = new HashMap<>();
    static String appKey;

    public static void init(Application application, String key, boolean enablePush) {
        appKey = key;
    }

    public static void registerMessageType(Class<? extends MessageContent> type) throws AnnotationNotFoundException {
        MessageTag tag = type.getAnnotation(MessageTag.class);
        if (tag == null) {
            throw new AnnotationNotFoundException(type.getName() + " has no @MessageTag");
        }
        messageTypes.put(tag.value(), type);
    }
}
