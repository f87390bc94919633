/*
 * Declares the single step that turns a scene root node into a Context.
 */
package oracle.dbtools.raptor.metrics.panel;

import javafx.scene.Node;

abstract class ContextFactory {
    abstract Context createContext(Node rootNode);
}
