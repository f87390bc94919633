/*
 * Wraps the SDK database client to work with Autonomous Databases by downloading a wallet archive
 * for a database and reading a database's private endpoint IP. Requests go through the inherited
 * executeRequest, and getWallet relies on generatePassword to supply the password sent with the
 * wallet request. No state is shared between calls apart from the underlying client built once in
 * the constructor.
 */
package oracle.dbtools.core.oci;

import com.oracle.bmc.database.DatabaseClient;
import com.oracle.bmc.database.model.GenerateAutonomousDatabaseWalletDetails;
import com.oracle.bmc.database.requests.GenerateAutonomousDatabaseWalletRequest;
import com.oracle.bmc.database.requests.GetAutonomousDatabaseRequest;
import com.oracle.bmc.database.responses.GenerateAutonomousDatabaseWalletResponse;
import com.oracle.bmc.database.responses.GetAutonomousDatabaseResponse;

import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.Random;

import oracle.dbtools.jdbc.wallet.OracleWalletArchive;
import oracle.dbtools.core.secrets.TextSecret;

public class OCIDatabaseServiceClient extends OCIClient {

    private final DatabaseClient databaseClient;

    public static final class Builder
            extends OCIClient.Builder<Builder, OCIDatabaseServiceClient> {

        private Builder(AuthenticationProvider profile) {
            super(profile);
        }

        @Override
        public OCIDatabaseServiceClient build() {
            return new OCIDatabaseServiceClient(this);
        }
    }

    public static Builder builder(AuthenticationProvider profile) {
        return new Builder(profile);
    }

    private OCIDatabaseServiceClient(Builder builder) {
        super(builder);
        databaseClient = createClient(DatabaseClient.builder());
    }

    /**
     * A new random password is generated on each call and sent with the wallet request. The
     * response stream is read into an OracleWalletArchive and closed by try-with-resources once
     * the archive is built. An IOException while reading is rethrown as an OCIClientException, so
     * callers see no checked exceptions.
     */
    public OracleWalletArchive getWallet(String autonomousDatabaseId) {
        GenerateAutonomousDatabaseWalletResponse walletResponse = executeRequest(()->databaseClient.generateAutonomousDatabaseWallet(
                        GenerateAutonomousDatabaseWalletRequest.builder()
                                .autonomousDatabaseId(autonomousDatabaseId)
                                .generateAutonomousDatabaseWalletDetails(GenerateAutonomousDatabaseWalletDetails.builder()
                                        .password(generatePassword())
                                        .build())
                                .build()));
        try (InputStream is = walletResponse.getInputStream()) {
            OracleWalletArchive.Builder walletBuilder =  OracleWalletArchive.builder(is);
            return walletBuilder.build();
        }
        catch (IOException ex) {
            throw OCIClientException.of(ex);
        }
    }

    public String getPrivateEndpointIp(String autonomousDatabaseId) {
        GetAutonomousDatabaseRequest autonomousDatabaseRequest = GetAutonomousDatabaseRequest.builder()
                .autonomousDatabaseId(autonomousDatabaseId)
                .build();
        GetAutonomousDatabaseResponse autonomousDatabaseResponse = executeRequest(()->databaseClient.getAutonomousDatabase(autonomousDatabaseRequest));
        // The IP reported by the service for the database is returned unchanged.
        return autonomousDatabaseResponse.getAutonomousDatabase().getPrivateEndpointIp();
    }

    private static final char[] SUPPORTED_PASSWORD_CHARS;
    static {
        int i = 0;
        // The table holds 36 characters: the digits fill indices 0 to 9 and the lowercase letters
        // fill indices 10 to 35. The first two picks in generatePassword depend on this order.
        SUPPORTED_PASSWORD_CHARS = new char[26 + 10];
        for(int c = '0'; c <= '9'; ++c) {
            SUPPORTED_PASSWORD_CHARS[i++] = (char)c;
        }
        for(int c='a'; c <= 'z'; ++c) {
            SUPPORTED_PASSWORD_CHARS[i++] = (char)c;
        }
    }

    private static char lookup (int idx) {
        return SUPPORTED_PASSWORD_CHARS[idx];
    }

    static String generatePassword () {
        Random random = new SecureRandom();
        char[] chars = new char[22];
        int idx = 0;
        // nextInt(10) picks one of indices 0 to 9, which is a digit, and nextInt(26) + 10 picks
        // one of indices 10 to 35, which is a letter. This ensures at least one of each, and the
        // 20 picks after them fill the 22-character array from the whole table.
        chars[idx++] = lookup(random.nextInt(10));
        chars[idx++] = lookup(random.nextInt(26) + 10);
        for(int i = 0; i < 20; i++) {
            chars[idx++] = lookup(random.nextInt(SUPPORTED_PASSWORD_CHARS.length));
        }
        // Fisher–Yates shuffle, so that the forced digit and letter do not always sit at positions
        // 0 and 1. For example, with i = 22, j is in 0 to 21 and chars[21] swaps with chars[j];
        // the loop stops after i = 2.
        for(int i = chars.length; i > 1; i--) {
            final int j = random.nextInt(i);
            final char tmp = chars[i - 1];
            chars[i - 1] = chars[j];
            chars[j] = tmp;
        }
        final String pwd = new String(chars);
        // Only the char array is wiped here; the returned String still holds the password.
        TextSecret.erase(chars);
        return pwd;
    }

}
