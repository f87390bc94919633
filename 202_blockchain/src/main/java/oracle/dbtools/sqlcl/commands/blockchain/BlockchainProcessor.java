/*
 * Runs the blockchain table commands against the connected database: verifying rows or a whole
 * table, fetching the bytes behind a row hash or row signature, fetching a signed digest, and
 * signing a row. Each command method gathers its options into an ordered bind map through
 * collectOptionValue and rejects options that database major versions below 23 cannot accept. It
 * then loads the statement text by key from the blockchainQueries.xml resource and uses
 * String.format to splice in values that are not bound. Most methods run the call under
 * LockManager, binding the map's values in order and reading out parameters registered right after
 * them; signRow runs through DBUtil instead. Results go to the console, to files, or into existing
 * variables of the session's variable map. The static booleanBinds, outputBinds and
 * isSelectorPresent are shared across calls, and the methods that format from booleanBinds clear
 * it afterwards.
 */
package oracle.dbtools.sqlcl.commands.blockchain;

import static oracle.dbtools.sqlcl.commands.blockchain.BICStubs.*;

import java.io.IOException;
import java.io.StringWriter;
import java.sql.Array;
import java.sql.Blob;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

import javax.json.Json;
import javax.json.JsonArrayBuilder;
import javax.json.JsonWriter;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.db.LockManager;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Id;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;
import oracle.dbtools.raptor.query.Bind;
import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleType;
import oracle.sql.ARRAY;
import oracle.sql.NUMBER;
import oracle.sql.RAW;
import oracle.sql.STRUCT;

/**
 * 
 * Blockchain Processing Class
 *
 */
public class BlockchainProcessor {

    /**
     * Quotes a value as a SQL string literal by doubling each embedded single quote and wrapping
     * the result in single quotes, so it can be spliced into statement text. For example O'Brien
     * becomes 'O''Brien', and an empty string becomes ''.
     */
    private static String toSqlLiteral(String value) {
        return "'" + value.replace("'", "''") + "'";
    }

