/*
 * Holds the bracketed URI strings that the R2RML tree uses as node types and as predicates on
 * child edges, plus a short list of datatype names. Lookups such as getFirstChildByPredicate
 * compare these values with String.equals, so the angle brackets are part of every match. The
 * class only carries static values and cannot be instantiated.
 */
package oracle.dbtools.rdfgraph.r2rml.language;

/**
 * Constants class for R2RML tree.  Mostly consts for URIs.
 */
public final class R2RMLConstants
{
    public static final String BASETABLEORVIEW_CLASS_URI =
        "<http://www.w3.org/ns/r2rml#BaseTableOrView>";
    public static final String BLANKNODE_CLASS_URI =
        "<http://www.w3.org/ns/r2rml#BlankNode>";
    /**
     * This URI is bracketed like the other class URIs.
     */
    public static final String GRAPHMAP_CLASS_URI =
        "<http://www.w3.org/ns/r2rml#GraphMap>";
    public static final String IRI_CLASS_URI =
        "<http://www.w3.org/ns/r2rml#IRI>";
    public static final String JOIN_CLASS_URI =
        "<http://www.w3.org/ns/r2rml#Join>";
    public static final String LITERAL_CLASS_URI =
        "<http://www.w3.org/ns/r2rml#Literal>";
    public static final String LOGICALTABLE_CLASS_URI =
        "<http://www.w3.org/ns/r2rml#LogicalTable>";
    public static final String OBJECTMAP_CLASS_URI =
        "<http://www.w3.org/ns/r2rml#ObjectMap>";
    public static final String PREDICATEMAP_CLASS_URI =
        "<http://www.w3.org/ns/r2rml#PredicateMap>";
    /**
     * PredicateObjectMap passes this same literal text as its node type in its constructor, so
     * changing it here alone would make the two differ.
     */
    public static final String PREDICATEOBJECTMAP_CLASS_URI =
        "<http://www.w3.org/ns/r2rml#PredicateObjectMap>";
    /**
     * The local name is spelled "RefObjectMap" here.
     */
    public static final String REFOBJECTMAP_CLASS_URI =
        "<http://www.w3.org/ns/r2rml#RefObjectMap>";
    public static final String R2RMLVIEW_CLASS_URI =
        "<http://www.w3.org/ns/r2rml#R2RMLView>";
    public static final String SUBJECTMAP_CLASS_URI =
        "<http://www.w3.org/ns/r2rml#SubjectMap>";
    public static final String TRIPLESMAP_CLASS_URI =
        "<http://www.w3.org/ns/r2rml#TriplesMap>";
    public static final String TERMMAP_CLASS_URI =
        "<http://www.w3.org/ns/r2rml#TermMap>";

