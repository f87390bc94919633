/*
 * Applies a brightness adjustment to a node while any ChangeIndicator in its subtree reports not
 * connected, and removes it when all of them report connected. onOpen warns about indicators on
 * ancestor nodes, then defers the work to the JavaFX thread. There, traverseTree ANDs the
 * connected values of the ChangeIndicators found in the subtree into connectedValue, and
 * onConnected applies the effect at once and again on each change. openToken ties the deferred run
 * to the open that scheduled it, and onClose detaches the listener and resets all three fields.
 */
package oracle.dbtools.raptor.metrics.facet;

import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableBooleanValue;
import javafx.beans.value.ObservableValue;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.effect.ColorAdjust;

import oracle.dbtools.raptor.metrics.panel.Context;
import oracle.dbtools.raptor.metrics.panel.Facet;
import oracle.dbtools.raptor.metrics.panel.InstanceListener;
import oracle.dbtools.raptor.metrics.panel.SnapshotAttribute;

/** Indicates whether a scene graph hierarchy is connected.
 */
public class ConnectionIndicator implements Augmentor {

    protected class Listener implements InstanceListener {
        @Override
        public void onOpen(Context context) {
            if (!SnapshotAttribute.get(context)) {
                final Node node = context.getLinkedTarget(Node.class, ConnectionIndicator.this);
                // Logs one warning per ancestor that carries its own ConnectionIndicator; opening
                // continues regardless.
                for (Parent parent = node.getParent(); parent != null; parent = parent.getParent()) {
                    ConnectionIndicator indicator = context.getLinkedSource(ConnectionIndicator.class, parent);
                    if (indicator != null) {
                        Logger.getLogger(ConnectionIndicator.class.getName()).log(Level.WARNING, "nested connection indicator found");
                    }
                }
                // A fresh token per open; the deferred run goes ahead only if openToken is still
                // this object, so a close or reopen before it runs cancels it.
                final Object token = new Object();
                openToken = token;
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        if (openToken != token) {
                            return;
                        }
                        traverseTree(context, node);
                        // Stays null when no ChangeIndicator in the subtree has a connected value,
                        // and then no effect or listener is set.
                        if (connectedValue != null) {
                            onConnected(context);
                            connectedListener = new ChangeListener<Boolean>() {
                                @Override
                                public void changed(ObservableValue<? extends Boolean> value, Boolean oldValue, Boolean newValue) {
                                    onConnected(context);
                                }
                            };
                            connectedValue.addListener(connectedListener);
                        }
                    }
                });
            }
        }

        @Override
        public void onClose(Context context) {
            if (connectedValue != null && connectedListener != null) {
                connectedValue.removeListener(connectedListener);
            }
            connectedValue = null;
            connectedListener = null;
            // Nulling the token also stops a deferred run that has not started yet.
            openToken = null;
        }
    }

    private ObservableBooleanValue connectedValue;
    private ChangeListener<Boolean> connectedListener;
    private Object openToken;

    /** Construct a new connection indicator.
     */
    public ConnectionIndicator() {
        init(new Listener());
    }

    /** {@inheritDoc} */
    @Override
    public Class<?> getBindToClass() {
        return Node.class;
    }

    /** {@inheritDoc} */
    @Override
    public Class<? extends Facet> getBindAsClass() {
        return ConnectionIndicator.class;
    }

    /**
     * Visits the node itself and then every descendant, depth first. Null connected values are
     * passed over once a value is held: indicators with true, null and false give true AND false,
     * which is false.
     */
    private void traverseTree(Context context, Node node) {
        ChangeIndicator indicator = context.getLinkedSource(ChangeIndicator.class, node);
        if (indicator != null) {
            if (connectedValue == null) {
                connectedValue = indicator.getConnectedValue();
            } else if (indicator.getConnectedValue() != null) {
                connectedValue = Bindings.and(connectedValue, indicator.getConnectedValue());
            }
        }
        if (node instanceof Parent) {
            Parent parent = (Parent)node;
            for (Node child: parent.getChildrenUnmodifiable()) {
                traverseTree(context, child);
            }
        }
    }

    /**
     * A false combined value applies a ColorAdjust that raises brightness by 0.4 and changes
     * nothing else; true sets the node's effect to null, which clears whatever effect the node
     * had. Requires connectedValue to be set.
     */
    private void onConnected(Context context) {
        ColorAdjust colorAdjust = null;
        if (!connectedValue.get()) {
            colorAdjust = new ColorAdjust(0.0, 0.0, 0.4, 0.0);
        }
        context.getLinkedTarget(Node.class, this).setEffect(colorAdjust);
    }
}
