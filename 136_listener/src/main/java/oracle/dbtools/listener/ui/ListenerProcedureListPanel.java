/*
 * A settings page that edits a list of procedure names in a text area, one name a line. Subclasses
 * choose which list of the model it shows and where the edits go. setProcedures loads a list into
 * the area and getProcedures reads it back. highlight compares the area's text with the global
 * list in the same one-a-line form.
 */
package oracle.dbtools.listener.ui;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import oracle.dbtools.listener.ListenerArb;
import oracle.dbtools.listener.xml.ListenerXMLUtils;

/**
 * A settings page holding a list of procedure names, one a line, under a description.
 */
abstract class ListenerProcedureListPanel extends ListenerSettings {
  protected final JTextArea _procedures = new JTextArea(10, 30);

  ListenerProcedureListPanel(String type, String descriptionKey) {
    setType(type);
    setLayout(new GridBagLayout());
    JPanel panel = new JPanel(new BorderLayout(0, 6));
    panel.add(new JLabel(ListenerArb.getString(descriptionKey)), BorderLayout.NORTH);
    panel.add(new JScrollPane(_procedures), BorderLayout.CENTER);
    addSettingsPanel(panel);
  }

  protected void setProcedures(List<String> procedures) {
    String text = ListenerXMLUtils.getCommaDelimited(procedures);
    // Where the joined text is null the area is left empty. Otherwise each comma becomes a line
    // break, so every name sits on its own line.
    _procedures.setText(text == null ? "" : text.replace(',', '\n'));
  }

  protected List<String> getProcedures() {
    List<String> list = new ArrayList<String>();
    // Splits on commas as well as line breaks, then trims each piece and drops blank ones; for
    // example "p1, p2\n\n p3 " gives [p1, p2, p3].
    for (String line : _procedures.getText().split("[,\\n]")) {
      if (!line.trim().isEmpty()) {
        list.add(line.trim());
      }
    }
    return list;
  }

  protected void highlight(List<String> globalProcedures) {
    String text = ListenerXMLUtils.getCommaDelimited(globalProcedures);
    // The global list is put in the same one-a-line form as setProcedures uses, so the two texts
    // can be compared as they appear.
    updateTextHandler(_procedures, text == null ? "" : text.replace(',', '\n'));
  }
}
