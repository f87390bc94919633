/*
 * Collects parsed RDF statements for a preview: each quad becomes an RDFStatement, with the graph
 * term appended when one is given, and parsing is stopped by throwing once the limit is reached.
 * commit and init do nothing, so the collected list is the only result.
 */
package oracle.dbtools.rdfgraph.utils;

import java.util.ArrayList;
import java.util.List;

import oracle.spatial.rdf.server.RDFException;
import oracle.spatial.rdf.server.parser.QuadHandler;

public class PreviewTTLHandler implements QuadHandler {

	List<RDFStatement> emittedTriples;
	int maxEmittedTriples;
	int triplesConsumed;
	
	public PreviewTTLHandler(int maxEmittedTriples) {
		emittedTriples = new ArrayList<RDFStatement>();
		this.maxEmittedTriples = maxEmittedTriples;
		triplesConsumed = 0;
	}
	
	
	@Override
	public void commit() throws RDFException {
		
	}

	@Override
	public void init() throws RDFException {
				
	}

	@Override
	public void processQuad(String subject, String predicate, String object, String graph)
			throws RDFException {
		
		// Checked before adding, so at most maxEmittedTriples statements are kept before the exception
		// stops parsing.
		if (triplesConsumed >= maxEmittedTriples) {
			// With a limit of 0 the first quad already throws, so nothing is kept.
			throw new RDFException("Preview count excedeed");
		}
		
		RDFStatement stmt = new RDFStatement(subject, predicate, object);
		if (graph != null)
			stmt.addRDFTerm(graph);
		emittedTriples.add(stmt);
		triplesConsumed++;

	}

}
