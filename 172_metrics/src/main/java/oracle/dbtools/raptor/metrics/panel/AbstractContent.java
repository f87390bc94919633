package oracle.dbtools.raptor.metrics.panel;

import java.util.Iterator;

import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;

/**
 * <p>
 * A declarative component that provides panel content. It must be bound to a parent {@link TabPane}.
 * </p>
 */
public abstract class AbstractContent extends AbstractFacetObject
{
    /**
     * Set by onInit to the tab whose properties map this content as its facet; it stays null until
     * then.
     */
    private Tab tab;

   /**
    * <p>
    * Default implementation.
    * </p>
    */
    protected AbstractContent() {
    }

   /**
    * <p>
    * Return the content panel.
    * </p>
    * @return the content panel
    */
    public abstract Node getContentPanel();

   /**
    * <p>
    * Invoked when the panel is shown.
    * </p>
    */
    protected void onShow() {

    }

   /**
    * <p>
    * Invoked when the panel is hidden.
    * </p>
    */
    protected void onHide() {

    }

   /**
    * <p>
    * Return the owner {@link Tab}.
    * </p><p>
    * Available only after the component's onInit method has been called.
    * </p>
    * @return the tab
    */
    protected Tab getTab() {
        return tab;
    }

   //Internal...
    @Override
    protected Class< ? extends Node> getBindToClass() {
        return TabPane.class;
    }

    @Override
    protected Class< ? extends AbstractContextObject> getBindAsClass() {
        return AbstractContent.class;
    }

    @Override
    protected int getBindCardinality() {
        // Any number of content components can bind to one TabPane, one for each tab.
        return Integer.MAX_VALUE;
    }

    @Override
    protected void onInit(final Context context) {
        final ObservableList<Tab> tabs;

        // Scans the tabs in order and stops at the first tab whose AbstractContent facet is this
        // instance.
        for (final Iterator<Tab> it = (tabs = context.getContainer(TabPane.class).getTabs()).iterator(); it.hasNext(); ) {
            final Tab tab;

            if (context.getFacet(AbstractContent.class, (tab = it.next()).getProperties()) == this) {
                this.tab = tab;
                break;
                }
            }

    //Ensure...
        if (tab == null)
            throw new IllegalArgumentException("invalid binding of '" + getClass().getSimpleName() + "' to '" + TabPane.class.getSimpleName() + "'");
    }
}
