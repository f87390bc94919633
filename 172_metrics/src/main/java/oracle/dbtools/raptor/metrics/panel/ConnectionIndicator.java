package oracle.dbtools.raptor.metrics.panel;

import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableBooleanValue;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.effect.ColorAdjust;

/**
 * TODO: Right now this assumes it is at the top of the page hierarchy and takes into account every connection.
 * The connection should be part of some sort of context that gets bound to the node tree. That way we can respect 
 * when nodes have specific connections and not blindly track connections for children.
 * 
 * TODO: Maybe it doesn't even make sense to have a search down the tree/up the tree type behavior anyway. We may want
 * to have nested connections and have the nested connections not require all ancestor connections to be connected.
 * There may not be a tight coupling at all (some panels/datasets could show results when one connection fails while
 * other panel/dataset combos might fail).
 * 
 * Do we even really need a facet to handle "connections" and have some sort of scanning for any ChangeIndicator's 
 * underneath AbstractPageObject's with a certain connection (or any connection if nothing specified). 
 * 
 * Should we keep both sorts of behaviour / concept of connection indicator? Some may want to have all perspectives
 * update simultaneously when there is an error while others may want some "connections" to be active and stuff to
 * still work while other "connections" have problems.
 */
public class ConnectionIndicator extends AbstractAugmentorObject {
    /**
     * The AND of the connected values of every ChangeIndicator found in the subtree; it is null
     * when none has one.
     */
    private ObservableBooleanValue connectedValue;
    private ChangeListener<Boolean> connectedListener;
    private Object setupToken;

    @Override
    protected Class<? extends AbstractContextObject> getBindAsClass() {
        return ConnectionIndicator.class;
    }
    
    @Override
    protected void onInit(Context context) {
        Node container = context.getContainer(Node.class);
        
        // To truly be useful we may have to enforce that connection indicators don't exist within connection indicators. We may want to enforce
        // more strict rules. Having nested connections is similar to having things within nested supplemental pages. We may want some things
        // to be broken when a connection is broken but not require *all* the connections to be satisfied.
        for (Parent parent = container.getParent(); parent != null; parent = parent.getParent()) {
            // Nested indicators are only logged; both still take effect.
            ConnectionIndicator parentConnectionIndicator = context.getFacet(ConnectionIndicator.class, parent.getProperties());
            
            if (parentConnectionIndicator != null) {
                Logger.getLogger(ConnectionIndicator.class.getName()).log(Level.WARNING, "nested connection indicator found");
            }
        }
        
        // We have to be a bit defensive when running this as the connected value(s) / change indicator(s) are bindings. The change indicator
        // requires a 'Node' before setting up bindings (if we ever have such a thing as a data object connection indicator we'll need to revisit this).
        // For now just schedule the connection listener set up until later so that we can wait for the page to render (ie, the bindings to be ready)
        Object token = new Object();
        setupToken = token;
        Platform.runLater(() -> {
            if (setupToken != token) {
                return;
            }
            traverseTree(context, container);

            if (connectedValue != null) {
                // Applied once right away so the starting state is shown before any change fires.
                onConnected(context);

                connectedListener = (x, o, n) -> onConnected(context);
                connectedValue.addListener(connectedListener);
            }
        });
    }
    
    @Override
    protected void onClose(Context context) {
        if (connectedValue != null && connectedListener != null) {
            connectedValue.removeListener(connectedListener);
        }
        
        connectedValue = null;
        connectedListener = null;
        setupToken = null;
    }
    
    private void traverseTree(Context context, Node node) {
        ChangeIndicator changeIndicator = context.getFacet(ChangeIndicator.class, node.getProperties());
        
        if (changeIndicator != null) {
            // The first indicator's value is used as it is; later non-null values are combined
            // with AND.
            if (connectedValue == null) {
                connectedValue = changeIndicator.getConnectedValue();
            } else if (changeIndicator.getConnectedValue() != null) {
                connectedValue = Bindings.and(connectedValue, changeIndicator.getConnectedValue());
            }
        }

        if (node instanceof Parent) {
            for (Node child : ((Parent) node).getChildrenUnmodifiable()) {
                traverseTree(context, child);
            }
        }
    }
    
    private void onConnected(Context context) {
        ColorAdjust colorAdjust = null;
        
        // When disconnected, the brightness is raised by 0.4 to wash out the node; a null effect
        // clears it on reconnect.
        if (!connectedValue.get()) {
            // If the page is disconnected then wash out the node.
            colorAdjust = new ColorAdjust(0.0, 0.0, 0.4, 0.0);
        }
        
        // TODO: This probably isn't right. This might need to feed off the perspective STYLE area and update the declared perspective styles to try to support this. Maybe.
        context.getContainer(Node.class).setEffect(colorAdjust);
    }
}
