package oracle.spatial.rdf.server.parser;

import oracle.spatial.rdf.server.RDFException;

/**
 * Receives what an RDF document parser reads: init() before the first statement, one
 * processQuad call per triple (graph null) or quad, and commit() at the end. Throwing from
 * processQuad stops the parse.
 */
public interface QuadHandler {
  void init() throws RDFException;

  void processQuad(String subject, String predicate, String object, String graph) throws RDFException;

  void commit() throws RDFException;
}
