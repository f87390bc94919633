/*
 * Dialog that offers Oracle tables not yet chosen or cached, so the user can pick tables for a
 * cache group. The table list comes from CGCPanel.theDialog as two parallel arrays of owners and
 * names, where an empty owner reuses the previous row's owner. getTables hands over the selected
 * names and removes them from the list, and putTable returns a name to it. _tablesAdded remembers
 * what was handed over, so reloads hide it. Reloads filter out system tables with a regex and fill
 * the list model from a SwingWorker. A generation counter drops additions that belong to an older
 * reload.
 */
package oracle.dbtools.raptor.timesten.dialogs.cache;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.dialogs.connection.MessageIndeterminateProgressMonitor;
import oracle.dbtools.raptor.utils.DBObject;

/**
 * Listens to its own list selection, mouse clicks and the owner-filter checkbox.
 */
public class CGCOraTablesDialog extends JEWTDialog implements ListSelectionListener, MouseListener, ItemListener {

    /**
     * Element 0 holds the owners and element 1 the table names, as parallel String arrays.
     */
    Object[] _tables;

    DBObject _dbObject;

    JList _dataList;

    DefaultListModel _model;

    /**
     * Full names already returned by getTables. Reloads skip them until putTable or a clearing
     * reload removes them.
     */
    HashSet _tablesAdded = new HashSet();

    /**
     * Incremented on every reload. A queued model addition is applied only if it still matches the
     * current value.
     */
    private int _loadGeneration = 0;

    boolean _showAlltables = false;

    JPanel content;

    /**
     * While null, the list allows single selection only.
     */
    String _rootTable;

    String[] _childTables;

    /**
     * The first fill lists every table without owner or pattern filtering, which are applied only
     * in reInitTableList. For example, owners {"HR", ""} with names {A, B} give HR.A and HR.B.
     * With no tables, a message is shown and OK stays disabled.
     */
    CGCOraTablesDialog(Dialog d, String title, DBObject dbObject) {
        super(d, title, 3);
        _dbObject = dbObject;
        _rootTable = null;
        _childTables = null;
        initTableList();
        String defaultPrefix = CGCPanel.theDialog.getDefaultOwner();
        content = new JPanel(new BorderLayout());
        if (_tables != null && _tables.length > 0) {
            String[] s = (String[])_tables[0];
            String[] t = (String[])_tables[1];
            _model = new DefaultListModel();
            for (int i = 0; i < t.length; i++) {
                String sss = s[i];
                if (sss.length() > 0) {
                    defaultPrefix = sss;
                }
                _model.add(i, defaultPrefix + "." + t[i]);
            }
            _dataList = new JList(_model);
            _dataList.getSelectionModel().addListSelectionListener(this);
            _dataList.setVisibleRowCount(28);
            _dataList.addMouseListener(this);
            JScrollPane pane = new JScrollPane(_dataList);
            content.add(pane, BorderLayout.CENTER);
            JCheckBox userOnly = new JCheckBox(Messages.getString("CGCOraTablesDialog.showOnlyMyTables"), true);
            userOnly.addItemListener(this);
            content.add(userOnly, BorderLayout.PAGE_END);
            setOKButtonEnabled(true);
        } else {
            String text = "<html><body><b><br>" + Messages.getString("CGCOraTablesDialog.failedToRetriveAnyTablesFromOracle") + "</b><br><br></body></html>";
            JLabel label = new JLabel(text);
            content.add(label);
            setOKButtonEnabled(false);
        }
        setContent(content);
        setSize(600, 300);
        pack();
        setPreferredSize(content.getPreferredSize());
    }

    /**
     * OK remains disabled until valueChanged sees a selection.
     */
    void initTableList() {
        _tables = CGCPanel.theDialog.getTableList();
        setOKButtonEnabled(false);
    }

    void reInitTableList() {
        reInitTableList(true);
    }

