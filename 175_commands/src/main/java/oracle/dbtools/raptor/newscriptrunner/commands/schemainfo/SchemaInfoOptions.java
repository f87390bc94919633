package oracle.dbtools.raptor.newscriptrunner.commands.schemainfo;

import oracle.dbtools.raptor.newscriptrunner.util.parser.Id;

/**
 * The schema-info command and its options, each with the short name it also answers to.
 */
enum SchemaInfoOptions implements Id {
    SCHEMA_INFO("schemainfo"), //$NON-NLS-1$
    SCHEMA("s"), //$NON-NLS-1$
    LEVEL("l"), //$NON-NLS-1$
    OBJECTS_LIST("ol"), //$NON-NLS-1$
    FILTER("f"), //$NON-NLS-1$
    FORMAT("fmt"), //$NON-NLS-1$
    DEBUG("d"), //$NON-NLS-1$
    VERBOSE("v"); //$NON-NLS-1$

    private final String shortName;

    SchemaInfoOptions(String shortName) {
        this.shortName = shortName;
    }

    String getShortName() {
        return shortName;
    }
}
