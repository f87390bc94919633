/*
 * Supplies the drop utility's UI: getUI builds a drop panel, loads it with the given Hadoop
 * properties and binds its F1 help topic, while getInstance returns one lazily created shared
 * instance.
 */
package oracle.dbtools.raptor.hadoop.ui;

import javax.swing.JComponent;

import oracle.dbtools.raptor.hadoop.core.HadoopProperties;
import oracle.ide.help.HelpSystem;

public class OSCHUDrop extends OSCHUActions {

    private static OSCHUDrop INSTANCE = null;

    @Override
    protected JComponent getUI(HadoopProperties hProps) {

        OSCHUDropPanel ui = new OSCHUDropPanel();
        ui.onEntry(hProps);
        HelpSystem hs = HelpSystem.getHelpSystem();
        hs.registerTopic(ui, "f1_oschDrop_html");
        return ui;
    }

    public static OSCHUDrop getInstance() {

        // The first call creates the instance and later calls reuse it.
        if (INSTANCE == null) {
            INSTANCE = new OSCHUDrop();
        }
        return INSTANCE;
    }
}
