/*
 * Builds and drives a Swing panel for editing a table's spatial metadata: read-only table and
 * index names, an editable spatial column combo, an SRID field and a dimension grid, all backed by
 * a SpatialMetadataModel. createMainPanel must run first, because it creates dimTable, which
 * updatePanel, updateDimensionPanel, decorateMainPanel and getDimensionRow all dereference.
 * decorateMainPanel then copies model values into the widgets and sets the add/remove button
 * states. Callers attach behaviour through the add/remove listener methods. checkInput validates
 * the model's values rather than the widgets' text and shows a dialog listing every kind of error
 * found.
 */
package oracle.dbtools.spatial.dialogs.metadata.view;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentListener;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.raptor.controls.PropertyPanel;
import oracle.dbtools.raptor.images.RaptorImage;
import oracle.dbtools.spatial.SpatialArb;
import oracle.dbtools.spatial.dialogs.metadata.model.SpatialDimension;
import oracle.dbtools.spatial.dialogs.metadata.model.SpatialMetadataModel;
import oracle.dbtools.spatial.dialogs.metadata.model.SpatialTableModel;
import oracle.ide.Ide;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.util.IdeUtil;

public class SpatialMetadataView {

  private static final int    FIELD_WIDTH = 150;     //the default text field's width  would be used to Aligning fields
  private static final int    FIELD_HEIGHT = 20;     //the default height of fields and labels
  
  /**
   * Error codes collected by checkInput and turned into messages by showErrorDlg; only their
   * distinctness matters, since they are tested with contains.
   */
  private static final int VAL_ERROR_DIM_BOUNDARIES     = 1;
  private static final int VAL_ERROR_DIM_NOT_NUMERIC    = 2;
  private static final int VAL_ERROR_SRID_NOT_NUMERIC   = 3;
  private static final int VAL_ERROR_TOLERANCE_NOT_POS  = 4;
  private static final int VAL_ERROR_DIM_NAME_LENGHT    = 5;
  
	/**
	 * One shared Dimension instance is the preferred size for every label and field, so all rows
	 * line up at the same label width.
	 */
	private Dimension defaultSize = new Dimension(FIELD_WIDTH, FIELD_HEIGHT);
	/**
	 * Stays null until createMainPanel runs.
	 */
	private JTable dimTable = null;
	private JButton btnAddDimension = new JButton(RaptorImage.getIcon(SpatialArb.getString("SpatialAddIcon")));
	private JButton btnRemoveDimension = new JButton(RaptorImage.getIcon(SpatialArb.getString("SpatialRemoveIcon")));
	/**
	 * Made editable in createMainPanel, so the user can type a column name that is not in the
	 * list.
	 */
	private JComboBox<String> spatialColumn = new JComboBox<String>();
	private JTextField srid = new JTextField();
	JPanel mainPanel = null;

	JTextField    tfName = new JTextField();
	JTextField    spatialIndex = new JTextField();
	
	private SpatialMetadataModel model; 
	/**
	 * Holds the most recent error dialog so the anonymous listener in showErrorDlg can dispose it.
	 */
	private JEWTDialog dlg      = null; 
	
	public SpatialMetadataView(SpatialMetadataModel model){
		super();
		this.model = model;
	}

	/**
	 * The label keeps its preferred width in WEST, while the component in CENTER takes whatever
	 * width remains.
	 */
	private JPanel createRow(JLabel lbl, Component tf)
	  {
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(lbl, BorderLayout.WEST);
		panel.add(tf, BorderLayout.CENTER);
		return panel;
	  }	
	
	/**
	 * Refreshes the dimension grid against the current list and reloads the SRID and index name
	 * from the model; the column combo and table name are left untouched.
	 */
	public void updatePanel(){
		dimTable.updateUI();
		srid.setText(model.getSpatialRefID());
		spatialIndex.setText(model.getSpatialIndex());
	}
	
	public void updateDimensionPanel()
	{
		dimTable.updateUI();
	}
	
	public void enableSpatialColumn(boolean enable){
		spatialColumn.setEnabled(enable);
	}
	
