package perf;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ByteUnitTest {

    @Test
    public void toKilobytes() {
        assertEquals(3072, ByteUnit.MEGABYTES.toKilobytes(3));
        assertEquals(1, ByteUnit.BYTES.toKilobytes(1500));
    }
}
