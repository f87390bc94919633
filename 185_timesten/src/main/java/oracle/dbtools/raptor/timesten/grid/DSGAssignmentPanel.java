/*
 * Shows hosts arranged by data space group (DSG) in a TopologyPanel and checks that the DSGs are
 * balanced. Two background SwingWorkers act on the same topology. One fetches the server's DSG
 * suggestions and marks them on the topology. The other runs grid commands that assign or unassign
 * hosts and then reloads the grid model. Both report through a CustomProgressMonitor using
 * "message", "progress" and "error" events. The panel works inside the wizard through setTopology
 * and validInput, or as a dialog whose OK button applies the changes.
 */
package oracle.dbtools.raptor.timesten.grid;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.json.JsonException;
import javax.json.JsonObject;
import javax.swing.JButton;
import javax.swing.SwingWorker;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.grid.object.GridCommandException;
import oracle.dbtools.raptor.timesten.grid.object.HostObject;
import oracle.dbtools.raptor.timesten.grid.object.InvalidInputException;
import oracle.dbtools.raptor.timesten.grid.topology.Topology;
import oracle.dbtools.raptor.timesten.grid.topology.TopologyElement;
import oracle.dbtools.raptor.timesten.grid.topology.TopologyPanel;
import oracle.ide.Ide;

public class DSGAssignmentPanel extends TTGUIBasePanel {
    
    private static Logger _logger = Logger.getLogger(DSGAssignmentPanel.class.getName());
    
	/**
	 * This button is not added to this panel's layout in init; getSuggestButton exposes it so a
	 * container can place it.
	 */
	private JButton _suggestButton;
	private TopologyPanel _topologyPanel;
	
	/**
	 * Stays null when grid was null at construction, until setTopology supplies one.
	 */
	private Topology topology;
    
    public DSGAssignmentPanel() {
        if (grid != null) {
            topology = grid.getHostTopology();
        }
        init();
    }

    /**
     * Also pushes the new topology to the drawing panel and redraws it, so the view never shows a
     * stale topology.
     */
    public void setTopology(Topology topology) {
        this.topology = topology;
        _topologyPanel.setTopology(topology);
        _topologyPanel.updateDraw();
    }
	
	public JButton getSuggestButton() {
	    return _suggestButton;
	}
    
    public void validInput() throws InvalidInputException {
        // With K-safety 1 there is a single DSG, so there is nothing to balance.
        if (topology.getKSafety() > 1 && !sameNumberOfInstances()) {
            throw new InvalidInputException(Messages.getString("TimesTenGrid.unbalancedDSGs"));
        }
    }

