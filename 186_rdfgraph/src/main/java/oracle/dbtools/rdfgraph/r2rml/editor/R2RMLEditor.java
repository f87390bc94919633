/*
 * Loads an R2RML mapping as N-Triples text, parses it into an R2RMLTree and shows it in three
 * tabs: an editable tree table, the N-Triples text and a Turtle rendering. The N-Triples and
 * Turtle tabs are regenerated from the tree each time they are selected. Adding or deleting a
 * triples map, loading a file or pressing refresh writes the tree (or the file's text) out as
 * N-Triples, parses it again and swaps a fresh tree table into the same scroll pane.
 * createViewerUI reads the mapping from the database for an RDF model, or a bundled example
 * otherwise, before initComponents builds the UI. Committing inserts every triple into a newly
 * named staging table and then runs a deploy script inside a modal background task.
 */
package oracle.dbtools.rdfgraph.r2rml.editor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.TreePath;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.controls.CustomTabbedPane;
import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptParser;
import oracle.dbtools.raptor.oviewer.base.AsynchronousViewerEditor;
import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.dbtools.raptor.ui.URLFileChooser;
import oracle.dbtools.raptor.ui.Utils;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.rdfgraph.RdfgraphArb;
import oracle.dbtools.rdfgraph.r2rml.R2RMLArb;
import oracle.dbtools.rdfgraph.r2rml.editor.treeview.R2RMLTreeCellRenderer;
import oracle.dbtools.rdfgraph.r2rml.editor.treeview.R2RMLTreeTableModel;
import oracle.dbtools.rdfgraph.r2rml.editor.triplesmap.TriplesMapEditor;
import oracle.dbtools.rdfgraph.r2rml.editor.triplesmap.TriplesMapEditorDialog;
import oracle.dbtools.rdfgraph.r2rml.language.LogicalTableNode;
import oracle.dbtools.rdfgraph.r2rml.language.R2RMLNode;
import oracle.dbtools.rdfgraph.r2rml.language.R2RMLTree;
import oracle.dbtools.rdfgraph.r2rml.language.SubjectMapNode;
import oracle.dbtools.rdfgraph.r2rml.language.SubjectTemplateNode;
import oracle.dbtools.rdfgraph.r2rml.language.TableNameNode;
import oracle.dbtools.rdfgraph.r2rml.language.TriplesMapNode;
import oracle.dbtools.rdfgraph.utils.PLSQLBlockTemplate;
import oracle.dbtools.rdfgraph.utils.R2RMLTreeBuilder;
import oracle.dbtools.rdfgraph.utils.RDFDBUtils;
import oracle.dbtools.rdfgraph.utils.RDFStatement;
import oracle.dbtools.rdfgraph.utils.RDFStatementIterator;
import oracle.dbtools.rdfgraph.utils.RDFStringUtils;
import oracle.dbtools.util.Logger;
import oracle.ide.Context;
import oracle.ide.net.URLFilter;
import oracle.ide.net.WildcardURLFilter;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.editor.BasicDocument;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.language.LanguageModule;
import oracle.javatools.icons.OracleIcons;
import oracle.javatools.ui.treetable.JTreeTable;
import oracle.javatools.ui.treetable.TreeTableModelAdapter;

/***
 * Editor for an R2RML mapping. The mapping is held as a tree of nodes
 * (Triples Maps, Logical Tables, Subject Maps, ...) and shown as a tree view,
 * as N-Triples and as Turtle.
 ***/

public class R2RMLEditor extends AsynchronousViewerEditor implements ActionListener, LayoutControl {

  /**
   * Root panel returned by createViewerUI; dialogs use it as their parent and find their window
   * through it.
   */
  private JPanel mpanel;
  /**
   * Text of the N-Triples tab; it is overwritten from the tree whenever that tab is selected, and
   * no code here reads it back.
   */
  private BasicEditorPane rawR2RMLEditor;
  private BasicEditorPane turtleR2RMLEditor;
  /**
   * Replaced by a new JTreeTable on every refreshTreeView, so any reference to an earlier table
   * stops tracking what is shown.
   */
  private JTreeTable treeView;
  private R2RMLTreeTableModel treeModel;
  private JScrollPane treeViewPane;
  /**
   * Kept so refreshTreeView can attach the same listener to each new table; the listener reads the
   * treeView field when a key is pressed, so it acts on whichever table is current.
   */
  private KeyListener treeKeyListener;
  private String modelName = null;

  /**
   * Fallback returned by getConnection when the context node is not an R2RMLEditorNode.
   */
  private Connection connection;
  /**
   * Set only for RDF models in createViewerUI; when null, or when it equals MDSYS, the commit and
   * dump queries use the MDSYS tables.
   */
  private String networkOwner;
  private String networkName;
  /**
   * Decides whether the network owner and network name placeholders are filled in the commit,
   * existence-check and dump SQL.
   */
  private boolean isDB19cOrAfter = false;
  /**
   * Passed to updateScriptCompression when the staging table script is prepared during commit.
   */
  private boolean isCompressionEnabled = false;

  /**
   * Also caches the compression setting, which is computed once per connection assignment rather
   * than once per commit.
   */
  public void setConnection(Connection cn) {
    connection = cn;
    isCompressionEnabled = RDFDBUtils.isCompressionEnabled(cn);
  }

  /** The connection of the editor's object, opened again after the navigator's Disconnect (the one of its opening closed). */
  public Connection getConnection() {
    Context ctx = getContext();
    return ctx != null && ctx.getNode() instanceof R2RMLEditorNode ? ((R2RMLEditorNode) ctx.getNode()).getDBObject().getConnection() : connection;
  }

  /**
   * Current mapping as N-Triples text and the only input of buildTree; initComponents and
   * refreshTreeView overwrite it before each rebuild.
   */
  String sR2RML =
    "";
  /**
   * The parsed mapping, replaced by every buildTree call; the toolbar, menu and tab actions read
   * this field when they run, so they always use the latest tree.
   */
  R2RMLTree tree; 

