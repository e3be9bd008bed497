/*
 * Static wrappers over the default greenrobot EventBus instance. A subscriber registers to receive
 * events and unregisters to stop. The post helpers build a CustomEvent and hand it to that same
 * bus.
 */
package app.event;

/**
 * 事件分发
 */

public class EventPoster {

    public static void register(Object subscriber) {
        org.greenrobot.eventbus.EventBus.getDefault().register(subscriber);
    }

    public static void unregister(Object subscriber) {
        org.greenrobot.eventbus.EventBus.getDefault().unregister(subscriber);
    }

    public static void post(Object event) {
        org.greenrobot.eventbus.EventBus.getDefault().post(event);
    }

    public static void postEvent(CustomEvent customEvent) {
        post(customEvent);
    }

    /**
     * Sends an event whose payload is null and whose code is 0.
     */
    public static void postType(int type) {
        CustomEvent customEvent = new CustomEvent(type);
        postEvent(customEvent);
    }

    public static <T> void postWithPayload(int type, T payload) {
        CustomEvent<T> customEvent = new CustomEvent<>(payload, type);
        postEvent(customEvent);
    }
}
