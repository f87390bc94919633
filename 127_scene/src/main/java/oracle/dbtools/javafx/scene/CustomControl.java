/*
 * Builds a Region-based control from resources named after its concrete subclass. The constructor
 * loads "<SimpleName>.fxml" with the control itself as the FXML controller and adds the loaded
 * root as a child. It then adds one style class for each class between the subclass and Region.
 * Last, it adds each of those classes' same-named ".css" files that exist. The class list is built
 * once and shared by the style-class and CSS steps, and layoutChildren stretches the root over the
 * whole control.
 */
package oracle.dbtools.javafx.scene;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.collections.ObservableList;
import javafx.fxml.FXMLLoader;
import javafx.geometry.HPos;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.layout.Region;

public abstract class CustomControl extends Region {
    private static Logger LOGGER = Logger.getLogger(CustomControl.class.getName());
    // root node
    private Node root;

    /**
     * Each constant pairs a suffix with a resource looked up relative to a class; for example,
     * GlassPanel with FXML gives "GlassPanel.fxml" in GlassPanel's package.
     */
    private enum Resource {
        FXML(".fxml"), CSS(".css"), PROPERTIES("_en.properties");
        private final String extension;
        Resource(String extension){
            this.extension = extension;
        }

        public URL getURL(Class<?> clazz){
            return clazz.getResource(getName(clazz));
        }
        public String getName(Class<?> clazz){
            return clazz.getSimpleName() + extension;
        }
    }

    public CustomControl() {

        loadFXML();
        setSnapToPixel(true);
        setStyleClasses();
        loadCSS();
    }

    /*
     * Load FXML
     */
    private void loadFXML() {

        FXMLLoader loader = new FXMLLoader();
        loader.setController(this);
        loader.setLocation(Resource.FXML.getURL(getClass()));
        try {
            // The bundle base name is "<SimpleName>_en.properties"; a missing bundle is logged at
            // FINER and the FXML is loaded without resources.
            loader.setResources(ResourceBundle.getBundle(Resource.PROPERTIES.getName(getClass())));
        } catch (MissingResourceException e) {
            LOGGER.log(Level.FINER, "(properties file is optional)", e);
        }

        try {
            // now, load FXML
            root = loader.load();
            setMaxSize(root);
            getChildren().add(root);

        } catch (IOException ex) {
            // On failure root stays null and no child is added.
            LOGGER.log(Level.SEVERE, null, ex);
        }
    }
    /**
     * Lifts a Region's maximum size to unbounded so that layoutInArea can stretch it to the
     * control's full size; other node types keep their own limits.
     */
    private void setMaxSize(Node node) {
        if (node != null && node instanceof Region) {
            ((Region) node).setMaxWidth(Double.MAX_VALUE);
            ((Region) node).setMaxHeight(Double.MAX_VALUE);
        }
    }

    /*
     * Style classes
     */
    private void setStyleClasses() {
        initClasses();
        ObservableList<String> styleClass = getStyleClass();
        for (Class<?> clazz : classes) {
            styleClass.add(clazz.getSimpleName());
        }
    }

    // style classes
    private ArrayList<Class<?>> classes = new ArrayList<Class<?>>();
    /**
     * Walks superclasses from the runtime class up to, but not including, Region, then reverses
     * them so the most general class comes first; GlassPanel gives [CustomControl, GlassPanel].
     * The isEmpty check stops the second caller from adding duplicates.
     */
    private void initClasses(){
        if (classes.isEmpty()) {
            Class<?> clazz = this.getClass();
            // go trough all classes that inherits Region
            while (clazz != Region.class) {
                classes.add(clazz);
                clazz = clazz.getSuperclass();
            }
            Collections.reverse(classes);
        }
    }

    /*
     * CSS loading
     */
    private void loadCSS() {
        initClasses();
        ObservableList<String> stylesheets = getStylesheets();

        // load *.css files
        for (Class<?> clazz : classes) {
            // Only classes with a stylesheet beside them contribute, and the bare file name is
            // added rather than the URL that was found.
            if (Resource.CSS.getURL(clazz) != null) {
                stylesheets.add(Resource.CSS.getName(clazz));
            }
        }
    }

    /*
     * Override
     */
    protected void layoutChildren() {

        // layout the root element
        layoutInArea(root, 0, 0, getWidth(), getHeight(),
                0, HPos.LEFT, VPos.TOP);
    }

}
