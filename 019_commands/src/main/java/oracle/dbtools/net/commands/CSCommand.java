package oracle.dbtools.net.commands;

import java.sql.Connection;
import java.util.Map;

import oracle.dbtools.core.oci.OCIProfiles;
import oracle.dbtools.http.CloudStorageUrl;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.IHelp;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * SET CLOUDSTORAGE (SET CS, SET CLOUD_STORAGE): the session's cloud storage settings, which CS,
 * LOAD and data pump read: the database credential and the OCI profile, the transfer that uses one
 * of them, and the URL; CLEAR forgets all of them or one. SHOW CLOUDSTORAGE shows them (see
 * {@link CloudStorageCommand}).
 *
 * <pre>
 * SET CLOUDSTORAGE DBMS_CLOUD [credential] | OCI [profile] | [CLOUD_URL] url
 * SET CLOUDSTORAGE CLEAR [CREDENTIAL | PROFILE | TRANSFER]
 * </pre>
 */
public class CSCommand extends CommandListener implements IHelp {
    private static final String NL = "\n";

    @Override
    public String getCommand() {
        return "SETCLOUDSTORAGE";
    }

    @Override
    public String getHelp() {
        return CommandMessages.getString("CS_SET_HELP");
    }

    @Override
    public boolean isSqlPlus() {
        return false;
    }

    @Override
    public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        String[] words = cmd.getSql().trim().split("\\s+");
        if (words.length < 2 || !words[0].equalsIgnoreCase("set") || !(words[1].equalsIgnoreCase("cs")
                || words[1].equalsIgnoreCase("cloudstorage") || words[1].equalsIgnoreCase("cloud_storage"))) {
            return false;
        }
        if (words.length == 2) {
            ctx.write(getHelp());
            return true;
        }
        String option = words[2].toLowerCase();
        String value = words.length > 3 ? words[3] : null;
        Map<String, Object> props = CSCommon.getProperties(ctx);
        switch (option) {
        case "dbms_cloud":
        case "dbc":
            if (value == null) {
                if (props.get(CSCommon.CREDENTIAL) == null) {
                    CSCommon.writeFormatMissing(ctx, words[2]);
                } else {
                    CSCommon.setTransferAndWarn(ctx, CSCommon.TRANSFER_DBMS_CLOUD, true);
                }
            } else {
                String credential = CSCommon.getCredential(value);
                if (conn != null && !CSCommon.existsCredential(ctx, conn, credential)) {
                    ctx.write(CommandMessages.format("DBC_CRED_INVALID", credential) + NL);
                    return true;
                }
                CSCommon.setCredentialAndWarn(ctx, credential, true);
            }
            break;
        case "oci":
            String profile = value != null ? value : props.get(CSCommon.PROFILE) != null ? (String) props.get(CSCommon.PROFILE)
                    : (String) ctx.getProperty(CSCommon.PROFILE);
            if (profile == null) {
                CSCommon.writeFormatMissing(ctx, words[2]);
            } else if (value == null) {
                CSCommon.setTransferAndWarn(ctx, CSCommon.TRANSFER_OCI, true);
            } else {
                try {
                    if (!OCIProfiles.builder().build().listProfiles().contains(value)) {
                        ctx.write(CommandMessages.getString("OCI_PROFILE_INVALID") + NL);
                        return true;
                    }
                } catch (java.io.IOException e) {
                    ctx.write(CommandMessages.getString("CSPROFILE_ERROR") + e.getLocalizedMessage() + NL);
                    return true;
                }
                CSCommon.setProfileAndWarn(ctx, value, true);
            }
            break;
        case "clear":
            clear(ctx, props, value);
            break;
        case "cloud_url":
        case "url":
            if (value == null) {
                CSCommon.writeFormatMissing(ctx, words[2]);
                return true;
            }
            setUrl(ctx, props, value);
            break;
        default:
            setUrl(ctx, props, words[2]);
        }
        return true;
    }

    private void setUrl(ScriptRunnerContext ctx, Map<String, Object> props, String url) {
        props.put(CloudStorageCommand.CLOUD_STR, url);
        try {
            props.put(CloudStorageCommand.CLOUD_URL, new CloudStorageUrl(url));
        } catch (Exception e) {
            props.remove(CloudStorageCommand.CLOUD_URL);
            ctx.write(CommandMessages.format("CSFORMATBAD", url) + NL + e.getLocalizedMessage() + NL);
            return;
        }
        CloudStorageCommand.showParms(ctx, props);
    }

    private void clear(ScriptRunnerContext ctx, Map<String, Object> props, String what) {
        if (what == null) {
            ctx.removeProperty(CSCommon.CLOUD_STORAGE);
            ctx.write(CommandMessages.getString("CSCLEARED") + NL);
            return;
        }
        switch (what.toLowerCase()) {
        case "credential":
        case "dbms_cloud":
            props.remove(CSCommon.CREDENTIAL);
            ctx.write(CommandMessages.getString("CSCREDCLR") + NL);
            break;
        case "profile":
        case "oci":
            props.remove(CSCommon.PROFILE);
            ctx.write(CommandMessages.getString("CSPROFCLR") + NL);
            break;
        case "transfer":
            props.remove(CSCommon.TRANSFER);
            ctx.write(CommandMessages.getString("CSTRANSFERCLR") + NL);
            break;
        default:
            ctx.write(CommandMessages.format("CSFORMATBAD", what) + NL);
        }
    }

    @Override
    public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
    }

    @Override
    public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
    }
}
