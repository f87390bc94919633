/*
 * Dockable window for the cart, identified as DBCART_VIEW_TYPE.DBCART_VIEW_ID, with a tab name
 * chosen by product and a shopping cart icon. Its content is a single DbCartPanel created lazily
 * in getGUI.
 */
package oracle.dbtools.dbcart;

import java.awt.Component;

import javax.swing.Icon;

import oracle.dbtools.raptor.images.RaptorImage;
import oracle.dbtools.raptor.ui.RDockableWindow;
import oracle.ide.controls.Toolbar;
import oracle.ide.help.HelpInfo;
import oracle.ide.layout.Layout;
import oracle.ideri.util.Product;

/**
 * Shopping Cart of database objects
 */
public class DbCartWindow extends RDockableWindow {
    static final String VIEW_ID = "DBCART_VIEW_ID";
    private DbCartPanel _ui;

    public DbCartWindow() {
        super(getViewId());
    }
    
    static String getViewId() {
        return "DBCART_VIEW_TYPE" + "." + VIEW_ID;
    }

    /**
     * A different label resource is used when Product.isRaptor() is false.
     */
    public String getTabName() {
        return DbCartAddinArb.getString(Product.isRaptor() ? 
                        "DBCART_CONFIG_LABEL" :
                        "DBCART_CONFIG_LABEL_JDEV");
    }
    
    public String getTitleName() {
        return getTabName();
    }

    public Icon getTabIcon() {
        return RaptorImage.getIcon("shoppingcart.png");
    }

    /**
     * The first call only creates the panel. A later call while the window is visible runs init,
     * which builds the toolbar and first tab once. Until then, getToolbar returns the panel's
     * still-null toolbar.
     */
    public Component getGUI() {
        if (_ui == null) {
            _ui = new DbCartPanel();
        } else if (_ui != null && isVisible()) {
            _ui.init();
        }
        return _ui;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getDefaultVisibility(Layout layout) {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setFileChanged(boolean changed) {
    }

    public Toolbar getToolbar() {
        return _ui.getToolbar();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public HelpInfo getHelpInfo() {
        return new HelpInfo("f1_dbcartwindow_html");
    }

}
