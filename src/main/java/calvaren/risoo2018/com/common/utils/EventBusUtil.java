package calvaren.risoo2018.com.common.utils;

import org.greenrobot.eventbus.EventBus;

/**
 * The default EventBus. Subscribers register in onStart and unregister in onDestroy (a fragment
 * that needs its view, in onDestroyView), so register skips one that is already registered.
 */
public class EventBusUtil {

    public static void register(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }

    public static void sendEvent(Object event) {
        EventBus.getDefault().post(event);
    }
}
