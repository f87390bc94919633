/*
 * Authenticates through JAAS using the login configuration entry named "listener". activate
 * chooses the configuration, first a file named by security.jaas.configFile and resolved against
 * the configuration folder, then whatever the Configuration API already provides, and keeps it
 * only if it has that entry; otherwise it throws NotAvailableException. authenticate runs a login
 * against a fresh Subject with the caller's callback handler and returns that subject's
 * principals.
 */
package oracle.dbtools.rt.authentication.jaas;

import com.sun.security.auth.login.ConfigFile;

import java.io.File;
import java.net.URI;
import java.security.Principal;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import oracle.dbtools.common.config.GlobalConfiguration;
import oracle.dbtools.common.config.file.ConfigurationFolder;
import oracle.dbtools.common.service.NotAvailableException;
import oracle.dbtools.common.service.ServiceProperties;
import oracle.dbtools.common.service.model.Service;
import oracle.dbtools.common.util.Files;
import oracle.dbtools.common.util.Log;
import oracle.dbtools.rt.authentication.Authenticator;
import oracle.dbtools.rt.authentication.AuthenticatorBase;

/**
 * An authenticator that uses JAAS to perform authentication.
 */
@Service(provides={Authenticator.class},priority=5)
public class JaasAuthenticator extends AuthenticatorBase{

  @Override
  public Iterable<Principal> authenticate(final CallbackHandler callbackHandler) {
    final Subject subject = new Subject();
    try {
      LoginContext ctx = new LoginContext(JAAS_APP_NAME, subject, callbackHandler, conf);
      ctx.login();
    } catch (final LoginException exc) {
      LOG.fine(exc);
    }
    final Set<Principal> principals = subject.getPrincipals();
    return principals;
  }

  protected void activate(ServiceProperties properties) {
    Configuration conf = null;
    // first attempt to load a user specified config file
    try {
      final String jaasConf = GlobalConfiguration.globalConfiguration().get("security.jaas.configFile");
      if (jaasConf!=null) {
        final File confFolder = ConfigurationFolder.INSTANCE.getFolder();
        final File confFile = Files.file(confFolder, jaasConf);
        if (confFile.exists()) {
          final URI uri = confFile.toURI();
          if (uri != null) {
            try {
              conf = new ConfigFile(uri);
            } catch (final SecurityException exc) {
              LOG.warning(exc);
            }
          }
        }
      }
    } catch (final IllegalStateException exc) {
      LOG.fine(exc);
    }
    // then fall back to whatever may already have been registered with
    // the javax.security.auth.login.Configuration api
    if (conf == null) {
      try {
        conf = Configuration.getConfiguration();
      } catch (final SecurityException exc) {
        LOG.fine(exc);
      }
    }
    if (conf != null) {
      // A configuration without a "listener" entry is rejected the same way as no configuration at
      // all.
      final AppConfigurationEntry[] entry = conf.getAppConfigurationEntry(JAAS_APP_NAME);
      if (entry != null) {
        this.conf = conf;
        return;
      }
    }
    throw new NotAvailableException(JaasAuthenticator.class);
  }

  static final String JAAS_APP_NAME = "listener";

  private Configuration conf;

  private static final Log LOG = Log.get(JaasAuthenticator.class);
}
