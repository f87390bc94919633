/*
 * Base for decorators that are bound to a Tab and supply its content panel. A subclass's Listener
 * records the linked Tab on load so that getTab can return it. onShow and onHide are empty hooks
 * that a subclass may override.
 */
package oracle.dbtools.raptor.metrics.facet;

import javafx.scene.Node;
import javafx.scene.control.Tab;

import oracle.dbtools.raptor.metrics.panel.Context;
import oracle.dbtools.raptor.metrics.panel.Facet;
import oracle.dbtools.raptor.metrics.panel.InstanceListener;

public abstract class AbstractContent implements Decorator {
    private Tab tab;

    protected abstract class Listener implements InstanceListener {
        @Override
        public void onLoad(Context context) {
            tab = context.getLinkedTarget(Tab.class, AbstractContent.this);
        }
    }

    @Override
    public Class<?> getBindToClass() {
        return Tab.class;
    }

    @Override
    public Class<? extends Facet> getBindAsClass() {
        return AbstractContent.class;
    }

    protected void onShow() {}

    protected void onHide() {}

    public abstract Node getContentPanel();
    
    /**
     * Returns null until onLoad has run.
     */
    protected Tab getTab() {
        return tab;
    }
}