    /**
     * Verifies rows of a blockchain table, optionally limited by timestamps, instance and chain,
     * and reports how many rows were verified. It also stores the count in a bind variable when
     * verified_rows_count names one. The skip options are not bound; their negated values are
     * formatted into the statement text, and below version 23 only the user signature flag is
     * accepted. The call runs only if LockManager grants the lock; otherwise the method returns
     * without output.
     */
    public static void verifyRows(BICModel model, ParsedCommand parsedCommand) throws BICException, SQLException {
        LinkedHashMap<Id, Object> binds = new LinkedHashMap<Id, Object>();
        LinkedHashSet<Id> InVar = new LinkedHashSet<Id>();
        LinkedHashSet<Id> OutVar = new LinkedHashSet<Id>();

        InVar.add(BICOptions.tableName_blockchain_req.getId());
        InVar.add(BICOptions.low_timestamp.getId());
        InVar.add(BICOptions.high_timestamp.getId());
        InVar.add(BICOptions.instance_id.getId());
        InVar.add(BICOptions.chain_id.getId());
        // verified_rows_count is collected as an output option rather than an input, because the
        // count comes back through an out parameter registered after all input binds.
        OutVar.add(BICOptions.verified_rows_count.getId());
        InVar.add(BICOptions.skip_user_signature.getId());
        InVar.add(BICOptions.skip_delegate_signature.getId());
        InVar.add(BICOptions.skip_countersignature.getId());
        InVar.add(BICOptions.pdb_guid.getId());

        binds = collectOptionValue(model, parsedCommand, binds, InVar, OutVar);
        // booleanBinds is shared static state; clearing it here means only the flags put below
        // feed the statement's format placeholders.
        booleanBinds.clear();
        // The statement text is loaded by key from the query resource; it may come back null,
        // which is why the formatting below is guarded.
        String query = getQuery("VERIFY_ROWS", model.getConnection(),
                "oracle/dbtools/sqlcl/commands/blockchain/blockchainQueries.xml");

        // On version 23 and later a non-empty pdb_guid hex string is converted to RAW so it binds
        // as binary; an empty value stays the empty string.
        if (model.getDbMajorVersion() >= 23) {
            if (!binds.get(BICOptions.pdb_guid.getId()).equals("")) {
                binds.put(BICOptions.pdb_guid.getId(), hexToRaw((String) binds.get(BICOptions.pdb_guid.getId())));
            }
            // Each skip flag is stored negated: an option value equal to the string true puts the
            // text false into the statement, and anything else, including false, puts true.
            if (parsedCommand.getOptionValue(BICOptions.skip_user_signature.getId())
                    .equals(Boolean.TRUE.toString())) {
                booleanBinds.put(BICOptions.skip_user_signature.getId(), Boolean.FALSE.toString());
            } else {
                booleanBinds.put(BICOptions.skip_user_signature.getId(), Boolean.TRUE.toString());
            }
            if (parsedCommand.getOptionValue(BICOptions.skip_delegate_signature.getId())
                    .equals(Boolean.TRUE.toString())) {
                booleanBinds.put(BICOptions.skip_delegate_signature.getId(), Boolean.FALSE.toString());
            } else {
                booleanBinds.put(BICOptions.skip_delegate_signature.getId(), Boolean.TRUE.toString());
            }
            if (parsedCommand.getOptionValue(BICOptions.skip_countersignature.getId())
                    .equals(Boolean.TRUE.toString())) {
                booleanBinds.put(BICOptions.skip_countersignature.getId(), Boolean.FALSE.toString());
            } else {
                booleanBinds.put(BICOptions.skip_countersignature.getId(), Boolean.TRUE.toString());
            }
        } else {
            // Below version 23 the statement takes no pdb_guid and no delegate or countersignature
            // flags. Any of these that is set raises UNSUPPORTED_OPTION, checked in this order,
            // and only the first one found is reported.
            if (!binds.get(BICOptions.pdb_guid.getId()).equals("")) {
                throw new BICException(String.format(Messages.getString("BICEXP.UNSUPPORTED_OPTION"),
                        BICOptions.pdb_guid.getName(), model.getCommand().getSql().toLowerCase(),
                        model.getDbVersion()));
            } else if (parsedCommand.getOptionValue(BICOptions.skip_delegate_signature.getId())
                    .equals(Boolean.TRUE.toString())) {
                throw new BICException(String.format(Messages.getString("BICEXP.UNSUPPORTED_OPTION"),
                        BICOptions.skip_delegate_signature.getName(), model.getCommand().getSql().toLowerCase(),
                        model.getDbVersion()));
            } else if (parsedCommand.getOptionValue(BICOptions.skip_countersignature.getId())
                    .equals(Boolean.TRUE.toString())) {
                throw new BICException(String.format(Messages.getString("BICEXP.UNSUPPORTED_OPTION"),
                        BICOptions.skip_countersignature.getName(), model.getCommand().getSql().toLowerCase(),
                        model.getDbVersion()));
            } else {
                booleanBinds.remove(BICOptions.skip_delegate_signature.getId());
                booleanBinds.remove(BICOptions.skip_countersignature.getId());
                // Removing pdb_guid keeps the bound values in line with the older statement's
                // inputs, and the out parameter position n+1 follows the smaller map.
                binds.remove(BICOptions.pdb_guid.getId());
                if (parsedCommand.getOptionValue(BICOptions.skip_user_signature.getId())
                        .equals(Boolean.TRUE.toString())) {
                    booleanBinds.put(BICOptions.skip_user_signature.getId(), Boolean.FALSE.toString());
                } else {
                    booleanBinds.put(BICOptions.skip_user_signature.getId(), Boolean.TRUE.toString());
                }
            }
        }

        if (query != null) {
            // The flag strings fill the statement's format placeholders in booleanBinds' iteration
            // order: three values on version 23 and later, a single one below.
            query = String.format(query, new ArrayList<>(booleanBinds.values()).toArray());
        }
        // Cleared again so these flags do not reach the next command that reads the shared map.
        booleanBinds.clear();
        // The output name must be written as :name. In outputBinds a leading colon is stripped, so
        // later lookups use the bare name, and a name without the colon is rejected.
        if (parsedCommand.getOptionValue(BICOptions.verified_rows_count.getId()) != null) {
            if (outputBinds.get(BICOptions.verified_rows_count.getId()) != null
                    && outputBinds.get(BICOptions.verified_rows_count.getId()).startsWith(":")) {
                outputBinds.put(BICOptions.verified_rows_count.getId(),
                        outputBinds.get(BICOptions.verified_rows_count.getId()).substring(1));
            } else if (outputBinds.get(BICOptions.verified_rows_count.getId()) != null
                    && !(outputBinds.get(BICOptions.verified_rows_count.getId()).startsWith(":"))) {
                throw new BICException(String.format(Messages.getString("BICEXP.INVALID_BIND_VARIABLE"),
                        parsedCommand.getOptionValue(BICOptions.verified_rows_count.getId()).toString(),
                        BICOptions.verified_rows_count.getName()));
            }
            // The variable must already exist: the option text minus its first character is
            // upper-cased, so for :cnt the variable map is checked for CNT, the same key used when
            // the result is stored.
            if (model.getContext().getVarMap()
                    .containsKey(parsedCommand.getOptionValue(BICOptions.verified_rows_count.getId()).toString()
                            .substring(1).toUpperCase()) == false) {
                throw new BICException(String.format(Messages.getString("BICEXP.INVALID_BIND_VARIABLE"),
                        parsedCommand.getOptionValue(BICOptions.verified_rows_count.getId()).toString(),
                        BICOptions.verified_rows_count.getName()));
            }
        }

        OracleCallableStatement returnStatement = null;
        // If LockManager.lock returns false, nothing is prepared, run or printed and the method
        // returns normally.
        if (LockManager.lock(model.getConnection())) {
            try {
                returnStatement = (OracleCallableStatement) model.getConnection().prepareCall(query);
                // The map's values go to bind as a list in iteration order, and the count is
                // registered right after them at position n+1; five inputs, for example, put the
                // count at position 6.
                returnStatement = (OracleCallableStatement) bind(model, returnStatement,
                        new ArrayList<Object>((binds.values())));
                returnStatement.registerOutParameter(binds.size() + 1, OracleType.NUMBER);
                returnStatement.executeUpdate();
                NUMBER num_of_rows_verified = returnStatement.getNUMBER(binds.size() + 1);
                model.getContext().writeln("Command executed successfully.");
                model.getContext()
                        .writeln("Verified " + num_of_rows_verified.stringValue() + " rows from '"
                                + binds.get(BICOptions.schema.getId()) + "."
                                + binds.get(BICOptions.tableName_blockchain_req.getId()) + "' table.");
                // Reached only after the name was validated above, so the Bind exists; its value
                // is set to the count's string form and stored back under the upper-cased name.
                if (outputBinds.get(BICOptions.verified_rows_count.getId()) != null) {
                    Bind rows_verified = model.getContext().getVarMap()
                            .get(outputBinds.get(BICOptions.verified_rows_count.getId()).toUpperCase());
                    rows_verified.setValue(num_of_rows_verified.stringValue());
                    model.getContext().getVarMap()
                            .put(outputBinds.get(BICOptions.verified_rows_count.getId()).toUpperCase(), rows_verified);
                }
            } catch (SQLException e) {
                // Database errors are rethrown as BICException carrying the same message text.
                throw new BICException(String.format(e.getMessage()));
            } finally {
                // Closing comes before unlocking. If close fails, the lock is released first and
                // then the error is raised, so each path through finally unlocks exactly once.
                if (returnStatement != null) {
                    try {
                        returnStatement.close();
                    } catch (SQLException e) {
                        LockManager.unlock(model.getConnection());
                        throw new BICException(String.format(e.getMessage()));
                    }
                }
                LockManager.unlock(model.getConnection());
            }
        }
    }