	public void createMainPanel(){
		  //the main spatial panel
		  mainPanel = new JPanel(new BorderLayout(10, 10));
		  TitledBorder spatial = BorderFactory.createTitledBorder(SpatialArb.getString("SpatialProperties"));
		  mainPanel.setBorder(spatial);
		  
		  //the top part of the panel
		  JPanel topPanel = new JPanel(new BorderLayout(10, 10));
		
			// Zero rows with one column gives a single column in which each added row gets equal
			// height.
			JPanel mainP = new JPanel(new GridLayout(0, 1, 10, 10));
			JLabel lblName = new JLabel(SpatialArb.getString("SpatialTableName"));
			lblName.setPreferredSize(defaultSize);
			tfName.setPreferredSize(defaultSize);
			// The table name and index name fields are display-only; they are filled from the
			// model in decorateMainPanel.
			tfName.setEnabled(false);
			mainP.add(createRow(lblName, tfName));
			
			JLabel spatialIndexName = new JLabel(SpatialArb.getString("SpatialIndexName"));
			spatialIndexName.setPreferredSize(defaultSize);
		    spatialIndex.setPreferredSize(defaultSize);
		    spatialIndex.setEnabled(false);
			mainP.add(createRow(spatialIndexName, spatialIndex));
			
			// The resource text carries a mnemonic marker, which is stripped for display; its key
			// is bound to the label, and setLabelFor makes that key move focus to the combo.
			JLabel lblColumn = new JLabel(StringUtils.stripMnemonic(SpatialArb.getString("SpatialColumnName")));
			lblColumn.setDisplayedMnemonic(StringUtils.getMnemonicKeyCode(SpatialArb.getString("SpatialColumnName")));
			lblColumn.setPreferredSize(defaultSize);
			spatialColumn.setPreferredSize(defaultSize);
			spatialColumn.setEditable(true);
			lblColumn.setLabelFor(spatialColumn);
			
			mainP.add(createRow(lblColumn, spatialColumn));
			
			JLabel lblSrid = new JLabel(StringUtils.stripMnemonic(SpatialArb.getString("SpatialReferenceName")));
			lblSrid.setDisplayedMnemonic(StringUtils.getMnemonicKeyCode(SpatialArb.getString("SpatialReferenceName")));
			lblSrid.setPreferredSize(defaultSize);
			srid.setPreferredSize(defaultSize);
			srid.setEditable(true);
			lblSrid.setLabelFor(srid);
			
			mainP.add(createRow(lblSrid, srid));
			
			//dimensions table
			dimTable = new JTable(new SpatialTableModel(model.getDimensionList()));
			// Commits an in-progress cell edit when the table loses focus, so a value typed just
			// before pressing a button reaches the list.
			dimTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
			dimTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			dimTable.setGridColor(Color.gray);
			JScrollPane dimensionScroll = new JScrollPane(dimTable);
			
			//dimension buttons at the top of the table (add / remove)
			JPanel dimButtonsPanel = new JPanel(new GridLayout(1, 2));
			// Keeps the button strip one field high above the grid.
			dimButtonsPanel.setPreferredSize(new Dimension(400, FIELD_HEIGHT));
			
			//dimension panel with titled border
			JPanel dimensionPanel = new JPanel(new BorderLayout());
			TitledBorder dimensionBorder = BorderFactory.createTitledBorder(SpatialArb.getString("SpatialDimensions"));
			dimensionPanel.setBorder(dimensionBorder);
			
		    btnAddDimension.setToolTipText(SpatialArb.getString("SpatialAddTooltip"));
		    btnRemoveDimension.setToolTipText(SpatialArb.getString("SpatialRemoveTooltip"));
			JToolBar toolBar = new JToolBar(JToolBar.HORIZONTAL);
			toolBar.setFloatable(false);
			toolBar.add(btnAddDimension);
			toolBar.add(btnRemoveDimension);
			dimButtonsPanel.add(toolBar);
			// Buttons sit above the grid, and the scroll pane fills the rest of the bordered
			// dimension panel.
			dimensionPanel.add(dimButtonsPanel, BorderLayout.NORTH);
			dimensionScroll.setPreferredSize(new Dimension(325, 100));
			dimensionPanel.add(dimensionScroll);
			
			topPanel.add(mainP, BorderLayout.NORTH);
			
		  
		  mainPanel.add(topPanel, BorderLayout.NORTH);
		  mainPanel.add(dimensionPanel, BorderLayout.CENTER);
		  mainPanel.setBackground(UIManager.getColor("EWTDialog.background"));
	}
	

	public JPanel getMainPanel(){
		return mainPanel;
	}
	
