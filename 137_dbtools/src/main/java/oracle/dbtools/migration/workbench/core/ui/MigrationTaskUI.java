/*
 * Provides the base for a modal progress panel that shows a task's name and icon, a read-only
 * table, a progress bar with elapsed time and message, an auto-close checkbox and an optional
 * subclass panel. The constructor builds the components in initGUI and then fills them from the
 * descriptor with setState, and each task event calls setState again on the Swing event thread.
 * Subclasses supply the table's column names, the string for an event and, if wanted, a bottom
 * panel. The table model is exposed so they can add rows. Whether the dialog may close follows the
 * auto-close checkbox.
 */
package oracle.dbtools.migration.workbench.core.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskStatus;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskDescriptor;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.internal.IRaptorTaskUIListener;
import oracle.dbtools.raptor.backgroundTask.ui.IModalTaskUI;
import oracle.dbtools.raptor.backgroundTask.ui.ITaskUI;

public abstract class MigrationTaskUI implements IModalTaskUI {

	@Override
	public ITaskUI getNewTaskUI(RaptorTaskDescriptor raptortaskdescriptor) {
		return null;
	}

	/**
	 * Base size of the panel. Its width also sets the table area's width, and its height grows by
	 * any bottom panel's preferred height.
	 */
	private static final Dimension PANEL_DIMENSION = new Dimension(400, 200);

	private JPanel _taskUI = new JPanel();

	protected JLabel nameLabel;
	protected JLabel messageLabel;
	protected JProgressBar progressBar;
	private IRaptorTaskStatus _status;
	protected JTable _jTable;
	private JCheckBox _chkAutoExit;
	private RaptorTaskDescriptor _taskDesc;
	protected DefaultTableModel _jTableModel;

	/**
	 * initGUI must run before setState, because setState writes to the labels and progress bar
	 * that initGUI creates. initGUI calls getColumnNames and getBottomPanel from this constructor,
	 * so overrides run before a subclass's own fields are initialized and must not depend on them.
	 */
	public MigrationTaskUI(RaptorTaskDescriptor desc) {
		_taskUI.setLayout(new BoxLayout(_taskUI, BoxLayout.Y_AXIS));

		_taskDesc = desc;
		initGUI();
		setState(desc);
	}

	/**
	 * Shows the panel in a window using a minimal anonymous subclass with two columns, so the
	 * layout can be viewed without a running task.
	 */
	public static void main(String[] args) {
		JFrame t = new JFrame("Test");

		RaptorTaskDescriptor descriptor = new RaptorTaskDescriptor("Task");
		Component _taskUI = new MigrationTaskUI(descriptor) {
			@Override
			public String[] getColumnNames() {
				String[] colNames = { "col1", "col2" };
				return colNames;
			}

			@Override
			public String getEventString(Object event) {
				return event + "";
			}
		}.getPanel();
		t.add(_taskUI);

		t.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		t.setSize(PANEL_DIMENSION);
		t.setVisible(true);
	}

	public abstract String getEventString(Object event);

	/**
	 * Wraps the table in a scroll pane sized to the panel width and 125 pixels high. The vertical
	 * bar is always shown and the horizontal one never.
	 */
	private JPanel getTopPanel() {
		JPanel ret = new JPanel();
		ret.setLayout(new BorderLayout());
		ret.setPreferredSize(new Dimension(PANEL_DIMENSION.width, 125));
		JScrollPane scroll = new JScrollPane();
		ret.add(scroll, BorderLayout.CENTER);
		scroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		_jTable = getTopTable();
		scroll.setViewportView(_jTable);
		return ret;
	}

	/**
	 * Creates the model with no rows and the subclass's column names, and makes every cell
	 * read-only. It also stores the model in _jTableModel so subclasses can add rows later.
	 */
	protected JTable getTopTable() {
		String[] columnNames = getColumnNames();
		_jTableModel = new DefaultTableModel(null, columnNames) {
			public boolean isCellEditable(int rowIndex, int mColIndex) {
				return false;
			}
		};
		JTable table = new JTable(_jTableModel);
		return table;
	}

	public abstract String[] getColumnNames();

	/**
	 * Copies the descriptor's name, icon and message into the components and records its status.
	 * For an indeterminate task the bar animates while the status is NEW or RUNNABLE, stops at 50
	 * when PAUSED, and shows 100 for any other status. Otherwise the bar shows the descriptor's
	 * progress.
	 */
	protected void setState(RaptorTaskDescriptor desc) {
		nameLabel.setText(desc.getName());
		progressBar.setStringPainted(true);
		progressBar.setString(desc.getMessage());
		nameLabel.setIcon(desc.getIcon());

		if (desc.isInDeterminate()) {
			if (desc.getStatus().equals(IRaptorTaskStatus.RUNNABLE) || desc.getStatus().equals(IRaptorTaskStatus.NEW)) {

				progressBar.setIndeterminate(true);
			} else if (desc.getStatus().equals(IRaptorTaskStatus.PAUSED)) {
				progressBar.setIndeterminate(false);
				progressBar.setValue(50);
			} else {
				progressBar.setIndeterminate(false);
				progressBar.setValue(100);
			}

		} else {
			progressBar.setValue(desc.getProgress());
		}
		setStatus(desc.getStatus());

		// Elapsed milliseconds become hours, minutes and seconds without zero padding. For
		// example, 3,725,000 ms gives 3725 s, which is 1 hour with 125 s left, then 2 minutes and
		// 5 s, so the label starts with "1:2:5".
		long seconds = desc.getElapsedTime() / 1000;
		int hours = (int) (seconds / 3600);
		seconds = seconds - hours * 60 * 60;
		int mins = (int) (seconds / 60);
		seconds = seconds - mins * 60;
		String time = hours + ":" + mins + ":" + seconds;

		messageLabel.setText(time + " - " + desc.getMessage());
	}