    /**
     * Fetches the bytes the database hashes for one row, identified by instance, chain and
     * sequence id, and writes them to row_data_file when that output is given. user_chain and
     * pdb_guid are bound only on version 23 and later. Earlier versions reject them when set and
     * drop them from the binds. The call runs under the connection lock and returns quietly if the
     * lock is refused.
     */
    public static void getBytForRowHash(BICModel model, ParsedCommand parsedCommand) throws BICException, SQLException {
        LinkedHashMap<Id, Object> binds = new LinkedHashMap<Id, Object>();
        LinkedHashSet<Id> InVar = new LinkedHashSet<Id>();
        LinkedHashSet<Id> OutVar = new LinkedHashSet<Id>();

        InVar.add(BICOptions.tableName_blockchain_req.getId());
        InVar.add(BICOptions.instance_id_req.getId());
        InVar.add(BICOptions.chain_id_req.getId());
        InVar.add(BICOptions.sequence_id_req.getId());
        InVar.add(BICOptions.data_format_hash.getId());
        InVar.add(BICOptions.row_data_bytes.getId());
        OutVar.add(BICOptions.row_data_file.getId());
        InVar.add(BICOptions.user_chain.getId());
        InVar.add(BICOptions.pdb_guid.getId());

        binds = collectOptionValue(model, parsedCommand, binds, InVar, OutVar);
        String query = getQuery("GET_BYTES_FOR_ROW_HASH", model.getConnection(),
                "oracle/dbtools/sqlcl/commands/blockchain/blockchainQueries.xml");

        // pdb_guid arrives as hex text and is converted to RAW only when non-empty; user_chain is
        // bound as collected.
        if (model.getDbMajorVersion() >= 23) {
            if (!binds.get(BICOptions.pdb_guid.getId()).equals("")) {
                binds.put(BICOptions.pdb_guid.getId(), hexToRaw((String) binds.get(BICOptions.pdb_guid.getId())));
            }
        } else {
            if (!binds.get(BICOptions.user_chain.getId()).equals("")) {
                throw new BICException(String.format(Messages.getString("BICEXP.UNSUPPORTED_OPTION"),
                        BICOptions.user_chain.getName(), model.getCommand().getSql().toLowerCase(),
                        model.getDbVersion()));
            } else if (!binds.get(BICOptions.pdb_guid.getId()).equals("")) {
                throw new BICException(String.format(Messages.getString("BICEXP.UNSUPPORTED_OPTION"),
                        BICOptions.pdb_guid.getName(), model.getCommand().getSql().toLowerCase(),
                        model.getDbVersion()));
            } else {
                // Dropping both keys keeps the bound values aligned with the older statement's
                // inputs, which moves the BLOB out parameter to position n+1 of the smaller map.
                binds.remove(BICOptions.user_chain.getId());
                binds.remove(BICOptions.pdb_guid.getId());
            }
        }
        // An empty row_data_bytes option is replaced with a new empty BLOB from the connection, so
        // a BLOB rather than an empty string is bound in that slot.
        if (binds.get(BICOptions.row_data_bytes.getId()).equals("")) {
            binds.put(BICOptions.row_data_bytes.getId(), model.getConnection().createBlob());
        }

        OracleCallableStatement returnStatement = null;
        if (LockManager.lock(model.getConnection())) {
            try {
                returnStatement = (OracleCallableStatement) model.getConnection().prepareCall(query);
                returnStatement = (OracleCallableStatement) bind(model, returnStatement,
                        new ArrayList<Object>((binds.values())));
                // The row bytes come back as a BLOB in the out parameter right after the n inputs.
                returnStatement.registerOutParameter(binds.size() + 1, OracleType.BLOB);
                returnStatement.executeUpdate();
                Blob hashBytes = returnStatement.getBLOB(binds.size() + 1);
                // The whole BLOB is read into memory starting at position 1, the first position in
                // JDBC BLOB indexing; its length is cast to int.
                byte[] bdata = hashBytes.getBytes(1, (int) hashBytes.length());
                String s = new String(bdata);
                model.getContext().writeln("Command executed successfully.");
                // The file is written only when row_data_file was given; otherwise only the
                // success line is printed.
                if (outputBinds.get(BICOptions.row_data_file.getId()) != null) {
                    writeBlobToFile(hashBytes, outputBinds.get(BICOptions.row_data_file.getId()),
                            BICOptions.row_data_file.getName());
                }
            } catch (SQLException e) {
                throw new BICException(String.format(e.getMessage()));
            } finally {
                if (returnStatement != null) {
                    try {
                        returnStatement.close();
                    } catch (SQLException e) {
                        LockManager.unlock(model.getConnection());
                        throw new BICException(String.format(e.getMessage()));
                    }
                }
                LockManager.unlock(model.getConnection());
            }
        }
    }

