/*
 * At startup, rewrites marked plain passwords in configuration files into encoded form. The
 * default configuration file and every *.xml file in the pool folder, both located from the
 * optional conf folder, are loaded in turn. Each entry whose key ends in .password and whose value
 * starts with ! is replaced by @ followed by Passwords.goingOut of the rest, and the file is saved
 * only if something changed. Errors are logged as warnings and do not stop startup.
 */
package oracle.dbtools.common.config.db;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import javax.inject.Inject;
import javax.inject.Named;

import oracle.dbtools.common.util.ConfigFiles;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.common.util.Iterators;
import oracle.dbtools.common.util.Passwords;
import oracle.dbtools.common.util.SortedProperties;
import oracle.dbtools.plugin.api.Lifecycle;
import oracle.dbtools.plugin.api.di.annotations.Optional;
import oracle.dbtools.plugin.api.di.annotations.Priority;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;

@Provides
@Priority(DatabaseLifecyclePriority.PASSWORD_OBFUSCATOR)
public class DatabasePasswordObfuscator implements Lifecycle
{
  private final Path defaultConf;
  private final Log log;
  private final Path poolFolder;


  @Inject
  public DatabasePasswordObfuscator(Log log, @Optional @Named("conf-folder") Path confFolder)
  {
    super();

    this.log = log;
    this.defaultConf = DataSourceConfigurationsProvider.defaultConf(confFolder);
    this.poolFolder = DataSourceConfigurationsProvider.poolFolder(confFolder);
  }


  @Override
  public void shutdown()
  { /* Nothing to do */ }


  @Override
  public void startup()
  {
    if (defaultConf != null)
      checkForPasswords(defaultConf);

    // A failure while listing the folder is logged and ends the scan of the remaining pool files.
    if ((poolFolder != null) && Files.exists(poolFolder))
    {
      try (DirectoryStream<Path> poolFiles = Files.newDirectoryStream(poolFolder, "*.xml"))
      {
        for (final Path poolFile : poolFiles)
          checkForPasswords(poolFile);
      }
      catch (IOException e)
      { log.warning(e); }
    }
  }


  private void checkForPasswords(Path confFile)
  {
    try
    {
      // Missing or read-only files are skipped without a log entry.
      if ((confFile != null) && Files.exists(confFile) && Files.isWritable(confFile))
      {
        final Properties props = new SortedProperties();
        
        ConfigFiles.load(props, confFile);

        final Properties modified = checkForPasswords(props);

        if (modified != null)
        {
          ConfigFiles.save(modified, confFile);
          
          log.info("Obfustcated passwords in: " + confFile.toAbsolutePath());
        }
      }
    }
    catch (IOException e)
    {
      log.warning("Error processing: " + confFile);
      log.warning(e);
    }
  }


  /**
   * Returns the rewritten properties, or null when nothing changed so the caller can skip saving.
   * For db.password=!secret the new value is @ followed by Passwords.goingOut(secret). Values
   * already starting with @ lack the ! marker, so a second run leaves them unchanged.
   */
  Properties checkForPasswords(final Properties properties)
  {
    final Properties obfuscated = new SortedProperties(properties);

    boolean modified = false;

    for (final String name : Iterables.transform(obfuscated.keySet(), Iterators.AS_STRING))
    {
      final String value = obfuscated.getProperty(name);

      if (isPassword(name) && value.startsWith("!"))
      {
        final String plainText = value.substring(1);
        final String cypherText = '@' + Passwords.goingOut(plainText);

        obfuscated.put(name, cypherText);

        modified = true;
      }
    }

    return modified ? obfuscated : null;
  }


  private static boolean isPassword(final String name)
  { return name.endsWith(".password"); }
}
