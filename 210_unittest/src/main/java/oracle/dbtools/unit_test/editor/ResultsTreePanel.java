package oracle.dbtools.unit_test.editor;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import oracle.dbtools.unit_test.testObjects.UtSuite;
import oracle.dbtools.unit_test.testObjects.UtTest;
import oracle.ide.controls.JTreeTable;
import oracle.ide.controls.Toolbar;

/**
 * The Results tab of a test or suite editor: the runs of the test or suite from the repository as
 * a tree table (run, status, duration, message), under the editor's tool bar.
 */
public class ResultsTreePanel extends JPanel {
    private static final long serialVersionUID = 1L;

    private final ResultsTreeTableModel _model = new ResultsTreeTableModel();

    public ResultsTreePanel() {
        super(new BorderLayout());
        JTreeTable table = new JTreeTable(_model);
        table.getColumnModel().getColumn(0).setPreferredWidth(320); // a run's name and time read whole (the columns were of one width)
        add(new JScrollPane(table), BorderLayout.CENTER);
    }

    /** The tool bar of the tab (the editor gives one); shown above the results. */
    protected Toolbar getToolbar() {
        return null;
    }

    @Override
    public void addNotify() {
        super.addNotify();
        Toolbar bar = getToolbar();
        if (bar != null && bar.getParent() != this) {
            add(bar, BorderLayout.NORTH);
        }
    }

    public void updateUI(UtTest test) {
        _model.updateContent(test);
    }

    public void updateUI(UtSuite suite) {
        _model.updateContent(suite);
    }
}
