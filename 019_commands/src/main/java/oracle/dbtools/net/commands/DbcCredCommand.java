package oracle.dbtools.net.commands;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.dbtools.core.oci.OCIProfile;
import oracle.dbtools.core.oci.OCIProfiles;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.IHelp;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerDbArb;

/**
 * DBCC (DBCCRED, DBC_CRED): the credentials the connected user's database reaches cloud storage
 * with (DBMS_CLOUD): lists them, creates one from a user and password or from an OCI profile's API
 * key, updates, drops, enables and disables one.
 *
 * <pre>
 * DBCC [LIST]
 * DBCC CREATE credential USER user PASSWORD password
 * DBCC CREATE credential PROFILE [profile]
 * DBCC UPDATE credential USER user | PASSWORD password
 * DBCC DROP|ENABLE|DISABLE credential
 * </pre>
 */
public class DbcCredCommand extends CommandListener implements IHelp {
    private static final String[] NAMES = { "dbcc", "dbccred", "dbc_cred" };
    private static final String NL = "\n";

    @Override
    public String getCommand() {
        return "DBCC";
    }

    @Override
    public String getHelp() {
        return CommandMessages.getString("DBCC_CMD_HELP");
    }

    @Override
    public boolean isSqlPlus() {
        return false;
    }

    @Override
    public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        String[] words = cmd.getSql().trim().split("\\s+");
        boolean ours = false;
        for (String name : NAMES) {
            ours |= name.equalsIgnoreCase(words[0]);
        }
        if (!ours) {
            return false;
        }
        String verb = words.length > 1 ? words[1].toLowerCase() : "list";
        if (conn == null) {
            ctx.write(ScriptRunnerDbArb.getString(ScriptRunnerDbArb.NOT_CONNECTED) + NL);
            return true;
        }
        if (!verb.equals("list") && words.length < 3) {
            if (verb.equals("create") || verb.equals("update") || verb.equals("drop") || verb.equals("enable") || verb.equals("disable")) {
                ctx.write(CommandMessages.format("DBC_CRED_KWD", words[1]) + NL);
            } else {
                ctx.write(CommandMessages.format("DBC_UNEXPECTED", words[1]) + NL + getHelp());
            }
            return true;
        }
        String credential = words.length > 2 ? CSCommon.getCredential(words[2]) : null;
        switch (verb) {
        case "list":
            list(conn, ctx);
            break;
        case "create":
            create(conn, ctx, credential, words);
            break;
        case "update":
            update(conn, ctx, credential, words);
            break;
        case "drop":
            run(conn, ctx, "begin dbms_cloud.drop_credential(credential_name => ?); end;", "DBC_CRED_DROPPED", "DBC_CRED_DROP_ERR", credential);
            break;
        case "enable":
            run(conn, ctx, "begin dbms_cloud.enable_credential(credential_name => ?); end;", "DBC_CRED_ENABLED", "DBC_CRED_ENABLE_ERR", credential);
            break;
        case "disable":
            run(conn, ctx, "begin dbms_cloud.disable_credential(credential_name => ?); end;", "DBC_CRED_DISABLED", "DBC_CRED_DISABLE_ERR", credential);
            break;
        default:
            ctx.write(CommandMessages.format("DBC_UNEXPECTED", words[1]) + NL + getHelp());
        }
        return true;
    }

    private void list(Connection conn, ScriptRunnerContext ctx) {
        try (PreparedStatement stmt = conn.prepareStatement("select credential_name, username, enabled from user_credentials order by credential_name");
                ResultSet rs = stmt.executeQuery()) {
            while (rs.next()) {
                ctx.write(rs.getString(1) + " " + rs.getString(2)
                        + ("TRUE".equalsIgnoreCase(rs.getString(3)) ? "" : " " + CommandMessages.getString("DBC_CRED_DISABLE")) + NL);
            }
        } catch (SQLException e) {
            ctx.write(CommandMessages.format("DBC_CRED_LIST_ERR", e.getLocalizedMessage()) + NL);
        }
    }

    private void create(Connection conn, ScriptRunnerContext ctx, String credential, String[] words) {
        if (CSCommon.existsCredential(ctx, conn, credential)) {
            ctx.write(CommandMessages.format("DBC_CRED_EXISTS", credential) + NL);
            return;
        }
        String kind = words.length > 3 ? words[3].toLowerCase() : "";
        if (kind.equals("user")) {
            if (words.length < 5) {
                ctx.write(CommandMessages.getString("DBC_USER_EXP") + NL);
            } else if (words.length < 7 || !words[5].equalsIgnoreCase("password")) {
                ctx.write(CommandMessages.getString("DBC_PASS_EXP") + NL);
            } else {
                run(conn, ctx, "begin dbms_cloud.create_credential(credential_name => ?, username => ?, password => ?); end;",
                        "DBC_CRED_CREATED", "DBC_CRED_CR8_FAIL", credential, words[4], words[6]);
            }
        } else if (kind.equals("profile")) {
            String profileName = words.length > 4 ? words[4] : (String) ctx.getProperty(CSCommon.PROFILE);
            if (profileName == null) {
                ctx.write(CommandMessages.getString("DBC_NO_PROFILE") + NL);
                return;
            }
            try {
                OCIProfile profile = OCIProfiles.builder().build().getProfile(profileName);
                if (profile == null) {
                    ctx.write(CommandMessages.format("DBC_CRED_PROFILE_INVALID", profileName) + NL);
                    return;
                }
                String user = profile.getProfileValue("user");
                String tenancy = profile.getProfileValue("tenancy");
                String fingerprint = profile.getProfileValue("fingerprint");
                String keyFile = profile.getProfileValue("key_file");
                if (user == null || tenancy == null || fingerprint == null || keyFile == null) {
                    ctx.write(CommandMessages.format("DBC_CRED_INCOMPLETE", profileName) + NL);
                    return;
                }
                String key;
                try {
                    key = Files.readString(Paths.get(keyFile.startsWith("~") ? System.getProperty("user.home") + keyFile.substring(1) : keyFile));
                } catch (IOException e) {
                    ctx.write(CommandMessages.format("DBC_PKEY_UNREADABLE", keyFile) + NL);
                    return;
                }
                // DBMS_CLOUD takes the key's Base64 text alone, without its armour lines
                String privateKey = key.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
                if (run(conn, ctx, "begin dbms_cloud.create_credential(credential_name => ?, user_ocid => ?, tenancy_ocid => ?, private_key => ?, fingerprint => ?); end;",
                        null, "DBC_CRED_CR8_FAIL", credential, user, tenancy, privateKey, fingerprint)) {
                    ctx.write(CommandMessages.format("DBC_CRED_CR8_OCI", credential, profileName) + NL);
                }
            } catch (IOException | IllegalArgumentException e) {
                ctx.write(CommandMessages.format("DBC_CRED_PROFILE_INVALID", profileName) + NL + e.getLocalizedMessage() + NL);
            }
        } else {
            ctx.write(CommandMessages.format("DBC_PROFILE_KWD", kind) + NL);
        }
    }

    private void update(Connection conn, ScriptRunnerContext ctx, String credential, String[] words) {
        String attribute = words.length > 3 ? words[3].toLowerCase() : "";
        if (!(attribute.equals("user") || attribute.equals("password"))) {
            ctx.write(CommandMessages.format("DBC_PROFILE_KWD", attribute) + NL);
        } else if (words.length < 5) {
            ctx.write(CommandMessages.getString(attribute.equals("user") ? "DBC_USER_EXP" : "DBC_PASS_EXP") + NL);
        } else {
            run(conn, ctx, "begin dbms_cloud.update_credential(credential_name => ?, attribute => ?, value => ?); end;",
                    "DBC_CRED_UPDATED", "DBC_CRED_UPDATE_ERR", credential, attribute.equals("user") ? "USERNAME" : "PASSWORD", words[4]);
        }
    }

    /**
     * Runs a call of DBMS_CLOUD with the values bound in order; says done (the credential's name
     * as argument) or what failed.
     */
    private boolean run(Connection conn, ScriptRunnerContext ctx, String call, String done, String failed, String... values) {
        try (CallableStatement stmt = conn.prepareCall(call)) {
            for (int i = 0; i < values.length; i++) {
                stmt.setString(i + 1, values[i]);
            }
            stmt.execute();
            if (done != null) {
                ctx.write(CommandMessages.format(done, values[0]) + NL);
            }
            return true;
        } catch (SQLException e) {
            ctx.write(CommandMessages.format(failed, values[0]) + NL + e.getLocalizedMessage() + NL);
            return false;
        }
    }

    @Override
    public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
    }

    @Override
    public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
    }
}
