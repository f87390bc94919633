/*
 * Creates scenes and, when the ide.conf system property is set, appends a readable stylesheet
 * derived from that path. createScene also turns off JavaFX implicit exit, so the runtime stays up
 * after the last window closes.
 */
package oracle.dbtools.javafx.scene;

import java.io.File;
import java.net.MalformedURLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.scene.Parent;
import javafx.scene.Scene;

public class SceneFactory {
    private static final Logger LOGGER = Logger.getLogger(SceneFactory.class.getName()); 


    public static Scene createScene(Parent i_root){
        Platform.setImplicitExit(false); 
        Scene scene = new Scene(i_root);
        addProductCss(scene);
        return scene;
    }
    private static void addProductCss(Scene scene) {
        // optional product stylesheet next to the file named by "ide.conf"
        String conf = System.getProperty("ide.conf");
        if (conf == null) {
            return;
        }
        // Replaces every ".conf" occurrence, so "/opt/app/app.conf" becomes "/opt/app/app.css"; an
        // absent or unreadable file is skipped without logging.
        String css = conf.replace(".conf", ".css");
        File file = new File(css);
        if (file.canRead()) {
            try {
                scene.getStylesheets().add(file.toURI().toURL().toExternalForm());
            } catch (MalformedURLException e) {
                LOGGER.log(Level.WARNING, file.toString(), e);
            }
        }
    }
}
