/*
 * Implements the save-as-report service by opening the navigator's report dialog over the
 * user-defined reports folder on the Swing event thread. The user-defined reports are written only
 * when the dialog reports success.
 */
package oracle.dbtools.raptor.report.service;

import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.report.navigatorV2.ReportNavigatorContextMenu;
import oracle.dbtools.raptor.report.navigatorV2.RootNode;
import oracle.dbtools.raptor.service.impl.AbstractService;
import oracle.dbtools.raptor.service.report.SaveAsReport;

public class SaveAsReportImpl  extends AbstractService implements SaveAsReport {
	@Override
	public void save(final String description) {
		    // Both overloads defer to the event thread, so the call returns before the dialog is
		    // shown or anything is saved.
		    SwingUtilities.invokeLater(new Runnable(){
            	public void run() {
            		ReportNavigatorContextMenu rncm = ReportNavigatorContextMenu.getInstance();
            		if (rncm.reportDialog(RootNode.getInstance().getUserDefined(), null, description))
            		{
            			rncm.saveUserDefined();
            		} 
            	}
             });
	}

	@Override
	public void save(final String description, final String id) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                ReportNavigatorContextMenu rncm = ReportNavigatorContextMenu.getInstance();
                // Same as the one-argument save, except that the given id is passed to the dialog
                // as well.
                if (rncm.reportDialog(RootNode.getInstance().getUserDefined(), null, description, id)) {
                    rncm.saveUserDefined();
                }
            }
        });
    }
    
}
