/*
 * Builds and tears down the runtime's process-wide state as the servlet container starts and stops
 * the web application. On start it resolves the configuration folder and providers, creates an
 * ApplicationContext and stores it as a context attribute, then starts the service locator,
 * transport verification, caching, security, ForceSecure and any configured extension processors,
 * and finally logs product details. On stop it reads that attribute back and closes it alongside
 * the other teardown calls. Both callbacks are synchronized and are guarded by the initialized
 * flag.
 */
package oracle.dbtools.rt.web;

import java.util.Enumeration;
import java.util.logging.Level;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import oracle.dbtools.apex.cache.CacheManager;
import oracle.dbtools.apex.hooks.ProcessorRegistry;
import oracle.dbtools.apex.security.Security;
import oracle.dbtools.common.app.ApplicationContext;
import oracle.dbtools.common.app.Version;
import oracle.dbtools.common.config.ConfigurationsProviders;
import oracle.dbtools.common.config.GlobalConfiguration;
import oracle.dbtools.common.config.dir.ConfigDir;
import oracle.dbtools.common.config.file.ConfigurationFolder;
import oracle.dbtools.common.jdbc.provider.LegacyDataSourceTargets;
import oracle.dbtools.common.service.ServiceLocator;
import oracle.dbtools.common.uri.ContextPath;
import oracle.dbtools.common.uri.ContextPaths;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.Text;
import oracle.dbtools.http.servlet.ServletLogAdapter;
import oracle.dbtools.http.transport.TransportValidation;
import oracle.dbtools.plugin.api.logging.Log;

public class SCListener implements ServletContextListener {
  
  /** {@inheritDoc} */
  @Override
  public synchronized void contextDestroyed(final ServletContextEvent evt) {
    final ServletContext ctx = evt.getServletContext();

    final Log log = new ServletLogAdapter(ctx);

    if (initialized) {
      try {
        LegacyDataSourceTargets.teardown();

        final ApplicationContext app = (ApplicationContext) ctx.getAttribute(ApplicationContext.APPLICATION_CONTEXT);
        Closeables.close(app);

        ForceSecure.instance().teardown(ConfigurationsProviders.instance());
        ServiceLocator.teardown();
        ConfigurationsProviders.instance().teardown();
        ConfigurationFolder.INSTANCE.teardown();

      } catch (final RuntimeException e) {

        log.warning(e);
        throw e;
      }
      
      // Runs only after every earlier teardown step has completed without a runtime exception.
      PermGenLeaks.teardown();
    }
  }

  /** {@inheritDoc} */
  @Override
  public synchronized void contextInitialized(final ServletContextEvent evt) {
    
    final ServletContext ctx = evt.getServletContext();
    final Log log = new ServletLogAdapter(ctx);

    // The flag is set before any setup work. A failed setup therefore still leaves it true, so
    // contextDestroyed will attempt teardown, and a repeated contextInitialized call does nothing.
    if (!initialized) {
      initialized = true;
      
      // Done outside the try block, so it has taken effect even when a later step throws.
      PermGenLeaks.setup();
      
      try {
        
        // The directory is derived from the context path, the servlet context and the system
        // properties. Its one location feeds both the configuration folder and the
        // ApplicationContext.
        final ConfigDir configDir = new ConfigDir(ctx.getContextPath(), ctx, System.getProperties());
        final ClassLoader classLoader = Thread.currentThread().getContextClassLoader();

        ConfigurationFolder.INSTANCE.setup(ctx.getContextPath(), configDir.location());
        
        // The folder and then the providers are set up before anything later in this method reads
        // GlobalConfiguration.
        ConfigurationsProviders.instance().setup();

        final ContextPath contextPath = ContextPaths.instance().contextPath(ctx);
        // The services are loaded through the thread's context class loader, the same loader later
        // given to ServiceLocator. Console output goes to System.out and System.err.
        final ApplicationContext app = new ApplicationContext(contextPath, configDir.location(), System.out, System.err, ApplicationContext.loadServices(classLoader));

        ConfigurationFolder.INSTANCE.logConfigFolder(log);
        
        if (log.isLoggable(Level.FINEST)) log.finest("\n" + app.toString() + "\n");

        LegacyDataSourceTargets.setup(app.services());

        // Stored under APPLICATION_CONTEXT so that contextDestroyed can fetch and close the same
        // instance.
        ctx.setAttribute(ApplicationContext.APPLICATION_CONTEXT, app);

        ServiceLocator.setup(classLoader);
        
        ServiceLocator.activateImmediates();
        
        // Prints only the init parameter names, one per line, to standard output; their values are
        // not printed.
        final Enumeration<String> enu = ctx.getInitParameterNames();
        
        while (enu.hasMoreElements()) {
          System.out.println(enu.nextElement());
        }
        

        final TransportValidation transportValidation = (TransportValidation) app.services().acquire(TransportValidation.class);
        
        // The boolean from configure decides whether Requests enforces transport verification.
        final boolean verifySSL = transportValidation.configure(ctx);
        
        Requests.verifyTransport(verifySSL);

        CacheManager.setup();
        
        Security.setup();
        
        ForceSecure.instance().setup(ConfigurationsProviders.instance());
        
        // A comma-delimited list of extensions; when the key is absent, no processors are
        // registered.
        final String exts = GlobalConfiguration.globalConfiguration().get("apex.extensions");
        
        if (exts != null) {
          
          ProcessorRegistry.register(Text.commaDelimited(exts));
          
        }

        final String serverInfo = ctx.getServerInfo();
        
        final StringBuilder msg = new StringBuilder();

        final String productName = Version.INSTANCE.getProductName();
        msg.append(productName).append(" initialized\n");
        msg.append(productName).append(" version : ").append(Version.INSTANCE.getVersion()).append("\n");
        msg.append(productName).append(" server info: ").append(serverInfo).append("\n");

        if (log.isLoggable(Log.INFO)) log.info(msg.toString());

      } catch (final Throwable t) {
        
        log.severe(t);
        
        if (t instanceof RuntimeException) throw (RuntimeException) t;
        
        throw new RuntimeException(t);
      }
    }
  }

  private volatile boolean initialized = false;
}
