/*
 * Holds the fixed vocabulary of the certificate, immutable-table and blockchain-table commands as
 * static constants: paths to XML resource files, PL/SQL names of signing algorithms, version
 * thresholds, defaults, long option names with their short forms, and the parser Option and Type
 * objects built from them through Factory. Each Option is built once, at class initialisation,
 * from a Symbol id, a name, an optional abbreviation, a data type, a help id and either a default
 * or a required() mark. The three Type trees at the end group those same Option instances under
 * named subcommands, and one Option object is often shared by several subcommands. The options
 * must stay above the types: Java rejects a static initialiser that names a later static field by
 * its simple name, and textual order is what makes each Option exist before a Type adds it.
 */
package oracle.dbtools.sqlcl.commands.blockchain;

import oracle.dbtools.common.utils.Version;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Factory;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Id;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Option;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Type;

/**
 *   Options, Types and Constants for BLOCKCHAIN IMMUTABLE commands
 */

public class BICOptions {

    /**
     * Slash-separated path with no leading slash, pointing into the same package directory as this
     * class, which is the form classpath resource lookups take; it names an XML file that sits
     * beside the class.
     */
    public static final String    BlockchainQueryPath    =
        "oracle/dbtools/sqlcl/commands/blockchain/blockchainQueries.xml";

    /**
     * Same form as BlockchainQueryPath, pointing at a second XML file in that directory.
     */
    public static final String    ImmutableQueryPath     =
        "oracle/dbtools/sqlcl/commands/blockchain/immutableQueries.xml";

    /**
     * Same form again, for a third XML file in the package directory.
     */
    public static final String    CertificateQueryPath   =
        "oracle/dbtools/sqlcl/commands/blockchain/certificateQueries.xml";

    /**
     * Holds the qualified name of a constant in the DBMS_BLOCKCHAIN_TABLE PL/SQL package as text,
     * not the constant's value, so the database resolves it only when the string is placed in
     * PL/SQL source. It is the default of signed_digest_algorithm below.
     */
    public static final String SIGNED_ALGORITHM_DEFAULT = "dbms_blockchain_table.SIGN_ALGO_DEFAULT";
    /**
     * The three RSA entries differ only in the SHA-2 digest length they name (512, 256 and 384
     * bits), and each is a qualified PL/SQL name kept as text, like the default above.
     */
    public static final String SIGN_ALGO_RSA_SHA2_512 = "dbms_blockchain_table.SIGN_ALGO_RSA_SHA2_512";
    public static final String SIGN_ALGO_RSA_SHA2_256 = "dbms_blockchain_table.SIGN_ALGO_RSA_SHA2_256";
    public final static String SIGN_ALGO_RSA_SHA2_384 = "dbms_blockchain_table.SIGN_ALGO_RSA_SHA2_384";

    /**
     * Buffer length of 8192 (8 × 1024). Nothing in this class reads it, so whether it counts bytes
     * or characters depends on the buffer it sizes.
     */
    public static final int BUFFER_SIZE                   = 8192;

    /**
     * Upper-case keyword text, kept apart from the lower-case option names further down.
     */
    public static final String IMMUTABLE_KEYWORD          = "IMMUTABLE";

    /**
     * Upper-case companion to IMMUTABLE_KEYWORD.
     */
    public static final String BLOCKCHAIN_KEYWORD         = "BLOCKCHAIN";

    public static final Version   MINIMUM_COMPATIBLE_VERSION     = new Version("19.0.0.0");

    /**
     * Major release numbers as plain ints, for comparing against a database's major number without
     * building a Version.
     */
    public static final int DATABASE_MAJOR_VERSION19C = 19;
    public static final int DATABASE_MAJOR_VERSION21C = 21;
    public static final int DATABASE_MAJOR_VERSION23C = 23;

    /**
     * Default of data_format_hash, which declares Integer as its data type; the int is autoboxed
     * when it is passed to defaultValue.
     */
    public static final int    DATA_FORMAT_HASH_DEFAULT_VALUE      = 1;
    /**
     * Boxed false, used as the default of delegate_flag, so the delegate switch is off unless the
     * flag is given.
     */
    public static final Boolean     DELEGATE_DEFAULT                    = false;

    /**
     * Each skip option below takes the negation of its verify default, so skip_user_signature
     * defaults to !true = false. Each kind of signature is therefore checked unless its skip flag
     * is given. The ! unboxes these final, non-null Booleans, so the negation cannot throw.
     */
    public static final Boolean    SIGNATURE_VERIFY_USER_DEFAULT                   = true;
    public static final Boolean    SIGNATURE_VERIFY_DELEGATE_DEFAULT               = true;
    public static final Boolean    SIGNATURE_VERIFY_COUNTERSIGNATURE_DEFAULT       = true;
    /**
     * Declared as Object, though it holds the String USER; it is passed straight to defaultValue
     * of signature_type, whose data type is String.
     */
    public static final Object  SIGNATURE_TYPE_DEFAULT              = "USER";