    /**
     * Passing false keeps the tables already handed over hidden, which is how the checkbox reload
     * works. Resetting _rootTable returns the list to single selection.
     */
    void reInitTableList(boolean clearBool) {
        if (clearBool) {
            _tablesAdded.clear();
        }
        initTableList();
        if (_tables != null && _tables.length > 0) {
            _model.removeAllElements();
            String user = _dbObject.getDictionary().get("OBJECT_OWNER").toString();
            String gridName = CGCPanel.getGridName(_dbObject);

            // system and internal tables that are never offered
            StringBuffer pat = new StringBuffer(128);
            // Top-level alternatives are MLOG$, RUPD$_, recycle-bin BIN$ names and names of the
            // form FT_nn_ or TT_nn_ followed by one of the listed suffixes. The user and grid CG
            // suffixes are inside that FT_/TT_ group. An example is TT_07_AGENT_STATUS. matches()
            // in addTables requires the whole name to match.
            pat.append("^MLOG\\$.+");
            pat.append("|^RUPD\\$_.+");
            pat.append("|^BIN\\$_.+==\\$\\d+$");
            pat.append("|^[FT]T_\\d\\d_(");
            pat.append("\\d*_[LT]");
            pat.append("|AGENT_STATUS");
            pat.append("|AR_PARAMS");
            pat.append("|CACHE_STATS");
            pat.append("|DATABASES");
            pat.append("|DB_PARAMS");
            pat.append("|DDL_L");
            pat.append("|DDL_TRACKING");
            pat.append("|SYNC_OBJS");
            pat.append("|USER_COUNT");
            pat.append("|REPPEERS");
            pat.append("|REPACTIVESTANDBY");
            // The grid name is inserted into the regex unescaped, so regex
            // metacharacters in it would change the pattern.
            pat.append("|" + Pattern.quote(user) + "__\\d*CG(");
            pat.append("GROUPDEFS");
            pat.append("|NODEID");
            pat.append("|NODEINFO");
            pat.append(")");
            if (gridName != null) {
                pat.append("|" + gridName + "_\\d*CG(");
                pat.append("GROUPDEFS");
                pat.append("|NODEID");
                pat.append("|NODEINFO");
                pat.append(")");
            }
            pat.append(")$");
            Pattern p = Pattern.compile(pat.toString());
            addTables(p, user);

            // The worker fills the model afterwards on the event thread, so the list can still be
            // growing when this returns.
            _dataList.setModel(_model);
        }
        _rootTable = null;
    }

