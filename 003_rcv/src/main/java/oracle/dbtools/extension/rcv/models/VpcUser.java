package oracle.dbtools.extension.rcv.models;

import java.io.IOException;

import oracle.dbtools.extension.rcv.controllers.WalletManager;
import oracle.security.pki.OracleSecretStoreException;
import oracle.security.pki.OracleWallet;

/**
 * The VPC user of the recovery service and its password, stored in a wallet under an alias.
 */
public class VpcUser {
    private final String userName;
    private final String password;

    public VpcUser(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    public String getUserName() {
        return userName;
    }

    /** Opens the wallet at the location and stores the credential under the alias. */
    public void storePassword(String walletLocation, String alias) throws IOException, OracleSecretStoreException {
        storePassword(WalletManager.getWallet(walletLocation), alias);
    }

    public void storePassword(OracleWallet wallet, String alias) {
        WalletManager.addCredential(wallet, userName, password, alias);
    }
}