    /**
     * A bare Object with no state, equal only to itself under Object.equals, so it can serve as a
     * marker that differs from null and from every other value; any test for it has to compare by
     * identity.
     */
    public static final Object  NULL_OBJECT                         = new Object();

    /**
     * Protected rather than public, so it is visible only to this package and to subclasses. It is
     * the default handed to the timestamp, row_hash, user_chain, signature, signature_file,
     * signed_bytes and row_data_bytes options.
     */
    protected static final String EMPTY_STRING                      = "";

    /**
     * Name of the schema option, which has no short form, no default and no required mark.
     */
    public static final String   SCHEMA                       = "schema";
    
    /**
     * Constants without the _S suffix are passed to name(), and their _S twins to abbrevs(). For
     * example the certificate file option is built with the name cert_file and the abbreviation
     * cf.
     */
    public static final String CERTFILE = "cert_file";

    public static final String CERTFILE_S = "cf";

    /**
     * Shared by two options: cert_guid is optional in ADD and GET_SIGNED_DIGEST, while
     * cert_guid_req is required in DROP and SIGN_ROW, so the same spelling is mandatory in some
     * subcommands only.
     */
    public static final String CERT_GUID = "cert_guid";

    public static final String CERT_GUID_S = "cg";

    /**
     * Shared by tableName_immutable_req and tableName_blockchain_req, which differ only in their
     * help id.
     */
    public static final String TABLE_NAME = "table_name";

    public static final String TABLE_NAME_S = "tab";

    /**
     * Used by beforeTimestamp, which both DELETE_EXPIRED_ROWS subcommands add.
     */
    public static final String BEFORE_TIMESTAMP = "before_timestamp";

    public static final String BEFORE_TIMESTAMP_S = "before";

    /**
     * With HIGH_TIMESTAMP, this names the pair of time bounds that VERIFY_ROWS accepts.
     */
    public static final String LOW_TIMESTAMP = "low_timestamp";

    public static final String LOW_TIMESTAMP_S = "low";

    public static final String HIGH_TIMESTAMP = "high_timestamp";

    public static final String HIGH_TIMESTAMP_S = "high";

    /**
     * Has no _S twin, so pdb_guid is built without an abbrevs call.
     */
    public static final String PDB_GUID = "pdb_guid";

    /**
     * Shared by the optional instance_id, used in VERIFY_ROWS, and the required instance_id_req,
     * used in GET_BYTES_FOR_ROW_HASH, SIGN_ROW and GET_BYTES_FOR_ROW_SIGNATURE.
     */
    public static final String INSTANCE_ID = "instance_id";

    public static final String INSTANCE_ID_S = "inst";

    /**
     * Shared in the same way as INSTANCE_ID: chain_id is optional in VERIFY_ROWS, and chain_id_req
     * is required in the other three subcommands that take an instance.
     */
    public static final String CHAIN_ID = "chain_id";

    public static final String CHAIN_ID_S = "ch";

    /**
     * SIGN_ROW accepts both signature and signature_file, each defaulting to EMPTY_STRING; neither
     * is marked required.
     */
    public static final String SIGNATURE = "signature";

    public static final String SIGNATURE_S = "sig";

    /**
     * The three SKIP_ names and their abbreviations belong to Boolean options built with flag().
     */
    public static final String SKIP_USER_SIGNATURE = "skip_user_signature";

    public static final String SKIP_USER_SIGNATURE_S = "skipuser";

    public static final String SKIP_DELEGATE_SIGNATURE = "skip_delegate_signature";

    public static final String SKIP_DELEGATE_SIGNATURE_S = "skipdlg";

    public static final String SKIP_COUNTERSIGNATURE = "skip_countersignature";

    public static final String SKIP_COUNTERSIGNATURE_S = "skipctr";

    /**
     * Has no short form; signature_file is built without abbrevs.
     */
    public static final String SIGNATURE_FILE = "signature_file";

    /**
     * Only a required variant, sequence_id_req, is built from this name; it appears in every
     * subcommand that also requires instance and chain ids.
     */
    public static final String SEQUENCE_ID = "sequence_id";

    public static final String SEQUENCE_ID_S = "seq";

    /**
     * Shared by algorithm_req, which is required in SIGN_ROW, and signed_digest_algorithm, which
     * is optional in GET_SIGNED_DIGEST with SIGNED_ALGORITHM_DEFAULT as its default.
     */
    public static final String ALGORITHM = "algorithm";

    public static final String ALGORITHM_S = "algo";

    /**
     * Has no short form; row_hash defaults to EMPTY_STRING and is added only to SIGN_ROW.
     */
    public static final String ROW_HASH = "row_hash";

    /**
     * END_BYTES_FILE and BEGIN_BYTES_FILE name the two required options of VERIFY_TABLE.
     */
    public static final String END_BYTES_FILE = "end_bytes_file";

