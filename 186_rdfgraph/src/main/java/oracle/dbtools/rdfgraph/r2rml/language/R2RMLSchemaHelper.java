/*
 * Holds a fixed lookup table that records, for each R2RML predicate IRI, which kind of node may be
 * its subject (domain) and which kind may be its object (range). Each side is stored both as a
 * type IRI string and as the R2RMLNode subclass that represents it. A static initializer fills the
 * table once, and getDomainRange reads it, returning an all-R2RMLNode pair for predicates it does
 * not know. DomainRange is a plain value holder with setters, so a change made to an entry fetched
 * from the table is seen by every later lookup of that predicate.
 */
package oracle.dbtools.rdfgraph.r2rml.language;

import java.util.HashMap;

public class R2RMLSchemaHelper {

    /**
     * Keys are the full predicate IRI including its angle brackets. A prefixed form such as
     * rr:child, or a bare IRI without brackets, misses and gets the generic fallback. The map is
     * static and shared by every caller, and the static block below fills it when the class is
     * first loaded.
     */
    static HashMap<String, DomainRange> predDomainRange = new HashMap<String, DomainRange>();

    static {
        // rr:child and rr:parent (below) both describe a join condition: the subject is a
        // JoinConditionNode and the object is a column name typed as xsd:string.
        predDomainRange
                .put("<http://www.w3.org/ns/r2rml#child>",
                     new DomainRange("<http://www.w3.org/ns/r2rml#Join>", "<xsd:string>",
                                     JoinConditionNode.class, ColumnNameNode.class));
        // The object of rr:class becomes an RDFSClassNode, whose constructor sets its node type to
        // the TermMap IRI, matching the range string recorded here.
        predDomainRange
                .put("<http://www.w3.org/ns/r2rml#class>",
                     new DomainRange("<http://www.w3.org/ns/r2rml#SubjectMap>",
                                     "<http://www.w3.org/ns/r2rml#TermMap>", SubjectMapNode.class,
                                     RDFSClassNode.class));
        predDomainRange
                .put("<http://www.w3.org/ns/r2rml#column>",
                     new DomainRange("<http://www.w3.org/ns/r2rml#TermMap>", "<xsd:string>",
                                     TermMapNode.class, ColumnNameNode.class));
        // rr:constant accepts any node on either side: both type strings and both classes are the
        // generic R2RMLNode ones, the same as the fallback in getDomainRange.
        predDomainRange
                .put("<http://www.w3.org/ns/r2rml#constant>",
                     new DomainRange("<R2RMLNode>", "<R2RMLNode>", TermMapNode.class,
                                     R2RMLNode.class));
        predDomainRange
                .put("<http://www.w3.org/ns/r2rml#datatype>",
                     new DomainRange("<http://www.w3.org/ns/r2rml#ObjectMap>",
                                     "<http://www.w3.org/2000/01/rdf-schema#Datatype>",
                                     ObjectMapNode.class, DataTypeNode.class));
        // rr:graph and rr:graphMap are registered with equal contents, so either predicate gives a
        // GraphMapNode object under any subject node.
        predDomainRange
                .put("<http://www.w3.org/ns/r2rml#graph>",
                     new DomainRange("<R2RMLNode>", "<http://www.w3.org/ns/r2rml#GraphMap>",
                                     R2RMLNode.class, GraphMapNode.class));
        predDomainRange
                .put("<http://www.w3.org/ns/r2rml#graphMap>",
                     new DomainRange("<R2RMLNode>", "<http://www.w3.org/ns/r2rml#GraphMap>",
                                     R2RMLNode.class, GraphMapNode.class));
        predDomainRange
                .put("<http://www.w3.org/ns/r2rml#inverseExpression>",
                     new DomainRange("<http://www.w3.org/ns/r2rml#TermMap>", "<xsd:string>",
                                     TermMapNode.class, R2RMLStringNode.class));
        predDomainRange
                .put("<http://www.w3.org/ns/r2rml#joinCondition>",
                     new DomainRange("<http://www.w3.org/ns/r2rml#RefObjectMap>",
                                     "<http://www.w3.org/ns/r2rml#Join>", RefObjectMapNode.class,
                                     JoinConditionNode.class));
        predDomainRange
                .put("<http://www.w3.org/ns/r2rml#language>",
                     new DomainRange("<http://www.w3.org/ns/r2rml#ObjectMap>", "<xsd:string>",
                                     ObjectMapNode.class, LanguageTagNode.class));
        predDomainRange
                .put("<http://www.w3.org/ns/r2rml#logicalTable>",
                     new DomainRange("<http://www.w3.org/ns/r2rml#TriplesMap>",
                                     "<http://www.w3.org/ns/r2rml#LogicalTable>",
                                     TriplesMapNode.class, LogicalTableNode.class));
        // rr:object and rr:predicate (below) accept any subject node; their objects become
        // ObjectURINode and PredicateURINode respectively.
        predDomainRange.put("<http://www.w3.org/ns/r2rml#object>",
                            new DomainRange("<R2RMLNode>",
                                            "<http://www.w3.org/2000/01/rdf-schema#Resource>",
                                            R2RMLNode.class, ObjectURINode.class));
        predDomainRange
                .put("<http://www.w3.org/ns/r2rml#objectMap>",
                     new DomainRange("<http://www.w3.org/ns/r2rml#PredicateObjectMap>",
                                     "<http://www.w3.org/ns/r2rml#ObjectMap>",
                                     PredicateObjectMap.class, ObjectMapNode.class));
        predDomainRange
                .put("<http://www.w3.org/ns/r2rml#parent>",
                     new DomainRange("<http://www.w3.org/ns/r2rml#Join>", "<xsd:string>",
                                     JoinConditionNode.class, ColumnNameNode.class));
        predDomainRange
                .put("<http://www.w3.org/ns/r2rml#parentTriplesMap>",
                     new DomainRange("<http://www.w3.org/ns/r2rml#RefObjectMap>",
                                     "<http://www.w3.org/ns/r2rml#TriplesMap>",
                                     RefObjectMapNode.class, TriplesMapNode.class));
        predDomainRange
                .put("<http://www.w3.org/ns/r2rml#predicate>",
                     new DomainRange("<R2RMLNode>", "<http://www.w3.org/1999/02/22-rdf-syntax-ns#Property>",
                                     R2RMLNode.class, PredicateURINode.class));
        predDomainRange
                .put("<http://www.w3.org/ns/r2rml#predicateMap>",
                     new DomainRange("<http://www.w3.org/ns/r2rml#PredicateObjectMap>",
                                     "<http://www.w3.org/ns/r2rml#PredicateMap>",
                                     PredicateObjectMap.class, PredicateMap.class));
        predDomainRange
                .put("<http://www.w3.org/ns/r2rml#predicateObjectMap>",
                     new DomainRange("<http://www.w3.org/ns/r2rml#TriplesMap>",
                                     "<http://www.w3.org/ns/r2rml#PredicateObjectMap>",
                                     TriplesMapNode.class, PredicateObjectMap.class));
        // rr:sqlQuery and rr:sqlVersion both take an R2RMLViewNode subject; the query text is kept
        // as an R2RMLStringNode while the version object stays a generic R2RMLNode.
        predDomainRange.put("<http://www.w3.org/ns/r2rml#sqlQuery>",
                            new DomainRange("<http://www.w3.org/ns/r2rml#R2RMLView>",
                                            "<xsd:string>", R2RMLViewNode.class,
                                            R2RMLStringNode.class));
        predDomainRange.put("<http://www.w3.org/ns/r2rml#sqlVersion>",
                            new DomainRange("<http://www.w3.org/ns/r2rml#R2RMLView>",
                                            "<R2RMLNode>", R2RMLViewNode.class, R2RMLNode.class));
        // rr:subject and rr:subjectMap get separate but equal entries, so either spelling yields a
        // SubjectMapNode under a TriplesMapNode.
        predDomainRange
                .put("<http://www.w3.org/ns/r2rml#subject>",
                     new DomainRange("<http://www.w3.org/ns/r2rml#TriplesMap>",
                                     "<http://www.w3.org/ns/r2rml#SubjectMap>",
                                     TriplesMapNode.class, SubjectMapNode.class));
        predDomainRange
                .put("<http://www.w3.org/ns/r2rml#subjectMap>",
                     new DomainRange("<http://www.w3.org/ns/r2rml#TriplesMap>",
                                     "<http://www.w3.org/ns/r2rml#SubjectMap>",
                                     TriplesMapNode.class, SubjectMapNode.class));
        predDomainRange
                .put("<http://www.w3.org/ns/r2rml#tableName>",
                     new DomainRange("<http://www.w3.org/ns/r2rml#BaseTableOrView>",
                                     "<xsd:string>", R2RMLNode.class, TableNameNode.class));
        // rr:template objects become StringTemplateNode, a subclass of R2RMLStringNode, so they
        // take the xsd:string node type set in that class's constructor.
        predDomainRange.put("<http://www.w3.org/ns/r2rml#template>",
                            new DomainRange("<http://www.w3.org/ns/r2rml#TermMap>",
                                            "<xsd:string>", TermMapNode.class,
                                            StringTemplateNode.class));
        predDomainRange.put("<http://www.w3.org/ns/r2rml#termType>",
                            new DomainRange("<R2RMLNode>", "<http://www.w3.org/ns/r2rml#TermMap>",
                                            TermMapNode.class, TermTypeNode.class));

    }

