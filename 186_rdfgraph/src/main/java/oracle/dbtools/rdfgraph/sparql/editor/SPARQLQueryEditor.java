package oracle.dbtools.rdfgraph.sparql.editor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.DefaultTableModel;

import oracle.dbtools.raptor.controls.OracleConnectionComboBox;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.rdfgraph.RdfgraphArb;
import oracle.dbtools.rdfgraph.sparql.SPARQLArb;
import oracle.dbtools.rdfgraph.sparql.language.SPARQLLexer;
import oracle.dbtools.rdfgraph.sparql.language.SPARQLLexicalError;
import oracle.dbtools.rdfgraph.ui.ProgressDialog;
import oracle.dbtools.rdfgraph.utils.RDFPrefixManager;
import oracle.dbtools.worksheet.editor.OpenWorksheetWizard;
import oracle.ide.editor.Editor;
import oracle.ide.model.TextNode;
import oracle.javatools.db.DBException;
import oracle.javatools.editor.BasicDocument;
import oracle.javatools.editor.BasicEditorOverview;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.language.LanguageModule;
import oracle.javatools.editor.plugins.BraceMatchingPlugin;

/**
 * The editor of a SPARQL file ({@code SPARQLTextNode}, .sparql or .rq): the file's text in a code
 * area whose context menu is {@link ContextMenuManager}'s (statement help, insert literal, the
 * {@link QueryOptionsDialog}) and whose keywords complete ({@link SPARQLInsightPlugin}). The text is
 * styled by the SPARQL language support; its lexical errors are marked as it changes (the
 * {@link SPARQLHighlightEditorPlugin}'s underline, its mark on the overview strip beside the text and
 * the token manager's message as the tool tip). Run query
 * sends the text to the chosen connection's database as the query of its SEM_MATCH table function,
 * over the options' match model(s) (names separated by commas) with the match options, the parallel
 * degree and the dynamic sampling; the rows are shown (URIs shortened by the known prefixes and the
 * query's own where asked), or the database's error, and the statement that ran, which Open query in
 * SQL worksheet opens in a worksheet of the connection. While it runs, the progress dialog's Cancel cancels it.
 */
public class SPARQLQueryEditor extends Editor {
  private static final Pattern PREFIX = Pattern.compile("(?iU)PREFIX\\s+([\\w.-]*):\\s*<([^>]*)>"); // a prefix of any letters, past ASCII too, as SPARQL names them

  private BasicEditorPane codeArea;
  private final OracleConnectionComboBox connections = new OracleConnectionComboBox();
  private final JTable results = new JTable();
  private final JTextArea sql = new JTextArea();
  private final JLabel status = new JLabel(" ");
  private final JButton run = new JButton(SPARQLArb.getString(SPARQLArb.RUN_QUERY));
  private final JButton worksheet = new JButton(RdfgraphArb.getString(RdfgraphArb.OPEN_QUERY_IN_SQL_WORKSHEET));
  private JPanel gui;
  private ContextMenuManager menu;
  private BasicEditorOverview overview;
  private SPARQLHighlightEditorPlugin highlight;
  /** The file's text changed: its errors are marked again. */
  private final DocumentListener changes = new DocumentListener() {
    public void insertUpdate(DocumentEvent e) { markErrors(); }
    public void removeUpdate(DocumentEvent e) { markErrors(); }
    public void changedUpdate(DocumentEvent e) { }
  };

  /** Each edit of the file's text goes to the IDE as a SPARQLUndoCommand, which its Undo and Redo take back and give again. */
  private final javax.swing.event.UndoableEditListener undo = e -> {
    SPARQLUndoCommand c = new SPARQLUndoCommand(e.getEdit());
    c.setContext(getContext());
    try {
      oracle.ide.controller.CommandProcessor.getInstance().invoke(c);
    } catch (Exception ex) { // the edit is made; it only stays out of Undo
    }
  };

  private int dynamicSampling;
  private int dop;
  private int timeout; // milliseconds, 0 for none
  private boolean shortenURIs = true;
  private String matchModel = "";
  private String matchOptions = "";

