package c3;

import h3.f_2;

public class a_2 extends b3.a_2 {
    @Override
    public void a(Throwable cause, Throwable exception) {
        f_2.e(cause, "cause");
        f_2.e(exception, "exception");
        cause.addSuppressed(exception);
    }
}
