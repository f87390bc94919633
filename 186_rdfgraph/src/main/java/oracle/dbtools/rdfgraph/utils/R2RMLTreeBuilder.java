/*
 * Builds an R2RMLTree from RDF statements by creating one typed node per distinct term and then
 * linking the nodes by predicate. buildTree reads the iterator, choosing each subject and object
 * node class from the predicate's domain and range, then adds a child edge for every buffered
 * statement, compiles every node, and hangs each triples map under the tree root. An iterator must
 * be set first or buildTree throws IllegalStateException; the node maps are fields, so a second
 * call on the same builder reuses nodes from the first.
 */
package oracle.dbtools.rdfgraph.utils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.rdfgraph.RdfgraphArb;
import oracle.dbtools.rdfgraph.r2rml.language.R2RMLNode;
import oracle.dbtools.rdfgraph.r2rml.language.R2RMLSchemaHelper;
import oracle.dbtools.rdfgraph.r2rml.language.R2RMLTree;
import oracle.dbtools.rdfgraph.r2rml.language.TermMapNode;
import oracle.dbtools.rdfgraph.r2rml.language.TriplesMapNode;
import oracle.dbtools.util.Logger;

public class R2RMLTreeBuilder {

	private RDFStatementIterator iterator;
	private LinkedHashMap<String, R2RMLNode> triplesMaps;
	private LinkedHashMap<String, R2RMLNode> allNodes;
	
	/**
	 * Predicate label of the edges from the root to each triples map.
	 */
	final String ROOT_EDGE_URI="<root-edge>";
	
	
	public R2RMLTreeBuilder() {
		triplesMaps = new LinkedHashMap<String, R2RMLNode> ();
		allNodes = new LinkedHashMap<String, R2RMLNode> ();
	}
	
	public R2RMLTreeBuilder(RDFStatementIterator iterator) {
		this();
		this.iterator = iterator;

		}
	
	public void setIterator(RDFStatementIterator iterator) {
		this.iterator = iterator;
	}
	
	public RDFStatementIterator getIterator(){
		return iterator;
	}
	
	public R2RMLTree buildTree() {
		
		R2RMLTree tree = new R2RMLTree();
		List<RDFStatement> statements = new ArrayList<RDFStatement>();
		if (iterator == null) {
			throw new IllegalStateException("RDFStatement Iterator is null");
		}
		
		while ( iterator.hasNext() ) {
			RDFStatement stmt = iterator.next();
			statements.add(stmt);
			String subjectUrl, predicateUrl, objectUrl;
			R2RMLNode subjectNode = null, objectNode = null;

			// Terms 0, 1 and 2 are subject, predicate and object; a fourth graph term is ignored.
			subjectUrl = stmt.getRDFTerms()[0];
			predicateUrl = stmt.getRDFTerms()[1];
			objectUrl = stmt.getRDFTerms()[2];
			
			R2RMLSchemaHelper.DomainRange dr = R2RMLSchemaHelper.getDomainRange(predicateUrl);
			
			if ( allNodes.containsKey(subjectUrl) ) {
				subjectNode = allNodes.get(subjectUrl);
			}
			// A node held only as the plain R2RMLNode or TermMapNode class is rebuilt with this
			// predicate's domain class, so a term first seen in a generic role is upgraded once a
			// more specific predicate names it; nodes of any other class are kept. Edges are added
			// only in the second pass, so replacing a node here loses no links.
			if ( subjectNode == null || subjectNode.getClass().equals(R2RMLNode.class) || subjectNode.getClass().equals(TermMapNode.class)) {
				try {
					subjectNode = (R2RMLNode) dr.getDomainClass().getConstructor(String.class).newInstance(subjectUrl);
				} catch (IllegalAccessException | InstantiationException	| NoSuchMethodException | InvocationTargetException e) {
					Logger.severe(this.getClass(), RdfgraphArb.getString("R2RMLTreeBuilder.ErrorBuildTree"), e); //$NON-NLS-1$
				}
				allNodes.put(subjectUrl, subjectNode);
			}

			// register the subject if it is a triples map
			if ( subjectNode instanceof TriplesMapNode ) {
				// Only the first TriplesMapNode seen for a subject is registered, and insertion
				// order here sets the order of the root's children.
				if ( !triplesMaps.containsKey(subjectUrl) )
					triplesMaps.put(subjectUrl, subjectNode);
			}

			if ( allNodes.containsKey(objectUrl) ) {
				objectNode = allNodes.get(objectUrl);
			}
			if ( objectNode == null || objectNode.getClass().equals(R2RMLNode.class) || objectNode.getClass().equals(TermMapNode.class) ) {
				try {
					objectNode =
							(R2RMLNode) dr.getRangeClass().getConstructor(String.class).newInstance(objectUrl);
				} catch (InstantiationException | IllegalAccessException
						| NoSuchMethodException | InvocationTargetException e) {
					Logger.severe(this.getClass(), RdfgraphArb.getString("R2RMLTreeBuilder.ErrorBuildTree"), e); //$NON-NLS-1$
				}
				allNodes.put(objectUrl, objectNode);
			}
					
		}
		
		for (RDFStatement stmt : statements) {
			// Nodes are looked up by term after all upgrades, so each edge joins the final node
			// objects.
			allNodes.get(stmt.getRDFTerms()[0]).addChildEdge(stmt.getRDFTerms()[1], allNodes.get(stmt.getRDFTerms()[2]));
		}
		
		//compile every collected node
		for (R2RMLNode node : allNodes.values()) {
			// Runs once per distinct term, after every edge exists.
			node.compile();
		}
		
		//connecting all top level nodes on the tree
		R2RMLNode root = tree.getRoot();
		for (Map.Entry<String, R2RMLNode> triplesMapEntry : triplesMaps.entrySet()) {
			// Every triples map becomes a top-level child under the same edge label.
			root.addChildEdge(ROOT_EDGE_URI, triplesMapEntry.getValue());
		}
		
		return tree;
	}
	

	

}
