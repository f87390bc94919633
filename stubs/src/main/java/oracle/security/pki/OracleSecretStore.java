// Stand-in for the wallet library's secret store (the maker's library, not served): named secrets,
// and credentials stored as connect string / user name / password entries numbered 1, 2, ...
package oracle.security.pki;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;
import java.util.TreeMap;

public class OracleSecretStore {
    private static final String CONNECT_STRING = "oracle.security.client.connect_string";
    private static final String USERNAME = "oracle.security.client.username";
    private static final String PASSWORD = "oracle.security.client.password";

    final Map<String, String> secrets = new TreeMap<>();

    public Enumeration internalAliases() {
        return Collections.enumeration(secrets.keySet());
    }

    public Enumeration<String> internalAliasesU() throws OracleSecretStoreException {
        return Collections.enumeration(secrets.keySet());
    }

    public char[] getSecret(String alias) throws OracleSecretStoreException {
        String secret = secrets.get(alias);
        if (secret == null) {
            throw new OracleSecretStoreException("No secret for " + alias);
        }
        return secret.toCharArray();
    }

    public boolean containsAlias(String alias) throws OracleSecretStoreException {
        return secrets.containsKey(alias);
    }

    public void setSecret(String alias, char[] secret) {
        secrets.put(alias, new String(secret));
    }

    public void deleteSecret(String alias) {
        secrets.remove(alias);
    }

    public void createCredential(char[] connectString, char[] user, char[] password) throws OracleSecretStoreException {
        if (findCredential(new String(connectString)) != null) {
            throw new OracleSecretStoreException("Credential already exists: " + new String(connectString));
        }
        int id = 1;
        while (secrets.containsKey(CONNECT_STRING + id)) {
            id++;
        }
        secrets.put(CONNECT_STRING + id, new String(connectString));
        secrets.put(USERNAME + id, new String(user));
        secrets.put(PASSWORD + id, new String(password));
    }

    public void modifyCredential(char[] connectString, char[] user, char[] password) throws OracleSecretStoreException {
        String id = findCredential(new String(connectString));
        if (id == null) {
            throw new OracleSecretStoreException("No credential for " + new String(connectString));
        }
        secrets.put(USERNAME + id, new String(user));
        secrets.put(PASSWORD + id, new String(password));
    }

    private String findCredential(String connectString) {
        for (Map.Entry<String, String> e : secrets.entrySet()) {
            if (e.getKey().startsWith(CONNECT_STRING) && e.getValue().equals(connectString)) {
                return e.getKey().substring(CONNECT_STRING.length());
            }
        }
        return null;
    }
}
