package oracle.dbtools.worksheet.commands.dbmsoutput;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * The header of a connection's tab in the output window: its title and a button that closes it
 * (which stops the connection's output there).
 */
@SuppressWarnings("serial")
class TabbedPaneCloseComponent extends JPanel {
	TabbedPaneCloseComponent(final JTabbedPane pane, final DbmsOwaOutputTabWindow window) {
		super(new FlowLayout(FlowLayout.LEFT, 2, 0));
		setOpaque(false);
		add(new JLabel() {
			@Override
			public String getText() {
				int i = pane.indexOfTabComponent(TabbedPaneCloseComponent.this);
				return i >= 0 ? pane.getTitleAt(i) : "";
			}
		});
		JButton close = new JButton(new AbstractAction("x") { //$NON-NLS-1$
			public void actionPerformed(ActionEvent e) {
				int i = pane.indexOfTabComponent(TabbedPaneCloseComponent.this);
				if (i >= 0) {
					window.removeTab(window.getKeyForTab(pane.getComponentAt(i)), i);
				}
			}
		});
		close.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 2));
		close.setContentAreaFilled(false);
		close.setFocusable(false);
		add(close);
	}
}
