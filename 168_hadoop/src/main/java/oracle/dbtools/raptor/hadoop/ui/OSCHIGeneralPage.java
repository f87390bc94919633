/*
 * Builds the source-selection page of the OSCH import wizard on top of HadoopIGeneralPage's
 * inherited controls and shared property map _hProps. getSourcePanel arranges the inherited label
 * and control pairs in a titled panel. getSourceTypes fixes the order of the source-type choices,
 * which getTransition relies on by index. On forward exit, onExit lets the base class store its
 * values first, then fills in the DDL and partition flag for a table source or clears them for a
 * text source. The chosen type routes the wizard to state C or B of OSCHIWizMain's state machine.
 */
package oracle.dbtools.raptor.hadoop.ui;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import oracle.dbtools.datatools.BaseDataFormat;
import oracle.dbtools.raptor.hadoop.core.HadoopGenericTable;
import oracle.dbtools.raptor.hadoop.core.HadoopImportDataFormat;
import oracle.dbtools.raptor.hadoop.core.HadoopKeys;
import oracle.dbtools.raptor.hadoop.core.OSCHImportDataFormat;
import oracle.dbtools.raptor.ui.LayoutControl.GBC;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;

public class OSCHIGeneralPage extends HadoopIGeneralPage{

  private static final long serialVersionUID = 1L;

  private JPanel                     _sourcePanel;
  private JPanel                     _sourceTypePanel;

  @Override   protected String getInstructionsText()            {return HadoopWizArb.getString("OSCH_GEN_INSTRUCTIONS");}

  @Override   protected String getHostTooltip()                 {return HadoopWizArb.getString("OSCH_HOST_TIP");}

  /**
   * Puts the source type, connection, schema and table rows in a grid inside a panel titled with
   * the S_HIVE_BORDER resource; the component fields themselves come from the base class.
   */
  @Override
  protected JPanel getSourcePanel() {
    _sourceTypePanel = new JPanel(new GridBagLayout());
    _sourceTypePanel.setBorder(BorderFactory.createEmptyBorder(0, 8, 8, 8));

    JPanel borderPanel = new JPanel(new BorderLayout());
    borderPanel.setBorder(BorderFactory.createTitledBorder(HadoopWizArb.getString("S_HIVE_BORDER")));
    borderPanel.add(_sourceTypePanel, BorderLayout.NORTH);

    // The row counter is pre-incremented, so the four rows land in grid rows 1 to 4.
    int i = 0;

    _sourceTypePanel.add(_sourceTypeLabel, GBC.gbc(0, ++i, 1, 1, GBC.Inset.LINE_START_COMP));
    _sourceTypePanel.add(_sourceTypeCmp, GBC.gbc(1, i, 1, 1, GBC.Inset.LINE_LABEL2CONTROL_COMP, GBC.Fill.NONE, GBC.Spring.X));

    _sourceTypePanel.add(_sConnLabel, GBC.gbc(0, ++i, 1, 1, GBC.Inset.LINE_START_COMP));
    _sourceTypePanel.add(_sourceConnSelector.getJComboBox(), GBC.gbc(1, i, 1, 1, GBC.Inset.LINE_LABEL2CONTROL_COMP, GBC.Fill.X));

    _sourceTypePanel.add(_schemaLabel, GBC.gbc(0, ++i, 1, 1, GBC.Inset.LINE_START_COMP));
    _sourceTypePanel.add(_schemaCmp, GBC.gbc(1, i, 1, 1, GBC.Inset.LINE_LABEL2CONTROL_COMP, GBC.Fill.X));

    _sourceTypePanel.add(_tableLabel, GBC.gbc(0, ++i, 1, 1, GBC.Inset.LINE_START_COMP));
    _sourceTypePanel.add(_tableCmp, GBC.gbc(1, i, 1, 1, GBC.Inset.LINE_LABEL2CONTROL_COMP, GBC.Fill.X, GBC.Spring.X));

    _sourcePanel = new JPanel(new BorderLayout(0, 16));
    _sourcePanel.add(borderPanel, BorderLayout.CENTER);

    return _sourcePanel;
  }

  @Override
  protected HadoopImportDataFormat getDataFormat() {
    // The import format handed to the base page is always a delimited format in import-wizard
    // mode.
    return new OSCHImportDataFormat(BaseDataFormat.IMPORT_WIZARD, BaseDataFormat.DELIMITED);
  }

  @Override
  protected String[] getSourceTypes () {
    // Order matters: index 0 must stay HIVE_TABLE, because getTransition tests index 0 and onExit
    // compares against the same resource string.
    return new String[]{HadoopWizArb.getString("HIVE_TABLE"),HadoopWizArb.getString("TEXT")};
  }
  @Override
  public void onExit(TraversableContext context) throws TraversalException {
    // Backward traversal stores nothing, so going Back keeps whatever this page last wrote.
    if (context.getDirection() == TraversableContext.FORWARD_TRAVERSAL ){
      // Runs first so that SOURCE_TYPE and SOURCE_GENERIC_TABLE in _hProps reflect the current
      // selection before they are read below.
      super.onExit(context);

      String st = (String)_hProps.get(HadoopKeys.SOURCE_TYPE);
      // A null source type falls through to the text branch.
      if (st != null && st.equals(HadoopWizArb.getString("HIVE_TABLE"))) {
        HadoopGenericTable tab=(HadoopGenericTable)_hProps.get(HadoopKeys.SOURCE_GENERIC_TABLE);
        // DDL is refetched only when the source changed, so revisiting with the same table keeps
        // the stored DDL.
        if (_isSourceChanged) {
          _hProps.put(HadoopKeys.DDL,tab.getDDL());
        }
        // A table that is not text-backed blocks the move forward with an error message, leaving
        // the user on this page.
        if (!tab.isText()) {
          throw new TraversalException(HadoopWizArb.getString("TABLE_TYPE_NOT_SUPPORTED"));
        }
        else {
          _hProps.put(HadoopKeys.IS_SOURCE_PARTITIONED, tab.isPartitioned());
        }
      }
      else {
        // text
        _hProps.put(HadoopKeys.IS_SOURCE_PARTITIONED, false);
        // Resets values a previously chosen table may have left, so later pages see an
        // unpartitioned source with empty DDL.
        _hProps.put(HadoopKeys.DDL, "");
      }

    }
  }

  @Override
  protected void updateExpectedTransition() {
    // Pushes the transition for the current combo selection to the wizard so that the roadmap
    // shows the right next step before Next is pressed.
    getContext().getWizardCallbacks().wizardUpdateExpectedTransition(getTransition());
  }
  public Object getExitTransition() {
    return getTransition();
  } 
  private Object getTransition() {
    // Index 0 (table) returns C and goes straight to the import-method state; any other index
    // returns B, the data-preview state.
    if (_sourceTypeCmp.getSelectedIndex() == 0) {
      return "C";
    }
    return "B";
  }

}
