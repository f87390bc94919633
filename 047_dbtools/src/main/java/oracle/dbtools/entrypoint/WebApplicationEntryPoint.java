/*
 * Servlet context listener that ties the application scope to the web application's lifetime. On
 * initialization it puts the context path and servlet context into a new service builder. It
 * builds a ConfigurationContext from the "config.wallet" attribute, the servlet context and the
 * system properties, and defaults resource templates to enabled. It then constructs the
 * ApplicationContext, which starts its lifecycles, and publishes it as a servlet context
 * attribute. On destruction it reads that attribute back and closes it, and a volatile flag keeps
 * initialization to a single run per listener instance.
 */
package oracle.dbtools.entrypoint;

import java.io.IOException;
import java.util.Properties;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import oracle.dbtools.common.app.ApplicationContext;
import oracle.dbtools.common.di.DependencyConstraints;
import oracle.dbtools.common.di.FallbackLog;
import oracle.dbtools.common.di.Services;
import oracle.dbtools.common.uri.ContextPath;
import oracle.dbtools.common.uri.ContextPaths;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.version.Version;
import oracle.dbtools.common.wallet.Wallet;
import oracle.dbtools.conf.ConfigurationContext;
import oracle.dbtools.plugin.api.logging.Log;

public class WebApplicationEntryPoint implements ServletContextListener {
  public WebApplicationEntryPoint() {
    super();
  }

  @Override
  public void contextDestroyed(final ServletContextEvent sce) {
    final ServletContext ctx = sce.getServletContext();
    final Log log = FallbackLog.log();
    // The flag is set at the start of initialization, so a close is attempted here even if
    // initialization later failed.
    if (this.initialized) {
      try {
        final ApplicationContext app =
          (ApplicationContext)ctx.getAttribute(ApplicationContext.APPLICATION_CONTEXT);
          Closeables.close(app);
      }
      catch (final RuntimeException re) {
        log.warning(re);
        // The exception is logged and rethrown, so the container still sees the failure.
        throw re;
      }
    }
  }

  @Override
  public void contextInitialized(final ServletContextEvent sce) {
    final ServletContext ctx = sce.getServletContext();
    final Log log = FallbackLog.log();
    if (!this.initialized) {
      // Setting the flag before any work makes a repeated call a no-op, even when the first call
      // threw.
      this.initialized = true;
      try {
        final ContextPath contextPath = ContextPaths.instance().contextPath(ctx);
        final Services.Builder scope = ApplicationContext.using(ctx);
        scope.set(ContextPath.class, contextPath, DependencyConstraints.NO_CONSTRAINTS);
        scope.set(ServletContext.class, ctx, DependencyConstraints.NO_CONSTRAINTS);

        /*
        * retrieve the wallet from the context
        */
        final Wallet wallet = (Wallet)ctx.getAttribute("config.wallet");

        final Properties properties = System.getProperties();
        ConfigurationContext conf =
          ConfigurationContext.builder().wallet(wallet).using(ctx, properties).build();
        // Enable resource templates if not explicitly configured
        conf = this.enableResourceTemplates(conf);
        final ApplicationContext app = new ApplicationContext(conf, scope);

        // The context is published only after its constructor has run every lifecycle startup,
        // under the key contextDestroyed reads.
        ctx.setAttribute(ApplicationContext.APPLICATION_CONTEXT, app);
        final String serverInfo = ctx.getServerInfo();
        final StringBuilder msg = new StringBuilder();
        final String productName = Version.INSTANCE.getProductName();
        msg.append(productName).append(" initialized\n");
        msg.append(productName).append(" version : ")
           .append(Version.INSTANCE.getVersion()).append("\n");
        msg.append(productName).append(" server info: ").append(serverInfo)
           .append("\n");
        if (log.isLoggable(Log.INFO))
          log.info(msg.toString());
      }
      catch (final RuntimeException re) {
        log.severe(re);
        throw re;
      }
      catch (final IOException ioe) {
        log.severe(ioe);
        throw new IllegalStateException(ioe);
      }
    }
  }

  private ConfigurationContext enableResourceTemplates(final ConfigurationContext conf) throws IOException {
    // Only a missing key is overridden: absent gives "true", while an explicit "false" or "true"
    // is left untouched.
    final String existing = conf.globalSettings().get("resource.templates.enabled");
    if (existing == null)
      return conf.modify().override("resource.templates.enabled", "true").build();
    return conf;
  }

  private volatile boolean initialized = false;
}