  @Override
  public void open() {
    codeArea = new BasicEditorPane(((TextNode) getContext().getNode()).getTextBuffer().getDocument());
    String open = connections.getCurrentConnectionName(); // the insert literal dialog searches its literals (one opened only when chosen or run)
    menu = new ContextMenuManager(open != null && Connections.getInstance().isConnectionOpen(open) ? connection() : null, this);
    codeArea.addPopupManager(menu);
    codeArea.installPlugin(new SPARQLInsightPlugin()); // the keywords' completion
    ((BasicDocument) codeArea.getDocument()).setLanguageSupport(LanguageModule.createSupportForFileType(".sparql"));
    codeArea.installPlugin(new BraceMatchingPlugin()); // as the language's brace provider pairs them
    overview = new BasicEditorOverview(codeArea);
    highlight = new SPARQLHighlightEditorPlugin(overview);
    codeArea.installPlugin(highlight);
    codeArea.addToolTipProvider((pane, e) -> highlight.getToolTipText(pane.viewToModel2D(e.getPoint())));
    markErrors();
    codeArea.getDocument().addDocumentListener(changes);
    codeArea.getDocument().addUndoableEditListener(undo);
    connections.addActionListener(e -> menu.setConn(connection()));
    run.addActionListener(e -> runQuery());
    worksheet.addActionListener(e -> { // the statement Run query sends, to run or change there
      if (connections.getCurrentConnectionName() != null) {
        OpenWorksheetWizard.openNewTempWorksheet(connections.getCurrentConnectionName(), statement(codeArea.getText()));
      } else {
        connections.getJComboBox().showPopup(); // none chosen yet: the list opens to choose one
      }
    });
    sql.setEditable(false);
  }

