/* Stand-in for the graphical query builder engine the worksheet's Query Builder tab hosts (a third
   party library that is not available): a panel that shows the worksheet's SQL as it is typed. */
package com.adbs.querybuilder;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

public class QueryBuilder extends JPanel {
  private final JTextArea sql = new JTextArea();

  public QueryBuilder(final JTextComponent source) {
    super(new BorderLayout());
    sql.setEditable(false);
    sql.setText(source.getText());
    source.getDocument().addDocumentListener(new DocumentListener() {
      public void insertUpdate(DocumentEvent e) { sql.setText(source.getText()); }
      public void removeUpdate(DocumentEvent e) { sql.setText(source.getText()); }
      public void changedUpdate(DocumentEvent e) { }
    });
    add(new JScrollPane(sql), BorderLayout.CENTER);
  }
}
