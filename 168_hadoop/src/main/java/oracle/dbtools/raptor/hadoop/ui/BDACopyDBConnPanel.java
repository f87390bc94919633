/*
 * Provides a panel for picking a source Oracle connection and a destination connection for a copy.
 * Each selector has a listener that opens the chosen connection at once and, if that fails, clears
 * the selection and reports the underlying cause. On its first call, getPanel attaches a listener
 * that writes the source connection name into the shared HadoopProperties whenever the source
 * selector fires an action. The destination choice is only read through getTargetConnection.
 */
package oracle.dbtools.raptor.hadoop.ui;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.raptor.controls.DBConnectionComboBox;
import oracle.dbtools.raptor.controls.OracleConnectionComboBox;
import oracle.dbtools.raptor.hadoop.core.HadoopKeys;
import oracle.dbtools.raptor.hadoop.core.HadoopProperties;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.javatools.db.DBException;

class BDACopyDBConnPanel {  
  
  /**
   * Opens the selected connection as soon as a selector's item changes, so a failing connection is
   * rejected before the user moves on.
   */
  private static class Connector implements ItemListener {
    private DBConnectionComboBox m_selector;

    Connector(DBConnectionComboBox selector) {
      m_selector = selector;
    }


    @Override
    public void itemStateChanged(ItemEvent e) {
      try {
        String connName = m_selector.getCurrentConnectionName();

        Connections.getInstance().getConnection(connName);
      } catch (Exception ex) {
        Exception cause = ex;

        // Clearing the selection leaves no failed connection chosen.
        m_selector.getJComboBox().setSelectedIndex(-1);
        // Unwrap DBExceptions to report the underlying cause
        while (cause instanceof DBException) {
          Throwable tCause = cause.getCause();
          if (tCause instanceof Exception) {
            cause = (Exception)tCause;
          } else {
            break;
          }
        }
        ExceptionHandler.handleException(cause);
      }
    }
  }
  private JPanel m_copyDBConnPanel = new JPanel();
  private OracleConnectionComboBox m_sourceConnSelector = new OracleConnectionComboBox();
  private String[] HIVE = {"Hive"};
  DBConnectionComboBox m_destConnSelector = new DBConnectionComboBox(HIVE);

  private ActionListener _sourceConnListener;
  private HadoopProperties _hProps;

  public BDACopyDBConnPanel() {
    m_sourceConnSelector.getJComboBox().addItemListener(new Connector(m_sourceConnSelector));
    // Both selectors start with nothing chosen, so the user has to pick each connection.
    m_sourceConnSelector.getJComboBox().setSelectedIndex(-1);
    
    m_destConnSelector.getJComboBox().addItemListener(new Connector(m_destConnSelector));
    m_destConnSelector.getJComboBox().setSelectedIndex(-1);
    

    JPanel connPanel = new JPanel();
    connPanel.setLayout(new GridBagLayout());
    
    JLabel     srcLabel;
    JLabel     tarLabel;    
    srcLabel = new JLabel(StringUtils.stripMnemonic(HadoopWizArb.getString("S_CON_LABEL")));
    srcLabel.setDisplayedMnemonic(StringUtils.getMnemonicKeyCode(HadoopWizArb.getString("S_CON_LABEL")));
    srcLabel.setLabelFor(m_sourceConnSelector.getJComboBox());
    tarLabel = new JLabel(StringUtils.stripMnemonic(HadoopWizArb.getString("D_CON_LABEL")));
    tarLabel.setDisplayedMnemonic(StringUtils.getMnemonicKeyCode(HadoopWizArb.getString("D_CON_LABEL")));
    tarLabel.setLabelFor(m_destConnSelector.getJComboBox());
   
    
    // Labels sit in column 0 and selectors in column 1; only the selectors have horizontal weight,
    // so they take the extra width.
    connPanel.add(srcLabel,
      new GridBagConstraints(
        0, 0,
        1, 1, 0.0, 0.0,
        GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL,
        new Insets(0, 0, 0, 0), 0, 0
      )
    );
    connPanel.add(m_sourceConnSelector.getJComboBox(),
      new GridBagConstraints(
        1, 0,
        1, 1, 1.0, 0.0,
        GridBagConstraints.LINE_END, GridBagConstraints.HORIZONTAL, 
        new Insets(0, 8, 0, 0), 0, 0
      )
    );
    connPanel.add(tarLabel,
        new GridBagConstraints(
          0, 1,
          1, 1, 0.0, 0.0,
          GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL,
          new Insets(6, 0, 0, 0), 0, 0
        )
      );
      connPanel.add(m_destConnSelector.getJComboBox(),
        new GridBagConstraints(
          1, 1,
          1, 1, 1.0, 0.0,
          GridBagConstraints.LINE_END, GridBagConstraints.HORIZONTAL, 
          new Insets(6, 8, 0, 0), 0, 0
        )
      );

    
    // An empty panel spanning both columns with full weight absorbs the remaining height, keeping
    // the rows at the top.
    connPanel.add(new JPanel(),
      new GridBagConstraints(
        0, 2,
        2, 1, 1.0, 1.0,
        GridBagConstraints.PAGE_END, GridBagConstraints.BOTH, 
        new Insets(0, 0, 0, 0), 0, 0
      )
    );

    m_copyDBConnPanel.setLayout(new BorderLayout());
    m_copyDBConnPanel.add(connPanel, BorderLayout.CENTER);
  }
  
  public JPanel getPanel(HadoopProperties props) {
	  _hProps = props;
	  // The listener is added only once, so repeated calls do not stack listeners; it reads
	  // _hProps at event time, so it writes into the properties passed by the latest call.
	  if (_sourceConnListener == null) {
		  addSourceConnListener();
	  }
	  return m_copyDBConnPanel;
  }
  
  private void addSourceConnListener() {
	  _sourceConnListener = new ActionListener() {
	    	@Override
			public void actionPerformed(ActionEvent evt) {
		        _hProps.put(HadoopKeys.SOURCE_CONN_NAME, getSourceConnection());
			}    		    	  
		  };		  
	  m_sourceConnSelector.getJComboBox().addActionListener(_sourceConnListener);  
  }
	
   public void setSourceConnection(String selection) {
	  if (m_sourceConnSelector != null) {
		  m_sourceConnSelector.setCurrentConnection(selection);
	  }
  }
  
  public void setTargetConnection(String selection) {
	  if (m_destConnSelector != null) {
		  m_destConnSelector.setCurrentConnection(selection);
	  }
  }
  
  public String getSourceConnection() {
	  if (m_sourceConnSelector != null)  
	      return m_sourceConnSelector.getCurrentConnectionName();
	  else
		  return null;
	  
  }
  
  public String getTargetConnection() {
	  if (m_destConnSelector != null)
          return m_destConnSelector.getCurrentConnectionName();
	  else
		  return null;  
  }
  /**
   * Disposes both selectors when the panel is discarded.
   */
  void dispose() {
    m_sourceConnSelector.dispose();
    m_destConnSelector.dispose();

  }
}
