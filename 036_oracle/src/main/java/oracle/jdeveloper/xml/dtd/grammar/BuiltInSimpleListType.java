/*
 * List simple type that splits a value on whitespace and passes each token to the item type's
 * validateValue; the first bad token throws, and an empty or all-whitespace value passes.
 */
package oracle.jdeveloper.xml.dtd.grammar;

import java.util.StringTokenizer;

import oracle.bali.xml.grammar.GrammarException;

class BuiltInSimpleListType extends GrammarFactory.AbstractBuiltInSimpleType {

    BuiltInSimpleListType(String name, GrammarFactory.AbstractBuiltInSimpleType itemType) {
        super(name, itemType, 1);
    }

    public void validateValue(String value) throws GrammarException {
        StringTokenizer tokenizer = new StringTokenizer(value);
        while (tokenizer.hasMoreTokens()) {
            this.getListItemType().validateValue(tokenizer.nextToken());
        }
    }
}
