/*
 * Lists one triples map's predicate-object maps in a single-selection list, filled once from
 * tmap.getPOMaps(); each selection change rebuilds the right-hand panel with a predicate map
 * editor and an object map editor for the chosen map. The add button builds a new map node,
 * compiles it, attaches it to the triples map and selects it. The delete button asks for
 * confirmation, then removes the selected node from the triples map and from the list, so both
 * buttons keep the list and the tree in step.
 */
package oracle.dbtools.rdfgraph.r2rml.editor.pomap;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.sql.Connection;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;

import oracle.dbtools.rdfgraph.RdfgraphArb;
import oracle.dbtools.rdfgraph.r2rml.R2RMLArb;
import oracle.dbtools.rdfgraph.r2rml.editor.objectmap.ObjectMapListEditor;
import oracle.dbtools.rdfgraph.r2rml.editor.predicate.PredicateMapListEditor;
import oracle.dbtools.rdfgraph.r2rml.language.ObjectMapNode;
import oracle.dbtools.rdfgraph.r2rml.language.PredicateMap;
import oracle.dbtools.rdfgraph.r2rml.language.PredicateObjectMap;
import oracle.dbtools.rdfgraph.r2rml.language.R2RMLNode;
import oracle.dbtools.rdfgraph.r2rml.language.R2RMLTree;
import oracle.dbtools.rdfgraph.r2rml.language.TriplesMapNode;
import oracle.dbtools.rdfgraph.utils.RDFStringUtils;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.icons.OracleIcons;

/**
 * Panel listing the predicate-object maps of one triples map, with add and delete buttons; the
 * selected map's predicate maps and object maps are edited beside the list.
 */
public class POMapListEditor extends JPanel {
  /**
   * The edge under which the add button attaches a new map to the triples map.
   */
  private static final String POMAP_EDGE = "<http://www.w3.org/ns/r2rml#predicateObjectMap>";

  R2RMLTree tree;
  TriplesMapNode tmap;
  Connection connection;
  private final DefaultListModel<PredicateObjectMap> listModel = new DefaultListModel<>();
  private final JList<PredicateObjectMap> list = new JList<>(listModel);
  /**
   * Two rows: the predicate map editor on top, the object map editor below.
   */
  private final JPanel mapsPanel = new JPanel(new GridLayout(2, 1));

  public POMapListEditor(R2RMLTree tree, TriplesMapNode tmap, Connection connection) {
    this.tree = tree;
    this.tmap = tmap;
    this.connection = connection;
    setBorder(BorderFactory.createTitledBorder(R2RMLArb.getString("POMapTableModel.PREDICATE_OBJECT_MAPS")));
    setLayout(new BorderLayout());
    // Each node is cast, so a node of another type here throws ClassCastException.
    for (R2RMLNode pom : tmap.getPOMaps()) {
      listModel.addElement((PredicateObjectMap) pom);
    }
    // A map shows its description (predicate -> object, as last compiled), or Empty without one.
    DefaultListCellRenderer cell = new DefaultListCellRenderer();
    list.setCellRenderer((l, pom, index, selected, focus) -> cell.getListCellRendererComponent(l,
        pom.getDescription() == null || pom.getDescription().isEmpty()
            ? R2RMLArb.getString("POMapCellRenderer._EMPTY_") : pom.getDescription(), index, selected, focus));
    list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // When the selection is cleared, for example after a delete, showMaps gets null and the panel
    // is left empty.
    list.addListSelectionListener(e -> showMaps(list.getSelectedValue()));
    JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(list), mapsPanel);
    split.setResizeWeight(0.3);
    add(split, BorderLayout.CENTER);
    add(createToolBar(), BorderLayout.NORTH);
    // Selecting the first entry fires the listener, so its editors show at once; an empty list
    // leaves the panel blank.
    if (!listModel.isEmpty()) {
      list.setSelectedIndex(0);
    }
  }

  private void showMaps(PredicateObjectMap pom) {
    // The editors are built anew for each selection rather than reused, and revalidate and repaint
    // are needed because the children change after layout.
    mapsPanel.removeAll();
    if (pom != null) {
      mapsPanel.add(new PredicateMapListEditor(tmap, pom, connection));
      mapsPanel.add(new ObjectMapListEditor(tree, tmap, pom, connection));
    }
    mapsPanel.revalidate();
    mapsPanel.repaint();
  }

  private JToolBar createToolBar() {
    JToolBar toolbar = new JToolBar();
    JButton add = new JButton(R2RMLArb.getString("PREDICATE_OBJECT_MAP"), OracleIcons.getIcon("add.png"));
    // A new map starts with placeholder constants for its predicate and object, as the list
    // editors' own new rows do.
    add.addActionListener(e -> {
      PredicateObjectMap pom = new PredicateObjectMap(RDFStringUtils.generateRandomBNode());
      pom.addChildEdge("<http://www.w3.org/ns/r2rml#predicate>", new PredicateMap("<urn:somePredicate>"));
      ObjectMapNode om = new ObjectMapNode(RDFStringUtils.generateRandomBNode());
      om.addChildEdge("<http://www.w3.org/ns/r2rml#constant>", new R2RMLNode("<urn:someObject>"));
      pom.addChildEdge("<http://www.w3.org/ns/r2rml#objectMap>", om);
      // The map is compiled before it is listed, because the renderer shows the description from
      // the last compile.
      pom.compile();
      tmap.addChildEdge(POMAP_EDGE, pom);
      listModel.addElement(pom);
      // Selecting the new map scrolls it into view and fires the listener, which opens its
      // editors.
      list.setSelectedValue(pom, true);
    });
    JButton delete = new JButton(RdfgraphArb.getString("DELETE"), OracleIcons.getIcon("delete.png"));
    delete.addActionListener(e -> {
      PredicateObjectMap pom = list.getSelectedValue();
      // With nothing selected, or the confirmation declined, the tree and the list stay unchanged.
      if (pom == null || !MessageDialog.confirm(getTopLevelAncestor(),
          R2RMLArb.getString("POMapListEditor.DELETE_PREDICATE_OBJECT_MAP_") + " " + pom.getValue() + "?",
          R2RMLArb.getString("POMapListEditor.CONFIRM_DELETION"), null)) {
        return;
      }
      // The node leaves the tree first, then the list; the list's selection change then refreshes
      // the editor panel.
      tmap.removeChild(pom);
      listModel.removeElement(pom);
    });
    toolbar.add(Box.createHorizontalGlue());
    toolbar.add(add);
    toolbar.add(delete);
    return toolbar;
  }
}
