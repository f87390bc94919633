/*
 * Defines the grammar a parser is given for a DataPump command with export and import subcommands.
 * String constants pair each long name with an abbreviation, small enums list allowed words, and
 * the Symbol enum supplies the ids. Static Option objects bind each id to an abbreviation, a data
 * type and a chain of transformers. getCommandType assembles these into one Type tree whose root
 * takes the dp abbreviation and whose two children each carry their own subset of options. All
 * state is static and final, and nothing here reads input itself.
 */
package oracle.dbtools.extension.datapump.commands;

import java.util.List;

import oracle.dbtools.raptor.newscriptrunner.util.parser.Factory;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Id;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Option;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Type;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.basic.StringEnum;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.basic.ToUpperCase;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.database.DbCredentialTransformer;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.database.DbDirectoryTransformer;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.database.DbSchemaListTransformer;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.database.DbSimpleNameListTransformer;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.number.PositiveIntegerTransformer;

/**
 * Holds no instance state: every member is static, so each Option below is created once when the
 * class is initialised and reused by every getCommandType call.
 */
public class DataPumpOptions {
    public static final String CMD_PARMS = "datapump.parms";

    /**
     * Of the abbreviation constants, only BASE_COMMAND_S, EXPORT_S and IMPORT_S feed
     * getCommandType. Each option below repeats its abbreviation as a string literal, so changing,
     * say, DIRECTORY_S to "dir" still leaves the tree registering "d" until the matching abbrevs
     * call changes too.
     */
    public static final String BASE_COMMAND = "DataPump";
    public static final String BASE_COMMAND_S = "dp";

