package oracle.bali.xml.share;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * A simple implementation of a listener proxy class that performs a straight
 * dispatch if both the listener and attached subject haven't been GC'ed.
 * If one of the two objects have been GC'ed, then the disconnection method
 * will be invoked with the listener if the subject is still around, or if
 * the subject has been GC'ed, then the reference to the listener is merely
 * cleared.
 *
 * <p>Creating a weak listener proxy is simple.  Here's an example:</p>
 *
 * <pre>
 *   import java.util.EventListener;
 *   import java.util.EventObject;
 *
 *   public class MyClass
 *   {
 *     public MyClass()
 *     {
 *       super();
 *     }
 *
 *     public void attach(MySubject subject)
 *     {
 *       MyListener listener =
 *         new MyListener()
 *         {
 *           public void nameChanged(EventObject eventObj)
 *           {
 *             // Do something ..
 *           }
 *         };
 *
 *        MyListener proxy =
 *          WeakListenerProxy.create(MyListener.class, listener,
 *                                   MySubject.class, subject,
 *                                   "removeMyListener");
 *        subject.addMyListener(proxy);
*      }
 *
 *     public void detach(MySubject subject)
 *     {
 *       subject.removeListener(listener);
 *     }
 *   }
 *
 *   public class MySubject
 *   {
 *     public MySubject()
 *     {
 *       super();
 *     }
 *
 *     public void addMyListener(MyListener listener)
 *     {
 *       // Record the listener ..
 *     }
 *
 *     public void removeMyListener(MyListener listener)
 *     {
 *       // Stop tracking the listener ..
 *     }
 *
 *     public void attachedObjectIsGone(MySubject subject)
 *     {
 *       // Do something ..
 *     }
 *   }
 *
 *   public interface MyListener extents EventListener
 *   {
 *     public void nameChanged(EventObject eventObj);
 *   }
 * </pre>
 *
 * <p/>Note: The listenerRemovalMethodName used in the weak listener proxy
 * creation method must take exactly one parameter, a reference to the
 * listener object that needs to be.  The method name may have any name
 * so long as it meets the constraints mentioned above.</p>
 */
public final class WeakListenerProxy<ListenerClass, SubjectClass>
    implements InvocationHandler
{
    /**
     * Factory method returning an event listener instance that is a proxy for
     * another instance.
     *
     * @param listenerClass The listener class to be used to construct the
     *                      event listener proxy.
     * @param listenerToProxy An instance that implements the event listener
     *                      that should be proxied.
     * @param subjectClass The subject class to be used to construct the
     *                      event listener proxy.
     * @param subject The subject to be attached with the listener.
     * @param listenerRemovalMethodName The name of the method that should be
     *                                  called when the listener instance has
     *                                  been GC'ed; must take exactly one
     *                                  parameter, a reference to the listener
     *                                  itself.
     * @return The instance of the proxied listener.
     */
    @SuppressWarnings("unchecked")
    public static <ListenerClass, SubjectClass> ListenerClass create(
       Class<ListenerClass> listenerClass, ListenerClass listenerToProxy,
       Class<SubjectClass> subjectClass, SubjectClass subject,
       String listenerRemovalMethodName)
    {
        // The subject class and removal method name may be null; without either, a collected
        // listener is simply ignored.
        if (listenerClass == null || listenerToProxy == null || subject == null)
        {
            throw new IllegalArgumentException("null parameter");
        }

        // The proxy implements only the listener interface and is loaded by that interface's
        // loader, so the listener type must be an interface.
        Object ret = Proxy.newProxyInstance(listenerClass.getClassLoader(),
                new Class[] {listenerClass},
                new WeakListenerProxy<ListenerClass, SubjectClass>(
                    listenerClass, listenerToProxy, subjectClass, subject,
                    listenerRemovalMethodName));
        // The cast cannot fail, because the proxy implements exactly the listener class.
        return listenerClass.cast(ret);
    }

    public Object invoke(Object proxy, Method method, Object[] args)
       throws Throwable
    {
        // Object methods are answered by the proxy itself, so proxies compare and hash by identity
        // and can be stored in listener lists without touching the target.
        if (method.getDeclaringClass() == Object.class)
        {
            // A call to java.lang.Object method
            String name = method.getName();

            if ("equals".equals(name))
            {
                // Identity comparison: a proxy equals only itself, never the listener it wraps.
                return proxy == args[0];
            }
            else if ("hashCode".equals(name))
            {
                return System.identityHashCode(proxy);
            }
            else if ("toString".equals(name))
            {
                return "weak listener proxy@" + System.identityHashCode(proxy);
            }
            else
            {
                // Any other Object method reaching a proxy handler returns null.
                return null;
            }
        }
        else
        {
            Object listener = _listenerRef.get();
            Object subject = _subjectRef.get();

            // Once the subject is gone nothing can deliver events usefully, so the listener
            // reference is dropped and later calls return null.
            if (subject == null)
            {
                _listenerRef.clear();
            }
            else
            {
                // Exceptions thrown by the listener arrive wrapped in InvocationTargetException
                // from reflection and are unwrapped before being rethrown.
                if (listener != null)
                {
                    // Both the subject and the listener still exist;
                    // let the listener handle the call
                    try
                    {
                        return method.invoke(listener, args);
                    }
                    catch (InvocationTargetException e)
                    {
                        throw e.getCause();
                    }
                }
                else
                {
                    // The listener has been GC'ed, try calling the attached
                    // object if the subject hasn't been GC'ed
                    if (_listenerRemovalMethodName != null && _subjectClass != null)
                    {
                        // The removal method is looked up by name with the listener interface as
                        // its single parameter type; a mismatch throws NoSuchMethodException to
                        // the event caller.
                        Method disconnectMethod =
                          _subjectClass.getMethod(_listenerRemovalMethodName,
                                                  _listenerClass);

                        // The proxy itself is passed because it, not the wrapped listener, is what
                        // the subject registered.
                        disconnectMethod.invoke(subject, proxy);
                        // Clearing the subject makes later calls take the subject-gone branch, so
                        // the removal method is invoked at most once.
                        _subjectRef.clear();
                    }
                }
            }

            // Listener methods with a primitive return type will fail when null is returned here.
            return null;
        }
    }

    private WeakListenerProxy(Class<ListenerClass> listenerClass,
                              ListenerClass listenerToProxy,
                              Class<SubjectClass> subjectClass,
                              SubjectClass subject,
                              String listenerRemovalMethodName)
    {
        _listenerClass = listenerClass;
        // Only weak references are kept, so the proxy never keeps the listener or the subject
        // reachable.
        _listenerRef = new WeakReference<ListenerClass>(listenerToProxy);
        _subjectClass = subjectClass;
        _subjectRef = new WeakReference<Object>(subject);
        _listenerRemovalMethodName = listenerRemovalMethodName;
    }


    private final Class<ListenerClass> _listenerClass;
    private final Reference<ListenerClass> _listenerRef;
    private final Reference<Object> _subjectRef;
    private final String _listenerRemovalMethodName;
    private Class<SubjectClass> _subjectClass;
}
// end of WeakListenerProxy.java
