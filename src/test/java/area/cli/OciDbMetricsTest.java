package area.cli;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dbtools.raptor.scriptrunner.cmdline.SqlCli;

/**
 * OCIDBMETRICS (008, registered by name in SqlClCommandsInitializer): it needs an OCI profile,
 * shows the setup grants of the core metrics' tables, and checks the compartment OCID before it
 * collects.
 */
class OciDbMetricsTest {

    @AfterEach
    void clear() {
        System.clearProperty("OCI_SQLCL_CONFIG_FILE");
    }

    @Test
    void setupNeedsAProfileAndGrantsTheMetricTables(@TempDir Path dir) throws Exception {
        Path config = dir.resolve("config");
        Files.writeString(config, "[DEFAULT]\nuser=ocid1.user.oc1..alice\nfingerprint=aa:bb\ntenancy=ocid1.tenancy.oc1..acme\n"
                + "region=us-testing-1\nkey_file=" + dir.resolve("key.pem") + "\n");
        String out = run("ocidbmetrics setup scott\noci profile DEFAULT " + config + "\nocidbmetrics setup scott\n"
                + "ocidbmetrics collect -compartmentId ocid1.instance.oc1..x -region us-testing-1\nhelp ocidbmetrics collect\n");
        assertTrue(out.startsWith("No OCI profile is set: use OCI PROFILE name.\n"), out);
        assertTrue(out.contains("Run as a DBA to let scott collect the metrics:\ngrant create session to scott;\n"
                + "grant select on dba_tablespace_usage_metrics to scott;\ngrant select on v_$database to scott;\n"), out);
        // an OCID of another type is refused before any call to the cloud
        assertTrue(out.contains("The compartment OCID is not valid.\n"), out);
        assertTrue(out.contains("-compartmentid <string>\n      The OCID of the compartment the metrics go to."), out);
    }

    private static String run(String stdin) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new SqlCli(out).run(new String[] { "-s", "/nolog" }, new ByteArrayInputStream(stdin.getBytes(StandardCharsets.UTF_8)));
        return out.toString(StandardCharsets.UTF_8).replace(System.lineSeparator(), "\n");
    }
}
