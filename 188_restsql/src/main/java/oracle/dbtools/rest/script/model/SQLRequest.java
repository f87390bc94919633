package oracle.dbtools.rest.script.model;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * One statement of a script (or, from the JSON form's list of statements, a batch of them), with
 * the lines of the script it spans.
 */
public class SQLRequest {
	public SQLRequest(final List<String> sqls, final int startLine, final int endLine) {
		this.sqls = Collections.unmodifiableList(sqls);
		this.startLine = startLine;
		this.endLine = endLine;
	}

	public int getEndLine() {
		return endLine;
	}

	/**
	 * @return the statement's text, or the texts of a batch
	 */
	public List<String> getSQLs() {
		return sqls;
	}

	/**
	 * @return the values of the statement's parameters (by index or name), a row for each run of
	 *         it; none when it has no parameters
	 */
	public List<Map<Object, Object>> getBinds() {
		return binds;
	}

	/**
	 * @return true when the values came as rows (a batch of runs, even of one row)
	 */
	public boolean isBindsBatch() {
		return bindsBatch;
	}

	public void setBinds(final List<Map<Object, Object>> binds, final boolean batch) {
		this.binds = binds;
		this.bindsBatch = batch;
	}

	public int getStartLine() {
		return startLine;
	}

	/**
	 * @return true for a batch, whose statements run as one JDBC batch
	 */
	public boolean isBatch() {
		return sqls.size() > 1;
	}

	@Override
	public String toString() {
		return String.join("\n", sqls);
	}

	private List<Map<Object, Object>> binds = Collections.emptyList();
	private boolean bindsBatch;
	private final int endLine;
	private final List<String> sqls;
	private final int startLine;
}
