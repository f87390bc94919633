/*
 * Builds the editor for one unit-test library item, with a Details tab and a Usages tab, and keeps
 * the editor's data connection in step with the "dbQualName" property of a shared connection
 * reference. init creates both panels and registers a listener on that reference, and close
 * removes the listener before the base class closes. updateContent picks a library item kind from
 * the class of the selected navigator node and hands a fresh item to whichever panels are asked
 * for. Commit, rollback and edit-lock changes reach only the Details panel.
 */
package oracle.dbtools.unit_test.editor;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JPanel;

import oracle.dbtools.raptor.controls.CustomTabbedPane;
import oracle.dbtools.unit_test.UtAddin;
import oracle.dbtools.unit_test.UtAddinArb;
import oracle.dbtools.unit_test.navigator.nodes.UtDefaultElement;
import oracle.dbtools.unit_test.navigator.nodes.UtStartupElement;
import oracle.dbtools.unit_test.navigator.nodes.UtTeardownElement;
import oracle.dbtools.unit_test.navigator.nodes.UtValidationElement;
import oracle.dbtools.unit_test.testObjects.ObjectUpdateException;
import oracle.dbtools.unit_test.testObjects.UtLibraryItem;

/**
 *  Editor for UT Library.
 */
public class UtLibraryEditor extends UtEditor
{
    //=========================================================================
    // Private members
    //=========================================================================

    private CustomTabbedPane _tabbed = new CustomTabbedPane();
    /**
     * Stays null until init runs, which is why commit, rollback and setHaveEditLock check it
     * before use.
     */
    private LibraryDetails   _details;
    private LibraryUsages    _usages;

    //=========================================================================
    // Property Change Listener
    //=========================================================================

    private PropertyChangeListener providerQualNameListener = new PropertyChangeListener()
    {
        @Override
        public void propertyChange(PropertyChangeEvent event)
        {
            // The cast assumes the reference publishes the connection name as a String.
            String newValue = (String) event.getNewValue();
            // The override below writes the same name back to the shared reference, so the editor
            // and the reference end up holding the same value.
            setDataConnectionQualName(newValue);
        }
    };

    //=========================================================================
    // UtEditor Protected Methods
    //=========================================================================

    @Override
    protected void init()
    {
        JPanel editorPanel = getEditorPanel();

        _details             = new LibraryDetails(this);
        _usages              = new LibraryUsages(this);
            
        editorPanel.setLayout(new BorderLayout());
        _tabbed.addTab(null,UtAddinArb.getString("DETAILS"), _details);
        _tabbed.addTab(null, UtAddinArb.getString("USAGES"), _usages);
        editorPanel.add(_tabbed, BorderLayout.CENTER);

        // This registration is paired with the removal in close; without that removal the shared
        // reference would keep calling this editor after it is closed.
        UtAddin.getDataTypeConnectionReference().addPropertyChangeListener(
                "dbQualName", providerQualNameListener);
    }

    @Override
    public void close()
    {
        // The listener is removed before the base class closes, so no name change reaches an
        // editor that is partly torn down.
        UtAddin.getDataTypeConnectionReference().removePropertyChangeListener(
                "dbQualName", providerQualNameListener);
        super.close();
    }

    @Override
    public void setDataConnectionQualName(String qualName) {
       super.setDataConnectionQualName(qualName);
       // Pushing the name to the shared reference lets other listeners on "dbQualName" see a
       // connection chosen in this editor.
       UtAddin.getDataTypeConnectionReference().setConnectionQualName(qualName);
    }

    @Override
    protected void commit() throws ObjectUpdateException
    {
        if (null != _details)
        {
            _details.commit();
        }
    }

    @Override
    protected void rollback()
    {
        if (null != _details)
        {
            _details.rollback();
        }
    }

    @Override
    public void updateContent(boolean useEditLock)
    {
        // The useEditLock flag is not used here; both tabs are always refreshed.
        updateContent(true, true);
    }

    /**
     * This lets the panels refresh only their own tab. For example, updateContent(false, true)
     * reloads Usages and leaves Details untouched.
     */
    void updateContent(boolean updateDetails, boolean updateUsages)
    {
        UtDefaultElement elementNode = getElementNode();
        String           id          = elementNode.getId();

        UtLibraryItem.Kind kind = null;

        // Any node that is not startup, teardown or validation falls through to
        // DYNAMIC_VALUE_QUERY. For example, a UtTeardownElement node with id "X" yields a TEARDOWN
        // item for "X".
        if      (elementNode instanceof UtStartupElement)
        {
            kind = UtLibraryItem.Kind.STARTUP;
        }
        else if (elementNode instanceof UtTeardownElement)
        {
            kind = UtLibraryItem.Kind.TEARDOWN;
        }
        else if (elementNode instanceof UtValidationElement)
        {
            kind = UtLibraryItem.Kind.VALIDATION;
        }
        else
        {
            kind = UtLibraryItem.Kind.DYNAMIC_VALUE_QUERY;
        }

        // A new item is built on every call from the node's kind and id, so each panel reloads
        // from that id rather than reusing an earlier item.
        UtLibraryItem item = new UtLibraryItem(kind, id);
        
        if (updateDetails)
        {
            _details.updateUI(item);
        }

        if (updateUsages)
        {
            _usages.updateUI(item);
        }
    }

    @Override
    protected void setHaveEditLock(boolean haveLock)
    {
        // The base class records the lock first, so the Details panel's buttons see the new state
        // when they are toggled.
        super.setHaveEditLock(haveLock);
        
        if (null != _details)
        {
            _details.toggleButtons();
        }
    }
}
