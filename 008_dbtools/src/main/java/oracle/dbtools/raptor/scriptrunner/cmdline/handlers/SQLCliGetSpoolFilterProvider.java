/*
 * Supplies the filter stream placed in front of spool output. Each call wraps the given stream in
 * a new Jansi AnsiOutputStream with default mode, emulation type, 256 colours and the platform
 * default charset.
 */
package oracle.dbtools.raptor.scriptrunner.cmdline.handlers;

import java.io.FilterOutputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

import oracle.dbtools.raptor.newscriptrunner.IGetSpoolFilterProvider;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

import org.jline.jansi.AnsiColors;
import org.jline.jansi.AnsiMode;
import org.jline.jansi.AnsiType;
import org.jline.jansi.io.AnsiOutputStream;
import org.jline.jansi.io.AnsiProcessor;

public class SQLCliGetSpoolFilterProvider implements IGetSpoolFilterProvider {

	public FilterOutputStream getFilterOutputStream(ScriptRunnerContext Ctx, OutputStream out) {
		// Spooled output has no terminal, so this supplier reports a fixed width of 0.
		AnsiOutputStream.WidthSupplier ws = new AnsiOutputStream.WidthSupplier() {
			int width=0;
			public int getTerminalWidth() {
				return width;
			}
		};

		// The AnsiProcessor writes to the same underlying stream that the filter wraps.
		return new AnsiOutputStream(out,ws, AnsiMode.Default,new AnsiProcessor(out), AnsiType.Emulation, AnsiColors.Colors256, Charset.defaultCharset() ,null,null,false);
	}

}
