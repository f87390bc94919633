/*
 * Static helpers that the processors use to turn a parsed command into JDBC calls and to move data
 * between files and database values. collectOptionValue walks the requested input ids in order,
 * resolves ":name" substitution variables and splits table names through normalizeTableName, while
 * bind sets a list of values positionally on a CallableStatement. Flag values and output option
 * values go instead into the shared static maps booleanBinds and outputBinds. Each
 * collectOptionValue call clears both maps, so callers must read them before the next call. Most
 * file helpers read whole files into memory as a Blob, RAW or String, or write results back, and
 * report file errors as a BICException naming the file and option.
 */
package oracle.dbtools.sqlcl.commands.blockchain;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;

import oracle.dbtools.common.utils.MetaResource;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Id;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Option;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;
import oracle.dbtools.raptor.query.Query;
import oracle.dbtools.raptor.query.QueryXMLSupport;
import oracle.sql.RAW;
import oracle.sql.STRUCT;
import oracle.sql.StructDescriptor;

public class BICStubs {

	/**
	 * Holds flag options as the strings "true" or "false", keyed by option id, for the most recent
	 * collectOptionValue call.
	 */
	protected static Map<Id, String> booleanBinds = new LinkedHashMap<Id, String>();
	
	/**
	 * Holds the raw values of output options present on the command, keyed by option id and kept
	 * in OutVar order.
	 */
	protected static LinkedHashMap<Id, String> outputBinds = new LinkedHashMap<Id, String>();
	
	protected static Boolean isSelectorPresent = false;
	
	//Extracting query's String from the corresponding XML file using Id
	protected static String getQuery(String id, Connection conn, String path) {
		// The XML resource is loaded through this package's class loader, and a missing query id
		// gives null rather than an exception.
		QueryXMLSupport xml = QueryXMLSupport
				.getQueryXMLSupport(new MetaResource(CertificateProcessor.class.getClassLoader(), path));

		Query q = xml.getQuery(id, conn);
		return q == null ? null : q.getSql();
	}
	
	//Adding collected options' names and values into CallableStatement's bind map
	protected static LinkedHashMap<Id, Object> collectOptionValue(BICModel model, ParsedCommand parsedCommand, LinkedHashMap<Id, Object> binds,
			LinkedHashSet<Id> InVar, HashSet<Id> OutVar) throws BICException, SQLException {
		// The options list and optionName stay index-aligned, so indexOf on a name also finds the
		// matching Option.
		List<Option<?>> options = parsedCommand.getType().getOptions();
		booleanBinds.clear();
		outputBinds.clear();
		ArrayList<Id> optionName = new ArrayList<Id>();
		for (Option opt: options) {
			optionName.add(opt.getId());
		}
		
		// InVar is a LinkedHashSet, so binds are added in its order; a put on a key that is
		// already present keeps that key's first position.
		for (Id curInVarIteratorVal : InVar) {
			if (optionName.contains(curInVarIteratorVal)) {
				// Flag values go to booleanBinds only and are never added to binds.
				if (options.get(optionName.indexOf(curInVarIteratorVal)).isFlag() == true) {
					Boolean val = parsedCommand.getOptionValue(curInVarIteratorVal);
					booleanBinds.put(curInVarIteratorVal, Boolean.toString(val));
				}else if((parsedCommand.getOptionValue(curInVarIteratorVal)!=null) && (parsedCommand.getOptionValue(curInVarIteratorVal).toString().startsWith(":"))) {
					try {
					// An unknown variable name makes the map lookup return null, and the
					// NullPointerException from getValue() is reported below as an invalid bind
					// variable.
					Object optVal = model.getContext().getVarMap().get(parsedCommand.getOptionValue(curInVarIteratorVal).toString().substring(1).toUpperCase()).getValue();
						if(optVal==null) {
							throw new BICException(String.format(Messages.getString("BICEXP.EMPTY_BIND_VARIABLE"),
									parsedCommand.getOptionValue(curInVarIteratorVal).toString(), options.get(optionName.indexOf(curInVarIteratorVal)).getName()));
						}
						else if(curInVarIteratorVal == BICOptions.tableName_immutable_req.getId() || curInVarIteratorVal == BICOptions.tableName_blockchain_req.getId()) {
							binds = normalizeTableName(binds, model, (String) optVal, curInVarIteratorVal);
						}
						else {
							binds.put(curInVarIteratorVal, optVal);
						}
					}catch(NullPointerException e) {
						throw new BICException(String.format(Messages.getString("BICEXP.INVALID_BIND_VARIABLE"),
								parsedCommand.getOptionValue(curInVarIteratorVal).toString(), options.get(optionName.indexOf(curInVarIteratorVal)).getName()));
					}
				}else {
					if(curInVarIteratorVal == BICOptions.tableName_immutable_req.getId() || curInVarIteratorVal == BICOptions.tableName_blockchain_req.getId()) {
						binds = normalizeTableName(binds, model, (String) parsedCommand.getOptionValue(curInVarIteratorVal), curInVarIteratorVal);
					}
					else {
						binds.put(curInVarIteratorVal, parsedCommand.getOptionValue(curInVarIteratorVal));
					}
				}
			} else {
				// An option the command type does not define becomes "", which bind turns into a
				// VARCHAR null.
				binds.put(curInVarIteratorVal, "");
			}
		}

		for (Id curOutVarIteratorVal : OutVar) {
			if (optionName.contains(curOutVarIteratorVal)) {
				// Only options defined on the command type are recorded, with whatever value the
				// parser produced, including null.
				outputBinds.put(curOutVarIteratorVal, parsedCommand.getOptionValue(curOutVarIteratorVal));
			}
		}
		
		return binds;
	}
	
