/*
 * Builds the editor for a unit test, with a Details tab and a Results tab, and adds a Debug action
 * to the run and edit actions. init creates both panels as anonymous subclasses whose getToolbar
 * builds the toolbar once and caches it, so editorShown refreshes the same toolbar instances.
 * updateContent reloads the test for a named implementation, optionally releasing the edit lock
 * around the reload and taking it again afterwards. getUtId, getUtiId, getImplName and debug all
 * read the implementation currently shown in Details, so they need init to have run first. Run and
 * debug both swallow a cancelled connection prompt.
 */
package oracle.dbtools.unit_test.editor;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import oracle.dbtools.raptor.controls.CustomTabbedPane;
import oracle.dbtools.raptor.utils.ConnectionCanceledException;
import oracle.dbtools.unit_test.UtAddinArb;
import oracle.dbtools.unit_test.runner.Debugger;
import oracle.dbtools.unit_test.runner.Runner;
import oracle.dbtools.unit_test.testObjects.ObjectUpdateException;
import oracle.dbtools.unit_test.testObjects.UtTest;
import oracle.dbtools.unit_test.testObjects.UtTestImpl;
import oracle.dbtools.unit_test.utils.UiUtils;
import oracle.ide.controls.Toolbar;
import oracle.ide.view.View;

/**
 * Editor for UT Tests.
 */
public class UtTestEditor extends UtEditor
{
    //=========================================================================
    // Private members
    //=========================================================================

    private CustomTabbedPane _tabbed = new CustomTabbedPane();
    /**
     * Stays null until init runs; the id and name getters dereference it without a check.
     */
    private TestDetails      _details;
    private ResultsTreePanel _results;
    
    public String getUtId() {
        // Returns the id of the test implementation currently loaded in the Details panel.
        return _details.getTestImpl().getUtId();
    }
    
    public String getUtiId() {
        return _details.getTestImpl().getUtiId();
    }

    //=========================================================================
    // UtEditor Protected Methods
    //=========================================================================

    @Override
    protected void init()
    {
        //  The _details Panel needs a different toolbar so the buttons can
        //  toggle properly.

        _details = new TestDetails(this)
                       {
                            private static final long serialVersionUID = 1L;
                            // Cache for this panel's toolbar; null until getToolbar is first
                            // called.
                            private Toolbar           _toolbar;

                            @Override
                            public Toolbar getToolbar()
                            {
                                // The toolbar is built only once, so editorShown and later callers
                                // all refresh the same buttons.
                                if (null == _toolbar)
                                {
                                    _toolbar = new Toolbar();
                                    _toolbar.addToggleButton(getPinToggleAction());
                                    _toolbar.add(getRefreshAction());
                                    _toolbar.addSeparator();
                                    // Debug appears only on the Details toolbar, next to Run,
                                    // which is labelled with the RUN_TEST resource string.
                                    _toolbar.add(getDebugAction());
                                    _toolbar.add(getRunAction(UtAddinArb.getString("RUN_TEST")));
                                    _toolbar.addSeparator();
                                    // Edit, Commit and Rollback are left off the Results toolbar.
                                    _toolbar.add(getEditAction());
                                    _toolbar.add(getCommitAction());
                                    _toolbar.add(getRollbackAction());

                                    addConnectionCombo(_toolbar);

                                    View.updateToolbarActions(_toolbar);
                                    // The "TestDetails" prefix keeps these button names apart from
                                    // the "TestResults" ones.
                                    UiUtils.nameButtonsForQA(_toolbar, "TestDetails");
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
                                    _toolbar.add(getRunAction(UtAddinArb.getString("RUN_TEST")));
                                    
                                    addConnectionCombo(_toolbar);

                                    View.updateToolbarActions(_toolbar);
                                    UiUtils.nameButtonsForQA(_toolbar, "TestResults");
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
        // Calling getToolbar also builds a toolbar on first use before its enabled states are
        // refreshed.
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
        // The implementation name is read from Details before the reload, so the same
        // implementation stays selected afterwards.
        updateContent(getImplName(), useEditLock);
    }

    public String getImplName() {
        // Reads the implementation name from the Details panel, so it works only after init.
        return _details.getTestImpl().getName();
    }
    
    public void updateContent(String implName, boolean useEditLock)
    {
        //  Release the edit lock while the content is reloaded.

        if (useEditLock)
        {
            releaseEditLock();
        }
        
        // A new UtTest is built from the element id, so both tabs reload from that id rather than
        // from a test object kept between calls.
        UtTest  test   = new UtTest(getElementId());
        _details.updateUI(test, implName);
        _results.updateUI(test);
        
        //  Lock up the editor again.

        if (useEditLock)
        {
            obtainEditLock();
        }

        // Lock state and content may both have changed, so the toolbar enabled states are
        // refreshed last.
        editorShown();
    }

    @Override
    protected void run(String connectionName)
    {
        try
        {
            // If the connection prompt is cancelled, the empty catch below ends the run and the
            // Results tab is not selected.
            Runner runner = new Runner(connectionName);

            runner.executeTest(new UtTest(getElementId()), null, true, true);

            // The Results tab is brought forward only after executeTest returns.
            int panelIndex = _tabbed.getPanelIndex(_results);
            _tabbed.setSelectedIndex(panelIndex);
        }
        catch (ConnectionCanceledException e) {}
    }

    @Override
    protected void debug(String connectionName)
    {
        // Debugging targets the single implementation shown in Details, not the whole test that
        // run executes.
        UtTestImpl testImpl = _details.getTestImpl();

        try
        {
            // A cancelled connection prompt ends the debug session quietly.
            Debugger debugger = new Debugger(connectionName);

            debugger.debugImpl(testImpl);
        }
        catch (ConnectionCanceledException e) {}
    }

    @Override
    protected void setHaveEditLock(boolean haveLock)
    {
        super.setHaveEditLock(haveLock);
        
        if (null != _details)
        {
            // haveEditLock() is read after the base class stores the new value, so Details is
            // editable exactly when the lock is held.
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
