/*
 * Verifies a username and password against a local credentials file and, on success, returns
 * principals for the user and the groups listed for it. activate picks the file, either
 * "credentials" in the configuration folder or the path in the "apex" configuration's
 * security.credentials.file, and loads it into a shared user map. Each authenticate call rereads
 * that file and brings the map into line with it before looking up the user, so activate must run
 * first and edits to the file take effect on the next login. Failed logins return null.
 */
package oracle.dbtools.rt.authentication.file;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.Principal;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

import oracle.dbtools.common.config.Configuration;
import oracle.dbtools.common.config.ConfigurationsProvider;
import oracle.dbtools.common.config.file.ConfigurationFolder;
import oracle.dbtools.common.service.ServiceProperties;
import oracle.dbtools.common.service.model.Service;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.Files;
import oracle.dbtools.rt.authentication.Authenticator;
import oracle.dbtools.rt.authentication.AuthenticatorBase;
import oracle.dbtools.rt.authentication.Principals;

@Service(provides = { Authenticator.class }, priority = 2)
public class FileAuthenticator extends AuthenticatorBase {

  @Override
  public Iterable<Principal> authenticate(final CallbackHandler callbackHandler) {
    final NameCallback nameCallback = new NameCallback("username");
    final PasswordCallback passwordCallback = new PasswordCallback("password", false);
    final Callback[] callbacks = new Callback[] { nameCallback, passwordCallback };
    try {
      callbackHandler.handle(callbacks);
    } catch (final IOException exc) {
      throw wrap(exc);
    } catch (final UnsupportedCallbackException exc) {
      throw wrap(exc);
    }
    final String name = nameCallback.getName();
    final char[] pwd = passwordCallback.getPassword();
    FileUser user;
    // reload the credentials file in case it has changed
    synchronized (allUsers) {
      final Map<String, FileUser> users = read(credentials);
      allUsers.putAll(users);
      allUsers.keySet().retainAll(users.keySet());
    }
    user = allUsers.get(name);
    final boolean valid = (user != null && user.validate(pwd));
    if (valid) {
      return principals(Principals.principals(user.name(), user.roles()));
    }
    return null;
  }

  protected void activate(final ServiceProperties props) throws Exception {
    final Configuration conf = ConfigurationsProvider.INSTANCE.get("apex");
    File credentials = Files.file(ConfigurationFolder.INSTANCE.getFolder(), CREDENTIALS);
    if (conf != null) {
      // has the location of the credentials file been overridden?
      final String credentialsPath = conf.get("security.credentials.file");
      if (credentialsPath != null) {
        credentials = Files.file(credentialsPath);
      }
    }
    this.credentials = credentials;

    final Map<String, FileUser> users = read(credentials);
    allUsers.putAll(users);

  }

  private static Map<String, FileUser> read(final File file) {
    final HashMap<String, FileUser> users = new HashMap<String, FileUser>();
    if (file.exists()) {
      InputStream in = null;
      BufferedReader reader = null;
      try {
        in = new BufferedInputStream(new FileInputStream(file));
        // use UTF8 across different locations
        reader = new BufferedReader(new InputStreamReader(in,SSHA.UTF8));
        // Each line has the form name;{SSHA-512}encoded;group1,group2 with the groups optional.
        // Lines whose first non-blank character is # are skipped, as are lines with fewer than two
        // fields, blank ones included. Because split drops trailing empty fields,
        // "bob;{SSHA-512}x;" yields two parts and bob gets no groups. A repeated name keeps the
        // entry from its last line.
        for (String line = reader.readLine(); null != line; line = reader.readLine()) {
          if (!line.matches(COMMENT)) {
            final String[] parts = line.split(FIELD_SEP);
            if (parts.length >= 2) {
              final String name = parts[0];
              final byte[] hash = new byte[SSHA.HASH_LENGTH];
              final byte[] salt = SSHA.decode(parts[1], hash);
              String[] groups = new String[0];
              if (parts.length > 2) {
                // Groups are not trimmed, so "admin, dev" gives the role " dev" with a leading
                // space.
                groups = parts[2].split(GROUP_SEP);
              }
              users.put(name, new FileUser(name, salt, hash, groups));
            }
          }
        }
      } catch (IOException exc) {
        // ignore
      } finally {
        Closeables.close(new Closeable[] { reader, in });
      }
    }
    // If reading fails partway, the users parsed before the failure are still returned.
    return users;
  }

  private final ConcurrentHashMap<String, FileUser> allUsers = new ConcurrentHashMap<String, FileUser>();
  private File credentials = null;
  private static final String COMMENT = "^\\s*#.*$";
  private static final String CREDENTIALS = "credentials";
  private static final String FIELD_SEP = ";";
  private static final String GROUP_SEP = ",";

}
