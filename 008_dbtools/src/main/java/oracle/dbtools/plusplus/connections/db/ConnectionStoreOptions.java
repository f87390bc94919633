/*
 * Defines the command-line grammar for a connection manager command, abbreviated CM, as a tree of
 * parser Types built once in a static initializer. Each subcommand (import, export, list, show,
 * test, clone, add, delete, move, rename) gets its own TypeBuilder. Its options and parameters
 * carry help keys from createHelpKey and, where stored connection or folder names are expected, a
 * semantic completer. The finished subcommand Types are then attached to two base Types: COMMAND
 * with all ten subcommands, and OLD_COMMAND with only the first six. Symbol supplies the ids for
 * the commands, options and parameters.
 */
package oracle.dbtools.plusplus.connections.db;

import java.util.List;

import oracle.dbtools.raptor.newscriptrunner.commands.connect.save.ConnectionFolderCompleter;
import oracle.dbtools.extension.project.core.completers.NamedConnectionsCompleter;
import oracle.dbtools.raptor.newscriptrunner.util.completer.SemanticCompleter;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Factory;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Id;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Type;
import oracle.dbtools.raptor.newscriptrunner.util.parser.TypeBuilder;

public class ConnectionStoreOptions {

    // base commands
    static final String BASE_COMMAND_S = "CM";

    /**
     * Short and long abbreviations for the import DUPLICATES option; the value given to that
     * option is one of the DuplicatesPolicy names.
     */
    static final String DUPLICATES_S = "D";

    static final String DUPLICATES_M = "DUPS";

    static final String STRIP_S = "S";

    static final String STRIP_M = "STRIP";

    /**
     * Ids for the commands, options and parameters in the grammar. Each constant's name() is also
     * part of the help keys built by createHelpKey, so renaming a constant changes the help keys
     * its nodes look up.
     */
    public enum Symbol implements Id
    {
        CONNMGR,
        IMPORT,
        EXPORT,
        DUPLICATES,
        KEY,
        STRIP_PASSWORDS,
        IMPORT_LOCATION,
        EXPORT_LOCATION,
        LIST,
        LIST_CONTENTS,
        SHOW,
        CONNECTION_NAME,
        TEST,
        USERNAME,
        CLONE,
        ORIGINAL,
        NOPWD,
        ADD,
        DELETE,
        MOVE,
        DEST_PATH,
        CONN,
        FLAT,
        RENAME,
        FOLDER,
        OCI,
        ENABLE_FOLDERS_SUPPORT,
        FORCE,
        SOURCES,
        EXPORT_GRAMMAR,
        ALL_CONNECTIONS,
        OVERWRITE,
        PRESERVE_FOLDERS;

        @Override
        public String getName()
        {
            // Whatever Id's default name is, each underscore in it becomes a hyphen; for example,
            // a default of STRIP_PASSWORDS would be matched as STRIP-PASSWORDS.
            return Id.super.getName().replace("_", "-");
        }

        @Override
        public String getHelpId()
        {
            // Reverses the getName mapping for help ids: hyphens in the default help id become
            // underscores, matching the underscore form that createHelpKey produces.
            return Id.super.getHelpId().replace("-", "_");
        }
    }

    /**
     * Choices for how import treats duplicate connections; only their names are used here, as the
     * string default of the DUPLICATES option.
     */
    public enum DuplicatesPolicy
    {
        IGNORE, RENAME, REPLACE;

        /**
         * Fallback when DUPLICATES is not given; its name(), "IGNORE", is what the import grammar
         * stores as the default value.
         */
        static final DuplicatesPolicy DEFAULT_DUPLICATE_OPTION = IGNORE;
    }

    /**
     * Shared completers reused by several options below. They are declared before the static
     * block, and static initializers run in source order, so both are already assigned when the
     * block uses them.
     */
    private static final SemanticCompleter NAMED_CONNECTION_COMPLETER = new NamedConnectionsCompleter();
    private static final SemanticCompleter CONNECTION_FOLDER_COMPLETER = new ConnectionFolderCompleter();

    /**
     * Subcommand grammars, each assigned once in the static block below and then added to COMMAND
     * and, for the first six, to OLD_COMMAND.
     */
    static final Type IMPORT_COMMAND;
    static final Type EXPORT_COMMAND;
    
