package oracle.spatial.rdf.server;

/**
 * Where the RDF server library writes its log messages; the caller hands one in (the SPARQL
 * editor's RDFLoggerImpl sends them to java.util.logging).
 */
public interface RDFLogger {
  void trace(String message);

  void debug(String message);

  void info(String message);

  void warn(String message);

  void error(String message);

  void fatal(String message);
}