    public static final String EXPORT = "export";
    public static final String EXPORT_S = "ex";
    public static final String IMPORT = "import";
    public static final String IMPORT_S = "im";
    public static final String COLUMNENCRYPTION = "columnencryption";
    public static final String COLUMNENCRYPTION_S = "ce";
    public static final String COMPRESSION = "compression";
    public static final String COMPRESSION_S = "cm";
    public static final String COPYCLOUD = "copycloud";
    public static final String COPYCLOUD_S = "cc";
    public static final String CREDENTIAL = "credential";
    public static final String CREDENTIAL_S = "c";
    public static final String DEBUG = "debug";
    public static final String DEBUG_S = "de";
    public static final String DEFAULT = "default";
    public static final String DEFAULT_S = "def";
    public static final String DIRECTORY = "directory";
    public static final String DIRECTORY_S = "d";
    public static final String DUMPDIRECTORY = "dumpdirectory";
    public static final String DUMPDIRECTORY_S = "dd";
    public static final String DUMPFILE = "dumpfile";
    public static final String DUMPFILE_S = "f";
    public static final String DUMPURI = "dumpuri";
    public static final String DUMPURI_S = "u";
    public static final String ENCRYPTION = "encryption";
    public static final String ENCRYPTION_S = "en";
    public static final String ENCRYPTIONALGORITHM = "encryptionalgorithm";
    public static final String ENCRYPTIONALGORITHM_S = "ena";
    public static final String ENCRYPTIONMODE = "encryptionmode";
    public static final String ENCRYPTIONMODE_S = "enm";
    public static final String ENCRYPTIONPASSWORD = "encryptionpassword";
    public static final String ENCRYPTIONPASSWORD_S = "enp";
    public static final String ESTIMATE = "estimate";
    public static final String ESTIMATE_S = "e";
    public static final String EXCLUDEEXPR = "excludeexpr";
    /**
     * "ex" is also the value of EXPORT_S; in getCommandType one abbreviates the export subcommand
     * and the other an option added beneath it, so they sit at different levels of the tree.
     */
    public static final String EXCLUDEEXPR_S = "ex";
    public static final String EXCLUDELIST = "excludelist";
    public static final String EXCLUDELIST_S = "el";
    public static final String FILESIZE = "filesize";
    public static final String FILESIZE_S = "fs";
    public static final String FLASHBACKSCN = "flashbackscn";
    public static final String FLASHBACKSCN_S = "fb";
    public static final String INCLUDEEXPR = "includeexpr";
    public static final String INCLUDEEXPR_S = "ix";
    public static final String INCLUDELIST = "includelist";
    public static final String INCLUDELIST_S = "il";
    public static final String INCLUDEMETADATA = "includemetadata";
    /**
     * "im" is also the value of IMPORT_S; as with "ex", one abbreviates the import subcommand and
     * the other an option added beneath a subcommand.
     */
    public static final String INCLUDEMETADATA_S = "im";
    public static final String INCLUDEROWS = "includerows";
    public static final String INCLUDEROWS_S = "ir";
    public static final String JOBNAME = "jobname";
    public static final String JOBNAME_S = "j";
    public static final String LOGDIRECTORY = "logdirectory";
    public static final String LOGDIRECTORY_S = "ld";
    public static final String LOGFILE = "logfile";
    public static final String LOGFILE_S = "lf";
    public static final String NAMEEXPR = "nameexpr";
    public static final String NAMEEXPR_S = "nx";
    public static final String NAMELIST = "namelist";
    public static final String NAMELIST_S = "nl";
    public static final String NOEXEC = "noexec";
    public static final String NOEXEC_S = "ne";
    public static final String OBJECTID = "objectid";
    public static final String OBJECTID_S = "oid";
    public static final String PARALLEL = "parallel";
    public static final String PARALLEL_S = "p";
    public static final String REMAPSCHEMAS = "remapschemas";
    public static final String REMAPSCHEMAS_S = "rs";
    public static final String REMAPTABLESPACES = "remaptablespaces";
    public static final String REMAPTABLESPACES_S = "rt";
    public static final String REUSEFILE = "reusefile";
    public static final String REUSEFILE_S = "r";
    public static final String SCHEMAS = "schemas";
    public static final String SCHEMAS_S = "s";
    public static final String SEGMENTATTRIBUTES = "segmentattributes";
    public static final String SEGMENTATTRIBUTES_S = "sa";
    public static final String SKIPUNUSABLEINDEXES = "skipunusableindexes";
    public static final String SKIPUNUSABLEINDEXES_S = "sui";
    public static final String STORAGE = "storage";
    public static final String STORAGE_S = "st";
    public static final String TABLECOMPRESSION = "tablecompression";
    public static final String TABLECOMPRESSION_S = "tc";
    public static final String TABLEEXISTS = "tableexists";
    public static final String TABLEEXISTS_S = "te";
    public static final String VERBOSE = "verbose";
    public static final String VERBOSE_S = "ve";
    public static final String VERSION = "version";
    public static final String VERSION_S = "v";
    public static final String WAIT = "wait";
    public static final String WAIT_S = "w";
    
    /**
     * Upper-case mirror of the words ENCRYPTION_O accepts; that option takes its words from its
     * own StringEnum list, not from this enum, so a value added here is not accepted by the option
     * until it is added there as well.
     */
    public enum ENCRYPTION_VALUES {
        ALL, DATA_ONLY, ENCRYPTED_COLUMNS_ONLY, METADATA_ONLY, NONE
    }
    public enum ENCRYPTIONALGORITHM_VALUES {
        AES128, AES192, AES256
    }
    /**
     * Mirrors the StringEnum list in ENCRYPTIONMODE_O, in the same order, and must be kept in step
     * with it by hand.
     */
    public enum ENCRYPTIONMODE_VALUES {
        DUAL, PASSWORD , TRANSPARENT
    }
    /**
     * Same four words, in the same order, as the lowercase StringEnum list in TABLEEXISTS_O.
     */
    public enum TABLEEXISTS_VALUES {
        TRUNCATE, REPLACE, APPEND, SKIP
    }

