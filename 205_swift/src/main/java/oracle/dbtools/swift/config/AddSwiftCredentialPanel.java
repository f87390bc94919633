/*
 * Builds and runs a modal dialog in which the user enters the namespace URL, user name and secret
 * for a Swift object storage endpoint, then saves the entry through SwiftConnections. runAsDialog
 * is the entry point: it creates the panel, pre-fills it from a given swift URL and any stored
 * entry, shows the dialog and decides whether to save. The panel shows a linked description at the
 * top and the three labelled fields in the middle. At the bottom are a "do not show again"
 * checkbox and a link to the preference page. getDesc is shared with the preferences table panel.
 */
package oracle.dbtools.swift.config;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.dbtools.swift.SwiftResources;
import oracle.dbtools.swift.connection.SwiftConnectionException;
import oracle.dbtools.swift.connection.SwiftConnectionInfo;
import oracle.dbtools.swift.connection.SwiftConnections;
import oracle.dbtools.transfer.location.OracleSwiftObjectStorage;
import oracle.dbtools.util.Logger;
import oracle.ide.Ide;
import oracle.ide.help.HelpSystem;
import oracle.ide.net.URLFactory;
import oracle.ide.webbrowser.BrowserRunner;
import oracle.javatools.ui.RichHintLabel;

/**
 * Oracle Swift Object Storage credential panel.
 */
public class AddSwiftCredentialPanel extends JPanel implements LayoutControl {

	/**
	 * Used for logging in the static runAsDialog, where getClass() is not available.
	 */
	private static final Class<?> clazz = AddSwiftCredentialPanel.class;
	private JTextField namespaceUrl = new JTextField();
	private JTextField userName = new JTextField();
	private JPasswordField userData = new JPasswordField();
	private JCheckBox enabled =  new JCheckBox();
	
	/**
	 * Order must match DEFAULT_COLUMNS and DEFAULT_COLUMN_TOOLTIPS, because init reads all three
	 * arrays with the same index.
	 */
	private JComponent[] panelComponents = new JComponent[] {
		namespaceUrl,
		userName,
		userData
	};
    private static String[] DEFAULT_COLUMNS = new String[] {
    	SwiftResources.get(SwiftResources.NAMESPACE_URL),
    	SwiftResources.get(SwiftResources.USER_NAME),
    	SwiftResources.get(SwiftResources.PASSWORD)
    };
    private static String[] DEFAULT_COLUMN_TOOLTIPS = new String[] {
		SwiftResources.get(SwiftResources.NAMESPACE_URL_TOOLTIP),
		SwiftResources.get(SwiftResources.USER_NAME_TOOLTIP),
		SwiftResources.get(SwiftResources.PASSWORD_TOOLTIP)
	};
    
	/**
	 * Each id is written into a link href as "http:<id>" and also passed to registerAction, which
	 * ties that link to its action.
	 */
	private static final String ACTION_ID_DOC = "display-auth-token-doc";
	private static final String ACTION_ID_PREF = "open-preference-page";
	/**
	 * Used both to recognise a swift URL in runAsDialog and as the starting text of an empty
	 * namespace field.
	 */
	private static final String SWIFT_URL_START = "https://swiftobjectstorage.";

	public AddSwiftCredentialPanel() {
		init();
	}
	
