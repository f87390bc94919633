/*
 * CDATA attribute type built on GrammarFactory's built-in type 11; validateValue accepts every
 * string and never throws.
 */
package oracle.jdeveloper.xml.dtd.grammar;

import oracle.bali.xml.grammar.GrammarException;

final class CDataSimpleType extends GrammarFactory.AbstractBuiltInSimpleType {

    CDataSimpleType() {
        super("CDATA",  GrammarFactory._getBuiltInType(11));
    }
    
    public void validateValue(String value) throws GrammarException {
        // CDATA
        // all values are valid
    }
    
}
