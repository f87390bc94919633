/*
 * Adapts the RDF server's RDFLogger interface to java.util.logging, writing every level to a
 * single logger named after this class.
 */
package oracle.dbtools.rdfgraph.sparql.editor;

import java.util.logging.Logger;

import oracle.spatial.rdf.server.RDFLogger;

public class RDFLoggerImpl implements RDFLogger{
	private static Logger log = Logger.getLogger(RDFLoggerImpl.class.getName());
	@Override
	public void debug(String message) {
		// debug maps to FINEST, which is below trace's FINER, so debug is the most verbose level.
		log.finest(message);
		
	}

	@Override
	public void error(String message) {
		log.severe(message);
		
	}

	@Override
	public void fatal(String message) {
		// fatal has no level of its own and shares SEVERE with error.
		log.severe(message);
		
	}

	@Override
	public void info(String message) {
		log.info(message);
		
	}

	@Override
	public void trace(String message) {
		log.finer(message);
		
	}

	@Override
	public void warn(String message) {
		log.warning(message);
		
	}

}
