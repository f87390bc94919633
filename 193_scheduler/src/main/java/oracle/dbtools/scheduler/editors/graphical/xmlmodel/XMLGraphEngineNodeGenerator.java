/*
 * Builds graph nodes for database objects by running a query chosen for the model's connection and
 * turning each returned row into a node. generate takes the object type, owner, name, location and
 * element from the parameter map, binds owner and name, and reads rows while holding the
 * connection lock. Each node goes into the model's shared graph. The returned list holds the newly
 * added nodes plus the edges generated for every row's node, and it is empty when the lock is not
 * obtained or no result set comes back.
 */
package oracle.dbtools.scheduler.editors.graphical.xmlmodel;

import java.awt.geom.Point2D;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.db.DefaultConnectionIdentifier;
import oracle.dbtools.raptor.query.Column;
import oracle.dbtools.raptor.query.Query;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.query.QueryUtils;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineDefinitions;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineGraph;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineNodeGenerator;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineObject;
import oracle.ide.model.Element;

public class XMLGraphEngineNodeGenerator extends XMLGraphEngineGenerator implements GraphEngineNodeGenerator {
	
	public XMLGraphEngineNodeGenerator(GraphEngineDefinitions defs) {
		super(defs);
	}

	@Override
	public List<GraphEngineObject> generate(Map<String, Object> parameters) {
		List<GraphEngineObject> results = new Vector<GraphEngineObject>();

		Connection c = getDefinitions().getModel().getConnection();
		String conName = getDefinitions().getModel().getConnectionName();
		String typeID = (String) parameters.get("objType");
		Point2D location = (Point2D) parameters.get("location");
		Element element = (Element) parameters.get("element");

		// The query variant is picked for this connection, and its SQL text goes through
		// QueryUtils.promoteToDba before it runs.
		Query q = getQueries().getQuery(DefaultConnectionIdentifier.createIdentifier(c));
        String sql = QueryUtils.promoteToDba(q.getSql(), c);

		DBUtil dbUtil = DBUtil.getInstance(conName);
		// The owner and objectName parameters are passed to the query under the bind names OWNER
		// and OBJECT_NAME.
		Map<String,Object> bindings = new HashMap<String,Object>();
		bindings.put("OWNER", parameters.get("owner"));
		bindings.put("OBJECT_NAME", parameters.get("objectName"));

		// If the lock is not obtained, nothing is queried and the empty list is returned; once it
		// is obtained, the outer finally releases it.
		if (Connections.getInstance().lock(c)) {
			try {
				ResultSet rs = dbUtil.executeQuery(sql, bindings);
				if (rs!=null) {
					try {
						List<Column> cols = q.getCols();
						// Result columns default to these names, and a query column declared with
						// one of these IDs replaces the default with its own name. For example, a
						// column with ID NAME and name JOB_NAME makes names come from JOB_NAME.
						// NODETYPE has no default.
						String colID = "ID";
						String colName = "NAME";
						String colOwner = "OWNER";
						String colToolTip = "TOOLTIP";
						String colNodeType = null;
						if (cols!=null) {
							for(Column col : cols) {
								if (col.getID().equals("ID")) {
									colID = col.getName();
								} else if (col.getID().equals("NAME")) {
									colName = col.getName();
								} else if (col.getID().equals("OWNER")) {
									colOwner = col.getName();
								} else if (col.getID().equals("TOOLTIP")) {
									colToolTip = col.getName();
								} else if (col.getID().equals("NODETYPE")) {
									colNodeType = col.getName();
	                            }
							}
						}
						while(rs.next()) {
							XMLGraphEngineNode ge = null;

							// Each read swallows any exception, so a column that is absent leaves
							// that value null and the row is still turned into a node.
							String id = null;
							try {
								id = rs.getString(colID);
							} catch(Exception e) {
							}
							String owner = null;
							try {
								owner = rs.getString(colOwner);
							} catch(Exception e) {
							}
                            String name = null;
							try {
								name = rs.getString(colName);
							} catch(Exception e) {
							}
                            String toolTip = null;
							try {
								toolTip = rs.getString(colToolTip);
							} catch(Exception e) {
							}
							String ntype = null;
							try {
								// Without a declared NODETYPE column, every row gets the objType
								// parameter as its node type.
								if (colNodeType!=null) {
									ntype = rs.getString(colNodeType);
                                }else{
                                  ntype = typeID;
                                }
							} catch(Exception e) {
							}

		    				GraphEngineGraph graph = getDefinitions().getModel().getGraph();
		    				ge = XMLGraphEngineUtils.createNode(element, graph, graph, ntype, id, getDefinitions().getModel().getSchemaName(), owner, name, toolTip, location);
		    				// graph.add decides whether the node is new, and only a new node is
		    				// returned; edges for the node are generated and returned in both
		    				// cases.
		    				if (graph.add(ge)) {
		    					results.add(ge);
		    				}
							results.addAll(XMLGraphEngineUtils.generateEdgesFor(graph.getModel().getDefinitions(), ge));
						}
					} catch(SQLException se) {
						// SQL errors while reading rows are rethrown unchecked, and the finally
						// blocks still close the result set and release the lock.
						throw new RuntimeException(se);
					} finally {
						DBUtil.closeResultSet(rs);
					}
				}
			} finally {
				Connections.getInstance().unlock(c);
			}
		}

		return results;
	}

}
