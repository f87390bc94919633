/*
 * Wizard page that shows the objects chosen for the copy in a MultiDataPanel and lets the user
 * jump straight to the summary. onEntry takes HadoopProperties from the traversal context under
 * HADOOP_PROPERTIES and builds the layout on the first entry only. On every entry it reloads the
 * panel from the extract list model, so changes made on earlier pages show up. The exit transition
 * depends on the summary checkbox.
 */
package oracle.dbtools.raptor.hadoop.ui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import oracle.dbtools.extract.models.ExtractListModel;
import oracle.dbtools.raptor.extract.ui.panels.MultiDataPanel;
import oracle.dbtools.raptor.hadoop.core.HadoopKeys;
import oracle.dbtools.raptor.hadoop.core.HadoopProperties;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.ResourceUtils;

public class BDACopyDataPage extends DefaultTraversablePanel {
	private static final long serialVersionUID = 1L;
	private HadoopProperties _hProps;
    private MultiDataPanel dp = null;
    private final JCheckBox _chkbxToSummary = new JCheckBox();
	private ExtractListModel _listModel;
	private TraversableContext _dataContext;
	/**
	 * Set after the first build so that returning to the page reuses the same components.
	 */
	private boolean     init = false;
	
    public BDACopyDataPage() {
 
    }
    

    @Override
    public void onEntry(final TraversableContext traversalContext) {
        _dataContext = traversalContext;
        _hProps = (HadoopProperties) traversalContext.get("HADOOP_PROPERTIES");
        _listModel = (ExtractListModel)_hProps.get(HadoopKeys.EXTRACT_LIST_MODEL);
        if (!init) {
            build();
            init = true;
        }

        dp.setDataObjects((ExtractListModel)_hProps.get(HadoopKeys.EXTRACT_LIST_MODEL));       

        // Sets the wizard's three button states and gives focus to the data panel's preferred
        // component.
        traversalContext.getWizardCallbacks().wizardEnableButtons(true, true, false);
        traversalContext.getWizardCallbacks().wizardSetInitialFocus(
                dp.getInitialFocus());

    }

    private void build() {
        setLayout(new BorderLayout());

        ResourceUtils.resButton(_chkbxToSummary,  HadoopWizArb.getString("GOTO_SUMMARY"));
        _chkbxToSummary.setEnabled(true);
 		JPanel jPanel1 = new JPanel();
        jPanel1.setLayout(new BorderLayout());

        jPanel1.setLayout(new FlowLayout(FlowLayout.LEFT));
        // The last layout set on this panel is FlowLayout, so the checkbox sits left-aligned.
        jPanel1.add(_chkbxToSummary, BorderLayout.SOUTH);
        add(jPanel1, BorderLayout.SOUTH);     
        
        JPanel jPanel2 = new JPanel();
        jPanel2.setLayout(new GridBagLayout());
               
        dp= new MultiDataPanel();
        jPanel2.setLayout(new BorderLayout());
        jPanel2.add(dp.getPanel(), BorderLayout.CENTER);
        jPanel2.setBorder(BorderFactory.createEmptyBorder());  
        add(jPanel2, BorderLayout.CENTER);
    }
  

    @Override
    public void onExit(TraversableContext context) throws TraversalException {
     }

    @Override
    public Object getExitTransition() {
      return getTransition();
    }

    private Object getTransition() {

          // Returns the wizard transition name: Fin when the summary checkbox is ticked, otherwise
          // D.
          if (_chkbxToSummary.isSelected()) {
              return "Fin";
          }  else {
              return "D";
          }
     }

}