    public static final String BEGIN_BYTES_FILE = "begin_bytes_file";

    /**
     * The string selector, not the field name, is what name() receives for row_selector.
     */
    public static final String ROW_SELECTOR = "selector";

    public static final String ROW_SELECTOR_FILE = "selector_file";

    /**
     * The option built from this is named bytes_file, shorter than the field name suggests.
     */
    public static final String SIGNED_BYTES_FILE = "bytes_file";

    /**
     * The option built from this is named digest.
     */
    public static final String SIGNED_DIGEST = "digest";

    public static final String SIGNED_DIGEST_FILE = "digest_file";

    public static final String ROW_DATA_FILE = "row_data_file";

    /**
     * The option built from this is named row_indexes_file.
     */
    public static final String SIGNED_ROW_INDEXES_FILE = "row_indexes_file";

    //Common for GET Bytes for Row Hash/Signature
    public static final String   Data_Format_Hash             = "data_format";
    /**
     * df is the abbreviation of data_format_hash, an Integer option that defaults to 1.
     */
    public static final String   Data_Format_Hash_S           = "df";

    /**
     * Name of signature_type, whose default comes from SIGNATURE_TYPE_DEFAULT.
     */
    public static final String SIGNATURE_TYPE = "type";

    //Sign Row
    public static final String DELEGATE            = "delegate";
    /**
     * The user_chain option built from these two names is added only to the GET_BYTES_FOR_ROW_HASH
     * subcommand.
     */
    public static final String USER_CHAIN          = "user_chain";
    /**
     * Its option defaults to EMPTY_STRING.
     */
    public static final String USER_CHAIN_S        = "uchain";

    //Certificate
    public static final String ADD_CERTIFICATE      = "ADD";
    /**
     * Subcommand names are upper-case, while their _S forms are lower-case.
     */
    public static final String ADD_CERTIFICATE_S    = "add";

    public static final String DROP_CERTIFICATE     = "DROP";
    public static final String DROP_CERTIFICATE_S   = "drop";

    public static final String LS_CERTIFICATE       = "LIST";
    /**
     * ls is the only certificate short form that certType passes to abbrevs, on its LIST subtype.
     */
    public static final String LS_CERTIFICATE_S     = "ls";

    //Table Operations
    public static final String DEL_EXP_ROWS     = "DELETE_EXPIRED_ROWS";
    /**
     * del serves as the abbreviation in both the immutable and blockchain DELETE_EXPIRED_ROWS
     * subtypes.
     */
    public static final String DEL_EXP_ROWS_S   = "del";

    /**
     * Neither VERIFY_ROWS nor GET_BYTES_FOR_ROW_HASH has a short form declared.
     */
    public static final String VERIFY_ROWS     = "VERIFY_ROWS";

    public static final String GET_BYTES_FOR_ROW_HASH     = "GET_BYTES_FOR_ROW_HASH";

    /**
     * sign is the abbreviation given to the SIGN_ROW subtype.
     */
    public static final String SIGN_ROW     = "SIGN_ROW";
    public static final String SIGN_ROW_S   = "sign";

    /**
     * VERIFY_TABLE is the only blockchain subcommand whose type adds no table name option.
     */
    public static final String VERIFY_TABLE     = "VERIFY_TABLE";

    public static final String GET_SIGNED_DIGEST     = "GET_SIGNED_DIGEST";

    /**
     * The longest subcommand name here; no short form is declared for it.
     */
    public static final String GET_SIGNED_DIGEST_FOR_SELECTED_ROWS     = "GET_SIGNED_DIGEST_FOR_SELECTED_ROWS";

    public static final String GET_BYTES_FOR_ROW_SIGNATURE     = "GET_BYTES_FOR_ROW_SIGNATURE";

    /**
     * Shared by deleted_rows_count and verified_rows_count, which differ only in their Symbol and
     * help id.
     */
    public static final String ROWCOUNT = "rowcount";

    public static final String ROW_DATA_BYTES = "row_data_bytes";
    /**
     * The abbreviations rowDataBytes and signedBytes are camel case, unlike the snake_case long
     * names.
     */
    public static final String ROW_DATA_BYTES_S = "rowDataBytes";

    public static final String SIGNED_BYTES = "signed_bytes";
    public static final String SIGNED_BYTES_S = "signedBytes";

