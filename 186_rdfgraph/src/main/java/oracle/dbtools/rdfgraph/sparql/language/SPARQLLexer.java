/*
 * Concrete lexer the renderers create, passing its static keyword table to BaseSPARQLLexer.
 */
package oracle.dbtools.rdfgraph.sparql.language;

import oracle.javatools.parser.util.KeywordTable;

public class SPARQLLexer
  extends BaseSPARQLLexer
{
  
  
  /**
   * SPARQLBlockRenderer styles any token code above this value as a keyword.
   */
  public final static int KW_base = 1024;
  
  private static KeywordTable keywordTable;

  public SPARQLLexer()
  {
    super(keywordTable);
  }


}
