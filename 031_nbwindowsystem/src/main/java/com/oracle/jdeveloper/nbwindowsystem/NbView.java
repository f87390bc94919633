/*
 * Adapts a TopComponent to the IDE View API: the GUI, tab name, visibility, help, title and
 * closing all go to the wrapped component. toView returns a dockable container's own view, an
 * editor container's editor, or one cached NbView per component. From activate until deactivate it
 * listens to the component's Node lookup results and fires view selection events. Two wrappers
 * count as equal when they wrap the same component.
 */
package com.oracle.jdeveloper.nbwindowsystem;

import com.oracle.jdeveloper.nbactions.NbViewController;

import java.awt.Component;
import java.lang.ref.WeakReference;
import java.util.EventObject;
import java.util.Map;
import java.util.WeakHashMap;

import oracle.ide.Context;
import oracle.ide.controller.Controller;
import oracle.ide.help.HelpInfo;
import oracle.ide.model.NodeFactory;
import oracle.ide.view.View;
import oracle.ide.view.ViewSelectionEvent;

import org.openide.loaders.DataObject;
import org.openide.nodes.Node;
import org.openide.util.Exceptions;
import org.openide.util.HelpCtx;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.windows.TopComponent;

public final class NbView
extends View {
    private final TopComponent tc;
    private Controller controller;
    /**
     * Weak keys and weak values: an entry goes when its component is collected, and a collected
     * view is simply made again on the next call.
     */
    private static final Map<TopComponent,WeakReference<View>> cache = new WeakHashMap<TopComponent, WeakReference<View>>(20);

    public NbView(TopComponent tc) {
        this.tc = tc;
        if (!(tc instanceof JDevTopComponent)) {
            // Every component except JDevTopComponent is marked printable.
            tc.putClientProperty("print.printable", Boolean.TRUE);
        }
    }

    NbView(NbDockableContainer tc) {
        // Dockable containers give their view id to the superclass.
        super(tc.getViewId());
        this.tc = tc;
    }

    public @Override Component getGUI() {
        // A dockable container provides its own GUI instead of itself.
        if (this.tc instanceof NbDockableContainer) {
            return ((NbDockableContainer)this.tc).getGUI();
        }
        return this.tc;
    }

    /** Gets a View of the document provided.
     *
     * @param tc The document to view.
     */
    static View toView(TopComponent tc) {
        if (null == tc) {
            return null;
        }

        //
        // a way out shortcuts
        //
        if (tc instanceof NbDockableContainer) {
            return ((NbDockableContainer)tc).getView();
        }
        if (tc instanceof NbEditorContainer) {
            NbEditorContainer ec = (NbEditorContainer)tc;
            // An editor container that has no editor falls back to the cached wrapper.
            if (ec.getEditor() != null) {
                return ec.getEditor();
            }
        }

        View view;
        // The lock makes concurrent callers share one NbView per component while that view is
        // still reachable.
        synchronized (cache) {
            WeakReference<View> ref = cache.get(tc);
            view = ref != null ? ref.get() : null;

            if (view == null) {
                view = new NbView(tc);
                cache.put(tc, new WeakReference<View>(view));
            }
        }
        return view;
    }
    
    private Lookup.Result<Node> nodeResult;
    private LookupListener nodeListener;
    /**
     * Safe to call repeatedly: a second activate adds no second listener, and deactivate without a
     * prior activate does nothing.
     */
    private void watchSelection(boolean watch) {
        if (watch && nodeResult == null && nodeListener == null) {
            nodeResult = tc.getLookup().lookupResult(Node.class);
            nodeListener = new LookupListener() {
                public @Override void resultChanged(LookupEvent le) {
                    // Every change in the Node results fires a selection event, with no check of
                    // what changed.
                    fireViewSelectionChanged(new ViewSelectionEvent(NbView.this));
                }
            };
            nodeResult.addLookupListener(nodeListener);
        } else if (!watch && nodeResult != null && nodeListener != null) {
            nodeResult.removeLookupListener(nodeListener);
            nodeResult = null;
            nodeListener = null;
        }
    }

    public @Override void activate() {
        this.tc.requestActive();
        watchSelection(true);
    }

    public @Override void deactivate() {
        watchSelection(false);
    }
    
    public @Override Context getContext(EventObject event) {
        // The context gets the component's Lookup under the Lookup class name, plus a node for the
        // primary file of its DataObject. If creating the node fails, the stack trace is printed
        // and the context is returned without it.
        Context ctx = super.getContext(event);
        Lookup lookup = tc.getLookup();
        ctx.setProperty(Lookup.class.getName(), lookup);
        DataObject dobj = lookup.lookup(DataObject.class);
        if (dobj!=null) {
            try {
                ctx.setNode(NodeFactory.findOrCreate(dobj.getPrimaryFile().getURL()));
            } catch (Exception ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        return ctx;
    }

    public Controller getController() {
        // Created on first use and then reused; this is not synchronized.
        if (controller == null) {
            controller = NbViewController.createController(this);
        }
        return controller;
    }

    public @Override oracle.ide.help.HelpInfo getHelpInfo() {
        // JDevTopComponent always uses the superclass help. Other components use their own HelpCtx
        // unless it is null or the default.
        if (!(tc instanceof JDevTopComponent)) {
            HelpCtx ctx = tc.getHelpCtx();
            if (null != ctx && !HelpCtx.DEFAULT_HELP.equals(ctx)) {
                return new HelpInfo(ctx.getHelpID());
            }
        }
        return super.getHelpInfo();
    }

    public void close() {
        this.tc.close();
        
    }

    public @Override String getTabName() {
        String res = this.tc.getDisplayName();
        // Falls back to the component name when it has no display name.
        if (null == res) {
            res = this.tc.getName();
        }
        return res;
    }

    public boolean isVisible() {
        return this.tc.isVisible();
    }

    public void show() {
        // Opens the component only when it is closed, then asks for it to be shown.
        if( !this.tc.isOpened()) {
            this.tc.open();
        }
        this.tc.requestVisible();
    }

    public @Override void updateTitle(Object t) {
        // A null title leaves the display name unchanged.
        if (null != t) {
            this.tc.setDisplayName(t.toString());
        }
    }
    
    public @Override boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final NbView other = (NbView) obj;
        // Equality follows the wrapped component, which matches hashCode.
        if (this.tc != other.tc && (this.tc == null || !this.tc.equals(other.tc))) {
            return false;
        }
        return true;
    }

    public @Override int hashCode() {
        int hash = 3;
        hash = 41 * hash + (this.tc != null ? this.tc.hashCode() : 0);
        return hash;
    }
}
