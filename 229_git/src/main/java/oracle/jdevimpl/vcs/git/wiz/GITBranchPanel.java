/*
 * Shows the branches of a remote as a table in a wizard step, so the user can choose which
 * branches an operation uses. The table has a checkbox column, a branch name column and a derived
 * remote-branch column. On forward entry it loads the branches from the traversal context and
 * fills the table; on forward exit it writes the chosen branch map back and stores the table
 * settings. A model listener keeps the _checkedBranches set in step with the checkbox column,
 * which lets the search filter rebuild rows without losing checks. Subclasses supply the hint text
 * and the settings key.
 */
package oracle.jdevimpl.vcs.git.wiz;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import oracle.ide.Ide;
import oracle.ide.controls.JMultiLineLabel;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.ResourceUtils;
import oracle.javatools.ui.search.SearchEvent;
import oracle.javatools.ui.search.SearchField;
import oracle.javatools.ui.search.SearchListener;
import oracle.javatools.ui.table.GenericTable;
import oracle.javatools.ui.table.GenericTablePersistentSettings;
import oracle.jdeveloper.vcs.vop.DisplayProperty;
import oracle.jdevimpl.vcs.git.GITDisplayProperty;
import oracle.jdevimpl.vcs.git.GITUtil;
import oracle.jdevimpl.vcs.git.res.Resource;

import org.netbeans.libs.git.GitBranch;

/**
 * Base class for the panel that displays a list of branches for the 
 * remote repository that was specified.
 */
public abstract class GITBranchPanel extends DefaultTraversablePanel {
    private JMultiLineLabel _hintText = new JMultiLineLabel();
    private GenericTable _table = new GenericTable();
    private JButton _btnSelect = new JButton();
    private JButton _btnDeselect = new JButton();

    private SearchControl _search = new SearchControl();

    /**
     * All remote branch names known to the panel, keyed by name and replaced on each forward
     * entry; it starts empty, so a search before the first entry yields no rows.
     */
    private Map<String, GitBranch> _branches = Collections.emptyMap();
    /**
     * Names whose checkbox is set, including names hidden by the current search filter; it is
     * handed back to the model whenever the rows are rebuilt.
     */
    private Set<String> _checkedBranches = new HashSet<>();
    /**
     * Remote name used to derive column 2 and the values of the map built by getOperationBranches.
     */
    private String _remoteName;

    public GITBranchPanel() {
        init();
        addListeners();
    }
    
    protected abstract String getHintText();
    protected abstract String getBranchPersistKey();

    /**
     * Lays out a three-column grid: on row 0 the hint text fills the first two cells and the
     * search field the third; on row 1 the table spans all three and takes all spare height; on
     * row 2 an empty filler panel pushes the two buttons to the right.
     */
    private void init() {
        Insets ins = new Insets(5,5,5,5);
        _table.setModel(new BranchTableModel(getDisplayProperties()));
        _hintText.setText(getHintText());
        ResourceUtils.resButton(_btnSelect, Resource.get("BRANCH_SELECT_ALL"));
        ResourceUtils.resButton(_btnDeselect, Resource.get("BRANCH_DESELECT_ALL"));

        setLayout(new GridBagLayout());
        add(_hintText,
            new GridBagConstraints(0,0,2,1,1.0,0.0,
                                   GridBagConstraints.WEST,
                                   GridBagConstraints.HORIZONTAL, ins,0,0));
        add(_search.getUI(),
            new GridBagConstraints(2,0,1,1,0.5,0.0,
                                   GridBagConstraints.WEST,
                                   GridBagConstraints.HORIZONTAL, ins,0,0));
        add(new JScrollPane(_table),
            new GridBagConstraints(0,1,3,1,1.0,1.0,
                                   GridBagConstraints.WEST,
                                   GridBagConstraints.BOTH,ins,0,0));
        add(new JPanel(),
            new GridBagConstraints(0,2,1,1,1.0,0.0,
                                   GridBagConstraints.WEST,
                                   GridBagConstraints.HORIZONTAL,ins,0,0));
        add(_btnSelect,
            new GridBagConstraints(1,2,1,1,0.0,0.0,
                                   GridBagConstraints.WEST,
                                   GridBagConstraints.NONE, ins, 0,0));
        add(_btnDeselect,
            new GridBagConstraints(2,2,1,1,0.0,0.0,
                                   GridBagConstraints.WEST,
                                   GridBagConstraints.NONE, ins, 0,0));
    }

