package perf;

import java.util.NoSuchElementException;
import java.util.Objects;

/**
 * A container object which may or may not contain a non-null value.
 */
public final class Optional<T> {
  /** If non-null, the value; if null, indicates no value is present */
  private final T value;

  /** Creates an empty instance. */
  private Optional() {
    // A null value is the only sign of emptiness; isPresent and get both rely on it.
    this.value = null;
  }

  private Optional(T value) {
    // Rejects null so that a present Optional always holds a value. Use ofNullable for input that
    // may be null.
    Objects.requireNonNull(value, "value for optional is empty.");
    this.value = value;
  }

  /**
   * Returns an empty {@code Optional} instance. No value is present for this Optional.
   *
   * @param <T> Type of the non-existent value
   * @return an empty {@code Optional}
   */
  public static <T> Optional<T> empty() {
    // Each call builds a new empty instance, so callers must test isPresent rather than compare
    // instances.
    @SuppressWarnings("unchecked")
    Optional<T> t = (Optional<T>) new Optional<>();
    return t;
  }

  /**
   * Returns an {@code Optional} with the specified present non-null value.
   *
   * @param <T> Type of the non-null value
   * @param value the value to be present, which must be non-null
   * @return an {@code Optional} with the value present
   * @throws NullPointerException if value is null
   */
  public static <T> Optional<T> of(T value) {
    return new Optional<>(value);
  }

  /**
   * Returns an {@code Optional} describing the specified value, if non-null, otherwise returns an
   * empty {@code Optional}.
   *
   * @param <T> Type of the value
   * @param value The possibly null value to describe
   * @return an {@code Optional} with a present value if the specified value is non-null, otherwise
   *     an empty {@code Optional}
   */
  public static <T> Optional<T> ofNullable(T value) {
    // Null maps to empty and anything else goes through of, so this never throws.
    return value == null ? empty() : of(value);
  }

  /**
   * If a value is present in this {@code Optional}, returns the value, otherwise throws {@code
   * NoSuchElementException}.
   *
   * @return the non-null value held by this {@code Optional}
   * @throws NoSuchElementException if there is no value present
   */
  public T get() {
    // Only a null value means empty, so it is checked before returning.
    if (value == null) {
      throw new NoSuchElementException("No value present");
    }
    return value;
  }

  /**
   * Return {@code true} if there is a value present, otherwise {@code false}.
   *
   * @return {@code true} if there is a value present, otherwise {@code false}
   */
  public boolean isPresent() {
    return value != null;
  }
}