    /**
     * Obtains a signed digest for a blockchain table together with the signed bytes, the signed
     * row index and the schema certificate GUID, plus the row data bytes when a row selector is
     * given. Output goes to any requested files and bind variables, and at least one of
     * signed_digest or signed_digest_file is required. The statement is prepared and bound before
     * the lock is taken. The shared isSelectorPresent flag chooses both the statement and the out
     * parameter layout.
     */
    public static void getSigBloDigest(BICModel model, ParsedCommand parsedCommand)
            throws BICException, SQLException, IOException {
        LinkedHashMap<Id, Object> binds = new LinkedHashMap<Id, Object>();
        LinkedHashSet<Id> InVar = new LinkedHashSet<Id>();
        LinkedHashSet<Id> OutVar = new LinkedHashSet<Id>();

        InVar.add(BICOptions.tableName_blockchain_req.getId());
        InVar.add(BICOptions.row_selector.getId());
        InVar.add(BICOptions.row_selector_file.getId());
        InVar.add(BICOptions.signed_bytes.getId());
        InVar.add(BICOptions.row_data_bytes.getId());
        OutVar.add(BICOptions.signed_bytes_file.getId());
        OutVar.add(BICOptions.signed_digest.getId());
        OutVar.add(BICOptions.signed_digest_file.getId());
        OutVar.add(BICOptions.row_data_file.getId());
        OutVar.add(BICOptions.signed_row_index_file.getId());
        OutVar.add(BICOptions.cert_guid.getId());
        InVar.add(BICOptions.signed_digest_algorithm.getId());

        binds = collectOptionValue(model, parsedCommand, binds, InVar, OutVar);

        // isSelectorPresent is shared static state, set here for this call and read again when the
        // statement is chosen and when out parameters are read. Selectors are tested for null, not
        // for the empty string.
        isSelectorPresent = ((binds.get(BICOptions.row_selector.getId()) != null)
                || (binds.get(BICOptions.row_selector_file.getId()) != null));
        // Below version 23 row selection and row data output are not available, so a selector, a
        // non-empty row_data_bytes or a row_data_file output each raises UNSUPPORTED_OPTION. As a
        // result, a selector later implies version 23 or later.
        if (model.getDbMajorVersion() < 23) {
            if (isSelectorPresent) {
                throw new BICException(String.format(Messages.getString("BICEXP.UNSUPPORTED_OPTION"),
                        BICOptions.row_selector.getName() + "' or '" + BICOptions.row_selector_file.getName(),
                        model.getCommand().getSql().toLowerCase(), model.getDbVersion()));
            } else if (!binds.get(BICOptions.row_data_bytes.getId()).equals("")) {
                throw new BICException(String.format(Messages.getString("BICEXP.UNSUPPORTED_OPTION"),
                        BICOptions.row_data_bytes.getName(), model.getCommand().getSql().toLowerCase(),
                        model.getDbVersion()));
            } else if (outputBinds.get(BICOptions.row_data_file.getId()) != null) {
                throw new BICException(String.format(Messages.getString("BICEXP.UNSUPPORTED_OPTION"),
                        BICOptions.row_data_file.getName(), model.getCommand().getSql().toLowerCase(),
                        model.getDbVersion()));
            }
        }

        // The selector may come inline or from a file, but not both. Whatever is chosen is quoted
        // by toSqlLiteral, so no selector gives '' and a selector of x = 'a' becomes 'x = ''a'''.
        String row_selector = "";
        if (binds.get(BICOptions.row_selector.getId()) != null
                && binds.get(BICOptions.row_selector_file.getId()) != null) {
            throw new BICException(String.format(Messages.getString("BICEXP.CONFLICTING_OPTION"),
                    BICOptions.row_selector.getName(), BICOptions.row_selector_file.getName()));
        } else if (binds.get(BICOptions.row_selector_file.getId()) != null) {
            row_selector = parseStringFromFile((String) binds.get(BICOptions.row_selector_file.getId()),
                    BICOptions.row_selector_file.getName());
        } else if (binds.get(BICOptions.row_selector.getId()) != null) {
            row_selector = ((String) binds.get(BICOptions.row_selector.getId()));
        }
        row_selector = toSqlLiteral(row_selector);
        // Both selector keys are removed because the selector goes into the statement text, not
        // into a bind.
        binds.remove(BICOptions.row_selector.getId());
        binds.remove(BICOptions.row_selector_file.getId());

        // An empty signed_bytes option is replaced with an empty BLOB so a BLOB is bound.
        if (binds.get(BICOptions.signed_bytes.getId()).equals("")) {
            binds.put(BICOptions.signed_bytes.getId(), model.getConnection().createBlob());
        }
        // row_data_bytes is an input only of the selected-rows statement. Without a selector it is
        // dropped from binds; with one, an empty value becomes an empty BLOB.
        if (!isSelectorPresent) {
            binds.remove(BICOptions.row_data_bytes.getId());
        } else if (binds.get(BICOptions.row_data_bytes.getId()).equals("")) {
            binds.put(BICOptions.row_data_bytes.getId(), model.getConnection().createBlob());
        }

        // At least one of the two digest outputs must be requested; otherwise the digest would
        // have nowhere to go.
        if (outputBinds.get(BICOptions.signed_digest.getId()) == null
                && outputBinds.get(BICOptions.signed_digest_file.getId()) == null) {
            throw new BICException(String.format(Messages.getString("BICEXP.MISSING_COMPULSORY_PARAMETER"),
                    BICOptions.signed_digest.getName() + "' or '" + BICOptions.signed_digest_file.getName()));
        }

        // Same :name rule as for other output binds: the colon is stripped for later lookup, a
        // name without it is rejected, and the upper-cased bare name must already be a variable.
        if (parsedCommand.getOptionValue(BICOptions.signed_digest.getId()) != null) {
            if (outputBinds.get(BICOptions.signed_digest.getId()) != null
                    && outputBinds.get(BICOptions.signed_digest.getId()).startsWith(":")) {
                outputBinds.put(BICOptions.signed_digest.getId(),
                        outputBinds.get(BICOptions.signed_digest.getId()).substring(1));
            } else if (outputBinds.get(BICOptions.signed_digest.getId()) != null
                    && !(outputBinds.get(BICOptions.signed_digest.getId()).startsWith(":"))) {
                throw new BICException(String.format(Messages.getString("BICEXP.INVALID_BIND_VARIABLE"),
                        parsedCommand.getOptionValue(BICOptions.signed_digest.getId()).toString(),
                        BICOptions.signed_digest.getName()));
            }
            if (model.getContext().getVarMap()
                    .containsKey(parsedCommand.getOptionValue(BICOptions.signed_digest.getId()).toString()
                            .substring(1).toUpperCase()) == false) {
                throw new BICException(String.format(Messages.getString("BICEXP.INVALID_BIND_VARIABLE"),
                        parsedCommand.getOptionValue(BICOptions.signed_digest.getId()).toString(),
                        BICOptions.signed_digest.getName()));
            }
        }

        // The certificate GUID output follows the same bind name rule as signed_digest.
        if (parsedCommand.getOptionValue(BICOptions.cert_guid.getId()) != null) {
            if (outputBinds.get(BICOptions.cert_guid.getId()) != null
                    && outputBinds.get(BICOptions.cert_guid.getId()).startsWith(":")) {
                outputBinds.put(BICOptions.cert_guid.getId(),
                        outputBinds.get(BICOptions.cert_guid.getId()).substring(1));
            } else if (outputBinds.get(BICOptions.cert_guid.getId()) != null
                    && !(outputBinds.get(BICOptions.cert_guid.getId()).startsWith(":"))) {
                throw new BICException(String.format(Messages.getString("BICEXP.INVALID_BIND_VARIABLE"),
                        parsedCommand.getOptionValue(BICOptions.cert_guid.getId()).toString(),
                        BICOptions.cert_guid.getName()));
            }
            if (model.getContext().getVarMap()
                    .containsKey(parsedCommand.getOptionValue(BICOptions.cert_guid.getId()).toString().substring(1)
                            .toUpperCase()) == false) {
                throw new BICException(String.format(Messages.getString("BICEXP.INVALID_BIND_VARIABLE"),
                        parsedCommand.getOptionValue(BICOptions.cert_guid.getId()).toString(),
                        BICOptions.cert_guid.getName()));
            }
        }

        // The algorithm is spliced into the statement text, not bound. The three RSA_SHA2 names
        // map case-insensitively to dbms_blockchain_table constants. Any other value is used as-is
        // only if it consists of letters, digits, underscore, $, # and dot, such as a qualified
        // constant name; the pattern also admits an empty value. Anything else raises
        // INVALID_ALGORITHM.
        String algoVal = null;
        if (binds.containsKey(BICOptions.signed_digest_algorithm.getId())) {
            String algoEntry = (String) binds.get(BICOptions.signed_digest_algorithm.getId());
            if (algoEntry.equalsIgnoreCase("RSA_SHA2_512")) {
                algoVal = "dbms_blockchain_table.SIGN_ALGO_RSA_SHA2_512";
            } else if (algoEntry.equalsIgnoreCase("RSA_SHA2_256")) {
                algoVal = "dbms_blockchain_table.SIGN_ALGO_RSA_SHA2_256";
            } else if (algoEntry.equalsIgnoreCase("RSA_SHA2_384")) {
                algoVal = "dbms_blockchain_table.SIGN_ALGO_RSA_SHA2_384";
            } else if (algoEntry.matches("[A-Za-z0-9_$#.]*")) {
                algoVal = algoEntry;
            } else {
                throw new BICException(String.format(Messages.getString("BICEXP.INVALID_ALGORITHM"), algoEntry,
                        model.getCommand().getSql().toLowerCase()));
            }
            // Removed so the algorithm does not also occupy a bind position.
            binds.remove(BICOptions.signed_digest_algorithm.getId());
        }
        String query = null;
        OracleCallableStatement returnStatement = null;
        // The selected-rows statement takes an extra row data input and returns an extra row data
        // BLOB, so the two statements differ in both inputs and outputs.
        if (isSelectorPresent) {
            query = getQuery("GET_SIGNED_DIGEST_FOR_SELECTED_ROWS", model.getConnection(),
                    "oracle/dbtools/sqlcl/commands/blockchain/blockchainQueries.xml");
        } else {
            query = getQuery("GET_SIGNED_DIGEST", model.getConnection(),
                    "oracle/dbtools/sqlcl/commands/blockchain/blockchainQueries.xml");
        }
        try {
        // Because versions below 23 reject selectors earlier, this branch runs exactly when a
        // selector is given. The selector literal and then the algorithm fill the placeholders.
        // The outputs follow the n inputs: signed bytes at n+1, row data at n+2, row array at n+3,
        // certificate GUID at n+4 and signed digest at n+5.
        if ((model.getDbMajorVersion() >= 23) && (isSelectorPresent)) {
            if (query != null) {
                query = String.format(query, row_selector, algoVal);
            }
            // The statement is prepared and bound before the lock is taken. It is closed in the
            // finally block below, or right away when binding fails or the lock is not obtained.
            returnStatement = (OracleCallableStatement) model.getConnection().prepareCall(query);
            returnStatement = (OracleCallableStatement) bind(model, returnStatement,
                    new ArrayList<Object>((binds.values())));
            returnStatement.registerOutParameter(binds.size() + 1, OracleType.BLOB);
            returnStatement.registerOutParameter(binds.size() + 2, OracleType.BLOB);
            // The array out parameter is registered with its SQL type name so the driver can build
            // the collection.
            returnStatement.registerOutParameter(binds.size() + 3, Types.ARRAY, "SYS.ORABCTAB_ROW_ARRAY_T");
            returnStatement.registerOutParameter(binds.size() + 4, OracleType.RAW);
            returnStatement.registerOutParameter(binds.size() + 5, OracleType.RAW);
        } else {
            // Without a selector only the algorithm is formatted in, and the layout shifts down by
            // one: signed bytes at n+1, row array at n+2, certificate GUID at n+3, signed digest
            // at n+4.
            if (query != null) {
                query = String.format(query, algoVal);
            }
            returnStatement = (OracleCallableStatement) model.getConnection().prepareCall(query);
            returnStatement = (OracleCallableStatement) bind(model, returnStatement,
                    new ArrayList<Object>((binds.values())));
            returnStatement.registerOutParameter(binds.size() + 1, OracleType.BLOB);
            returnStatement.registerOutParameter(binds.size() + 2, Types.ARRAY, "SYS.ORABCTAB_ROW_ARRAY_T");
            returnStatement.registerOutParameter(binds.size() + 3, OracleType.RAW);
            returnStatement.registerOutParameter(binds.size() + 4, OracleType.RAW);
        }
        } catch (Exception e) {
            // If preparing, binding or registering fails, the statement is closed here and the
            // original exception is rethrown unchanged; the lock has not been taken yet, so there
            // is nothing to unlock.
            if (returnStatement != null) {
                returnStatement.close();
            }
            throw e;
        }

        // Only execution and the reading and writing of results happen under the lock.
        if (LockManager.lock(model.getConnection())) {
            try {
                returnStatement.executeUpdate();
                // Each read below picks its position from isSelectorPresent to match the layout
                // registered above. With four inputs, for example, the signed digest is read from
                // position 9 with a selector and from position 8 without one.
                Blob signed_bytes = returnStatement.getBLOB(binds.size() + 1);
                Blob row_data_bytes = null;
                if (isSelectorPresent) {
                    row_data_bytes = returnStatement.getBLOB(binds.size() + 2);
                } else {
                    // Without a selector there is no row data out parameter, so row_data_bytes is
                    // a new empty BLOB created on the connection.
                    row_data_bytes = model.getConnection().createBlob();
                }
                ARRAY array = null;
                if (isSelectorPresent) {
                    array = returnStatement.getARRAY(binds.size() + 3);
                } else {
                    array = returnStatement.getARRAY(binds.size() + 2);
                }
                RAW schema_certificate_guid = null;
                if (isSelectorPresent) {
                    schema_certificate_guid = returnStatement.getRAW(binds.size() + 4);
                } else {
                    schema_certificate_guid = returnStatement.getRAW(binds.size() + 3);
                }
                RAW signed_digest = null;
                if (isSelectorPresent) {
                    signed_digest = returnStatement.getRAW(binds.size() + 5);
                } else {
                    signed_digest = returnStatement.getRAW(binds.size() + 4);
                }
                if (outputBinds.get(BICOptions.signed_bytes_file.getId()) != null) {
                    writeBlobToFile(signed_bytes, outputBinds.get(BICOptions.signed_bytes_file.getId()),
                            BICOptions.signed_bytes_file.getName());
                }
                // The digest's string form is stored into the validated variable: the Bind is
                // read, updated and put back under the upper-cased name.
                if (outputBinds.get(BICOptions.signed_digest.getId()) != null) {
                    Bind signed_digest_hex_out = model.getContext().getVarMap()
                            .get(outputBinds.get(BICOptions.signed_digest.getId()).toUpperCase());
                    signed_digest_hex_out.setValue(signed_digest.stringValue());
                    model.getContext().getVarMap()
                            .put(outputBinds.get(BICOptions.signed_digest.getId()).toUpperCase(),
                                    signed_digest_hex_out);
                }
                if (outputBinds.get(BICOptions.signed_digest_file.getId()) != null) {
                    writeRAWToFile(signed_digest, outputBinds.get(BICOptions.signed_digest_file.getId()),
                            BICOptions.signed_digest_file.getName());
                }
                if (outputBinds.get(BICOptions.row_data_file.getId()) != null) {
                    writeBlobToFile(row_data_bytes, outputBinds.get(BICOptions.row_data_file.getId()),
                            BICOptions.row_data_file.getName());
                }
                // Each array element is cast to STRUCT and turned into a JSON value, and the
                // values are written as one JSON array string to signed_row_index_file. The
                // JsonWriter is closed by try-with-resources before the StringWriter is read, so
                // the full text has been flushed.
                if (outputBinds.get(BICOptions.signed_row_index_file.getId()) != null) {
                    Object[] arrayElements = (Object[]) ((Array) array).getArray();
                    JsonArrayBuilder jsonArrayBuilder = Json.createArrayBuilder();
                    for (Object element : arrayElements) {
                        jsonArrayBuilder.add(convertOracleSQLStructToJson((STRUCT) element));
                    }
                    StringWriter stringWriter = new StringWriter();
                    try (JsonWriter jsonWriter = Json.createWriter(stringWriter)) {
                        jsonWriter.writeArray(jsonArrayBuilder.build());
                    }
                    writeStringToFile(stringWriter.toString(),
                            outputBinds.get(BICOptions.signed_row_index_file.getId()),
                            BICOptions.signed_row_index_file.getName());
                }
                // The certificate GUID is stored the same way, only when cert_guid named a
                // variable.
                if (outputBinds.get(BICOptions.cert_guid.getId()) != null) {
                    Bind schema_cert_guid_out = model.getContext().getVarMap()
                            .get(outputBinds.get(BICOptions.cert_guid.getId()).toUpperCase());
                    schema_cert_guid_out.setValue(schema_certificate_guid.stringValue());
                    model.getContext().getVarMap()
                            .put(outputBinds.get(BICOptions.cert_guid.getId()).toUpperCase(), schema_cert_guid_out);
                }
                // Printed last, after every file and variable is written, so a failure in any
                // output step stops before the success line.
                model.getContext().writeln("Command executed successfully.");
            } catch (SQLException e) {
                throw new BICException(String.format(e.getMessage()));
            } finally {
                if (returnStatement != null) {
                    try {
                        returnStatement.close();
                    } catch (SQLException e) {
                        LockManager.unlock(model.getConnection());
                        throw new BICException(String.format(e.getMessage()));
                    }
                }
                LockManager.unlock(model.getConnection());
            }
        } else {
            // When the lock is refused, the statement prepared earlier is closed and the method
            // returns without running it.
            returnStatement.close();
        }
    }