  public void setTree(R2RMLTree tree) {
    this.tree = tree;
  }

  public R2RMLTree getTree() {
    return tree;
  }

  public void setModelName(String ln) {
    modelName = ln;
  }

  public String getModelName() {
    return modelName;
  }

  /**
   * Leaves every component unset; createViewerUI supplies the mapping text and then calls
   * initComponents.
   */
  public R2RMLEditor() {
  }

  /**
   * Builds the UI at once from the given N-Triples text, without reading anything from the
   * database.
   */
  public R2RMLEditor(String sR2RML, String modelName) {
    this.modelName = modelName;
    this.sR2RML = sR2RML;
    initComponents();
  }

  /**
   * Order matters: the tree must exist before the tree view and Turtle panel are built, and the
   * tabs must be added in tree, N-Triples, Turtle order because the change listener switches on
   * the tab index.
   */
  private void initComponents() {
    
    // The tabs provide their own scroll panes, so the editor attribute is turned off here.
    this.setEditorAttribute("scrollable", false);
    
    rawR2RMLEditor = new BasicEditorPane();
    // Shows the incoming text before it is normalised; the N-Triples tab listener replaces it with
    // the tree's output on the first visit.
    rawR2RMLEditor.setText(sR2RML);

    // Retrieve the parsed R2RML document in its raw form and build
    // the tree for other view(s)
    buildTree();

    // Regenerate the mapping as N-Triples from the tree
    sR2RML = tree.genR2RMLNTriples();

    // Re-build the tree ...
    buildTree();
    
    // Init tree visualization
    initTreeView();

    // Tab indexes 0, 1 and 2 are the tree view, N-Triples text and Turtle text; the listener below
    // depends on this order.
    tabPane = new CustomTabbedPane();
    tabPane.addTab(null, R2RMLArb.getString("R2RMLEditor.TreeView"),
                   getTreeViewPanel());

    tabPane.addTab(null, R2RMLArb.getString("R2RMLEditor.R2RML_NT_TAB"),
                   new JScrollPane(rawR2RMLEditor));    

    // The Turtle pane gets a vertical scroll bar that is always visible.
    JScrollPane jsp = new JScrollPane(getTurtlePanel());
    
    jsp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
    tabPane.addTab(null, R2RMLArb.getString("R2RMLEditor.R2RML_TTL_TAB"),
                   jsp);
                   
    JScrollPane iconsPane = new JScrollPane();
    iconsPane.setViewportView(iconsPanel());
    
    // Rebuilds the text of the newly selected tab from the tree, so edits made in the tree view
    // show up the next time a text tab is opened.
    tabPane.addChangeListener(new ChangeListener() {

        public void stateChanged(ChangeEvent ce) {
          CustomTabbedPane tp = (CustomTabbedPane)ce.getSource();
          int tabIndex = tp.getSelectedIndex();
          String sR2RML = null;
          
          // The tree view shows the live tree and needs no regeneration.
          if(tabIndex == 0) {
            return;
          }
          if(tabIndex == 1) {
            sR2RML = tree.genR2RMLNTriples();
            rawR2RMLEditor.setText(sR2RML);
          }
          if(tabIndex == 2) {

            // Turtle is produced starting at the tree's root node, so it covers the whole mapping.
            sR2RML = tree.getSimpleTurtle(tree.getRoot());
            turtleR2RMLEditor.setText(sR2RML);
          }
        }
      });
    // The tab pane fills cell 0,0 of the panel and grows with it in both directions.
    mpanel = GBC.createTabPanel(tabPane);
    mpanel.add(tabPane, 
               GBC.gbc(0, 0, 1, 1, GBC.Inset.NONE, 
                                          GBC.Fill.XY, GBC.Spring.XY));
    // Deferred to a later event-thread turn, so the toolbar is added after initComponents (and
    // createViewerUI) has returned.
    SwingUtilities.invokeLater(() -> {
                               addToolbar();});
  }

  /**
   * Builds the first tree table over the current tree's root and gives it keyboard expansion,
   * fixed column widths, the custom renderer and an edit button column.
   */
  private void initTreeView() {
    treeModel = new R2RMLTreeTableModel(getTree().getRoot());
    treeView = new JTreeTable(treeModel);
    // KeyListener on the tree table so that the +/- and arrow keys expand and collapse nodes
    treeView.addKeyListener(treeKeyListener = new KeyListener() {
      @Override
      public void keyTyped(KeyEvent e) {
      }

      @Override
      public void keyPressed(KeyEvent e) {
        // This local JTree hides the R2RMLTree field of the same name inside the listener.
        JTree tree = treeView.getTree();
        TreePath path = tree.getLeadSelectionPath();
        if (path == null) return;
        // Leaf status comes from the tree-table model behind the adapter, not from the JTree
        // itself.
        boolean isLeaf = ((TreeTableModelAdapter)treeView.getModel()).getTreeTableModel().isLeaf(path.getLastPathComponent());
        int column = treeView.getSelectedColumn();

        switch(e.getKeyCode()) {
        // Numeric-keypad plus and minus expand or collapse the selected node in any column; the
        // path is selected again so the selection stays on it.
        case KeyEvent.VK_ADD:
          tree.expandPath(path);
          tree.setSelectionPath(path);
          break;
        case KeyEvent.VK_SUBTRACT:
          tree.collapsePath(path);
          tree.setSelectionPath(path);
          break;
        // Right arrow expands only a collapsed non-leaf in column 0; the event is consumed so the
        // table does not also move to the next column, and column 0 is selected again.
        case KeyEvent.VK_RIGHT:
          if (column == 0 && !isLeaf && !tree.isExpanded(path)){
            tree.expandPath(path);
            e.consume();
            tree.setSelectionPath(path);
            treeView.setColumnSelectionInterval(0, 0);
          };
          break;
        // Left arrow collapses only an expanded non-leaf in column 0; in every other case the
        // table handles the key as usual.
        case KeyEvent.VK_LEFT:
          if (column == 0 && !isLeaf && tree.isExpanded(path)){
            tree.collapsePath(path);
            e.consume();
            tree.setSelectionPath(path);
            treeView.setColumnSelectionInterval(0, 0);
          };
          break;
        }
      }

      @Override
      public void keyReleased(KeyEvent e) {      
      }
    });
    
    // Column 2 holds the edit button, so it is capped at 50 pixels; refreshTreeView repeats the
    // same widths for each new table.
    treeView.getColumnModel().getColumn(0).setPreferredWidth(140);
    treeView.getColumnModel().getColumn(1).setPreferredWidth(400);
    treeView.getColumnModel().getColumn(2).setPreferredWidth(50);
    treeView.getColumnModel().getColumn(2).setMaxWidth(50);

    // set the custom cell renderer
    treeView.getTree().setCellRenderer(new R2RMLTreeCellRenderer());
    treeView.updateUI();

    // Add custom button to jtreetable
    AbstractAction edit = new AbstractAction() {

        public void actionPerformed(ActionEvent e) {
          JTreeTable table = (JTreeTable)e.getSource();
          int modelRow = Integer.valueOf(e.getActionCommand());
          R2RMLNode nodeBeingEdited = (R2RMLNode)table.getTree().getPathForRow(modelRow).getLastPathComponent();
          nodeBeingEdited = (TriplesMapNode)nodeBeingEdited;
          UIUtils.createPanelDialog(new TriplesMapEditor(tree,
                                                         (TriplesMapNode)nodeBeingEdited,
                                                         getConnection()),
                                    R2RMLArb.getString("TriplesMapEditorDialog.TRIPLESMAP_EDITOR_") + nodeBeingEdited.getValue(),
                                    // title
                                    null, 5).runDialog();
        }
      };
    
    // Puts the edit action into column 2, the narrow column sized above.
    ButtonColumn buttonColumn = new ButtonColumn(treeView, edit, 2);        
  }
  
