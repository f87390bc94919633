/*
 * Dockable navigator whose tree starts at a hidden singleton root with one child, the hosts
 * folder. The window supplies its own controller and takes its title and tab names from resources.
 * It stops the root and the hosts folder from collapsing, so the host list stays in view.
 */
package oracle.dbtools.raptor.ssh.navigator;

import java.util.Arrays;
import java.util.Iterator;

import oracle.dbtools.raptor.navigator.core.NavigatorWindow;
import oracle.dbtools.raptor.navigator.model.NavigatorTreeNode;
import oracle.dbtools.raptor.ssh.SshSupportResources;
import oracle.ide.controller.Controller;
import oracle.ide.layout.ViewId;
import oracle.ide.model.Attributes;
import oracle.ide.model.DefaultAttributes;
import oracle.ide.model.DefaultElement;
import oracle.ide.model.Element;
import oracle.ide.model.IdeSubject;
import oracle.ide.model.Observer;
import oracle.ide.model.Subject;
import oracle.ide.model.UpdateMessage;

/**
 * Dockable window that displays the explorer tree for the SSH extension.
 *
 */
public class SshNavWindow extends NavigatorWindow {
    
    /**
     * Invisible top of the tree; it implements Subject by forwarding attach, detach and notify to
     * an IdeSubject, so the tree can observe it like other elements.
     */
    private static class Root extends DefaultElement implements Subject {
        private static Root INSTANCE = new Root();
        
        private IdeSubject delegate = new IdeSubject();
        /**
         * The fixed one-element array is wrapped anew on each getChildren call; Hosts.INSTANCE is
         * read when this class initialises.
         */
        private Element[] children = new Element[] { Hosts.INSTANCE };
        
        public Iterator getChildren() {
            return Arrays.asList(children).iterator();
        }
        
        public boolean mayHaveChildren() {
            return true;
        }
        
        public Attributes getAttributes() {
            return DefaultAttributes.EMPTY_ATTRIBUTES;
        }

        public void attach(Observer o) {
            delegate.attach(o);
        }

        public void detach(Observer o) {
            delegate.detach(o);
        }

        public void notifyObservers(Object arg, UpdateMessage message) {
            delegate.notifyObservers(arg, message);
            
        }
    }
    
    protected SshNavWindow(ViewId viewId) {
        super(viewId);
    }

    @Override
    protected Controller createController() {
        return new SshController();
    }

    @Override
    protected Element getRootElement() {
        return Root.INSTANCE;
    }

    @Override
    public String getTitleName() {
        return SshSupportResources.getString("NAVIGATOR_ROOT");
    }
    
    @Override
    public String getTabName() {
        return SshSupportResources.getString("NAVIGATOR_LABEL");
    }
    
    @Override
    protected boolean isRootVisible() {
        // With the root hidden, the hosts folder is the first visible row.
        return false;
    }

    @Override
    public boolean canCollapse(NavigatorTreeNode node) {
        Element element = node.getElement();
        // False for the root and the hosts folder, so the tree cannot collapse them; any other
        // element may collapse.
        return !(element instanceof Root) && !(element instanceof Hosts);
    }
}
