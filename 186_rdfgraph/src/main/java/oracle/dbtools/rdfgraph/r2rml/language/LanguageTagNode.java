/*
 * A string node holding a language tag, shown under the localized language-tag label rather than
 * its value.
 */
package oracle.dbtools.rdfgraph.r2rml.language;

import oracle.dbtools.rdfgraph.r2rml.R2RMLArb;

public class LanguageTagNode extends R2RMLStringNode {
	
  public static final String BASE_LABEL = R2RMLArb.getString("LANGUAGE_TAG");

	public LanguageTagNode(String value) {
		super(value);
	}
  
  public String toString() {
    return BASE_LABEL;
  }
}