    private void addListeners() {
        _btnSelect.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    selectAllBranches(true);
                }
            });

        _btnDeselect.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    selectAllBranches(false);
                }
            });


        // Only edits of the checkbox column (column 0) matter: the row's checkbox and name are
        // read back from the source model, and the name is added to or removed from
        // _checkedBranches. Only the event's first row is examined, so each change is expected to
        // report a single row.
        _table.getModel().addTableModelListener(new TableModelListener() {
                @Override
                public void tableChanged( TableModelEvent e ) {
                    if( e.getColumn() == 0 ) {
                        Boolean inc = (Boolean)((BranchTableModel)e.getSource()).getValueAt(e.getFirstRow(), 0);
                        String branch = (String)((BranchTableModel)e.getSource()).getValueAt(e.getFirstRow(), 1);
                        if (inc) {
                            _checkedBranches.add(branch);
                        } else {
                            _checkedBranches.remove(branch);
                        }
                    }
                }
            });
    }
    
    /**
     * Sets column 0 on every row currently in the model; while a search filter is active, the rows
     * it hides are left as they were.
     */
    private void selectAllBranches(boolean enable) {
        TableModel model = _table.getModel();
        for( int r=0; r <model.getRowCount(); r++ ) {
            model.setValueAt(enable, r, 0);
        }
    }

    @SuppressWarnings("serial")
    private DisplayProperty[] getDisplayProperties() {
        // Three columns: a Boolean checkbox column of width 80, which is the only one with the
        // last argument true, and two String columns of width 200; BranchTableModel computes the
        // third from the name.
        DisplayProperty[] props = {
            new GITDisplayProperty(Resource.get("WZ_BRANCH_COLUMN1"), null, 0, Boolean.FALSE, null, Boolean.class, 80, true),
            new GITDisplayProperty(Resource.get("WZ_BRANCH_COLUMN2"), null, 2, " a very long branch name that may be used in a git operation ", null, String.class, 200, false),
            new GITDisplayProperty(Resource.get("WZ_BRANCH_COLUMN3"), null, 2, " a very long branch name that may be used in a git operation ", null, String.class, 200, false),
        };
        return props;
    }

    @Override
    public void onEntry(TraversableContext dataContext) {
        // Only forward arrival reloads, so coming back from a later page keeps the table, the
        // checks and the filter as the user left them.
        if (dataContext.getDirection() == TraversableContext.FORWARD_TRAVERSAL) {
            _branches = (Map)dataContext.get("git.remote-branches");
            _remoteName = (String)dataContext.get("git.remote-name");
            Map<String, String> activebranch = (Map)dataContext.get("git.use-branches");
            String[] activeBranch = null;
            // An earlier choice is passed on only when git.use-branches holds exactly one entry;
            // with no entry or several, an empty string is passed instead.
            if( activebranch != null && !activebranch.isEmpty() && activebranch.keySet().size() == 1 ) {
                activeBranch = activebranch.keySet().toArray(new String[0]);
            }
            ((BranchTableModel)_table.getModel()).removeAll(); // the rows of an earlier entry (Back, Next) go
            // Cleared before refilling so that names from a previous remote do not linger.
            _checkedBranches.clear();
            ((BranchTableModel)_table.getModel()).addData(_branches.keySet(),
                                                          (activeBranch != null && activeBranch.length>0) ? activeBranch[0] : "",
                                                             Collections.emptyList());
            // Rebuilt from what the model reports as included after addData, so any branch the
            // model checks on its own is tracked too.
            _checkedBranches.addAll(((BranchTableModel)_table.getModel()).getOperationBranches().keySet() );
            _table.setSortColumn(1, true); // sort on the branch name
            // get and set presistent column settings
            Map<String,Object> settings = (Map<String, Object>)Ide.getDTCache().getData(getBranchPersistKey());
            // No cached settings means this key has not been saved yet, so the table keeps its
            // default layout.
            if( settings != null) {
                _table.setPersistentSettings(new GenericTablePersistentSettings(settings) );
            }
        }
    }


    @Override
    public void onExit(TraversableContext dataContext) throws TraversalException {
        // Validation and saving happen only when moving forward; going back needs no chosen
        // branch.
        if (dataContext.getDirection() == TraversableContext.FORWARD_TRAVERSAL) {
            Map<String, String> branches =
                ((BranchTableModel)_table.getModel()).getOperationBranches();
            // With no branch checked, the TraversalException keeps the wizard on this page and
            // carries the WZ_NO_BRANCH message.
            if (branches.isEmpty())
                throw new TraversalException(Resource.get("WZ_NO_BRANCH"), Resource.get("WZ_NO_BRANCH_TITLE"));

            // The map goes from each chosen branch name to
            // GITUtil.getRemoteBranchName(_remoteName, name); onEntry later reads its keys and
            // preselects a branch when there is exactly one.
            dataContext.put("git.use-branches", branches);
            GenericTablePersistentSettings settings =_table.getPersistentSettings();
            Ide.getDTCache().putData( getBranchPersistKey(), settings.toMap() );
        }
    }

    private class BranchTableModel extends GITRemoteBranchTableModel {

        BranchTableModel(DisplayProperty[] properties) {
            super(properties);
        }

        /**
         * Columns 0 and 1 come from the stored row data, and column 2 is computed on each call
         * from the name in column 1; any other column yields a fresh placeholder Object.
         */
        public Object getValueAt( int row, int col ) {
            if( col == 0 ||
                col == 1 ) {
                return super.getValueAt(row,col);
            } else if ( col == 2 ) {
                return getToBranch(row);
            }
            return new Object();
        }

        private String getToBranch(int row) {
           return GITUtil.getRemoteBranchName(_remoteName, (String)getValueAt(row, 1));
        }

        /**
         * Builds a new map from every branch the base model reports as included to its remote
         * branch name under _remoteName; an empty map means no branch is checked.
         */
        Map<String, String> getOperationBranches() {
            Collection<String> incBranch = super.getIncludeBranches();
            Map<String, String> branches = new HashMap<String, String>();
            incBranch.stream().forEach(item -> branches.put(item,
                                                            GITUtil.getRemoteBranchName(_remoteName, item)));
            return branches;
        }
        
        /**
         * Only the derived column 2 may be hidden; the checkbox and name columns always stay
         * visible.
         */
        public boolean canHide(int column) {
            if (column == 2) {
                return true;
            }
            return false;
        }
    }

    private class SearchControl {
        private SearchField _search;

        /**
         * The search field is created on the first request and the same instance is returned
         * afterwards.
         */
        SearchField getUI(){
            if( _search == null )
                initSearch();
            return _search;
        }

        private void initSearch() {
            _search = new SearchField();
            _search.setPrompt(Resource.get("BRANCH_SEARCH"));
            _search.setStyle(SearchField.Style.FILTER);
            _search.addSearchListener( new SearchListener() {
                    public void searchPerformed( SearchEvent se ) {
                        String txt = se.getSearchText();
                        // Clearing the text rebuilds the full list instead of filtering with an
                        // empty string.
                        if (txt.isEmpty()) {
                            restoreTable();
                            return;
                        }
                        filterBranch(txt);
                    }
                    
                    @Override
                    public void searchCategoryChanged( SearchEvent se ) {
                    }
                    
                    // Matching is a case-sensitive substring test on the names in _branches; for
                    // example, the text "fix" keeps "bugfix/1" and "fix-ui" but not "Fix-ui". The
                    // rows are rebuilt from scratch, and _checkedBranches is passed in so that
                    // checks made before filtering carry over.
                    private void filterBranch(String txt) {
                        BranchTableModel model = (BranchTableModel)_table.getModel();
                        Set<String> matching = _branches.keySet().stream().filter( (String item) -> item.contains(txt)).collect(Collectors.toSet());
                        model.removeAll();
                        model.addData(matching, _remoteName, _checkedBranches );
                    }

                    // Rebuilds every row from _branches, again passing _checkedBranches so that
                    // checks survive the round trip through the filter.
                    private void restoreTable() {
                        BranchTableModel model = (BranchTableModel)_table.getModel();
                        model.removeAll();
                        model.addData(_branches.keySet(), _remoteName, _checkedBranches );
                    }
                });
        }
    }
}
