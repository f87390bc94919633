/*
 * Registers the nosqladd command, which records connection settings for a key-value store under an
 * alias. execute checks the arguments, asks on the console for any missing secure-mode values, and
 * creates a directory named after the alias inside the configuration directory that confUpdater
 * supplies. In secure mode it copies the client security file, the trust file and an optional
 * wallet into that directory and rewrites the copied security file with user and credential
 * entries. It then writes nosql.properties and echoes the settings to standard error. If any step
 * fails after the directory was created, the directory is removed again.
 */
package oracle.dbtools.plugin.nosql.conf;

import java.io.Console;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.inject.Inject;

import oracle.dbtools.common.util.Passwords;
import oracle.dbtools.plugin.api.cmdline.CommandProvider;
import oracle.dbtools.plugin.api.cmdline.annotations.Argument;
import oracle.dbtools.plugin.api.cmdline.annotations.Command;
import oracle.dbtools.plugin.api.cmdline.annotations.Option;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.i18n.annotations.TranslatableText;
import oracle.dbtools.plugin.nosql.NoSQLMessages;

/**
 * Positional arguments come in the order alias, store name, host-port list, roles; roles is typed
 * String[] and execute reads it as an array. Only secure is a flag; every other option carries a
 * value and is accepted only together with secure.
 */
@Provides
@Command(
    name = "nosqladd", 
    description = @TranslatableText( 
            type = NoSQLMessages.class, 
            id = "NOSQL_COMMAND_ADD_DESCRIPTION"
        ),
    options = {
        @Option(name = "secure", hasArgument = false, description = @TranslatableText(type = NoSQLMessages.class, id = "NOSQL_COMMAND_ADD_SECURE")),
        @Option(name = "clientTrustFile", description = @TranslatableText(type = NoSQLMessages.class, id = "NOSQL_COMMAND_ADD_CLIENT_TRUST_FILE")),
        @Option(name = "clientSecurityFile", description = @TranslatableText(type = NoSQLMessages.class, id = "NOSQL_COMMAND_ADD_CLIENT_SECURITY_FILE")),
        @Option(name = "walletDir", description = @TranslatableText(type = NoSQLMessages.class, id = "NOSQL_COMMAND_ADD_WALLET_DIR")),
        @Option(name = "password", description = @TranslatableText(type = NoSQLMessages.class, id = "NOSQL_COMMAND_ADD_PASSWORD")),
        @Option(name = "user", description = @TranslatableText(type = NoSQLMessages.class, id = "NOSQL_COMMAND_ADD_USER_NAME")),
        @Option(name = "pagelimit", description = @TranslatableText(type = NoSQLMessages.class, id = "NOSQL_COMMAND_ADD_PAGELIMIT"))
    },
    arguments = {
            @Argument(name = KVStoreAddCommand.ARG_STORE_NAME, description = @TranslatableText(type = NoSQLMessages.class, id = "NOSQL_COMMAND_ADD_STORE_ALIAS")),
            @Argument(name = "storeName", description = @TranslatableText(type = NoSQLMessages.class, id = "NOSQL_COMMAND_ADD_STORE_NAME")),
            @Argument(name = "hostPorts", description = @TranslatableText(type = NoSQLMessages.class, id = "NOSQL_COMMAND_ADD_HOST_PORT_LIST")),
            @Argument(name = "roles", type=String[].class, description = @TranslatableText(type = NoSQLMessages.class, id = "NOSQL_COMMAND_ADD_ROLES"))
    }, documented = true)

public class KVStoreAddCommand implements CommandProvider {
    // Key under which the alias arrives in execute's map; the alias also names the store's
    // subdirectory.
    public static final String ARG_STORE_NAME = "storeAlias";

    private final KVStoreConfigurationUpdaterProvider confUpdater;

    // Names of the files written into the store directory; the copies of the security and trust
    // files always get these fixed names, whatever the source files are called.
    public static final String NOSQL_CONF_FILE = "nosql.properties";
    public static final String CLIENT_TRUST_FILE = "client.trust";
    public static final String CLIENT_SECURITY_FILE = "client.security";

    @Inject
    public KVStoreAddCommand(final KVStoreConfigurationUpdaterProvider confUpdater) {
        this.confUpdater = confUpdater;
    }
    

    // Writes to the console when one is attached; otherwise the command fails with the message.
    private static void error(String msgId, Object... args) throws Exception {
        Console console = System.console();
        String msg = NoSQLMessages.format(msgId, args);
        if (console != null) {
            console.printf("%s\n", msg);
        } else {
            throw new Exception(msg);
        }
    }

