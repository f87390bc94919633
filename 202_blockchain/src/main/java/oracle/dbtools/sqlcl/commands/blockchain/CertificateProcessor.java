/*
 * Carries out the certificate add, drop and ls subcommands as static methods. Each loads its SQL
 * by name from certificateQueries.xml through BICStubs.getQuery and turns SQL errors into
 * BICException. add and drop gather option values into an ordered bind map with
 * BICStubs.collectOptionValue, and the map order gives the order of the bind values. add also
 * swaps the file path for the file's blob and runs a callable statement while holding the
 * LockManager lock. It then writes the returned GUID into a user variable named in the static
 * BICStubs.outputBinds map. ls prints each certificate row together with a hex prefix of its
 * contents.
 */
package oracle.dbtools.sqlcl.commands.blockchain;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.sql.Blob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.db.LockManager;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Id;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;
import oracle.dbtools.raptor.query.Bind;
import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleType;
import oracle.sql.RAW;

public class CertificateProcessor {

	public static void addCertificate(BICModel model, ParsedCommand parsedCommand) throws BICException, SQLException {
		//		certificate add <-CERT_FILE /path/to/file>
	    String query = BICStubs.getQuery("add", model.getConnection(),"oracle/dbtools/sqlcl/commands/blockchain/certificateQueries.xml");
        // Insertion order is kept so that binds.values() lines up with the statement's
        // placeholders.
        LinkedHashMap<Id, Object> binds = new LinkedHashMap<Id, Object>();
		LinkedHashSet<Id> InVar = new LinkedHashSet<Id>();
		LinkedHashSet<Id> OutVar = new LinkedHashSet<Id>();
		// The certificate file is the only input option; the GUID option names where the result
		// goes.
		InVar.add(BICOptions.cert_file_req.getId());
		OutVar.add(BICOptions.cert_guid.getId());
		binds =	BICStubs.collectOptionValue(model, parsedCommand, binds, InVar, OutVar);
		if(binds.get(BICOptions.cert_file_req.getId()) != null) {
			// The path string is replaced in place by the blob read from that file, so the bound
			// value is the certificate content, not its name.
			binds.put(BICOptions.cert_file_req.getId(), BICStubs.parseBlobFromBFile(model, (String)binds.get(BICOptions.cert_file_req.getId()),BICOptions.cert_file_req.getName()));
		}
		if(parsedCommand.getOptionValue(BICOptions.cert_guid.getId())!=null) {
			// An output bind name given with a leading colon is stored without it, e.g. ":G"
			// becomes "G", for the later variable-map lookup; a name without the colon is
			// rejected.
			if(BICStubs.outputBinds.get(BICOptions.cert_guid.getId())!= null && BICStubs.outputBinds.get(BICOptions.cert_guid.getId()).startsWith(":")) {
				BICStubs.outputBinds.put(BICOptions.cert_guid.getId(), BICStubs.outputBinds.get(BICOptions.cert_guid.getId()).substring(1));
			}
			else if(BICStubs.outputBinds.get(BICOptions.cert_guid.getId())!= null && !BICStubs.outputBinds.get(BICOptions.cert_guid.getId()).startsWith(":")) {
				throw new BICException(String.format(Messages.getString("BICEXP.INVALID_BIND_VARIABLE"),parsedCommand.getOptionValue(BICOptions.cert_guid.getId()).toString(),BICOptions.cert_guid.getName()));
			}
			// The target variable must already exist in the context's variable map, which is keyed
			// upper-case: ":g" is checked as "G".
			if(!model.getContext().getVarMap().containsKey(parsedCommand.getOptionValue(BICOptions.cert_guid.getId()).toString().substring(1).toUpperCase())) {
				throw new BICException(String.format(Messages.getString("BICEXP.INVALID_BIND_VARIABLE"),parsedCommand.getOptionValue(BICOptions.cert_guid.getId()).toString(),BICOptions.cert_guid.getName()));
			}
		}
		OracleCallableStatement returnStatement = null;
		
		// The call runs only while the connection lock is held; if the lock is not obtained,
		// nothing is executed or printed.
		if(LockManager.lock(model.getConnection())){
			try
			{				
			returnStatement = (OracleCallableStatement)model.getConnection().prepareCall(query);
			returnStatement = (OracleCallableStatement) BICStubs.bind(model, returnStatement, new ArrayList<Object>(binds.values()));
			// The RAW out parameter follows every input bind; with one input bind it sits at
			// position 2.
			returnStatement.registerOutParameter(binds.size() + 1, OracleType.RAW);
			returnStatement.executeUpdate();
			RAW cert_id = returnStatement.getRAW(binds.size() + 1);
			//bind output variable
			if (BICStubs.outputBinds.get(BICOptions.cert_guid.getId()) != null ) {
				Bind certBind;

				try {
					certBind = model.getContext().getVarMap().get(BICStubs.outputBinds.get(BICOptions.cert_guid.getId()).toUpperCase());
				}
				catch (NullPointerException e){
					throw new BICException(String.format(Messages.getString("BICEXP.INVALID_BIND_VARIABLE"),BICStubs.outputBinds.get(BICOptions.cert_guid.getId()),BICOptions.cert_guid.getName()));
				}
				certBind.setValue(cert_id.stringValue());
				
				model.getContext().getVarMap().put(BICStubs.outputBinds.get(BICOptions.cert_guid.getId()).toUpperCase(),certBind);
			}	
			model.getContext().writeln("Command executed successfully.");
			model.getContext().writeln("CERTIFICATE_GUID : "+ cert_id.stringValue());
			}
			catch(SQLException e) {
				throw new BICException(String.format(e.getMessage()));	
			}
			finally {

				if(returnStatement != null) {
					try {
						returnStatement.close();
					} catch (SQLException e) {
						// The lock is released before throwing, so a close failure does not leave
						// the connection locked.
						LockManager.unlock(model.getConnection());
						throw new BICException(String.format(e.getMessage()));
					}
				}
				// Normal path: the lock is released after the statement is closed, including after
				// a failed execute.
				LockManager.unlock(model.getConnection());
			}
		}		
	}

