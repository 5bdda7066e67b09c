package app.dalretor;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.ComponentRegistrarProcessor;

import java.util.ArrayList;
import java.util.List;

public class TracingComponentRegistrar implements ComponentRegistrarProcessor {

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
  public List processRegistrar(ComponentRegistrar componentRegistrar) {
    ArrayList arrayList = new ArrayList();
    for (Component component : (List<Component>) (List) componentRegistrar.getComponents()) {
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