  /**
   * The scroll pane is kept in a field because refreshTreeView replaces its viewport with each new
   * table.
   */
  private JPanel getTreeViewPanel() {
    JPanel p = new JPanel();
    p.setLayout(new BorderLayout());
    treeViewPane = new JScrollPane(treeView);
    p.add(treeViewPane, BorderLayout.CENTER);
    p.add(getTreeToolbar(), BorderLayout.NORTH);
    return p;
    
  }

  /**
   * Encodes sR2RML as UTF-8, reads it back as RDF statements and lets R2RMLTreeBuilder assemble
   * the tree, which then replaces the field.
   */
  private void buildTree() {
    // Parse the R2RML document to retrieve the tree
    ByteArrayInputStream is =
      new ByteArrayInputStream(sR2RML.getBytes(StandardCharsets.UTF_8));
    RDFStatementIterator iter = new RDFStatementIterator(is);
    setTree(new R2RMLTreeBuilder(iter).buildTree());
  }

  /**
   * Lists every static String constant of OracleIcons, sorted by name, as a label showing the
   * name, the value and the icon loaded for that value; fields of any other type are skipped.
   */
  public JPanel iconsPanel() {
    JPanel p = new JPanel();
    p.setLayout(new BoxLayout(p, BoxLayout.PAGE_AXIS));

    Field fa[] = OracleIcons.class.getDeclaredFields();

    List<Field> flds = new ArrayList<Field>();
    for (Field f : fa) {
      if (Modifier.isStatic(f.getModifiers()))
        flds.add(f);
    }
    
    // Sorting happens before the String filter, so the labels appear in alphabetical field-name
    // order.
    Collections.sort(flds, new Comparator<Field>() {
          @Override public int compare(Field p1, Field p2) {
            return p1.getName().compareTo(p2.getName());
          }
        });

    for (Field f : flds) {
      if(f.getType() != String.class)
        continue;
      try {
        // Static fields are read with a null instance.
        p.add(new JLabel(f.getName()+"="+(String)f.get(null), 
                         OracleIcons.getIcon((String)f.get(null)), JLabel.LEFT));
      } catch (IllegalAccessException e) {
        // A field that cannot be read is logged and left out, and the remaining fields are still
        // listed.
        Logger.severe(getClass(), e);
      }
    }

    return p;
  }


