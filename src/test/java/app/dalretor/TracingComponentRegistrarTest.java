/*
 * Checks that TracingComponentRegistrar swaps the factory of a named component for a wrapper that
 * still produces the same value, and passes an unnamed component through as the same object,
 * keeping their order.
 */
package app.dalretor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRegistrar;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TracingComponentRegistrarTest {

  @Test
  public void wrapsOnlyNamedComponentsAndTheirFactoriesStillCreate() {
    Component<String> named = Component.builder(String.class).name("named").factory(c -> "made").build();
    Component<Integer> unnamed = Component.builder(Integer.class).factory(c -> 7).build();
    ComponentRegistrar registrar = () -> Arrays.asList(named, unnamed);

    List<Component<?>> processed = new TracingComponentRegistrar().processRegistrar(registrar);

    assertEquals(2, processed.size());
    assertNotSame(named.getFactory(), processed.get(0).getFactory());
    // The wrapped factory is called with a null container; this works because the test's factory
    // ignores its argument.
    assertEquals("made", processed.get(0).getFactory().create(null));
    assertSame(unnamed, processed.get(1));
  }
}
