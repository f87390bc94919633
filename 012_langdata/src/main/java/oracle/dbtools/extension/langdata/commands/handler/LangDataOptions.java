/*
 * Defines the grammar of the langdata command for the script runner's parser: symbol ids, short
 * abbreviations, typed options and the tree of subcommands built from them. The command classes
 * read values back through the Symbols constants, so an option's symbol must match what its
 * command queries, such as NAME for the config name or DIRECTORY for export. Options are built
 * once as static fields and then attached to subcommand types in commandType.
 */
package oracle.dbtools.extension.langdata.commands.handler;

import oracle.dbtools.extension.langdata.core.completers.ConfigNameCompleter;
import oracle.dbtools.raptor.newscriptrunner.util.completer.SemanticCompleter;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Factory;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Id;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Option;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Share;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Type;

public class LangDataOptions {
    /**
     * Ids shared by options and command types. NAME serves both the config listing filter and the
     * set target, which is why two option objects use it.
     */
    public enum Symbols implements Id {
        DEBUG,
        VERBOSE,
        INIT,
        PDB_NAME,
        MOUNT_DIR,
        LOG_DIRECTORY,
        UTILITY_DIRECTORY,
        LANGDATA_USER_PASSWORD,
        VERSION,
        CONFIG,
        LIST,
        JSON,
        NAME,
        VALUE,
        SET,
        DIRECTORY,
        FILEPATH,
        EXPORT,
        IMPORT,
        LANGDATA
    }
    public static final String BASE_COMMAND = "langdata";

    /**
     * Some abbreviations appear more than once. "v" is given to the version subcommand, the
     * verbose flag and the set value option, and "n" to both name options. Each is attached at a
     * different place in commandType.
     */
    public static final String DEBUG_S ="de";
    public static final String VERBOSE_S = "v";
    public static final String BASE_COMMAND_S = "ld";
    public static final String INIT_S = "i";
    public static final String VERSION_S = "v";
    public static final String CONFIG_S = "cfg";
    public static final String CONFIG_SET_S = "s";
    public static final String PDB_NAME_S = "pdb";
    public static final String LOG_DIRECTORY_S = "log";
    public static final String USERNAME_S = "u";
    public static final String FILEPATH_S = "f";
    public static final String PASSWORD_S = "p";
    public static final String MOUNT_DIR_S = "md";
    public static final String CONFIG_LIST_S = "l";
    public static final String CONFIG_JSON_S = "j";
    public static final String CONFIG_NAME_S = "n";
    public static final String CONFIG_SET_NAME_S = "n";
    public static final String CONFIG_SET_VALUE_S = "v";
    public static final String CONFIG_EXPORT_S = "exp";
    public static final String CONFIG_IMPORT_S = "imp";
    public static final String CONFIG_DIRECTORY_S = "dir";
    public static final String CONFIG_FILEPATH_S = "fp";
    public static final String UTILITY_DIR_S = "utl";
    public static final String LANGDATA_PASSWORD_S = "ldp";

    /**
     * Password option for init: a plain string with no default and not marked required.
     */
    public static final Option<String> LANGDATA_USER_PASSWORD_O = Factory.option(Symbols.LANGDATA_USER_PASSWORD)
            .abbrevs(LANGDATA_PASSWORD_S)
            .dataType(String.class)
            .build();
    //DEBUG Option
    public final static Share DEBUG_O = Factory.share()
            .add(Factory.option(Symbols.DEBUG)
                    .abbrevs(DEBUG_S)
                    .dataType(Boolean.class)
                    .defaultValue(false)
                    .flag()
                    .build())
            .build();

    //VERBOSE Option
    public final static Share VERBOSE_O = Factory.share()
            .add(Factory.option(Symbols.VERBOSE)
                    .abbrevs(VERBOSE_S)
                    .dataType(Boolean.class)
                    .defaultValue(false)
                    .flag()
                    .build())
            .build();



    /**
     * Mount directory for init, a string with no default.
     */
    public final static Option<String> MOUNT_DIR_O = Factory.option(Symbols.MOUNT_DIR)
            .abbrevs(MOUNT_DIR_S)
            .dataType(String.class)
            .build();

    /**
     * This is the only option marked required, so init cannot be parsed without a pdb name.
     */
    public final static Option<String> PDB_NAME_O = Factory.option(Symbols.PDB_NAME)
            .abbrevs(PDB_NAME_S)
            .dataType(String.class)
            .required()
            .build();

    /**
     * Log and utility directories for init are strings with no default.
     */
    public final static Option<String> LOG_DIRECTORY_O = Factory.option(Symbols.LOG_DIRECTORY)
            .abbrevs(LOG_DIRECTORY_S)
            .dataType(String.class)
            .build();