  @Override
  public Component getGUI() {
    if (gui == null) {
      JToolBar bar = new JToolBar();
      bar.setFloatable(false);
      bar.add(run);
      bar.add(worksheet);
      bar.add(connections.getJComboBox());
      JTabbedPane below = new JTabbedPane(JTabbedPane.BOTTOM);
      below.addTab(RdfgraphArb.getString(RdfgraphArb.SPARLQueryEditor_QueryResult), new JScrollPane(results));
      below.addTab(RdfgraphArb.getString(RdfgraphArb.SQL), new JScrollPane(sql));
      JPanel code = new JPanel(new BorderLayout());
      code.add(new JScrollPane(codeArea), BorderLayout.CENTER);
      code.add(overview.getGUI(), BorderLayout.EAST);
      JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, code, below);
      split.setResizeWeight(0.5);
      gui = new JPanel(new BorderLayout());
      gui.add(bar, BorderLayout.NORTH);
      gui.add(split, BorderLayout.CENTER);
      gui.add(status, BorderLayout.SOUTH);
    }
    return gui;
  }

  @Override
  public void close() {
    connections.dispose(); // its listener of the connections' changes
    codeArea.getDocument().removeDocumentListener(changes); // the file's document outlives the editor
    codeArea.getDocument().removeUndoableEditListener(undo);
    super.close();
  }

  public BasicEditorPane getCodeArea() {
    return codeArea;
  }

  /** The text's lexical errors (text no SPARQL token matches: it can't compile) are the highlighter's errors, marked again. */
  private void markErrors() {
    SPARQLLexer lexer = new SPARQLLexer();
    lexer.setTextBuffer(codeArea.getTextBuffer());
    while (lexer.lex(null) != 0) {
      // read to the end, gathering the errors
    }
    List<SPARQLErrorInfo> errors = new ArrayList<>();
    for (SPARQLLexicalError e : lexer.getLexical_errors()) {
      int line = codeArea.getLineFromOffset(e.getStartOffset());
      errors.add(new SPARQLErrorInfo(line + 1, e.getStartOffset() - codeArea.getLineStartOffset(line) + 1, e.getStartOffset(),
          e.getEndOffset(), e.getMessage(), SPARQLErrorInfo.UNABLE_TO_COMPILE));
    }
    highlight.setErrors(errors);
    highlight.updateHighlight();
  }

  /** The chosen connection (opened where it was not), or null when none is chosen or it can't be opened (said below). */
  Connection connection() {
    String name = connections.getCurrentConnectionName();
    try {
      return name == null ? null : Connections.getInstance().getConnection(name);
    } catch (DBException e) {
      status.setText(e.getMessage());
      return null;
    }
  }

  /** The SEM_MATCH statement of the query: its text, models and options are literals of the call, which the database translates as it compiles the statement. */
  String statement(String query) {
    StringBuilder models = new StringBuilder();
    for (String model : matchModel.split(",")) {
      if (!model.trim().isEmpty()) {
        models.append(models.length() == 0 ? "" : ", ").append(literal(model.trim()));
      }
    }
    String options = ((dop > 0 ? "DOP=" + dop + " " : "") + matchOptions).trim();
    return "SELECT " + (dynamicSampling > 0 ? "/*+ DYNAMIC_SAMPLING(" + dynamicSampling + ") */ " : "")
        + "* FROM TABLE(SEM_MATCH(" + literal(query) + ", SEM_MODELS(" + models + "), null, null, null, null, "
        + (options.isEmpty() ? "null" : literal(options)) + "))";
  }

  private static String literal(String text) {
    return "'" + text.replace("'", "''") + "'";
  }

  /** Runs the code area's query on the chosen connection, away from the event thread, and shows its rows or its error.
   *  The SPARQL progress dialog shows while it runs: its Cancel asks the driver to cancel the statement (the database's
   *  answer, ORA-01013 on the maker's, ends the run, or its refusal is shown below). */
  private void runQuery() {
    String query = codeArea.getText();
    String statement = statement(query);
    sql.setText(statement);
    Connection conn = connection();
    if (conn == null) {
      if (connections.getCurrentConnectionName() == null) { // none chosen yet: the list opens to choose one
        connections.getJComboBox().showPopup();
      }
      return;
    }
    menu.setConn(conn);
    Matcher m = PREFIX.matcher(query);
    while (m.find()) {
      RDFPrefixManager.addPrefix(m.group(1), m.group(2));
    }
    run.setEnabled(false);
    ProgressDialog progress = new ProgressDialog(SwingUtilities.getWindowAncestor(gui));
    progress.setTaskMessage(RdfgraphArb.getString(RdfgraphArb.EXECUTE_QUERY));
    AtomicReference<PreparedStatement> running = new AtomicReference<>();
    new SwingWorker<DefaultTableModel, Void>() {
      @Override
      protected DefaultTableModel doInBackground() throws SQLException {
        if (!Connections.getInstance().lock(conn)) {
          throw new SQLException(RdfgraphArb.getString(RdfgraphArb.EXECUTION_EXCEPTION));
        }
        try (PreparedStatement ps = conn.prepareStatement(statement)) {
          running.set(ps);
          ps.setQueryTimeout((timeout + 999) / 1000);
          try (ResultSet rs = ps.executeQuery()) {
            ResultSetMetaData md = rs.getMetaData();
            Vector<String> names = new Vector<>();
            for (int i = 1; i <= md.getColumnCount(); i++) {
              names.add(md.getColumnLabel(i));
            }
            int[] kinds = new int[names.size()]; // the column of a variable's term type (SEM_MATCH's V$RDFVTYP), 0 where none
            for (int i = 0; i < kinds.length; i++) {
              kinds[i] = names.indexOf(names.get(i) + "$RDFVTYP") + 1;
            }
            Vector<Vector<Object>> rows = new Vector<>();
            while (rs.next()) {
              Vector<Object> row = new Vector<>();
              for (int i = 1; i <= names.size(); i++) {
                String value = rs.getString(i);
                String kind = kinds[i - 1] > 0 ? rs.getString(kinds[i - 1]) : null; // a literal or blank node is shown as it is
                row.add(value == null || kind != null && !kind.equals("URI") ? value : RDFPrefixManager.shortenURI(value, shortenURIs));
              }
              rows.add(row);
            }
            return new DefaultTableModel(rows, names);
          }
        } finally {
          running.set(null);
          Connections.getInstance().unlock(conn);
        }
      }

      @Override
      protected void done() {
        progress.setVisible(false);
        progress.dispose();
        run.setEnabled(true);
        try {
          DefaultTableModel model = get();
          results.setModel(model);
          status.setText(RdfgraphArb.getString(RdfgraphArb.SPARLQueryEditor_Done) + ": " + model.getRowCount());
        } catch (Exception e) {
          results.setModel(new DefaultTableModel());
          status.setText(e.getCause() != null ? e.getCause().getMessage() : e.getMessage());
        }
      }
    }.execute();
    progress.setVisible(true); // modal, until the run ends (done hides it) or Cancel
    PreparedStatement ps = running.get();
    if (progress.isCancelled() && ps != null) {
      try {
        ps.cancel();
      } catch (SQLException e) {
        status.setText(e.getMessage());
      }
    }
  }

  public int getQueryDynamicSampling() {
    return dynamicSampling;
  }

  public void setQueryDynamicSampl(int dynamicSampling) {
    this.dynamicSampling = dynamicSampling;
  }

  public int getQueryDop() {
    return dop;
  }

  public void setQueryDop(int dop) {
    this.dop = dop;
  }

  public int getQueryTimeout() {
    return timeout;
  }

  public boolean isShortenURIs() {
    return shortenURIs;
  }

  public void setShortenURIs(boolean shortenURIs) {
    this.shortenURIs = shortenURIs;
  }

  public String getMatchModel() {
    return matchModel;
  }

  public void setMatchModel(String matchModel) {
    this.matchModel = matchModel;
  }

  public String getMatchOptions() {
    return matchOptions;
  }

  public void setMatchOptions(String matchOptions) {
    this.matchOptions = matchOptions;
  }
}
