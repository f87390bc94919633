package oracle.dbtools.common.config.file;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;


import oracle.dbtools.common.UnrecoverableException;
import oracle.dbtools.common.config.Configuration;
import oracle.dbtools.common.config.ConfigurationBase;
import oracle.dbtools.common.config.ConfigurationEventListener;
import oracle.dbtools.common.config.Configurations;
import oracle.dbtools.common.config.ConfigurationsProvider;
import oracle.dbtools.common.config.PropertiesConfiguration;
import oracle.dbtools.common.util.AssociativeArray;
import oracle.dbtools.common.util.AssociativeArrays;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.ConfigFiles;
import oracle.dbtools.common.util.Files;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.common.util.Iterators;
import oracle.dbtools.common.util.Log;
import oracle.dbtools.common.util.Passwords;
import oracle.dbtools.common.util.SortedProperties;
import oracle.dbtools.common.util.Transform;
import oracle.dbtools.common.util.TransformCache;

/**
 * Provider of the configurations. There should only be one
 * provider of configurations, this uses the file system.
 * <p>
 * The defaults are kept in the configuration folder itself. Every other
 * configuration is one of the <code>.xml</code> files found under the
 * <code>conf</code> folder, and is merged with the <i>defaults</i> XML
 * properties.
 * <p>
 * Values read from the files are cached until the configurations are
 * updated through this provider.
 * <p>
 * @see ConfigurationFolder
 */
public class ConfigurationFiles extends AssociativeArrays.Base<String, Configuration> implements Configurations, ConfigurationsProvider {
    /**
     * Register the listener to go off should a change occur in the named scope.
     * 
     * @param listener
     */
    @Override
    public void addListener(String name, ConfigurationEventListener listener) {
        List<ConfigurationEventListener> listeners = this.listeners.get(name);
        if (listeners == null) {
            listeners = new ArrayList<ConfigurationEventListener>();
            this.listeners.put(name, listeners);
        }
        listeners.add(listener);
        // The new listener is fired straight away with the current state, or with a removal if the
        // scope does not exist yet.
        changed(name, listener);
    }

    @Override
    public boolean exists(String name) {
        // The defaults file sits beside the conf folder, so it needs its own location check.
        if (Configurations.DEFAULT.equals(name)) {
            // The defaults live in the configuration folder, not under conf.
            return defaultsLocation(name).exists();
        }
        // Names are used as given, the same way get finds the file.
        return Files.file(folder(), name + FILE_SUFFIX).exists();
    }

    @Override
    public Configuration get(Object key) {
        return get(key.toString());
    }

    @Override
    public Configuration get(String name) {
        // Fail early with a clear message rather than building a path from "null".
        if (name == null) throw new NullPointerException("name is null");
        File file = file(name);
        // A new view is returned on each call; values come from the cache, so two views of one
        // name see the same data.
        if (file.exists()) {
            return new ConfigurationFile(name);
        }
        return null;
    }

    @Override
    public Iterator<String> iterator() {
        // List all of the files in the configs directory
        File folder = folder();

        // The defaults always come first in the listing, even when its file has not been written
        // yet.
        Iterator<String> defaults = Iterators.iterator(new String[]{Configurations.DEFAULT});
        // listFiles gives null if the folder is missing or unreadable; each .xml file becomes a
        // name without the suffix.
        Iterator<String> confs = Iterators.transform(Iterators.iterator(folder.listFiles(IS_CONFIGURATION_FILE)), CONFIGURATION_NAME);

        return Iterators.sequence(Iterators.iterator(new Iterator[]{defaults, confs}));
    }

    @Override
    public void removeListener(ConfigurationEventListener listener) {
        Collection<List<ConfigurationEventListener>> all = this.listeners.values();
        for (List<ConfigurationEventListener> listeners : all) {
            Iterator<ConfigurationEventListener> iter = listeners.iterator();
            while (iter.hasNext()) {
                // Identity comparison is used, so an equal but distinct listener is left
                // registered; one listener is taken out of every scope.
                if (listener == iter.next()) iter.remove();
            }
        }
    }

    @Override
    public void setup() {
        // Writes the shipped defaults on first use so every later read of the defaults finds a
        // file.
        ensureDefaultsExist(Configurations.DEFAULT);
    }
    
    @Override
    public void teardown() {
        // Both the cached values and the listeners are dropped, so the next read goes back to
        // disk.
        confs.clear();
        listeners.clear();
    }

