/*
 * Provides a wizard page of optional copy settings: whether the source is reached through a
 * wallet, with a credential value, and the DELETE_DEPLOY choice. onEntry reads the shared
 * HadoopProperties from the traversal context and builds the form once. On forward exit it rejects
 * an empty credential when the wallet is ticked, or else refreshes the source connection info
 * through HadoopUIUtils, then stores the three settings. The page always transitions to "Fin".
 */
package oracle.dbtools.raptor.hadoop.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import oracle.dbtools.raptor.hadoop.core.HadoopKeys;
import oracle.dbtools.raptor.hadoop.core.HadoopProperties;
import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.ResourceUtils;

public class BDACopyOptionalParmsPage extends DefaultTraversablePanel
{
  private static final long serialVersionUID = 1L;
   private HadoopProperties _hProps;
   private Properties _srcConnInfoClone;
   private String _srcConnName;
   private JCheckBox _walletCheckBox;
   private JLabel _walletCredentialsLabel;
   private JTextField _walletCredentialsCmp;
   private JCheckBox _deleteDeployCheckBox;

   /**
    * Set by the first build so later entries reuse the existing components and the values already
    * entered.
    */
   private boolean _init;
   

   public BDACopyOptionalParmsPage()
   {
   }

   @Override
   public void onEntry(TraversableContext tctx)
   {
    _hProps = (HadoopProperties) (tctx.get("HADOOP_PROPERTIES"));
    build();
    super.onEntry(tctx);
    tctx.getWizardCallbacks().wizardEnableButtons(true, true, false);
   }

   protected void build()
   {
     if (!_init)
     {
       _init = true;
       setLayout(new GridBagLayout());

       JPanel pOpt = new JPanel(new GridBagLayout());
       pOpt.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
       int row = 0;
       
       initWallet();
       initDeleteDeploy();
       

      // The wallet checkbox sits alone on row 0; the credential label and field share row 1, and
      // only the field stretches horizontally.
      JPanel pSourceConn = new JPanel(new BorderLayout());

      pSourceConn.setBorder(new TitledBorder(null, HadoopWizArb.getString("SOURCE_CONN"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
      JPanel jpWallet = new JPanel(new GridBagLayout());
      jpWallet.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
      int walletRow = 0;
      jpWallet.add(_walletCheckBox, LayoutControl.GBC.gbc(0, walletRow, 1, 1, LayoutControl.GBC.Inset.FIRST_LINE_START_COMP));
      jpWallet.add(_walletCredentialsLabel, LayoutControl.GBC.gbc(0, ++walletRow, 1, 1, LayoutControl.GBC.Inset.LINE_START_COMP));
      jpWallet.add(_walletCredentialsCmp, LayoutControl.GBC.gbc(1, walletRow, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP,
        LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));

      pSourceConn.add(jpWallet, BorderLayout.NORTH);
      // row restarts at 0 and is pre-incremented, so the source section lands on row 1, the
      // checkbox on row 2 and the vertical spring on row 3.
      row = 0;
     this.add(pSourceConn, LayoutControl.GBC.gbc(0, ++row, 1, 1, LayoutControl.GBC.Inset.SECTION_LINE_START_COMP,
       LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));

      this.add(_deleteDeployCheckBox, LayoutControl.GBC.gbc(0, ++row, 1, 1, LayoutControl.GBC.Inset.SECTION_LINE_START_COMP,
        LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));

      LayoutControl.GBC.addVSpring(this, ++row);

     }
   }
   protected void initWallet()
   {
     if (_walletCheckBox == null)
     {
       _walletCheckBox = new JCheckBox();
       ResourceUtils.resButton(_walletCheckBox, HadoopWizArb.getString("USE_WALLET"));
       _walletCheckBox.addActionListener(new ActionListener()
       {
         @Override
         public void actionPerformed(ActionEvent e)
         {
           // Enable or disable the credential field and its label
           final JCheckBox eCombo = ((JCheckBox) e.getSource());
           // Field and label follow the checkbox, so the credential can only be edited while the
           // wallet is ticked.
           _walletCredentialsCmp.setEnabled(eCombo.isSelected());
           _walletCredentialsLabel.setEnabled(eCombo.isSelected());
         }

       });

       _walletCredentialsCmp = new JTextField();

       _walletCredentialsLabel = new JLabel();
       ResourceUtils.resLabel(_walletCredentialsLabel, _walletCredentialsCmp, HadoopWizArb.getString("WALLET_CREDENTIALS"));

       // Sets the preferred width to 80 while keeping the field's own height; Fill.X still lets it
       // widen with the page.
       final Dimension dim = new Dimension(80, (int) _walletCredentialsCmp.getPreferredSize().getHeight());
       _walletCredentialsCmp.setPreferredSize(dim);

       // defaults
       _walletCredentialsCmp.setEnabled(false);
       _walletCredentialsLabel.setEnabled(false);
       _walletCheckBox.setSelected(false);

     }

   }

   protected void initDeleteDeploy()
   {
     if (_deleteDeployCheckBox == null)
     {
       _deleteDeployCheckBox = new JCheckBox();
       ResourceUtils.resButton(_deleteDeployCheckBox, HadoopWizArb.getString("DELETE_DEPLOY"));
       // Ticked by default.
       _deleteDeployCheckBox.setSelected(true);
       _deleteDeployCheckBox.setToolTipText(HadoopWizArb.getString("DELETE_DEPLOY_TIP"));
     }
   }

   public void onExit(TraversableContext tctx) throws TraversalException
   {
     // direction 1: moving forward in the wizard
     if (tctx.getDirection() == TraversableContext.FORWARD_TRAVERSAL)
     {
       // Without a wallet, the source connection info in the properties is refreshed for the named
       // source connection. With one, only a zero-length credential is rejected, so a value such
       // as a single space passes.
       if (!_walletCheckBox.isSelected())
       {
         String sourceConn = (String) _hProps.get(HadoopKeys.SOURCE_CONN_NAME);
         HadoopUIUtils.updateConnectionInfo(_hProps, sourceConn);
       }else
       {
         String credential = _walletCredentialsCmp.getText();
         if (credential.length() ==0) {
           throw new TraversalException(HadoopWizArb.getString("WALLET_CREDENTIALS_MISSING"));
         }
       }
       // All three values are written even when the wallet is off, so WALLET_CREDENTIAL may hold
       // text typed before the box was unticked; going back stores nothing.
       _hProps.put(HadoopKeys.IS_USE_WALLET, _walletCheckBox.isSelected());
       _hProps.put(HadoopKeys.WALLET_CREDENTIAL, _walletCredentialsCmp.getText());

       _hProps.put(HadoopKeys.DELETE_DEPLOY, _deleteDeployCheckBox.isSelected());

     }
   }

   public Object getExitTransition()
   {
    return getTransition();
   }

   /**
    * Always "Fin", whatever was chosen on this page.
    */
   private Object getTransition()
   {
    return "Fin";
   }

}
