/*
 * Lists the instances of the navigator's current host in one summary tab, with a single-selection
 * name list on the left and an attribute/value panel on the right. updateContent reads the host
 * from the grid model, sorts its instances and rebuilds the list, then redraws the details.
 * Selecting an entry sets selectedInstance, which getValues turns into a value column aligned with
 * ATTRIBUTES. Both columns are put on the editor context before it is handed to the summary panel.
 * The refresh command only repeats updateContent from the model and sends no grid command.
 */
package oracle.dbtools.raptor.timesten.grid.editors;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.grid.Common;
import oracle.dbtools.raptor.timesten.grid.navigator.TTGridRootNode;
import oracle.dbtools.raptor.timesten.grid.object.HostObject;
import oracle.dbtools.raptor.timesten.grid.object.InstanceObject;
import oracle.dbtools.raptor.timesten.utils.TimesTenHelpID;
import oracle.ide.Context;
import oracle.ide.controller.IdeAction;
import oracle.ide.help.HelpInfo;

public class InstanceFolderEditor extends TTBaseEditor {
    
  private InstanceSummaryPanel _summaryPanel;
  private HostObject currentHost;
  
  private InstanceObject selectedInstance = null;

  /**
   * Row labels in display order; getValues fills the same positions, so both must change together.
   * The empty label is paired with an empty value, giving a blank row between the instance and
   * installation details.
   */
  static List<String> ATTRIBUTES = new ArrayList<>();
  
  static {
      ATTRIBUTES.add(Messages.getString("TimesTenGrid.instanceName"));
      ATTRIBUTES.add(Messages.getString("TimesTenGrid.instHome"));
      ATTRIBUTES.add(Messages.getString("TimesTenGrid.instType"));
      ATTRIBUTES.add("");
      ATTRIBUTES.add(Messages.getString("TimesTenGrid.installation"));
      ATTRIBUTES.add(Messages.getString("TimesTenGrid.installLoc"));
      ATTRIBUTES.add(Messages.getString("TimesTenGrid.installSrc"));
      ATTRIBUTES.add(Messages.getString("TimesTenGrid.installRelease"));
  }
  
  
  public InstanceFolderEditor() {
      init();
  }
  
  protected void init() {
    super.init();
    if (!initialized) {
      _summaryPanel = new InstanceSummaryPanel();

      _tabbedPane.addTab(Messages.getString("TimesTenGrid.summary"), _summaryPanel);
      helpInfo = new HelpInfo(TimesTenHelpID.INSTANCE_FOLDER_EDITOR.toString());
      initialized = true;
    }
  }
  
  public void updateContent() {
      // The list is rebuilt before the details so the values come from the newly read host.
      refreshInstances();
      _summaryPanel.updateInfo();
  }

  /**
   * The list model is rebuilt on every call from the current host's sorted instances.
   */
  private void refreshInstances() {
      currentHost = this.currentGrid.getHost(TTGridRootNode.getInstance().getCurrentHost());
      // Sorted before the list model is rebuilt, so the entries appear in INSTANCE_ORDER.
      Collections.sort(currentHost.getInstances(), Common.INSTANCE_ORDER);
      _summaryPanel.updateInstList();
  }
  
  @Override
  public boolean handleEvent(IdeAction action, Context context) {
    // The base handler's result is ignored; only the refresh command is reported as handled here.
    super.handleEvent(action, context);

    int id = action.getCommandId();

    if (id == REFRESH_ID) {
      updateContent();
      return true;
    }
    return false;
  }
  
    private class InstanceSummaryPanel extends JPanel implements ListSelectionListener {
      private JPanel _leftPanel;
      private JList<String> _instList;
      private JScrollPane _scrollPane;
      private DefaultListModel<String> _listModel;
        
      private SummaryPanel _summPanel;
      
      public InstanceSummaryPanel() {
          init();
      }
      
