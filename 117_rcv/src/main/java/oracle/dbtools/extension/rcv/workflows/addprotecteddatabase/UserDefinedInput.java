/*
 * The user's choices for adding a protected database. OnboardDatabaseStep uses the cached endpoint
 * when getEndpoint is null and the database unique name when getDisplayName is null.
 */
package oracle.dbtools.extension.rcv.workflows.addprotecteddatabase;

import java.util.List;

public interface UserDefinedInput {
    String getEndpoint();

    String getCompartmentId();

    String getDisplayName();

    String getProtectionPolicy();

    List<String> getRecoveryServiceSubnets();

    String getSbtLibrary();

    Double getCompressionRatio();

    Double getChangeRate();

    String getDatabaseId();

    boolean getDryRun();

    char[] getPassword();
}
