/*
 * Builds the object-type selection block: a titled panel with a master toggle above eighteen
 * object-type checkboxes. The boxes are laid out in three columns of seven, seven and four. Each
 * call to getPanel sets the boxes' captions and accessible names from resource bundles and wires
 * the toggle so one click copies its state onto every type box. It then places them on a fresh
 * GridBagLayout panel and returns that panel, not this one. The checkboxes are fields created with
 * the object, so their selections are kept between calls rather than rebuilt.
 */
package oracle.dbtools.migration.workbench.core.preferences;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.raptor.export.wizard.ExportWizArb;
import oracle.dbtools.raptor.ui.UiResources;
import oracle.ide.util.ResourceUtils;

/** This class is the panel for containing the object type checkboxes
*/
public class ObjectTypesPanel  extends JPanel
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * One checkbox per database object type. Each starts unticked and only gets its caption when
	 * getPanel runs, so a box read before that call has no text.
	 */
	private JCheckBox doTypes = new JCheckBox();
    private JCheckBox doTriggers = new JCheckBox();
    private JCheckBox doFunction = new JCheckBox();
    private JCheckBox doPackSpec = new JCheckBox();
    private JCheckBox doPackBody = new JCheckBox();
    private JCheckBox doProcedure = new JCheckBox();
    private JCheckBox doView = new JCheckBox();
    private JCheckBox doSequence = new JCheckBox();
    private JCheckBox doConstraints = new JCheckBox();
    private JCheckBox doIndex = new JCheckBox();
    private JCheckBox doTables = new JCheckBox();
    private JCheckBox doDbLink = new JCheckBox();
    private JCheckBox doMatView = new JCheckBox();
    private JCheckBox doSynonymn = new JCheckBox();
    private JCheckBox doMatViewLog = new JCheckBox();
    private JCheckBox doQueue = new JCheckBox();
    private JCheckBox doQueueTable = new JCheckBox();
    /**
     * Master toggle: its listener pushes its own selected state onto all eighteen type boxes.
     * Ticking it therefore selects every type, and unticking it clears every type.
     */
    private JCheckBox checkAll = new JCheckBox();
    private JCheckBox doDirectory = new JCheckBox();
    
    JPanel depPan = new JPanel();
    
    /**
     * Resolves all captions first, then wires the toggle, sets accessible names and finally lays
     * the boxes out. The result is a new container, so the caller must add it to its own
     * hierarchy; this panel itself stays empty.
     */
    public JPanel getPanel()
    {
        
        ResourceUtils.resButton(doTypes, UiResources.getString("TYPE"));
        ResourceUtils.resButton(doTriggers, UiResources.getString("TRIG"));        
        ResourceUtils.resButton(doFunction, UiResources.getString("FUN"));                              
        ResourceUtils.resButton(doPackSpec, UiResources.getString("PACKS"));
        ResourceUtils.resButton(doPackBody, ExportWizArb.getString("PACKB"));               
        ResourceUtils.resButton(doProcedure, UiResources.getString("PROC"));                                  
        ResourceUtils.resButton(doView, UiResources.getString("VIEW"));
        ResourceUtils.resButton(doSequence, UiResources.getString("SEQ"));
        ResourceUtils.resButton(doConstraints, UiResources.getString("CONS"));
        ResourceUtils.resButton(doIndex, UiResources.getString("IND"));
        ResourceUtils.resButton(doTables, UiResources.getString("TAB"));
        ResourceUtils.resButton(doDbLink, UiResources.getString("DB_LINK"));
        ResourceUtils.resButton(doMatView, UiResources.getString("MAT_VIEW"));
        ResourceUtils.resButton(doSynonymn, UiResources.getString("SYN"));
        ResourceUtils.resButton(doMatViewLog, UiResources.getString("MAT_VIEW_LOG"));
        ResourceUtils.resButton(doQueue, UiResources.getString("QUEUE"));
        ResourceUtils.resButton(doQueueTable, UiResources.getString("QUEUE_TABLE"));
        ResourceUtils.resButton(doDirectory, UiResources.getString("DIRECTORY"));
  
        // The toggle and the type boxes all keep the JCheckBox default of unticked, so the toggle
        // state and the boxes match at first.
        checkAll.setSelected(false);
        // Swing has already flipped the toggle when actionPerformed runs, so isSelected returns
        // the new state. A click that ticks it ticks every type box, and a click that unticks it
        // clears them. The type boxes have no listeners of their own, so ticking all of them by
        // hand leaves the toggle unticked.
        checkAll.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {
				doView.setSelected(checkAll.isSelected());
				doTypes.setSelected(checkAll.isSelected());
		        doTables.setSelected(checkAll.isSelected());
		        doSequence.setSelected(checkAll.isSelected());
		        doProcedure.setSelected(checkAll.isSelected());
		        doPackBody.setSelected(checkAll.isSelected());
		        doPackSpec.setSelected(checkAll.isSelected());
		        doMatView.setSelected(checkAll.isSelected());
		        doFunction.setSelected(checkAll.isSelected());
		        doDbLink.setSelected(checkAll.isSelected());
		        doSynonymn.setSelected(checkAll.isSelected());
		        doMatViewLog.setSelected(checkAll.isSelected());
		        doQueue.setSelected(checkAll.isSelected());
		        doQueueTable.setSelected(checkAll.isSelected());
		        doTriggers.setSelected(checkAll.isSelected());
		        doConstraints.setSelected(checkAll.isSelected());
		        doIndex.setSelected(checkAll.isSelected());
		        doTables.setSelected(checkAll.isSelected());
		        doDirectory.setSelected(checkAll.isSelected());
			}
        });
        // The toggle's caption is set after its listener is attached. The same TOGGLE string
        // becomes its accessible name, so assistive tools announce the visible label.
        ResourceUtils.resButton(checkAll, UiResources.getString("TOGGLE"));          
        checkAll.getAccessibleContext().setAccessibleName(UiResources.getString("TOGGLE"));
        // Each accessible name reuses the key of that box's caption, keeping the spoken name tied
        // to the same resource entry as the on-screen text.
        doMatViewLog.getAccessibleContext().setAccessibleName(UiResources.getString("MAT_VIEW_LOG"));
        doDbLink.getAccessibleContext().setAccessibleName(UiResources.getString("DB_LINK"));
        doSynonymn.getAccessibleContext().setAccessibleName(UiResources.getString("SYN"));
        doMatView.getAccessibleContext().setAccessibleName(UiResources.getString("MAT_VIEW"));
        doConstraints.getAccessibleContext().setAccessibleName(UiResources.getString("CONS"));
        doIndex.getAccessibleContext().setAccessibleName(UiResources.getString("IND"));
        doTypes.getAccessibleContext().setAccessibleName(UiResources.getString("TYPE"));
        doTables.getAccessibleContext().setAccessibleName(UiResources.getString("TAB"));
        doProcedure.getAccessibleContext().setAccessibleName(UiResources.getString("PROC"));
        doSequence.getAccessibleContext().setAccessibleName(UiResources.getString("SEQ"));
        doPackBody.getAccessibleContext().setAccessibleName(UiResources.getString("PACKB"));
        doPackSpec.getAccessibleContext().setAccessibleName(UiResources.getString("PACKS"));
        doFunction.getAccessibleContext().setAccessibleName(UiResources.getString("FUN"));
        doView.getAccessibleContext().setAccessibleName(ExportWizArb.getString("VIEW"));
        doTriggers.getAccessibleContext().setAccessibleName(UiResources.getString("TRIG"));        
        doQueue.getAccessibleContext().setAccessibleName(UiResources.getString("QUEUE"));
        doQueueTable.getAccessibleContext().setAccessibleName(UiResources.getString("QUEUE_TABLE"));
        doDirectory.getAccessibleContext().setAccessibleName(UiResources.getString("DIRECTORY"));
                
        // A fresh titled container for each call. GridBagLayout lets every box be pinned to an
        // explicit column and row, filled in below.
        JPanel temp = new JPanel();
        UIUtils.makeTitledBorder(temp, UiResources.getString("OBJ_TITLE"));
        
        temp.setLayout(new GridBagLayout());
        
        //toggle
        int tX = 0;
        int tY = 0;
        temp.add(checkAll, new GridBagConstraints(tX, tY, 1,1, 0.0, 0.0, GridBagConstraints.WEST,  
	            GridBagConstraints.NONE, new Insets(8, 10, 10, 0), 0, 0));
        
        //col1
        int tempCol = 0;
        int tempRow = 0;
        temp.add(doTables, new GridBagConstraints(tempCol, ++tempRow, 1,1, 0.0, 0.0, GridBagConstraints.WEST,  
	            GridBagConstraints.NONE, new Insets(0, 24, 0, 24), 0, 0));
        temp.add(doView, new GridBagConstraints(tempCol, ++tempRow, 1,1, 0.0, 0.0, GridBagConstraints.WEST,  
	            GridBagConstraints.NONE, new Insets(0, 24, 0, 24), 0, 0));
        temp.add(doIndex, new GridBagConstraints(tempCol, ++tempRow, 1,1, 0.0, 0.0, GridBagConstraints.WEST,  
	            GridBagConstraints.NONE, new Insets(0, 24, 0, 24), 0, 0));
        temp.add(doTriggers, new GridBagConstraints(tempCol, ++tempRow, 1,1, 0.0, 0.0, GridBagConstraints.WEST,  
	            GridBagConstraints.NONE, new Insets(0, 24, 0, 24), 0, 0));
        temp.add(doConstraints, new GridBagConstraints(tempCol, ++tempRow, 1,1, 0.0, 0.0, GridBagConstraints.WEST,  
	            GridBagConstraints.BOTH, new Insets(0, 24, 0, 24), 0, 0));
        temp.add(doMatView, new GridBagConstraints(tempCol, ++tempRow, 1,1, 0.0, 0.0, GridBagConstraints.WEST,  
	            GridBagConstraints.BOTH, new Insets(0, 24, 0, 24), 0, 0));
        temp.add(doMatViewLog, new GridBagConstraints(tempCol, ++tempRow, 1,1, 0.0, 0.0, GridBagConstraints.WEST,  
	            GridBagConstraints.BOTH, new Insets(0, 24, 0, 24), 0, 0));
       
        //col2
        ++tempCol;
        tempRow = 0;
        temp.add(doTypes, new GridBagConstraints(tempCol, ++tempRow, 1,1, 0.0, 0.0, GridBagConstraints.WEST,  
	            GridBagConstraints.BOTH, new Insets(0, 0, 0, 24), 0, 0));
        temp.add(doSequence, new GridBagConstraints(tempCol, ++tempRow, 1,1, 0.0, 0.0, GridBagConstraints.WEST,  
	            GridBagConstraints.BOTH, new Insets(0, 0, 0, 24), 0, 0));
        temp.add(doSynonymn, new GridBagConstraints(tempCol, ++tempRow, 1,1, 0.0, 0.0, GridBagConstraints.WEST,  
	            GridBagConstraints.BOTH, new Insets(0, 0, 0, 24), 0, 0));
        temp.add(doDbLink, new GridBagConstraints(tempCol, ++tempRow, 1,1, 0.0, 0.0, GridBagConstraints.WEST,  
	            GridBagConstraints.BOTH, new Insets(0, 0, 0, 24), 0, 0));
        temp.add(doQueue, new GridBagConstraints(tempCol, ++tempRow, 1,1, 0.0, 0.0, GridBagConstraints.WEST,  
	            GridBagConstraints.NONE, new Insets(0, 0, 0, 24), 0, 0));
        temp.add(doQueueTable, new GridBagConstraints(tempCol, ++tempRow, 1,1, 0.0, 0.0, GridBagConstraints.WEST,  
	            GridBagConstraints.BOTH, new Insets(0, 0, 0, 24), 0, 0));
        temp.add(doDirectory, new GridBagConstraints(tempCol, ++tempRow, 1,1, 0.0, 0.0, GridBagConstraints.WEST,  
	            GridBagConstraints.BOTH, new Insets(0, 0, 0, 24), 0, 0));
        
      //col3
        tempCol = ++tempCol;
        tempRow = 0;
        temp.add(doPackSpec, new GridBagConstraints(tempCol, ++tempRow, 1,1, 0.0, 0.0, GridBagConstraints.WEST,  
	            GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
        temp.add(doPackBody, new GridBagConstraints(tempCol, ++tempRow, 1,1, 0.0, 0.0, GridBagConstraints.WEST,  
	            GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
        temp.add(doProcedure, new GridBagConstraints(tempCol,  ++tempRow, 1,1, 0.0, 0.0, GridBagConstraints.WEST,  
	            GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
        temp.add(doFunction, new GridBagConstraints(tempCol,  ++tempRow, 1,1, 0.0, 0.0, GridBagConstraints.WEST,  
	            GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
        
        
        // Every cell has weight 0, so the grid keeps its preferred size and GridBagLayout centres
        // it inside any extra space temp is given.
        return temp;
    }
}