    // fill the list with tables not yet added or cached, skipping those matching the pattern
    private void addTables(final Pattern _p, final String prefix) {
        // Shows a wait dialog during the scan. The worker uses a copy of _tablesAdded and a fixed
        // generation number taken here.
        final MessageIndeterminateProgressMonitor guiWaitDialog = new MessageIndeterminateProgressMonitor(content,
            Messages.getString("TimesTen.common.pleaseWait"), "", null);
        final int generation = ++_loadGeneration;
        final HashSet added = new HashSet(_tablesAdded);
        final String defaultOwner = CGCPanel.theDialog.getDefaultOwner();
        SwingWorker worker = new SwingWorker() {
            @Override
            public Object doInBackground() {
                final String[] s = (String[])CGCOraTablesDialog.this._tables[0];
                final String[] t = (String[])CGCOraTablesDialog.this._tables[1];
                guiWaitDialog.updateMessage(Messages.getString("CGCOraTablesDialog.loadOracleTables"));
                guiWaitDialog.setDetailsTextAreaActivated(false);
                guiWaitDialog.display();
                String owner = defaultOwner;
                for (int i = 0; i < s.length; i++) {
                    if (s[i].length() > 0) {
                        owner = s[i];
                    }
                    // Unless all tables are shown, only rows whose owner entry equals prefix are
                    // considered.
                    if (_showAlltables || prefix.compareTo(s[i]) == 0) {
                        final String tab = t[i];
                        Matcher m = _p.matcher(tab);
                        final String fullName = owner + "." + tab;
                        if (!m.matches()) {
                            if (!added.contains(fullName)) {
                                // Tables that already belong to a cache group are not offered.
                                if (CGCPanel.theDialog.getTablesCG(fullName) == null) {
                                    SwingUtilities.invokeLater(new Runnable() {
                                        public void run() {
                                            if (generation == _loadGeneration) {
                                                _model.addElement(fullName);
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    }
                }
                return null;
            }

            @Override
            protected void done() {
                guiWaitDialog.close();
            }
        };
        worker.execute();
    }

    /**
     * Returns null when the dialog was cancelled or nothing is selected. The stack holds indexes
     * in ascending order, so popping removes the highest index first and the indexes still waiting
     * stay valid. The result is therefore in descending list order, and each name is recorded in
     * _tablesAdded.
     */
    String[] getTables() {
        if (isCancelled()) {
            return null;
        }
        if (_itemsSelected == null) {
            return null;
        }
        if (_itemsSelected.empty()) {
            return null;
        }
        int n = _itemsSelected.size();
        String[] result = new String[n];
        for (int i = 0; i < n; i++) {
            int nn = this._itemsSelected.pop().intValue();
            String s = _model.elementAt(nn).toString();
            _model.removeElementAt(nn);
            result[i] = s;
            _tablesAdded.add(s);

        }
        return result;
    }

    /**
     * Adds s back and rebuilds the model sorted, with duplicates merged by the set. When only the
     * user's tables are shown, other owners' entries are dropped from the model. Every name put
     * back is removed from _tablesAdded, so later reloads offer it again.
     */
    void putTable(String s) {
        if (s == null) {
            return;
        }
        HashSet ss = new HashSet();
        ss.add(s);

        String user = _dbObject.getDictionary().get("OBJECT_OWNER").toString() + ".";
        Enumeration<String> _iterator = _model.elements();
        while (_iterator.hasMoreElements()) {
            String e = _iterator.nextElement();
            if (_showAlltables || e.startsWith(user)) {
                ss.add(e);
            }
        }
        Object[] sa = ss.toArray(new Object[ss.size()]);
        Arrays.sort(sa);
        _model.removeAllElements();
        for (int i = 0; i < sa.length; i++) {
            Object o = sa[i];
            _model.addElement(o);
            _tablesAdded.remove(o);
        }
    }

    Stack<Integer> _itemsSelected = null;

    @SuppressWarnings("unchecked")
    public void valueChanged(ListSelectionEvent e) {
        ListSelectionModel lsm = (ListSelectionModel)e.getSource();
        int first = e.getFirstIndex();
        int last = e.getLastIndex();
        if (e.getValueIsAdjusting() == true) {
            return;
        }
        setOKButtonEnabled(!lsm.isSelectionEmpty());
        if (!lsm.isSelectionEmpty()) {
            // single selection until a root table is chosen
            if (_rootTable == null) {
                lsm.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            } else {
                lsm.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            }
            // Element of the list were selected;
            // find out which ones and remember them.
            int minIndex = lsm.getMinSelectionIndex();
            int maxIndex = lsm.getMaxSelectionIndex();
            int iRow = -1;
            _itemsSelected = new Stack<Integer>();
            for (int i = minIndex; i <= maxIndex; i++) {
                if (lsm.isSelectedIndex(i)) {
                    iRow = i;
                    _itemsSelected.push(new Integer(iRow));
                }
            }
        }
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    /**
     * In single-selection mode a double click ends the dialog, leaving _itemsSelected as set by
     * the preceding click.
     */
    public void mouseClicked(MouseEvent e) {
        int re = e.getClickCount();
        if (re == 2 && _dataList.getSelectionMode() == ListSelectionModel.SINGLE_SELECTION) {
            e.consume();
            closeDialog(false);
        }
    }

    /**
     * A checked box means only the connected user's tables and an unchecked box means all tables.
     * The reload keeps _tablesAdded.
     */
    public void itemStateChanged(ItemEvent e) {
        Object obj = e.getSource();
        boolean change = e.getStateChange() == ItemEvent.SELECTED;
        _showAlltables = !change;
        reInitTableList(false);
    }

}
