/*
 * Lists the TimesTen connection modes, each shown as its label through toString; DIRECT has a
 * fixed label and the others come from localized messages.
 */
package oracle.dbtools.raptor.timesten.connection;

import oracle.dbtools.raptor.timesten.Messages;

public enum TimesTenConnectionType {
	DIRECT ("DSN")
	,CLIENTSERVER (Messages.getString("TTConnectionPanel.clientServerEasy"))
	,ADVANCED (Messages.getString("TTConnectionPanel.advanced"))
	;

    private String m_label;

    TimesTenConnectionType(String label) {
        m_label = label;
    }

    public String toString() {
        return m_label;
    }
}
