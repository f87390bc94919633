/*
 * Shows one background task as a small white panel with the task name and status, a status icon
 * beside a progress component, and a time-stamped message below. The layout is built in initGUI
 * and refreshed from a task descriptor in setState, which first lets the superclass update its own
 * parts. getNewTaskUI works as a factory, so one instance can make a fresh panel for each task.
 */
package oracle.dbtools.raptor.backgroundTask.dialogs;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JToolTip;

import oracle.bali.ewt.text.MultiLineToolTip;
import oracle.bali.ewt.text.WordWrapper;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskStatus;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskDescriptor;
import oracle.dbtools.raptor.backgroundTask.internal.Messages;
import oracle.dbtools.raptor.backgroundTask.internal.SimpleRaptorTaskUI;
import oracle.dbtools.raptor.backgroundTask.ui.ITaskUI;

/**
 * A three-row grid: the name spans both columns of row 0, the icon and progress component share
 * row 1, and the message spans row 2.
 */
public class RaptorTaskUI extends SimpleRaptorTaskUI {
	private static final Dimension PANEL_DIMENSION = new Dimension(400, 100);


	protected JLabel statusLabel;
	protected JLabel nameLabel;
	/**
	 * Its setter also sets the tooltip, and the label's multi-line tooltip lets a message too long
	 * for the label be read in full.
	 */
	protected JLabel messageLable;
	 
	 
	protected IRaptorTaskStatus _status;
	
	public RaptorTaskUI(RaptorTaskDescriptor descriptor ) {
		super(descriptor);
	}
	public RaptorTaskUI() {
		super();
	}
	
	@Override
	protected void setState(RaptorTaskDescriptor t) {
		// The superclass update runs first, then the labels built in initGUI are filled in, so
		// initGUI must have run before this is called.
		super.setState( t);
		
		statusLabel.setIcon(t.getIcon());

		// The time is always shown, e.g. "[<time>] Running", and a null message leaves just
		// "[<time>] ".
		String msg =  "[" + getFormattedTime(t) + "] ";
		if (t.getMessage() != null) {
			msg +=  t.getMessage();      
		}

		messageLable.setText(msg);

		String status = t.getStatus().value();

		// A cancelled task shows the localized cancelled text in place of its status value, e.g.
		// "Task 1 (<cancelled text>)".
		if (t.isCancelled()) {
			status = Messages.getString("SimpleRaptorTaskUI.Cancelled");
		}

		nameLabel .setText(t.getName() + " ("
				+ status + ")");

	}

	@Override
	protected void initGUI() {
		   // The icon and message labels both replace the default tooltip with a word-wrapped
		   // multi-line one.
		   statusLabel = new JLabel() {
				
				@Override
				public JToolTip createToolTip() {
					MultiLineToolTip tip = new MultiLineToolTip();
					tip.setTextWrapper(WordWrapper.getTextWrapper());
					return tip;
				}


			};

			nameLabel  = new JLabel();
		    messageLable = new JLabel() {
				
				@Override
				public JToolTip createToolTip() {
					MultiLineToolTip tip = new MultiLineToolTip();
					tip.setTextWrapper(WordWrapper.getTextWrapper());
					return tip;
				}


			};
			
		setBorder(BorderFactory.createEmptyBorder());
		setLayout(new GridBagLayout());
		setOpaque(true);
		setBackground(Color.WHITE);
		
		// Add task name
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(0, 2, 0, 2);
		
		add(nameLabel, gridBagConstraints);
		
		// Add status icon label
		
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.insets = new Insets(0, 2, 0, 2);

		gridBagConstraints.fill = GridBagConstraints.NONE;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridx = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;

		add(statusLabel, gridBagConstraints);
		
		// Add progress bar

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.insets = new Insets(0, 2, 0, 2);
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridx = 1;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		// The progress component comes from the superclass and takes the weighted column, so it
		// grows with the panel while the icon keeps its own size.
		add(createSimpleTaskUI(), gridBagConstraints );
		_progressComp.setStringPainted(false);
		
		// Add message label

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.insets = new Insets(0, 2, 0, 2);
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.gridx = 0;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		add(messageLable, gridBagConstraints);

	}

	@Override
	public String getMessage() {
		// This is the displayed text, so it includes the time prefix added by setState.
		return messageLable.getText();

	}
	@Override
	public String getName() {
		// nameLabel is null until initGUI runs, so the component's own name is returned before
		// then.
		if(null==nameLabel) {
			return super.getName();
		}
		return nameLabel.getText();
	}
	@Override
	public void setMessage(String msg) {
		messageLable.setText(msg);
		messageLable.setToolTipText(msg);
	}
	@Override
	public void setName(String name) {
		nameLabel.setText(name);
		nameLabel.setToolTipText(name);
	}

	/**
	 * Standalone demo showing a task at 80 percent progress in a 400 by 100 frame.
	 */
	public static void main(String[] args) {
		RaptorTaskDescriptor descr = new RaptorTaskDescriptor("Task 1");
		descr.setMessage("Running");
		descr.setProgress(80);

		RaptorTaskUI taskUi = new RaptorTaskUI(descr);

		JFrame frame = new JFrame("TaskUI Demo");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.add(taskUi);
		
		frame.setSize(PANEL_DIMENSION);
		frame.setVisible(true);
	}
	@Override
	public ITaskUI getNewTaskUI(RaptorTaskDescriptor task) {
		return new RaptorTaskUI( task);		
	}


}
