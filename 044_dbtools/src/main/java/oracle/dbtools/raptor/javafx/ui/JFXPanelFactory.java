package oracle.dbtools.raptor.javafx.ui;

import java.awt.GraphicsEnvironment;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;

/** Makes the Swing panels that show JavaFX scenes; the JavaFX runtime stays up when the last one closes. */
public final class JFXPanelFactory {
    private JFXPanelFactory() {
    }

    /** A new panel (its making starts JavaFX), or null where JavaFX cannot run (no display, no toolkit). */
    public static JFXPanel createJFXPanel() {
        if (GraphicsEnvironment.isHeadless()) {
            return null;
        }
        try {
            JFXPanel panel = new JFXPanel();
            Platform.setImplicitExit(false);
            return panel;
        } catch (RuntimeException | LinkageError e) {
            Logger.getLogger(JFXPanelFactory.class.getName()).log(Level.WARNING, e.getMessage(), e);
            return null;
        }
    }
}
