package oracle.dbtools.raptor.metrics.dataobject;

import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.binding.Bindings;
import javafx.beans.property.Property;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;

/**
 * A variable declared in a panel's markup; it holds its value in one JavaFX property. A variable is
 * tied to a property of another object by a {@link Bind} given to that object as the static
 * property {@code bind} of the variable's class (for example {@code StringVar.bind} on a label with
 * the target {@code text}). The tie follows later changes of the bind's source and target.
 */
public abstract class AnyVar {

    /**
     * The property that holds the variable's value.
     */
    public abstract Property<?> getProperty();

    /**
     * The value as text; no value gives "".
     */
    public String toStringRep() {
        final Property<?> property = getProperty();
        final Object value = property != null ? property.getValue() : null;
        return value != null ? value.toString() : "";
    }

    /**
     * Ties the property {@code <target>Property()} of the object both ways to the source
     * variable's property; the object's property takes the variable's value first.
     */
    protected static void addAtomicBind(Object object, Bind<? extends AnyVar> bind) {
        new Tie(object, bind, false);
    }

    /**
     * Ties the list {@code get<Target>()} of the object both ways to the content of the source
     * list variable; the object's list takes the variable's content first.
     */
    protected static void addListBind(Object object, Bind<? extends AnyVar> bind) {
        new Tie(object, bind, true);
    }

    /**
     * One tie between a bind's source variable and a member of the object; it is renewed when the
     * bind's source or target changes.
     */
    private static final class Tie {
        private final Object object;
        private final Bind<? extends AnyVar> bind;
        private final boolean list;
        private Object boundTarget;
        private Object boundSource;

        Tie(Object object, Bind<? extends AnyVar> bind, boolean list) {
            this.object = object;
            this.bind = bind;
            this.list = list;
            bind.sourceProperty().addListener((obs, oldValue, newValue) -> renew());
            bind.targetProperty().addListener((obs, oldValue, newValue) -> renew());
            renew();
        }

        @SuppressWarnings({ "unchecked", "rawtypes" })
        private void renew() {
            if (boundTarget != null) {
                if (list) {
                    Bindings.unbindContentBidirectional(boundTarget, boundSource);
                } else {
                    ((Property)boundTarget).unbindBidirectional((Property)boundSource);
                }
                boundTarget = null;
                boundSource = null;
            }
            final AnyVar source = bind.getSource();
            final String target = bind.getTarget();
            if (source == null || target == null || target.isEmpty()) {
                return;
            }
            try {
                if (list) {
                    final String name = "get" + Character.toUpperCase(target.charAt(0)) + target.substring(1);
                    final ObservableList targetList = (ObservableList)object.getClass().getMethod(name).invoke(object);
                    final ObservableList sourceList = (ObservableList)((ObservableValue)source.getProperty()).getValue();
                    Bindings.bindContentBidirectional(targetList, sourceList);
                    boundTarget = targetList;
                    boundSource = sourceList;
                } else {
                    final Method method = object.getClass().getMethod(target + "Property");
                    final Property targetProperty = (Property)method.invoke(object);
                    targetProperty.bindBidirectional(source.getProperty());
                    boundTarget = targetProperty;
                    boundSource = source.getProperty();
                }
            } catch (ReflectiveOperationException | RuntimeException e) {
                Logger.getLogger(AnyVar.class.getName()).log(Level.WARNING,
                        "unable to bind ''{0}'' of {1}", new Object[] { target, object.getClass().getName() });
            }
        }
    }
}
