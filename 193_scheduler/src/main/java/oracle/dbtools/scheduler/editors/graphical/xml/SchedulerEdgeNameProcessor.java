/*
 * Supplies column values for graph edges read from JDBC result sets. Every column is passed
 * through unchanged except two on SCHDBDESTGROUPDBDESTINATION edges. There, MEMBER_OWNER and
 * MEMBER_NAME are both split out of the single qualified MEMBER_NAME value.
 */
package oracle.dbtools.scheduler.editors.graphical.xml;

import java.sql.ResultSet;

import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineEdgeGenerator;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineResultSetValueProcessor;
import oracle.dbtools.scheduler.panels.common.repeatinterval.model.QualifiedIdentifier;

import org.w3c.dom.Node;

public class SchedulerEdgeNameProcessor implements GraphEngineResultSetValueProcessor {
	
	/**
	 * Its edge type id decides whether member-name splitting applies.
	 */
	GraphEngineEdgeGenerator edgeGen;
	Node node;
	
	/*
	 * Create the processor for the model for extra data to included from the ResultSets.
	 */

	public SchedulerEdgeNameProcessor(GraphEngineEdgeGenerator edgeGen, Node node) {
		this.edgeGen = edgeGen;
		this.node = node;
	}


	@Override
	public Object getColumnValue(ResultSet rs, String columnName) {
		try {
			// Only this edge type gets special handling; every other type falls through to the
			// plain lookup.
			if (edgeGen.getEdgeType().getTypeId()
					.equals("SCHDBDESTGROUPDBDESTINATION")) {
				// parse name members into parts
				if (columnName.equals("MEMBER_OWNER")) {
					// Both branches parse the same MEMBER_NAME column, so owner and name always
					// come from one qualified value.
					String memberName = rs.getString("MEMBER_NAME");
					return new QualifiedIdentifier(memberName).getUserNameId().getId();
				}
				if (columnName.equals("MEMBER_NAME")) {
					String memberName = rs.getString("MEMBER_NAME");
					return new QualifiedIdentifier(memberName).getObjectNameId().getId();
				}
			}
			// This is the pass-through for all other columns and edge types.
			return rs.getObject(columnName);
		} catch (Throwable e) {
			// Any failure, such as a missing column or an identifier that cannot be parsed, yields
			// null instead of an exception.
			return null;
		}
	}


}