	private void init() {

		setLayout(new BorderLayout());
		JPanel updatedPanel = GBC.createPanel();
		// The loop raises row before each field, so the fields take rows 1 to 3. Only row 1 gets
		// the section insets, for example i=0 gives row=1 and SECTION_LINE_START_COMP.
		int row = 0;
		JComponent swiftStorageDescription = getDesc(SwiftResources.ORACLE_SWIFT_DESC_ADD);
		add(swiftStorageDescription,BorderLayout.NORTH);
		
		for (int i = 0; i < panelComponents.length; i++) {
			row++;
			JLabel label = new JLabel(DEFAULT_COLUMNS[i]);
			JComponent component = panelComponents[i];
			label.setToolTipText(DEFAULT_COLUMN_TOOLTIPS[i]);
			label.setLabelFor(component);
			updatedPanel.add(label, GBC.gbc(0, row, 1, 1, 
					(1 == row)?GBC.Inset.SECTION_LINE_START_COMP:GBC.Inset.LINE_START_COMP
					));
			updatedPanel.add(component, GBC.gbc(1,
					row, 1, 1, (1 == row)?GBC.Inset.SECTION_LINE_LABEL2CONTROL_COMP:GBC.Inset.LINE_LABEL2CONTROL_COMP,
							GBC.Fill.X));
		}
		// Row 4 holds a non-focusable empty label as a spacer, and row 5 holds the spring that
		// absorbs extra height.
		row++;
		JLabel emptyLabel = new JLabel();
    	emptyLabel.setFocusable(false);
    	updatedPanel.add(emptyLabel,GBC.gbc(0,row,1,1,GBC.Inset.LINE_START_COMP));
		row++;
		GBC.addSpring(updatedPanel, row, 2);
		
		add(GBC.createDialogMainPanel(updatedPanel), BorderLayout.CENTER);
		JPanel updatedPrefPanel = GBC.createPanel();
		int prefRow = 0;
		// The checkbox sits in column 0 and its label fills column 1. setLabelFor links the label
		// to the checkbox.
		JLabel jCheckLabel = new JLabel(SwiftResources.get(SwiftResources.DO_NOT_SHOW_AGAIN));
		jCheckLabel.setLabelFor(enabled);
		updatedPrefPanel.add(enabled, GBC.gbc(0, prefRow, 1, 1, 
				GBC.Inset.LINE_START_COMP));
		updatedPrefPanel.add(
				jCheckLabel, GBC.gbc(1,
						prefRow, 1, 1, GBC.Inset.LINE_LABEL2CONTROL_COMP,
						GBC.Fill.X));
		prefRow++;
		// The preference link spans both columns on the second row of the bottom panel.
		updatedPrefPanel.add(getPreferencePageReference(), GBC.gbc(
				0, prefRow, 2, 1, GBC.Inset.LINE_START_COMP));
		prefRow++;
		GBC.addSpring(updatedPrefPanel, prefRow, 2);
		add(updatedPrefPanel,BorderLayout.SOUTH);
		// Makes F1 on this panel open the add-credential help topic.
		HelpSystem.getHelpSystem().registerTopic(this, "f1_addswiftcredential_html");
        
	}

