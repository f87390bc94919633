package oracle.dbtools.spatial.mapviewer.view;

import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.ui.UiResources;
import oracle.dbtools.spatial.mapviewer.model.SpatialComboBoxLoader;
import oracle.dbtools.util.Logger;

/**
 * Combobox that delays loading of the list elements until the user clicks to pop up the list.
 */
@SuppressWarnings("serial")
public class SpatialDelayedComboBox extends JComboBox
{
    private static final long serialVersionUID = 1L; 
	
    /**
     * Client property key on this component; populate sets it to TRUE, and until then
     * setSelectedItem replaces the whole model with the single selected item.
     */
    private static final String LOADED_KEY = "SpatialDelayedLoadingComboBox-loaded";

    /** The loader used to load this combobox. */
    transient SpatialComboBoxLoader _loader;

    /** The initial value or a "Loading..." message. */
    private transient Object initVal;

    /** {@code true} if the loader has been started. */
    private boolean initStarted;

    /** The value that should be shown when the list first appears. */
    private transient Object currentValue;

    /**
     * @param name The name of this component.
     * @param initVal The initial value, or a loading message.
     * @param loader The loader used to load the list content. Will be started when
     * the list is first popped up.
     */
    public SpatialDelayedComboBox(String name, Object initVal, SpatialComboBoxLoader loader)
    {
        this(name, initVal, loader, false);
    }

    /**
     * @param name The name of this component.
     * @param initVal The initial value, or a loading message.
     * @param loader The loader used to load the list content. Will be started immediately if
     * {@code initStarted} is {@code true}.
     * @param initStarted {@code true} if the loader should be started right away.
     */
    public SpatialDelayedComboBox(String name, Object initVal, SpatialComboBoxLoader loader, boolean initStarted)
    {
        assert name != null;
        assert initVal != null;
        assert loader != null;

        setName(name);
        getEditor().getEditorComponent().setName(name + "_Editor");
        _loader = loader;
        init(initVal, initStarted);
    }

    private void init(Object initVal, boolean initStarted)
    {
        // The model starts with just the initial value so the box shows it without running the
        // loader.
        setModel(new DefaultComboBoxModel<>(new Object[] { initVal }));
        setSelectedItem(initVal);
        this.initVal = initVal;
        this.initStarted = initStarted;

        // The popup listener removes itself once it starts the loader, so it fires at most once
        // per load.
        addPopupMenuListener(new PopupListener());
        _loader.init(this, initVal);
        if (initStarted)
            startLoader();
    }

    /**
     * Mark the list as not loaded so the loader runs again on the next popup.
     */
    public void restart()
    {
        putClientProperty(LOADED_KEY, Boolean.FALSE);
        // Any popup listener still waiting from an earlier load is removed, and a new one is added
        // to trigger the next load.
        _loader.init(this, initVal);
        for (PopupMenuListener l : getPopupMenuListeners())
            if (l instanceof PopupListener)
                removePopupMenuListener(l);
        addPopupMenuListener(new PopupListener());
    }
    
    private void startLoader()
    {
        startLoader(false);
    }
    
    private void startLoader(boolean showPopupWhenFinished)
    {
        if (showPopupWhenFinished) {
            // The popup was opened on "Loading..."; it is reopened on the event thread once the
            // real items are in the model.
            _loader.addListener(new RaptorTaskAdapter() { @Override
				public void taskFinished(RaptorTaskEvent event) {SwingUtilities.invokeLater(new Runnable() { @Override
					public void run() { showPopup(); }});}});
        }
        _loader.start();
    }

    public void populate(List<Object> list, Object value)
    {
        assert list != null;
        Object currentValue = getCurrentValue();

        // Keeps the current selection in the new list so it is not lost; with a fixed-size list
        // the insert is skipped and logged, and the selection then falls back to index 0.
        if (!list.contains(currentValue)) {
            try { list.add(0, currentValue); }
            catch (UnsupportedOperationException e) { Logger.ignore(getClass(), e); }
        }
        DefaultComboBoxModel model = new DefaultComboBoxModel<>(list.toArray());
        setModel(model);

        // Set before setSelectedIndex, which calls setSelectedItem, so the loaded model is not
        // replaced by a single-item one.
        putClientProperty(LOADED_KEY, Boolean.TRUE);
        // getIndexOf returns -1 when the value is absent, so max(0, ...) selects the first item
        // instead.
        setSelectedIndex(Math.max(0, model.getIndexOf(currentValue)));
    }

    @Override
    public void setSelectedItem(Object item)
    {
        if (!Boolean.TRUE.equals(getClientProperty(LOADED_KEY))) {
            // Until the list is loaded, the model holds only the selected item.
            setModel(new DefaultComboBoxModel<>(new Object[] { item }));
        }
        // Records the value the user chose, which populate keeps selected after loading, whereas
        // the loading message set through setSelectedItemSuper is never recorded.
        setSelectedItemSuper(item);
        setCurrentValue(item);
    } 

    private void setSelectedItemSuper(Object item)
    {
        super.setSelectedItem(item);
    }

    private void setCurrentValue(Object currentValue)
    {
        this.currentValue = currentValue;
    }

    private Object getCurrentValue()
    {
        return currentValue;
    }

    private class PopupListener implements PopupMenuListener
    {
        @Override
        public void popupMenuWillBecomeVisible(PopupMenuEvent event)
        {
            // Only the first popup before loading shows the loading message and starts the loader;
            // later popups show the loaded list.
            if (!Boolean.TRUE.equals(getClientProperty(LOADED_KEY))) {
                removeAllItems();
                String s = UiResources.get("DelayedLoadingComboBox_LOADING_MSG");
                addItem(s);
                setSelectedItemSuper(s);
                removePopupMenuListener(this);
                startLoader(/* showPopupWhenFinished */ true);
            }
        }

        @Override
        public void popupMenuWillBecomeInvisible(PopupMenuEvent event){}

        @Override
        public void popupMenuCanceled(PopupMenuEvent event){}
    }
}
