/*
 * Holds two lists of procedure names; the setters store the list given, with no copy.
 */
package oracle.dbtools.listener.model;

import java.util.List;

/**
 * The procedures the listener runs before and after each request.
 */
public class ListenerProcedureSettings implements Cloneable {
	public void setPreProcessProcedures(List<String> value) {
		_preProcessProcedures = value;
	}

	public List<String> getPreProcessProcedures() {
		return _preProcessProcedures;
	}

	public void setPostProcessProcedures(List<String> value) {
		_postProcessProcedures = value;
	}

	public List<String> getPostProcessProcedures() {
		return _postProcessProcedures;
	}

	/**
	 * The copy is shallow: both objects share the same List instances, so editing a list's
	 * contents shows in both.
	 */
	public ListenerProcedureSettings clone() throws CloneNotSupportedException {
		return (ListenerProcedureSettings) super.clone();
	}

	private List<String> _preProcessProcedures;
	private List<String> _postProcessProcedures;
}