  // First, create an image with a panel as the size needed
  public BufferedImage createImage(JPanel panel) {
      // Uses the panel's current size, so a panel that has not been laid out yet (width or height
      // 0) makes the BufferedImage constructor throw IllegalArgumentException.
      int w = panel.getWidth();
      int h = panel.getHeight();
      BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
      Graphics g = bi.createGraphics();
      panel.paint(g);
      return bi;
  }
  /**
   * Creates the toolbar of the tree view
   * 
   * @return the toolbar
   */
  private JToolBar getTreeToolbar() {
    // Builds the toolbar above the tree table with Add and Delete buttons.
    JToolBar toolbar =
      new JToolBar(R2RMLArb.getString("R2RMLEditor.TreeViewToolbar"));
    // Glue is added first, so the buttons are pushed to the right end of the toolbar.
    toolbar.add(Box.createHorizontalGlue());

    JButton addTmapButton =
      new JButton(R2RMLArb.getString("R2RMLEditor.AddTriplesMap"),
                  OracleIcons.getIcon("add.png"));

    // Creates a minimal triples map with random names: a logical table on "MY_TABLE" and a subject
    // map with a sample template containing a {COL} column reference.
    addTmapButton.addActionListener(e -> {
        TriplesMapNode newTmap = 
          new TriplesMapNode(RDFStringUtils.generateRandomTMAP());

        LogicalTableNode lt = new LogicalTableNode(RDFStringUtils.generateRandomBNode());
        lt.addChildEdge("<http://www.w3.org/ns/r2rml#tableName>", 
                        new TableNameNode("\"MY_TABLE\""));
        newTmap.addChildEdge("<http://www.w3.org/ns/r2rml#logicalTable>", lt);
                      
        
        SubjectMapNode sm = new SubjectMapNode(RDFStringUtils.generateRandomBNode());
        sm.addChildEdge("<http://www.w3.org/ns/r2rml#template>",
                        new SubjectTemplateNode("<http://data.example.com/path/{COL}>"));
        newTmap.addChildEdge("<http://www.w3.org/ns/r2rml#subjectMap>", sm);
        // Top-level triples maps hang from the root under the "<root-edge>" label.
        tree.getRoot().addChildEdge("<root-edge>", newTmap);
        // The new map is shown only after the tree is written out as N-Triples and parsed again.
        refreshTreeView();

      });
    
    toolbar.add(addTmapButton);

    JButton deleteTmapButton =
      new JButton(R2RMLArb.getString("R2RMLEditor.Delete"),
                  OracleIcons.getIcon("delete.png"));

    deleteTmapButton.addActionListener(e -> {
        // Note - we are assuming only an edge would get selected
        int row = treeView.getSelectedRow();
        TreePath selPath = row < 0 ? null : treeView.getTree().getPathForRow(row);
        // No selection (row -1) or the root row itself (path count 1) gives -1, and the delete is
        // ignored.
        int idx = selPath == null || selPath.getPathCount() < 2 ? -1
          : treeView.getTree().getModel().getIndexOfChild(selPath.getPathComponent(0), selPath.getPathComponent(1));
        if(idx == -1) 
          return;
        // Takes the name from the tree's root children, which assumes they are in the same order
        // as the model's children.
        String triplesMapName = tree.getRoot().getChildren().get(idx).getValue();

        if(!MessageDialog.confirm(mpanel.getTopLevelAncestor(), 
                                  R2RMLArb.format("R2RMLEditor.DeleteTriplesMap", triplesMapName),
                                  R2RMLArb.getString("R2RMLEditor.ConfirmDeletion"),
                                  null)) {
          return;
        }

        // Clears the selection and ends any open cell edit, so neither refers to the row that is
        // about to be removed.
        treeView.clearSelection();
        if(treeView.isEditing()) 
          treeView.getCellEditor().stopCellEditing();
        // The table is then rebuilt from the tree's N-Triples output.
        treeModel.removeRow(idx);
        refreshTreeView();
      });
    toolbar.add(deleteTmapButton);
    
    return toolbar;
  }

  /**
   * Writes the current tree out as N-Triples and rebuilds everything from that text.
   */
  private void refreshTreeView() {
    refreshTreeView(tree.genR2RMLNTriples());
  }
  
  /**
   * Replaces the mapping text, reparses it and installs a new model and table with the saved key
   * listener, the same column setup and renderer, and the edit button column.
   */
  private void refreshTreeView(String stree) {
    sR2RML = stree;
    buildTree();
    treeModel = new R2RMLTreeTableModel(getTree().getRoot());
    treeView = new JTreeTable(treeModel);
    treeView.addKeyListener(treeKeyListener);
    
    treeView.getColumnModel().getColumn(0).setPreferredWidth(140);
    treeView.getColumnModel().getColumn(1).setPreferredWidth(400);
    treeView.getColumnModel().getColumn(2).setPreferredWidth(50);
    treeView.getColumnModel().getColumn(2).setMaxWidth(50);

    // set the custom cell renderer
    treeView.getTree().setCellRenderer(new R2RMLTreeCellRenderer());

    // Add custom button to treetableview
    AbstractAction edit = new AbstractAction() {

        // Unlike the first table, this edit button opens a TriplesMapEditorDialog owned by the
        // editor's frame, so the window found from mpanel must be a Frame.
        public void actionPerformed(ActionEvent e) {
          JTreeTable table = (JTreeTable)e.getSource();
          int modelRow = Integer.valueOf(e.getActionCommand());
          R2RMLNode nodeBeingEdited = (R2RMLNode)table.getTree().getPathForRow(modelRow).getLastPathComponent();
          TriplesMapEditorDialog dlg = new TriplesMapEditorDialog((Frame)SwingUtilities.getWindowAncestor(mpanel),
                                                                  tree, (TriplesMapNode)nodeBeingEdited,
                                                                  getConnection());
          // This editor's actionPerformed receives the dialog's data-source change events.
          dlg.addDataSourceChangeEventListener(R2RMLEditor.this);
          dlg.setVisible(true);
        }
        
      };
    
    ButtonColumn buttonColumn = new ButtonColumn(treeView, edit, 2);        

    // Swapping the viewport discards the old table; the surrounding panel and toolbar stay in
    // place.
    treeViewPane.setViewportView(treeView);
  }

  /**
   * Shared by the toolbar and the menu; each use resets its filters before showing a dialog.
   */
  private URLFileChooser chooser;
  private final WildcardURLFilter NTFILTER = new WildcardURLFilter("*.nt", false, "N-Triples");
  private final WildcardURLFilter NQFILTER = new WildcardURLFilter("*.nq", false, "N-Quads");
  private final WildcardURLFilter TTLFILTER = new WildcardURLFilter("*.ttl", false, "Turtle");

