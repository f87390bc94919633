/*
 * Holds a target object and property name plus a source object and property name, and leaves the
 * linking of the two to subclasses. onInit asks the subclass to resolve its observables, binds
 * only on success and remembers the outcome so onClose unbinds only what was bound. Reflection
 * helpers turn a property name into an observable, either through a JavaFX-style "nameProperty"
 * accessor or a bean getter for collections. A pair of collection helpers checks whether two
 * observables are the same kind of collection and binds their contents one way or both ways.
 */
package oracle.dbtools.raptor.metrics.panel;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.ObservableList;
import javafx.collections.ObservableMap;
import javafx.collections.ObservableSet;

import oracle.dbtools.raptor.metrics.dataobject.AnyVar;

public abstract class AbstractBinding extends AbstractDecoratorObject
{
    public Object getObject()
    {
        return objectProperty.get();
    }

    public void setObject(Object object)
    {
        objectProperty.set(object);
    }

    public ObjectProperty<Object> objectProperty()
    {
        return objectProperty;
    }

    public String getProperty()
    {
        return propertyProperty.get();
    }

    public void setProperty(String property)
    {
        propertyProperty.set(property);
    }

    public StringProperty propertyProperty()
    {
        return propertyProperty;
    }

    public Object getSourceObject()
    {
        return sourceObjectProperty.get();
    }

    public void setSourceObject(Object object)
    {
        sourceObjectProperty.set(object);
    }

    public ObjectProperty<Object> sourceObjectProperty()
    {
        return sourceObjectProperty;
    }

    public String getSourceProperty()
    {
        return sourcePropertyProperty.get();
    }

    public void setSourceProperty(String property)
    {
        sourcePropertyProperty.set(property);
    }

    public StringProperty sourcePropertyProperty()
    {
        return sourcePropertyProperty;
    }

    @Override
    protected Class<? extends AbstractContextObject> getBindAsClass()
    {
        return AbstractBinding.class;
    }

    @Override
    protected void onInit(Context context)
    {
        // The result is kept in a field so onClose can mirror it; a false result leaves this
        // object inert for the context.
        resolved = resolve(context);

        if (resolved)
        {
            bind();
        }
    }

    @Override
    protected void onClose(Context context)
    {
        if (resolved)
        {
            unbind();
        }
    }

    /**
     * Returning false makes onInit skip bind and onClose skip unbind for this context.
     */
    protected abstract boolean resolve(Context context);

    protected abstract void bind();

    protected abstract void unbind();

    /**
     * Calls the accessor named property + "Property" by reflection, e.g. property "text" calls
     * textProperty(). A null property yields the AnyVar's own property, or null for any other
     * object. Lookup and invocation failures are logged as warnings and yield null; the cast to T
     * is unchecked, so a mismatched T only fails where the caller uses it.
     */
    @SuppressWarnings("unchecked")
    protected <T extends Observable> T resolveObservable(Object object, String property)
    {
        Observable resolved = null;

        if (property == null)
        {
            if (object instanceof AnyVar)
            {
                resolved = ((AnyVar)object).getProperty();
            }
        }
        else
        {
            try
            {
                String methodName = property + "Property";
                Method method = object.getClass().getMethod(methodName);

                resolved = (Observable)method.invoke(object);
            }
            catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException | SecurityException e)
            {
                Logger.getLogger(getClass().getName()).log(
                    Level.WARNING,
                    "unable to resolve property '" + property + ",",
                    e
                );
            }
        }

        return (T)resolved;
    }

    /**
     * Like resolveObservable but calls a bean getter: property "items" becomes getItems(). The
     * property must be non-empty, since charAt(0) on "" throws StringIndexOutOfBoundsException,
     * which the catch does not cover.
     */
    @SuppressWarnings("unchecked")
    protected <T extends Observable> T resolveObservableCollection(Object object, String property)
    {
        Observable resolved = null;

        if (property == null)
        {
            if (object instanceof AnyVar)
            {
                resolved = ((AnyVar)object).getProperty();
            }
        }
        else
        {
            try
            {
                String methodName = "get" + Character.toUpperCase(property.charAt(0)) + property.substring(1);
                Method method = object.getClass().getMethod(methodName);

                resolved = (Observable)method.invoke(object);
            }
            catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException | SecurityException e)
            {
                Logger.getLogger(getClass().getName()).log(
                    Level.WARNING,
                    "unable to resolve property '" + property + ",",
                    e
                );
            }
        }

        return (T)resolved;
    }

    /**
     * Gives true only when both are Lists, both Sets or both Maps; a null on either side, or a mix
     * such as List with Set, gives false. bindCompatibleCollections casts on this assumption, so
     * this check belongs before it.
     */
    protected boolean compatibleCollections(Observable o1, Observable o2)
    {
        if ((o1 == null) || (o2 == null))
        {
            return false;
        }

        if ((o1 instanceof List) && (o2 instanceof List))
        {
            return true;
        }

        if ((o1 instanceof Set) && (o2 instanceof Set))
        {
            return true;
        }

        if ((o1 instanceof Map) && (o2 instanceof Map))
        {
            return true;
        }

        return false;
    }

    /**
     * Dispatches on o1's collection kind and casts o2 to the matching observable type. In both
     * forms the Bindings call first replaces o1's contents with o2's. One-way binding makes o1
     * follow o2 only, so later edits to o1 are not copied back.
     */
    @SuppressWarnings("unchecked")
    protected void bindCompatibleCollections(boolean bidirectional, Observable o1, Observable o2)
    {
        if (o1 instanceof List)
        {
            if (bidirectional)
            {
                Bindings.bindContentBidirectional((ObservableList<Object>)o1, (ObservableList<Object>)o2);
            }
            else
            {
                Bindings.bindContent((List<Object>)o1, (ObservableList<Object>)o2);
            }
        }

        if (o1 instanceof Set)
        {
            if (bidirectional)
            {
                Bindings.bindContentBidirectional((ObservableSet<Object>)o1, (ObservableSet<Object>)o2);
            }
            else
            {
                Bindings.bindContent((Set<Object>)o1, (ObservableSet<Object>)o2);
            }
        }

        if (o1 instanceof Map)
        {
            if (bidirectional)
            {
                Bindings.bindContentBidirectional((ObservableMap<Object, Object>)o1, (ObservableMap<Object, Object>)o2);
            }
            else
            {
                Bindings.bindContent((Map<Object, Object>)o1, (ObservableMap<Object, Object>)o2);
            }
        }
    }

    /**
     * Target side: the object and the name of its property to resolve.
     */
    private final ObjectProperty<Object> objectProperty = new SimpleObjectProperty<>();
    private final StringProperty propertyProperty = new SimpleStringProperty();

    /**
     * Source side, paired the same way as the target fields above.
     */
    private final ObjectProperty<Object> sourceObjectProperty = new SimpleObjectProperty<>();
    private final StringProperty sourcePropertyProperty = new SimpleStringProperty();

    /**
     * Written by onInit and read by onClose; it stays false if onInit never ran, so onClose then
     * does nothing.
     */
    private boolean resolved;
}