    /**
     * Ids passed to Factory.option and Factory.type; the enum is package-private, so only this
     * package can name them. Some ids are reused: IDTableNameReq keys both table name options, and
     * IDDeleteExpiredRows keys the DELETE_EXPIRED_ROWS subtype in both the immutable and
     * blockchain trees. Ids ending in Req set a required variant apart from an optional option of
     * the same name, as IDCertGuidReq does for IDCertGuid.
     */
    enum Symbol implements Id{ IDCertFile, IDCertGuid, IDCertGuidReq, IDTableNameReq, IDInstanceIdReq, IDChainIdReq,
        IDSequenceId, IDAlgorithm, IDBeforeTimestamp, IDLowTimestamp, IDHighTimestamp, IDPdbGuid, IDInstanceId,
        IDChainId, IDRowHash, IDSkipUserSignature, IDSkipDelegateSignature, IDSkipCountersignature, IDSignedDigestAlgorithm, IDChainName, IDRowSelector, IDRowSelectorFile, IDSignedBytesFile,
        IDSignedDigest, IDSignedDigestFile, IDRowDataFile, IDSignedRowIndexFile, IDSignature, IDSignatureFile, IDSchema, IDDataFormatHash, IDEndBytesFile,
        IDBeginBytesFile, IDSignatureType, IDDelegateFlag, IDDeletedRowsCount, IDVerifiedRowsCount, IDCERTIFICATE, IDBLOCKCHAINTABLE, IDIMMUTABLETABLE,
        IDAddCertificate, IDDropCertificate, IDListCertificate, IDDeleteExpiredRows, IDVerifyRows, IDGetBytesForRowhash,
        IDGetSignedDigest, IDSignRow, IDVerifyTableBlockchain, IDGetBytesForRowSignature, IDRowDataBytes, IDSignedBytes
    }

    /**
     * Each builder call sets one attribute and build() produces the Option. This is the required
     * file option, and it is paired with the optional cert_guid only in the ADD subtype.
     */
    public static final Option<Object> cert_file_req = Factory.option(Symbol.IDCertFile)
                                            .name(CERTFILE)
                                            .dataType(String.class)
                                            .helpId("cert_file")
                                            .abbrevs(CERTFILE_S)
                                            .required()
                                            .build();

    /**
     * Optional form with no default, added to ADD and GET_SIGNED_DIGEST.
     */
    public static final Option<Object> cert_guid = Factory.option(Symbol.IDCertGuid)
                                            .name(CERT_GUID)
                                            .abbrevs(CERT_GUID_S)
                                            .dataType(String.class)
                                            .helpId("cert_guid")
                                            .build();

    /**
     * Same name, abbreviation, type and help id as cert_guid, but built with required(), for DROP
     * and SIGN_ROW.
     */
    public static final Option<Object> cert_guid_req = Factory.option(Symbol.IDCertGuidReq)
                                            .name(CERT_GUID)
                                            .abbrevs(CERT_GUID_S)
                                            .dataType(String.class)
                                            .helpId("cert_guid")
                                            .required()
                                            .build();

    /**
     * Added only to immutableType; it shares its id, name and abbreviation with
     * tableName_blockchain_req, and only the help id differs.
     */
    public static final Option<Object> tableName_immutable_req = Factory.option(Symbol.IDTableNameReq)
                                            .name(TABLE_NAME)
                                            .abbrevs(TABLE_NAME_S)
                                            .dataType(String.class)
                                            .helpId("table_name_IMMUTABLE")
                                            .required()
                                            .build();

    /**
     * Added to every blockchain subtype except VERIFY_TABLE.
     */
    public static final Option<Object> tableName_blockchain_req = Factory.option(Symbol.IDTableNameReq)
                                            .name(TABLE_NAME)
                                            .abbrevs(TABLE_NAME_S)
                                            .dataType(String.class)
                                            .helpId("table_name_BLOCKCHAIN")
                                            .required()
                                            .build();

    /**
     * Required counterpart of instance_id, used by GET_BYTES_FOR_ROW_HASH, SIGN_ROW and
     * GET_BYTES_FOR_ROW_SIGNATURE.
     */
    public static final Option<Object> instance_id_req = Factory.option(Symbol.IDInstanceIdReq)
                                            .name(INSTANCE_ID)
                                            .abbrevs(INSTANCE_ID_S)
                                            .dataType(String.class)
                                            .helpId("instance_id_REQ")
                                            .required()
                                            .build();

    /**
     * Required counterpart of chain_id, used by the same three subtypes as instance_id_req.
     */
    public static final Option<Object> chain_id_req = Factory.option(Symbol.IDChainIdReq)
                                            .name(CHAIN_ID)
                                            .abbrevs(CHAIN_ID_S)
                                            .dataType(String.class)
                                            .helpId("chain_id_REQ")
                                            .required()
                                            .build();

    /**
     * Its id, IDSequenceId, has no Req suffix even though the option is required; it is the only
     * option built from SEQUENCE_ID.
     */
    public static final Option<Object> sequence_id_req = Factory.option(Symbol.IDSequenceId)
                                            .name(SEQUENCE_ID)
                                            .abbrevs(SEQUENCE_ID_S)
                                            .dataType(String.class)
                                            .helpId("sequence_id")
                                            .required()
                                            .build();

