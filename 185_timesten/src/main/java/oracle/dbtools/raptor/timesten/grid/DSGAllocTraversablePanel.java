/*
 * Adds the data space group (DSG) assignment page to the host wizard. Each forward entry builds a
 * fresh Topology from the context's K_SAFETY and HOSTS values and gives it to the embedded
 * DSGAssignmentPanel. On a forward exit, the page validates the assignment and copies each
 * unplaced host's chosen DSG onto the host, using 0 when there is none. It then writes the list
 * back to the context. The topology field links the two callbacks, so onExit relies on a forward
 * onEntry having run first.
 */
package oracle.dbtools.raptor.timesten.grid;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.grid.object.InvalidInputException;
import oracle.dbtools.raptor.timesten.grid.topology.Topology;
import oracle.dbtools.raptor.timesten.grid.topology.TopologyElement;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;

public class DSGAllocTraversablePanel extends DefaultTraversablePanel {
    
    private DSGAssignmentPanel _dsgPanel;
    private Topology topology;
    
    public DSGAllocTraversablePanel() {
        setLayout(new GridBagLayout());
        _dsgPanel = new DSGAssignmentPanel();
        
        add(_dsgPanel, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, 
                                              GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
    }
    
    @Override
    public void onEntry(TraversableContext traversableContext) {
        traversableContext.getWizardCallbacks().wizardEnableButtons(true, true, false);
        
        // 1 = forward traversal
        if (traversableContext.getDirection() == TraversableContext.FORWARD_TRAVERSAL) {
            // The topology is rebuilt only on forward entry, so coming back from a later page
            // keeps the assignments already made here.
            topology = new Topology((Integer) traversableContext.get("K_SAFETY"));
            
            // Unchecked cast: an earlier step must have stored a list of DataInstancesPanel.Host
            // under HOSTS, or the loop fails.
            List<DataInstancesPanel.Host> hosts = (List<DataInstancesPanel.Host>) traversableContext.get("HOSTS");
            for (DataInstancesPanel.Host host : hosts) {
                topology.save(host);
            }
            
            _dsgPanel.setTopology(topology);
        }
    }
    
    @Override
    public void onExit(TraversableContext traversableContext) throws TraversalException {
        // 2 = backward traversal
        if (traversableContext.getDirection() == TraversableContext.BACKWARD_TRAVERSAL) {
            // Going back skips validation and leaves HOSTS in the context unchanged.
            return;
        }
        
        try {
            _dsgPanel.validInput();
        } catch (InvalidInputException e) {
            // Turning the validation error into a TraversalException keeps the wizard on this page
            // and shows the message.
            throw new TraversalException(e.getMessage());
        }
        
        // Set host DSG number
        List<DataInstancesPanel.Host> hosts = new ArrayList<>();
        for (TopologyElement host : topology.getNotInTopology()) {
            DataInstancesPanel.Host firstTopology = (DataInstancesPanel.Host) host;
            // Hosts missing from getToAddDSG get 0, which means unassigned; a host marked for DSG
            // 2 gets 2.
            firstTopology.setDSG(topology.getToAddDSG().get(host) != null ? topology.getToAddDSG().get(host) : 0);
            // Set host DSG number for traversable context
            if (firstTopology.getName().equalsIgnoreCase((String) traversableContext.get("HOSTNAME"))) {
                // DSG is put into the context only when a host's name matches HOSTNAME, ignoring
                // case.
                traversableContext.put("DSG", firstTopology.getDSG());
            }
            hosts.add(firstTopology);
        }
        
        // Ask for confirmation if a host doesn't have an assigned DSG number
        for (DataInstancesPanel.Host host : hosts) {
            if (host.getDSG() == 0) {
                // Only one confirmation is shown, however many hosts lack a DSG, because of the
                // break below. Declining throws with a null message and keeps the page open.
                if (!Common.displayConfirm(this, Messages.getString("TimesTenGrid.hostWithNoDSGWarning"), 
                                           Messages.getString("TimesTenGrid.dsgAlloc"), null, true)) {
                    throw new TraversalException(null);
                }
                break;
            }
        }
        
        // HOSTS is replaced by the list built from getNotInTopology.
        traversableContext.put("HOSTS", hosts);
    }
}
