/*
 * Connection helper for a single connectionString property that holds either a full JDBC URL or a
 * TNS alias or descriptor. getURL passes a value starting with "jdbc" through unchanged and
 * otherwise wraps it in a driver-type URL. getDisplayProperties extends the base list: when the
 * string looks like a bare alias, it finds a tnsnames.ora file in the connection directory and
 * adds that file's path and the alias's descriptor. File errors there are logged rather than
 * thrown, so the display list is still returned.
 */
package oracle.dbtools.plusplus.connections.db.helpers.ora;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import oracle.dbtools.jdbc.wallet.TNSNames;
import oracle.dbtools.jdbc.wallet.TNSEntry;
import oracle.dbtools.core.connections.helpers.ConnectionHelper;
import oracle.dbtools.core.connections.helpers.ConnectionHelperContext;
import oracle.jdbc.datasource.OracleDataSource;

/**
 * Connection helper for connections described by a connection string, which
 * is either a full JDBC URL or a TNS alias / descriptor.
 */
public class AdvancedOracleConnectionHelper extends BaseOracleConnectionHelper{
	
	public static final String TNS_URL_FORMAT = "jdbc:oracle:{0}:@{1}";
	public static final String TNS_DESCRIPTOR = "TNS Descriptor";

	
	AdvancedOracleConnectionHelper(ConnectionHelperContext context)
	{
		super(context);
	}
	
	@Override
	public String getConnectionSpec()
	{		
		String spec = this.getDbtoolsProperty("connectionString");
		return spec;
	}
	
	@Override
	public String getURL() {
		
		String spec = getConnectionSpec();

		// A null connectionString skips this test and reaches the format call below, where
		// MessageFormat renders it as the text null.
		if(spec!=null && spec.startsWith("jdbc"))
			return spec;
		
		return MessageFormat.format(TNS_URL_FORMAT, getDriverType(), spec);
	}
	
	@Override
	public Collection<ConnectionHelper.DisplayEntry> getDisplayProperties()
	{
		// this returns a mutable list - should we wrap this to enforce?
		Collection<ConnectionHelper.DisplayEntry> props = super.getDisplayProperties();

		definition.getConnectionDirectory();
		
		try {
			String tnsName = this.getConnectionSpec();
			
			// Only strings made of letters, digits, dots and underscores are looked up, so a
			// parenthesised descriptor or a host:port string never triggers a file search.
			if (tnsName != null && isPossibleTNS(tnsName)) {
				Path tns = getTNSFile();
				if (tns != null) {
					props.add(this.createDisplayEntry("tnsnames.ora".toUpperCase(), tns.toString()));
					
					TNSEntry entry = getTNSEntry(tnsName, tns);
					if(entry!=null)
					{
						// Shown as alias = descriptor; nothing is added when the file has no entry
						// for the alias.
						props.add(this.createDisplayEntry(TNS_DESCRIPTOR, tnsName + " = " + entry.getConnectionDescriptor()));
					}
					
				}
			}
		} catch (IOException e) {
			logger.logError("error processing tnsnames.ora file", e);
		}
		
		return props;
	}
	
	private Path getTNSFile() throws IOException
	{
		// Lists only the directory's immediate entries and takes the first whose name is
		// tnsnames.ora in any letter case; try-with-resources closes the directory stream.
		try(Stream<Path> s = Files.list(definition.getConnectionDirectory())) {
			return s.filter(AdvancedOracleConnectionHelper::matchesTNS).findFirst().orElse(null);
		}		
	}
	
	private TNSEntry getTNSEntry(String tnsName, Path tnsfile) throws IOException
	{
		tnsfile.getParent();
		try(InputStream is = Files.newInputStream(tnsfile)){
			TNSNames tnsNames = TNSNames.read(is);
			TNSEntry entry = tnsNames.getTNSEntry(tnsName);
			
			return entry;
		}		
	}

	@Override
	public void configureDataSource(OracleDataSource datasource) throws SQLException {
		super.configureDataSource(datasource);
	}

	
	private static boolean isPossibleTNS(String spec)
	{
		// The * quantifier also accepts zero characters, so an empty string counts as a possible
		// alias.
		return Pattern.matches("^[a-zA-Z0-9._]*$", spec);
	}
	
	private static boolean matchesTNS(Path p)
	{
		String fname = p.getFileName().toString();
		return "tnsnames.ora".equalsIgnoreCase(fname);
	}
}