    /**
     * Required algorithm for SIGN_ROW, with no default; compare signed_digest_algorithm, which
     * reuses this name and abbreviation.
     */
    public static final Option<Object> algorithm_req = Factory.option(Symbol.IDAlgorithm)
                                            .name(ALGORITHM)
                                            .abbrevs(ALGORITHM_S)
                                            .dataType(String.class)
                                            .helpId("algorithm")
                                            .required()
                                            .build();

    /**
     * Declared as a String, so the timestamp is held as text and not parsed into a date type here;
     * both DELETE_EXPIRED_ROWS subtypes share this one instance.
     */
    public static final Option<Object> beforeTimestamp = Factory.option(Symbol.IDBeforeTimestamp)
                                            .name(BEFORE_TIMESTAMP)
                                            .abbrevs(BEFORE_TIMESTAMP_S)
                                            .dataType(String.class)
                                            .helpId("before_timestamp")
                                            .defaultValue(EMPTY_STRING)
                                            .build();

    /**
     * Lower time bound of VERIFY_ROWS; like high_timestamp, it defaults to EMPTY_STRING.
     */
    public static final Option<Object> low_timestamp = Factory.option(Symbol.IDLowTimestamp)
                                            .name(LOW_TIMESTAMP)
                                            .abbrevs(LOW_TIMESTAMP_S)
                                            .dataType(String.class)
                                            .helpId("low_timestamp")
                                            .defaultValue(EMPTY_STRING)
                                            .build();

    /**
     * Upper time bound of VERIFY_ROWS.
     */
    public static final Option<Object> high_timestamp = Factory.option(Symbol.IDHighTimestamp)
                                            .name(HIGH_TIMESTAMP)
                                            .abbrevs(HIGH_TIMESTAMP_S)
                                            .dataType(String.class)
                                            .helpId("high_timestamp")
                                            .defaultValue(EMPTY_STRING)
                                            .build();

    /**
     * Has no abbreviation; it is added to VERIFY_ROWS, GET_BYTES_FOR_ROW_HASH and
     * GET_BYTES_FOR_ROW_SIGNATURE.
     */
    public static final Option<Object> pdb_guid = Factory.option(Symbol.IDPdbGuid)
                                            .name(PDB_GUID)
                                            .dataType(String.class)
                                            .helpId("pdb_guid")
                                            .defaultValue(EMPTY_STRING)
                                            .build();

    /**
     * Optional, with neither a default nor a required mark; it is used only in VERIFY_ROWS.
     */
    public static final Option<Object> instance_id = Factory.option(Symbol.IDInstanceId)
                                            .name(INSTANCE_ID)
                                            .abbrevs(INSTANCE_ID_S)
                                            .dataType(String.class)
                                            .helpId("instance_id")
                                            .build();

    /**
     * Optional counterpart of chain_id_req, used only in VERIFY_ROWS.
     */
    public static final Option<Object> chain_id = Factory.option(Symbol.IDChainId)
                                            .name(CHAIN_ID)
                                            .abbrevs(CHAIN_ID_S)
                                            .dataType(String.class)
                                            .helpId("chain_id")
                                            .build();

    /**
     * Added only to SIGN_ROW, alongside signature and signature_file.
     */
    public static final Option<Object> row_hash = Factory.option(Symbol.IDRowHash)
                                            .name(ROW_HASH)
                                            .dataType(String.class)
                                            .helpId("row_hash")
                                            .defaultValue(EMPTY_STRING)
                                            .build();

    /**
     * Boolean flag whose default is !SIGNATURE_VERIFY_USER_DEFAULT, which is false.
     */
    public static final Option<Object> skip_user_signature = Factory.option(Symbol.IDSkipUserSignature)
                                            .name(SKIP_USER_SIGNATURE)
                                            .abbrevs(SKIP_USER_SIGNATURE_S)
                                            .dataType(Boolean.class)
                                            .helpId("skip_user_signature")
                                            .defaultValue(!SIGNATURE_VERIFY_USER_DEFAULT)
                                            .flag()
                                            .build();

    /**
     * Same pattern as skip_user_signature, taking its default from the delegate verify setting.
     */
    public static final Option<Object> skip_delegate_signature = Factory.option(Symbol.IDSkipDelegateSignature)
                                            .name(SKIP_DELEGATE_SIGNATURE)
                                            .abbrevs(SKIP_DELEGATE_SIGNATURE_S)
                                            .dataType(Boolean.class)
                                            .helpId("skip_delegate_signature")
                                            .defaultValue(!SIGNATURE_VERIFY_DELEGATE_DEFAULT)
                                            .flag()
                                            .build();

    /**
     * Same pattern, taking its default from the countersignature verify setting; all three skip
     * flags live only in VERIFY_ROWS.
     */
    public static final Option<Object> skip_countersignature = Factory.option(Symbol.IDSkipCountersignature)
                                            .name(SKIP_COUNTERSIGNATURE)
                                            .abbrevs(SKIP_COUNTERSIGNATURE_S)
                                            .dataType(Boolean.class)
                                            .helpId("skip_countersignature")
                                            .defaultValue(!SIGNATURE_VERIFY_COUNTERSIGNATURE_DEFAULT)
                                            .flag()
                                            .build();

