package app.dalretor;

import components.Component;
import components.ComponentContainer;
import components.ComponentProcessor;

import com.google.firebase.components.ComponentRegistrar;

import java.util.ArrayList;
import java.util.List;

public class TracingComponentRegistrar implements ComponentProcessor {

  private static Object runTraced(final String str, final Component component, ComponentContainer container) {
    try {
      TraceSection.begin(str);
      Object create = component.getFactory().create(container);
      TraceSection.end();
      return create;
    } catch (Throwable th2) {
      TraceSection.end();
      throw th2;
    }
  }

  // Wraps every named component's factory so that its creation runs inside a trace section.
  @Override
  public List process(ComponentRegistrar componentRegistrar) {
    ArrayList arrayList = new ArrayList();
    for (Component component : (List<Component>) componentRegistrar.getComponents()) {
      String name = component.getName();
      if (name != null) {
        final Component traced = component;
        component = traced.withFactory(componentContainer -> runTraced(name, traced, componentContainer));
      }
      arrayList.add(component);
    }
    return arrayList;
  }
}
