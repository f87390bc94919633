package oracle.dbtools.raptor.oviewer.base;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import oracle.ide.Context;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.controls.Toolbar;
import oracle.ide.editor.Editor;

/**
 * A tab of an object viewer: an editor of a {@link ViewerNode} (a database object) whose content
 * the subclass makes ({@link #createViewerUI()}) under a tool bar (the fixed top margin), and
 * fills when it opens ({@link #updateContent(boolean)}); a refresh fills it again.
 */
public abstract class ViewerEditor extends Editor implements Controller {
    private JPanel _gui;
    protected Toolbar _toolbar;
    private boolean _pinEnabled;

    protected abstract JComponent createViewerUI();

    /** Fills the content from the object; refresh is true when the user asked for it again. */
    protected abstract void updateContent(boolean refresh);

    protected void updateContent() {
        updateContent(false);
    }

    /** Lets go of what the content holds, when the viewer closes. */
    protected void cleanUp() {
    }

    /** The node the viewer shows, or null. */
    public ViewerNode getViewerNode() {
        Context c = getContext();
        return c != null && c.getNode() instanceof ViewerNode ? (ViewerNode) c.getNode() : null;
    }

    @Override
    public void open() {
        getGUI();
        updateContent(false);
    }

    @Override
    public synchronized Component getGUI() {
        if (_gui == null) {
            _gui = new JPanel(new BorderLayout());
            _gui.add(getToolbar(), BorderLayout.NORTH);
            _gui.add(createViewerUI(), BorderLayout.CENTER);
        }
        return _gui;
    }

    @Override
    public Component getFixedTopMargin() {
        getGUI();
        return _toolbar;
    }

    @Override
    public Toolbar getToolbar() {
        if (_toolbar == null) {
            _toolbar = new Toolbar();
        }
        return _toolbar;
    }

    /** Whether the viewer offers to be pinned (kept when another object opens). */
    protected void setPinEnabled(boolean pinEnabled) {
        _pinEnabled = pinEnabled;
    }

    public Component getScrollableLeftMargin() {
        return null;
    }

    public Component getScrollableTopMargin() {
        return null;
    }

    /** What Print prints: the content. */
    public Object getPrintable() {
        return _gui;
    }

    /** Runs r on the event thread once the events queued now (a repaint) have run. */
    protected void invokeLaterAfterRepaint(Runnable r) {
        SwingUtilities.invokeLater(r);
    }

    /** Told that the viewer's context changed. */
    protected void updateContextImpl(Context context) {
    }

    @Override
    public void close() {
        cleanUp();
    }

    public boolean handleEvent(IdeAction action, Context context) {
        return false;
    }

    public boolean update(IdeAction action, Context context) {
        return false;
    }
}