	//Assigning the nth item from binds list to the nth placeholder in the CallableStatement
	protected static CallableStatement bind(BICModel model, CallableStatement statement, List<Object> binds)
			throws SQLException {
		// JDBC placeholders are 1-based, and bindIdx advances once per list element, so list order
		// must match placeholder order.
		int bindIdx = 1;
			if (binds != null) {
				for (Object bind : binds) {
					// Both the NULL_OBJECT sentinel and "" become VARCHAR nulls; for example ["",
					// "T", 5] gives setNull(1), setString(2, "T") and setInt(3, 5).
					if (bind == BICOptions.NULL_OBJECT || (bind instanceof String && ((String) bind).equals(""))) {
						statement.setNull(bindIdx, Types.VARCHAR);
					} 
					else if (bind instanceof String) {
						statement.setString(bindIdx, (String) bind);
					} else if (bind instanceof BigDecimal) {
						statement.setBigDecimal(bindIdx, (BigDecimal) bind);
					} else if (bind instanceof Date) {
						statement.setDate(bindIdx, (Date) bind);
					} else if (bind instanceof Integer) {
						statement.setInt(bindIdx, (int) bind);
					} else if (bind instanceof Array) {
						statement.setArray(bindIdx, (Array) bind);
					} else if (bind instanceof Blob) {
						statement.setBlob(bindIdx, (Blob) bind);
					} else if (bind instanceof Boolean) {
						statement.setBoolean(bindIdx, (boolean) bind);
					} else if (bind instanceof Byte) {
						statement.setByte(bindIdx, (byte) bind);
					} else if (bind instanceof byte[]) {
						statement.setBytes(bindIdx, (byte[]) bind);
					} else if (bind instanceof Clob) {
						statement.setClob(bindIdx, (Clob) bind);
					} else if (bind instanceof Double) {
						statement.setDouble(bindIdx, (Double) bind);
					} else if (bind instanceof Float) {
						statement.setFloat(bindIdx, (Float) bind);
					} else if (bind instanceof Integer) {
						statement.setInt(bindIdx, (Integer) bind);
					} else if (bind instanceof Long) {
						statement.setLong(bindIdx, (Long) bind);
					} else if (bind instanceof NClob) {
						statement.setNClob(bindIdx, (NClob) bind);
					} else if (bind instanceof String) {
						statement.setNString(bindIdx, (String) bind);
					} else if (bind instanceof Ref) {
						statement.setRef(bindIdx, (Ref) bind);
					} else if (bind instanceof RowId) {
						statement.setRowId(bindIdx, (RowId) bind);
					} else if (bind instanceof Short) {
						statement.setShort(bindIdx, (Short) bind);
					} else if (bind instanceof String) {
						statement.setString(bindIdx, (String) bind);
					} else if (bind instanceof SQLXML) {
						statement.setSQLXML(bindIdx, (SQLXML) bind);
					} else if (bind instanceof Time) {
						statement.setTime(bindIdx, (Time) bind);
					} else if (bind instanceof Timestamp) {
						// A Timestamp is rebuilt from its string form before binding.
						statement.setTimestamp(bindIdx, Timestamp.valueOf(bind.toString()));
					} else if (bind instanceof URL) {
						statement.setURL(bindIdx, (URL) bind);
					} else {
						// Any other type, including a Java null, goes to setObject, leaving the
						// conversion to the driver.
						statement.setObject(bindIdx, bind);
					}
					bindIdx++;
				}
			}
		return statement;
	}
	
	
	protected static String parseStringFromFile(String fileName, String optionName) throws BICException {
		try {
			// The whole file is decoded with the platform default charset.
			String result = new String(Files.readAllBytes(Paths.get(fileName) ));
			return result;
		}catch(IOException e) {
			throw new BICException(String.format(Messages.getString("BICEXP.INVALID_FILE_PATH"), fileName, optionName));
		}
	}
	
