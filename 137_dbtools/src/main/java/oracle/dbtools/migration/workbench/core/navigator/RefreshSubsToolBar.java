/*
 * Both modifyToolbar overloads add one button labelled "Clear Substitution Variables"; the binds
 * map is ignored.
 */
package oracle.dbtools.migration.workbench.core.navigator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.JButton;

import oracle.dbtools.raptor.controls.display.IModifyToolbar;
import oracle.dbtools.worksheet.commands.scriptrunner.providers.MigrationReportSubs;
import oracle.ide.controls.Toolbar;

public class RefreshSubsToolBar implements IModifyToolbar {

	@Override
	public void modifyToolbar(Toolbar toolbar) {
		 JButton refresh = new JButton("Clear Substitution Variables");
		 refresh.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {
				// getMap is called at click time, so the button empties whatever map it returns at
				// that moment, not one captured when the button was built.
				MigrationReportSubs.getMap().clear();
				
			}
		 });
		 toolbar.add( refresh  );

	}

	@Override
	public void modifyToolbar(Toolbar toolbar, Map<String, Object> binds) {
		 JButton refresh = new JButton("Clear Substitution Variables");
		 refresh.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {
				MigrationReportSubs.getMap().clear();
				
			}
		 });
		 toolbar.add( refresh  );
	}

}
