package c3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class a_2Test {

    @Test
    public void addsTheSuppressedExceptionAndRefusesNull() {
        Throwable cause = new IllegalStateException("cause");
        Throwable exception = new RuntimeException("closing");
        new a_2().addSuppressed(cause, exception);
        assertArrayEquals(new Throwable[] {exception}, cause.getSuppressed());
        assertThrows(NullPointerException.class, () -> new a_2().addSuppressed(cause, null));
    }
}
