package oracle.dbtools.raptor.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * Prints a list of rows as a table: the first row holds the column names, numbers are aligned
 * right and other values left, each column as wide as its widest value. Subclasses change how a
 * header or a value is written (printHeaders, printValue, writeBoldUnderlineFormat); each value
 * is followed by a space, as each header is in 008's AnsiColorListPrinter.
 */
public class ListPrinter implements IListPrinter {
	private ScriptRunnerContext _ctx;
	private boolean _forcePrintValue;

	public void setScriptContext(ScriptRunnerContext ctx) {
		_ctx = ctx;
	}

	/**
	 * When set, every value goes through printValue; otherwise values are padded as they stand.
	 */
	public void forcePrintValue(boolean force) {
		_forcePrintValue = force;
	}

	public void printListofList(ScriptRunnerContext ctx, String title, List<List<?>> rows) {
		if (title != null) {
			ctx.write(title + "\n");
		}
		printListofList(ctx, rows);
	}

	public void printListofList(ScriptRunnerContext ctx, List<List<?>> rows) {
		if (_ctx == null) {
			setScriptContext(ctx);
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			print(bytes, ctx.getCurrentConnection(), rows, -1, null, null);
		} catch (IOException e) {
			ctx.write(e.getLocalizedMessage() + "\n");
		}
		ctx.write(bytes.toString());
	}

	/**
	 * Prints the rows (the first is the header) to the stream. A page size of 0 or
	 * Integer.MIN_VALUE prints no header; without isNumber, numbers are told by their values.
	 */
	public void print(OutputStream outStream, Connection conn, List<List<?>> rows, int pageSize,
			String nullDisplay, List<Boolean> isNumber) throws IOException {
		if (rows == null || rows.size() <= 1) {
			return;
		}
		List<?> headers = rows.get(0);
		int cols = headers.size();
		if (isNumber == null) {
			List<Boolean> numbers = new ArrayList<Boolean>(Collections.nCopies(cols, true));
			for (int r = 1; r < rows.size(); r++) {
				for (int c = 0; c < cols && c < rows.get(r).size(); c++) {
					Object v = rows.get(r).get(c);
					if (v != null && !(v instanceof Number)) {
						numbers.set(c, false);
					}
				}
			}
			isNumber = numbers;
		}
		List<List<String>> text = new ArrayList<List<String>>();
		int[] widths = new int[cols];
		for (List<?> row : rows) {
			List<String> line = new ArrayList<String>();
			for (int c = 0; c < cols; c++) {
				Object v = c < row.size() ? row.get(c) : null;
				String s = v == null ? (nullDisplay == null ? "" : nullDisplay) : v.toString();
				line.add(s);
				widths[c] = Math.max(widths[c], s.length());
			}
			text.add(line);
		}
		OutputStreamWriter out = new OutputStreamWriter(outStream);
		boolean heading = pageSize != 0 && pageSize != Integer.MIN_VALUE;
		if (_ctx != null && "OFF".equalsIgnoreCase(String.valueOf(_ctx.getProperty("heading")))) {
			heading = false;
		}
		if (heading) {
			printHeaders(out, widths, 0, text.get(0), isNumber);
		}
		for (int r = 1; r < text.size(); r++) {
			for (int c = 0; c < cols; c++) {
				String val = text.get(r).get(c);
				if (_forcePrintValue) {
					printValue(out, widths[c], val, isNumber.get(c));
				} else {
					out.write(pad(val, widths[c] + 1, isNumber.get(c)));
				}
				out.write(" ");
			}
			out.write("\n");
		}
		out.flush();
	}

	public void printHeaders(OutputStreamWriter out, int[] widths, int i, List<?> headers, List<Boolean> isNumber)
			throws IOException {
		StringBuilder names = new StringBuilder();
		StringBuilder line = new StringBuilder();
		for (int j = i; j < headers.size(); j++) {
			names.append(pad(headers.get(j).toString(), widths[j] + 1, isNumber.get(j))).append(' ');
			line.append(String.join("", Collections.nCopies(widths[j] + 1, "-"))).append(' ');
		}
		out.write(names.toString().replaceAll("\\s+$", "") + "\n");
		out.write(line.toString().trim() + "\n");
	}

	public void writeBoldUnderlineFormat(ScriptRunnerContext ctx, String col, int width) {
		ctx.write(String.format("%-" + width + "s", col));
		ctx.write(" ");
	}

	public void printValue(OutputStreamWriter out, int width, String val, boolean isNumber) throws IOException {
		out.write(pad(val, width + 1, isNumber));
	}

	private static String pad(String s, int width, boolean right) {
		String spaces = String.join("", Collections.nCopies(Math.max(0, width - s.length()), " "));
		return right ? spaces + s : s + spaces;
	}
}