      private void init() {
          setLayout(new BorderLayout());
          
          initLeftPanel();
          initRightPanel();
          
          JPanel pnl = new JPanel(new GridBagLayout());
          
          pnl.add(_leftPanel,  new GridBagConstraints(0,0,1,1,0,0,GridBagConstraints.FIRST_LINE_START,GridBagConstraints.NONE,new Insets(5,5,5,5), 0,0));
          pnl.add(_summPanel, new GridBagConstraints(1,0,1,1,1,0,GridBagConstraints.LINE_START,GridBagConstraints.HORIZONTAL,new Insets(5,5,5,5), 0,0));
          add(pnl,BorderLayout.PAGE_START);
      }
      
      private void initRightPanel() {
          this._summPanel = new SummaryPanel();
          _summPanel.setEmptyBorderOnScrollPane();
      }
      
      private void initLeftPanel() {
          _leftPanel = new JPanel(new GridBagLayout());
          _leftPanel.setBorder(BorderFactory.createTitledBorder(Messages.getString("TimesTenGrid.instances")));
          _instList = new JList<String>();
          _instList.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
          _instList.addListSelectionListener(this);
          
          _scrollPane = new JScrollPane(_instList, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
          _leftPanel.add(_scrollPane, new GridBagConstraints(0,0,1,1,1.0,1.0,GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(5,5,5,5),0,0));
          
          updateInstList();
      }
      
      public void updateInstList() {
          _listModel = new DefaultListModel<String>();
          _instList.setModel(_listModel);
          // During construction currentHost is still null, so the list starts with an empty model.
          if (currentHost == null || currentHost.getInstances() == null) {
            return;
          }
          for (InstanceObject instance : currentHost.getInstances()) {
              _listModel.addElement(instance.getName());
          }
          // setModel clears the selection, so the first entry is selected after every rebuild;
          // that fires valueChanged and loads the first instance's details. With no instances the
          // selection index 0 is out of range and valueChanged sets selectedInstance to null.
          if (_instList.getSelectionModel().getMaxSelectionIndex() == -1) {
            _instList.getSelectionModel().setSelectionInterval(0,0);
          }
      }
      
      public void updateInfo() {
          // With no instances the label list is empty, so no rows are shown, while the value list
          // still holds one blank per attribute.
          ArrayList<String> tmp = (currentHost.getInstances().isEmpty()) ? new ArrayList<String>() : new ArrayList<String>(ATTRIBUTES);
          List<String> valList = getValues();
          
          // The two lists travel to loadContent as context properties under these keys, labels and
          // values at matching indexes.
          context.setProperty("SummaryAttr", tmp);
          context.setProperty("SummaryVals", valList);
          this._summPanel.loadContent(context);
      }
      
      /**
       * Starts with one blank per attribute, so without a selection every value is empty; with one
       * it fills positions 0 to 7 in the order of ATTRIBUTES, showing the type as management or
       * data.
       */
      public List<String> getValues() {
          List<String> tmp = new ArrayList<String>();
          int size = ATTRIBUTES.size();
          for (int i=0; i<size; i++) {
            tmp.add("");          
          }
          
          int index=0;
          if (selectedInstance != null) {
              tmp.set(index++, selectedInstance.getName());
              tmp.set(index++, selectedInstance.getHome());
              tmp.set(index++, (selectedInstance.isMgmtInstance()) ? Messages.getString("TimesTenGrid.management") : Messages.getString("TimesTenGrid.data"));
              tmp.set(index++, "");
              tmp.set(index++, selectedInstance.getInstallation().getName());
              tmp.set(index++, selectedInstance.getInstallation().getLocation());
              tmp.set(index++, selectedInstance.getInstallation().getSource());
              tmp.set(index++, selectedInstance.getInstallation().getSourceRelease());
          } 
          
          return tmp;
      }
      
      @Override
      public void valueChanged(ListSelectionEvent lse) {
          // Also fired by setModel clearing the selection and by the programmatic selection after
          // a rebuild, not only by user clicks.
          int index = _instList.getSelectedIndex();
          
          if (index < 0 || index >= _listModel.getSize()) {
              selectedInstance = null;
          } else {
              // The instance is looked up by name, so the result does not depend on list order.
              selectedInstance = currentHost.getInstance(_listModel.get(index));
          }
          // Only the details panel is redrawn; the list is rebuilt by updateContent.
          updateInfo();
      }
    }

}
