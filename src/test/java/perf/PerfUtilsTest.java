package perf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PerfUtilsTest {

    @Test
    public void stripUrlParamsDropsCredentialsQueryAndFragment() {
        assertEquals("https://example.com/a/b", PerfUtils.stripUrlParams("https://user:secret@example.com/a/b?q=1#top"));
        assertEquals("not a url", PerfUtils.stripUrlParams("not a url"));
    }

    @Test
    public void truncateUrlCutsAtASlash() {
        assertEquals("https://a.com/x", PerfUtils.truncateUrl("https://a.com/x", 20));
        assertEquals("https://a.com/abc", PerfUtils.truncateUrl("https://a.com/abc/def", 17));
        assertEquals("https://a.com/abc", PerfUtils.truncateUrl("https://a.com/abc/defghij", 20));
        assertEquals("no url at al", PerfUtils.truncateUrl("no url at all, just words", 12));
    }

    @Test
    public void logcatFlagComesFromTheManifest() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(PerfUtils.isLogcatEnabled(context));

        Bundle metaData = new Bundle();
        metaData.putBoolean("firebase_performance_logcat_enabled", true);
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData = metaData;
        assertTrue(PerfUtils.isLogcatEnabled(context));
    }

    @Test
    public void toIntClampedSaturates() {
        assertEquals(Integer.MAX_VALUE, PerfUtils.toIntClamped(3_000_000_000L));
        assertEquals(Integer.MIN_VALUE, PerfUtils.toIntClamped(-3_000_000_000L));
        assertEquals(-7, PerfUtils.toIntClamped(-7));
    }

    @Test
    public void checkArgumentThrowsOnFalse() {
        PerfUtils.checkArgument(true, "fine");
        assertEquals("bad", assertThrows(IllegalArgumentException.class, () -> PerfUtils.checkArgument(false, "bad")).getMessage());
    }
}
