/*
 * Creates a new Timestamp from both current clocks on each call.
 */
package perf;

public class TimestampFactory {
  public Timestamp create() {
    return new Timestamp();
  }
}