	private void init() {
	    setLayout(new BorderLayout());
	    
		_suggestButton = new JButton(Messages.getString("TimesTenGrid.suggestAssignment"));
		_suggestButton.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
		        getSuggestions();
		    }
		});
		_suggestButton.setName(Messages.getString("TimesTenGrid.suggestAssignment"));
		
		_topologyPanel = new TopologyPanel(topology, false);
        if (topology != null) {
            _topologyPanel.updateDraw();
        }
		add(_topologyPanel, BorderLayout.CENTER);
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
	    // Only the OK button is handled. Invalid input shows an error and returns, so no host
	    // commands run.
	    if (e.getSource() == _okButton) {
	        try {
                validInput();
            } catch (InvalidInputException ex) {
                Common.displayErrorMsg(this, ex.getMessage());
                return;
            }
	        modifyHosts();
	    }
	}
	
	/**
	 * Compares the host count of every DSG from 1 to k against DSG 1. For k=2, with 3 hosts in DSG
	 * 1 and 2 in DSG 2, it returns false. The first pass compares DSG 1 with itself.
	 */
	private boolean sameNumberOfInstances() {
	    int k = topology.getKSafety();
	    int min = topology.getElementsInTopologyHideRemoved(1).size();
	    for (int i = 0; i < k; i++) {
	        if (topology.getElementsInTopologyHideRemoved(i + 1).size() != min) {
	            return false;
	        }
	    }
	    return true;
	}
	
	/**
     * Modifies host DSGs.
     */
	private void modifyHosts() {
	    _progressMonitor = new CustomProgressMonitor(Ide.getMainWindow(), 
                Messages.getString("TimesTenGrid.assignToDSG"), 
                Messages.getString("TimesTenGrid.assigningToDSG"), null);
        _progressMonitor.setCancellable(false);


        SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {
            // Records whether any command ran, so the model reload below is skipped when nothing
            // changed.
            boolean atLeastOneHostModified;
            
            protected Void doInBackground() throws Exception {
                try {
                    _progressMonitor.start();
                    atLeastOneHostModified = false;
                    // Iterates DSG numbers 1 through K, taken from the grid properties.
                    for (int k = 1; k <= grid.getProperties().getK(); k++) {
                        for (TopologyElement host : topology.getElementsMarkedToAddInDSG(k)) {
                            // Hosts already in DSG k are skipped, so no redundant assign command
                            // is sent.
                            if (k != host.getDataSpaceGroup()) {
                                HostObject hostObject = (HostObject) host;
                                firePropertyChange("message", null,
                                        MessageFormat.format(Messages.getString("TimesTenGrid.modifyingHost"), hostObject.toString()));
                                GridCommand command = GridCommand.ASSIGN_HOST_DSG;
                                // The arguments are the host name and the DSG number as text, for
                                // example "2".
                                command.prepareCommand(hostObject.getName(), String.valueOf(k));
                                grid.getExecutor().executeCommandGetString(command, true);
                                atLeastOneHostModified = true;
                            }
                        }
                    }
                    
                    // Each host marked for removal is unassigned from its DSG.
                    for (TopologyElement host : topology.getToRemove()) {
                        HostObject hostObject = (HostObject) host;
                        firePropertyChange("message", null,
                                MessageFormat.format(Messages.getString("TimesTenGrid.modifyingHost"), hostObject.toString()));
                        GridCommand command = GridCommand.ASSIGN_HOST_NODSG;
                        command.prepareCommand(hostObject.getName());
                        grid.getExecutor().executeCommandGetString(command, true);
                        atLeastOneHostModified = true;
                    }
                    
                    if (atLeastOneHostModified) {
                        firePropertyChange("message", null, Messages.getString("TimesTenGrid.assignedToDSG"));
                        firePropertyChange("message", null, Messages.getString("TimesTenGrid.refreshingGrid"));
                        // Reloads the grid components from the exported model JSON so the rest of
                        // the tool sees the new assignments.
                        grid.setGridComponents(grid.getExecutor().executeCommandGetJson(GridCommand.EXPORT_MODEL, true), false);
                    }
                    
                    firePropertyChange("progress", null, 100);
                } catch (GridCommandException | JsonException e) {
                    _logger.log(Level.SEVERE, e.getMessage());
                    firePropertyChange("error", null, e.getMessage());
                    cancel(true);
                }
                return null;
            }

            protected void done() {
                // When cancelled, the monitor stays open showing the message. On success, the
                // monitor closes, the apply-model warning appears and the dialog is disposed.
                if (isCancelled()) {
                    firePropertyChange("message", null, Messages.getString("TimesTenGrid.assignmentCancelled"));
                    _progressMonitor.finish();
                    _progressMonitor.updateMessage(Messages.getString("TimesTenGrid.assignmentCancelled"));
                } else {
                    _progressMonitor.close();
                    showModelNeedsApplyWarning();
                    _dialog.dispose();
                }
            }
        };
        
        // The monitor receives this worker's property events; setSwingWorker links the monitor
        // back to the worker.
        worker.addPropertyChangeListener(_progressMonitor);
        _progressMonitor.setSwingWorker(worker);
        worker.execute();
	}
    
    /**
     * Gets DSG suggestions from the server.
     */
	private void getSuggestions() {
	    _progressMonitor = new CustomProgressMonitor(Ide.getMainWindow(), 
	            Messages.getString("TimesTenGrid.suggestAssignment"), Messages.getString("TimesTenGrid.gettingSuggestions"), null);
	    _progressMonitor.setCancellable(false);


        SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {
            protected Void doInBackground() throws Exception {
                try {
                    _progressMonitor.start();
                    // Pending marks from earlier are cleared, so only the latest suggestions are
                    // shown.
                    topology.clearChanges();
                    // The reply must hold a "recommendations" object, keyed by host name, whose
                    // values are DSG numbers as strings.
                    JsonObject recommendation =
                            grid.getExecutor().executeCommandGetJson(GridCommand.DSG_SUGGEST, true).getJsonObject("recommendations");
                    
                    for (TopologyElement host : topology.getNotInTopology()) {
                        HostObject hostObject = (HostObject) host;
                        try {
                            // A host with no usable entry makes getString or parseInt throw. The
                            // empty catch swallows that, and the host stays unmarked. A value of
                            // "2" leads to markToAdd(host, 2).
                            String key = recommendation.getString(hostObject.getName());
                            if (key != null) {
                                topology.markToAdd(host, Integer.parseInt(key));
                            }
                        } catch (Exception e) {}
                    }
                    firePropertyChange("progress", null, 100);
                } catch (GridCommandException e) {
                    _logger.log(Level.SEVERE, e.getMessage());
                    firePropertyChange("error", null, e.getMessage());
                    cancel(true);
                } catch (JsonException e) {
                    _logger.log(Level.SEVERE, e.getMessage());
                    firePropertyChange("error", null, e.getMessage());
                    cancel(true);
                }

                return null;
            }

            protected void done() {
                if (isCancelled()) {
                    _progressMonitor.finish();
                    _progressMonitor.updateMessage(Messages.getString("TimesTenGrid.suggestionCancelled"));
                } else {
                    _progressMonitor.close();
                    // A redraw is needed to show the newly marked suggestions.
                    _topologyPanel.updateDraw();
                }
            }
        };
        
        worker.addPropertyChangeListener(_progressMonitor);
        _progressMonitor.setSwingWorker(worker);
        worker.execute();
	}

}
