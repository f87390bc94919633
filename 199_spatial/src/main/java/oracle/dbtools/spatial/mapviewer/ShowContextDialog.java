/*
 * Shows a modal two-column table of column names and values that describe one geometry picked in
 * the map viewer. The key-based constructor walks the table model's query objects from last to
 * first, takes the first whose point, curve or area keys contain the key, and reads each column's
 * label data for that key. The query-based constructor runs the query through the shared map
 * viewer result set and asks it for the context of the given geometry. Both fill attrValues before
 * initComponents, which copies only the entries allowed to be shown into the table.
 */
package oracle.dbtools.spatial.mapviewer;

import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Map;
import java.util.Vector;

import javax.swing.GroupLayout;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.spatial.SpatialArb;
import oracle.dbtools.spatial.mapviewer.components.MapViewerGeometryResultSet;
import oracle.dbtools.spatial.views.SpatialUtil;
import oracle.dbtools.spatial.views.tables.QueryObject;
import oracle.dbtools.spatial.views.tables.SpatialReorderableTableModel;
import oracle.ide.Ide;
import oracle.ide.util.IdeUtil;
import oracle.spatial.geometry.JGeometry;

/**
 * 
 * This class is to display the geometry context dialog in MapViewer
 */
public class ShowContextDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * To hold geometry attribute and value as GeometryContext object
	 */
	transient GeometryContext[] attrValues = null;
	SpatialReorderableTableModel tableModel;
	/**
	 * Key of the picked geometry; it selects both the query object and the value in each column's
	 * label map. It stays null in the query-based constructor.
	 */
	String requestedKey;
	/**
	 * Set only by the query-based constructor, through setQuery and setGeometry.
	 */
	String requestedQuery;
	transient JGeometry requestedGeometry;

	public ShowContextDialog(Frame frame, boolean bool, String pKey,
			SpatialReorderableTableModel model) {
		super(frame, bool);
		requestedKey = pKey;
		tableModel = model;
		// attrValues must be filled before initComponents, because the table rows are built from
		// it there.
		attrValues = getGeometryContextObjects();
		initComponents();
		IdeUtil.centerWindow(Ide.getMainWindow(), this);
	}

	/**
	 * The context of a geometry drawn from a query (the image map view's form): the columns of
	 * the query's row that holds the geometry.
	 */
	public ShowContextDialog(Frame frame, boolean bool, String query, JGeometry geometry) {
		super(frame, bool);
		setQuery(query);
		setGeometry(geometry);
		// A failure while fetching the context is logged, not thrown, and leaves attrValues null,
		// so the dialog still opens with an empty table.
		try {
			MapViewerGeometryResultSet mvrs = SpatialUtil.getTableModel().getMapViewerResultSet();
			mvrs.setQuery(query);
			attrValues = mvrs.getGeometryContextObjects(geometry);
		} catch (Exception e) {
			java.util.logging.Logger.getLogger(getClass().getName()).log(java.util.logging.Level.WARNING, e.getMessage(), e);
		}
		initComponents();
		IdeUtil.centerWindow(Ide.getMainWindow(), this);
	}

	public void setQuery(String query) {
		requestedQuery = query;
	}

	public void setGeometry(JGeometry geometry) {
		requestedGeometry = geometry;
	}

	private void initComponents() {

		jLabel1 = new JLabel();
		jScrollPane1 = new JScrollPane();
		jTable1 = new JTable();
		closeButton = new JToggleButton();
		closeButton.setName("CloseButtonShowContextDialogMapViewer");

		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setTitle(SpatialArb.getString("MapViewerGeometryContextDialogTitle"));
		// The initial 500 by 300 bounds are overridden by pack, which sizes the dialog to the
		// layout, and by centering, which moves it.
		setBounds(new Rectangle(0, 0, 500, 300));
		setModal(true);
		setResizable(false);

		jLabel1.setText(SpatialArb
				.getString("MapViewerGeometryContextDialogLabel"));

		Vector header = new Vector();
		header.add(SpatialArb.getString("MapViewerGeometryContextColumn"));
		header.add(SpatialArb.getString("MapViewerGeometryContextValue"));
		DefaultTableModel contextModel = new DefaultTableModel();
		contextModel.addColumn(SpatialArb
				.getString("MapViewerGeometryContextColumn"));
		contextModel.addColumn(SpatialArb
				.getString("MapViewerGeometryContextValue"));

		// Rows keep the order of attrValues; null or empty input leaves the table with only its
		// header.
		if (attrValues != null && attrValues.length > 0) {
			for (int i = 0; i < attrValues.length; i++) {
				if (attrValues[i].isShowAllowed()) {
					contextModel.addRow(new String[] { attrValues[i].getName(),
							attrValues[i].getValue() });
				}
			}
		}
		jTable1.setModel(contextModel);

		jScrollPane1.setViewportView(jTable1);

		closeButton.setText(SpatialArb
				.getString("MapViewerGeometryContextCloseButtonText"));
		closeButton.setMnemonic(StringUtils.getMnemonicKeyCode(SpatialArb
				.getString("MapViewerGeometryContextCloseButtonText")));
		closeButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				closeButtonActionPerformed(e);
			}
		});

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		// The label, the table and the right-aligned 100-pixel Close button share one column with
		// 22-pixel margins; the scroll pane takes up any extra width and height.
		layout.setHorizontalGroup(layout
				.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(
						layout.createSequentialGroup()
								.addGap(22, 22, 22)
								.addGroup(
										layout.createParallelGroup(
												GroupLayout.Alignment.LEADING)
												.addComponent(jLabel1)
												.addComponent(jScrollPane1,
														GroupLayout.DEFAULT_SIZE,
														354, Short.MAX_VALUE)
												.addComponent(
														closeButton,
														GroupLayout.Alignment.TRAILING,
														GroupLayout.PREFERRED_SIZE,
														100,
														GroupLayout.PREFERRED_SIZE))
								.addGap(22, 22, 22)));
		layout.setVerticalGroup(layout
				.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(
						layout.createSequentialGroup()
								.addGap(29, 29, 29)
								.addComponent(jLabel1)
								.addPreferredGap(
										LayoutStyle.ComponentPlacement.UNRELATED)
								.addComponent(jScrollPane1,
										GroupLayout.DEFAULT_SIZE, 180,
										Short.MAX_VALUE).addGap(18, 18, 18)
								.addComponent(closeButton)
								.addGap(25, 25, 25)));
		pack();
	}

	private void closeButtonActionPerformed(ActionEvent evt) {
		dispose();
	}

	/**
	 * This code is to find the selected objects attribute name and values for
	 * Context window
	 */
	private GeometryContext[] getGeometryContextObjects() {
		// Stays null if no query object holds the key, and the table then shows no rows.
		GeometryContext[] geomContext = null;

		ArrayList queryObjectArray = (ArrayList) tableModel.getRowList();
		ArrayList reqdObjLevelList = new ArrayList();
		boolean reqdObjLevelReached = false;
		// Stops at the first match, so when several levels hold the key the one nearest the end of
		// the row list wins. For example, with three levels where levels 0 and 2 both contain the
		// key, only level 2 is read.
		for (int lvl = queryObjectArray.size() - 1; lvl >= 0 && !reqdObjLevelReached; lvl--) {
		QueryObject reqdObjLevel = (QueryObject) queryObjectArray
				.get(lvl);
		ArrayList pointKeys = (ArrayList) reqdObjLevel.getPointKeys();
		ArrayList curveKeys = (ArrayList) reqdObjLevel.getCurveKeys();
		ArrayList areaKeys = (ArrayList) reqdObjLevel.getAreaKeys();
		// The one list is reused for every level, so it is cleared before collecting that level's
		// point, curve and area keys together.
		reqdObjLevelList.clear();
		reqdObjLevelList.addAll(pointKeys);
		reqdObjLevelList.addAll(curveKeys);
		reqdObjLevelList.addAll(areaKeys);

		if (reqdObjLevelList.contains(requestedKey)) {
			reqdObjLevelReached = true;
			geomContext = getObjectRow(reqdObjLevel);
		}
		}
		return geomContext;
	}

	private GeometryContext[] getObjectRow(QueryObject requestedQObj) {
		GeometryContext[] geomContext = null;
		ArrayList geomContextList = new ArrayList();
		ArrayList allColumnNames = (ArrayList) requestedQObj
				.getAllColumnNames();
		String colName = "";
		String value = "";
		for (int i = 0; i < allColumnNames.size(); i++) {
			colName = (String) allColumnNames.get(i);
			// Label data is looked up by the same index i used for the column name; a column with
			// no value for the key is left out rather than shown empty.
			Map labelColumns = requestedQObj.getLabelColumnData(i);
			value = (String) labelColumns.get(requestedKey);
			if (value != null) {
				geomContextList.add(new GeometryContext(colName, value));
			}
		}
		// Copies the matches into an array of their exact size; no matches give an empty array,
		// not null.
		geomContext = new GeometryContext[geomContextList.size()];
		for (int i = 0; i < geomContextList.size(); i++) {
			geomContext[i] = (GeometryContext) geomContextList.get(i);
		}
		return geomContext;
	}

	private JLabel jLabel1;
	private JScrollPane jScrollPane1;
	private JTable jTable1;
	private JToggleButton closeButton;
}