    /**
     * Ids passed to Factory both for options and for the three command levels: DATAPUMP, EXPORT
     * and IMPORT name types, while the rest name options. Both SCHEMAS options share the one
     * SCHEMAS id.
     */
    public static enum Symbol implements Id{
       COLUMNENCRYPTION,
       COMPRESSION,
       COPYCLOUD,
       CREDENTIAL,
       DATAPUMP,
       DEBUG,
       DIRECTORY,
       DUMPDIRECTORY,
       DUMPFILE,
       DUMPURI,
       ENCRYPTION,
       ENCRYPTIONALGORITHM,
       ENCRYPTIONMODE,
       ENCRYPTIONPASSWORD,
       ESTIMATE,
       EXCLUDEEXPR,
       EXCLUDELIST,
       EXPORT,
       FILESIZE,
       FLASHBACKSCN,
       IMPORT,
       INCLUDEEXPR,
       INCLUDELIST,
       INCLUDEMETADATA,
       INCLUDEROWS,
       JOBNAME,
       LOGDIRECTORY,
       LOGFILE,
       NAMEEXPR,
       NAMELIST,
       NOEXEC,
       OBJECTID,
       PARALLEL,
       REMAPSCHEMAS,
       REMAPTABLESPACES,
       REUSEFILE,
       SCHEMAS,
       SEGMENTATTRIBUTES,
       SKIPUNUSABLEINDEXES,
       STORAGE,
       TABLEEXISTS,
       TABLECOMPRESSION,
       VERBOSE,
       VERSION,
       WAIT;