	protected void initGUI() {

		// Rows are the name label (0), the table (1), the progress bar with message and auto-close
		// checkbox (2) and the optional bottom panel (3). Only rows 1 and 3 have a vertical
		// weight, so they share any extra height.
		_taskUI.setBorder(BorderFactory.createEmptyBorder());
		_taskUI.setLayout(new GridBagLayout());
		_taskUI.setOpaque(true);
		_taskUI.setBackground(Color.WHITE);

		/*** top - icon name **/
		nameLabel = new JLabel();
		_taskUI.add(nameLabel,
				new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
						new Insets(0, 0, 0, 0), 0, 0));

		/** Middle - Top **/
		JPanel _topPanel = getTopPanel();
		_taskUI.add(_topPanel,
				new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH,
						new Insets(0, 0, 0, 0), 0, 0));

		/*** Middle - progress bar **/
		JPanel _progressPanel = new JPanel(new BorderLayout());
		progressBar = new JProgressBar(0, 100);
		_progressPanel.add(progressBar, BorderLayout.CENTER);

		JPanel _southPanel = new JPanel();
		_southPanel.setLayout(new BoxLayout(_southPanel, BoxLayout.Y_AXIS));
		messageLabel = new JLabel();
		_southPanel.add(messageLabel);

		_chkAutoExit = new JCheckBox(MigrationAddinArb.getString("MigrationProgressBar_AUTOCLOSE_LABEL"));
		_southPanel.add(_chkAutoExit);

		_progressPanel.add(_southPanel, BorderLayout.SOUTH);

		_taskUI.add(_progressPanel,
				new GridBagConstraints(0, 2, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
						new Insets(0, 0, 0, 0), 0, 0));

		/*** Bottom - optional panel from subclasses **/
		JPanel _bottomPanel = getBottomPanel();

		if (_bottomPanel != null) {
			_taskUI.add(_bottomPanel,
					new GridBagConstraints(0, 3, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH,
							new Insets(0, 0, 0, 0), 0, 0));
			// With a bottom panel, the preferred height becomes 200 plus the panel's preferred
			// height, for example 200 + 80 = 280 at width 400.
			Dimension _mainDimension = new Dimension(PANEL_DIMENSION.width,
					PANEL_DIMENSION.height + _bottomPanel.getPreferredSize().height);
			_taskUI.setPreferredSize(_mainDimension);
		} else {
			_taskUI.setPreferredSize(PANEL_DIMENSION);
		}

	}

	/**
	 * Hook for subclasses. Returning null leaves out row 3 and keeps the 400 by 200 size.
	 */
	protected JPanel getBottomPanel() {
		return null;
	}

	/*
	 * ITaskUI implementation
	 * 
	 */

	public String getMessage() {
		return messageLabel.getText();
	}

	public String getName() {
		return nameLabel.getText();
	}

	public IRaptorTaskStatus getStatus() {

		return _status;
	}

	/**
	 * Adds amt to the current value. JProgressBar keeps the value within 0 to 100, so 95 plus 10
	 * shows 100.
	 */
	public void makeProgress(int amt) {
		progressBar.setValue(progressBar.getValue() + amt);

	}

	public void setMessage(String message) {
		messageLabel.setText(message);
	}

	public void setName(String name) {
		nameLabel.setText(name);
	}

	public void setProgress(int amt) {
		progressBar.setValue(amt);
	}

	/**
	 * Only records the status for getStatus; it does not change the bar.
	 */
	public void setStatus(IRaptorTaskStatus status) {
		_status = status;
	}

	@Override
	public void messageChanged(final RaptorTaskEvent rte) {
		// The refresh is posted to the Swing event thread so the components are changed there
		// whatever thread delivers the event. Each of the three event types redraws the whole
		// panel from the event's descriptor.
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				setState(rte.getTaskDescriptor());
			}
		});

	}

	@Override
	public void progressChanged(final RaptorTaskEvent rte) {
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				setState(rte.getTaskDescriptor());
			}
		});
	}

	@Override
	public void stateChanged(final RaptorTaskEvent rte) {
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				setState(rte.getTaskDescriptor());
			}
		});
	}

	@Override
	public void addListener(IRaptorTaskUIListener raptortaskuilistener) {

	}

	@Override
	public Component getPanel() {
		return _taskUI;
	}

	@Override
	public void removeListener(IRaptorTaskUIListener raptortaskuilistener) {
	}

	@Override
	public void setCancellable(boolean flag) {

	}

	@Override
	public void setPausable(boolean flag) {

	}

	@Override
	public void cancelClicked(RaptorTaskDescriptor raptortaskdescriptor) {

	}

	@Override
	public void pauseClicked(RaptorTaskDescriptor raptortaskdescriptor) {

	}

	@Override
	public void taskClicked(RaptorTaskDescriptor raptortaskdescriptor) {

	}

	@Override
	public boolean canCloseDialog() {
		// The dialog may close only when the auto-close checkbox is ticked.
		return _chkAutoExit.isSelected();
	}

	/**
	 * Returns the descriptor given to the constructor, not the one from the latest event.
	 */
	public RaptorTaskDescriptor getTaskDescriptor() {
		return _taskDesc;
	}
}
