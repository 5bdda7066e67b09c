/*
 * Checks that addSuppressed attaches the exception to the cause's suppressed list, and that a null
 * exception throws NullPointerException.
 */
package c3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class JDK7PlatformImplementationsTest {

    @Test
    public void addsTheSuppressedExceptionAndRefusesNull() {
        Throwable cause = new IllegalStateException("cause");
        Throwable exception = new RuntimeException("closing");
        new JDK7PlatformImplementations().addSuppressed(cause, exception);
        // Exactly one suppressed entry, the same object.
        assertArrayEquals(new Throwable[] {exception}, cause.getSuppressed());
        assertThrows(NullPointerException.class, () -> new JDK7PlatformImplementations().addSuppressed(cause, null));
    }
}
