/*
 * Builds the editor for a test suite, with a Details tab and a Results tab, and gives each tab its
 * own toolbar. init creates the two panels as anonymous subclasses whose getToolbar builds the
 * toolbar on the first call and caches it. Because of that cache, editorShown refreshes the action
 * state of the same toolbar instances the panels show. updateContent and run each build a new
 * UtSuite from the element id; run executes it through a Runner and then brings the Results tab
 * forward. Commit, rollback, edit-lock and stop-editing calls reach only the Details panel.
 */
package oracle.dbtools.unit_test.editor;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import oracle.dbtools.raptor.controls.CustomTabbedPane;
import oracle.dbtools.raptor.utils.ConnectionCanceledException;
import oracle.dbtools.unit_test.UtAddinArb;
import oracle.dbtools.unit_test.runner.Runner;
import oracle.dbtools.unit_test.testObjects.ObjectUpdateException;
import oracle.dbtools.unit_test.testObjects.UtSuite;
import oracle.dbtools.unit_test.utils.UiUtils;
import oracle.ide.controls.Toolbar;
import oracle.ide.view.View;

/**
 *  Editor for UT Suites.
 */
public class UtSuiteEditor extends UtEditor
{
    //=========================================================================
    // Private members
    //=========================================================================

    private CustomTabbedPane _tabbed  = new CustomTabbedPane();
    /**
     * Stays null until init runs; the null checks in commit, rollback, setHaveEditLock and
     * stopEditing rely on this.
     */
    private SuiteDetails     _details;
    private ResultsTreePanel _results;

    //=========================================================================
    // UtEditor Protected Methods
    //=========================================================================

    @Override
    protected void init()
    {
        //  The _details Panel needs a different toolbar so the buttons can
        //  toggle properly.

        _details = new SuiteDetails(this)
                       {
                            // Cache for this panel's toolbar; null until getToolbar is first
                            // called.
                            private static final long serialVersionUID = 1L;
                            private Toolbar           _toolbar;

                            @Override
                            public Toolbar getToolbar()
                            {
                                // The toolbar is built only once, so every later caller, including
                                // editorShown, works on the same buttons.
                                if (null == _toolbar)
                                {
                                    _toolbar = new Toolbar();
                                    _toolbar.addToggleButton(getPinToggleAction());
                                    _toolbar.add(getRefreshAction());
                                    _toolbar.addSeparator();
                                    // The Run action on this toolbar is labelled with the
                                    // RUN_SUITE resource string.
                                    _toolbar.add(getRunAction(UtAddinArb.getString("RUN_SUITE")));
                                    _toolbar.addSeparator();
                                    // Edit, Commit and Rollback appear only on the Details
                                    // toolbar; the Results toolbar leaves them out.
                                    _toolbar.add(getEditAction());
                                    _toolbar.add(getCommitAction());
                                    _toolbar.add(getRollbackAction());

                                    addConnectionCombo(_toolbar);

                                    // This sets the initial enabled state of each action once the
                                    // toolbar is assembled.
                                    View.updateToolbarActions(_toolbar);
                                    // The "SuiteDetails" prefix keeps these button names apart
                                    // from those on the Results toolbar.
                                    UiUtils.nameButtonsForQA(_toolbar, "SuiteDetails");
                                }

                                return _toolbar;
                            }
                       };

        //  The _results panel needs a different toolbar.

        _results = new ResultsTreePanel()
                       {
                            private static final long serialVersionUID = 1L;
                            private Toolbar           _toolbar;

                            @Override
                            protected Toolbar getToolbar()
                            {
                                if (null == _toolbar)
                                {
                                    // The Results toolbar has only pin, refresh, run and the
                                    // connection combo.
                                    _toolbar = new Toolbar();
                                    _toolbar.addToggleButton(getPinToggleAction());
                                    _toolbar.add(getRefreshAction());
                                    _toolbar.addSeparator();
                                    _toolbar.add(getRunAction(UtAddinArb.getString("RUN_SUITE")));

                                    addConnectionCombo(_toolbar);
                                
                                    View.updateToolbarActions(_toolbar);
                                    UiUtils.nameButtonsForQA(_toolbar, "SuiteResults");
                                }

                                return _toolbar;
                            }
                       };

        JPanel editorPanel = getEditorPanel();
        
        editorPanel.setLayout(new BorderLayout());
        _tabbed.addTab(null, UtAddinArb.getString("DETAILS"), _details);
        _tabbed.addTab(null, UtAddinArb.getString("RESULTS"), _results);
        editorPanel.add(_tabbed, BorderLayout.CENTER);
    }

    @Override
    public void editorShown()
    {
        // Calling getToolbar here also builds a toolbar that has not been built yet, and then
        // refreshes its enabled states.
        View.updateToolbarActions(_details.getToolbar());
        View.updateToolbarActions(_results.getToolbar());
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
        // The useEditLock flag is not used; both tabs reload from a new suite built from the
        // element id.
        UtSuite suite = new UtSuite(getElementId());

        _details.updateUI(suite);
        _results.updateUI(suite);
    }

    @Override
    protected void run(String connectionName)
    {
        try
        {
            // If the connection prompt is cancelled, the empty catch below ends the run quietly
            // and the selected tab does not change.
            Runner runner = new Runner(connectionName);

            runner.executeSuite(new UtSuite(getElementId()), null, true, true);

            // The Results tab is selected only after executeSuite returns.
            int panelIndex = _tabbed.getPanelIndex(_results);
            _tabbed.setSelectedIndex(panelIndex);
        }
        catch (ConnectionCanceledException e) {}
    }

    @Override
    protected void setHaveEditLock(boolean haveLock)
    {
        super.setHaveEditLock(haveLock);
        
        if (null != _details)
        {
            // haveEditLock() is read after the base class has stored the new value, so Details
            // becomes editable exactly when the lock is held.
            _details.setEditable(haveEditLock());
        }
    }

    @Override
    protected void stopEditing()
    {
        if (null != _details)
        {
            // The Details panel ends its own in-progress edit before the base class handles the
            // stop.
            _details.stopEditing();
        }

        super.stopEditing();
    }
}