	/**
	 * Package-private and static so SwiftCredentialsPanel can reuse it. It wraps the doc URL text
	 * in an anchor, formats the given key with that anchor as its argument, and registers an
	 * action that opens the URL in the browser.
	 */
	static JComponent getDesc(String label) {
		RichHintLabel hintJLabel = new RichHintLabel();
		StringBuilder sb = new StringBuilder();
		sb.append("<a href=\"http:").append(ACTION_ID_DOC).append("\">")
		.append(SwiftResources.getString(SwiftResources.AUTH_TOKEN_DOC_URL))
		.append("</a>"); 
		String docLink = sb.toString();
		hintJLabel.setHtmlText(SwiftResources.format(label,docLink));
		hintJLabel.registerAction(ACTION_ID_DOC, new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
		       try {
		    	   URL url = URLFactory.newURL(SwiftResources.getString(SwiftResources.AUTH_TOKEN_DOC_URL));
		    	   if (null != url) {
		    		   BrowserRunner.getBrowserRunner().runBrowserOnURL(url, null, null);
		    	   }
		            
		        } catch (Throwable e1) {
		            Logger.warn(getClass(), e1);
		        }
			}});
        return hintJLabel;
	}

	/**
	 * Same link pattern as getDesc, but the click opens the IDE settings dialog instead of a
	 * browser.
	 */
	private JComponent getPreferencePageReference() {
		RichHintLabel hintJLabel = new RichHintLabel();
		StringBuilder sb = new StringBuilder();
		sb.append("<a href=\"http:").append(ACTION_ID_PREF).append("\">")
		.append(SwiftResources.getString(SwiftResources.PREFERENCES))
		.append("</a>"); 
		String docLink = sb.toString();
		hintJLabel.setHtmlText(SwiftResources.format(SwiftResources.PREFERENCES_INFO,docLink));
		hintJLabel.registerAction(ACTION_ID_PREF, new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
		       try {
		    	   // The one-element array carries the localized Swift title, which is passed as
		    	   // the page to show.
		    	   Ide.getSettings().showDialog(Ide.getMainWindow(), new String[] {SwiftResources.getString(SwiftResources.ORACLE_SWIFT_TITLE)});
		        } catch (Throwable e1) {
		            Logger.warn(getClass(), e1);
		        }
			}});
        return hintJLabel;
	}

	/**
	 * Add, view or edit swift credential info in dialog.
	 * @return true if the user confirmed the dialog
	 */
	public static boolean runAsDialog(String swiftUrl) {
		AddSwiftCredentialPanel panel = new AddSwiftCredentialPanel();
		// A recognised URL is reduced to its namespace URL, which is shown read-only so the saved
		// entry stays keyed to the URL being accessed.
		if (null != swiftUrl && swiftUrl.startsWith(SWIFT_URL_START)) {
			String namespaceUrl = OracleSwiftObjectStorage.getNamespaceUrl(swiftUrl);
			panel.namespaceUrl.setText(namespaceUrl);
			panel.namespaceUrl.setEditable(false);
			// Default for a URL with no stored entry. A stored entry overrides it below.
			panel.enabled.setSelected(true);
			SwiftConnectionInfo connectionInfo = SwiftConnections.getInstance().getConnectionInfo(namespaceUrl);
			if (null != connectionInfo) {
				panel.userName.setText(connectionInfo.getUserName());
				// A null secret shows as an empty field rather than failing in new String.
				panel.userData.setText(
						(null == connectionInfo.getUserData())? ""
							:new String(connectionInfo.getUserData()));
				// The box means "do not show again", so it is the inverse of the stored flag. A
				// stored entry with isEnabled() true leaves the box cleared.
				panel.enabled.setSelected(!connectionInfo.isEnabled());
			}
			
		} else {
			// Without a usable URL, the namespace field stays editable and starts with the URL
			// prefix for the user to complete.
			panel.namespaceUrl.setText(SWIFT_URL_START);
			panel.enabled.setSelected(true);
		}
		boolean result = false;
		// 7: OK/Cancel buttons
		result = UIUtils.showPanelAsDialog(panel, SwiftResources.get(SwiftResources.ORACLE_SWIFT_TITLE), 
				null, 7, true);
		// Nothing is read or stored when the dialog is cancelled.
		if (result) {
			char[] userDataCharArr = panel.userData.getPassword();
			boolean encrypted = false;
			// Encrypted is true only when a non-empty secret was typed. An entry with no secret is
			// stored, disabled, only when "do not ask again" is ticked; else the next use asks again.
			if (null != userDataCharArr && userDataCharArr.length > 0) {
				encrypted = true;
			}
			// The method still returns true here because the user confirmed, but nothing is stored
			// and any existing entry is left as it was.
			if (!encrypted && !panel.enabled.isSelected()) {
				return result;
			}
			
			try {
				// The entry is keyed by the namespace text. getPassword is called again, so the
				// stored info gets its own array rather than userDataCharArr.
				SwiftConnections.getInstance().addConnection(panel.namespaceUrl.getText(), 
						new SwiftConnectionInfo(panel.namespaceUrl.getText(), panel.userName.getText(),
								panel.userData.getPassword(), encrypted));
			} catch (SwiftConnectionException e) {
				// A failed save is only logged. The dialog result is still returned as true.
				Logger.severe(clazz, e);
			}
		}
		return result;
	}
	
}
