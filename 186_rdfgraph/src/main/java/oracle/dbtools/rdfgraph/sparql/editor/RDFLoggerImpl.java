package oracle.dbtools.rdfgraph.sparql.editor;

import java.util.logging.Logger;

import oracle.spatial.rdf.server.RDFLogger;

/**
 * Sends RDF server log calls to java.util.logging; debug maps to FINEST, trace to FINER, and fatal
 * shares SEVERE with error.
 */
public class RDFLoggerImpl implements RDFLogger{
	private static Logger log = Logger.getLogger(RDFLoggerImpl.class.getName());
	@Override
	public void debug(String arg0) {
		log.finest(arg0);
		
	}

	@Override
	public void error(String arg0) {
		log.severe(arg0);
		
	}

	@Override
	public void fatal(String arg0) {
		log.severe(arg0);
		
	}

	@Override
	public void info(String arg0) {
		log.info(arg0);
		
	}

	@Override
	public void trace(String arg0) {
		log.finer(arg0);
		
	}

	@Override
	public void warn(String arg0) {
		log.warning(arg0);
		
	}

}