    /**
     * Reuses the ALGORITHM name and algo abbreviation of algorithm_req, but is optional with a
     * PL/SQL-name default. The two never meet in one subtype: this option is in GET_SIGNED_DIGEST
     * and algorithm_req is in SIGN_ROW.
     */
    public static final Option<Object> signed_digest_algorithm = Factory.option(Symbol.IDSignedDigestAlgorithm)
                                            .name(ALGORITHM)
                                            .abbrevs(ALGORITHM_S)
                                            .dataType(String.class)
                                            .helpId("SIGNED_DIGEST_ALGORITHM")
                                            .defaultValue(SIGNED_ALGORITHM_DEFAULT)
                                            .build();

    /**
     * Keyed by IDChainName, not by any chain id symbol, so it stays distinct from chain_id and
     * chain_id_req.
     */
    public static final Option<Object> user_chain = Factory.option(Symbol.IDChainName)
                                            .name(USER_CHAIN)
                                            .abbrevs(USER_CHAIN_S)
                                            .dataType(String.class)
                                            .helpId("user_chain")
                                            .defaultValue(EMPTY_STRING)
                                            .build();

    /**
     * row_selector and row_selector_file are both optional in GET_SIGNED_DIGEST, and neither has a
     * default or a required mark.
     */
    public static final Option<Object> row_selector = Factory.option(Symbol.IDRowSelector)
                                            .name(ROW_SELECTOR)
                                            .dataType(String.class)
                                            .helpId("ROW_SELECTOR")
                                            .build();

    public static final Option<Object> row_selector_file = Factory.option(Symbol.IDRowSelectorFile)
                                            .name(ROW_SELECTOR_FILE)
                                            .dataType(String.class)
                                            .helpId("ROW_SELECTOR_FILE")
                                            .build();

    /**
     * This and the following digest, row data and index file options carry no default and are all
     * added to GET_SIGNED_DIGEST.
     */
    public static final Option<Object> signed_bytes_file = Factory.option(Symbol.IDSignedBytesFile)
                                            .name(SIGNED_BYTES_FILE)
                                            .dataType(String.class)
                                            .helpId("SIGNED_BYTES_FILE")
                                            .build();

    public static final Option<Object> signed_digest = Factory.option(Symbol.IDSignedDigest)
                                            .name(SIGNED_DIGEST)
                                            .dataType(String.class)
                                            .helpId("SIGNED_DIGEST")
                                            .build();

    public static final Option<Object> signed_digest_file = Factory.option(Symbol.IDSignedDigestFile)
                                            .name(SIGNED_DIGEST_FILE)
                                            .dataType(String.class)
                                            .helpId("SIGNED_DIGEST_FILE")
                                            .build();

    /**
     * Also added to GET_BYTES_FOR_ROW_HASH and GET_BYTES_FOR_ROW_SIGNATURE, so this single
     * instance is shared by three subtypes.
     */
    public static final Option<Object> row_data_file = Factory.option(Symbol.IDRowDataFile)
                                            .name(ROW_DATA_FILE)
                                            .dataType(String.class)
                                            .helpId("row_data_file")
                                            .build();

    public static final Option<Object> signed_row_index_file = Factory.option(Symbol.IDSignedRowIndexFile)
                                            .name(SIGNED_ROW_INDEXES_FILE)
                                            .dataType(String.class)
                                            .helpId("SIGNED_ROW_INDEXES_FILE")
                                            .build();

    /**
     * Built without dataType and with helpId() taking no argument, unlike the options above; its
     * default is EMPTY_STRING.
     */
    public static final Option<Object> signed_bytes = Factory.option(Symbol.IDSignedBytes)
                                            .name(SIGNED_BYTES)
                                            .abbrevs(SIGNED_BYTES_S)
                                            .defaultValue(EMPTY_STRING)
                                            .helpId()
                                            .build();

    /**
     * Same shape as signed_bytes; it is added to GET_BYTES_FOR_ROW_HASH and GET_SIGNED_DIGEST.
     */
    public static final Option<Object> row_data_bytes = Factory.option(Symbol.IDRowDataBytes)
                                            .name(ROW_DATA_BYTES)
                                            .abbrevs(ROW_DATA_BYTES_S)
                                            .defaultValue(EMPTY_STRING)
                                            .helpId()
                                            .build();

    /**
     * A signature given inline in SIGN_ROW; signature_file is the file-based sibling, and both
     * default to EMPTY_STRING.
     */
    public static final Option<Object> signature = Factory.option(Symbol.IDSignature)
                                            .name(SIGNATURE)
                                            .abbrevs(SIGNATURE_S)
                                            .dataType(String.class)
                                            .helpId("signature")
                                            .defaultValue(EMPTY_STRING)
                                            .build();

