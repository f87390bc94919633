/*
 * Connection chooser limited to the connection type passed to the superclass, which puts an empty
 * choice at the top of the list and re-enables its buttons after every connection check.
 */
package oracle.dbtools.migration.cloud.ui.wizard.RedshiftPanels;

import java.util.ArrayList;
import java.util.Collections;

import oracle.dbtools.raptor.controls.ConnectionPanelUI;

public class RedshiftConnectionUIPanel extends ConnectionPanelUI {

	public RedshiftConnectionUIPanel() {
		super(new String[] { "SDAmazonRedshift" }, false);
	}

	/*
	 * adds a blank entry into the list of connections
     */
	@Override
	public String[] listConnections() {
		ArrayList<String> connectionNames = new ArrayList<String>();
	    String[] temp = null;
		String[] theList = super.listConnections();
	
		if (theList.length > 0) {
			connectionNames.add("");
			for (String name : theList)
				connectionNames.add(name);
			
			// Sorting puts the blank entry first, since "" orders before any non-empty string. For
			// example, b and a become "", a, b.
			Collections.sort(connectionNames);
			temp = new String[theList.length+1];
			connectionNames.toArray(temp);
		} else {
			// With no connections, the list holds only the blank entry.
			temp = new String[] { "" };
		}
		
		return temp;

	}
	
	/**
	 *  Runs the connection check and keeps the buttons enabled
	 */
	@Override
	protected void checkConnection() {
		super.checkConnection();
		// Runs after the superclass check, so the buttons end up enabled whatever state the check
		// left them in.
		super.enableButtons(true);
	}
	

}
