/*
 * Builds and drives the Swing panel of the geometry validation dialog from a
 * ValidateGeometryModel. createMainPanel must run first, because it creates the grid and id-column
 * list that decorateMainPanel, the result methods and the getters use. decorateMainPanel copies
 * the model's table name, tolerance and columns into the controls, and listeners added through the
 * add methods let outside code react to edits. Before a run, checkInput verifies the model's
 * tolerance; showGrid then gets the validation SQL from the model and opens it in the result grid
 * on the model's connection.
 */
package oracle.dbtools.spatial.dialogs.validate.view;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.DocumentListener;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.controls.PropertyPanel;
import oracle.dbtools.raptor.controls.grid.RaptorGridTaskWrapper;
import oracle.dbtools.spatial.SpatialArb;
import oracle.dbtools.spatial.dialogs.validate.model.SpatialValidationGrid;
import oracle.dbtools.spatial.dialogs.validate.model.ValidateGeometryModel;
import oracle.ide.Ide;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.util.IdeUtil;

public class ValidateGeometryView {
    /**
     * All labels and single-line fields share a 150 by 20 preferred size; the id list and result
     * grid use 150 by 100.
     */
    private static final int FIELD_WIDTH = 150;
    private static final int FIELD_HEIGHT = 20;
    private Dimension defaultSize;
    private JComboBox<String> spatialColumn;
    private JList<String> idColumnsList = null;
    private JTextField tfName;
    private JTextField tolerance;
    private SpatialValidationGrid grid;
    /**
     * The view reads table, columns, tolerance and SQL from this model but never calls its
     * setters.
     */
    private ValidateGeometryModel model;        

    /**
     * Holds the latest tolerance error dialog so its close listener can dispose it; each new error
     * replaces it.
     */
    private JEWTDialog dlg = null;

    public ValidateGeometryView(ValidateGeometryModel model) {
        this.defaultSize = new Dimension(FIELD_WIDTH, FIELD_HEIGHT);
        this.spatialColumn = new JComboBox<String>();
        this.tfName = new JTextField();
        this.tolerance = new JTextField();
        this.model = model;
    }

