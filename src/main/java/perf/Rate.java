package perf;

import java.util.concurrent.TimeUnit;

/** Captures how much of a resource is available over a given period of time. */
public class Rate {

  private long amount;
  private long period;
  private TimeUnit unit;

  public Rate(long amount, long period, TimeUnit unit) {
    this.amount = amount;
    this.period = period;
    this.unit = unit;
  }

  /** Returns how many of the resource is available, per second. */
  public double perSecond() {
    // Sub-second units scale amount per period by the number of units in a second. For example, 5
    // per 10 ms is 0.5 * 1000 = 500.
    switch (unit) {
      case NANOSECONDS:
        return ((double) amount / period) * TimeUnit.SECONDS.toNanos(1);
      case MICROSECONDS:
        return ((double) amount / period) * TimeUnit.SECONDS.toMicros(1);
      case MILLISECONDS:
        return ((double) amount / period) * TimeUnit.SECONDS.toMillis(1);
      default:
        // Longer units convert the period to whole seconds first. For example, 120 per 2 minutes
        // is 120 / 120 = 1.0.
        return (double) amount / unit.toSeconds(period);
    }
  }
}
