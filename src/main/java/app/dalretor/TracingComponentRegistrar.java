/*
 * Wraps Firebase component factories so that creating each named component is bracketed by
 * TraceSection begin and end calls. Unnamed components pass through unchanged, and the returned
 * list keeps the registrar's order.
 */
package app.dalretor;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.ComponentRegistrarProcessor;

import java.util.ArrayList;
import java.util.List;

public class TracingComponentRegistrar implements ComponentRegistrarProcessor {

  /**
   * Ends the section on both the normal and the throwing path, so a failing factory never leaves a
   * section open; the Throwable is rethrown as is.
   */
  private static Object runTraced(final String name, final Component component, ComponentContainer container) {
    try {
      TraceSection.begin(name);
      Object instance = component.getFactory().create(container);
      TraceSection.end();
      return instance;
    } catch (Throwable t) {
      TraceSection.end();
      throw t;
    }
  }

  // Wraps every named component's factory so that its creation runs inside a trace section.
  @Override
  public List processRegistrar(ComponentRegistrar componentRegistrar) {
    ArrayList components = new ArrayList();
    for (Component component : componentRegistrar.getComponents()) {
      String name = component.getName();
      if (name != null) {
        // The lambda needs a final copy because the loop variable is reassigned on the next line.
        final Component traced = component;
        component = traced.withFactory(componentContainer -> runTraced(name, traced, componentContainer));
      }
      components.add(component);
    }
    return components;
  }
}