  /**
   * Adds load, save, refresh and commit controls to the toolbar of the editor's host; getToolbar
   * comes from the base class.
   */
  private JToolBar addToolbar() {
    JToolBar toolbar = getToolbar();

    ///////////////////////////////////////////
    // LOAD MAPPING FROM FILE ACTION
    ///////////////////////////////////////////
    toolbar.add(new AbstractAction(R2RMLArb.getString("R2RMLEditor.LoadMappingFromFile") + "..",
                                   OracleIcons.getIcon("open.png")) {
        public void actionPerformed(ActionEvent event) {
          // The toolbar actions build a fresh chooser every time, replacing the one createMenuBar
          // set up.
          chooser = new URLFileChooser();
          
          chooser.setSelectionScope(JFileChooser.FILES_ONLY);
          chooser.setSelectionMode(JFileChooser.FILES_ONLY);
          chooser.clearChooseableURLFilters();
          
          chooser.addChooseableURLFilter(NTFILTER);
          chooser.addChooseableURLFilter(NQFILTER);
          
          // Opening requires an existing file; saving turns this check off so a new file can be
          // created.
          chooser.setCheckIfFileExists(true);
          int returnVal = chooser.showOpenDialog(mpanel);
          if (returnVal == JFileChooser.APPROVE_OPTION &&
              chooser.getSelectedFile() != null) {
            File selectedFile = chooser.getSelectedFile();
            Scanner scanner = null;
            try {
              scanner = new Scanner(selectedFile);
            } catch (FileNotFoundException e) {
              MessageDialog.error(SwingUtilities.getWindowAncestor(mpanel),
                                  e.getMessage(),
                                  R2RMLArb.getString("R2RMLEditor.UnableToOpen"),
                                  null);
              return;
            }
            
            // The "\\A" delimiter matches only at the start of input, so next() returns the whole
            // file; an empty file has no token and gives "".
            String sr2rml = scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";

            scanner.close();
            // The loaded text replaces the mapping instead of being merged into it, and is parsed
            // as N-Triples whichever filter was chosen.
            refreshTreeView(sr2rml);
          }
        }
      });

    ///////////////////////////////////////////
    // SAVE AS ACTION
    ///////////////////////////////////////////
    toolbar.add(new AbstractAction(RdfgraphArb.getString("SAVE_TO_ACTION"),
                                   OracleIcons.getIcon("filesave.png")) {
        public void actionPerformed(ActionEvent event) {
          chooser = new URLFileChooser();
          
          chooser.setSelectionScope(JFileChooser.FILES_ONLY);
          chooser.setSelectionMode(JFileChooser.FILES_ONLY);
          chooser.clearChooseableURLFilters();

          chooser.addChooseableURLFilter(NTFILTER);
          chooser.addChooseableURLFilter(TTLFILTER);

          chooser.setCheckIfFileExists(false);
          int returnVal = chooser.showSaveDialog(mpanel);
          if (returnVal == JFileChooser.APPROVE_OPTION &&
              chooser.getSelectedFile() != null) {
            String fname = chooser.getSelectedFile().getName();
            // Text after the last dot; a name with no dot gives lastIndexOf -1, so the whole name
            // is used. For example, "map" yields "map" and is saved as N-Triples unless the Turtle
            // filter is selected.
            String ext = fname.substring(fname.lastIndexOf(".") + 1, fname.length());
            URLFilter filter = chooser.getSelectedFilter();

            // The writer is closed by try-with-resources; PrintWriter(File) throws
            // FileNotFoundException when the file cannot be created or opened.
            try (PrintWriter out = 
                         new PrintWriter(chooser.getSelectedFile())) {
              // Either condition selects Turtle, so "map.nt" saved with the Turtle filter still
              // gets Turtle text, and "MAP.TTL" matches without regard to case.
              if(ext.equalsIgnoreCase("ttl") || filter.equals(TTLFILTER))
                out.println(tree.getSimpleTurtle(tree.getRoot()));
              else
                out.println(tree.genR2RMLNTriples());

            } catch (FileNotFoundException e) {
              MessageDialog.error(SwingUtilities.getWindowAncestor(mpanel),
                                  e.getMessage(),
                                  R2RMLArb.getString("R2RMLEditor.UnableToSaveMapping"),
                                  null);
            }
          }
        }
      });
    
    ///////////////////////////////////////////
    // REFRESH TREE VIEW
    ///////////////////////////////////////////
    JButton refresh = new JButton(R2RMLArb.getString("R2RMLEditor.RefreshTree"),
                                  OracleIcons.getIcon("refresh.png"));
    toolbar.add(refresh);
    // Reparses the tree's own N-Triples output, which redraws the tree table from its current
    // state.
    refresh.addActionListener(e -> {
        refreshTreeView();
      });
    
    ///////////////////////////////////////////
    // COMMIT MAPPING TO ... 
    ///////////////////////////////////////////
    JButton commit = new JButton(R2RMLArb.getString("R2RMLEditor.CommitMappingTo"), 
                                 OracleIcons.getIcon("commit.png"));
    
    // Get model name
    toolbar.add(commit);
    // Prefilled with the editor's model name, trimmed; the commit reads whatever is typed here.
    final JTextField txtModelName = new JTextField();

    txtModelName.setSize(300,100);
    if(getModelName() != null) {
      txtModelName.setText(getModelName().trim());
    }
    toolbar.add(txtModelName);

    // Display options
    JLabel optionsLabel = new JLabel(RdfgraphArb.getString("OPTIONS"));
    toolbar.add(optionsLabel);

    // Default options text; it is copied into the deploy script surrounded by spaces.
    final JTextField txtOptions = new JTextField(" CREATE_ANYWAY=T ");

    optionsLabel.setLabelFor(txtOptions);
    toolbar.add(txtOptions);

    commit.addActionListener(e -> {
        // First check to see if the given model exists 
        String mname = txtModelName.getText().trim();
        DBUtil dbUtil =  DBUtil.getInstance(getConnection()); 
        // An anonymous ArrayList subclass holding the single bind value for :1.
        ArrayList<String> params = new ArrayList<String>(){{add(mname.toUpperCase());}};
        String modelQuery = "SELECT model_name FROM MDSYS.RDF_MODEL$ WHERE model_name=:1";

        // On 19c or later with a network owner other than MDSYS, the model table of that owner and
        // network is queried, with the identifier built as OWNER.NAME#RDF_MODEL$.
        if(isDB19cOrAfter && networkOwner != null && !networkOwner.equalsIgnoreCase("MDSYS"))
          modelQuery = "SELECT model_name FROM " + networkOwner + "." + networkName + "#RDF_MODEL$ WHERE model_name=:1";
        // A null result means no row was found for that model name.
        Object modelNameObj = dbUtil.executeReturnOneCol(modelQuery, params);

        // Warn user if model doesn't exist
        if(modelNameObj ==  null ) {
          if(!MessageDialog.confirm(SwingUtilities.getWindowAncestor(mpanel), 
                                    R2RMLArb.format("R2RMLEditor.ModelDoesntExist", mname), 
                                    R2RMLArb.getString("R2RMLEditor.CommitMappingCheckModel"), null)) {
            return;
          }
        }

        // Create and deploy committed mapping
        RaptorTask reTask = 
          new RaptorTask(R2RMLArb.getString("R2RMLEditor.CommitMapping"),
                         true, IRaptorTaskRunMode.MODAL) {
            @Override
              protected Object doWork() throws TaskException {
              // Get the model name
              String modelName = txtModelName.getText().trim();
              // An empty model name ends the task before any table is created.
              if(modelName.isEmpty())
                return null;
              
              // Create the staging table
              StringBuilder sbCreateStagingTable = new StringBuilder();
              Connection conn = R2RMLEditor.this.getConnection();
              // The staging-table script is looked up for this connection, and its compression
              // clause is adjusted to the connection's setting.
              String script =
                Utils.getQuery(getClass(), conn, "STAGING_TABLE_QUADS_SCRIPT");
              script = RDFStringUtils.updateScriptCompression(script, isCompressionEnabled);
                                                              
              // Each commit gets a new staging table named "R2RML_" plus a short UUID, so repeated
              // commits never collide.
              String stt = "R2RML_" +
                PLSQLBlockTemplate.shortUUID();
              PLSQLBlockTemplate pt = new PLSQLBlockTemplate(script);
              pt.replaceToken("#stage_table_name#", stt, 
                              PLSQLBlockTemplate.ParamType.TABLE_NAME);
              sbCreateStagingTable.append(pt.toString());
              // If either creating or filling the staging table fails, the error is shown and the
              // deploy step is skipped.
              try{
                R2RMLEditor.this.processScript(sbCreateStagingTable.toString());
                R2RMLEditor.this.insertR2RMLTriplesToStaging(stt);
              } catch (Exception e) {
                MessageDialog.error(SwingUtilities.getWindowAncestor(mpanel),
                                    e.getMessage(), 
                                    R2RMLArb.getString("R2RMLEditor.CommitMappingCreateStaging"),
                                    null);
                return null;
              }
              
              // Deploy new mapping
              StringBuilder deployScript = new StringBuilder();
              // The deploy template receives the model name, the staging table name and the
              // options text.
              String tmp = Utils.getQuery(getClass(), conn, "DEPLOY_MAPPING");
              PLSQLBlockTemplate pt2 = new PLSQLBlockTemplate(tmp);
              pt2.replaceToken("#model_name#", modelName,
                               PLSQLBlockTemplate.ParamType.TABLE_NAME_PARAM);
              pt2.replaceToken("#r2rml_table_name#", stt,
                               PLSQLBlockTemplate.ParamType.TABLE_NAME_PARAM);
              pt2.replaceToken("#options#", " " + txtOptions.getText() + " ",
                               PLSQLBlockTemplate.ParamType.STRING);
              // Network placeholders are filled only on 19c or later; for MDSYS or no owner the
              // name is passed as RAW, so the script gets a bare SQL null instead of a quoted
              // string.
              if(isDB19cOrAfter){
                if(networkOwner != null && !networkOwner.equalsIgnoreCase("MDSYS")){
                  pt2.replaceToken("#network_owner#", networkOwner,
                                   PLSQLBlockTemplate.ParamType.STRING);
                  pt2.replaceToken("#network_name#", networkName,
                                   PLSQLBlockTemplate.ParamType.STRING);                
                }else{
                  pt2.replaceToken("#network_owner#", "MDSYS",
                                   PLSQLBlockTemplate.ParamType.STRING);
                  pt2.replaceToken("#network_name#", "null",
                                   PLSQLBlockTemplate.ParamType.RAW);      
                }
              }
              deployScript.append(pt2.toString());

              try {
                R2RMLEditor.this.processScript(deployScript.toString());
              } catch (Exception e) {
                MessageDialog.error(SwingUtilities.getWindowAncestor(mpanel),
                                    e.getMessage(), 
                                    R2RMLArb.getString("R2RMLEditor.CommitMappingCreateRDFView"),
                                    null);
                return null;
              }
              // The success message includes the deploy script itself on a new line.
              String output = System.getProperty("line.separator") + deployScript.toString();
              
              MessageDialog.information(SwingUtilities.getWindowAncestor(mpanel), 
                                        R2RMLArb.format("R2RMLEditor.MappingDeployed", modelName, output),
                                        R2RMLArb.getString("R2RMLEditor.CommitMapping"),
                                        null);
              return null;
            }
          };

        // Hands the task to the task manager, which runs it; this handler returns without waiting.
        RaptorTaskManager.getInstance().addTask(reTask);
      });
    
    return toolbar;
  }

