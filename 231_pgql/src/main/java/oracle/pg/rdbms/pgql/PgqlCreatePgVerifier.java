/*
 * Checks that every label name carries the same set of property names wherever it is declared.
 * verify walks vertex tables and then edge tables with one shared map from label name to the alias
 * of the first table that declared it and that table's set. Each later declaration is compared
 * with that first entry, and the first mismatch throws PgqlToSqlException. Vertex and edge tables
 * share the map, so a vertex label and an edge label with the same name must also agree.
 */
package oracle.pg.rdbms.pgql;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import oracle.pg.rdbms.pgql.pgview.util.Pair;
import oracle.pgql.lang.ddl.propertygraph.CreatePropertyGraph;
import oracle.pgql.lang.ddl.propertygraph.EdgeTable;
import oracle.pgql.lang.ddl.propertygraph.ElementTable;
import oracle.pgql.lang.ddl.propertygraph.Label;
import oracle.pgql.lang.ddl.propertygraph.Property;
import oracle.pgql.lang.ddl.propertygraph.VertexTable;
import oracle.pgql.lang.ir.QueryExpression;

public class PgqlCreatePgVerifier {

    public static void verify(CreatePropertyGraph cpg) {
        Map<String, Pair<String, Set<String>>> labelProperties = new HashMap<>();
        for (VertexTable vt : cpg.getVertexTables()) {
            verifyElementTable(vt, labelProperties);
        }
        for (EdgeTable et : cpg.getEdgeTables()) {
            verifyElementTable(et, labelProperties);
        }
    }

    public static void verifyElementTable(ElementTable et, Map<String, Pair<String, Set<String>>> labelProperties) {
        for (Label l : et.getLabels()) {
            verifyLabel(et.getTableAlias(), l, labelProperties);
        }
    }

    private static void verifyLabel(String tableName, Label l, Map<String, Pair<String, Set<String>>> labelProperties) {
        // A set, so a property name listed twice in one label counts once.
        Set<String> properties = new HashSet<>();
        for (Property property : l.getProperties()) {
            QueryExpression qe = property.getValueExpression();
            // Sets are compared by property name, not by the column a property maps from.
            String propertyName = property.getPropertyName();
            properties.add(propertyName);
        }
        //Make sure that each label has the same property names in every provider
        //When throwing an exception, just stop the processing at the point when the invalid value occurs
        String labelName = l.getName();
        if (labelProperties.containsKey(labelName)){
            if (!labelProperties.get(labelName).second.equals(properties)) {
                String provider1, provider2;
                Set<String> difference;
                Set<String> checkProperties = labelProperties.get(labelName).second;
                // The difference is always taken from the larger set, and equal sizes use the
                // current table's set. For example, V1 {A,B} then V2 {A} reports that B is missing
                // from V2 but present in V1. V1 {A} then V2 {C} reports that C is missing from V1
                // but present in V2.
                if (properties.size() < checkProperties.size()) {
                    difference = new HashSet<>(checkProperties);
                    difference.removeAll(properties);
                    provider1 = tableName;
                    provider2 = labelProperties.get(labelName).first;
                }
                else {
                    difference = new HashSet<>(properties);
                    difference.removeAll(checkProperties);
                    provider1 = labelProperties.get(labelName).first;
                    provider2 = tableName;
                }
                // Only one differing property is named, picked by HashSet iteration order, so with
                // several differences the name reported is not fixed.
                throw new PgqlToSqlException(
                    "Property " + difference.iterator().next() + " is not in label " + labelName +
                        " of provider " + provider1 + ", but it is in label " + labelName +
                        " of provider " + provider2);
            }
        }
        else {
            // Only the first declaring table is recorded. Later matching declarations leave the
            // entry unchanged, so error messages always cite that first alias.
            labelProperties.put(labelName, new Pair<>(tableName, properties));
        }
    }
}
