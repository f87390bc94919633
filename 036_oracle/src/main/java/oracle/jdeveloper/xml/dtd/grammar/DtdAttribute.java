/*
 * Attribute definition for a DTD grammar. The constructor normalizes the name and derives its
 * namespace once, and the getters return those fixed values. Names are lowercased when the grammar
 * is not case sensitive. Reserved xml: and xmlns prefixes then move the attribute into the XML or
 * xmlns namespace.
 */
package oracle.jdeveloper.xml.dtd.grammar;

import oracle.bali.xml.grammar.AttributeDef;
import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.grammar.SimpleType;

public class DtdAttribute extends DtdGrammarComponent implements AttributeDef {
    DtdAttribute(DtdGrammar grammar, String name, boolean required, String defaultValue, String fixedValue, SimpleType simpleType) {
        super();

        _grammar = grammar;
        if (grammar.isCaseSensitive()) {
            _name = name;
        } else {
            // Lowercasing happens before the prefix checks, so XMLNS:A in a case-insensitive
            // grammar becomes a in the xmlns namespace.
            _name = name.toLowerCase();
        }
        _isRequired = required;
        _simpleType = simpleType;

        _defValue = defaultValue;
        _fixedValue = fixedValue;
        // For example, xml:lang becomes lang in the XML namespace. xmlns:foo becomes foo, and
        // plain xmlns stays xmlns, both in the xmlns namespace. A bare xml: or xmlfoo keeps its
        // name and a null namespace.
        if (_name.startsWith("xml")) {
            if (_name.startsWith("xml:") &&
                _name.length() > 4) {
                _name = _name.substring(4);
                _targetNamespace = "http://www.w3.org/XML/1998/namespace";
            } else if (_name.startsWith("xmlns")) {
                if (_name.startsWith("xmlns:")) {
                    _name = _name.substring(6);
                }
                _targetNamespace = "http://www.w3.org/2000/xmlns/";
            }
        }
        // Dereferences simpleType, so a null type fails construction here.
        _simpleType.getConstrainingFacets();
    }

    public String getTargetNamespace() {
        return _targetNamespace;
    }
    /**
      * Get the name of the attribute declaration.
      */
    public String getName() {
        return _name;
    }

    /**
     * Built lazily and cached; name and namespace never change after construction, so the cached
     * value stays current.
     */
    public QualifiedName getQualifiedName() {
        if (_qualifiedName == null) {
            _qualifiedName = QualifiedName.getQualifiedName(getTargetNamespace(),
                                                            getName());
        }
        return _qualifiedName;
    }

    public SimpleType getType() {
        return _simpleType;
    }

    public boolean isRequired() {
        return _isRequired;
    }

    public String getDefaultValue() {
        return _defValue;
    }

    public String getFixedValue() {
        return _fixedValue;
    }

    public boolean isReference() {
        return false;
    }

    public AttributeDef getReferencedAttributeDef() {
        return null;
    }

    String getMetadataElementName() {
        return "attributeMetadata";
    }

    private QualifiedName _qualifiedName;
    private DtdGrammar _grammar;
    private String _name;
    private String _targetNamespace;
    private boolean _isRequired;
    private SimpleType _simpleType;
    private String _defValue;
    private String _fixedValue;
}
