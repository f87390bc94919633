package oracle.dbtools.dbcart;

import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.extract.models.ExtractObject;
import oracle.dbtools.raptor.controls.OracleConnectionComboBox;
import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.ide.help.HelpSystem;
import oracle.ide.util.ResourceUtils;
import oracle.javatools.db.DBException;

/**
 * Dialog panel that picks a target connection for an object's source connection. It also asks
 * whether the mapping applies to the selected object, to every object on that connection, or to
 * all objects.
 */
public class DbCartMapConnectionPanel extends JPanel
{
  // Specifies which connections does the user want to apply the mapping to.
  public static final int SELECTED= 0;
  /**
   * Values returned by getMapOption. SELECTED is 0 and is the default choice.
   */
  public static final int CONNECTION= 1;
  public static final int ALL= 2;
  private static final long serialVersionUID = 1L;

  // A sigle internal component to choose the connection to map to.
  private OracleConnectionComboBox _connSelector= new OracleConnectionComboBox();
  /**
   * Replaced with the same selector's combo in showPanel, so both always point at the selector's
   * component.
   */
  JComboBox _connCombo= _connSelector.getJComboBox(); 

  // The object whose source connection is being mapped.
  private ExtractObject _extractObject;
  
  // Group the buttons.
  private ButtonGroup _mapGroup= new ButtonGroup();
  
  // The choice for which connections to apply the mapping.
  private JRadioButton _mapSelected= new JRadioButton();
  private JRadioButton _mapConn= new JRadioButton();
  private JRadioButton _mapAll= new JRadioButton();
  
  /**
   * Constructor
   */
  public DbCartMapConnectionPanel(ExtractObject extractObject)
  {
    super();
    _extractObject= extractObject;    
    showPanel();
  }
  
  /**
   * Creates the UI.
   */
  public void showPanel()
  {
    HelpSystem.getHelpSystem().registerTopic(this,"f1_map_connections_html");
    
    // display name of the source connection
    String connName= _extractObject.getSourceConnName();
    String temp= Connections.getDisplayName(connName);

    // The label text has its mnemonic marker stripped, but the mnemonic key is taken from the
    // unformatted MAP_TO string.
    JLabel mapToCombo= new JLabel(StringUtils.stripMnemonic(DbCartAddinArb.format("MAP_TO", new Object[]{temp})));
    mapToCombo.setDisplayedMnemonic(StringUtils.getMnemonicKeyCode(DbCartAddinArb.getString("MAP_TO")));
    
    _connCombo= _connSelector.getJComboBox();
    
    // Starts with no connection selected, so getNewConnName reflects only a choice the user
    // actually made.
    _connCombo.setSelectedIndex(-1);
    
    mapToCombo.setLabelFor(_connCombo);
    
    _connCombo.addItemListener(new ItemListener()
    {
          public void itemStateChanged(ItemEvent e)
          { 
            try
            {
              // Opens the chosen connection straight away so that a bad choice fails here. On
              // failure the selection is cleared, and nested DBException causes are unwrapped down
              // to the first cause that is not a DBException, or the last Exception, before it is
              // reported.
              String connName= _connSelector.getCurrentConnectionName();
               Connections.getInstance().getConnection(connName);
             }
             catch (Exception ex)
             {
               _connSelector.getJComboBox().setSelectedIndex(-1);
               Exception ex1 = ex;
               while (ex1 instanceof DBException)
               {
                 Throwable t = ex1.getCause();
                 // check if the source is an Exception
                 if (t instanceof Exception) 
                   ex1 = (Exception)t;
                 else
                   break;
               }
                ExceptionHandler.handleException(ex1);
             }
          }
    });
   
    // create components 
    JLabel choiceLabel= new JLabel(DbCartAddinArb.getString("MAP_APPLY"));
    ResourceUtils.resButton(_mapSelected, DbCartAddinArb.getString("MAP_SELECTED") );
    ResourceUtils.resButton(_mapConn, DbCartAddinArb.format("MAP_CONNECTION", new Object[]{temp}));
    ResourceUtils.resButton(_mapAll, DbCartAddinArb.getString("MAP_ALL"));
    _mapSelected.setSelected(true);
    
    // group the components
    _mapGroup.add(_mapSelected);
    _mapGroup.add(_mapConn);
    _mapGroup.add(_mapAll);
    

    this.setLayout(new GridBagLayout());
        
    // connections combo
    this.add(mapToCombo, LayoutControl.GBC.gbc(0, 0, 1, 1, LayoutControl.GBC.Inset.LINE_START_COMP));
    this.add(_connCombo, LayoutControl.GBC.gbc(1, 0, 1, 1, LayoutControl.GBC.Inset.FIRST_LINE_LABEL2CONTROL_COMP, LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.NONE));
    
     // radio buttons
    this.add(choiceLabel, LayoutControl.GBC.gbc(0, 1, 1, 1, LayoutControl.GBC.Inset.SECTION_LINE_START_COMP));
    this.add(_mapSelected, LayoutControl.GBC.gbc(0, 2, 1, 1, LayoutControl.GBC.Inset.LINE_START_COMP));
    this.add(_mapConn, LayoutControl.GBC.gbc(0, 3, 1, 1, LayoutControl.GBC.Inset.LINE_START_COMP));
    this.add(_mapAll, LayoutControl.GBC.gbc(0, 4, 1, 1, LayoutControl.GBC.Inset.LINE_START_COMP));
    
    // The springs at column 2 and row 5 take up spare space so the controls stay packed at the top
    // left.
    LayoutControl.GBC.addHSpring(this, 2);
    LayoutControl.GBC.addVSpring(this, 5);   
  }
  
  /**
   * Allows the caller to retrieve the name of the new connection mapped to.
   */
  public String getNewConnName()
  {
    return _connSelector.getCurrentConnectionName();
  }
  
  /**
   * Allows the caller to retireve which option the user chose for which connections to map to.
   */
  public int getMapOption()
  {
    // ALL is returned whenever neither of the other two buttons is selected.
    if (_mapSelected.isSelected())
      return SELECTED;
    else if (_mapConn.isSelected())
      return CONNECTION;
    else
      return ALL;
  }
}