    public static final Option<Object> signature_file = Factory.option(Symbol.IDSignatureFile)
                                            .name(SIGNATURE_FILE)
                                            .dataType(String.class)
                                            .helpId("signature_file")
                                            .defaultValue(EMPTY_STRING)
                                            .build();

    /**
     * Built with only a name, data type and help id; there is no abbreviation or default.
     */
    public static final Option<Object> schema = Factory.option(Symbol.IDSchema)
                                            .name(SCHEMA)
                                            .dataType(String.class)
                                            .helpId("schema")
                                            .build();

    /**
     * Integer typed, with a default of 1 from DATA_FORMAT_HASH_DEFAULT_VALUE; it is shared by
     * GET_BYTES_FOR_ROW_HASH and GET_BYTES_FOR_ROW_SIGNATURE.
     */
    public static final Option<Object> data_format_hash = Factory.option(Symbol.IDDataFormatHash)
                                            .name(Data_Format_Hash)
                                            .abbrevs(Data_Format_Hash_S)
                                            .dataType(Integer.class)
                                            .helpId("data_format")
                                            .defaultValue(DATA_FORMAT_HASH_DEFAULT_VALUE)
                                            .build();

    /**
     * Required, like begin_bytes_file, and both are used only in VERIFY_TABLE.
     */
    public static final Option<Object> end_bytes_file = Factory.option(Symbol.IDEndBytesFile)
                                            .name(END_BYTES_FILE)
                                            .dataType(String.class)
                                            .helpId("end_bytes_file")
                                            .required()
                                            .build();

    public static final Option<Object> begin_bytes_file = Factory.option(Symbol.IDBeginBytesFile)
                                            .name(BEGIN_BYTES_FILE)
                                            .dataType(String.class)
                                            .helpId("begin_bytes_file")
                                            .required()
                                            .build();

    /**
     * The default USER comes from the Object-typed SIGNATURE_TYPE_DEFAULT; the option is used only
     * in GET_BYTES_FOR_ROW_SIGNATURE.
     */
    public static final Option<Object> signature_type = Factory.option(Symbol.IDSignatureType)
                                            .name(SIGNATURE_TYPE)
                                            .defaultValue(SIGNATURE_TYPE_DEFAULT)
                                            .dataType(String.class)
                                            .helpId("SIGNATURE_TYPE")
                                            .build();

    /**
     * Boolean flag defaulting to DELEGATE_DEFAULT (false), added only to SIGN_ROW.
     */
    public static final Option<Object> delegate_flag = Factory.option(Symbol.IDDelegateFlag)
                                            .name(DELEGATE)
                                            .dataType(Boolean.class)
                                            .helpId("delegate")
                                            .defaultValue(DELEGATE_DEFAULT)
                                            .flag()
                                            .build();

    /**
     * Shares the name rowcount with verified_rows_count; it is added to both DELETE_EXPIRED_ROWS
     * subtypes.
     */
    public static final Option<Object> deleted_rows_count = Factory.option(Symbol.IDDeletedRowsCount)
                                            .name(ROWCOUNT)
                                            .dataType(String.class)
                                            .helpId("DELETED_ROWS_COUNT")
                                            .build();
    /**
     * Added to VERIFY_ROWS and VERIFY_TABLE.
     */
    public static final Option<Object> verified_rows_count = Factory.option(Symbol.IDVerifiedRowsCount)
                                            .name(ROWCOUNT)
                                            .dataType(String.class)
                                            .helpId("VERIFIED_ROWS_COUNT")
                                            .build();

    /**
     * Root type marked with base(), with three subtypes. ADD requires cert_file and takes an
     * optional cert_guid, DROP requires cert_guid, and LIST takes no options, with the
     * abbreviation ls. Each nested Factory.type(...).build() finishes a subtype before add
     * attaches it to the root.
     */
    public static final Type certType = Factory.type(Symbol.IDCERTIFICATE)
                                        .name("certificate")
                                        .helpId("CERTIFICATE")
                                        .base()
                                        .add(Factory.type(Symbol.IDAddCertificate)
                                            .name(ADD_CERTIFICATE)
                                            .helpId("ADD")
                                            .add(cert_file_req)
                                            .add(cert_guid)
                                            .build())
                                        .add(Factory.type(Symbol.IDDropCertificate)
                                            .name(DROP_CERTIFICATE)
                                            .helpId("DROP")
                                            .add(cert_guid_req)
                                            .build())
                                        .add(Factory.type(Symbol.IDListCertificate)
                                            .name(LS_CERTIFICATE)
                                            .helpId("LIST")
                                            .abbrevs(LS_CERTIFICATE_S)
                                            .build())
                                        .build();