    /**
     * Adds a signature to one row identified by instance, chain and sequence id. The signature is
     * given as hex text or read from a binary file, with a required certificate GUID and
     * algorithm. The algorithm constant and, on version 23 and later, the shared booleanBinds
     * flags are formatted into the statement text; below 23 a true delegate flag is rejected. It
     * runs through DBUtil without taking the connection lock and learns of failure from the last
     * recorded exception.
     */
    public static void signRow(BICModel model, ParsedCommand parsedCommand) throws BICException, SQLException, IOException {
        LinkedHashMap<Id, Object> binds = new LinkedHashMap<Id, Object>();
        LinkedHashSet<Id> InVar = new LinkedHashSet<Id>();
        LinkedHashSet<Id> OutVar = new LinkedHashSet<Id>();
        
        
        InVar.add(BICOptions.tableName_blockchain_req.getId());
        InVar.add(BICOptions.instance_id_req.getId());
        InVar.add(BICOptions.chain_id_req.getId());
        InVar.add(BICOptions.sequence_id_req.getId());
        InVar.add(BICOptions.row_hash.getId());
        InVar.add(BICOptions.signature.getId());
        InVar.add(BICOptions.signature_file.getId());
        InVar.add(BICOptions.cert_guid_req.getId());
        InVar.add(BICOptions.algorithm_req.getId());
        InVar.add(BICOptions.delegate_flag.getId());

        binds = collectOptionValue(model, parsedCommand, binds, InVar, OutVar);

        // tempMap collects the values formatted into the statement, in order: the algorithm
        // constant first, then on version 23 and later the boolean flags.
        LinkedHashMap<Id, String> tempMap = new LinkedHashMap<Id, String>();
        // Exactly one of signature and signature_file must be non-empty. Both empty raises
        // MISSING_COMPULSORY_PARAMETER, and both set raises CONFLICTING_OPTION.
        if (parsedCommand.getOptionValue(BICOptions.signature_file.getId()).equals("")
                && parsedCommand.getOptionValue(BICOptions.signature.getId()).equals("")) {
            throw new BICException(String.format(Messages.getString("BICEXP.MISSING_COMPULSORY_PARAMETER"),
                    BICOptions.signature_file.getName() + "' or '" + BICOptions.signature.getName()));
        }

        if (!parsedCommand.getOptionValue(BICOptions.signature_file.getId()).equals("")
                && !parsedCommand.getOptionValue(BICOptions.signature.getId()).equals("")) {
            throw new BICException(String.format(Messages.getString("BICEXP.CONFLICTING_OPTION"),
                    BICOptions.signature.getName(), BICOptions.signature_file.getName()));
        }

        // Only the three RSA_SHA2 names are accepted here, case-insensitively; no other algorithm
        // text is passed through.
        if (binds.containsKey(BICOptions.algorithm_req.getId())) {
            String algoEntry = (String) binds.get(BICOptions.algorithm_req.getId());
            if (algoEntry.equalsIgnoreCase("RSA_SHA2_512")) {
                tempMap.put(BICOptions.algorithm_req.getId(), "dbms_blockchain_table.SIGN_ALGO_RSA_SHA2_512");
            } else if (algoEntry.equalsIgnoreCase("RSA_SHA2_256")) {
                tempMap.put(BICOptions.algorithm_req.getId(), "dbms_blockchain_table.SIGN_ALGO_RSA_SHA2_256");
            } else if (algoEntry.equalsIgnoreCase("RSA_SHA2_384")) {
                tempMap.put(BICOptions.algorithm_req.getId(), "dbms_blockchain_table.SIGN_ALGO_RSA_SHA2_384");
            } else {
                throw new BICException(String.format(Messages.getString("BICEXP.INVALID_ALGORITHM"), algoEntry,
                        model.getCommand().getSql().toLowerCase()));
            }
            // Removed from binds because its value reaches the statement text through tempMap.
            binds.remove(BICOptions.algorithm_req.getId());
        }

        String query = getQuery("SIGN_ROW", model.getConnection(),
                "oracle/dbtools/sqlcl/commands/blockchain/blockchainQueries.xml");

        // On version 23 and later every entry of booleanBinds is appended after the algorithm, in
        // that map's iteration order. Below 23 the flags are not formatted in, and the delegate
        // flag is read without a null check, so booleanBinds must already hold it.
        if (model.getDbMajorVersion() >= 23) {
            tempMap.putAll(booleanBinds);
        } else {
            if (booleanBinds.get(BICOptions.delegate_flag.getId()).equalsIgnoreCase(Boolean.TRUE.toString())) {
                throw new BICException(String.format(Messages.getString("BICEXP.UNSUPPORTED_OPTION"),
                        BICOptions.delegate_flag.getName(), model.getCommand().getSql().toLowerCase(),
                        model.getDbVersion()));
            }
        }

        if (query != null) {
            query = String.format(query, new ArrayList<>(tempMap.values()).toArray());
        }
        // Cleared after formatting so the flags do not carry into the next command.
        booleanBinds.clear();

        // A non-empty row hash in hex is converted to RAW in place; LinkedHashMap.put on an
        // existing key keeps that key's position, so the bind order is unchanged.
        if (!binds.get(BICOptions.row_hash.getId()).equals("")) {
            binds.put(BICOptions.row_hash.getId(), hexToRaw((String) binds.get(BICOptions.row_hash.getId())));
        }

        // Only one signature key stays in binds. A file's bytes are stored as RAW under
        // signature_file and signature is removed; hex text is stored as RAW under signature and
        // signature_file is removed.
        if (!parsedCommand.getOptionValue(BICOptions.signature_file.getId()).equals("")) {
            RAW signatureInput = binaryFileToRaw((String) binds.get(BICOptions.signature_file.getId()),
                    BICOptions.signature_file.getName());
            binds.put(BICOptions.signature_file.getId(), signatureInput);
            binds.remove(BICOptions.signature.getId());
        } else {
            RAW signatureInput = hexToRaw((String) binds.get(BICOptions.signature.getId()));
            binds.put(BICOptions.signature.getId(), signatureInput);
            binds.remove(BICOptions.signature_file.getId());
        }

        // The outcome is checked through getLastException after execute; a recorded SQLException
        // becomes a BICException with its message, and the success lines are skipped.
        DBUtil dBUtil = DBUtil.getInstance(model.getConnection());
        dBUtil.execute(query, new ArrayList<Object>((binds.values())));
        SQLException e = dBUtil.getLastException();
        if (e != null) {
            throw new BICException(String.format(e.getMessage()));
        }
        model.getContext().writeln("Command executed successfully.");
        model.getContext().writeln(
                "Successfully signed row at instance id '" + binds.get(BICOptions.instance_id_req.getId())
                        + "',  chain id '" + binds.get(BICOptions.chain_id_req.getId()) + "' and  sequence id '"
                        + binds.get(BICOptions.sequence_id_req.getId()) + "' in table '"
                        + binds.get(BICOptions.schema.getId()) + "."
                        + binds.get(BICOptions.tableName_blockchain_req.getId()) + "'.");
    }

