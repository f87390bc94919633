/*
 * Authenticates users against a credentials file that is read once, when the object is built. The
 * file is "credentials" in the conf folder unless the security.credentials.file setting names
 * another path. Each login gathers a name, a password and an identity domain through callbacks,
 * then looks up the user and validates the password. When the attempts setting is positive, it
 * also applies a lockout, kept in the shared LoginCache under the user name.
 */
package oracle.dbtools.auth.file;

import com.google.common.cache.Cache;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

import oracle.dbtools.auth.AuthenticationResult;
import oracle.dbtools.auth.Authenticator;
import oracle.dbtools.auth.AuthenticatorBase;
import oracle.dbtools.auth.domain.IdentityDomain;
import oracle.dbtools.auth.domain.IdentityDomainCallback;
import oracle.dbtools.cache.LoginCache;
import oracle.dbtools.common.config.GlobalConfiguration;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.Files;
import oracle.dbtools.common.util.Pair;
import oracle.dbtools.common.util.Text;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.di.annotations.Provides;

@Provides
public class FileAuthenticator extends AuthenticatorBase implements Authenticator {
  @Inject
  public FileAuthenticator(@Named("conf-folder") File confFolder, Configuration conf) {
    super();
    File credentials = Files.file(confFolder, CREDENTIALS);
    if (conf != null){
    	String credentialsPath = conf.get(SECURITY_FILE_CREDENTIALS);
    	// A configured path replaces the conf-folder default outright. A null Configuration keeps
    	// the default.
    	if (credentialsPath != null) {
    		credentials = Files.file(credentialsPath);
    	}
    }
   
    // If the file does not exist, read returns an empty map, and every login then yields unknown.
    Map<String, FileUser> users = read(credentials);
    this.users = users;
  }
  
  @Override
  public AuthenticationResult authenticate(CallbackHandler callbackHandler) {
    NameCallback n = new NameCallback("username");
    PasswordCallback p = new PasswordCallback("password", false);
    IdentityDomainCallback i = new IdentityDomainCallback();
    Callback[] callbacks = {n, p, i};
    try {
      // The handler must fill all three callbacks. Either checked failure is passed to wrap, and
      // the result is thrown.
      callbackHandler.handle(callbacks);
    }
    catch (IOException e) {
      throw wrap(e);
    }
    catch (UnsupportedCallbackException e) {
      throw wrap(e);
    }
    IdentityDomain identityDomain = i.getIdentityDomain();
    String name = n.getName();
    char[] pwd = p.getPassword();
    // The lookup is an exact, case-sensitive HashMap match, and a null name finds nothing. Unknown
    // users return before the lockout logic, so they are never counted.
    FileUser user = users.get(name);
    if (user == null) {
      return AuthenticationResult.unknown();
    }
    // The password is checked first, but a locked account is still rejected below even when the
    // password is correct.
    boolean valid = user.validate(pwd);
    // The default of -1 turns lockout off. A non-integer value makes parseInt throw
    // NumberFormatException.
    Integer maxCount = Integer.parseInt(GlobalConfiguration.globalConfiguration().get(MAX_ATTEMPTS, "-1"));
    if (maxCount > 0) {
      AuthenticationResult maxLoginResult = handleLoginAttempts(name, valid, maxCount);
      if (maxLoginResult != null) {
        return maxLoginResult;
      }
    } 
    if (valid) {
      // The granted roles come from the file's group field. The identity domain is the one the
      // callback supplied.
      return AuthenticationResult.valid(user.name())
                                 .add(user.roles())
                                 .identityDomain(identityDomain)
                                 .build();
    }
    return AuthenticationResult.invalid();
  }