  /**
   * Writes the tree out as N-Triples, parses it into statements and batch-inserts subject,
   * predicate and object, with the fourth parameter set to null. Auto-commit is off, so all rows
   * are committed together at the end.
   */
  private void insertR2RMLTriplesToStaging(String stagingTableName) throws SQLException {
    Connection conn = getConnection();
    boolean autoCommit = conn.getAutoCommit();

    conn.setAutoCommit(false);
    try {
    try (PreparedStatement statement = 
      conn.prepareStatement(Utils.getQuery(getClass(), conn, "STAGING_TABLE_INSERT_QUAD")
                            .replaceAll("##STAGING_TABLE##", stagingTableName.toUpperCase()))) {

    int recordNum = 0;
    int batchSize = 1000;
    ByteArrayInputStream is =
      new ByteArrayInputStream(tree.genR2RMLNTriples().getBytes(StandardCharsets.UTF_8));
    RDFStatementIterator iter = new RDFStatementIterator(is);    
    
    while (iter.hasNext()) {
      RDFStatement stm = iter.next();
      statement.setString(1, stm.getRDFTerms()[0]);
      statement.setString(2, stm.getRDFTerms()[1]);
      statement.setString(3, stm.getRDFTerms()[2]);
      statement.setString(4, null);
      statement.addBatch();
      recordNum++;
      
      // Flushes every 1000 rows; for example, 2500 triples are sent at 1000 and 2000, and the
      // final call sends the last 500.
      if(recordNum % batchSize == 0) {
        statement.executeBatch();
      }
    }

    // Sends the rows left over after the last full batch; with no rows the batch is simply empty.
    statement.executeBatch();
    getConnection().commit();
    }
    } finally { // a refused row too: the connection's auto-commit was left off
    conn.setAutoCommit(autoCommit);
    }
  }

