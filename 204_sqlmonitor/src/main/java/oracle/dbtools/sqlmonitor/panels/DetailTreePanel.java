/*
 * Builds the Swing view of one monitored SQL execution, identified by SQL id, session id and
 * serial, on top of a DetailTreeModel created from the given connection. The constructor calls
 * init, which creates the model and wraps it in a JTreeTable whose columns get custom renderers.
 * init then fully expands the tree and applies stored or default column widths. The grid has three
 * header panels in row 0: execution overview, session user and read-only SQL text. The scrolling
 * tree table fills row 1 across all three columns. The renderers parse slash-separated cell
 * strings into tooltips and gauges, and refresh delegates to the model.
 */
package oracle.dbtools.sqlmonitor.panels;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.sql.Connection;
import java.text.MessageFormat;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

import oracle.dbtools.raptor.phighlight.HighlightEditorPlugin;
import oracle.dbtools.sqlmonitor.SqlMonitorArb;
import oracle.dbtools.sqlmonitor.editor.SqlMonitorEditor;
import oracle.dbtools.sqlmonitor.models.DetailTreeModel;
import oracle.dbtools.sqlmonitor.models.TabColumnInfo;
import oracle.dbtools.sqlmonitor.nodes.DetailTreeNode;
import oracle.dss.gauge.Gauge;
import oracle.ide.Ide;
import oracle.ide.ceditor.keymap.EditorFactory;
import oracle.ide.controls.JTreeTable;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.editor.BasicDocument;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.gutter.LineGutterPlugin;

/**
 * The Detail Tree Panel has 4 components. The upper three are detail panels that
 * do not scroll; the fourth component, which scrolls, is the tree.
 * <ul>
 * <li> Overview Panel </li>
 * <li> User Panel     </li>
 * <li> SQL Panel      </li>
 * <li> Tree Panel     </li>
 * </ul>
 */
public class DetailTreePanel extends JPanel {

  private static final long serialVersionUID = 1L;
    /**
     * Tree table over mdl, created in init; NodeRenderer and the column setup below read it, so it
     * must exist before either runs.
     */
    public JTreeTable tbl;
    public String _sqlId;
    public int _sessionId;
    public int _sessionSerial;
    private Connection _conn;
    /**
     * Model built once in init; every header label and the hidden XML dialog read its public
     * fields.
     */
    public DetailTreeModel mdl;
    SqlMonitorEditor _editor = null;

    /**
     * init runs inside the constructor, so the model, tree table and all child panels exist as
     * soon as construction returns.
     */
    public DetailTreePanel(Connection conn, String sqlId, int sessionId, int sessionSerial) {
        _sqlId = sqlId;
        _sessionId = sessionId;
        _sessionSerial = sessionSerial;
        _conn = conn;
        init();
    }

    public DetailTreeModel getModel() {
        return mdl;
    }

