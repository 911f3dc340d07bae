package perf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

import java.util.NoSuchElementException;

public class OptionalTest {

    @Test
    public void holdsAValueOrNothing() {
        assertFalse(Optional.empty().isPresent());
        assertFalse(Optional.ofNullable(null).isPresent());
        assertEquals("x", Optional.ofNullable("x").get());
        assertThrows(NullPointerException.class, () -> Optional.of(null));
        assertThrows(NoSuchElementException.class, () -> Optional.empty().get());
    }
}
