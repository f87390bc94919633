/*
 * Shows a hint label and a Reset button for one settings page. The page's type decides between the
 * password wording, used for the ORDS, PL/SQL gateway and APEX REST user nodes, and the general
 * wording. Pressing the button first asks ListenerController for the global settings of that type
 * and then calls the page's resetSettings.
 */
package oracle.dbtools.listener.ui;

import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import oracle.dbtools.listener.ListenerArb;
import oracle.dbtools.listener.ListenerController;
import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.ide.util.ResourceUtils;

public class ListenerResetSettingsPanel extends JPanel {

    private JButton _resetBtn;

    public ListenerResetSettingsPanel(IListenerSettings listenerSettings) {
        super();
        init(listenerSettings);
    }

    private void init(IListenerSettings listenerSettings) {
        setLayout(new GridBagLayout());
        // getType must not return null, since isUserPasswordPanel calls equals on it.
        boolean isUserPasswordNode = isUserPasswordPanel(listenerSettings.getType());
        _resetBtn = new JButton();
        String btnTooltip =
            (isUserPasswordNode) ? ListenerArb.getString("RESET_PWD_TOOLTIP") : ListenerArb.getString("RESET_TOOLTIP");
        _resetBtn.setToolTipText(btnTooltip);
        ResourceUtils.resButton(_resetBtn, ListenerArb.getString("RESET_BUTTON"));

        JLabel label = new JLabel();
        label.setText(isUserPasswordNode ? (ListenerArb.getString("HIGHLIGHTED_PWD_FIELDS")) : (ListenerArb.getString("HIGHLIGHTED_FIELDS")));

        JPanel panel = LayoutControl.GBC.createPanel();

        int row = 0;
        panel.add(label, LayoutControl.GBC.gbc(0, row, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP));
        panel.add(_resetBtn,
                  LayoutControl.GBC.gbc(1, row, 1, 1, LayoutControl.GBC.Inset.LINE_CONTROL2CONTROL_COMP, LayoutControl.GBC.Fill.NONE));
        LayoutControl.GBC.addHSpring(panel, 2);
        // Label at column 0, button at column 1 and a horizontal spring at column 2 that takes the
        // extra width, so both stay at the left.
        add(panel, LayoutControl.GBC.gbc(0, 0, 1, 1, LayoutControl.GBC.Inset.FIRST_LINE_START_COMP));
        
        // attach reset listener to the reset button
        _resetBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Global values for this page type are fetched before the reset; any returned
                // value is discarded here.
                ListenerController.getInstance().getGlobalSettingsValues(listenerSettings.getType());
                listenerSettings.resetSettings();
            }
        });
    }
    
    /**
     * True only for the three user and password node types, the same ones listed in
     * ListenerNodeConstants.USERSLIST.
     */
    private boolean isUserPasswordPanel(String globalSetting) {
        if (globalSetting.equals(ListenerNodeConstants.SETTING_CHILD_NODES.ORDS_NODE.getType()) ||
            globalSetting.equals(ListenerNodeConstants.SETTING_CHILD_NODES.PLSQL_GATEWAY_NODE.getType()) ||
            globalSetting.equals(ListenerNodeConstants.SETTING_CHILD_NODES.APEX_REST_NODE.getType())) {
            return true;
        }
        return false;
    }
}
