package perf;

/** Units of data size, each holding its size in bytes. */
public enum ByteUnit {
  TERABYTES(1L << 40),

  GIGABYTES(1L << 30),

  MEGABYTES(1L << 20),

  KILOBYTES(1L << 10),

  BYTES(1);

  long byteCount;

  ByteUnit(long byteCount) {
    this.byteCount = byteCount;
  }

  public long toKilobytes(long bytes) {
    // Multiplies before dividing, so 3 MEGABYTES gives 3 * 1048576 / 1024 = 3072.
    return bytes * byteCount / KILOBYTES.byteCount;
  }
}
