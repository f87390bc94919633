/*
 * Reuses ShowXMLOptimization and changes only getShowCommand, which returns xmloptimizationcheck.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.show;

import oracle.dbtools.raptor.newscriptrunner.commands.show.unsupported.ShowXMLOptimization;

public class ShowXMLOptimizationCheck extends ShowXMLOptimization{
	public String getShowCommand(){
		return "xmloptimizationcheck";
	}
}
