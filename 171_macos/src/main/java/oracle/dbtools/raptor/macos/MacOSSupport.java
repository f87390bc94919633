/*
 * Bridges the macOS Preferences, About and Quit menu events to IDE actions by reflection, using
 * handler API names that a subclass supplies. registerHandlers wraps one EventHandler per event in
 * a dynamic proxy that implements the named handler interface. It then passes that proxy to a
 * setter found by name on the subclass's integration manager. A missing class, method or manager
 * leaves that handler unregistered.
 */
package oracle.dbtools.raptor.macos;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import oracle.dbtools.util.Logger;
import oracle.ide.controller.IdeAction;

public abstract class MacOSSupport {

    // Cancels the OS quit request and runs the IDE's own exit action instead
    protected static class QuitHandler extends EventHandler {
        private final Method responseMethod;

        public QuitHandler(Method responseMethod) {
            super(4);
            this.responseMethod = responseMethod;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // args[1] is the callback's second argument, the response object, on which the
            // no-argument cancel method is called before the action runs.
            this.responseMethod.invoke(args[1]);
            return super.invoke(proxy, method, args);
        }
    }

    /**
     * Acts as the proxy's InvocationHandler: every method called on the proxy runs the IdeAction
     * registered under cmdID, and the callback's arguments are ignored.
     */
    protected static class EventHandler implements InvocationHandler {
        private final int cmdID;

        public EventHandler(int cmdID) {
            this.cmdID = cmdID;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            try {
                IdeAction.find(this.cmdID).performAction();
            } catch (Throwable e) {
                // ThreadDeath is rethrown so thread stopping still works; every other failure is
                // only logged, so an action error does not propagate back to the caller of the
                // proxy.
                if (e instanceof ThreadDeath) {
                    throw (ThreadDeath)e;
                }

                Logger.warn(MacOSSupport.class, e);
            }

            // A null return suits the void callback methods of the handler interfaces.
            return null;
        }
    }

    private static final String ORACLE_IDE_IGNORE_CHECK_EXIT = "oracle.ide.ignore.checkExit";

    /**
     * Returns null instead of throwing when the class is absent on the running JDK; callers treat
     * null as a reason to skip registration.
     */
    protected static Class<?> loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            Logger.severe(MacOSSupport.class, e);
            return null;
        }
    }

    protected final Object createHandler(Class<?> handlerInterface, EventHandler handler) {
        // The proxy is defined in the handler interface's own class loader so the setter accepts
        // it as an instance of that interface.
        return Proxy.newProxyInstance(handlerInterface.getClassLoader(), new Class[]{handlerInterface}, handler);
    }

    protected final void registerHandler(Object target, String methodName, Class<?> methodArgClass, EventHandler handler) {
        Class<?> klazz = target.getClass();

        try {
            // The setter is found with getDeclaredMethod on the manager's runtime class and takes
            // the handler interface as its single parameter, e.g. setQuitHandler(QuitHandler).
            klazz.getDeclaredMethod(methodName, methodArgClass).invoke(target, createHandler(methodArgClass, handler));
        } catch (NoSuchMethodException | SecurityException | IllegalAccessException | IllegalArgumentException
                | InvocationTargetException e) {
            e.printStackTrace();
            Logger.severe(MacOSSupport.class, e);
        }
    }

    public void registerHandlers() {
        registerPreferencesHandler(createPreferencesHandler());
        registerAboutHandler(createAboutHandler());
        registerQuitHandler(createQuitHandler());
    }

    protected EventHandler createPreferencesHandler() {
        return new EventHandler(38);
    }

    protected EventHandler createAboutHandler() {
        return new EventHandler(79);
    }

    protected EventHandler createQuitHandler() {
       return new QuitHandler(getQuitResponseMethod());
    }

    protected Method getQuitResponseMethod() {
        Class<?> quitResponseClass = loadClass(getQuitResponseClassname());
        if (quitResponseClass != null) {
            try {
                return quitResponseClass.getDeclaredMethod(getQuitCancelResponseMethod());
            } catch (NoSuchMethodException | SecurityException e) {
                Logger.severe(MacOSSupport.class, e);
                return null;
            }
        }
        return null;
    }

    private void registerHandler(String handlerClassname, String handlerMethod, EventHandler handler) {
        // The manager is fetched again for each handler, so a null manager only skips registration
        // of the current handler.
        Object osIntegrationManager = getOSIntegrationManager();
        if (osIntegrationManager != null) {
            Class<?> handlerClass = loadClass(handlerClassname);
            if (handlerClass != null) {
                registerHandler(osIntegrationManager, handlerMethod, handlerClass, handler);
            }
        }
    }

    protected void registerPreferencesHandler(EventHandler preferencesEventHandler) {
        registerHandler(getPreferencesHandlerClassname(), getPreferencesHandlerMethod(), preferencesEventHandler);
    }

    protected void registerAboutHandler(EventHandler aboutEventHandler) {
        registerHandler(getAboutHandlerClassname(), getAboutHandlerMethod(), aboutEventHandler);
    }

    protected void registerQuitHandler(EventHandler quitEventHandler) {
        // The property is set only for the duration of the setter call and cleared afterwards only
        // if it was unset before, so a value that was already present is left unchanged.
        String prop = System.getProperty(ORACLE_IDE_IGNORE_CHECK_EXIT);
        if (prop == null) {
            System.setProperty(ORACLE_IDE_IGNORE_CHECK_EXIT, Boolean.TRUE.toString());
        }
        registerHandler(getQuitHandlerClassname(), getQuitHandlerMethod(), quitEventHandler);
        if (prop == null) {
            System.clearProperty(ORACLE_IDE_IGNORE_CHECK_EXIT);
        }
    }

    protected abstract String getPreferencesHandlerClassname();
    protected abstract String getAboutHandlerClassname();
    protected abstract String getQuitHandlerClassname();
    protected abstract String getQuitResponseClassname();

    protected abstract Object getOSIntegrationManager();

    protected String getPreferencesHandlerMethod() {
    	return "setPreferencesHandler";
    }

    protected String getAboutHandlerMethod() {
    	return "setAboutHandler";
    }

    protected String getQuitHandlerMethod() {
    	return "setQuitHandler";
    }

    protected String getQuitCancelResponseMethod() {
    	return "cancelQuit";
    }
}
