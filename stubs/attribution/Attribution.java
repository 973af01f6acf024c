// Stand-in for the ad-attribution service that com.weldeno.internal.AnalyticsTracker reports to
// (an ad service, not rebuilt). It takes the events and keeps them in memory, in order.
package attribution;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class Attribution {

    public static final class Event {
        public final String name;
        public final Map<String, String> values;

        Event(String name, Map<String, String> values) {
            this.name = name;
            this.values = values;
        }
    }

    private static final List<Event> EVENTS = Collections.synchronizedList(new ArrayList<Event>());
    private static String packageName;

    public static void start(Context context) {
        packageName = context.getPackageName();
    }

    public static boolean isStarted() {
        return packageName != null;
    }

    public static void track(String name, Map<String, String> values) {
        EVENTS.add(new Event(name, values));
    }

    public static List<Event> events() {
        synchronized (EVENTS) {
            return new ArrayList<>(EVENTS);
        }
    }
}
