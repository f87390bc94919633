/*
 * IDE text node for SPARQL files, whose extensions are .sparql or .rq.
 */
package oracle.dbtools.rdfgraph.sparql;

import oracle.ide.model.DeployableTextNode;

public class SPARQLTextNode extends DeployableTextNode {

  public static final String EXT = ".sparql";
  public static final String EXT2 = ".rq";
  
  public SPARQLTextNode() {
  }
}