	protected static void writeBlobToFile(Blob blob, String outputFile, String optionName) throws SQLException, BICException {
		// Both the output stream and the blob's input stream are closed by try-with-resources.
		try(OutputStream out = new FileOutputStream(outputFile); InputStream is = blob.getBinaryStream()){
			byte[] buf = new byte[8192];
			int nRead;
			while ((nRead = is.read(buf, 0, buf.length)) != -1)
				out.write(buf, 0, nRead);
			}catch(IOException e) {
				throw new BICException(String.format(Messages.getString("BICEXP.INVALID_FILE_PATH"), outputFile, optionName));
			}
	}
	
	protected static Blob parseBlobFromBFile(BICModel model, String fileName, String optionName) throws BICException, SQLException {
		Blob blob = null;
		File file = new File(fileName);
		// The file is opened before the Blob is created, so a missing path fails without creating
		// a Blob.
		try(FileInputStream fis = new FileInputStream(file); ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
			byte[] fileData = new byte[8192];
			int nRead;
			blob = model.getConnection().createBlob();
			while ((nRead = fis.read(fileData)) != -1) {
				outputStream.write(fileData, 0, nRead);
			}
			// The whole file is buffered in memory, then written once at Blob position 1, since
			// Blob positions are 1-based.
			blob.setBytes(1, outputStream.toByteArray());
		}catch(IOException e) {
			throw new BICException(String.format(Messages.getString("BICEXP.INVALID_FILE_PATH"), fileName, optionName));
		}
		return blob;
	}

	protected static RAW binaryFileToRaw(String fileName, String optionName) throws BICException, SQLException, IOException {
		int bufferSize = 8192;
		
		File file = new File(fileName); 
		FileInputStream fileInputStream;
		try {
			// Only a failure to open the file becomes a BICException; read errors below leave as
			// IOException, after the stream is closed in finally.
			fileInputStream = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			throw new BICException(String.format(Messages.getString("BICEXP.INVALID_FILE_PATH"), fileName, optionName));
		}
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		int bytesRead;
		byte[] buffer = new byte[bufferSize];

		try {
			while ((bytesRead = fileInputStream.read(buffer, 0, buffer.length)) != -1) {
				os.write(buffer, 0, bytesRead);
			}
		} finally {
			fileInputStream.close();
		}
		RAW rawValue = new RAW(os.toByteArray());
		return rawValue;
		}

	protected static RAW hexToRaw(String input) {
		// All whitespace is removed first, then each pair of hex digits becomes one byte; "0a ff"
		// becomes "0aff", which gives 0x0A and (byte)255, that is -1. Odd-length input throws
		// StringIndexOutOfBoundsException on the last pair, and non-hex text throws
		// NumberFormatException.
		input = input.replaceAll("\\s+","");
        byte[] rawData = new byte[input.length() / 2];
        for (int i = 0; i < input.length(); i += 2) {
            String hexByte = input.substring(i, i + 2);
            // Convert the hexadecimal byte to a single byte
            byte value = (byte) Integer.parseInt(hexByte, 16);
            rawData[i / 2] = value;
        }
        return new RAW(rawData);
    }

	protected static String stringToHex(String input) {
        StringBuffer hex = new StringBuffer();
        // Each char's code is appended in hex without padding, so "AB" gives "4142", but a char
        // below 0x10 adds a single digit.
        for (char temp : input.toCharArray()) {
            int decimal = (int) temp;
            hex.append(Integer.toHexString(decimal));
        }
        return hex.toString();
    }
	protected static Blob parseBlobFromFile(BICModel model, String inputFile, String optionName) throws SQLException, BICException {
		try {
			File file = new File(inputFile);
			// Read the whole file into a byte array and store it in a new BLOB
			InputStream in = new FileInputStream(file);
			try {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			
			int bytesRead;
			byte[] buffer = new byte[8192];
	
			while ((bytesRead = in.read(buffer, 0, buffer.length)) != -1) {
				os.write(buffer, 0, bytesRead);
			}
			Blob res = model.getConnection().createBlob();
			res.setBytes(1, os.toByteArray());
			return res;
			} finally {
				in.close();
			}
		}catch(IOException e) {
			throw new BICException(String.format(Messages.getString("BICEXP.INVALID_FILE_PATH"), inputFile, optionName));
		}
	}
	