    public final static Option<String> UTILITY_DIR_O = Factory.option(Symbols.UTILITY_DIRECTORY)
            .abbrevs(UTILITY_DIR_S)
            .dataType(String.class)
            .build();

    /**
     * A flag that defaults to false. ConfigCommand refuses to list unless it is set.
     */
    public final static Option<Boolean> CONFIG_LIST_O = Factory.option(Symbols.LIST)
            .dataType(Boolean.class)
            .abbrevs(CONFIG_LIST_S)
            .defaultValue(false)
            .flag()
            .build();

    /**
     * A flag that defaults to false. When set, ConfigCommand prints JSON in place of the table.
     */
    public final static Option<Boolean> CONFIG_JSON_O = Factory.option(Symbols.JSON)
            .dataType(Boolean.class)
            .abbrevs(CONFIG_JSON_S)
            .defaultValue(false)
            .flag()
            .build();

    /**
     * Name filter for config listing, which ConfigCommand matches as a substring of parameter
     * keys. A ConfigNameCompleter is attached for completion.
     */
    public final static Option<String> CONFIG_NAME_O = Factory.option(Symbols.NAME)
            .abbrevs(CONFIG_NAME_S)
            .dataType(String.class)
            .completer(new SemanticCompleter[]{new ConfigNameCompleter()})
            .build();

    /**
     * Uses the same symbol and abbreviation as the filter option but is a separate object,
     * attached under set, where ConfigSetCommand requires it to be non-empty.
     */
    public final static Option<String> CONFIG_SET_NAME_O = Factory.option(Symbols.NAME)
            .abbrevs(CONFIG_SET_NAME_S)
            .dataType(String.class)
            .completer(new SemanticCompleter[]{new ConfigNameCompleter()})
            .build();

    /**
     * New value for set. ConfigSetCommand binds it into the update without checking it.
     */
    public final static Option<String> CONFIG_SET_VALUE_O = Factory.option(Symbols.VALUE)
            .abbrevs(CONFIG_SET_VALUE_S)
            .dataType(String.class)
            .build();

    /**
     * Target directory for export, passed unchanged to ConfigUtils.writeJsonToFile.
     */
    public final static Option<String> CONFIG_DIRECTORY_O = Factory.option(Symbols.DIRECTORY)
            .abbrevs(CONFIG_DIRECTORY_S)
            .dataType(String.class)
            .build();

    /**
     * Source file for import, passed unchanged to ConfigUtils.importConfigFromJsonFile.
     */
    public final static Option<String> CONFIG_FILEPATH_O = Factory.option(Symbols.FILEPATH)
            .abbrevs(CONFIG_FILEPATH_S)
            .dataType(String.class)
            .build();

    /**
     * The root type is langdata, abbreviated ld, with subcommands version, init and config. Config
     * in turn holds set, export and import. add attaches an option or a child type, while with
     * attaches the shared debug and verbose flags, so one Share object serves several types. Set
     * is the only config subcommand given neither flag. The options placed directly on config
     * (list, json and name) belong to the listing form that ConfigCommand handles.
     */
    public final static Type commandType = Factory.type(Symbols.LANGDATA).abbrevs(BASE_COMMAND_S).base()
            .add(Factory.type(Symbols.VERSION).abbrevs(VERSION_S)
                    .with(DEBUG_O)
                    .with(VERBOSE_O)
                    .build())
            .add(Factory.type(Symbols.INIT).abbrevs(INIT_S)
                    .add(PDB_NAME_O)
                    .add(MOUNT_DIR_O)
                    .add(LOG_DIRECTORY_O)
                    .add(UTILITY_DIR_O)
                    .add(LANGDATA_USER_PASSWORD_O)
                    .with(DEBUG_O)
                    .with(VERBOSE_O)
                    .build())
            .add(Factory.type(Symbols.CONFIG).abbrevs(CONFIG_S)
                    .add(CONFIG_LIST_O)
                    .add(CONFIG_JSON_O)
                    .add(CONFIG_NAME_O)
                    .add(Factory.type(Symbols.SET).abbrevs(CONFIG_SET_S)
                            .add(CONFIG_SET_NAME_O)
                            .add(CONFIG_SET_VALUE_O)
                            .build())
                    .add(Factory.type(Symbols.EXPORT).abbrevs(CONFIG_EXPORT_S)
                            .add(CONFIG_DIRECTORY_O)
                            .with(DEBUG_O)
                            .with(VERBOSE_O)
                            .build())
                    .add(Factory.type(Symbols.IMPORT).abbrevs(CONFIG_IMPORT_S)
                            .add(CONFIG_FILEPATH_O)
                            .with(DEBUG_O)
                            .with(VERBOSE_O)
                            .build())
                    .with(DEBUG_O)
                    .with(VERBOSE_O)
                    .build())
            .build();
}
