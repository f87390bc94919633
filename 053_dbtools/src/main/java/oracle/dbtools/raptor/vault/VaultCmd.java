/*
 * Implements the VAULT command and hooks the connect command so database connections can be loaded
 * from, and saved to, a Vault server. handleEvent serves both: for connect it looks up the second
 * word as a vault path and, if found, opens that connection and installs it on the script runner;
 * for vault it handles the config, list, store, autostore and base subcommands. endEvent runs
 * after a connect and, when autostore is on, writes the new connection back to the vault. Each
 * command builds a fresh VaultUtils from the environment, the token file and the base-path
 * property, so settings changed by one command apply to the next.
 */
package oracle.dbtools.raptor.vault;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import oracle.dbtools.extension.SQLCLService;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.IHelp;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptExecutor;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.restricted.Restricted;

@Restricted(level = Restricted.Level.R4)
public class VaultCmd extends CommandListener implements IHelp, SQLCLService {
    
    /**
     * Context property holding the base path set by "vault base"; getVaultUtils reads it on every
     * command.
     */
    private static final String VAULT_BASE_PATH = "vault.base.path";
    /**
     * Stored as the raw text typed by the user and parsed with Boolean.parseBoolean when read, so
     * anything but "true" (any case) counts as off.
     */
    private static final String VAULT_AUTO_STORE = "vault.auto.store";

    /**
     * Returns false from the connect branch whenever the vault cannot supply the connection, so
     * the connect is not treated as handled here.
     */
    @Override
    public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
       
        
        if (matches("connect", cmd.getSql())) {
            // Newlines are removed and words split on whitespace, so "connect prod/scott" gives
            // ["connect", "prod/scott"].
            String[] parts =  cmd.getSql().replace("\n",  "").split("\\s+");           
            Map<String, ?> connDetails = null;
            try {
                VaultUtils v = getVaultUtils(ctx);
                // The validity check calls the vault health endpoint, so it runs for every connect
                // before the word count is checked.
                if (!v.isValid()) return false;
                if (parts.length < 2) return false;
                ctx.write("Attempting vault based connection.\n");
                String dbName = parts[1].trim();
                
                String path = dbName;
                // The name is a path under the base path, e.g. "prod/scott" requests
                // <address>/v1/database-connections/prod/scott; a null result means no such secret
                // and the connect is not handled.
                if ((connDetails = v.getVaultBaseConnectionDetails(path)) == null ) return false;
                // Reads the details a second time and opens the JDBC connection; a driver failure
                // goes to the SQLException handler.
                VaultConnection vconn = v.getConnection(path);
                // The password is masked; the target shown is jdbc.url if present, otherwise tns.
                ctx.write("\tConnecting to: " + connDetails.get("user") + "/xxxx@" + (connDetails.get("jdbc.url")!=null?connDetails.get("jdbc.url"):connDetails.get("tns")) + "\n");
                ctx.write("Connected.\n");
                ScriptExecutor sqlcl = (ScriptExecutor)ctx.getProperty("runner");
                
                // The new connection becomes the executor's connection and the context's current
                // and base connection, and nolog mode is switched off.
                sqlcl.setConn(vconn.getConn());
                sqlcl.getScriptRunnerContext().setCurrentConnection(vconn.getConn());
                sqlcl.getScriptRunnerContext().setBaseConnection(vconn.getConn());
                sqlcl.getScriptRunnerContext().putProperty("script.runner.sqlplus.nolog", Boolean.FALSE);
                // Saved so a later "vault store" or an autostore can write this connection back.
                ctx.putProperty("cli.conn.url", vconn.getJdbcUrl());
                ctx.putProperty("cli.conn.props", vconn.getProps());
                
                return true;
            } catch (SQLException sqlEx ) {
                ctx.write(sqlEx.getLocalizedMessage());
                ctx.write("\n -- Vault Connection Failed --  \t" + connDetails.get("user") + "/xxxx@" + (connDetails.get("jdbc.url")!=null?connDetails.get("jdbc.url"):connDetails.get("tns")) + "\n\n");
                return false;
            }
        }
        
