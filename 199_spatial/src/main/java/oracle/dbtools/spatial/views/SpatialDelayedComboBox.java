package oracle.dbtools.spatial.views;

import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.ui.UiResources;
import oracle.dbtools.util.Logger;

/*
 * JComboBox extension that populates data from the db as late as possible
 * Uses a background task to acquire the data and show the results as they are received
 * or a popup listener can be used for large result sets.
 */

public class SpatialDelayedComboBox extends JComboBox {

    private static final long serialVersionUID = 1L;
    private static final String LOADED_KEY = "SpatialDelayedLoadingComboBox-loaded";
    
    SpatialComboBoxLoader _loader;
    private Object initVal;
    private boolean initStarted;
    
    private Object currentValue;

    public SpatialDelayedComboBox(String name, Object value, SpatialComboBoxLoader loader) {
        this(name, value, loader, false);
    }

    public SpatialDelayedComboBox(String name, Object value, SpatialComboBoxLoader loader, boolean startImmediately) {
        assert name != null;
        assert value != null;
        assert loader != null;
        
        setName(name); // for accessibility, non-localized
        getEditor().getEditorComponent().setName(name+"_Editor"); // for locating the editor,  for accessibility, non-localized


        _loader = loader;  // collaboration with thread handler in background.

        // The combo starts with a one-item model holding the given value, and reads the db only on
        // the first popup unless startImmediately is set.
        init(value, startImmediately);

    }

    private void init(Object value, boolean startImmediately) {
        // start with what is already there
        setModel(new DefaultComboBoxModel<Object>(new Object[] { value }));
        setSelectedItem(value);
        this.initVal = value;
        this.initStarted = startImmediately;

        addPopupMenuListener(new PopupListener());  // waits for popup to occur the reads the db 

        _loader.init(this, value); // initializes the background tasker for reading the data (loader)

        if (startImmediately) {
            startLoader();                          // or it can start immediately
        }
    }

    public void restart() {
        // Marks the box unloaded so setSelectedItem and the popup listener treat it as empty
        // again.
        putClientProperty(LOADED_KEY, Boolean.FALSE);
        // the next popup re-reads the db
        _loader.init(this, initVal);

        // A new listener is added on each call; earlier ones have usually removed themselves after
        // their first popup.
        addPopupMenuListener(new PopupListener());

    }

    private void startLoader() {
        startLoader(false);
    }

    private void startLoader(boolean showWhenDone) {
        if (showWhenDone) {
            // This second listener shows the popup once loading is done; it runs alongside
            // WaitOver, which posts the populate to the dispatch thread as well.
            _loader.addListener(new RaptorTaskAdapter() {
                public void taskFinished(RaptorTaskEvent event) {
                    // switch to dispatch thread to populate combo and then show
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            showPopup();
                        }
                    });
                }
            });
        }
        _loader.start();
    }

    public void populate(List<Object> comboContents, Object value) {
        assert comboContents != null;

        Object selected = getCurrentValue();
        // Keeps the remembered value selectable; on an immutable list the add fails and the value
        // is not shown.
        if (!comboContents.contains(selected)) { // add it to the top if we don't find it in the list
            try {
                comboContents.add(0, selected);
            } catch (UnsupportedOperationException e) {
                // ignore, just won't have the selected
                Logger.ignore(getClass(), e);
            }
        }
        DefaultComboBoxModel model = new DefaultComboBoxModel(comboContents.toArray());
        setModel(model);  // setting the model resets the selection, so it is restored below
        // Loaded is set before the selection call, so the override of setSelectedItem keeps this
        // model rather than replacing it.
        putClientProperty(LOADED_KEY, Boolean.TRUE); 
        // If the selection is absent, index -1 is clamped to 0 and the first item is chosen.
        setSelectedIndex(Math.max(0, model.getIndexOf(selected)));
    }

    /**
     * To change selected combo value, call this method. This ensures that current
     * value is properly updated.
     */
    public void setSelectedItem(Object selected) {
        // Until loaded, every selection replaces the model with a one-item model holding just that
        // value.
        if (!Boolean.TRUE.equals(getClientProperty(LOADED_KEY))) {
            setModel(new DefaultComboBoxModel<Object>(new Object[] { selected }));
        }
        setSelectedItemSuper(selected); // make us the current (per Swing)
        setCurrentValue(selected); // but also remember our own home made "current" as well

    }

    private void setSelectedItemSuper(Object selected) {
        super.setSelectedItem(selected); // make us the current (per Swing)
    }

    /**
     * Remembers the current combo value.
     */
    private void setCurrentValue(Object value) {
        this.currentValue = value;
    }

    private Object getCurrentValue() {
        return this.currentValue;
    }

    /*
     *  this popup will activate the "wait" stuff and post data when the box is activated by a popup request
     * 
     */
    private class PopupListener implements PopupMenuListener{
        public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
            if (!Boolean.TRUE.equals(getClientProperty(LOADED_KEY))) {  // this mean unloaded, start the fill
                removeAllItems();    
                
                String loadingString = UiResources.get("DelayedLoadingComboBox_LOADING_MSG");
                addItem(loadingString);
                // Uses the super call so the loading text is shown without replacing the
                // remembered current value.
                setSelectedItemSuper(loadingString); // but not current
                // Removed before loading starts, so a second popup while loading does not start
                // another load.
                removePopupMenuListener(this);  // only load it the first time
                startLoader(true);
            }
        }
        public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {}
        public void popupMenuCanceled(PopupMenuEvent e) {}
    }
}