        @Override
        public String getName() {
            // Whatever name the default Id method yields, each underscore becomes a hyphen, so a
            // default "some_opt" would show as "some-opt". None of the current constants contains
            // an underscore, so today the default name passes through unchanged.
            return Id.super.getName().replaceAll("_","-");
        }
        @Override
        public String getHelpId() {
            // Applies the opposite substitution to the default help id, each hyphen to an
            // underscore, so "some-opt" would give "some_opt"; plain replace is used here, not a
            // regex.
            return Id.super.getHelpId().replace("-","_");
        }
    }
    // -- alphabetized for ease of read
    private final static Option<Boolean> COLUMNENCRYPTION_O = 
            Factory.option(Symbol.COLUMNENCRYPTION).abbrevs("ce").dataType(Boolean.class).build();
    /**
     * Accepts only the four words given to StringEnum; ENCRYPTION_O below accepts the same words
     * plus encrypted_columns_only.
     */
    private final static Option<String> COMPRESSION_O = 
            Factory.option(Symbol.COMPRESSION).abbrevs("cm").transformer(new StringEnum("all",
                    "data_only", "metadata_only", "none")).build();
    private final static Option<Boolean> COPYCLOUD_O = 
            Factory.option(Symbol.COPYCLOUD).abbrevs("cc").dataType(Boolean.class).build();
    /**
     * Two transformers are registered, in this order: DbCredentialTransformer, then ToUpperCase.
     * The three directory options below use the same pair with DbDirectoryTransformer in place of
     * the credential one.
     */
    private final static Option<String> CREDENTIAL_O = 
            Factory.option(Symbol.CREDENTIAL).abbrevs("c").transformer(new DbCredentialTransformer()).
            transformer(new ToUpperCase()).build(); 
    private final static Option<Boolean> DEBUG_O = 
            Factory.option(Symbol.DEBUG).abbrevs("de").dataType(Boolean.class).build();
    private final static Option<String> DIRECTORY_O = 
            Factory.option(Symbol.DIRECTORY).abbrevs("d").transformer(new DbDirectoryTransformer()).
            transformer(new ToUpperCase()).build(); 
    private final static Option<String> DUMPDIRECTORY_O = 
            Factory.option(Symbol.DUMPDIRECTORY).abbrevs("dd").transformer(new DbDirectoryTransformer()).
            transformer(new ToUpperCase()).build(); 
    /**
     * The dump file and URI options set neither a data type nor a transformer, so, unlike the
     * directory options, this definition does not upper-case their text.
     */
    private final static Option<String> DUMPFILE_O = 
            Factory.option(Symbol.DUMPFILE).abbrevs("f").build(); 
    private final static Option<String> DUMPURI_O     = 
            Factory.option(Symbol.DUMPURI).abbrevs("u").build();
    private final static Option<String> ENCRYPTION_O = 
            Factory.option(Symbol.ENCRYPTION).abbrevs("en").transformer(new StringEnum("all",
                    "data_only", "encrypted_columns_only", "metadata_only", "none")).build();
    /**
     * Accepts the lowercase forms of ENCRYPTIONALGORITHM_VALUES. Export is the only subcommand
     * that adds this option, ENCRYPTION_O and ENCRYPTIONMODE_O.
     */
    private final static Option<String> ENCRYPTIONALGORITHM_O = 
            Factory.option(Symbol.ENCRYPTIONALGORITHM).abbrevs("ena").transformer(new StringEnum("aes128",
                    "aes192", "aes256")).build();
    private final static Option<String> ENCRYPTIONMODE_O = 
            Factory.option(Symbol.ENCRYPTIONMODE).abbrevs("enm").transformer(new StringEnum("dual",
                    "password", "transparent")).build();
    private final static Option<String> ENCRYPTIONPASSWORD_O = 
            Factory.option(Symbol.ENCRYPTIONPASSWORD).abbrevs("enp").build();
    private final static Option<String> ESTIMATE_O = 
            Factory.option(Symbol.ESTIMATE).abbrevs("e").transformer(new StringEnum("blocks",
                    "statistics")).build();
    /**
     * Of the four expression and name options, only this one and NAMELIST_O attach ToUpperCase;
     * INCLUDEEXPR_O and NAMEEXPR_O set no transformer.
     */
    private final static Option<String> EXCLUDEEXPR_O = 
            Factory.option(Symbol.EXCLUDEEXPR).abbrevs("ex").transformer(new ToUpperCase()).build();
    private final static Option<String> EXCLUDELIST_O = 
            Factory.option(Symbol.EXCLUDELIST).abbrevs("el").build();
    private final static Option<String> FILESIZE_O = 
            Factory.option(Symbol.FILESIZE).abbrevs("fs").build();
    private final static Option<Boolean> FLASHBACKSCN_O = 
            Factory.option(Symbol.FLASHBACKSCN).abbrevs("fb").dataType(Boolean.class).build();
    private final static Option<String> INCLUDEEXPR_O = 
            Factory.option(Symbol.INCLUDEEXPR).abbrevs("ix").build();
    private final static Option<String> INCLUDELIST_O = 
            Factory.option(Symbol.INCLUDELIST).abbrevs("il").build();
    private final static Option<Boolean> INCLUDEMETADATA_O = 
            Factory.option(Symbol.INCLUDEMETADATA).abbrevs("im").dataType(Boolean.class).build();
    private final static Option<Boolean> INCLUDEROWS_O = 
            Factory.option(Symbol.INCLUDEROWS).abbrevs("ir").dataType(Boolean.class).build();
    private final static Option<String> JOBNAME_O = 
            Factory.option(Symbol.JOBNAME).abbrevs("j").build();
    private final static Option<String> LOGDIRECTORY_O = 
            Factory.option(Symbol.LOGDIRECTORY).abbrevs("ld").transformer(new DbDirectoryTransformer()).
            transformer(new ToUpperCase()).build();
    private final static Option<String> LOGFILE_O= 
            Factory.option(Symbol.LOGFILE).abbrevs("lf").build();
    private final static Option<String> NAMEEXPR_O = 
            Factory.option(Symbol.NAMEEXPR).abbrevs("nx").build();
    private final static Option<String> NAMELIST_O = 
            Factory.option(Symbol.NAMELIST).abbrevs("nl").transformer(new ToUpperCase()).build();
    private final static Option<Boolean> NOEXEC_O = 
            Factory.option(Symbol.NOEXEC).abbrevs("ne").dataType(Boolean.class).build();
    private final static Option<Boolean> OBJECTID_O = 
            Factory.option(Symbol.OBJECTID).abbrevs("oid").dataType(Boolean.class).build();
    /**
     * The only Integer-typed option; besides the Integer data type it registers
     * PositiveIntegerTransformer.
     */
    private final static Option<Integer> PARALLEL_O = 
            Factory.option(Symbol.PARALLEL).abbrevs("p").dataType(Integer.class).transformer(new PositiveIntegerTransformer()).build();
    private final static Option<String> REMAPSCHEMAS_O = 
            Factory.option(Symbol.REMAPSCHEMAS).abbrevs("rs").build();
    private final static Option<String> REMAPTABLESPACES_O = 
            Factory.option(Symbol.REMAPTABLESPACES).abbrevs("rt").build();
    private final static Option<Boolean> REUSEFILE_O = 
            Factory.option(Symbol.REUSEFILE).abbrevs("r").dataType(Boolean.class).build();
    // export checks the schemas against the database, import only checks them as simple names
    private final static Option<List<String>> SCHEMAS_OE = 
            Factory.option(Symbol.SCHEMAS).abbrevs("s").dataType(List.class).transformer(new ToUpperCase()).transformer(new DbSchemaListTransformer()).build();
    /**
     * Shares the id and abbreviation of SCHEMAS_OE and the same List type and ToUpperCase step;
     * only the last transformer differs. getCommandType adds SCHEMAS_OE to export and this one to
     * import, so each subcommand holds exactly one schemas option.
     */
    private final static Option<List<String>> SCHEMAS_OI = 
            Factory.option(Symbol.SCHEMAS).abbrevs("s").dataType(List.class).transformer(new ToUpperCase()).transformer(new DbSimpleNameListTransformer()).build();
    private final static Option<Boolean> SEGMENTATTRIBUTES_O = 
            Factory.option(Symbol.SEGMENTATTRIBUTES).abbrevs("sa").dataType(Boolean.class).build();
    private final static Option<Boolean> SKIPUNUSABLEINDEXES_O = 
            Factory.option(Symbol.SKIPUNUSABLEINDEXES).abbrevs("sui").dataType(Boolean.class).build();
    private final static Option<Boolean> STORAGE_O = 
            Factory.option(Symbol.STORAGE).abbrevs("st").dataType(Boolean.class).build();
    private final static Option<Boolean> TABLECOMPRESSION_O = 
            Factory.option(Symbol.TABLECOMPRESSION).abbrevs("tc").dataType(Boolean.class).build();
    /**
     * Added only to import; its four words are the lowercase forms of TABLEEXISTS_VALUES in the
     * same order.
     */
    private final static Option<String> TABLEEXISTS_O = 
            Factory.option(Symbol.TABLEEXISTS).abbrevs("te").transformer(new StringEnum("truncate",
                    "replace", "append", "skip")).build();
    private final static Option<Boolean> VERBOSE_O = 
            Factory.option(Symbol.VERBOSE).abbrevs("ve").dataType(Boolean.class).build();
    private final static Option<String> VERSION_O = 
            Factory.option(Symbol.VERSION).abbrevs("v").transformer(new ToUpperCase()).build();
    private final static Option<Boolean> WAIT_O = 
            Factory.option(Symbol.WAIT).abbrevs("w").dataType(Boolean.class).build();