    /**
     * Method to extract the domain-range class in a HashMap for a given predicate.
     * @param key
     * @return found domain-range; If no one is available it creates a new generic DomainRange entity.
     */
    public static DomainRange getDomainRange(String key) {
        if (predDomainRange.containsKey(key))
            return predDomainRange.get(key);
        else
            return new DomainRange("<R2RMLNode>", "<R2RMLNode>", R2RMLNode.class, R2RMLNode.class);
    }

    /**
     * Pairs the type IRI strings of a predicate's subject and object with the node classes that
     * represent them. The string and class on each side are set independently and are not checked
     * against each other.
     */
    public static class DomainRange {

        public DomainRange(String domain, String range, Class<? extends R2RMLNode> domainClass,
                           Class<? extends R2RMLNode> rangeClass) {
            this.domain = domain;
            this.range = range;
            this.domainClass = domainClass;
            this.rangeClass = rangeClass;
        }

        public void setDomain(String domain) {
            this.domain = domain;
        }

        public String getDomain() {
            return domain;
        }

        public void setRange(String range) {
            this.range = range;
        }

        public String getRange() {
            return range;
        }

        public void setDomainClass(Class<? extends R2RMLNode> domainClass) {
            this.domainClass = domainClass;
        }

        public Class<? extends R2RMLNode> getDomainClass() {
            return domainClass;
        }

        public void setRangeClass(Class<? extends R2RMLNode> rangeClass) {
            this.rangeClass = rangeClass;
        }

        public Class<? extends R2RMLNode> getRangeClass() {
            return rangeClass;
        }

        private String domain;
        private String range;
        /**
         * These two class fields are package-visible, unlike the two strings above, so code in
         * this package can read or replace them without the accessors.
         */
        Class<? extends R2RMLNode> domainClass;
        Class<? extends R2RMLNode> rangeClass;

    }
}