    public void execute(Map<String, Object> givenValues) throws Exception {
        // Copied so that prompted values can be added without changing the caller's map, while
        // keeping the caller's iteration order for the echo at the end.
        final Map<String, Object> values = new LinkedHashMap<>(givenValues);
        // Alias, store name and host list are read without null checks, so the command framework
        // has to supply all three.
        final String storeName = values.get(ARG_STORE_NAME).toString();

        final File nosqlDirFile = confUpdater.getConfDir();
        final File storeDirFile = new File(nosqlDirFile, storeName);
        boolean secure = false;
        String srcTrustFilePath = null;
        String srcSecurityFilePath = null;
        String srcWalletDirPath = null;
        char[] srcPassword = null;
        String newUser = null;
        // Zero stands for no page limit and leaves the property unwritten.
        Integer pagelimit = 0;
        final KVStorePropertyFile propFile = new KVStorePropertyFile();
        propFile.setOracleDbtoolsKVStoreName(values.get("storeName").toString());
        propFile.setOracleDbtoolsKVStoreHosts(values.get("hostPorts").toString());
        // Roles are joined with commas in order, so roles a and b give a,b; an empty array passes
        // null instead of an empty string.
        if (values.get("roles") instanceof Object[]){
            StringBuffer roles = new StringBuffer();
            boolean first = true;
            for (Object role : (Object[])values.get("roles")){
                if (!first){
                    roles.append(",");
                }
                first = false;
                roles.append(role);
            }
            propFile.setOracleDbtoolsKVStoreRequiredRoles(roles.length() == 0 ? null: roles.toString());
        }
        if(values.get("pagelimit") != null) { 
        	try
        	{
        		 String limitstr = values.get("pagelimit").toString(); 
                 pagelimit = Integer.parseInt(limitstr);
        	}
            catch (NumberFormatException e) {
                pagelimit = 0;
            }
        }
        // For example 250 is written as 250, while abc, 0 or -5 all end at zero or below and leave
        // the page-limit property out.
        if (pagelimit > 0) {
            propFile.setOracleDbtoolsKVStorePageLimit(pagelimit.toString());
        }
        // The secure entry must be present as a Boolean. When it is set, missing trust and
        // security file paths are asked for on the console, and an empty answer stops the command
        // before any directory is created.
        if (((Boolean)values.get("secure")).booleanValue()) {
            secure = true;
            // Stores the flag's text, true, only until the store directory exists; the secure
            // branch below replaces it with the security file's fixed name.
            propFile.setOracleDbtoolsKVStoreSecurityProperties(values.get("secure").toString());
            if (values.get("clientTrustFile") == null) {
                String clientTrustFile = prompt("NOSQL_COMMAND_ADD_CLIENT_TRUST_FILE_PROMPT");

                if (clientTrustFile == null || clientTrustFile.trim().length() == 0) {
                    error("NOSQL_COMMAND_ADD_CLIENT_TRUST_FILE_MISSING_ARG", storeName);
                    return;
                }
                values.put("clientTrustFile", clientTrustFile.trim());
            }

            if (values.get("clientSecurityFile") == null) {
                String clientSecurityFile = prompt("NOSQL_COMMAND_ADD_CLIENT_SECURITY_FILE_PROMPT");
                if (clientSecurityFile == null || clientSecurityFile.trim().length() == 0) {
                    error("NOSQL_COMMAND_ADD_CLIENT_SECURITY_FILE_MISSING_ARG", storeName);
                    return;
                }
                values.put("clientSecurityFile", clientSecurityFile.trim());
            }

            if (values.get("user") != null) {
                newUser = values.get("user").toString();
            }

            // Wallet directory and password exclude each other: with a wallet only the wallet is
            // used, with both the command stops, and with neither the password is asked for later.
            if (values.get("walletDir") == null) {
                if (values.get("password") != null) {
                    srcPassword = values.get("password").toString().toCharArray();
                }
            } else if (values.get("password") != null) {
                error("NOSQL_COMMAND_ADD_INVALID_ARG_COMBINATION", storeName);
                return;
            } else {
                srcWalletDirPath = values.get("walletDir").toString();
            }

            srcTrustFilePath = values.get("clientTrustFile").toString();
            srcSecurityFilePath = values.get("clientSecurityFile").toString();
        } else if (values.get("clientTrustFile") != null || values.get("clientSecurityFile") != null
                || values.get("user") != null || values.get("walletDir") != null
                || values.get("password") != null) {
            // Without secure, any secure-only option is rejected rather than ignored.
            error("NOSQL_COMMAND_ADD_INVALID_ARGS");
            return;
        }

        // Set only after the directory is known to be new, so the cleanup never removes a store
        // that existed before this call.
        boolean deleteOnError = false;
        try {
            if (storeDirFile.exists()) {
                error("NOSQL_COMMAND_ADD_STORE_EXISTS", storeName);
                return;
            }

            deleteOnError = true;
            
            if (!storeDirFile.mkdirs()) {
                error("NOSQL_COMMAND_ADD_CREATE_STORE_ERROR", storeDirFile.getPath());
                return;
            }

            if (secure) {
                // The properties file refers to the security file by its fixed name inside the
                // store directory, not by the source path.
                propFile.setOracleDbtoolsKVStoreSecurityProperties(CLIENT_SECURITY_FILE);

                File securityFile = new File(srcSecurityFilePath);
                File newSecurityFile = new File(storeDirFile, CLIENT_SECURITY_FILE);
                File trustFile = new File(srcTrustFilePath);
                File newTrustFile = new File(storeDirFile, CLIENT_TRUST_FILE);

                if (!securityFile.exists()) {
                    error("NOSQL_COMMAND_ADD_CLIENT_SECURITY_FILE_DOES_NOT_EXISTS", securityFile.getPath());
                    return;
                } else if (!securityFile.exists() || !securityFile.isFile()) {
                    error("NOSQL_COMMAND_ADD_CLIENT_SECURITY_FILE_NOT_FILE", securityFile.getPath());
                    return;
                }

                // The security file is copied before the trust file is checked, so a trust-file
                // error leaves this copy to the cleanup below.
                copy(securityFile, newSecurityFile);
                // Built from the copied file; the print further down writes back to that copy,
                // leaving the source file unchanged.
                final KVStoreClientSecurityFile secProps = new KVStoreClientSecurityFile(newSecurityFile);

                if (!trustFile.exists()) {
                    error("NOSQL_COMMAND_ADD_CLIENT_TRUST_FILE_DOES_NOT_EXISTS", trustFile.getPath());
                    return;
                } else if (!trustFile.isFile()) {
                    error("NOSQL_COMMAND_ADD_CLIENT_TRUST_FILE_NOT_FILE", trustFile.getPath());
                    return;
                }

                // The trust store entry then points at this copy with each backslash doubled, so
                // C:\conf\s1\client.trust is written as C:\\conf\\s1\\client.trust.
                copy(trustFile, newTrustFile);

                // escape backslash characters
                secProps.put("oracle.kv.ssl.trustStore", newTrustFile.getPath().replaceAll("\\\\", "\\\\\\\\"));

                // A user name given on the command line replaces one already in the security file;
                // if the file has none and none was given, the console is asked for one.
                if (!secProps.containsKey("oracle.kv.auth.username")) {
                    if (newUser == null) {
                        newUser = prompt("NOSQL_COMMAND_ADD_USER_NAME_PROMPT");
                    }

                    secProps.put("oracle.kv.auth.username", newUser);
                } else if (newUser != null) {
                    secProps.put("oracle.kv.auth.username", newUser);
                }

                if (srcWalletDirPath != null) {
                    File walletDir = new File(srcWalletDirPath);
                    File newWalletDir = new File(storeDirFile, "wallet");

                    if (!walletDir.exists()) {
                        error("NOSQL_COMMAND_ADD_WALLET_DIR_DOES_NOT_EXISTS", walletDir.getPath());
                        return;
                    } else if (!walletDir.isDirectory()) {
                        error("NOSQL_COMMAND_ADD_WALLET_DIR_NOT_DIR", walletDir.getPath());
                        return;
                    }

                    // Copies the whole wallet tree into a wallet subdirectory; the entry then
                    // points at the copy, with backslashes doubled as for the trust store, and
                    // both password entries are removed so the wallet is the only credential left.
                    copy(walletDir, newWalletDir);

                    // escape backslash characters
                    secProps.put("oracle.kv.auth.wallet.dir", newWalletDir.getPath().replaceAll("\\\\", "\\\\\\\\"));
                    secProps.remove("oracle.kv.auth.pwdfile.file");
                    secProps.remove("oracle.dbtools.kv.store.auth.pwd");
                } else {
                    // The password is stored in the form Passwords.goingOut returns, and the
                    // wallet and password-file entries are removed so the stored password is the
                    // only credential left.
                    if (srcPassword == null) {
                        srcPassword = password("NOSQL_COMMAND_ADD_PASSWORD_PROMPT");
                    }

                    secProps.put("oracle.dbtools.kv.store.auth.pwd", Passwords.goingOut(srcPassword));
                    secProps.remove("oracle.kv.auth.wallet.dir");
                    secProps.remove("oracle.kv.auth.pwdfile.file");
                }

                // Writes the updated entries over the copied security file, then echoes each entry
                // to standard error, one line per element for array values.
                secProps.print(newSecurityFile);
                for (Object key : secProps.keySet()) {
                    Object value = secProps.get(key);

                    if (value != null && value.getClass().isArray()) {
                        Object[] valueArray = (Object[])value;

                        for (Object valueEntry : valueArray) {
                            System.err.println("    " + key + "=>" + valueEntry);
                        }
                    } else if ("oracle.dbtools.kv.store.auth.pwd".equals(key)) {
                        // never echo the stored password
                        System.err.println("    " + key + "=>" + "********");
                    } else {
                        System.err.println("    " + key + "=>" + value);
                    }
                }
            }
            // The store properties file is written last; deleteOnError is cleared only after it,
            // so any earlier return or exception still triggers the cleanup.
            propFile.print(new File(storeDirFile, NOSQL_CONF_FILE));
            // Echoes every given or prompted value to standard error, masking a non-null password.
            for (String key : values.keySet()) {
                Object value = values.get(key);

                if (value != null && value.getClass().isArray()) {
                    Object[] valueArray = (Object[])value;
                    for (Object valueEntry : valueArray) {
                        System.err.println("    " + key + "=>" + valueEntry);
                    }
                } else if ("password".equals(key) && value != null) {
                    // never echo the given password
                    System.err.println("    " + key + "=>" + "********");
                } else {
                    System.err.println("    " + key + "=>" + value);
                }
            }
            deleteOnError = false;
        } finally {
            // Removes the partly created store directory so the alias can be added again, both
            // after an exception and after an error return through error().
            if (deleteOnError) {
                delete(storeDirFile);
            }
        }
    }