    /**
     * Short and long abbreviations for export's ALL_CONNECTIONS flag.
     */
    private static final String ALL_CONNECTIONS_S = "A";
    private static final String ALL_CONNECTIONS_M = "ALL";
    static final Type LIST_COMMAND;
    private static final String CONNECTION_NAME_S = "N";
    static final Type SHOW_COMMAND;
    private static final String USERNAME_S = "U";
    static final Type TEST_COMMAND;

    private static final String ORIGINAL_S = "O";
    static final Type CLONE_COMMAND;
    static final Type ADD_COMMAND;
    static final Type DELETE_COMMAND;
    static final Type MOVE_COMMAND;
    static final Type RENAME_COMMAND;
    static final Type COMMAND;
    static final Type OLD_COMMAND;

    static
    {   	 
        // Import has one positional parameter, IMPORT_LOCATION, marked required. DUPLICATES
        // defaults to "IGNORE", KEY is optional, and STRIP_PASSWORDS, OCI and LIST_CONTENTS are
        // flags, with the last two defaulting to false.
        TypeBuilder builder = Factory.type(Symbol.IMPORT);
        builder.add(
                Factory.option(Symbol.DUPLICATES).abbrevs(DUPLICATES_S, DUPLICATES_M)
                        .helpId(createHelpKey(Symbol.IMPORT, Symbol.DUPLICATES)).defaultValue(DuplicatesPolicy.DEFAULT_DUPLICATE_OPTION.name()).build());
        builder.add(Factory.option(Symbol.KEY).helpId(createHelpKey(Symbol.IMPORT, Symbol.KEY)).build());
        
        builder.add(
                Factory.option(Symbol.STRIP_PASSWORDS).flag().abbrevs(STRIP_S, STRIP_M)
                        .helpId(createHelpKey(Symbol.IMPORT, Symbol.STRIP_PASSWORDS)).build());
        builder.add(Factory.option(Symbol.OCI).helpId(createHelpKey(Symbol.IMPORT, Symbol.OCI)).flag().defaultValue(Boolean.FALSE).build());
        builder.add(Factory.option(Symbol.LIST_CONTENTS).abbrevs("L", "LIST")
                .helpId(createHelpKey(Symbol.IMPORT, Symbol.LIST_CONTENTS)).flag().defaultValue(Boolean.FALSE).build());
        builder.add(
                Factory.option(Symbol.FOLDER).abbrevs("F")
                        .helpId(createHelpKey(Symbol.IMPORT, Symbol.FOLDER))
                        .completer(new ConnectionFolderCompleter())
                        .build());
        builder.add(Factory.parameter(Symbol.IMPORT_LOCATION).helpId(createHelpKey(Symbol.IMPORT, Symbol.IMPORT_LOCATION)).required().build());
        IMPORT_COMMAND = builder.build();

        TypeBuilder exportBuilder = Factory.type(Symbol.EXPORT);
        // Unlike import, export marks KEY as required.
        exportBuilder.add(Factory.option(Symbol.KEY).helpId(createHelpKey(Symbol.EXPORT, Symbol.KEY)).required().build());
        exportBuilder.add(
                Factory.option(Symbol.FOLDER)
                        .helpId(createHelpKey(Symbol.EXPORT, Symbol.FOLDER))
                        .completer(new ConnectionFolderCompleter())
                        .build());
        // ALL_CONNECTIONS, OVERWRITE and PRESERVE_FOLDERS are flags defaulting to false. OVERWRITE
        // takes the abbreviation O, which clone also uses for ORIGINAL; the two live in separate
        // subcommands.
        exportBuilder.add(Factory.option(Symbol.ALL_CONNECTIONS).abbrevs(ALL_CONNECTIONS_S, ALL_CONNECTIONS_M)
                .helpId(createHelpKey(Symbol.EXPORT, Symbol.ALL_CONNECTIONS)).flag().defaultValue(Boolean.FALSE).build());
        exportBuilder.add(
                Factory.option(Symbol.OVERWRITE).abbrevs ("O")
                        .helpId(createHelpKey(Symbol.EXPORT, Symbol.OVERWRITE)).flag().defaultValue(Boolean.FALSE).build());
        exportBuilder.add(
                Factory.option(Symbol.PRESERVE_FOLDERS).abbrevs ("P")
                        .helpId(createHelpKey(Symbol.EXPORT, Symbol.PRESERVE_FOLDERS)).flag().defaultValue(Boolean.FALSE).build());
        // Instead of named parameters, export takes a grammar whose single rule matches one or
        // more "source" variables (Factory.plus), with List as the data type.
        exportBuilder.set(
                Factory.grammar().dataType(List.class)
                        .add(Factory.rule(Symbol.EXPORT_GRAMMAR).helpId()
                                .eq(Factory.plus(Factory.var("source").helpId(createHelpKey(Symbol.EXPORT, Symbol.SOURCES)))))
                        .build());
        EXPORT_COMMAND = exportBuilder.build();

        // List has no parameters: FOLDER, completed from folder names, narrows the listing, and
        // FLAT and OCI are flags defaulting to false.
        TypeBuilder listBuilder = Factory.type(Symbol.LIST);
        listBuilder.add(
                Factory.option(Symbol.FOLDER)
                        .helpId(createHelpKey(Symbol.LIST, Symbol.FOLDER))
                        .completer(CONNECTION_FOLDER_COMPLETER)
                        .build())
                .build();
        listBuilder.add(Factory.option(Symbol.FLAT).helpId(createHelpKey(Symbol.LIST, Symbol.FLAT)).flag()
                .defaultValue(Boolean.FALSE).build());
        listBuilder.add(Factory.option(Symbol.OCI).helpId(createHelpKey(Symbol.LIST, Symbol.OCI)).flag()
                .defaultValue(Boolean.FALSE).build());
        LIST_COMMAND = listBuilder.build();
        
        TypeBuilder showBuilder = Factory.type(Symbol.SHOW);
        // Show requires a connection name and also accepts an OCI flag defaulting to false.
        showBuilder.add(Factory.parameter(Symbol.CONNECTION_NAME).required()
                .helpId(createHelpKey(Symbol.SHOW, Symbol.CONNECTION_NAME)).build()); 
        showBuilder.add(Factory.option(Symbol.OCI).helpId(createHelpKey(Symbol.SHOW, Symbol.OCI)).flag()
                .defaultValue(Boolean.FALSE).build());
        SHOW_COMMAND = showBuilder.build();

        TypeBuilder testBuilder = Factory.type(Symbol.TEST);
        // Test takes an optional USERNAME, abbreviated U, and a required connection name completed
        // from named connections.
        testBuilder.add(Factory.option(Symbol.USERNAME).abbrevs(USERNAME_S).helpId(createHelpKey(Symbol.TEST, Symbol.USERNAME)).build());
        testBuilder.add(Factory.parameter(Symbol.CONNECTION_NAME).required()
                .helpId(createHelpKey(Symbol.TEST, Symbol.CONNECTION_NAME)).completer(NAMED_CONNECTION_COMPLETER).build()); 
        TEST_COMMAND = testBuilder.build();

        // clone command

        TypeBuilder cloneBuilder = Factory.type(Symbol.CLONE);
        // Clone requires both ORIGINAL (abbreviated O, completed from named connections) and
        // CONNECTION_NAME; USERNAME and the NOPWD flag are optional.
        cloneBuilder.add(Factory.option(Symbol.ORIGINAL).abbrevs(ORIGINAL_S).required().completer(NAMED_CONNECTION_COMPLETER)
                .helpId(createHelpKey(Symbol.CLONE, Symbol.ORIGINAL)).build());
        cloneBuilder.add(Factory.option(Symbol.USERNAME).abbrevs(USERNAME_S).helpId(createHelpKey(Symbol.CLONE, Symbol.USERNAME)).build());
        cloneBuilder.add(Factory.option(Symbol.NOPWD).flag().helpId(createHelpKey(Symbol.CLONE, Symbol.NOPWD)).build());
        cloneBuilder.add(Factory.parameter(Symbol.CONNECTION_NAME).required()
                .helpId(createHelpKey(Symbol.CLONE, Symbol.CONNECTION_NAME)).completer(NAMED_CONNECTION_COMPLETER).build());
        CLONE_COMMAND = cloneBuilder.build();

        TypeBuilder addBuilder = Factory.type(Symbol.ADD);
        // Add's only option, FOLDER, is required.
        addBuilder.add(
                Factory.option(Symbol.FOLDER).helpId(createHelpKey(Symbol.ADD, Symbol.FOLDER)).completer(CONNECTION_FOLDER_COMPLETER).required().build());
        ADD_COMMAND = addBuilder.build();

        TypeBuilder deleteBuilder = Factory.type(Symbol.DELETE);
        // Delete, move and rename each accept FOLDER and CONN, neither required, completed from
        // folder and connection names respectively; delete also has a FORCE flag defaulting to
        // false.
        deleteBuilder.add(
                Factory.option(Symbol.FOLDER).helpId(createHelpKey(Symbol.DELETE, Symbol.FOLDER)).completer(CONNECTION_FOLDER_COMPLETER).build());
        deleteBuilder.add(
                Factory.option(Symbol.CONN).helpId(createHelpKey(Symbol.DELETE, Symbol.CONN)).completer(NAMED_CONNECTION_COMPLETER).build());
        deleteBuilder.add(Factory.option(Symbol.FORCE).helpId(createHelpKey(Symbol.DELETE, Symbol.FORCE)).flag().defaultValue(Boolean.FALSE).build());
        DELETE_COMMAND = deleteBuilder.build();

        TypeBuilder moveBuilder = Factory.type(Symbol.MOVE);
        moveBuilder.add(
                Factory.option(Symbol.FOLDER).helpId(createHelpKey(Symbol.MOVE, Symbol.FOLDER)).completer(CONNECTION_FOLDER_COMPLETER).build());
        moveBuilder.add(
              Factory.option(Symbol.CONN).helpId(createHelpKey(Symbol.MOVE, Symbol.CONN)).completer(NAMED_CONNECTION_COMPLETER).build());
        // For move, DEST_PATH is required and completes against folder names.
        moveBuilder.add(Factory.parameter(Symbol.DEST_PATH).helpId(createHelpKey(Symbol.MOVE, Symbol.DEST_PATH))
                .completer(CONNECTION_FOLDER_COMPLETER).required().build());
        MOVE_COMMAND = moveBuilder.build();

        TypeBuilder renameBuilder = Factory.type(Symbol.RENAME);
        renameBuilder.add(
                Factory.option(Symbol.FOLDER).helpId(createHelpKey(Symbol.RENAME, Symbol.FOLDER)).completer(CONNECTION_FOLDER_COMPLETER).build());
        renameBuilder.add(
                Factory.option(Symbol.CONN).helpId(createHelpKey(Symbol.RENAME, Symbol.CONN)).completer(NAMED_CONNECTION_COMPLETER).build());
        // For rename, DEST_PATH is also required but, unlike move, has no completer.
        renameBuilder.add(Factory.parameter(Symbol.DEST_PATH).helpId(createHelpKey(Symbol.RENAME, Symbol.DEST_PATH)).required().build());
        RENAME_COMMAND = renameBuilder.build();
        
        // Base command matched as CONNMGR or its abbreviation CM, with help id "CONNMGR";
        // toUpperCase leaves the already upper-case enum name unchanged.
        COMMAND = Factory.type(Symbol.CONNMGR).base().abbrevs(BASE_COMMAND_S).helpId(Symbol.CONNMGR.name().toUpperCase())
                .add(IMPORT_COMMAND).add(EXPORT_COMMAND).add(LIST_COMMAND).add(SHOW_COMMAND).add(TEST_COMMAND)
                .add(CLONE_COMMAND).add(ADD_COMMAND).add(DELETE_COMMAND).add(MOVE_COMMAND).add(RENAME_COMMAND)
                .build();
        
        // Same base name, abbreviation and help id as COMMAND, but it carries only import, export,
        // list, show, test and clone; add, delete, move and rename are not included.
        OLD_COMMAND = Factory.type(Symbol.CONNMGR).base().abbrevs(BASE_COMMAND_S).helpId(Symbol.CONNMGR.name().toUpperCase())
                .add(IMPORT_COMMAND).add(EXPORT_COMMAND).add(LIST_COMMAND).add(SHOW_COMMAND).add(TEST_COMMAND)
                .add(CLONE_COMMAND).build();
    }
    
    /**
     * Uses the raw enum names rather than getName, so underscores are kept. For example, IMPORT
     * with DUPLICATES gives IMPORT_DUPLICATES_P, and EXPORT with ALL_CONNECTIONS gives
     * EXPORT_ALL_CONNECTIONS_P.
     */
    private static String createHelpKey(Symbol cmd, Symbol param) 
    {
    	return cmd.name() + "_" + param.name() + "_P";
    }
}