    /**
     * Root type with the abbreviation im and a single DELETE_EXPIRED_ROWS subtype. The subtype
     * requires the immutable table name and takes the optional before timestamp and row count.
     */
    public static final Type immutableType = Factory.type(Symbol.IDIMMUTABLETABLE)
                                        .name("immutable_table")
                                        .helpId("IMMUTABLE_TABLE")
                                        .abbrevs("im")
                                        .base()
                                        .add(Factory.type(Symbol.IDDeleteExpiredRows)
                                            .name(DEL_EXP_ROWS)
                                            .helpId("DELETE_EXPIRED_ROWS_IMMUTABLE")
                                            .abbrevs(DEL_EXP_ROWS_S)
                                            .add(tableName_immutable_req)
                                            .add(beforeTimestamp)
                                            .add(deleted_rows_count)
                                            .build())
                                        .build();

    /**
     * Root type with the abbreviation bl and seven subtypes. Every subtype but VERIFY_TABLE
     * requires the blockchain table name. GET_BYTES_FOR_ROW_HASH, SIGN_ROW and
     * GET_BYTES_FOR_ROW_SIGNATURE also require instance, chain and sequence ids, and VERIFY_TABLE
     * instead requires begin and end byte files. The same Option instances are added to several
     * subtypes rather than rebuilt for each.
     */
    public static final Type blockchainType = Factory.type(Symbol.IDBLOCKCHAINTABLE)
                                            .name("blockchain_table")
                                            .helpId("BLOCKCHAIN_TABLE")
                                            .abbrevs("bl")
                                            .base()
                                            .add(Factory.type(Symbol.IDDeleteExpiredRows)
                                                .name(DEL_EXP_ROWS)
                                                .helpId("DELETE_EXPIRED_ROWS_BLOCKCHAIN")
                                                .abbrevs(DEL_EXP_ROWS_S)
                                                .add(tableName_blockchain_req)
                                                .add(beforeTimestamp)
                                                .add(deleted_rows_count)
                                                .build())
                                            .add(Factory.type(Symbol.IDVerifyRows)
                                                .name(VERIFY_ROWS)
                                                .helpId("VERIFY_ROWS")
                                                .add(tableName_blockchain_req)
                                                .add(low_timestamp)
                                                .add(high_timestamp)
                                                .add(instance_id)
                                                .add(chain_id)
                                                .add(verified_rows_count)
                                                .add(skip_user_signature)
                                                .add(skip_delegate_signature)
                                                .add(skip_countersignature)
                                                .add(pdb_guid)
                                                .build())
                                            .add(Factory.type(Symbol.IDGetBytesForRowhash)
                                                .name(GET_BYTES_FOR_ROW_HASH)
                                                .helpId("GET_BYTES_FOR_ROW_HASH")
                                                .add(tableName_blockchain_req)
                                                .add(instance_id_req)
                                                .add(chain_id_req)
                                                .add(sequence_id_req)
                                                .add(data_format_hash)
                                                .add(row_data_bytes)
                                                .add(row_data_file)
                                                .add(user_chain)
                                                .add(pdb_guid)
                                                .build())
                                            .add(Factory.type(Symbol.IDGetSignedDigest)
                                                .name(GET_SIGNED_DIGEST)
                                                .helpId("GET_SIGNED_DIGEST")
                                                .add(tableName_blockchain_req)
                                                .add(row_selector)
                                                .add(row_selector_file)
                                                .add(signed_bytes)
                                                .add(row_data_bytes)
                                                .add(signed_bytes_file)
                                                .add(signed_digest)
                                                .add(signed_digest_file)
                                                .add(row_data_file)
                                                .add(signed_row_index_file)
                                                .add(cert_guid)
                                                .add(signed_digest_algorithm)
                                                .build())
                                            .add(Factory.type(Symbol.IDSignRow)
                                                .name(SIGN_ROW)
                                                .helpId("SIGN_ROW")
                                                .abbrevs(SIGN_ROW_S)
                                                .add(tableName_blockchain_req)
                                                .add(instance_id_req)
                                                .add(chain_id_req)
                                                .add(sequence_id_req)
                                                .add(row_hash)
                                                .add(signature)
                                                .add(signature_file)
                                                .add(cert_guid_req)
                                                .add(algorithm_req)
                                                .add(delegate_flag)
                                                .build())
                                            .add(Factory.type(Symbol.IDVerifyTableBlockchain)
                                                .name(VERIFY_TABLE)
                                                .helpId("VERIFY_TABLE")
                                                .add(end_bytes_file)
                                                .add(begin_bytes_file)
                                                .add(verified_rows_count)
                                                .build())
                                            .add(Factory.type(Symbol.IDGetBytesForRowSignature)
                                                .name(GET_BYTES_FOR_ROW_SIGNATURE)
                                                .helpId("GET_BYTES_FOR_ROW_SIGNATURE")
                                                .add(tableName_blockchain_req)
                                                .add(instance_id_req)
                                                .add(chain_id_req)
                                                .add(sequence_id_req)
                                                .add(data_format_hash)
                                                .add(row_data_file)
                                                .add(pdb_guid)
                                                .add(signature_type)
                                                .build())
                                            .build();
}