    // Needs an attached console; readLine returns null at end of input, which execute treats like
    // an empty answer.
    public static String prompt(String promptId, Object... proptArgs) {
        Console console = System.console();
        String prompt = NoSQLMessages.format(promptId, proptArgs);
        String promptValue = console.readLine("%s", prompt);
        return promptValue;
    }

    // Like prompt, but reads without echoing and returns a char array, or null at end of input.
    public static char[] password(String promptId, Object... proptArgs) {
        Console console = System.console();
        String prompt = NoSQLMessages.format(promptId, proptArgs);
        char[] promptValue = console.readPassword("%s", prompt);
        return promptValue;
    }

    // Copies a file or a directory tree recursively: a missing source is skipped without error,
    // directories are recreated with each entry copied under the same name, and files are streamed
    // in 1024-byte chunks, overwriting any existing target.
    public static void copy(File from, File to) throws IOException {
        if (!from.exists()) {
            return;
        } else if (from.isDirectory()) {
            to.mkdirs();

            File[] dirEntries = from.listFiles();

            for (File entry : dirEntries) {
                copy(entry, new File(to, entry.getName()));
            }
        } else {
            // Creates any missing parent directories before a single file is copied.
            to.getParentFile().mkdirs();

            FileInputStream in = null;
            FileOutputStream out = null;

            in = new FileInputStream(from);

            // The input is opened before this try and closed in the outer finally, so it is closed
            // even when opening the output fails; the output is closed in the inner finally.
            try {
                out = new FileOutputStream(to);

                try {
                    byte[] buf = new byte[1024];
                    int len;

                    // Stops when read returns -1 at end of file.
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
        }
    }

    // Deletes depth-first because File.delete removes only empty directories; a missing path is
    // ignored, and the results of the individual deletes are not checked.
    public static void delete(File path) throws IOException {
        if (!path.exists()) {
            return;
        } else {
            if (path.isDirectory()) {
                File[] dirEntries = path.listFiles();

                for (File entry : dirEntries) {
                    delete(entry);
                }
            }
            
            path.delete();
        }
    }
}
