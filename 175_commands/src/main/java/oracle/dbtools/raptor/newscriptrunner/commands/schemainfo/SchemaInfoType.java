/*
 * Defines the parser syntax for the schema-info command: one type with seven options, each with a
 * long name and a short name taken from SchemaInfoOptions. Level and format accept only the names
 * of their enum constants and default to BRIEF and TABLE. The filter defaults to "%", and debug
 * and verbose are Boolean flags that take no value.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.schemainfo;

import oracle.dbtools.raptor.newscriptrunner.util.parser.Factory;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Option;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Type;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.basic.StringEnum;

final class SchemaInfoType {
    /**
     * Private constructor, because the class only offers the static commandType.
     */
    private SchemaInfoType() {
    }

    static Type commandType() {
        Option<String> schema = Factory.option(SchemaInfoOptions.SCHEMA).name("schema").abbrevs(SchemaInfoOptions.SCHEMA.getShortName()).build(); //$NON-NLS-1$
        // Only the four listed level names pass the StringEnum transformer, so a new
        // SchemaInfoLevel constant must also be added here before users can choose it.
        Option<String> level = Factory.option(SchemaInfoOptions.LEVEL).name("level").abbrevs(SchemaInfoOptions.LEVEL.getShortName()).defaultValue(SchemaInfoLevel.BRIEF.name())
            .transformer(new StringEnum(SchemaInfoLevel.BRIEF.name(), SchemaInfoLevel.DETAILED.name(), SchemaInfoLevel.OVERVIEW.name(), SchemaInfoLevel.TABLE_DETAILS.name())).build(); // $NON-NLS-1$
        Option<String> objectsList = Factory.option(SchemaInfoOptions.OBJECTS_LIST).name("objects-list").abbrevs(SchemaInfoOptions.OBJECTS_LIST.getShortName()).build(); //$NON-NLS-1$
        Option<String> filter = Factory.option(SchemaInfoOptions.FILTER).name("filter").abbrevs(SchemaInfoOptions.FILTER.getShortName()).defaultValue("%").build(); //$NON-NLS-1$
        // Format accepts only TABLE or CSV, and the service maps these to its own sql.format
        // setting.
        Option<String> format = Factory.option(SchemaInfoOptions.FORMAT).name("format").abbrevs(SchemaInfoOptions.FORMAT.getShortName()).defaultValue(SchemaInfoFormat.TABLE.name()) //$NON-NLS-1$
            .transformer(new StringEnum(SchemaInfoFormat.TABLE.name(), SchemaInfoFormat.CSV.name())).build();
        Option<Boolean> debug = Factory.option(SchemaInfoOptions.DEBUG).flag().name("debug").abbrevs(SchemaInfoOptions.DEBUG.getShortName()).build(); //$NON-NLS-1$
        Option<Boolean> verbose = Factory.option(SchemaInfoOptions.VERBOSE).flag().name("verbose").abbrevs(SchemaInfoOptions.VERBOSE.getShortName()).build(); //$NON-NLS-1$

        // Options are registered on the schema-info type in this order.
        return Factory.type(SchemaInfoOptions.SCHEMA_INFO).name("schema-info").abbrevs(SchemaInfoOptions.SCHEMA_INFO.getShortName()) //$NON-NLS-1$
                .add(schema)
                .add(level)
                .add(objectsList)
                .add(filter)
                .add(format)
                .add(debug)
                .add(verbose)
                .build();
    }
}