  /**
   * Splits the script into SQL statements and runs them in order under the connection lock from
   * Connections. If the lock is not granted, nothing runs and no error is raised.
   */
  protected void processScript(String sql) throws Exception {
    Connection conn = getConnection();
    ScriptParser sp = new ScriptParser(sql, conn);
    sp.parse();

    ISQLCommand[] commands = sp.getSqlStatements();
    if (Connections.getInstance().lock(conn)) {
      try {
        for (ISQLCommand command : commands) {
          PreparedStatement ps =
            conn.prepareStatement(command.getSql().replace("\r"," "));
          try {
            ps.execute();
          } finally {
            if (ps != null) {
              ps.close();
            }
          }
        }
      } catch (SQLException ex) {
        // A failed rollback is only logged; the original SQLException is still rethrown to the
        // caller.
        try {
          conn.rollback();
        } catch (Exception e) {
          Logger.info(getClass(), e);
        }
        throw ex;
      } finally {
        // The lock is released on success and on failure alike.
        Connections.getInstance().unlock(conn);
      }
    }
  }    

  /**
   * Creates the Turtle pane, using the language support for the .sparql file type, and fills it
   * with Turtle generated from the tree's root.
   */
  private Component getTurtlePanel() {
    turtleR2RMLEditor = new BasicEditorPane();
    
    ((BasicDocument)turtleR2RMLEditor.getDocument()).setLanguageSupport(LanguageModule.createSupportForFileType(".sparql"));

    turtleR2RMLEditor.setText(tree.getSimpleTurtle(tree.getRoot()));
    
    return turtleR2RMLEditor;
  }

  CustomTabbedPane tabPane;
  private JMenuBar menuBar;
  
