/*
 * An IDE node that holds two file strings and shows a fixed short label, a shared icon, and a
 * tooltip made from the two strings.
 */
package oracle.dbtools.migration.gui.newzebra;

import java.net.URL;

import javax.swing.Icon;

import oracle.dbtools.migration.gui.SEMessages;
import oracle.ide.model.Node;

public class ZebraNode extends Node {
  String m_file1 = null;
  String m_file2 = null;
  
  public ZebraNode(URL privateUrl, String file1, String file2) {
    super(privateUrl);
    m_file1=file1;
    m_file2=file2;
  }

 
  public String getShortLabel() {
    return "Oracle Diff";
  }

  

  public String getToolTipText(){
    // The strings are joined with no separator, and a null field appears as the text "null".
    return m_file1+m_file2;
  }
     
  public Icon getIcon() {
    return SEMessages.getIcon("ZEBRA_COMMAND_ICON");
  }

}
