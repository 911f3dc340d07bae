package util;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/** The time from now to a date, in whole days and the hours, minutes and seconds left over. */
public class CountdownCalculator {

    /** Every part is negative once the date has passed; it rounds towards zero. */
    public static CountdownResult calculate(Date target) {
        // Example: 90061000 ms ahead gives 1 day, 1 hour, 1 minute and 1 second. 1500 ms past
        // gives -1 second and 0 for the rest. Under a second either way gives all zeros.
        long millis = target.getTime() - System.currentTimeMillis();
        return new CountdownResult(TimeUnit.MILLISECONDS.toDays(millis),
                TimeUnit.MILLISECONDS.toHours(millis) % 24,
                TimeUnit.MILLISECONDS.toMinutes(millis) % 60,
                TimeUnit.MILLISECONDS.toSeconds(millis) % 60);
    }

    /**
     * Immutable, and built only inside this package.
     */
    public static class CountdownResult {
        private final long days;
        private final long hours;
        private final long minutes;
        private final long seconds;

        CountdownResult(long days, long hours, long minutes, long seconds) {
            this.days = days;
            this.hours = hours;
            this.minutes = minutes;
            this.seconds = seconds;
        }

        public long getDays() {
            return days;
        }

        public long getHours() {
            return hours;
        }

        public long getMinutes() {
            return minutes;
        }

        public long getSeconds() {
            return seconds;
        }
    }
}