	public static void dropCertificate(BICModel model, ParsedCommand parsedCommand) throws BICException, SQLException {
		//		certificate drop <-CERT_GUID cert_guid>
        String query = BICStubs.getQuery("drop", model.getConnection(),"oracle/dbtools/sqlcl/commands/blockchain/certificateQueries.xml");
        LinkedHashMap<Id, Object> binds = new LinkedHashMap<Id, Object>();
		LinkedHashSet<Id> InVar = new LinkedHashSet<Id>();
		LinkedHashSet<Id> OutVar = new LinkedHashSet<Id>();
		// Dropping needs only the GUID, which becomes the single bind value.
		InVar.add(BICOptions.cert_guid_req.getId());  
		binds =	BICStubs.collectOptionValue(model, parsedCommand, binds, InVar, OutVar);
        DBUtil dBUtil = DBUtil.getInstance(model.getConnection());
        dBUtil.execute(query, new ArrayList<Object>(binds.values()) );
		// DBUtil reports a failed execute through getLastException and does not throw, so the
		// result is checked afterwards.
		SQLException e = dBUtil.getLastException();
		if(e!=null) {
			throw new BICException(String.format(e.getMessage()));
        }
		model.getContext().writeln("Command executed successfully.");
		model.getContext().writeln("Certificate "+binds.get(BICOptions.cert_guid_req.getId()) +" dropped succesfully.");
	}

	public static void listCertificate(BICModel model, ParsedCommand parsedCommand) throws BICException, UnsupportedEncodingException, SQLException {
		//		certificate ls
		String query = BICStubs.getQuery("ls", model.getConnection(),"oracle/dbtools/sqlcl/commands/blockchain/certificateQueries.xml");
		ScriptRunnerContext ctx = model.getContext();
		Statement stmt = model.getConnection().createStatement();
		try {
		ResultSet response =stmt.executeQuery(query);
		// Each row prints id, user name and distinguished name separated by tabs, then the
		// certificate on its own line.
		ctx.writeln(" CERTIFICATE_ID \t USER_NAME \t DISTINGUISHED_NAME \t CERTIFICATE");
		while (response.next()) {
			ctx.write(response.getString("CERTIFICATE_ID")+"\t");
			ctx.write(response.getString("USER_NAME")+"\t");
			ctx.writeln(response.getString("DISTINGUISHED_NAME"));
			Blob blob = response.getBlob("CERTIFICATE");
			// Blob positions start at 1, so this reads the whole blob, with its length cast to
			// int.
			byte[] bytes = blob.getBytes(1, (int)blob.length());
			String blobData = new String(bytes, StandardCharsets.UTF_8);
			// The bytes are decoded as UTF-8, turned to hex by stringToHex, and only the first 159
			// characters are printed, upper-cased.
			ctx.writeln(BICStubs.stringToHex(blobData).substring(0, 159).toUpperCase());
		}
		} finally {
			// Closing the statement also closes its result set.
			stmt.close();
		}
		// After listing, any failure recorded by DBUtil on this connection is raised as
		// BICException.
		SQLException e = DBUtil.getInstance(model.getConnection()).getLastException();
		if(e!=null) {
			throw new BICException(String.format(e.getMessage()));
        }
	}
}