  /**
   * Builds a File menu with Load, Save As and Exit. The window containing mpanel is captured here,
   * so it must already be a JFrame, and Exit disposes that frame.
   */
  public JMenuBar createMenuBar() {
    menuBar = new JMenuBar();
    JFrame frame = (JFrame)SwingUtilities.getWindowAncestor(mpanel);
    JMenu fileMenu = new JMenu(R2RMLArb.getString("R2RMLEditor.File"));
    fileMenu.setMnemonic(KeyEvent.VK_F);
    fileMenu.getAccessibleContext().setAccessibleDescription(R2RMLArb.getString("R2RMLEditor.FileMenu"));
    menuBar.add(fileMenu);

    ///////////////////////////////////////////
    // LOAD MAP FROM FILE...
    ///////////////////////////////////////////
    JMenuItem loadR2RMLItem = new JMenuItem(R2RMLArb.getString("R2RMLEditor.LoadMappingFromFile") + "...",
                                            KeyEvent.VK_O);

    loadR2RMLItem.getAccessibleContext().
      setAccessibleDescription(R2RMLArb.getString("R2RMLEditor.LoadMappingFromFile"));
                                            
    // The chooser created here is shared by the load and save items, which reset its filters each
    // time.
    chooser = new URLFileChooser();
    chooser.setSelectionScope(JFileChooser.FILES_ONLY);
    chooser.setSelectionMode(JFileChooser.FILES_ONLY);

    loadR2RMLItem.addActionListener(e -> {
        chooser.clearChooseableURLFilters();
        chooser.addChooseableURLFilter(NTFILTER);
        chooser.addChooseableURLFilter(NQFILTER);
        chooser.setCheckIfFileExists(true);
        int returnVal = chooser.showOpenDialog(mpanel);
        if (returnVal == JFileChooser.APPROVE_OPTION &&
            chooser.getSelectedFile() != null) {
          File selectedFile = chooser.getSelectedFile();
          Scanner scanner = null;
          try {
            scanner = new Scanner(selectedFile);
          } catch (FileNotFoundException e1) {
            MessageDialog.error(SwingUtilities.getWindowAncestor(mpanel),
                                e1.getMessage(),
                                R2RMLArb.getString("R2RMLEditor.UnableToOpen"),
                                null);
            return;
          }
          // Reads the whole file the same way as the toolbar load: an empty file gives "", which
          // replaces the current mapping.
          String sr2rml = scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";

          scanner.close();
          refreshTreeView(sr2rml);
        }
      });
    fileMenu.add(loadR2RMLItem);

    ///////////////////////////////////////////
    // SAVE R2RML ...
    ///////////////////////////////////////////
    
    JMenuItem saveAsItem =
      new JMenuItem(R2RMLArb.getString("R2RMLEditor.SaveMappingAs"), KeyEvent.VK_A);

    saveAsItem.addActionListener(e -> {
        chooser.clearChooseableURLFilters();
        chooser.addChooseableURLFilter(NTFILTER);
        chooser.addChooseableURLFilter(TTLFILTER);
        chooser.setCheckIfFileExists(false);

        int returnVal = chooser.showSaveDialog(mpanel);
        if (returnVal == JFileChooser.APPROVE_OPTION &&
            chooser.getSelectedFile() != null) {
            String fname = chooser.getSelectedFile().getName();
            // Same extension rule as the toolbar save: no dot means the whole file name counts as
            // the extension.
            String ext = fname.substring(fname.lastIndexOf(".") + 1, fname.length());
            URLFilter filter = chooser.getSelectedFilter();

          try (PrintWriter out = 
               new PrintWriter(chooser.getSelectedFile())) {
            if(ext.equalsIgnoreCase("ttl") || filter.equals(TTLFILTER))
              out.println(tree.getSimpleTurtle(tree.getRoot()));
            else
              out.println(tree.genR2RMLNTriples());
          } catch (FileNotFoundException e1) {
            MessageDialog.error(SwingUtilities.getWindowAncestor(mpanel),
                                e1.getMessage(),
                                R2RMLArb.getString("R2RMLEditor.UnableToSaveMapping"),
                                null);
          }
        }
      });
    fileMenu.add(saveAsItem);

    ///////////////////////////////////////////
    // EXIT
    ///////////////////////////////////////////
    JMenuItem quitItem =
      new JMenuItem(R2RMLArb.getString("R2RMLEditor.Exit"), KeyEvent.VK_E);
    // Alt+F4 triggers Exit while the menu bar is installed.
    quitItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F4,
                                                   InputEvent.ALT_MASK));
    quitItem.addActionListener(e -> {
        frame.dispose();
      });
   
    fileMenu.add(quitItem);

    menuBar.add(fileMenu);
    return menuBar;
  }

  // Retrieve R2RML mapping
  public String getR2RML(String modelName, String networkOwner,
                         String networkName, boolean isDB19cOrAfter) {

    String r2rml = "";
    Connection conn = getConnection();
    // Values are placed in SQL string literals, so single quotes are doubled
    String sql =
      Utils.getQuery(getClass(), conn, "R2RML_DUMP").
      replaceAll(":NAME", Matcher.quoteReplacement("'" + String.valueOf(modelName).replace("'", "''") + "'"));
    Map<String, String> params =
      new HashMap<String, String>();
    params.put("NAME", modelName);
    
    // Replace params for 19c view
    if(isDB19cOrAfter) {
      // MDSYS or no owner uses the 'MDSYS' literal and a SQL null for the network name; any other
      // owner inserts both values quoted the same way as the model name.
      if(networkOwner == null || networkOwner.equalsIgnoreCase("MDSYS")) {
        sql = 
          sql.replaceAll(":NETWORK_OWNER", "'MDSYS'");
        sql = 
          sql.replaceAll(":NETWORK_NAME","null");
      }else {
        sql = 
          sql.replaceAll(":NETWORK_OWNER", "'" + Matcher.quoteReplacement(networkOwner.replace("'", "''"))  + "'");
        sql = 
          sql.replaceAll(":NETWORK_NAME", "'" + Matcher.quoteReplacement(networkName.replace("'", "''")) + "'");
      }
    }
    
    DBUtil dbUtil = DBUtil.getInstance(conn);
    // The NAME parameter is also passed to executeReturnList along with the already substituted
    // SQL.
    List lines = dbUtil.executeReturnList(sql, params);
    
    StringBuffer sb = new StringBuffer();
    for (Iterator iterator = lines.iterator(); iterator.hasNext(); ) {
      Map lineMap = (Map)iterator.next();
      sb.append(lineMap.get("LINE") + " \n");
    }
    r2rml = sb.toString();
    return r2rml;
  }

  /***
   * Responds to an event from a TriplesMapEditor by hiding it and
   * reopening its triples map in a new editor dialog.
   ***/
  @Override
  public void actionPerformed(ActionEvent event) { 
    // The event source must be a TriplesMapEditor; its triples map is reopened in a new editor
    // over the same tree, and the old one stays hidden.
    TriplesMapEditor tme = (TriplesMapEditor)event.getSource();
    TriplesMapNode oldTmap = tme.getTmap();
    tme.setVisible(false);

    UIUtils.createPanelDialog(GBC.createDialogMainPanel(new TriplesMapEditor(tree,
                                                                             oldTmap, 
                                                                             getConnection())),
                              R2RMLArb.getString("TriplesMapEditorDialog.TRIPLESMAP_EDITOR_") + oldTmap.getValue(),
                              null).runDialog();
  }
  
  /**
   * For an R2RMLEditorNode, takes the connection from its DB object and loads the model's mapping,
   * or the bundled example when there is no model name. For any other node sR2RML stays "" and the
   * UI is built from that.
   */
  @Override
  protected JComponent createViewerUI() {

    // Get R2RML
    Context ctx = getContext();

    // We are dealing with the R2RMLEditorNode
    if(ctx.getNode() instanceof R2RMLEditorNode) {
      R2RMLEditorNode ren = (R2RMLEditorNode)ctx.getNode();      
      // Get connection
      setConnection(ren.getDBObject().getConnection());
      ren.getDBObject().getObjectType();
      // If this is an RDF model, it'll have a RDF model name associated with it
      if(ren.getRDFModelName() != null) {
        // Network settings are read only for RDF models, so for the example mapping they keep
        // their defaults.
        modelName = ren.getRDFModelName();

        // Process database settings if necessary
        networkOwner = ren.getRDFNetworkOwner();
        networkName = ren.getRDFNetworkName();
        isDB19cOrAfter = ren.isDB19cOrAfter();
        
        this.sR2RML = this.getR2RML(modelName, networkOwner, networkName, isDB19cOrAfter);
      } else {
        Connection conn = getConnection();
        this.sR2RML = Utils.getQuery(getClass(), conn, "R2RML_EXAMPLE");
      }
    }

    initComponents();

    // Marks the content as loaded once the UI is built; mpanel is the component shown by the
    // viewer.
    setContentModelLoaded(true);
    return mpanel;
  }    
  
  /**
   * Nothing is reloaded here; the tree changes only through the toolbar, the menu and the edit
   * dialogs.
   */
  @Override
  protected void updateContent(boolean refresh) {}

  @Override
  protected void cleanUp() {}

  /**
   * The Turtle pane is what gets printed.
   */
  public Object getPrintable() {
    return turtleR2RMLEditor;
  } 
  
  /**
   * Requires the context node to be an R2RMLEditorNode; for a model named SALES the label is
   * "SALES - R2RML", otherwise the generic editor title.
   */
  public String getTabLabel() {
    // Use the RDF model name in the caption when there is one
    R2RMLEditorNode ren = (R2RMLEditorNode)getContext().getNode();
    
    if(ren.getRDFModelName() != null) {
      return 
        String.format("%s - %s",ren.getRDFModelName(), "R2RML");
    }
    return R2RMLArb.getString("R2RMLEditor.Title");
  }

}
