package perf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimestampTest {

    @Test
    public void measuresElapsedTimeAndDifferences() throws Exception {
        Timestamp start = new Timestamp();
        Thread.sleep(5);
        Timestamp end = new TimestampFactory().create();
        assertTrue(start.elapsedMicros() >= 5000);
        assertTrue(start.now() >= start.getWallMicros() + 5000);
        assertTrue(start.differenceMicros(end) >= 5000);
        assertEquals(-start.differenceMicros(end), end.differenceMicros(start));
        assertEquals(3_000_000, new Timestamp(1_000_000).differenceMicros(new Timestamp(4_000_000)));
    }

    @Test
    public void survivesAParcel() {
        Timestamp timestamp = new Timestamp(42_000_000);
        Parcel parcel = Parcel.obtain();
        timestamp.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Timestamp copy = Timestamp.CREATOR.createFromParcel(parcel);
        assertEquals(42_000_000, copy.getWallMicros());
        assertEquals(0, timestamp.differenceMicros(copy));
    }
}