    @Override
    public void update(Configurations newConfigurations) {
        // The difference is worked out before the lock, against the cached values, and holds
        // changed names followed by removed ones.
        List<String> changedConfigs = difference(newConfigurations);
        if (changedConfigs.contains(Configurations.DEFAULT) && newConfigurations.get(Configurations.DEFAULT) == null) {
            throw new IllegalArgumentException("Must have a default configuration");
        }
        synchronized (confs) {
            for (String name : changedConfigs) {
                File file = file(name);
                Configuration modified = newConfigurations.get(name);
                if (modified == null) {
                    if (Configurations.DEFAULT.equals(name)) {
                        // The defaults back every other scope, so they may be replaced but never
                        // deleted.
                        throw new IllegalArgumentException("Must have a default configuration");
                    }
                    Files.delete(file);
                } else {
                    write(file, modified);
                }
                // Dropping the cache entry after the write makes the next read load the new file.
                confs.remove(name);
            }
        }
        if (LOG.isLoggable(Log.INFO)) LOG.info("Updated configurations: " + Iterables.join(changedConfigs, ", "));
        // Listeners run after the lock is released, so a listener that reads configurations does
        // not block on the writer.
        for (String name : changedConfigs) {
            changed(name);
        }
    }

    /* ---------------------------------------------------------------------
     * Private methods - helpers for the public ones. 
     * ---------------------------------------------------------------------
     */
    
    /**
     * Called when the named configuration has changed. Trigger those who are
     * listening on those changes to be notified.
     * 
     * @param name
     */
    private void changed(String name) {
        List<ConfigurationEventListener> listeners = this.listeners.get(name);
        if (listeners != null) {
            for (ConfigurationEventListener listener : listeners) {
                changed(name, listener);
            }
        }
        // Other scopes fall back to the defaults, so their listeners must hear of a defaults
        // change too.
        checkDefaultChanged(name);
    }
    
    /**
     * Called when the configuration named has changed. Should the configuration exist,
     * the specified listener will be fired that it has changed, or otherwise it will
     * be fired that it has been removed.
     * 
     * @param name
     * @param listener
     */
    private void changed(String name, ConfigurationEventListener listener) {
        // Nothing fires before the configuration folder is known, since the file checks would
        // throw.
        if (ConfigurationFolder.INSTANCE.setup()) {
            if (exists(name)) {
                listener.configurationChanged(name, new ConfigurationFile(name));
            } else {
                listener.configurationRemoved(name);
            }
        }
    }
    
    /**
     * Called when a named configuration has changed. Should it be the defaults,
     * the listeners of every other configuration get notified too.
     * 
     * @param name
     */
    private void checkDefaultChanged(String name) {
        if (Configurations.DEFAULT.equals(name)) {
            // Each notification can read the defaults again; the defaults name is skipped to avoid
            // repeating its own listeners.
            for (String confName : listeners.keySet()) {
                if (!Configurations.DEFAULT.equals(confName)) {
                    changed(confName);
                }
            }
        }
    }
    
    private File defaultsLocation(String name) {
        return Files.file(location().getFolder(), name + FILE_SUFFIX);
    }
    
    private List<String> difference(Configurations modified) {
        // A list of what has been removed, populated here as a start
        List<String> removed = new ArrayList<String>();
        // Starts with every current name; each one still present in the new set is struck off
        // below, leaving the removed ones.
        Iterables.add(removed, this);
        
        Iterator<String> modifiedNames = modified.iterator();
        List<String> different = new ArrayList<String>();
        while (modifiedNames.hasNext()) {
            String name = modifiedNames.next();
            AssociativeArray<String, String> e = values(name);
            Configuration n = modified.get(name);
            // A name whose file does not exist yet gives null here, so it counts as different and
            // gets written.
            if (!AssociativeArrays.equals(e, n)) {
                different.add(name);
            }
            removed.remove(name);
        }
        different.addAll(removed);
        return different;
    }

    private void ensureDefaultsExist(String name) {
        File defaults = defaultsLocation(name);
        if (!defaults.exists()) {
            // Write out the shipped default values.
            Files.mkdirs(folder());
            // The folder made is conf, which is under the configuration folder, so the parent of
            // the defaults file also exists.
            write(defaults, shippedDefaults());
        }
    }

    private File file(String name) {
        if (Configurations.DEFAULT.equals(name)) {
            return defaultsLocation(name);
        }
        return Files.file(folder(), name + FILE_SUFFIX);
    }

    private File folder() {
        return Files.file(location().getFolder(), CONF_FOLDER);
    }
    
