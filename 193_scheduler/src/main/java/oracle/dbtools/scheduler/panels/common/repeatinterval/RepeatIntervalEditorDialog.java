/*
 * A modal, resizable dialog that shows a label above a RepeatIntervalEditPanel built from the
 * given interval and connection, and registers the help topic on its content. A
 * RepeatIntervalParseException from the panel propagates out of the constructor, so no dialog is
 * created for text the panel rejects.
 */
package oracle.dbtools.scheduler.panels.common.repeatinterval;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.sql.Connection;

import javax.swing.JLabel;
import javax.swing.JPanel;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.nls.OraDATEFormat;
import oracle.dbtools.raptor.nls.OraTIMESTAMPFormat;
import oracle.dbtools.scheduler.SchedulerArb;
import oracle.ide.help.HelpSystem;

public class RepeatIntervalEditorDialog extends JEWTDialog {

    private RepeatIntervalEditPanel panel;
    
    private OraDATEFormat format=null;
    private OraTIMESTAMPFormat tsFormat=null;
    
    public RepeatIntervalEditorDialog(Frame owner, String helpID, String title, Image icon, final Connection c,
                                      String repeatInterval) throws RepeatIntervalParseException {
        super(owner, title);
        JPanel p = new JPanel(new GridBagLayout());
        panel = new RepeatIntervalEditPanel(repeatInterval, c);
        p.add(new JLabel(SchedulerArb.getString("REPEAT_INTERVAL_NEWPOPUP_NAME_TEXT")),
              new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                                     new Insets(4, 4, 4, 4), 0, 0));
        // The panel row takes all extra space in both directions, so resizing grows the editor
        // rather than the label.
        p.add(panel, new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.WEST,
                                            GridBagConstraints.BOTH, new Insets(4, 4, 4, 4), 0, 0));
        setContent(p);
        setIconImage(icon);
        setModal(true);
        setResizable(true);
        setButtonMask(7);
        
        HelpSystem.getHelpSystem().registerTopic(p,helpID);
    }

    /**
     * Reads the panel's current interval; callers use it after runDialog returns true.
     */
    public String getRepeatInterval() {
        return panel.getRepeatInterval();
    }


}
