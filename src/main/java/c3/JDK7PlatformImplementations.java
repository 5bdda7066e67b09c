/*
 * Backs Kotlin's addSuppressed with Java's Throwable.addSuppressed, after rejecting null arguments
 * with NullPointerException.
 */
package c3;

import kotlin.jvm.internal.Intrinsics;

public class JDK7PlatformImplementations extends kotlin.internal.PlatformImplementations {
    @Override
    public void addSuppressed(Throwable cause, Throwable exception) {
        Intrinsics.checkNotNullParameter(cause, "cause");
        Intrinsics.checkNotNullParameter(exception, "exception");
        cause.addSuppressed(exception);
    }
}