        if (matches("vault", cmd.getSql())) {
            
            VaultUtils v = getVaultUtils(ctx);
            if (v.isValid()) {
                String[] parts =  cmd.getSql().replace("\n",  "").split("\\s+");
                // "vault store [name]" needs an open connection; without a name store2vault
                // derives one from the session.
                if ((parts.length == 2 || parts.length==3 ) && (parts[1].equalsIgnoreCase("store"))) {
                    if (conn != null) {
                        String path = parts.length == 3 ? parts[2]: null;
                        try {
                            // path is replaced by the full URL actually written.
                            path = v.store2vault(conn, (String)ctx.getProperty("cli.conn.url"), (Properties)ctx.getProperty("cli.conn.props"), path);
                            ctx.write("Storing connection to vault:" + path + "\n");
                        } catch (IOException ex) {
                            ctx.write("Storing connection to vault FAILED:" + path + ":" + ex.getLocalizedMessage() + "\n");
                        }
                    } else {
                        ctx.write("Vault : Not Connected.\n");
                    }
                    return true;
                } else if ((parts.length == 3 ) && (parts[1].equalsIgnoreCase("autostore"))) {
                    ctx.write("Vault autostore:" + Boolean.parseBoolean(parts[2])  + "\n");
                    // Kept as text; the echo above shows how it will be interpreted.
                    ctx.putProperty(VAULT_AUTO_STORE, parts[2]);
                    return true;
                }  else if ((parts.length == 2 ) && (parts[1].equalsIgnoreCase("config"))) {
                    ctx.write("Vault Configuration:\n");
                    ctx.write(v.toString());
                    ctx.write("\tAuto Store  :" + Boolean.parseBoolean((String)ctx.getProperty(VAULT_AUTO_STORE)));
                    ctx.write("\n");
                    return true;
                } else if ((parts.length == 3 ) && (parts[1].equalsIgnoreCase("base"))) {
                    // Not validated; it is normalised to end with "/" when the next VaultUtils is
                    // built.
                    ctx.putProperty(VAULT_BASE_PATH, parts[2]);
                    return true;
                }  else if ((parts.length == 2 || parts.length == 3 ) && (parts[1].equalsIgnoreCase("list"))) {
                    // An optional third word filters the listing.
                    list(v, ctx,(parts.length==2 || parts[2]==null)?null:parts[2]);
                    return true;
                }
                // Unknown subcommands are still reported as handled.
                ctx.write("\nUnknown command : " + cmd.getSql() + "\n");
                return true;
            }  else {
                 // Shown when the address or token is missing or the health check says the vault
                 // is sealed or unreachable.
                 ctx.write("Invalid Vault Enviroment.\n" +
                           "\t VAULT_ADDR :" + System.getenv("VAULT_ADDR") + "\n" +
                           "\t VAULT_TOKEN:" + System.getenv("VAULT_TOKEN") + "\n\n");
                 return true;
            }
        }
        return false;
    }


    /**
     * The address comes only from VAULT_ADDR; the token from VAULT_TOKEN, else from
     * ~/.vault-token.
     */
    private VaultUtils getVaultUtils(ScriptRunnerContext ctx) {
        String address = System.getenv("VAULT_ADDR");
        String token   = System.getenv("VAULT_TOKEN");
       
        if (token == null) { 
            try {
                // Any failure reading the file leaves the token null, which makes isValid return
                // false.
                byte[] bytes = Files.readAllBytes(Paths.get(System.getProperty("user.home")).resolve(".vault-token"));
                token =  new String(bytes, "UTF-8").trim();
            } catch (Exception t) {
                // no readable token file, token stays unset
            }
        }

        String base = (ctx.getProperty(VAULT_BASE_PATH)!=null)?(String)ctx.getProperty(VAULT_BASE_PATH):null;
        return new VaultUtils(address, base, token);
    }


    /**
     * Prints every stored secret path, recursing through folders, that contains filter as a
     * case-sensitive substring; a null filter prints all.
     */
    private void list(VaultUtils v, ScriptRunnerContext ctx, String filter) {
        try {
            List<String> all = v.listVault();
            ctx.write("\nConnections for " + v.getVaultAddress() + " > " + v.getBasePath() + " \n");
            boolean found = false;
            for (String name : all) {
               if (filter == null || (name.indexOf(filter)>=0)) {
                   // Any occurrence of the base path text is removed from the displayed name.
                   ctx.write("\t" + name.replace(v.getBasePath(), "") + "\n");
                   found = true;
               }
            }
            if (!found) ctx.write("\tNo connections found.\n");
        } catch (IOException e) {
            ctx.write("Vault list failed:" + e.getLocalizedMessage() + "\n");
        }
    }

    @Override
    public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {

    }

    /**
     * Autostore runs only after a connect that left a connection, with the flag true and both the
     * URL and properties present in the context.
     */
    @Override
    public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        
        if ((conn != null) && 
            matches("connect", cmd.getSql()) && 
            (ctx.getProperty(VAULT_AUTO_STORE)!=null) && 
            (Boolean.parseBoolean((String)ctx.getProperty(VAULT_AUTO_STORE))) &&
            (ctx.getProperty("cli.conn.props")!=null) &&
            (ctx.getProperty("cli.conn.url")!=null)) {
            VaultUtils v = getVaultUtils(ctx);
            String path = null; 
            try {
                 // A null key lets store2vault derive the default service/user name.
                 path = v.store2vault(conn, (String)ctx.getProperty("cli.conn.url"),(Properties)ctx.getProperty("cli.conn.props"), null);
                 ctx.write("Storing connection to vault:" + path + "\n");
            } catch (IOException ex) {
                 ctx.write("Storing connection to vault FAILED:" + path + ":" + ex.getLocalizedMessage() + "\n");
            }
        }
    }

    @Override
    public Class<? extends CommandListener> getCommandListener() {
        // The listener registers its own runtime class.
        return (Class <? extends CommandListener>) getClass();
    }

    @Override
    public String getCommand() {
        return "VAULT";
    }

    @Override
    public String getHelp() {
        return "\n " +
                "The vault command provides integration with HashiCorp Vault for saving and sourcing connection information.\n" +
                "\n Vault configuration settings are read from the environment:\n" +
                "           VAULT_TOKEN, VAULT_ADDR \n\n " +
                "SSL Settings are used from Java configuration. \n\n\n" +
                "vault config                 : Print current configuration\n" +
                "vault list  [filter]         : Lists stored connections \n" +
                "vault store [name]           : Store current connection to vault.      Default : 'global_name/username' \n" +
                "vault base                   : Sets base path                          Default : /database-connections/ \n" +
                "vault autostore [true/false] : Sets auto storing of connections.       Default : false \n\n";
    }


    @Override
    public boolean isSqlPlus() {
        return false;
    }
}