    /**
     * Builds a new Type tree on each call, but every Option inside is one of the shared static
     * instances above, so the two subcommands hold the same objects for the options they have in
     * common. Export alone gets COMPRESSION, ENCRYPTION, ENCRYPTIONALGORITHM, ENCRYPTIONMODE,
     * ESTIMATE, FILESIZE and REUSEFILE. Import alone gets COLUMNENCRYPTION, REMAPSCHEMAS,
     * REMAPTABLESPACES, SEGMENTATTRIBUTES, SKIPUNUSABLEINDEXES, STORAGE, TABLEEXISTS and
     * TABLECOMPRESSION. Offering an option on one subcommand only means adding its add call to
     * that block alone.
     */
    public static Type getCommandType() {
    	// Only the root is marked base() and abbreviated with BASE_COMMAND_S. Each subcommand is
    	// finished with its own build() before being added, so the root receives completed Types
    	// and is itself built last.
    	return Factory.type(Symbol.DATAPUMP).base().abbrevs(BASE_COMMAND_S)
    		.add(Factory.type(Symbol.EXPORT).abbrevs(EXPORT_S)
    				.add(COMPRESSION_O)
    				.add(COPYCLOUD_O)
    				.add(CREDENTIAL_O)
    				.add(DEBUG_O)
    				.add(DIRECTORY_O)
    				.add(DUMPDIRECTORY_O)
    				.add(DUMPFILE_O)
    				.add(DUMPURI_O)
    				.add(ENCRYPTION_O)
    				.add(ENCRYPTIONALGORITHM_O)
    				.add(ENCRYPTIONMODE_O)
    				.add(ENCRYPTIONPASSWORD_O)
    				.add(ESTIMATE_O)
    				.add(EXCLUDEEXPR_O)
    				.add(EXCLUDELIST_O)
    				.add(FILESIZE_O)
    				.add(FLASHBACKSCN_O)
    				.add(INCLUDEEXPR_O)
    				.add(INCLUDELIST_O)
    				.add(INCLUDEMETADATA_O)
    				.add(INCLUDEROWS_O)
    				.add(JOBNAME_O)
    				.add(LOGDIRECTORY_O)
    				.add(LOGFILE_O)
    				.add(NAMEEXPR_O)
    				.add(NAMELIST_O)
    				.add(NOEXEC_O)
    				.add(OBJECTID_O)
    				.add(PARALLEL_O)
    				.add(REUSEFILE_O)
    				.add(SCHEMAS_OE)
    				.add(VERBOSE_O)
    				.add(VERSION_O)
    				.add(WAIT_O)
    				.build()
    				)//end export
    			.add(Factory.type(Symbol.IMPORT).abbrevs(IMPORT_S)
    					.add(COLUMNENCRYPTION_O)
    					.add(COPYCLOUD_O)
    					.add(CREDENTIAL_O)
    					.add(DEBUG_O)
    					.add(DIRECTORY_O)
    					.add(DUMPDIRECTORY_O)
    					.add(DUMPFILE_O)
    					.add(DUMPURI_O)
    					.add(ENCRYPTIONPASSWORD_O)
    					.add(EXCLUDEEXPR_O)
    					.add(EXCLUDELIST_O)
    					.add(FLASHBACKSCN_O)
    					.add(INCLUDEEXPR_O)
    					.add(INCLUDELIST_O)
    					.add(INCLUDEMETADATA_O)
    					.add(INCLUDEROWS_O)
    					.add(JOBNAME_O)
    					.add(LOGDIRECTORY_O)
    					.add(LOGFILE_O)
    					.add(NAMEEXPR_O)
    					.add(NAMELIST_O)
    					.add(NOEXEC_O)
    					.add(OBJECTID_O)
    					.add(PARALLEL_O)
    					.add(REMAPSCHEMAS_O)
    					.add(REMAPTABLESPACES_O)
    					.add(SCHEMAS_OI)
    					.add(SEGMENTATTRIBUTES_O)
    					.add(SKIPUNUSABLEINDEXES_O)
    					.add(STORAGE_O)
    					.add(TABLEEXISTS_O)
    					.add(TABLECOMPRESSION_O)
    					.add(VERBOSE_O)
    					.add(VERSION_O)
    					.add(WAIT_O)
    					.build()
    					)//end import
    			.build();
    }
}