  /**
   * Handles the lock period and the count of login attempts for an account.
   * Returns AuthenticationResult.notAuthorized if the login attempt should be rejected,
   * else returns null.
   * 
   * @param user the user.
   * @param valid whether or not the validation succeeded.
   * @param maxCount maximum number of attempts allowed.
   * @return the rejecting result, or null if the attempt may proceed
   */
  private static synchronized AuthenticationResult handleLoginAttempts(String user, boolean valid, Integer maxCount) {
    // The method is static and synchronized, so the read-then-update of each cache entry is
    // serialized across all instances. An entry is a Pair of the failure count and the lock
    // timestamp, with -1 meaning not locked.
    Cache<Object, Object> loginCache = LoginCache.LOGIN_CACHE;
    Pair<Integer, Long> matchingCacheEntry = (Pair<Integer, Long>)loginCache.getIfPresent(user);
    // With the default of 600 seconds, minLockTime is 600000 ms.
    Long minLockTime = Long.parseLong(GlobalConfiguration.globalConfiguration().get(LOCK_TIME, "600")) * 1000; // Convert seconds to milliseconds;
    if (matchingCacheEntry != null) { // That is, there is an entry for this user:
      Integer count = matchingCacheEntry.first();
      // With maxCount 3, failures store (1,-1) and then (2,-1). The third failure stores (3,now).
      // Any attempt within the lock time is then rejected, whatever the password.
      if (count >= maxCount) {
        // Still in lock period?
        Long invalidatedOn = matchingCacheEntry.second();
        Long now = System.currentTimeMillis();
        Long difference = now - invalidatedOn;
        if (difference < minLockTime) {
          return AuthenticationResult.notAuthorized(null);  
        }
        // Exceeded the lock time, so reset as not deadlocked
        loginCache.put(user, Pair.pair(1, -1L));
        count = 0;
      }
      if (valid) { // Remove the lock from cache, regardless of attempt count.
        loginCache.invalidate(user);        
      } else { // Increment the amount of tries.
        Integer newCount = count + 1;
        Long timestamp = -1L; // -1 indicates that it's not deadlocked.
        if (newCount >= maxCount) {
          timestamp = System.currentTimeMillis();
        }
        Pair<Integer, Long> updatedPair = Pair.pair(newCount, timestamp);
        loginCache.put(user, updatedPair);
      }
    } else {
      // A first failure starts the count at one. A first success leaves no entry.
      if (!valid) {
       loginCache.put(user, Pair.pair(1, -1L));
      }
    }
    return null;
  }

  /**
   * Each line is name;encoded-password, optionally followed by ;group1,group2. Lines matching
   * COMMENT are skipped, and lines with fewer than two fields are ignored.
   */
  private static Map<String, FileUser> read(File file) {
    HashMap<String, FileUser> users = new HashMap<String, FileUser>();
    if (file.exists()) { // check that the file exists
      InputStream in = null;
      BufferedReader reader = null;
      try {
        in = new BufferedInputStream(Files.inputStream(file));
        reader = new BufferedReader(Text.reader(in));
        for (String line = reader.readLine(); null != line; line = reader.readLine()) {
          if (!line.matches(COMMENT)) {
            String[] parts = line.split(FIELD_SEP);
            if (parts.length >= 2) {
              String name = parts[0];
              // This 64-byte buffer is passed to SSHA.decode, and the array it returns becomes the
              // salt argument of FileUser.
              byte[] hash = new byte[64];
              byte[] salt = SSHA.decode(parts[1], hash);
              String[] groups = {};
              if (parts.length > 2) {
                // Only the group names are trimmed; the name and password fields are used exactly
                // as written.
                groups = parts[2].split(GROUP_SEP);
                for (int i = 0; i < groups.length; ++i) {
                  groups[i] = groups[i].trim();
                }
              }
              // If a name appears on several lines, the last line wins.
              users.put(name, new FileUser(name, salt, hash, groups));
            }
          }
        }
      }
      catch (IOException e) {
        // ignore and return the users read so far
      }
      finally {
        // Both streams are closed whether reading finished, failed or ended early.
        Closeables.close(reader, in);
      }
    }
    return users;
  }
  
  private final Map<String, FileUser> users;
  
  /**
   * Matches lines whose first non-blank character is '#'.
   */
  private static final String COMMENT = "^\\s*#.*$";
  private static final String CREDENTIALS = "credentials";
  private static final String FIELD_SEP = ";";
  private static final String GROUP_SEP = ",";
  private static final String SECURITY_FILE_CREDENTIALS = "security.credentials.file";
  private static final String MAX_ATTEMPTS = "security.credentials.attempts";
  private static final String LOCK_TIME = "security.credentials.lock.time"; // Grace period for login attempts, in seconds (not milliseconds).
}
