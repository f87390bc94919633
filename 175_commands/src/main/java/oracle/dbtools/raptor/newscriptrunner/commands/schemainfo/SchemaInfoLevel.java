package oracle.dbtools.raptor.newscriptrunner.commands.schemainfo;

/**
 * How much schema-info tells: BRIEF lists the objects, DETAILED adds the tables' outline and their
 * columns, OVERVIEW summarizes the schema, TABLE_DETAILS describes the listed tables.
 */
public enum SchemaInfoLevel {
    BRIEF, DETAILED, OVERVIEW, TABLE_DETAILS
}