    /**
     * Verifies a whole blockchain table, optionally bounded by begin and end bytes read from
     * files. It prints the number of verified rows and stores that count in a bind variable when
     * verified_rows_count names one. It runs under the connection lock and returns quietly if the
     * lock is refused.
     */
    public static void verTabBlockchain(BICModel model, ParsedCommand parsedCommand) throws BICException, SQLException {
        LinkedHashMap<Id, Object> binds = new LinkedHashMap<Id, Object>();
        LinkedHashSet<Id> InVar = new LinkedHashSet<Id>();
        LinkedHashSet<Id> OutVar = new LinkedHashSet<Id>();

        InVar.add(BICOptions.end_bytes_file.getId());
        InVar.add(BICOptions.begin_bytes_file.getId());
        OutVar.add(BICOptions.verified_rows_count.getId());
        binds = collectOptionValue(model, parsedCommand, binds, InVar, OutVar);
        String query = getQuery("VERIFY_TABLE", model.getConnection(),
                "oracle/dbtools/sqlcl/commands/blockchain/blockchainQueries.xml");

        // A file option that is present is read into a BLOB, and an absent one, tested here for
        // null, becomes an empty BLOB, so both inputs are always bound as BLOBs.
        if (binds.get(BICOptions.end_bytes_file.getId()) != null) {
            binds.put(BICOptions.end_bytes_file.getId(), parseBlobFromFile(model,
                    (String) binds.get(BICOptions.end_bytes_file.getId()), BICOptions.end_bytes_file.getName()));
        } else {
            binds.put(BICOptions.end_bytes_file.getId(), model.getConnection().createBlob());
        }

        if (binds.get(BICOptions.begin_bytes_file.getId()) != null) {
            binds.put(BICOptions.begin_bytes_file.getId(), parseBlobFromFile(model,
                    (String) binds.get(BICOptions.begin_bytes_file.getId()), BICOptions.begin_bytes_file.getName()));
        } else {
            binds.put(BICOptions.begin_bytes_file.getId(), model.getConnection().createBlob());
        }
        // Same :name validation as in verifyRows; the count is written back only into an existing
        // variable.
        if (parsedCommand.getOptionValue(BICOptions.verified_rows_count.getId()) != null) {
            if (outputBinds.get(BICOptions.verified_rows_count.getId()) != null
                    && outputBinds.get(BICOptions.verified_rows_count.getId()).startsWith(":")) {
                outputBinds.put(BICOptions.verified_rows_count.getId(),
                        outputBinds.get(BICOptions.verified_rows_count.getId()).substring(1));
            } else if (outputBinds.get(BICOptions.verified_rows_count.getId()) != null
                    && !(outputBinds.get(BICOptions.verified_rows_count.getId()).startsWith(":"))) {
                throw new BICException(String.format(Messages.getString("BICEXP.INVALID_BIND_VARIABLE"),
                        parsedCommand.getOptionValue(BICOptions.verified_rows_count.getId()).toString(),
                        BICOptions.verified_rows_count.getName()));
            }
            if (model.getContext().getVarMap()
                    .containsKey(parsedCommand.getOptionValue(BICOptions.verified_rows_count.getId()).toString()
                            .substring(1).toUpperCase()) == false) {
                throw new BICException(String.format(Messages.getString("BICEXP.INVALID_BIND_VARIABLE"),
                        parsedCommand.getOptionValue(BICOptions.verified_rows_count.getId()).toString(),
                        BICOptions.verified_rows_count.getName()));
            }
        }

        OracleCallableStatement returnStatement = null;
        if (LockManager.lock(model.getConnection())) {
            try {
                returnStatement = (OracleCallableStatement) model.getConnection().prepareCall(query);
                returnStatement = (OracleCallableStatement) bind(model, returnStatement,
                        new ArrayList<Object>((binds.values())));
                // The count is the out parameter right after the n inputs; if only the two BLOBs
                // are bound, it sits at position 3.
                returnStatement.registerOutParameter(binds.size() + 1, OracleType.NUMBER);
                returnStatement.executeUpdate();
                NUMBER num_of_rows_verified = returnStatement.getNUMBER(binds.size() + 1);
                model.getContext().writeln("Command executed successfully.");
                model.getContext().writeln("Verified " + num_of_rows_verified.stringValue() + " rows.");
                if (outputBinds.get(BICOptions.verified_rows_count.getId()) != null) {
                    Bind rows_verified = model.getContext().getVarMap()
                            .get(outputBinds.get(BICOptions.verified_rows_count.getId()).toUpperCase());
                    rows_verified.setValue(num_of_rows_verified.stringValue());
                    model.getContext().getVarMap()
                            .put(outputBinds.get(BICOptions.verified_rows_count.getId()).toUpperCase(), rows_verified);
                }
            } catch (SQLException e) {
                throw new BICException(String.format(e.getMessage()));
            } finally {
                if (returnStatement != null) {
                    try {
                        returnStatement.close();
                    } catch (SQLException e) {
                        LockManager.unlock(model.getConnection());
                        throw new BICException(String.format(e.getMessage()));
                    }
                }
                LockManager.unlock(model.getConnection());
            }
        }
    }

