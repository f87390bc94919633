/*
 * Immutable holder for one task: its id, numeric type, target database unique name, CLOB content
 * and script path. The constructor sets all five fields, there are no setters, and each getter
 * returns its field as stored.
 */
package oracle.dbtools.extension.rcv.models.task;

import java.sql.Clob;

public class Task {
	private int id;
	private int type;
	private Clob content;
	private String dbUniqueName;
	private String scriptPath;

	public Task(int taskId, int taskType, String dbUniqueName, Clob clobContent, String scriptPath) {
		this.id = taskId;
		this.type = taskType;
		this.dbUniqueName = dbUniqueName;
		this.content = clobContent;
		this.scriptPath = scriptPath;
	}

	public int getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public String getDbUniqueName() {
		return dbUniqueName;
	}

	public Clob getContent() {
		return content;
	}

	public String getScriptPath() {
		return scriptPath;
	}
}
