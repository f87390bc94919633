package oracle.dbtools.raptor.newscriptrunner.commands.schemainfo;

/** How schema-info writes its sections: as tables (and text), or as CSV. */
public enum SchemaInfoFormat {
    TABLE, CSV
}
