/*
 * Turns wizard answers into the MigrationDetails map that a ScannerDetails reads, or wraps an
 * existing map. The context constructor copies the application, type, input and ignore entries,
 * adds the output and rules directories only under some conditions, and sets the current project.
 * The overrides report a specified, default, directory-based repository.
 */
package oracle.dbtools.raptor.migration.applications.ui;

import oracle.dbtools.migration.command_line.MigrationDetails;
import oracle.dbtools.raptor.migration.applications.cmdline.ScannerDetails;
import oracle.ide.panels.TraversableContext;

public class OnlineScannerDetails extends ScannerDetails {
	public OnlineScannerDetails(MigrationDetails options){
		this.setOptions(options);
	}
	
	public OnlineScannerDetails(TraversableContext ctx){
		this.setOptions(new MigrationDetails());
		this.getMigrationDetails().put("appname",(String)ctx.get("APPLICATION_NAME"));
		this.getMigrationDetails().put("appdesc",(String)ctx.get("APPLICATION_DESC"));
		this.getMigrationDetails().put("type",(String)ctx.get("DATABASE_TYPE"));
		this.getMigrationDetails().put("dir",(String)ctx.get("INPUT_DIR"));
		this.getMigrationDetails().put("ignore",(String)ctx.get("IGNORE_LIST"));
		// The output directory is used only when INPLACE is not exactly "true". "false" with
		// OUTPUT_DIR set adds "output", and "TRUE" also adds it because equals is case-sensitive.
		if(ctx.get("INPLACE")!=null){
			this.getMigrationDetails().put("inplace",(String)ctx.get("INPLACE"));
			if(!((String)ctx.get("INPLACE")).equals("true") && ctx.contains("OUTPUT_DIR")){
				this.getMigrationDetails().put("output",(String) ctx.get("OUTPUT_DIR"));
			}
		}
		// "rulesdir" is added only when the key is present and holds a value.
		if(ctx.contains("RULESDIR") && ctx.get("RULESDIR")!=null){
			this.getMigrationDetails().put("rulesdir", (String) ctx.get("RULESDIR"));
		}

		// This is the id stored by AppScanTreeSummary or AppScanWiz.setNode, and it can be null.
		String projId = (String) ctx.get("project");
		getMigrationDetails().setCurrentProject(projId);

	}

	@Override
	public boolean isRepositorySpecified(){
		return true;
	}

	@Override
	public boolean isDefaultRepo(){
		return true;
	}
	@Override
	public boolean isDirBased(){
		return true;
	}
}
