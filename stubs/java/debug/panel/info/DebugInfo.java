// Stand-in for the in-house debug panel (debug.panel.info.DebugInfo): records go to the log.
package debug.panel.info;

import android.util.Log;

import java.util.Map;

public class DebugInfo {
    public static void record(Map<String, String> info) {
        for (Map.Entry<String, String> entry : info.entrySet()) {
            Log.d("DebugInfo", entry.getKey().trim() + ": " + entry.getValue());
        }
    }
}
