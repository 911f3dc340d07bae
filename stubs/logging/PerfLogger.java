// Stand-in for the perf library's logger: writes each line to android.util.Log.
package logging;

import android.util.Log;

public class PerfLogger {
    private static final PerfLogger INSTANCE = new PerfLogger();

    public static PerfLogger getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
        Log.d("PerfLogger", message);
    }
}
