package util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Date;

public class CountdownCalculatorTest {

    private static String countdown(long fromNowMillis) {
        CountdownCalculator.CountdownResult result = CountdownCalculator.calculate(new Date(System.currentTimeMillis() + fromNowMillis));
        return result.getDays() + " " + result.getHours() + " " + result.getMinutes() + " " + result.getSeconds();
    }

    @Test
    public void splitsTheTimeLeftIntoDaysAndWhatIsLeftOver() {
        long seconds = 1000;
        assertEquals("2 3 4 5", countdown(((2 * 24 + 3) * 3600 + 4 * 60 + 5) * seconds + 500));
        assertEquals("0 23 59 59", countdown(24 * 3600 * seconds - 500));
        assertEquals("0 -1 0 -1", countdown(-3601 * seconds - 500));
        assertEquals("-1 0 0 0", countdown(-24 * 3600 * seconds - 500));
    }
}
