// Stand-in for the wallet library's command-line wallet tool (the maker's library, not served),
// which the orapki command starts in a JVM of its own. It works on the OracleWallet stand-in's
// wallet (a folder: ewallet.p12 for the certificates, cwallet.sso for the secrets; the password is
// taken but the stand-in keeps the wallet without one): "wallet create", "wallet display",
// "wallet add -trusted_cert -cert file" and "wallet remove -trusted_cert_all". Other commands are
// not in the stand-in and say so (exit code 1).
package oracle.security.pki.textui;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import oracle.security.pki.OracleWallet;

public class OraclePKITextUI {

    public static void main(String[] args) {
        System.exit(run(args));
    }

    static int run(String[] args) {
        if (args.length < 2) {
            System.out.println("Usage: orapki wallet create|display|add|remove -wallet folder [-pwd password] ...");
            return 1;
        }
        String tool = args[0].toLowerCase();
        String command = args[1].toLowerCase();
        Map<String, String> options = new HashMap<>();
        for (int i = 2; i < args.length; i++) {
            if (args[i].startsWith("-")) {
                String name = args[i].substring(1).toLowerCase();
                options.put(name, (i + 1 < args.length && !args[i + 1].startsWith("-")) ? args[++i] : "");
            }
        }
        if (!"wallet".equals(tool) || !java.util.Set.of("create", "display", "add", "remove").contains(command)) {
            System.out.println("orapki " + tool + " " + command + " is not available here.");
            return 1;
        }
        String location = options.get("wallet");
        if (location == null || location.isEmpty()) {
            System.out.println("The option -wallet is required.");
            return 1;
        }
        char[] password = options.getOrDefault("pwd", "").toCharArray();
        OracleWallet wallet = new OracleWallet();
        try {
            if ("create".equals(command)) {
                if (wallet.exists(location)) {
                    System.out.println("A wallet already exists in " + location + ".");
                    return 1;
                }
                wallet.create(password);
                wallet.saveAs(location);
                System.out.println("Wallet created in " + location + ".");
                return 0;
            }
            wallet.open(location, password);
            KeyStore keyStore = wallet.getKeyStore();
            switch (command) {
            case "display":
                // Every key store entry is listed under this one heading, since ewallet.p12 here
                // holds only imported certificates. The library's display also prints sections for
                // requested and user certificates.
                System.out.println("Trusted Certificates:");
                for (String alias : Collections.list(keyStore.aliases())) {
                    Certificate cert = keyStore.getCertificate(alias);
                    System.out.println("Subject:        " + (cert instanceof X509Certificate
                            ? ((X509Certificate) cert).getSubjectX500Principal().getName() : alias));
                }
                return 0;
            case "add":
                if (!options.containsKey("trusted_cert") || options.get("cert") == null) {
                    System.out.println("Only trusted certificates are added here: -trusted_cert -cert file.");
                    return 1;
                }
                wallet.importCertB64(new String(Files.readAllBytes(Paths.get(options.get("cert"))), StandardCharsets.UTF_8), true);
                wallet.save();
                System.out.println("Certificate added to " + location + ".");
                return 0;
            default:
                if (!options.containsKey("trusted_cert_all")) {
                    System.out.println("Only -trusted_cert_all is removed here.");
                    return 1;
                }
                for (String alias : Collections.list(keyStore.aliases())) {
                    keyStore.deleteEntry(alias);
                }
                wallet.save();
                System.out.println("Trusted certificates removed from " + location + ".");
                return 0;
            }
        } catch (IOException | KeyStoreException e) {
            System.out.println(e.getMessage());
            return 1;
        }
    }
}
