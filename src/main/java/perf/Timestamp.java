package perf;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.concurrent.TimeUnit;

/**
 * A timestamp that holds a wall clock time in microseconds (based on
 * {@link System#currentTimeMillis()}) together with a {@link System#nanoTime()} reference, so that
 * elapsed time can be measured with the monotonic clock.
 */
public class Timestamp implements Parcelable {
  private long wallMicros;
  private long nanoStart;

  public Timestamp() {
    wallMicros = TimeUnit.MILLISECONDS.toMicros(System.currentTimeMillis());
    nanoStart = System.nanoTime();
  }

  public Timestamp(long wallMicros) {
    this.wallMicros = wallMicros;
    // Uses the wall time, in nanoseconds, as the nano reference. Differences only make sense
    // between timestamps built the same way.
    this.nanoStart = TimeUnit.MICROSECONDS.toNanos(wallMicros);
  }

  private Timestamp(Parcel in) {
    wallMicros = in.readLong();
    nanoStart = in.readLong();
  }

  /** Returns an estimation of the current system time in microseconds. */
  public long now() {
    // Adds monotonic elapsed time to the wall time taken at creation, so later changes to the
    // system clock do not shift the result.
    return wallMicros + elapsedMicros();
  }

  /** Returns the duration between the timestamp and now in microseconds. */
  public long elapsedMicros() {
    return TimeUnit.NANOSECONDS.toMicros(System.nanoTime() - nanoStart);
  }

  /** Returns the time from this timestamp to {@code end}, in microseconds. */
  public long differenceMicros(Timestamp end) {
    // Uses only the nano references, so both timestamps must share a clock source. The result is
    // negative if end is earlier.
    return TimeUnit.NANOSECONDS.toMicros(end.nanoStart - nanoStart);
  }

  /** Returns the wall clock time in microseconds. */
  public long getWallMicros() {
    return wallMicros;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public void reset() {
    wallMicros = TimeUnit.MILLISECONDS.toMicros(System.currentTimeMillis());
    nanoStart = System.nanoTime();
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Write order must match the read order in the Parcel constructor.
    dest.writeLong(wallMicros);
    dest.writeLong(nanoStart);
  }

  public static final Creator<Timestamp> CREATOR =
      new Creator<Timestamp>() {
        @Override
        public Timestamp createFromParcel(Parcel in) {
          return new Timestamp(in);
        }

        @Override
        public Timestamp[] newArray(int size) {
          return new Timestamp[size];
        }
      };
}
