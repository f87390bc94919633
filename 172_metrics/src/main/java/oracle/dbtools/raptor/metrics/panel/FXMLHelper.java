/*
 * Loads an FXML panel through a given class loader and keeps the panel, controller and namespace
 * for later lookup. For the duration of the load, the constructor swaps the thread's context class
 * loader and then restores it. It seeds the loader's namespace with the globals. It then either
 * hands the loader a ready controller or installs a factory that creates and remembers one. A
 * resource bundle can also be attached. Bundle and load failures are logged and rethrown as
 * IllegalArgumentException.
 */
package oracle.dbtools.raptor.metrics.panel;

import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;

import javax.ide.util.MetaResource;

class FXMLHelper<T extends Node> {
    private Object controller;
    private Map<String, Object> namespace;
    private T panel;

    FXMLHelper(ClassLoader classLoader, String fxmlURL, Object controller, boolean isController, String bundleBaseName, String bundleName, Map<String, Object> globals) {
        // The previous context class loader is saved so the finally block can restore it even when
        // loading throws.
        ClassLoader oldClassLoader = Thread.currentThread().getContextClassLoader();

        Thread.currentThread().setContextClassLoader(classLoader);
        try {
            MetaResource xmlResource = new MetaResource(classLoader, fxmlURL);
            final FXMLLoader fxmlLoader = new FXMLLoader(xmlResource.toURL());
            namespace = fxmlLoader.getNamespace();

            // Globals are placed in the namespace before load, so the FXML can refer to them by
            // name.
            for (String key : globals.keySet()) {
                namespace.put(key, globals.get(key));
            }

            fxmlLoader.setClassLoader(classLoader);
            // When isController is true, the given object becomes the controller. Otherwise that
            // argument is ignored, and the field stays null until the factory or the loader
            // supplies one.
            if (isController){
                fxmlLoader.setController(controller);
            }
            else {
                fxmlLoader.setControllerFactory((c) -> {
                    // Only the first AbstractController subclass requested is instantiated. Any
                    // later request for an AbstractController type gets that same instance back,
                    // even if it asks for a different class.
                    if (AbstractController.class.isAssignableFrom(c)) {
                        if (this.controller != null) {
                            return this.controller;
                        }
                        Object rc;
                        try {
                            // Class.newInstance needs an accessible no-argument constructor; its
                            // checked failures are wrapped in RuntimeException.
                            rc = c.newInstance();
                        } catch (InstantiationException | IllegalAccessException e) {
                            throw new RuntimeException(e);
                        }
                        this.controller = rc;
                        return rc;
                    }

                    // Any other class requested from the factory gets a fresh instance on each
                    // request.
                    try {
                        return c.newInstance();
                    } catch (InstantiationException | IllegalAccessException e) {
                        throw new RuntimeException(e);
                    }
                });
            }

            // A null base name loads without resources. A bundle that cannot be found under the
            // default locale is logged and turned into IllegalArgumentException.
            if (bundleBaseName != null) {
                try {
                    fxmlLoader.setResources(ResourceBundle.getBundle(bundleBaseName, Locale.getDefault(), classLoader));
                } catch (MissingResourceException e) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, "resource bundle not found: {0} \n {1}", new Object[]{bundleBaseName, e});
                    throw new IllegalArgumentException("bundleBaseName", e);
                }
            }

            try {
                // Any load error is logged with the URL and rethrown as IllegalArgumentException,
                // with the original cause attached.
                panel = fxmlLoader.load();
            } catch (Exception e) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, "fxml load error: {0}: {1}", new Object[]{fxmlURL, e});
                throw new IllegalArgumentException("fxmlURL", e);
            }
            if (this.controller == null) { // controller was not created by the factory; take the loader's one
                this.controller = fxmlLoader.getController();
            }
        } finally {
            Thread.currentThread().setContextClassLoader(oldClassLoader);
        }
    }

    Object getController() {
        return controller;
    }

    <T> T getController(Class<T> aClass) {
        // Returns the controller only when it is an instance of the requested type. Otherwise it
        // returns null, including when no controller exists.
        if (controller != null && aClass.isAssignableFrom(controller.getClass())) {
            return (T) controller;
        }
        return null;
    }

    Map<String, Object> getNamespace() {
        return namespace;
    }

    T getPanel() {
        return panel;
    }
}