    private ConfigurationFolder location() {
        // Paths cannot be built before the folder is chosen, so every file access fails here until
        // then.
        if (!ConfigurationFolder.INSTANCE.setup()) {
            throw notInitialized();
        }
        return ConfigurationFolder.INSTANCE;
    }

    private AssociativeArray<String, String> values(String name) {
        // Cached per name; a missing file caches null until the entry is removed by update or
        // teardown.
        return confs.apply(name);
    }
    
    /**
     * @param home a configuration folder (its defaults at its root, its other configurations
     *        under its conf folder)
     * @return whether a configuration other than the defaults is there
     */
    public static boolean isConfigured(File home) {
        File[] confs = Files.file(home, CONF_FOLDER).listFiles(IS_CONFIGURATION_FILE);
        return confs != null && confs.length > 0;
    }

    /**
     * @param home a configured folder
     * @return whether its configuration was made before the product's own schema: no pool of it
     *         is the public user's ({@code <name>_pu}), which setup writes with that schema
     */
    public static boolean isMigrateV2(File home) throws IOException {
        File[] confs = Files.file(home, CONF_FOLDER).listFiles(IS_CONFIGURATION_FILE);
        if (confs == null) {
            throw new IOException("Cannot list the configurations of " + home);
        }
        for (File conf : confs) {
            if (CONFIGURATION_NAME.apply(conf).endsWith(PUBLIC_USER_SUFFIX)) {
                return false;
            }
        }
        return confs.length > 0;
    }

    /**
     * @return a stream of the contents of the defaults XML file defined
     *         and read for use.
     *         
     *         PLEASE NOTE: it is the responsibility of the caller to close
     *         the stream should that be necessary. No effort is made here
     *         to do so.
     */
    public static InputStream shippedDefaultsContents() {
        // Loaded from the class path next to this class, under the same name as the defaults file
        // on disk.
        return ConfigurationFiles.class.getResourceAsStream(ConfigurationFolder.FILE_NAME);
    }
    
    /**
     * @return the shipped defaults, which are the properties of
     *         defaults.xml.
     */
    static Configuration shippedDefaults() {
        InputStream shippedDefaults = null;
        try {
            shippedDefaults = shippedDefaultsContents();
            return new PropertiesConfiguration(shippedDefaults);
        } catch (IOException e) {
            throw UnrecoverableException.unrecoverable(e);
        } finally {
            // Closed here because the constructor only reads the stream and never closes it.
            Closeables.close(shippedDefaults);
        }
    }

    /**
     * Passwords (properties whose names end in <code>.password</code>) whose
     * values start with an exclamation mark are held in plain text. Those are
     * encoded, and the file is written back out with the encoded values.
     * 
     * @param properties the properties data read, to be checked for any
     *        password data that needs encoding before being written out.
     *        
     * @return true if the data was changed, false if it wasn't.
     * 
     * @throws IOException should there be a problem writing the file out
     *         with the password data changed in it.
     *         
     * @see Passwords
     */
    private static boolean checkForPasswords(Properties properties, File file) throws IOException {
        boolean modified = false;
        for (String name : Iterables.transform(properties.keySet(), Iterators.AS_STRING)) {
            String value = properties.getProperty(name);
            if (isPassword(name)) {
                // A leading "!" marks a plain-text password: "!secret" is stored as "@" followed
                // by the encoded form of "secret".
                if (value.startsWith("!")) {
                    value = value.substring(1);
                    value = "@" + Passwords.goingOut(value);
                    properties.put(name, value);
                    modified = true;
                }
            }
        }
        if (modified) {
            // The file is rewritten only when a password was encoded, so plain text does not stay
            // on disk after a read.
            ConfigFiles.save(properties, file);
        }
        return modified;
    }
    
    private static boolean isPassword(String name) {
        return name.endsWith(".password");
    }
    
    private static IllegalStateException notInitialized() {
        return new IllegalStateException("Not yet initialised");
    }
    
    private static AssociativeArray<String, String> read(File file) {
        if (file.exists()) {
            SortedProperties properties = new SortedProperties();
            try {
                ConfigFiles.load(properties, file);
                // Reading can write: a file holding "!" passwords is saved back in encoded form
                // before its values are used.
                checkForPasswords(properties, file);
                AssociativeArray<String, String> values = new PropertiesConfiguration.FromProperties(properties);
                return values;
            } catch (IOException e) {
                throw UnrecoverableException.unrecoverable(e);
            }
        }
        return null;
    }
    