    /**
     * Fetches the bytes the database signs for one row, identified by instance, chain and sequence
     * id, and writes them to row_data_file when that output is given. On version 23 and later
     * pdb_guid is bound as RAW and the signature type is formatted into the statement as a quoted
     * literal. Below 23 a set pdb_guid or a non-default signature type is rejected, and both are
     * dropped from the binds.
     */
    public static void getBytForRowSig(BICModel model, ParsedCommand parsedCommand) throws BICException, SQLException {
        LinkedHashMap<Id, Object> binds = new LinkedHashMap<Id, Object>();
        LinkedHashSet<Id> InVar = new LinkedHashSet<Id>();
        LinkedHashSet<Id> OutVar = new LinkedHashSet<Id>();

        InVar.add(BICOptions.tableName_blockchain_req.getId());
        InVar.add(BICOptions.instance_id_req.getId());
        InVar.add(BICOptions.chain_id_req.getId());
        InVar.add(BICOptions.sequence_id_req.getId());
        InVar.add(BICOptions.data_format_hash.getId());
        InVar.add(BICOptions.row_data_bytes.getId());
        OutVar.add(BICOptions.row_data_file.getId());
        InVar.add(BICOptions.pdb_guid.getId());
        InVar.add(BICOptions.signature_type.getId());

        binds = collectOptionValue(model, parsedCommand, binds, InVar, OutVar);

        String query = getQuery("GET_BYTES_FOR_ROW_SIGNATURE", model.getConnection(),
                "oracle/dbtools/sqlcl/commands/blockchain/blockchainQueries.xml");

        if (model.getDbMajorVersion() >= 23) {
            if (!binds.get(BICOptions.pdb_guid.getId()).equals("")) {
                binds.put(BICOptions.pdb_guid.getId(), hexToRaw((String) binds.get(BICOptions.pdb_guid.getId())));
            }
        } else {
            if (!binds.get(BICOptions.pdb_guid.getId()).equals("")) {
                throw new BICException(String.format(Messages.getString("BICEXP.UNSUPPORTED_OPTION"),
                        BICOptions.pdb_guid.getName(), model.getCommand().getSql().toLowerCase(),
                        model.getDbVersion()));
            } else if (!binds.get(BICOptions.signature_type.getId()).equals(BICOptions.SIGNATURE_TYPE_DEFAULT)) {
                throw new BICException(String.format(Messages.getString("BICEXP.UNSUPPORTED_OPTION"),
                        BICOptions.signature_type.getName(), model.getCommand().getSql().toLowerCase(),
                        model.getDbVersion()));
            } else {
                binds.remove(BICOptions.signature_type.getId());
                binds.remove(BICOptions.pdb_guid.getId());
            }
        }
        if (binds.get(BICOptions.row_data_bytes.getId()).equals("")) {
            binds.put(BICOptions.row_data_bytes.getId(), model.getConnection().createBlob());
        }

        if (model.getDbMajorVersion() >= 23) {
            String signatureType = (binds.get(BICOptions.signature_type.getId())).toString();
            // A signature type already wrapped in single quotes is unwrapped before toSqlLiteral
            // quotes it again, so 'X' and X both become 'X' and it's becomes 'it''s'. A lone quote
            // character is too short to unwrap and becomes ''''.
            if (signatureType.length() >= 2 && signatureType.charAt(0) == '\''
                    && signatureType.charAt(signatureType.length() - 1) == '\'') {
                signatureType = signatureType.substring(1, signatureType.length() - 1);
            }
            if (query != null) {
                query = String.format(query, toSqlLiteral(signatureType));
            }
            // Removed so the type, now part of the statement text, does not also take a bind
            // position; the BLOB out parameter follows the remaining inputs.
            binds.remove(BICOptions.signature_type.getId());
        }

        OracleCallableStatement returnStatement = null;
        if (LockManager.lock(model.getConnection())) {
            try {
                returnStatement = (OracleCallableStatement) model.getConnection().prepareCall(query);
                returnStatement = (OracleCallableStatement) bind(model, returnStatement,
                        new ArrayList<Object>((binds.values())));
                // The signature bytes return as a BLOB at n+1 and are read fully into memory
                // before the optional file write.
                returnStatement.registerOutParameter(binds.size() + 1, OracleType.BLOB);
                returnStatement.executeUpdate();
                Blob signatureBytes = returnStatement.getBLOB(binds.size() + 1);
                byte[] bdata = signatureBytes.getBytes(1, (int) signatureBytes.length());
                String s = new String(bdata);
                model.getContext().writeln("Command executed successfully.");
                if (outputBinds.get(BICOptions.row_data_file.getId()) != null) {
                    writeBlobToFile(signatureBytes, outputBinds.get(BICOptions.row_data_file.getId()),
                            BICOptions.row_data_file.getName());
                }
            } catch (SQLException e) {
                throw new BICException(String.format(e.getMessage()));
            } finally {
                if (returnStatement != null) {
                    try {
                        returnStatement.close();
                    } catch (SQLException e) {
                        LockManager.unlock(model.getConnection());
                        throw new BICException(String.format(e.getMessage()));
                    }
                }
                LockManager.unlock(model.getConnection());
            }
        }
    }
}
