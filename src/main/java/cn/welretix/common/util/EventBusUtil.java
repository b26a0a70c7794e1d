/*
 * Wraps the default EventBus so that callers can post events and can register or unregister an
 * object repeatedly without checking its state first. Any failure during register or unregister is
 * caught and only printed.
 */
package cn.welretix.common.util;

import org.greenrobot.eventbus.EventBus;

import cn.welretix.common.event.Event;

public class EventBusUtil {

    public static void post(Event event) {
        EventBus.getDefault().post(event);
    }

    /**
     * 若不是EventBus的观察者则注册到EventBus
     */
    public static void registerIfAbsent(Object object) {
        // The check skips a second registration of the same object. Any exception from register,
        // such as one for a class with no subscriber methods, is only printed.
        if (!EventBus.getDefault().isRegistered(object)) {
            try {
                EventBus.getDefault().register(object);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * 若是EventBus的观察者则取消注册
     */
    public static void unregisterIfRegistered(Object object) {
        if (EventBus.getDefault().isRegistered(object)) {
            try {
                EventBus.getDefault().unregister(object);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

}