    private void init() {
        // The model must be created first: the table, the column loop and all three header panels
        // read from it.
        mdl = new DetailTreeModel(_conn, _sqlId, _sessionId, _sessionSerial);
        tbl = new JTreeTable(mdl);
        tbl.setAutoResizeMode(JTreeTable.AUTO_RESIZE_ALL_COLUMNS);
        tbl.setCellSelectionEnabled(true);
        tbl.setColumnSelectionAllowed(true);
        tbl.setRowSelectionAllowed(true);
        // The tree table goes in a scroll pane, which is the only part of this panel that scrolls.
        final JScrollPane pane = new JScrollPane(tbl);
        // Ctrl + release on the scroll pane shows the raw XML report
        pane.addMouseListener(new MouseListener() {

            @Override
            public void mouseClicked(MouseEvent e) {
            }

            @Override
            public void mouseEntered(MouseEvent e) {
            }

            @Override
            public void mouseExited(MouseEvent e) {
            }

            @Override
            public void mousePressed(MouseEvent e) {
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                // Exact equality with CTRL_DOWN_MASK means the dialog opens only when Ctrl is the
                // sole modifier held; Ctrl+Shift, for example, does nothing.
                if (e.getModifiersEx() == InputEvent.CTRL_DOWN_MASK ) {
                    // Shows the model's _xml text in an information dialog, wrapped in a scrolling
                    // text area so long reports stay readable.
                    MessageDialog.information(Ide.getMainWindow(), new JScrollPane(new JTextArea( mdl._xml)), SqlMonitorArb.getString("XML_DIALOG_TITLE"), null);
                }
            }
        });

        pane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        pane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        pane.setSize(200, 300);
        // Starts at 1, so column 0, the tree column, keeps the renderer the JTreeTable gives it.
        for (int c = 1; c < tbl.getColumnModel().getColumnCount(); c++) {
            TableColumn tc = tbl.getColumnModel().getColumn(c);
            switch (c) {
                // Column 4 holds "time/start/end" strings and column 9 holds "cpu/total/percent"
                // strings; both are drawn as gauges instead of text.
                case 4:
                    tc.setCellRenderer(timeLineRenderer);
                    break;
                case 9:
                    tc.setCellRenderer(cpuRenderer);
                    break;
                // Column 10 is deliberately left with the table's default renderer; every other
                // non-tree column uses the shared CellRenderer.
                case 10:
                    break;
                default:
                    tc.setCellRenderer(cellRenderer);
                    break;

            }
        }


        JTree tree = tbl.getTree();

        // NodeRenderer supplies the per-node icon, colour and tooltip.
        tree.setShowsRootHandles(true);

        NodeRenderer nr = new NodeRenderer();
        tree.setCellRenderer(nr);
        tree.setShowsRootHandles(true);

        // The pane and its viewport take the table's background, so the area below the last row
        // matches the rows.
        Color tblbg = tbl.getBackground();
        pane.setBackground(tblbg);
        pane.getViewport().setBackground(tblbg);
        this.setLayout(new GridBagLayout());
        // Expansion happens after the renderers are set and before widths are applied, so every
        // row of the loaded plan is visible from the start.
        expandTree();
        initColumnWidths();

        // Row 0 has weighty 0.1 and the tree row has 1.0, so most of the extra vertical space goes
        // to the tree; the overview keeps its natural size (fill NONE).
        JPanel _overviewPanel = getOverviewPanel();
        this.add(_overviewPanel, new GridBagConstraints(0, 0, 1, 1, 0.0, .1,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));

        // UserPanel
        if (mdl._osuser != null) {
            // The user panel is built only when the model has an OS user.
            JPanel _panelUser = getUserPanel();
            this.add(_panelUser, new GridBagConstraints(1, 0, 1, 1, 0.0, .1,
                    GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
        }
        else {
            // placeholder
            JLabel lab = new JLabel();
            // The empty label keeps a component in grid column 1, so the layout has the same three
            // header cells whether or not user data exists.
            this.add(lab, new GridBagConstraints(1, 0, 1, 1, 0.0, .1,
                    GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
        }

        JPanel _panelSql = getSqlPanel();
        // Make the two panel the same size
        _panelSql.setSize(_overviewPanel.getSize());
        // Copying the overview's preferred size makes the SQL editor no taller than the overview
        // box, instead of growing to fit the whole statement.
        _panelSql.setPreferredSize(_overviewPanel.getPreferredSize());

        // Only the SQL panel has weightx 1.0 in row 0, so it takes all extra width. The tree pane
        // below spans three columns with weight 1.0 in both directions.
        this.add(_panelSql, new GridBagConstraints(2, 0, 1, 1, 1.0, .1,
                GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 10, 0, 10), 0, 0));

        // Tree
        this.add(pane, new GridBagConstraints(0, 1, 3, 1, 1.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 10, 0, 10), 0, 0));
    }

    /**
     * A read-only editor panel showing the monitored SQL text
     * @return the SQL panel
     */
    private JPanel getSqlPanel() {
        // Builds a read-only editor holding mdl.sql, with a line-number gutter and syntax
        // highlighting plugins, inside a scroll pane that always shows both bars.
        JPanel _pnlSQL = new JPanel();

        BasicEditorPane c_sqlPreviewArea = EditorFactory.createIdeEditorPane();
        c_sqlPreviewArea.setText("");
        // The document is replaced before the real text is set; text set on the earlier document
        // would be lost when setDocument swaps it out.
        c_sqlPreviewArea.setDocument(new BasicDocument("foo.plsql"));
        // Set a gutter for line numbering
        LineGutterPlugin lgp = new LineGutterPlugin();
        HighlightEditorPlugin pg = new HighlightEditorPlugin();
        c_sqlPreviewArea.installPlugin(lgp);
        c_sqlPreviewArea.installPlugin(pg);
        // The SQL text goes in after the gutter and highlighter are installed.
        c_sqlPreviewArea.setText(mdl.sql);

        // Editing is turned off only after setText, since the text is loaded through the editor
        // itself.
        c_sqlPreviewArea.setEditable(false);
        // ScrollPane containing the editor
        JScrollPane sp = new JScrollPane(c_sqlPreviewArea, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
        // set the line numbering
        sp.setRowHeaderView(lgp);
        // Same panel object under a second name; the scroll pane fills it completely with no
        // insets.
        JPanel _ppnlSQL = _pnlSQL;
        _ppnlSQL.setLayout(new GridBagLayout());
        _ppnlSQL.add(sp, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        return _pnlSQL;
    }


    /**
     * user panel  (display session user information in a two column layout)
     * @return the user panel
     */
    private JPanel getUserPanel() {
        // Lays out seven caption/value rows, with each caption right-aligned in column 0 and its
        // value left-aligned in column 1, five pixels further right.
        JPanel _pnlUser = new JPanel();
        int row = 0;
        _pnlUser.setLayout(new GridBagLayout());
        TitledBorder tb =
            BorderFactory.createTitledBorder(BorderFactory.createRaisedBevelBorder(), SqlMonitorArb.getString("USER"));
        tb.setTitlePosition(TitledBorder.ABOVE_TOP);
        _pnlUser.setBorder(tb);

        _pnlUser.add(new JLabel(SqlMonitorArb.getString("USER_NAME")), new GridBagConstraints(0, row, 1, 1, 1.0, 1.0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        // A null model field gives a label with no text here.
        JLabel n = new JLabel(mdl._user);
        Font f = n.getFont();
        // OR-ing BOLD into the existing style keeps any italic the look and feel already uses,
        // while making each value bold.
        Font deFont = f.deriveFont(f.getStyle() | Font.BOLD);
        n.setFont(deFont);
        _pnlUser.add(n, new GridBagConstraints(1, row, 1, 1, 1.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        ++row;

        _pnlUser.add(new JLabel(SqlMonitorArb.getString("OS_USER")), new GridBagConstraints(0, row, 1, 1, 1.0, 1.0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        n = new JLabel(mdl._osuser);
        f = n.getFont();
        deFont = f.deriveFont(f.getStyle() | Font.BOLD);
        n.setFont(deFont);
        _pnlUser.add(n, new GridBagConstraints(1, row, 1, 1, 1.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        ++row;

        _pnlUser.add(new JLabel(SqlMonitorArb.getString("PROCESS")), new GridBagConstraints(0, row, 1, 1, 1.0, 1.0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        n = new JLabel(mdl._process);
        f = n.getFont();
        deFont = f.deriveFont(f.getStyle() | Font.BOLD);
        n.setFont(deFont);
        _pnlUser.add(n, new GridBagConstraints(1, row, 1, 1, 1.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        ++row;

        _pnlUser.add(new JLabel(SqlMonitorArb.getString("MACHINE")), new GridBagConstraints(0, row, 1, 1, 1.0, 1.0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        n = new JLabel(mdl._machine);
        f = n.getFont();
        deFont = f.deriveFont(f.getStyle() | Font.BOLD);
        n.setFont(deFont);
        _pnlUser.add(n, new GridBagConstraints(1, row, 1, 1, 1.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        ++row;

        _pnlUser.add(new JLabel(SqlMonitorArb.getString("PROGRAM")), new GridBagConstraints(0, row, 1, 1, 1.0, 1.0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        // Program goes through String.valueOf, unlike the other fields, so a null program shows as
        // the text "null" rather than blank.
        n = new JLabel(String.valueOf(mdl._program));
        f = n.getFont();
        deFont = f.deriveFont(f.getStyle() | Font.BOLD);
        n.setFont(deFont);
        _pnlUser.add(n, new GridBagConstraints(1, row, 1, 1, 1.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        ++row;

        // Module
        _pnlUser.add(new JLabel(SqlMonitorArb.getString("MODULE")), new GridBagConstraints(0, row, 1, 1, 1.0, 1.0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        n = new JLabel(mdl._module);
        f = n.getFont();
        deFont = f.deriveFont(f.getStyle() | Font.BOLD);
        n.setFont(deFont);
        _pnlUser.add(n, new GridBagConstraints(1, row, 1, 1, 1.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        ++row;

        // Client Info
        _pnlUser.add(new JLabel(SqlMonitorArb.getString("CLIENT_INFO")), new GridBagConstraints(0, row, 1, 1, 1.0, 1.0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        n = new JLabel(mdl._client);
        f = n.getFont();
        deFont = f.deriveFont(f.getStyle() | Font.BOLD);
        n.setFont(deFont);
        _pnlUser.add(n, new GridBagConstraints(1, row, 1, 1, 1.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        // The row counter ends at 6, giving seven rows: user, OS user, process, machine, program,
        // module and client info.
        return _pnlUser;
    }


    /**
     * overview panel  (display SQL information in a two column layout SQL_ID :status)
     * @return the overview panel
     */
    private JPanel getOverviewPanel() {
        // Same caption/value layout as the user panel, with seven rows: SQL id, start, last
        // refresh, execution id, session, fetch count and status.
        JPanel _pnlOverview = new JPanel();
        int row = 0;
        _pnlOverview.setLayout(new GridBagLayout());
        TitledBorder tb =
            BorderFactory.createTitledBorder(BorderFactory.createRaisedBevelBorder(), SqlMonitorArb.getString("OVERVIEW"));
        tb.setTitlePosition(TitledBorder.ABOVE_TOP);
        _pnlOverview.setBorder(tb);

        _pnlOverview.add(new JLabel(SqlMonitorArb.getString("SQL_ID")), new GridBagConstraints(0, row, 1, 1, 1.0, 1.0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        JLabel n = new JLabel(mdl._sqlId);
        Font f = n.getFont();
        Font deFont = f.deriveFont(f.getStyle() | Font.BOLD);
        n.setFont(deFont);
        _pnlOverview.add(n, new GridBagConstraints(1, row, 1, 1, 1.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        ++row;

        _pnlOverview.add(new JLabel(SqlMonitorArb.getString("START")), new GridBagConstraints(0, row, 1, 1, 1.0, 1.0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        n = new JLabel(mdl.execution_started);
        f = n.getFont();
        deFont = f.deriveFont(f.getStyle() | Font.BOLD);
        n.setFont(deFont);
        _pnlOverview.add(n, new GridBagConstraints(1, row, 1, 1, 1.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        ++row;

        _pnlOverview.add(new JLabel(SqlMonitorArb.getString("LAST")), new GridBagConstraints(0, row, 1, 1, 1.0, 1.0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        n = new JLabel(mdl.last_refresh_time);
        f = n.getFont();
        deFont = f.deriveFont(f.getStyle() | Font.BOLD);
        n.setFont(deFont);
        _pnlOverview.add(n, new GridBagConstraints(1, row, 1, 1, 1.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        ++row;

        _pnlOverview.add(new JLabel(SqlMonitorArb.getString("EXEC_ID")), new GridBagConstraints(0, row, 1, 1, 1.0, 1.0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        n = new JLabel(mdl.execution_id);
        f = n.getFont();
        deFont = f.deriveFont(f.getStyle() | Font.BOLD);
        n.setFont(deFont);
        _pnlOverview.add(n, new GridBagConstraints(1, row, 1, 1, 1.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        ++row;

        _pnlOverview.add(new JLabel(SqlMonitorArb.getString("SESSION")), new GridBagConstraints(0, row, 1, 1, 1.0, 1.0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        // The session id is the only int in this panel, so it is converted to text.
        n = new JLabel(String.valueOf(mdl._sessionId));
        f = n.getFont();
        deFont = f.deriveFont(f.getStyle() | Font.BOLD);
        n.setFont(deFont);
        _pnlOverview.add(n, new GridBagConstraints(1, row, 1, 1, 1.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        ++row;

        _pnlOverview.add(new JLabel(SqlMonitorArb.getString("FETCH")), new GridBagConstraints(0, row, 1, 1, 1.0, 1.0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        n = new JLabel(mdl.user_fetch_count);
        f = n.getFont();
        deFont = f.deriveFont(f.getStyle() | Font.BOLD);
        n.setFont(deFont);
        _pnlOverview.add(n, new GridBagConstraints(1, row, 1, 1, 1.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        ++row;

        _pnlOverview.add(new JLabel(SqlMonitorArb.getString("STATUS")), new GridBagConstraints(0, row, 1, 1, 1.0, 1.0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        n = new JLabel(mdl.status);
        f = n.getFont();
        deFont = f.deriveFont(f.getStyle() | Font.BOLD);
        n.setFont(deFont);
        _pnlOverview.add(n, new GridBagConstraints(1, row, 1, 1, 1.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        return _pnlOverview;
    }


    /**
     * Sets the initial column widths
     */
    public void initColumnWidths() {
        // Widths come from the stored TabColumnInfo, keyed by column header value; any exception
        // during the read or lookup falls through to the default widths.
        try {
            TabColumnInfo inf = TabColumnInfo.read();
            // Initialise column widths from the stored column info
            for (int c = 0; c < tbl.getColumnModel().getColumnCount(); c++) {
                TableColumn tc = tbl.getColumnModel().getColumn(c);
                Object o = tc.getHeaderValue();
                // A header with no stored width gets the default: 300 pixels for the tree column 0
                // and 200 for every other column.
                if (o != null && inf.columnWidths.get(o) != null) {
                    tc.setPreferredWidth(inf.columnWidths.get(o).intValue());
                } else {
                    tc.setPreferredWidth(c == 0 ? 300 : 200);
                }

            }
        } catch (Exception e) {
            // Initialise column widths
            for (int c = 0; c < tbl.getColumnModel().getColumnCount(); c++) {
                // Fallback path: every column gets the default width, whatever part of the
                // stored-width path failed.
                tbl.getColumnModel().getColumn(c).setPreferredWidth(c == 0 ? 300 : 200);
            }
        }
        // The margin is applied on both paths, so each cell always has 10 pixels of total spacing
        // between columns.
        tbl.getColumnModel().setColumnMargin(10);
    }


    /**
     * The three renderers are static, so every DetailTreePanel instance and every cell of a column
     * share one instance each.
     */
    private static final TableCellRenderer cellRenderer = new CellRenderer();
    private static final TableCellRenderer timeLineRenderer = new timeLineRenderer();
    private static final TableCellRenderer cpuRenderer = new cpuRenderer();

    /**
     * Text renderer for plain columns. It aligns numbers right and builds tooltips, splitting the
     * memory (7) and temp (8) columns into current/maximum parts.
     */
    private static class CellRenderer extends DefaultTableCellRenderer {
        private static final long serialVersionUID = 1L;

        CellRenderer() {
            this.setHorizontalAlignment(LEFT);
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                       int row, int column) {
            JLabel l = (JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // Numbers are right aligned, everything else left aligned
            try {
                // Used only as a test: "1234" parses and is right-aligned, while "12.5", "1K",
                // null or a non-String value throw and are left-aligned.
                Long.valueOf((String)value);
                l.setHorizontalAlignment(RIGHT);
            } catch (Exception e) {
                l.setHorizontalAlignment(LEFT);
            }

            // For "512K/1M" the tokenizer yields "512K" and "1M". A null cell is replaced by " /
            // ", which yields two single spaces, so the tooltip still has both parts.
            if (column == 7) {
                StringTokenizer tk = new StringTokenizer(value == null ? " / " : value.toString(), "/");

                String s1 = tk.nextToken();
                String s2 = tk.nextToken();

                // No space is inserted between the MAX_MEM text and the second token.
                l.setToolTipText(SqlMonitorArb.getString("MEMORY") + " " + s1 + " / " + SqlMonitorArb.getString("MAX_MEM") + s2);
            } else if (column == 8) {
                StringTokenizer tk = new StringTokenizer(value == null ? " / " : value.toString(), "/");

                String s1 = tk.nextToken();
                String s2 = tk.nextToken();
                l.setToolTipText(SqlMonitorArb.getString("TEMP") + " " + s1 + " / " + SqlMonitorArb.getString("MAX_TEMP") + s2);
            } else {
                // Other columns show the full cell text as the tooltip, or an empty tooltip for
                // null.
                l.setToolTipText(value == null ? "" : (String)value);
            }

            return l;
        }

    }

    // Renders the CPU column as a bar gauge with the percentage next to it
    // "DST_METRIC", "DST_MINIMUM", "DST_MAXIMUM", "DST_THRESHOLD","DST_THRESHOLD"
    private static class cpuRenderer extends DefaultTableCellRenderer {
        /**
         * One Gauge is created on first use and reused for every cell. Each call overwrites its
         * data, tooltip and styling before the cell is painted.
         */
        private Gauge g;
        private static final long serialVersionUID = 1L;

        cpuRenderer() {
            this.setHorizontalAlignment(LEFT);
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                       int row, int column) {

            if (value == null){
            		return null;
            }

            // The cell text is "cpu/total/percent", for example "12/40/30.0": the first two tokens
            // must parse as ints and the third as a float.
            StringTokenizer tk = new StringTokenizer(value.toString(), "/");

            if (g == null) {
                g = new Gauge();
            }


            // A missing token or a non-numeric part throws here, because nothing in this method
            // catches the exception.
            int cpu = Integer.parseInt(tk.nextToken());
            int cpu_total = Integer.parseInt(tk.nextToken());
            float cpu_percent = Float.parseFloat(tk.nextToken());

            Object rl[] = new Object[1];
            rl[0] = "";

            // Metrics have the following layout (5 rows 1 column)
            Object ll[][] = new Object[5][1];
            // The five rows map to value, min, max and two thresholds. With "12/40/30.0" the bar
            // shows 30.0 on a fixed 0-100 scale, with thresholds at 0 and 100.
            ll[0][0] = cpu_percent;
            ll[1][0] = 0;
            ll[2][0] = 100;
            ll[3][0] = 0;
            ll[4][0] = 100;

            Object cl[] = { "value", "min", "max", "low", "high" };
            Object dl[] = { "DST_METRIC", "DST_MINIMUM", "DST_MAXIMUM", "DST_THRESHOLD", "DST_THRESHOLD" };

            // The data-type, column and row label arrays line up index for index with the five
            // rows in ll.
            g.setGridData(dl, cl, rl, ll);

            // The gauge's tooltip and the wrapping panel's tooltip (set below) use different
            // message keys. Each is formatted with cpu, total and percent as arguments 0, 1 and 2.
            g.setToolTipText(MessageFormat.format(Messages.getString("DetailTreePanel.7"), cpu, cpu_total, cpu_percent)); //$NON-NLS-1$

            // Visual Effects
            g.getTopLabel().setPosition(0);
            g.getBottomLabel().setPosition(0);
            g.getMetricLabel().setPosition(0);

            g.getTickLabel().setContent(0);
            g.getTickMark().setContent(0);
            g.getCommonGauge().setVisualEffects(0);
            g.getCommonGauge().setGaugeSetAlignment(0);

            // Set white colors 
            g.getThreshold().setFillColor(0, Color.WHITE);
            g.getThreshold().setFillColor(1, Color.WHITE);
            g.getThreshold().setBorderColor(1, Color.WHITE);
            g.getThreshold().setFillColor(2, Color.WHITE);
// The plot area is the part where the bar/needle is drawn. Set it all to white
            g.getPlotArea().setBorderColor(Color.WHITE);
            g.getPlotArea().setFillColor(Color.WHITE);
            g.getGaugeBackground().setBorderColor(Color.WHITE);
            g.getGaugeBackground().setFillColor(Color.WHITE);
            g.getIndicator().setBarBorderColor(Color.WHITE);
            // Every part except the bar fill is white, so only the green bar stands out against
            // the white cell.
            g.getIndicator().setBarFillColor(Color.GREEN);
            g.getIndicator().setBaseBorderColor(Color.WHITE);
            g.getIndicator().setBaseFillColor(Color.WHITE);
            g.getIndicator().setBorderColor(Color.WHITE);
            g.getIndicator().setFillColor(Color.WHITE);
            g.setGaugeType(1);

            // A new panel is built for each call. Adding the shared gauge to it takes the gauge
            // out of whichever panel held it for the previous cell.
            JPanel p = new JPanel();
            p.setLayout(new GridBagLayout());
            // With weightx 10 for the gauge and 2 for the label, extra width is split 10:2, so the
            // bar takes most of the cell.
            p.add(g, new GridBagConstraints(0, 0, 1, 1, 10.0, 1.0,
                    GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
            JLabel l = new JLabel(String.valueOf(cpu_percent));
            p.setBackground(Color.WHITE);
            // The percentage appears as text to the right of the bar, anchored top-left in its
            // cell.
            p.add(l, new GridBagConstraints(1, 0, 1, 1, 2.0, 1.0,
                    GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            p.setToolTipText(MessageFormat.format(Messages.getString("DetailTreePanel.8"), cpu, cpu_total, cpu_percent)); //$NON-NLS-1$
            return p;

        }
    }

    // Renders the timeline column as a gauge whose threshold band marks the active period
    // "DST_METRIC", "DST_MINIMUM", "DST_MAXIMUM", "DST_THRESHOLD","DST_THRESHOLD"
    private static class timeLineRenderer extends DefaultTableCellRenderer {
        /**
         * Shares one lazily created Gauge across all cells, like cpuRenderer, but returns the
         * gauge itself rather than a wrapping panel.
         */
        private Gauge g;
        private static final long serialVersionUID = 1L;

        timeLineRenderer() {
            this.setHorizontalAlignment(LEFT);
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                       int row, int column) {
            // A null cell is not checked here, so the cell must hold a "time/start/end" string of
            // three numbers.
            StringTokenizer tk = new StringTokenizer(value.toString(), "/");

            if (g == null) {
                g = new Gauge();
            }

            // For "100/20/30", time=100, start=20 and end=30.
            Double time = Double.parseDouble(tk.nextToken());
            Double start = Double.parseDouble(tk.nextToken());
            Double end = Double.parseDouble(tk.nextToken());
            Object rl[] = new Object[1];
            rl[0] = "";

            // Metrics have the following layout (5 rows 1 column)
            Object ll[][] = new Object[5][1];
            // The scale runs from 0 to time, and the metric value equals time, so the bar always
            // spans the whole width.
            ll[0][0] = time;
            ll[1][0] = 0;
            ll[2][0] = time;
            ll[3][0] = start;
            // The third token is treated as a length added to start. For "100/20/30" the threshold
            // band covers 20 to 50 on the 0-100 scale, while the tooltip still shows the raw 30.
            ll[4][0] = end + start;

            Object cl[] = { "value", "min", "max", "low", "high" };
            Object dl[] = { "DST_METRIC", "DST_MINIMUM", "DST_MAXIMUM", "DST_THRESHOLD", "DST_THRESHOLD" };

            g.setGridData(dl, cl, rl, ll);

            g.setToolTipText(MessageFormat.format(Messages.getString("DetailTreePanel.10"), Double.toString(time), //$NON-NLS-1$
                                                  Double.toString(start), Double.toString(end))); //$NON-NLS-1$

            // Visual Effects
            g.getTopLabel().setPosition(0);
            g.getBottomLabel().setPosition(0);
            g.getMetricLabel().setPosition(0);

            g.getTickLabel().setContent(0);
            g.getTickMark().setContent(0);
            g.getCommonGauge().setVisualEffects(0);
            g.getCommonGauge().setGaugeSetAlignment(0);

            // Set white colors 
            g.getThreshold().setFillColor(0, Color.WHITE);
            // Only threshold band 1 is blue and the bar itself is white, so the visible mark is
            // the band between start and start+end.
            g.getThreshold().setFillColor(1, Color.BLUE);
            g.getThreshold().setBorderColor(1, Color.WHITE);
            g.getThreshold().setFillColor(2, Color.WHITE);
            // The plot area is the part where the bar/needle is drawn. Set it all to white
            g.getPlotArea().setBorderColor(Color.WHITE);
            g.getPlotArea().setFillColor(Color.WHITE);
            g.getGaugeBackground().setBorderColor(Color.WHITE);
            g.getGaugeBackground().setFillColor(Color.WHITE);
            g.getIndicator().setBarBorderColor(Color.WHITE);
            g.getIndicator().setBarFillColor(Color.WHITE);
            g.getIndicator().setBaseBorderColor(Color.WHITE);
            g.getIndicator().setBaseFillColor(Color.WHITE);
            g.getIndicator().setBorderColor(Color.WHITE);
            g.getIndicator().setFillColor(Color.WHITE);
            g.setGaugeType(1);

            // The gauge is returned directly as the renderer component, with no label beside it.
            return g;

        }
    }

    /**
     * Inner (non-static) class because it reads the enclosing panel's tbl for the selection
     * background.
     */
    class NodeRenderer extends DefaultTreeCellRenderer {
        private static final long serialVersionUID = 1L;

        @Override
        public Component getTreeCellRendererComponent(JTree tree, //
                                                      Object value, //
                                                      boolean sel, //
                                                      boolean expanded, //
                                                      boolean leaf, //
                                                      int row, //
                                                      boolean hasFocus) {
            // The default renderer lays out the node text first. Icon, colour and tooltip are then
            // overridden on that same label.
            DefaultTreeCellRenderer lblDftRenderer =
                (DefaultTreeCellRenderer)super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

            // getNodeIcon checks instanceof itself, so any value gets an icon or null before the
            // cast below.
            lblDftRenderer.setIcon(getNodeIcon(value));
            // Set the data
            try {
                // A value that is not a DetailTreeNode throws ClassCastException, which lands in
                // the catch and paints the text red.
                DetailTreeNode n = (DetailTreeNode)value;
                if (n.color != null) {
                    lblDftRenderer.setForeground(n.color);
                } else {
                    lblDftRenderer.setForeground(Color.BLACK);
                }
                // A node with no colour of its own is reset to black. The reset is needed because
                // the same label is reused for every row.
                lblDftRenderer.setToolTipText(n.tooltip());
            } catch (Exception e) {
                lblDftRenderer.setForeground(Color.RED);
            }

            // Selected tree cells use the table background, so selection does not paint a distinct
            // highlight behind the node text.
            lblDftRenderer.setBackgroundSelectionColor(tbl.getBackground());
            return lblDftRenderer;
        }

        /**
         * Active DetailTreeNodes get the ACTIVE_ICON. Inactive nodes and any other value get null,
         * which shows no icon.
         */
        protected Icon getNodeIcon(Object value) {

            Icon icon = null;
            if (value instanceof DetailTreeNode) {
                DetailTreeNode n = (DetailTreeNode)value;
                if (n.active) {
                    icon = SqlMonitorArb.getIcon("ACTIVE_ICON");
                }
            }
            return icon;
        }

    }

    public void expandTree() {
        JTree tree = tbl.getTree();

        // getRowCount is re-read each pass, and expanding a row adds its children as new rows
        // after it, so the loop also visits and expands them. The whole tree ends up open.
        for (int i = 0; i < tree.getRowCount(); i++) {
            TreePath rowpath = tree.getPathForRow(i);
            tree.expandPath(rowpath);
        }

    }

    /**
     * Only the model is refreshed. The header panel labels keep the text they were given at
     * construction, because nothing rebuilds them here.
     */
    public void refresh() {
        getModel().refresh();
    }

}