	protected static void writeStringToFile(String data, String outputFile, String optionName) throws BICException {
		// FileWriter overwrites the file and encodes with the platform default charset.
		try(BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile))){
			writer.write(data);
		}catch(IOException e) {
			throw new BICException(String.format(Messages.getString("BICEXP.INVALID_FILE_PATH"), outputFile, optionName));
		}
	}
	
	protected static void writeRAWToFile(RAW data, String outputFile, String optionName) throws BICException, SQLException {
		// Try-with-resources closes the buffered stream first, which flushes the bytes before the
		// file stream closes.
		try(FileOutputStream fileOutputStream = new FileOutputStream(outputFile); BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);){
			byte[] rawDataBytes = data.getBytes();
			bufferedOutputStream.write(rawDataBytes);
		}catch(IOException e) {
			throw new BICException(String.format(Messages.getString("BICEXP.INVALID_FILE_PATH"), outputFile, optionName));
		}
	}
	
	 protected static String bytesToHex(byte[] bytes) {
		StringBuilder hexString = new StringBuilder();

		for (byte b : bytes) {
			
			// Masking with 0xFF makes negative bytes unsigned, and single digits get a leading
			// zero, so -1 gives "ff" and 10 gives "0a".
			String hex = Integer.toHexString(0xFF & b);
			if (hex.length() == 1) {
					hexString.append('0');
			}
			hexString.append(hex);
		}
		return hexString.toString();
	}
	 
	 protected static LinkedHashMap<Id, Object> normalizeTableName(LinkedHashMap<Id, Object> binds, BICModel model, String tableName, Id curInVarIteratorVal) throws BICException, SQLException{
			// Only the first unquoted period splits the name: "HR.EMP" gives schema "HR" and table
			// "EMP", and "\"A.B\".C" splits at index 5 into "\"A.B\"" and "C", with the quotes
			// kept. With no period, the schema comes from the connection's current schema.
			int dotIndex = findUnquotedPeriod(tableName);
			if (dotIndex == -1) {
				binds.put(BICOptions.schema.getId(), model.getConnection().getSchema());
				if (curInVarIteratorVal == BICOptions.tableName_immutable_req.getId()) {
					binds.put(BICOptions.tableName_immutable_req.getId(), tableName);
				}
				else {
					binds.put(BICOptions.tableName_blockchain_req.getId(), tableName);
				}
			} else {
				binds.put(BICOptions.schema.getId(), tableName.substring(0, dotIndex));
				if (curInVarIteratorVal == BICOptions.tableName_immutable_req.getId()) {
					binds.put(BICOptions.tableName_immutable_req.getId(), tableName.substring(dotIndex + 1));
				}
				else {
					binds.put(BICOptions.tableName_blockchain_req.getId(), tableName.substring(dotIndex + 1));
				}
			}
			return binds;
	 }
	 
	 public static int findUnquotedPeriod(String input) {
		// Each double quote flips the state, so periods between a pair of quotes are skipped; an
		// empty string or a name with no unquoted period gives -1.
		boolean insideQuote = false;
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			if (c == '\"') {
				insideQuote = !insideQuote; // Toggle quote status
			} else if (c == '.' && !insideQuote) {
				return i; // Found a period outside quotes
			}
		}
		return -1; // No unquoted period found
	}
	 
	 protected static JsonObject convertOracleSQLStructToJson(STRUCT struct) throws SQLException {
	        StructDescriptor structDescriptor = struct.getDescriptor();
	        int attributeCount = structDescriptor.getMetaData().getColumnCount();
	        Object[] attributeValues = struct.getAttributes();

	        JsonObjectBuilder jsonObjectBuilder = Json.createObjectBuilder();

	        // Metadata column numbers are 1-based but the attribute array is 0-based, hence the i
	        // - 1 index.
	        for (int i = 1; i <= attributeCount; i++) {
	            Object attributeValue = attributeValues[i - 1];

	            if (attributeValue instanceof STRUCT) {
	                // Recursively handle nested STRUCT objects
	                jsonObjectBuilder.add(structDescriptor.getMetaData().getColumnName(i), convertOracleSQLStructToJson((STRUCT) attributeValue));
	            } else if(attributeValue instanceof byte[]){
	        		//Converting byte array into its hex string form
	    			byte[] byteArray = (byte[]) attributeValue;
					// Byte-array attributes are stored as the RAW's string value, not as a JSON
					// array.
					RAW rawValue = new RAW(byteArray);
					jsonObjectBuilder.add(structDescriptor.getMetaData().getColumnName(i), rawValue.stringValue());
	            }
	            else if (attributeValue == null) {
	                // A null attribute becomes an explicit JSON null, so the key is still present.
	                jsonObjectBuilder.addNull(structDescriptor.getMetaData().getColumnName(i));
	            }
	            else {
	                // Convert other attribute values to string representation
	                jsonObjectBuilder.add(structDescriptor.getMetaData().getColumnName(i), attributeValue.toString());
	            }
	        }

	        return jsonObjectBuilder.build();
	 }
}
