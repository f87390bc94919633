/*
 * Supplies the publish utility's UI: getUI creates a publish panel, runs onEntry with the given
 * Hadoop properties and registers its F1 help topic, while getInstance returns one lazily created
 * shared instance.
 */
package oracle.dbtools.raptor.hadoop.ui;

import javax.swing.JComponent;

import oracle.dbtools.raptor.hadoop.core.HadoopProperties;
import oracle.ide.help.HelpSystem;

public class OSCHUPublish extends OSCHUActions {
  
    private static OSCHUPublish INSTANCE = null;

    @Override
    protected JComponent getUI(HadoopProperties hProps) {
      
      OSCHUPublishPanel ui = new OSCHUPublishPanel();
      ui.onEntry(hProps);
      HelpSystem hs = HelpSystem.getHelpSystem();
      hs.registerTopic(ui, "f1_oschPublish_html");
      return ui;
    }

    public static OSCHUPublish getInstance() {
      
      if(INSTANCE == null) {
        INSTANCE = new OSCHUPublish();
      }
      return INSTANCE;
    }
  }
