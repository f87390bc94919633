/*
 * Shows a one-page dialog where the user picks an XML export file. It checks that file against a
 * bundled DTD and, if it passes, starts a capture of it into the migration repository. The
 * constructor wraps the selection panel in a JEWT dialog and adds a custom OK button. The button's
 * listener drives the whole flow: it reads the file name from the panel, requires a persistence
 * manager, calls validateXML, then creates and starts an MSAccessCapture. validateXML reports
 * failure only through the _errMsg field, and the listener reads that field right afterwards, so
 * the two must run in that order.
 */
package oracle.dbtools.migration.workbench.plugin;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.migration.workbench.core.BasicMigrationStorer;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.ide.Ide;
import oracle.ide.dialogs.MessageDialog;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.help.HelpSystem;
import oracle.ide.util.IdeUtil;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.DTD;

public class MSAccessCaptureDialog 
{
  /**
   * The wizard-style dialog that hosts the selection panel; the constructor attaches the OK button
   * to it, and setVisible only forwards to it.
   */
  private JEWTDialog _jewtDialog;
  private static final long serialVersionUID = 5025669709731183466L;
  private MSAccessCaptureSelectionPanel _panel = new MSAccessCaptureSelectionPanel();
  private JButton m_okButton;
  /**
   * Message for the most recent validation failure, set by validateXML just before it returns
   * false and shown by the OK listener; it stays null until a validation has failed.
   */
  private String _errMsg;
  
  public MSAccessCaptureDialog() 
  {
    _jewtDialog = 
        OnePageWizardDialogFactory.createJEWTDialog(_panel, 
                                                    null, 
                                                    MSAccessMigrationAddinArb.getString(MSAccessMigrationAddinArb.ACCESS_CAPTURE_DIALOG_TITLE), 
                                                    2);
    HelpSystem.getHelpSystem().registerTopic(_panel, "f1_accessCapture_html");
    m_okButton = 
        new JButton(MSAccessMigrationAddinArb.getString(MSAccessMigrationAddinArb.CAPTURE_DIALOG_LBL_OK_BUTTON));
    _jewtDialog.addCustomButton(m_okButton);
    m_okButton.addActionListener(new ActionListener() 
    {
      public void actionPerformed(ActionEvent e) 
      {
        try 
        {
          String fileName = _panel.getFileName();
          // A null name returns silently and leaves the dialog open; an empty name goes on and
          // fails validation, since "" does not end with xml.
          if (fileName == null) 
          {
            return;
          }
          // The storer for the capture is built from the persistence manager, so when it is null
          // the dialog closes and an error pointing to a connect-first help topic is shown
          // instead.
          if (MigrationAddin.getPersistenceManager() != null) 
          {
            //parse it
            if (!validateXML(fileName)) 
            {
              _jewtDialog.closeDialog(true);
              MessageDialog.error(Ide.getMainWindow(), _errMsg, 
                                  MigrationAddinArb.getString(MigrationAddinArb.TITLE_CANNOT_CAPTURE), null);
              return;
            }
            MSAccessCapture cap = new MSAccessCapture(fileName, new BasicMigrationStorer(MigrationAddin.getPersistenceManager()));
            _jewtDialog.closeDialog(true);
            cap.start(true);
          } 
          else 
          {
            _jewtDialog.closeDialog(true);
            MessageDialog.error(Ide.getMainWindow(), 
                                MigrationAddinArb.getString(MigrationAddinArb.MSG_CANNOT_CAPTURE), 
                                MigrationAddinArb.getString(MigrationAddinArb.TITLE_CANNOT_CAPTURE), 
                                "help_must_connect_before_capture");
          }
        } 
        catch (Exception e2) 
        {
          // Any exception from this flow, including one thrown while starting the capture, is only
          // logged as a warning with its first stack frame as the message; the user sees no dialog
          // for it.
          Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e2.getStackTrace()[0].toString(), e2);
        }
      }
    });
    _jewtDialog.setSize(500, 200);
    IdeUtil.centerWindow(Ide.getMainWindow(), _jewtDialog);
  }
  
  public void setVisible(boolean visible) 
  {
    _jewtDialog.setVisible(visible);
  }
  
  private boolean validateXML(String fileName) 
  {
    // The check is case-sensitive and needs no dot: report.xml and reportxml pass, while
    // report.XML fails with NOT_A_VALID_XML.
    if (!fileName.endsWith("xml")) 
    {
      _errMsg = MSAccessMigrationAddinArb.getString(MSAccessMigrationAddinArb.NOT_A_VALID_XML);
      return false;
    }
    DOMParser parser = new DOMParser();
    InputStream dtdStream = null;
    FileInputStream xmlStream = null;
    try 
    {
      // The DTD is loaded from schema.dtd beside MSAccessPlugin on the class path and parsed with
      // DATABASES as its root element. It is then set as the doctype, so the chosen file is
      // checked against it in validating mode.
      dtdStream = MSAccessPlugin.class.getResourceAsStream("schema.dtd");
      parser.parseDTD(dtdStream, "DATABASES");
      DTD dtd = parser.getDoctype();
      parser.setValidationMode(2);
      parser.showWarnings(true);
      parser.setDoctype(dtd);
      xmlStream = new FileInputStream(new File(fileName));
      parser.parse(xmlStream);
      return true;
    } 
    catch (Exception e) 
    {
      // Every failure, whether the file cannot be opened, is not well formed or breaks the DTD,
      // gives this same message.
      _errMsg = MSAccessMigrationAddinArb.getString(MSAccessMigrationAddinArb.DOCUMENT_NOT_GENERATED_FROM_TOOL);
      return false;
    }
    finally 
    {
      // Both streams are closed on every exit; closeQuietly skips a null stream, as xmlStream
      // still is when loading the DTD fails.
      closeQuietly(dtdStream);
      closeQuietly(xmlStream);
    }
  }

  private static void closeQuietly(Closeable c) 
  {
    if (c != null) 
    {
      try 
      {
        c.close();
      } 
      catch (IOException e) 
      {
        // nothing further to do
      }
    }
  }
  
}
