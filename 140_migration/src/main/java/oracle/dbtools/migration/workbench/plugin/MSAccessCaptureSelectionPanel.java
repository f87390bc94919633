/*
 * Builds the panel that the capture dialog shows: an information label above a row holding a
 * caption, a text field for the XML file path and a Browse button. The Browse button opens a URL
 * file chooser filtered to XML files. An approved .xml choice is written into the text field as an
 * absolute path. The text field is the only value callers read, and getFileName returns whatever
 * it holds, whether typed or chosen.
 */
package oracle.dbtools.migration.workbench.plugin;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import oracle.dbtools.raptor.ui.URLFileChooser;
import oracle.ide.net.DefaultURLFilter;

public class MSAccessCaptureSelectionPanel extends JPanel 
{
  private static final long serialVersionUID = 1010952975618088521L;
  private JTextField _fileName;
  private JButton _browseButton;
  private JLabel _filePathLabel;
  private JLabel _helpTextLabel;
  /*
   * main dialog layout
   */
  public MSAccessCaptureSelectionPanel() 
  {
    super();
    this.setLayout(new FlowLayout());
    // The 500 by 150 size matches the 500 width the capture dialog sets for itself; the flow
    // layout centres the two 400-wide subpanels inside it.
    this.setPreferredSize(new Dimension(500, 150));
    JPanel helpTextPanel = new JPanel();
    // A one-cell grid stretches the label over the whole 400 by 60 area.
    helpTextPanel.setLayout(new GridLayout(1, 1));
    this.add(helpTextPanel);
    helpTextPanel.setPreferredSize(new Dimension(400, 60));
    _helpTextLabel = new JLabel();
    _helpTextLabel.setText(MSAccessMigrationAddinArb.getString(MSAccessMigrationAddinArb.DIALOG_INFORMATION_TEXT));
    helpTextPanel.add(_helpTextLabel);
    JPanel filePathPanel = new JPanel();
    this.add(filePathPanel);
    GridBagLayout panelLayout = new GridBagLayout();
    panelLayout.rowWeights = new double[] { 0.1 };
    panelLayout.rowHeights = new int[] { 1 };
    // These weights override the zero weights in the constraints below, so spare width is shared
    // 0.1 : 7.0 : 0.3. Of 74 spare pixels, the text field gets about 70, the button about 3 and
    // the caption about 1.
    panelLayout.columnWeights = new double[] { 0.1, 7.0, 0.3 };
    panelLayout.columnWidths = new int[] { 1, 1, 1 };
    filePathPanel.setLayout(panelLayout);
    filePathPanel.setPreferredSize(new Dimension(400, 70));
    _filePathLabel = new JLabel();
    filePathPanel.add(_filePathLabel, 
                      new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, 
                                             GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 0), 0, 0));
    GridBagLayout labelPanelLayout = new GridBagLayout();
    labelPanelLayout.rowWeights = new double[] { 0.1, 0.1, 0.1, 0.1 };
    labelPanelLayout.rowHeights = new int[] { 7, 7, 7, 7 };
    labelPanelLayout.columnWeights = new double[] { 0.1, 0.1, 0.1, 0.1 };
    labelPanelLayout.columnWidths = new int[] { 7, 7, 7, 7 };
    _filePathLabel.setLayout(labelPanelLayout);
    _filePathLabel.setText(MSAccessMigrationAddinArb.getString(MSAccessMigrationAddinArb.CAPTURE_DIALOG_LBL_FILE_PATH));
    _fileName = new JTextField();
    // Horizontal fill lets the field take all the width its 7.0 column weight gives it.
    filePathPanel.add(_fileName, 
                      new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, 
                                             GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    _browseButton = new JButton();
    // The button uses no fill and a 10-pixel left inset, which keeps its natural size and a gap
    // after the text field.
    filePathPanel.add(_browseButton, 
                      new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, 
                                             GridBagConstraints.NONE, new Insets(1, 10, 0, 0), 0, 0));
    _browseButton.setText(MSAccessMigrationAddinArb.getString(MSAccessMigrationAddinArb.CAPTURE_DIALOG_LBL_BROWSE_BUTTON));
    _browseButton.addActionListener(new ActionListener() 
    {
      public void actionPerformed(ActionEvent ev) 
      {
        chooseFile(ev);
      }

    });

  }
  /*
   * Opens a file chooser dialog for selecting the xml file
   */
  public void chooseFile(ActionEvent ev) 
  {
    URLFileChooser fileChooser = new URLFileChooser();
    // Clearing the default filters first leaves the XML filter as the only one offered.
    fileChooser.clearChooseableURLFilters();
    fileChooser.addChooseableURLFilter(new DefaultURLFilter(Message.getString("MSAccessCaptureSelectionPanel.0"), 
                                                            new String[] { "xml", ".XML" }));
    fileChooser.setSelectionScope(JFileChooser.FILES_ONLY);
    fileChooser.setSelectionMode(0);
    int success = fileChooser.showOpenDialog(this);
    // 0 means the user approved a selection
    if (success == JFileChooser.APPROVE_OPTION) 
    {
      URL url = fileChooser.getSelectedURL();
      // The test ignores case, so a choice such as file:/tmp/Export.XML is accepted; any other
      // approved choice leaves the field unchanged.
      if (url != null && url.toString().toLowerCase().endsWith(".xml")) 
      {
        // The URL is converted through its URI so escapes such as %20 are decoded; the raw path is
        // used only if that conversion fails.
        File file;
        try
        {
          file = new File(url.toURI());
        }
        catch (Exception e)
        {
          file = new File(url.getPath());
        }
        _fileName.setText(file.getAbsolutePath());
      }
    }
  }
  /*
   * Fetches the filename input in the dialog currently being displayed
   */
  public String getFileName() 
  {
    // Returns the field text as it stands, untrimmed and unchecked; the capture dialog does the
    // validation.
    return _fileName.getText();
  }
}