    /**
     * grid is null until createMainPanel runs; any exception, including that case, is logged and
     * swallowed.
     */
    public void refreshResultsPanel(){
        try{
            this.grid.refresh();
        }catch(Exception e){
            Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(),e);
        }
    }

    public void closeResultsPanel(){
        try{
            this.grid.closeModel();
        }catch(Exception e){
        Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(),e);
        }
    }

    public void enableSpatialColumn(boolean isEnabled){
        this.spatialColumn.setEnabled(isEnabled);
    }

    /**
     * Puts the label on the left at its preferred width and lets the component fill the rest of
     * the row.
     */
    private JPanel createRow(JLabel label, Component component) {
        JPanel row = new JPanel(new BorderLayout());
        row.add(label, BorderLayout.WEST);
        row.add(component, BorderLayout.CENTER);
        return row;
    }

    /**
     * Each call creates a new grid, so any results shown before are dropped. In
     * dimension-validation mode the tolerance row is left out, leaving only the table-name and
     * spatial-column rows above the id list.
     */
    public JPanel createMainPanel() {
        JPanel top = null;
        JLabel label = null;
        JScrollPane scrollPane = null;
        JPanel bottom = null;
        this.grid = new SpatialValidationGrid();
        JPanel mainPanel = new JPanel(new BorderLayout(10, 10));
        mainPanel.setBorder(BorderFactory.
                createTitledBorder(SpatialArb.getString("ValidateGeometry")));
        top = new JPanel(new BorderLayout(10, 10));
        // Zero rows with one column lets GridLayout stack as many rows as there are components.
        JPanel basicPanel = new JPanel(new GridLayout(0, 1, 10, 10));

        label = new JLabel(SpatialArb.getString("SpatialTableName"));
        label.setPreferredSize(defaultSize);
        this.tfName.setPreferredSize(defaultSize);
        this.tfName.setEditable(false);
        basicPanel.add(createRow(label, this.tfName));

        if(!this.model.getDimValidation()){
            label = new JLabel(StringUtils.stripMnemonic(SpatialArb.getString("Tolerance")));
            label.setDisplayedMnemonic(StringUtils.getMnemonicKeyCode(SpatialArb.getString("Tolerance")));
            label.setPreferredSize(defaultSize);
            this.tolerance.setPreferredSize(defaultSize);
            this.tolerance.setEditable(true);
            label.setLabelFor(tolerance);
            basicPanel.add(createRow(label, this.tolerance));
        }
        
        label = new JLabel(StringUtils.stripMnemonic(SpatialArb.getString("SpatialColumnName")));
        label.setDisplayedMnemonic( StringUtils.getMnemonicKeyCode(SpatialArb.getString("SpatialColumnName")));
        label.setPreferredSize(defaultSize);
        this.spatialColumn.setPreferredSize(defaultSize);
        label.setLabelFor(this.spatialColumn);
        basicPanel.add(createRow(label, this.spatialColumn));
        top.add(basicPanel, BorderLayout.NORTH);

        label = new JLabel(StringUtils.stripMnemonic(SpatialArb.getString("IdColumns")));
        label.setDisplayedMnemonic( StringUtils.getMnemonicKeyCode(SpatialArb.getString("IdColumns")));
        label.setPreferredSize(defaultSize);
        this.idColumnsList = new JList<String>();
        label.setLabelFor(this.idColumnsList);
        scrollPane = new JScrollPane(this.idColumnsList);
        // FIELD_HEIGHT*5 gives 100 pixels of height, and the result grid below reuses this size.
        scrollPane.setPreferredSize(new Dimension(FIELD_WIDTH, FIELD_HEIGHT*5));
        scrollPane.setSize(scrollPane.getPreferredSize());
        top.add(createRow(label, scrollPane), BorderLayout.CENTER);

        bottom = new JPanel(new BorderLayout());
        bottom.setBorder(BorderFactory.
                createTitledBorder(SpatialArb.getString("ValidationResults")));
        grid.setSize(scrollPane.getPreferredSize());
        JScrollPane JScrollPane = new JScrollPane(grid);
        JScrollPane.setPreferredSize(scrollPane.getPreferredSize());
        JScrollPane.setSize(JScrollPane.getPreferredSize());
        bottom.add(JScrollPane);
        mainPanel.add(bottom, BorderLayout.CENTER);
        mainPanel.add(top, BorderLayout.NORTH);
        //match the dialog background
        mainPanel.setBackground(UIManager.getColor("EWTDialog.background"));
        return mainPanel;
    }

    /**
     * If a column was chosen beforehand, only that column is offered, and only when it is one of
     * the table's spatial columns; otherwise the combo stays empty. If no column was chosen, every
     * spatial column is listed and the first is selected. removeAllItems runs first so repeated
     * calls don't add duplicates. Combo changes made here notify any action listeners already
     * added through addSpatialColumnBoxListener.
     */
    public void decorateMainPanel(){
        this.tfName.setText(model.getTableName());
        this.tolerance.setText(model.getTolerance());
        this.spatialColumn.removeAllItems();
        
        if(this.model.getIsColumnSelected()){
            if(this.model.isSingleColumnSpatial()){
                String curColumn = this.model.getCurrentColumn();
                this.spatialColumn.addItem(curColumn);
                this.spatialColumn.setSelectedItem(curColumn);
            }
        }else{
            for (int i = 0; i < model.getSpatialColumnSize(); i++) {
                this.spatialColumn.addItem(model.getSpatialColumn(i));
            }
        }
        
        // The list shares the model's DefaultListModel, so later changes to the model's id columns
        // appear without calling this again.
        this.idColumnsList.setModel(this.model.getIdColsListModel());
        
        //Default spatial column
        String spatialCol = null;
        if (!this.model.getIsColumnSelected()) {
            spatialCol = this.model.getFirstColumn();            
            if (spatialCol != null) {
                this.spatialColumn.setSelectedItem(spatialCol);
            }
        }
    }

    public String getSpatialColumnValue() {
        return (String)this.spatialColumn.getSelectedItem();
    }

    /**
     * Returns the selected id column names in list order, as an empty array when nothing is
     * selected.
     */
    public Object[] getIdColumnValues() {
        return this.idColumnsList.getSelectedValues();
    }

    public String getTolerance() {
        return this.tolerance.getText();
    }

    public void addSpatialColumnBoxListener(ActionListener listener) {
        this.spatialColumn.addActionListener(listener);
    }

    public void addToleranceListener(DocumentListener listener) {
        this.tolerance.getDocument().addDocumentListener(listener);
    }

    public void removeSpatialColumnBoxListener(ActionListener listener) {
        this.spatialColumn.removeActionListener(listener);
    }

    public void removeToleranceListener(DocumentListener listener) {
        this.tolerance.getDocument().removeDocumentListener(listener);
    }

    /**
     * Reads the tolerance from the model, not from the text field, so the field's text must
     * already be copied into the model. For example, "0.005" goes on to the metadata check, while
     * "0", "-1" or "abc" fail here and show the error dialog.
     */
    public boolean checkInput(){
        
        boolean result = true;
        String toleranceStr = this.model.getTolerance();
        try {
            Double tolDouble = Double.valueOf(toleranceStr);
            if(tolDouble <= 0.0){
                result = false;
            }
            else{
                result = true;
            }
        }catch(NumberFormatException e){
            result = false;
        }
        
        if(result == false){
            this.showErrorDlg();
            return false;
        }
        
        // This second check reads the table's spatial metadata, so a positive typed value can
        // still fail when a stored SDO_TOLERANCE is zero or below; both failures show the same
        // message.
        if (!this.model.toleranceOK()) {
            this.showErrorDlg();
            return false;
        }

        return true;

    }

    /**
     * Sized like the status-details dialog: the content's preferred size plus 50 pixels on each
     * side, centered on the IDE main window.
     */
    private void showErrorDlg(){

        PropertyPanel content = new PropertyPanel();
          
        String title = SpatialArb.getString("SpatialError");
          
        JLabel label = new JLabel(SpatialArb.getString("SpatialErrorInInputForTolerance"));
        content.addSingleComp(label);
        content.setBackground(UIManager.getColor("EWTDialog.background"));
          
        dlg = OnePageWizardDialogFactory.createJEWTDialog(content, null, title, 1);
          
        dlg.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    dlg.dispose();
                }
              }
          );
          
        Dimension size = content.getPreferredSize();
        int upperLeft = 50;
        int totalWidth = (int)size.getWidth() + 2*upperLeft;
        int totalHeight = (int)size.getHeight() + 2*upperLeft;
        dlg.setSize(totalWidth, totalHeight);
        dlg.setPreferredSize(totalWidth, totalHeight);
        IdeUtil.centerWindow(Ide.getMainWindow(), dlg);
        dlg.setVisible(true);          
    }  

    /**
     * The current results are closed first so the grid doesn't keep the previous query's model.
     * Getting the SQL from the model also executes it once through ProcessSQL, before the grid
     * runs it as a modal background task. Failures while opening the grid are logged.
     */
    public void showGrid() {
        closeResultsPanel();
        String sql = this.model.getValidationSql();
        String connName = this.model.getConnection();
        grid.setQuery(connName, sql, null, null);
        grid.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        try{
            grid.open(new RaptorGridTaskWrapper(SpatialArb.getString("ValidationResults"), IRaptorTaskRunMode.MODAL, 
                                                true, null, null, null));
        }catch(Exception e){
          Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(),e);
        }
    }
}