    /**
     * Property URIs label child edges; a value that differs in brackets, case or spelling from
     * what the tree builder stores will match no edge, and the getters then return null or an
     * empty list.
     */
    public static final String CHILD_PROPERTY_URI =
        "<http://www.w3.org/ns/r2rml#child>";
    public static final String CLASS_PROPERTY_URI =
        "<http://www.w3.org/ns/r2rml#class>";
    public static final String COLUMN_PROPERTY_URI =
        "<http://www.w3.org/ns/r2rml#column>";
    public static final String CONSTANT_PROPERTY_URI =
        "<http://www.w3.org/ns/r2rml#constant>";
    public static final String DATATYPE_PROPERTY_URI =
        "<http://www.w3.org/ns/r2rml#datatype>";
    /**
     * getGraphMaps collects edges labelled with either this or GRAPHMAP_PROPERTY_URI, so plain
     * graphs and graph maps come back together in edge order.
     */
    public static final String GRAPH_PROPERTY_URI =
        "<http://www.w3.org/ns/r2rml#graph>";
    public static final String GRAPHMAP_PROPERTY_URI =
        "<http://www.w3.org/ns/r2rml#graphMap>";
    public static final String INVERSEEXPRESSION_PROPERTY_URI =
        "<http://www.w3.org/ns/r2rml#inverseExpression>";
    public static final String JOINCONDITION_PROPERTY_URI =
        "<http://www.w3.org/ns/r2rml#joinCondition>";
    public static final String LANGUAGE_PROPERTY_URI =
        "<http://www.w3.org/ns/r2rml#language>";
    public static final String LOGICALTABLE_PROPERTY_URI =
        "<http://www.w3.org/ns/r2rml#logicalTable>";
    /**
     * getObjectMappingtype checks for an edge with this predicate before OBJECTMAP_PROPERTY_URI
     * and reports it as CONSTANT, so a node with both kinds of edge takes the shortcut;
     * getSimpleObject then returns that child directly.
     */
    public static final String OBJECT_PROPERTY_URI =
        "<http://www.w3.org/ns/r2rml#object>";
    public static final String OBJECTMAP_PROPERTY_URI =
        "<http://www.w3.org/ns/r2rml#objectMap>";
    public static final String PARENT_PROPERTY_URI =
        "<http://www.w3.org/ns/r2rml#parent>";
    /**
     * Under an object map this predicate is tested before constant, column and template, so an
     * object map carrying both a parent triples map and a column is typed REFERENCE.
     */
    public static final String PARENTTRIPLESMAP_PROPERTY_URI =
        "<http://www.w3.org/ns/r2rml#parentTriplesMap>";
    /**
     * Like OBJECT_PROPERTY_URI for objects, an edge with this predicate makes
     * getPredicateMappingtype report CONSTANT without looking at any predicate map edge.
     */
    public static final String PREDICATE_PROPERTY_URI =
        "<http://www.w3.org/ns/r2rml#predicate>";
    public static final String PREDICATEMAP_PROPERTY_URI =
        "<http://www.w3.org/ns/r2rml#predicateMap>";
    public static final String PREDICATEOBJECTMAP_PROPERTY_URI =
        "<http://www.w3.org/ns/r2rml#predicateObjectMap>";
    public static final String SQLQUERY_PROPERTY_URI =
        "<http://www.w3.org/ns/r2rml#sqlQuery>";
    public static final String SQLVERSION_PROPERTY_URI =
        "<http://www.w3.org/ns/r2rml#sqlVersion>";
    public static final String SUBJECT_PROPERTY_URI =
        "<http://www.w3.org/ns/r2rml#subject>";
    public static final String SUBJECTMAP_PROPERTY_URI =
        "<http://www.w3.org/ns/r2rml#subjectMap>";
    public static final String TABLENAME_PROPERTY_URI =
        "<http://www.w3.org/ns/r2rml#tableName>";
    public static final String TEMPLATE_PROPERTY_URI =
        "<http://www.w3.org/ns/r2rml#template>";
    public static final String TERMTYPE_PROPERTY_URI =
        "<http://www.w3.org/ns/r2rml#termType>";
    public static final String SQL2008 =
        "<http://www.w3.org/ns/r2rml#SQL2008>";
    public static final String DEFAULT_GRAPH =
        "<http://www.w3.org/ns/r2rml#defaultGraph>";

    /**
     * This holds the RDFS Class URI.
     */
    public static final String RDFS_CLASS =
        "<http://www.w3.org/2000/01/rdf-schema#Class>";

    /**
     * Default node type given by the R2RMLNode constructors that take no type; it is a bracketed
     * label, not a W3C IRI.
     */
    public static final String R2RML_NODE = "<R2RMLNode>";

    public static final String R2RML_ROOT_EDGE_URI = "<root-edge>";

    public static final String XSD_STRING = "<xsd:string>";

    public static final String RDFS_DATATYPE =
        "<http://www.w3.org/2000/01/rdf-schema#Datatype>";
    public static final String RDFS_RESOURCE =
        "<http://www.w3.org/2000/01/rdf-schema#Resource>";
    public static final String RDF_PROPERTY =
        "<http://www.w3.org/1999/02/22-rdf-syntax-ns#Property>";

    /**
     * The first entry, "Default", is a plain word while the rest carry an ogc or xsd prefix.
     */
    private static final String SHORT_DATATYPE_ARR[] = {
        "Default", "ogc:wktLiteral", "xsd:boolean", "xsd:date",
        "xsd:dateTime", "xsd:decimal", "xsd:double", "xsd:float", "xsd:integer",
        "xsd:long", "xsd:string", "xsd:time"
    };

    /**
     * Returns the array itself, not a copy, so a caller that writes into it changes what every
     * later caller sees.
     */
    public static final String[] getshortDataypeArray() {
        return SHORT_DATATYPE_ARR;
    }

    /**
     * Throwing here makes even a reflective call to this private constructor fail.
     */
    private R2RMLConstants() {
        throw new AssertionError();
    }
}
