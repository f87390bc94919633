/*
 * Handles the SET CLOUDCONFIG command: it reads a wallet archive from the named file, can override
 * the archive's HTTPS proxy, and stores the archive and its name as two context properties, while
 * "off" removes both. handleEvent writes those properties. handleShow reads them back to report
 * the location and any proxy, and isCloudConfigConfigured tests for the archive alone. testJCE
 * gates the load path, so a runtime limited to 128-bit AES keys only gets a notice. The command is
 * listed under the show alias "cloudconfig" and needs no database connection.
 */
package oracle.dbtools.raptor.scriptrunner.commands;

import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLConnection;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.text.MessageFormat;
import java.util.Properties;

import javax.crypto.Cipher;

import oracle.dbtools.common.utils.FileUtils;
import oracle.dbtools.jdbc.wallet.DatabaseToolsProperties;
import oracle.dbtools.jdbc.wallet.OracleWalletArchive;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.show.IShowCommand;
import oracle.dbtools.raptor.newscriptrunner.restricted.Restricted;

@Restricted(level = Restricted.Level.R4)
public class SetCloudConfig extends CommandListener implements IShowCommand {

    /**
     * Matching uses the lowered SQL with all whitespace removed, so "SET  CloudConfig x" is
     * accepted. Any other command returns false so other listeners can claim it. The modified SQL
     * is then split on single spaces, so parts[0] and parts[1] hold the two command words and the
     * arguments start at parts[2].
     */
    public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        if (cmd.getLoweredTrimmedNoWhitespaceSQL().startsWith("setcloudconfig")) {
            String[] parts = cmd.getModifiedSQL().split(" ");
            // A bare "set cloudconfig" has nothing to load, so the usage text is printed and the
            // command still counts as handled.
            if (parts.length < 3) {
                ctx.write(Messages.getString("CLOUD_USAGE")); //$NON-NLS-1$
                return true;
            }
            
            // Index of the first word of the file name. It becomes 3 when slot 2 holds the -proxy
            // option.
            int startPath = 2;
            URI httpsProxy = null;
            if (parts[2].startsWith("-proxy")) { //$NON-NLS-1$
                String proxyValue = null;
                try {
                    proxyValue = parts[2].substring(parts[2].indexOf("=")+1); //$NON-NLS-1$
                    if (!proxyValue.startsWith("http://") && !proxyValue.startsWith("https://")) { //$NON-NLS-1$ //$NON-NLS-2$
                        proxyValue = "https://" +  proxyValue; //$NON-NLS-1$
                    }
                    httpsProxy = new URI(proxyValue);
                } catch (URISyntaxException e) {
                    // httpsProxy stays null after a syntax error, so loading continues and the
                    // archive keeps its own proxy setting.
                    ctx.write(MessageFormat.format(Messages.getString("CLOUD_INVALID_PROXY"), proxyValue) + "\n");
                }
                // This runs even when the proxy value failed to parse, so the option token is
                // never folded into the file name.
                startPath = 3;
            }
                String fName;
            if (testJCE()) {// test if no jce installed
            	//the remaining words make up the file name, which may contain spaces
            	StringBuilder sb = new StringBuilder();
            	for (int i = startPath; i < parts.length; i++) {
            		sb.append(parts[i]).append(" ");
				}
            	// Rejoining the words keeps names that contain spaces. For example, parts [set,
            	// cloudconfig, my, wallet.zip] become "my wallet.zip" once the trailing space is
            	// trimmed.
            	fName = sb.toString().trim();
            	// The match ignores case, and clearing both keys makes isCloudConfigConfigured
            	// return false afterwards.
            	if (fName.equalsIgnoreCase("off")) {
					ctx.removeProperty("script.runner.walletarchive.zip");					
					ctx.removeProperty("script.runner.walletarchive.location");					
				} else {
	                URLConnection fUrl = FileUtils.getFile(ctx, fName);
	                
	                // try-with-resources closes the stream after one read. Any exception while
	                // reading or rebuilding is reported as CLOUD_INVALID and leaves any previously
	                // stored archive in place.
	                try (InputStream contents = fUrl.getInputStream();) {
	                	OracleWalletArchive walletArchive = OracleWalletArchive.read(contents);
	                	// The archive is replaced rather than changed. modify() gives a builder at
	                	// both the properties level and the archive level, and build() yields the
	                	// new value carrying the proxy.
	                	if (httpsProxy != null) {
                	    	DatabaseToolsProperties oldProperties =  walletArchive.getDatabaseToolsProperties();
                         	DatabaseToolsProperties.Builder propBuilder = oldProperties.modify();
                         	propBuilder.httpsProxy(httpsProxy);
                         	DatabaseToolsProperties newProperties = propBuilder.build();
                         	OracleWalletArchive.Builder archiveBuilder = walletArchive.modify(); 
                         	archiveBuilder.databaseToolsProperties(newProperties);
                         	walletArchive = archiveBuilder.build();
	                   	}
	                	// Only a configurable archive is stored. Both keys are written together,
	                	// so the shown location matches the stored archive.
	                	if (walletArchive.isConfigurable()) {
	                		ctx.putProperty("script.runner.walletarchive.zip", walletArchive);					
	                		ctx.putProperty("script.runner.walletarchive.location", fName);					
	                	} else {
            				ctx.write(MessageFormat.format(Messages.getString("CLOUD_ARCHIVE_INVALID"), fName) + "\n");
	                	}
	                } catch (Exception e) {
        					ctx.write(MessageFormat.format(Messages.getString("CLOUD_INVALID"), fName) + "\n");
	                }

	                if (parts.length < 3) {
	                    ctx.write(Messages.getString("CLOUD_USAGE")); //$NON-NLS-1$
	                    return true;
	                }
				}
            } else {
                // Reached when testJCE reports an AES key limit of 128 bits or less. Nothing is
                // stored, but the command is still treated as handled.
                ctx.write("***** JCE NOT INSTALLED **** \n");
                ctx.write("***** CAN NOT CONNECT TO PDB Service without it **** \n"); //$NON-NLS-1$
                ctx.write("  Current Java: "+System.getProperty("java.home")+"\n");
                ctx.write(" Follow instructions on  http://www.oracle.com/technetwork/java/javase/downloads/jce8-download-2133166.html\n"); //$NON-NLS-1$
            }
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Returns true only when the runtime allows AES keys longer than 128 bits. If AES is
     * unavailable, maxKeySize stays 0 and the result is false.
     */
    private boolean testJCE() {
        int maxKeySize = 0;
        try {
            maxKeySize = Cipher.getMaxAllowedKeyLength("AES");
        } catch (NoSuchAlgorithmException e) {
            //Shouldn't happen for AES
        }
        return (maxKeySize > 128);
    }
    
    @Override
    public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {}
    @Override
    public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {}
    
    @Override
    public boolean handleShow(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
	String message = null;
        String archiveLocation = (String)ctx.getProperty("script.runner.walletarchive.location");
        if (archiveLocation != null) {
            message = MessageFormat.format(Messages.getString("CLOUD_LOCATION"), archiveLocation);
        } else {
            message = Messages.getString("CLOUD_NOLOCATION"); //$NON-NLS-1$
        }
        ctx.write("");
        ctx.write(message + "");
        OracleWalletArchive archive = (OracleWalletArchive)ctx.getProperty("script.runner.walletarchive.zip");
        if (archive != null) {
        	DatabaseToolsProperties  dbtProps = archive.getDatabaseToolsProperties();
        	URI httpsProxy = dbtProps.httpsProxy();
        	if (httpsProxy != null) {
            	message = MessageFormat.format(Messages.getString("CLOUD_PROXY"), httpsProxy.toASCIIString());
    	        ctx.write("");
    	        ctx.write(message);
        	}
        }

        ctx.write("\n"); //$NON-NLS-1$
        return true;
    }
    
    /**
     * A null Properties yields an empty string instead of a lookup.
     */
    private String getProp(Properties props, String prop) {
        return props != null ? props.getProperty(prop) : ""; //$NON-NLS-1$
    }
    
    public void printProp(ScriptRunnerContext ctx, Properties props, String prop) {
        ctx.write(prop + "=" + getProp(props, prop) + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
    }
    
    public void setProp(Properties props, String prop, String value) {
        props.setProperty(prop, value);
    }

    public String[] getShowAliases() {
        return new String[] { "cloudconfig" }; //$NON-NLS-1$
    }

    @Override
    public boolean needsDatabase() {
        return false;
    }

    @Override
    public boolean inShowAll() {
        return true;
    }
    
    /**
     * Only the archive key is checked, so a stored location alone does not count as configured.
     */
    public static boolean isCloudConfigConfigured(ScriptRunnerContext ctx) {
        return ctx.getProperty("script.runner.walletarchive.zip") != null;
    }
}
