/*
 * Shows the fields of one log entry as labels inside a titled panel, with the message in a
 * read-only, wrapping text area styled to look like a label. init builds and lays out the
 * components and fills them through setEntry. setEntry later replaces the shown entry, and
 * clearEntry blanks every label and hides the message area. Labels are filled from localized
 * MessageFormat patterns, so their wording comes from the message bundle. The ActionListener
 * method is empty.
 */
package oracle.dbtools.raptor.timesten.grid.loginspector;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.UIManager;

import oracle.dbtools.raptor.timesten.Messages;

public class TTLogEntryViewer extends JPanel implements ActionListener {
	private JLabel dateLbl, severityLbl, programNameLbl, PIDLbl, messageLbl;
	private JTextArea msgContents;
	
	public TTLogEntryViewer(TTLogEntry entry) {
		init(entry);
	}
	
	public void setEntry(TTLogEntry entry) {
		// A null entry keeps whatever is currently shown.
		if (entry == null ) return;
		// The stamp is time of day then date; a date never set appears as the text "null".
		dateLbl.setText(MessageFormat.format(Messages.getString("TimesTenGrid.LogDateP"), entry.getStringTimeStamp()));
		severityLbl.setText(MessageFormat.format(Messages.getString("TimesTenGrid.LogSeverityP"), entry.getLevel()));
		programNameLbl.setText(MessageFormat.format(Messages.getString("TimesTenGrid.LogProgNameP"), entry.getShortProgramName()));
		// MessageFormat formats the int PID with locale grouping, so 12345 shows as "12,345" in an
		// English locale.
		PIDLbl.setText(MessageFormat.format(Messages.getString("TimesTenGrid.LogPIDP"), entry.getPID()));
		// Re-set on every call because clearEntry blanks this label too.
		messageLbl.setText(Messages.getString("TimesTenGrid.LogMsgP"));
		msgContents.setVisible(true);
		msgContents.setText(entry.getMessage());
	}

	public void init(TTLogEntry entry) {
		this.setLayout(new GridBagLayout());
		dateLbl = new JLabel();
		severityLbl = new JLabel();
		programNameLbl = new JLabel();
		PIDLbl = new JLabel();
		messageLbl = new JLabel();
		// Zero rows and 25 columns: the preferred width comes from the columns and the height from
		// the wrapped text.
		msgContents = new JTextArea(0,25);
		// Called before the styling below; the final setVisible shows the message area only
		// when a first entry was given, and the next setEntry shows it otherwise.
		setEntry(entry);
		msgContents.setLineWrap(true);
		
		// styled to look like a multi-line label
		msgContents.setOpaque(false);
		msgContents.setEditable(false);
		msgContents.setFocusable(false);
		msgContents.setBackground(UIManager.getColor("Label.background"));
		msgContents.setFont(UIManager.getFont("Label.font"));
		msgContents.setBorder(UIManager.getBorder("Label.border"));
		msgContents.setVisible(entry != null);
		
		JPanel infoPanel = new JPanel(new GridBagLayout());
		// Rows 0 to 3 each hold one label spanning both columns; row 4 holds the message label in
		// column 0 and the text area in column 1.
		int gridy = 0;
		infoPanel.add(dateLbl,new GridBagConstraints(0, gridy++, 2, 1, 0, 0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(5,5,5,5), 0, 0));
		infoPanel.add(severityLbl,new GridBagConstraints(0, gridy++, 2, 1, 0, 0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(5,5,5,5), 0, 0));
		infoPanel.add(programNameLbl,new GridBagConstraints(0, gridy++, 2, 1, 0, 0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(5,5,5,5), 0, 0));
		infoPanel.add(PIDLbl,new GridBagConstraints(0, gridy++, 2, 1, 0, 0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(5,5,5,5), 0, 0));
		infoPanel.add(messageLbl, new GridBagConstraints(0, gridy, 1, 1, 0, 0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(5,5,5,5), 0, 0));
		// Only the text area has weight 1.0 and BOTH fill, so it takes all extra space in the info
		// panel.
		infoPanel.add(msgContents, new GridBagConstraints(1,gridy++,1,1 , 1.0, 1.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH, new Insets(5,5,5,5), 0, 0));
		infoPanel.setBorder(BorderFactory.createTitledBorder(Messages.getString("TimesTenGrid.LogEntryInfo")));
		this.add(infoPanel, new GridBagConstraints(0,0,3,1, 1.0, 1.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

	}

	public void clearEntry() {
		dateLbl.setText("");
		severityLbl.setText("");
		programNameLbl.setText("");
		PIDLbl.setText("");
		messageLbl.setText("");
		// Hiding the area rather than emptying it keeps a blank message from taking layout space.
		msgContents.setVisible(false);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
	}

}
