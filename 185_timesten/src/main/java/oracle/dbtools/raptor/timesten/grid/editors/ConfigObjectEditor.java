/*
 * Shows the text of one grid configuration object, read-only, in a single "content" tab. Which
 * object is shown depends on the kind of navigator node in the editor's context. `init` builds the
 * `ConfigPanel` once, guarded by the inherited `initialized` flag. Both `updateContent` and the
 * refresh command call `updateInfo`, which reads `context` and `currentGrid` from the base editor.
 */
package oracle.dbtools.raptor.timesten.grid.editors;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.JTextArea;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.grid.navigator.AbstractNode;
import oracle.dbtools.raptor.timesten.grid.object.ConfigObject;
import oracle.dbtools.raptor.timesten.utils.TimesTenHelpID;
import oracle.ide.Context;
import oracle.ide.controller.IdeAction;
import oracle.ide.help.HelpInfo;

public class ConfigObjectEditor extends TTBaseEditor {
	private ConfigPanel _configPanel;
	
	public ConfigObjectEditor() {
		init();
	}

	@Override
	protected void init() {
		super.init();
		// The inherited flag makes a repeat call to `init` add no second tab or panel.
		if (!initialized) {
			_configPanel = new ConfigPanel();
			_tabbedPane.addTab(Messages.getString("TimesTenGrid.content"), _configPanel);
			helpInfo = new HelpInfo(TimesTenHelpID.CONF_OBJ_EDITOR.toString());
			initialized = true;
		}
	}

	@Override
	public void updateContent() {
		_configPanel.updateInfo();
	}
	
	@Override
	public boolean handleEvent(IdeAction action, Context context) {
		// Only the refresh command is taken here; any other command returns false and is left
		// unhandled.
		if (action.getCommandId() == REFRESH_ID) {
			_configPanel.updateInfo();
			return true;
		}
		return false;
	}

	class ConfigPanel extends JPanel {
		private JTextArea _contentTxtArea;
		
		public ConfigPanel() {
			init();
		}

		private void init() {
			this.setLayout(new GridBagLayout());
			_contentTxtArea = new JTextArea();
			_contentTxtArea.setEditable(false);
			// Weights of 1 and fill BOTH let the text area take up the whole panel, inside a
			// 10-pixel margin.
			add(_contentTxtArea, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
		}
				
		public void updateInfo() {
			AbstractNode node = (AbstractNode) context.getNode();
			ConfigObject configObject = null;
			// With no grid loaded, the text area keeps whatever it showed before.
			if (currentGrid == null)
				return;
			if (node.isMembershipConfigNode()) {
				configObject = currentGrid.getMembershipConfiguration();
			} else if (node.isInstanceConfigNode()) {
				configObject = currentGrid.getInstanceConfiguration();
			} else if (node.isSQLNetNode()) {
				configObject = currentGrid.getSQLNet();
			} else if (node.isTNSNamesNode()) {
				configObject = currentGrid.getTNSNames();
			}
			// A node that is none of the four checked kinds leaves `configObject` null, so the
			// earlier text stays.
			if (configObject != null) {
				_contentTxtArea.setText(configObject.getContent());
			}
		}
	}
}
