/*
 * Ids for grammar types and options. getName replaces underscores in the inherited name with
 * hyphens, and getHelpId replaces hyphens in the inherited help id with underscores.
 */
package oracle.dbtools.extension.mle.command;

import oracle.dbtools.raptor.newscriptrunner.util.parser.Id;

public enum MLESymbols implements Id {
    START,
    MLE,
    CREATE_MODULE,
    ALTER_MODULE,
    FILENAME,
    IF_NOT_EXISTS,
    IF_EXISTS,
    REPLACE,
    VERBOSE,
    LANGUAGE,
    VERSION,
    METADATA, //has to be json
    METAFILE,
    SCHEMA,
    MODULE_NAME;

    @Override
    public String getName() {
        return Id.super.getName().replace("_", "-");
    }
    
    @Override
    public String getHelpId() {
        return Id.super.getHelpId().replace("-", "_");
    }
}