	/**
	 * Both buttons are enabled first and disabled afterwards by the dimension count checks at the
	 * end, so repeated calls recompute their state from scratch.
	 */
	public void decorateMainPanel(){
		  //set the decoration based on the parameters
		  btnRemoveDimension.setEnabled(true);
		  btnAddDimension.setEnabled(true);
		  tfName.setText(model.getTableName());
		  spatialIndex.setText(model.getSpatialIndex());
		  // Clearing first stops items from piling up when the panel is decorated more than once.
		  spatialColumn.removeAllItems();
		  // With a preselected column the combo shows only that column, and only when the model
		  // reports a single spatial column; otherwise it stays empty.
		  if(model.getIsColumnSelected()){
			  if(model.isSingleColumnSpatial()){
				  String column = model.getCurrentColumn();
				  spatialColumn.addItem(column);
				  spatialColumn.setSelectedItem(column);
			  }
		  } else {
			  // With no preselected column, every spatial column from the model is offered.
			  for (int i = 0; i < model.getSpatialColumnSize(); i++){
				  spatialColumn.addItem(model.getSpatialColumn(i));
			  }
		  }

		  srid.setText(model.getSpatialRefID());
		  String column = null;
		  // In the same no-preselection case, the model's first column becomes the initial choice
		  // when it exists.
		  if(!model.getIsColumnSelected()){
			  column = model.getFirstColumn();
			  if (column != null) {
				  spatialColumn.setSelectedItem(column);
			  }
		  }
		  updateDimensionPanel();
		  
		  // The count limits the buttons: 0 rows disables remove, 4 rows disables add, and 1 to 3
		  // rows leave both enabled.
		  if(model.getDimensionSize() == 0){
			  btnRemoveDimension.setEnabled(false);
		  }
		  if(model.getDimensionSize() == 4){
			  btnAddDimension.setEnabled(false);
		  }
	}

	public String getSpatialColumnValue(){
		return (String)spatialColumn.getSelectedItem();
	}
	
	public String getSrid()
	{
		return srid.getText();
	}
	
	public void setSrid(String srid)
	{
		this.srid.setText(srid);
	}
	
	/**
	 * Returns -1 when no row is selected, which is standard JTable behaviour.
	 */
	public int getDimensionRow(){
		return dimTable.getSelectedRow();
	}

	public boolean isDimensionAddEnabled()
	{
		return btnAddDimension.isEnabled();
	}
	
	public void setDimensionAddEnabled(boolean enabled)
	{
		btnAddDimension.setEnabled(enabled);
	}
	
	public boolean isDimensionRemoveEnabled()
	{
		return btnRemoveDimension.isEnabled();
	}
	
	public void setDimensionRemoveEnabled(boolean enabled)
	{
		btnRemoveDimension.setEnabled(enabled);
	}
	
	public void addSpatialColumnBoxListener(ActionListener listener){
		spatialColumn.addActionListener(listener);
	}
	
	public void addDimensionAddListener(ActionListener listener){
		btnAddDimension.addActionListener(listener);
	}

	public void addDimensionRemoveListener(ActionListener listener){
		btnRemoveDimension.addActionListener(listener);
	}

	/**
	 * A DocumentListener fires on every insertion or removal in the SRID text, not only when
	 * editing ends.
	 */
	public void addSridListener(DocumentListener listener){
		  srid.getDocument().addDocumentListener(listener);
	}	

	public void removeSpatialColumnBoxListener(ActionListener listener){
		spatialColumn.removeActionListener(listener);
	}
	
	public void removeDimensionAddListener(ActionListener listener){
		btnAddDimension.removeActionListener(listener);
	}

	public void removeDimensionRemoveListener(ActionListener listener){
		btnRemoveDimension.removeActionListener(listener);
	}

	public void removeSridListener(DocumentListener listener){
		  srid.getDocument().removeDocumentListener(listener);
	}
	
