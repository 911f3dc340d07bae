package perf;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.concurrent.TimeUnit;

public class RateTest {

    @Test
    public void perSecondScalesEachUnit() {
        assertEquals(500.0, new Rate(5, 10, TimeUnit.MILLISECONDS).perSecond(), 1e-9);
        assertEquals(2_000_000.0, new Rate(2, 1, TimeUnit.MICROSECONDS).perSecond(), 1e-6);
        assertEquals(1.0, new Rate(120, 2, TimeUnit.MINUTES).perSecond(), 1e-9);
    }
}