    private static void write(File file, AssociativeArray<String, String> values) {
        try {
            Properties properties = AssociativeArrays.asProperties(values);
            // When passwords were encoded the file has already been saved, so it is not saved a
            // second time.
            if (!checkForPasswords(properties, file)) {
                ConfigFiles.save(properties, file);
            }
        } catch (IOException e) {
            throw UnrecoverableException.unrecoverable(e);
        }
    }
    
    /* ---------------------------------------------------------------------
     * Inner class definitions. 
     * ---------------------------------------------------------------------
     */
    
    /** Go from a file, to its configuration name. */
    private static final class ConfigurationName implements Transform<File, String> {
        @Override public String apply(File x) {
            String name = x.getName();
            // Strips the suffix by length: "users.xml" gives "users"; only files passing the
            // suffix filter may be passed in.
            name = name.substring(0, name.length() - FILE_SUFFIX.length());
            return name;
        }
    }
    
    /** Less than ideal file filter that asks if a file is a configuration file. */
    private static final class IsConfigurationFile implements FileFilter {
        @Override public boolean accept(File pathname) {
            // Only the name is checked, so a folder whose name ends in .xml is listed too.
            return pathname.getName().endsWith(FILE_SUFFIX);
        }
    }
    
    /**
     * Extracts the configuration stored in the underlying file.
     */
    private final class ReadConfiguration implements Transform<String, AssociativeArray<String, String>> {
        @Override public AssociativeArray<String, String> apply(String name) {
            File file = file(name);
            AssociativeArray<String, String> values = read(file);
            return values;
        }
    }

    /**
     * Virtualises a file system configuration over the underlying cache of file system configurations.
     * The design is to always obey the values in a specific configuration first, and the values in
     * the default configuration just in case there are holes in the specific configuration.
     */
    private final class ConfigurationFile extends ConfigurationBase implements AssociativeArrays.MergedArray<String, String> {
        
        private final String name;
        
        ConfigurationFile(String name) {
            this.name = name;
        }


        /* ---------------------------------------------------------------------
         * Protected methods for extenders
         * ---------------------------------------------------------------------
         */

        /**
         * @return the property values store for this file. In key, value terms,
         *         the initial list is the values for those in the specific configuration 
         *         with the defaults added to it when the name specific configuration values 
         *         don't have those exact keys.
         */
        @Override 
        protected AssociativeArray<String, String> values() {
            AssociativeArray<String, String> defaultValues = null;
            if (!Configurations.DEFAULT.equals(name)) {
                // The defaults are never merged with themselves; for the defaults the child holds
                // all values.
                defaultValues = ConfigurationFiles.this.values(Configurations.DEFAULT);
            }
            // Keys in the named configuration win, and the defaults only fill keys it does not
            // hold.
            return AssociativeArrays.merge(child(), defaultValues);
        }
        
        /** @return the values this configuration overrides. */
        @Override public AssociativeArray<String,String> child() {
            AssociativeArray<String, String> confValues = ConfigurationFiles.this.values(name);
            return confValues;
        }
        
    }
    
    /* ---------------------------------------------------------------------
     * Private fields that follow. 
     * ---------------------------------------------------------------------
     */
   
    /** Only one instance of the provider can ever exist. */
    private ConfigurationFiles() {}

    /** Maintains data read and transposed. */
    private final TransformCache<String, AssociativeArray<String, String>> confs = new TransformCache<String, AssociativeArray<String, String>>(new ReadConfiguration(), false);
    
    /** Register of listeners. */
    private final Map<String, List<ConfigurationEventListener>> listeners = new HashMap<String, List<ConfigurationEventListener>>();

    /** The single instance of this class. */
    public static final ConfigurationFiles INSTANCE = new ConfigurationFiles();
    
    /* ---------------------------------------------------------------------
     * Package protected fields that follow. 
     * ---------------------------------------------------------------------
     */
    
    /** Extension on all configuration files. */
    static final String FILE_SUFFIX = ".xml";
    
    /** Folder, under the configuration folder, holding the configurations other than the defaults. */
    private static final String CONF_FOLDER = "conf";

    /** The suffix of the public user's pool. */
    private static final String PUBLIC_USER_SUFFIX = "_pu";
    
    /** Convert a file into a configuration name. */
    private static final ConfigurationName CONFIGURATION_NAME = new ConfigurationName();


    /** Determine if a file is a configuration file or not. */
    private static final IsConfigurationFile IS_CONFIGURATION_FILE = new IsConfigurationFile();
    
    /** Access to logger. */
    private static final Log LOG = Log.get(ConfigurationFiles.class);
}
