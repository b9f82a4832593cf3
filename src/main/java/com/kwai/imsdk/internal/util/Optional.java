/*
 * Minimal optional value: of wraps a non-null reference in Present and maps null to one shared
 * Absent instance. or returns the wrapped value or the default, and both variants log a null
 * default instead of throwing.
 */
package com.kwai.imsdk.internal.util;

public abstract class Optional<T> {
  public static <T> Optional<T> of(T reference) {
    return (reference == null)
        ? Absent.<T>absent()
        : new Present<>(reference);
  }

  public static final class Absent<T> extends Optional<T> {
    static final Absent<?> INSTANCE = new Absent<>();

    /**
     * The cast is sound because Absent holds no value, so one instance serves every type
     * parameter.
     */
    @SuppressWarnings("unchecked")
    static <T> Optional<T> absent() {
      return (Optional<T>) INSTANCE;
    }

    @Override
    public final T or(T defaultValue) {
      return NullChecks.checkNotNull(
              defaultValue, "use Optional.orNull() instead of Optional.or(null)");
    }
  }

  /**
   * Returns the contained instance if it is present; {@code defaultValue} otherwise.
   * A null {@code defaultValue} is logged as a {@link NullPointerException}.
   */
  public abstract T or(T defaultValue);

  public static final class Present<T> extends Optional<T> {
    private final T value;

    Present(T value) {
      this.value = value;
    }

    @Override
    public final T or(T defaultValue) {
      NullChecks.checkNotNull(defaultValue, "use Optional.orNull() instead of Optional.or(null)");
      return value;
    }
  }

}
