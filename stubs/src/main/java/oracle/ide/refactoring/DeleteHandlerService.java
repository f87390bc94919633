/* Stand-in for the IDE platform's DeleteHandlerService: which handler deletes which element class. */
package oracle.ide.refactoring;

import java.util.LinkedHashMap;
import java.util.Map;

import oracle.ide.Context;

public final class DeleteHandlerService {
  private static final Map<Class<?>, Class<?>> HANDLERS = new LinkedHashMap<>();

  private DeleteHandlerService() {
  }

  public static synchronized void registerActionHandler(Class<?> elementClass, Class<?> handlerClass) {
    HANDLERS.put(elementClass, handlerClass);
  }

  /** A new handler for the element class (or a superclass) working on the context, or null. */
  public static synchronized DeleteElementActionHandler<?> findHandler(Class<?> elementClass, Context context) {
    for (Class<?> c = elementClass; c != null; c = c.getSuperclass()) {
      Class<?> h = HANDLERS.get(c);
      if (h != null) {
        try {
          return (DeleteElementActionHandler<?>) h.getDeclaredConstructor(Context.class).newInstance(context);
        } catch (ReflectiveOperationException e) {
          throw new IllegalStateException(e);
        }
      }
    }
    return null;
  }
}
