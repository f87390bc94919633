package oracle.dbtools.raptor.oviewer.base;

import java.awt.event.HierarchyEvent;

/**
 * A viewer tab whose content is filled only once the tab is first shown, after the viewer has
 * opened, so that opening an object does not wait on the queries of the tabs not looked at.
 */
public abstract class AsynchronousViewerEditor extends ViewerEditor {
    private boolean _filled;

    @Override
    public void open() {
        getGUI().addHierarchyListener(e -> {
            if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && e.getComponent().isShowing() && !_filled) {
                _filled = true;
                invokeLaterAfterRepaint(() -> updateContent(false));
            }
        });
    }

    /** Marks the content filled (so showing the tab fills it no more), or to be filled. */
    protected void setContentModelLoaded(boolean loaded) {
        _filled = loaded;
    }
}
