/*
 * Wraps android.os.Trace; each begin needs a matching end on the same thread.
 */
package app.dalretor;

import android.os.Trace;

/**
 * Begins and ends a system trace section around a component's creation.
 */
final class TraceSection {

  static void begin(String name) {
    Trace.beginSection(name);
  }

  static void end() {
    Trace.endSection();
  }
}
