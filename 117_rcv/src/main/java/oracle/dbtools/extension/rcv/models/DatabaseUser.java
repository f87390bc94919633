/*
 * Holds a database username and a char-array password and writes them into an Oracle wallet as a
 * credential under the given alias; the String overload gets the wallet from
 * WalletManager.createWallet and then hands it to the OracleWallet overload.
 */
package oracle.dbtools.extension.rcv.models;

import java.io.IOException;
import java.nio.file.Path;

import oracle.dbtools.extension.rcv.utils.WalletManager;
import oracle.security.pki.OracleSecretStoreException;
import oracle.security.pki.OracleWallet;

public class DatabaseUser {

    private String username;
    private char[] password;

    public DatabaseUser(String username, char[] password) {
        this.username = username;
        this.password = password;
    }

    public void storePassword(Path wallet, String alias) {
        // Intentionally does nothing.
    }

    public void storePassword(String wallet, String alias)
            throws IOException, OracleSecretStoreException {
        OracleWallet oraWallet = WalletManager.createWallet(wallet);
        storePassword(oraWallet, alias);
    }

    public void storePassword(OracleWallet wallet, String alias) {
        WalletManager.addCredential(wallet, this.username, password, alias);
    }

}
