/*
 * A page with only read-only text. It keeps the model it is given and returns it untouched, since
 * no field on it edits anything.
 */
package oracle.dbtools.listener.ui;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;

import javax.swing.JPanel;
import javax.swing.JTextArea;

import oracle.dbtools.listener.ListenerArb;
import oracle.dbtools.listener.model.ListenerModel;

/**
 * The Virus Scanning page: the model holds no virus scanning settings, so the page shows what
 * scanning does.
 */
public class ListenerVirusScanPanel extends ListenerSettings {
  public ListenerVirusScanPanel() {
    setLayout(new GridBagLayout());
    JTextArea info = new JTextArea(ListenerArb.getString(ListenerArb.VIRUS_SCAN_INFO));
    info.setEditable(false);
    info.setLineWrap(true);
    info.setWrapStyleWord(true);
    // Without an opaque background the panel's own colour shows through, so the text area reads
    // like a label.
    info.setOpaque(false);
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(info, BorderLayout.NORTH);
    addSettingsPanel(panel);
  }

  @Override
  public void assignSettings(ListenerModel model, ListenerModel parentModel) {
    // Records the model under the fixed type "VirusScanning" without reading any of it.
    initSettings(model, parentModel, "VirusScanning");
  }

  @Override
  public ListenerModel getSettings() {
    return _model;
  }
}