	/**
	 * Returns true only when no check fails. The same code may be added more than once, for
	 * example once per bad dimension, but the dialog shows each message once.
	 */
	public boolean checkInput(){
		Vector<Integer> errors = new Vector<Integer>(2);
		
		String inputSrid = model.getSpatialRefID();
		// An empty SRID is accepted; a non-empty one must parse as an int, so "8307" passes and
		// "83.07" fails.
		if(inputSrid.length() > 0){
			
			try {
				Integer.parseInt(inputSrid);
			}catch (NumberFormatException ne){
				errors.add(VAL_ERROR_SRID_NOT_NUMERIC);
			}
		}

        Vector dimList = model.getDimensionList();
        try {
        	for(int i = 0; i < model.getDimensionSize(); i++){
        		SpatialDimension dim = (SpatialDimension)dimList.elementAt(i);
        		//check the dimension name is not more than 64 charaters
        		if (dim.getName().length() > 64){
        			errors.add(VAL_ERROR_DIM_NAME_LENGHT);
        		}
        		//check the lower boundary is less or equal to the upper one
        		try {
	        		// Both bounds must parse as doubles and the low bound may not exceed the high
	        		// one: low "10" with high "5" gives a bounds error, and low "abc" gives a
	        		// non-numeric error.
	        		Double lb = Double.parseDouble(dim.getLowBoundary());
	        		Double ub = Double.parseDouble(dim.getUpperBoundary());
	        		if(lb > ub){
	        			errors.add(VAL_ERROR_DIM_BOUNDARIES);
	        		}
        		} catch (NumberFormatException ne) {
        			errors.add(VAL_ERROR_DIM_NOT_NUMERIC);
        		}

        		//check the tolerance is a positive number
        		try {
	        		// The tolerance must be strictly positive: "0.005" passes, "0" gives a
	        		// tolerance error and "x" gives a non-numeric error.
	        		Double tolerance = Double.parseDouble(dim.getTolerance());
	        		if(tolerance <= 0){
	        			errors.add(VAL_ERROR_TOLERANCE_NOT_POS);
	        		}
        		} catch (NumberFormatException ne) {
        			errors.add(VAL_ERROR_DIM_NOT_NUMERIC);
        		}
        	}
        }catch (NumberFormatException ne){
			errors.add(VAL_ERROR_DIM_NOT_NUMERIC);
		}
        
		// On any failure the modal error dialog is shown before returning false.
		if(errors.size() > 0 ){
			showErrorDlg(errors);
			return false;
		}

		return true;
	}

	/**
	 * Messages appear in this fixed order whatever order the errors were found in, each inside
	 * HTML so the JLabel renders one per line.
	 */
	private void showErrorDlg(Vector<Integer> errors) {
		PropertyPanel panel = new PropertyPanel();
		String title = SpatialArb.getString("SpatialError");
		
		String msg = "<html><br>The following errors were encountered:</br>";
		
		if (errors.contains(VAL_ERROR_SRID_NOT_NUMERIC)) {
			msg = msg + "<br>" + SpatialArb.getString("SpatialErrorInInputForSRID") + "</br>";
		}
		
		if (errors.contains(VAL_ERROR_TOLERANCE_NOT_POS)) {
			msg = msg + "<br>" + SpatialArb.getString("SpatialErrorInInputForTolerance") + "</br>"; 
		}		
		
		if (errors.contains(VAL_ERROR_DIM_BOUNDARIES)) {
			msg = msg + "<br>" + SpatialArb.getString("SpatialErrorInInputForBounds") + "</br>";
		}
		if (errors.contains(VAL_ERROR_DIM_NOT_NUMERIC)) {
			msg = msg + "<br>" + SpatialArb.getString("SpatialerrorInInputforNotNumericDim") + "</br>";
		}

		if (errors.contains(VAL_ERROR_DIM_NAME_LENGHT  )) {
			msg = msg + "<br>" + SpatialArb.getString("SpatialErrorInInputForDimensionNameLen") + "</br>";
		}
	
		msg = msg + "</html>";
		JLabel label = new JLabel(msg);
		panel.addSingleComp(label);
		
		panel.setBackground(UIManager.getColor("EWTDialog.background"));
		dlg = OnePageWizardDialogFactory.createJEWTDialog(panel, null, title, 1);
		// Any action from the dialog, whichever button caused it, disposes it.
		dlg.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dlg.dispose();
			}
		});
		// The dialog is sized at the panel's preferred size plus 100 pixels each way, so a 300 by
		// 60 panel gives a 400 by 160 dialog.
		Dimension dim = panel.getPreferredSize();
		int h = (int)dim.getHeight() + 100;
		int w = (int)dim.getWidth() + 100;
		dlg.setSize(w, h);
		dlg.setPreferredSize(w, h);
		// Centering on the IDE main window happens before the dialog is shown.
		IdeUtil.centerWindow(Ide.getMainWindow(), dlg);
		dlg.setVisible(true);
	}
	
}
