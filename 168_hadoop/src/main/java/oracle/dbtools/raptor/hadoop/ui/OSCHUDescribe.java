/*
 * Describe action for the OSCH utilities: getUI builds an OSCHUDescribePanel, seeds it with the
 * launch properties and registers its help topic. getInstance creates one shared instance on its
 * first call and returns it after that.
 */
package oracle.dbtools.raptor.hadoop.ui;

import javax.swing.JComponent;

import oracle.dbtools.raptor.hadoop.core.HadoopProperties;
import oracle.ide.help.HelpSystem;

public class OSCHUDescribe extends OSCHUActions {
	private static OSCHUDescribe INSTANCE;

	public OSCHUDescribe() {		
	}
	
	@Override
	protected JComponent getUI(HadoopProperties hProps) {
		OSCHUDescribePanel pane = new OSCHUDescribePanel();
		pane.onEntry(hProps);
		HelpSystem.getHelpSystem().registerTopic(pane,"f1_oschdescribe_html");

		return pane;
	}
	
	public static OSCHUDescribe getInstance(){
		if(INSTANCE == null)
			INSTANCE = new OSCHUDescribe();
		return INSTANCE;
	}
}
