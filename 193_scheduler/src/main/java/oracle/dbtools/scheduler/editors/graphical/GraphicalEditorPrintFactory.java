/*
 * Prints the active graphical editor by passing the object from getPrintable() to the PrintManager
 * with its current page format. It requires the context view to be an AbstractGraphicalEditor and
 * its printable to implement Printable.
 */
package oracle.dbtools.scheduler.editors.graphical;

import java.awt.print.Printable;

import oracle.ide.Context;
import oracle.ide.print.DocumentPrintFactory;
import oracle.ide.print.PrintManager;

public class GraphicalEditorPrintFactory extends DocumentPrintFactory {

	public void create(Context ideContext) {

		Object gec = ((AbstractGraphicalEditor) ideContext.getView()).getPrintable();
				
		PrintManager.getPrintManager().setPrintable((Printable) gec, PrintManager.getPrintManager().getPageFormat());;
	}
}
