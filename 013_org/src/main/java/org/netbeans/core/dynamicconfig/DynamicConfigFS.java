/*
 * Serves a read-only virtual file system whose root holds a single Modules folder, which lists one
 * generated XML module status file per registered bundle. The bundle table is a Properties map
 * built once by initialize. It is loaded from a cache stream when one is available; otherwise the
 * first BundleLocator found through Lookup fills it, and the table is scheduled for saving.
 * children("Modules") triggers that load, and inputStream and size turn each listed name back into
 * XML through generate. The class also acts as its own list, info and attribute provider, and as
 * the handler of the proxy that writes the table to the cache.
 */
package org.netbeans.core.dynamicconfig;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.filesystems.AbstractFileSystem;
import org.openide.util.Enumerations;
import org.openide.util.Exceptions;
import org.openide.util.Lookup;

public final class DynamicConfigFS extends AbstractFileSystem
implements AbstractFileSystem.List, AbstractFileSystem.Info, InvocationHandler, AbstractFileSystem.Attr {
    static final Logger LOG = Logger.getLogger("com.oracle.jdeveloper.nbbridge");
    
    /**
     * Set once at construction and reported as the modification time of every path.
     */
    private transient Date date;
    
    /**
     * Stays null until initialize runs, which children("Modules") triggers; generate reads it
     * directly and expects that call to have happened first.
     */
    private transient Properties props;
    
    public DynamicConfigFS() {
        this.date = new Date();
        // The inherited info, list and attr hooks all point to this object, so the methods below
        // answer every file system query.
        this.info = this;
        this.list = this;
        this.attr = this;
        
        String bootDelegation = System.getProperty("org.osgi.framework.bootdelegation");
        // The default boot delegation list is set only when none was given, so an explicit system
        // property takes precedence.
        if(bootDelegation == null) {
            System.setProperty("org.osgi.framework.bootdelegation", "org.xml.sax,com.sun.jdi,org.w3c.dom,javax.xml.xpath,javax.xml.namespace" );    
        }
        LOG.log(Level.FINE, "OSGi Boot delegation: {0}",System.getProperty("org.osgi.framework.bootdelegation"));
        LOG.log(Level.FINE, "OSGi Parent ClassLoader: {0}",System.getProperty("osgi.parentClassloader"));
        LOG.log(Level.FINE, "NetBeans Boot delegation: {0}",System.getProperty("netbeans.bootdelegation"));
        
    }
    
    public String getDisplayName() {
        return "DynamicModules";
    }
    
    public boolean isReadOnly() {
        return true;
    }
    
    /**
     * The root lists only Modules. Modules lists each location key as key.xml, skipping the cnb.
     * and enabled. companion keys, and adds one hidden entry per disabled module; any other path
     * returns null.
     */
    public String[] children(String path) {
        if ("".equals(path)) { // NOI18N
            return new String[] { "Modules" };
        } else if ("Modules".equals(path)) { // NOI18N
            initialize();
            java.util.List<String> arr = new ArrayList<String>();
            for (Iterator<?> it = props.stringPropertyNames().iterator(); it.hasNext();) {
                String p = (String) it.next();
                if (p.startsWith("enabled.") || p.startsWith("cnb.")) { // NOI18N
                    continue;
                }
                
                arr.add (p + ".xml");
                if (LOG.isLoggable(Level.FINE)) {
                    LOG.log(Level.FINE, "  Faking Modules/{0}.xml", p);
                }
            }
            String disable = System.getProperty("jdev.disable.modules");
            if (disable != null) {
                for (String d : disable.split(",")) { // NOI18N
                    // For jdev.disable.modules set to "org.foo.bar", this adds
                    // org-foo-bar.xml_hidden, which inputStream serves as empty.
                    String file = d.replace('.', '-') + ".xml_hidden";
                    arr.add(file);
                    LOG.log(Level.INFO, "Disabling module by generating {0}", file);
                }
            }
            return arr.toArray(new String[0]);
        } else {
            return null;
        }
    }
    
    public Date lastModified(String path) {
        return date;
    }
    
    public boolean folder(String path) {
        return path.equals("") || path.equals("Modules");
    }
    
    public boolean readOnly(String path) {
        return true;
    }
    
    public String mimeType(String path) {
        return "text/xml"; // NOI18N
    }
    
    public long size(String path) {
        // Size is the length of the generated text; paths that generate nothing report zero.
        return generate(path).length();
    }
    
    public InputStream inputStream(String path) throws FileNotFoundException {
        // Hidden entries carry no content and skip generation.
        if (path.endsWith("_hidden")) {
            return new ByteArrayInputStream(new byte[0]);
        }
        try {
            String v = generate(path);
            if (LOG.isLoggable(Level.FINEST)) {
                LOG.log (Level.FINEST, "Serving content of {0}:\n{1}", new Object[] { path, v }); // NOI18N
            }
            return new ByteArrayInputStream(v.getBytes("UTF-8")); // NOI18N
        } catch (UnsupportedEncodingException ex) {
            throw new IllegalStateException(ex);
        }
    }
    
    public OutputStream outputStream(String path) throws IOException {
        throw new IOException();
    }
    
    public void lock(String path) throws IOException {
        throw new IOException();
    }
    
    public void unlock(String path) {
    }
    
    public void markUnimportant(String path) {
    }
    
    public Object readAttribute(String path, String attr) {
        // Only the root has an attribute value: fallback is true.
        if (path.equals("") && attr.equals("fallback")) { // NOI18N
            return true;
        }
        return null;
    }
    
    public void writeAttribute(String path, String attrName, Object value) throws IOException {
        throw new IOException();
    }
    
    public Enumeration<String> attributes(String string) {
        // Only the root exposes an attribute name, matching readAttribute.
        if (string.equals("")) { // NOI18N
            return Enumerations.singleton("fallback"); // NOI18N
        } else {
            return Enumerations.empty();
        }
    }
    
    public void renameAttributes(String oldName, String newName) {
    }
    
    public void deleteAttributes(String path) {
    }

    /**
     * Loads the table once; later calls return at once. A cache stream that loads is used without
     * consulting any locator or saving. If the stream is absent or loading fails, the first
     * locator fills the table, which is then stored and scheduled to be written back.
     */
    private void initialize() {
        if (props != null) {
            return;
        }
        Properties p = new Properties();
        InputStream is = cache();
        if (is != null) {
            try {
                p.load(is);
                is.close();
                props = p;
                return;
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        BundleLocator.Response r = new BundleLocator.Response(p);
        // only the first registered locator is consulted
        Iterator iterator = Lookup.getDefault().lookupAll(BundleLocator.class).iterator();
        if (iterator.hasNext()) {
            BundleLocator bl = (BundleLocator) iterator.next();
            bl.search(r);
        }
        props = p;
        requestSave();
    }

    /**
     * Returns XML only for a path of the form Modules/NAME.xml. Any other path, or a NAME with no
     * location, gives an empty string.
     */
    private String generate(String path) {
        if (!path.endsWith(".xml")) {
            LOG.log(Level.FINE, "no content for {0}", path);
            return "";
        }
        if (!path.startsWith("Modules/")) {
            LOG.log(Level.FINE, "no content for {0}", path);
            return "";
        }
        String name = path.substring(8, path.length() - 4);
        // The cnb. entry holds the real symbolic name; without it the name is rebuilt by turning
        // dashes into dots, so org-foo becomes org.foo.
        String cnb = props.getProperty("cnb." + name, name.replace('-', '.'));
        String loc = props.getProperty(name);
        if (loc == null) {
            LOG.log(Level.FINE, "no location specified for {0}", path);
            return "";
        }
        // Enabled bundles are declared enabled and not autoload; all others get autoload true and
        // no enabled parameter.
        if ("true".equals(props.get("enabled." + name))) {
            LOG.log(Level.FINE, "generating enabled module {0}", path);
            return ""
                + "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<!DOCTYPE module PUBLIC \"-//NetBeans//DTD Module Status 1.0//EN\"\n"
                + "                        \"http://www.netbeans.org/dtds/module-status-1_0.dtd\">\n"
                + "<module name=\"" + cnb + "\">\n" // NOI18N
                + "    <param name=\"autoload\">false</param>\n" // NOI18N
                + "    <param name=\"eager\">false</param>\n" // NOI18N
                + "    <param name=\"enabled\">true</param>\n" // NOI18N
                + "    <param name=\"jar\">" + loc + "</param>\n" // NOI18N
                + "    <param name=\"reloadable\">false</param>\n" // NOI18N
                + "</module>\n" // NOI18N
            ;
        } else {
            LOG.log(Level.FINE, "generating autoloadmodule {0}", path);
            return ""
                + "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<!DOCTYPE module PUBLIC \"-//NetBeans//DTD Module Status 1.0//EN\"\n"
                + "                        \"http://www.netbeans.org/dtds/module-status-1_0.dtd\">\n"
                + "<module name=\"" + cnb + "\">\n" // NOI18N
                + "    <param name=\"autoload\">true</param>\n" // NOI18N
                + "    <param name=\"eager\">false</param>\n" // NOI18N
                + "    <param name=\"jar\">" + loc + "</param>\n" // NOI18N
                + "    <param name=\"reloadable\">false</param>\n" // NOI18N
                + "</module>\n" // NOI18N
            ;
        }
    }
    
    private void storeProperties(OutputStream os) throws IOException {
        props.store(os, ""); // NOI18N
    }
    
    /**
     * Reads the cached table through reflection on Stamps under the key jdev-module-configs. Any
     * reflective or invocation failure is printed and yields null, which makes initialize fall
     * back to the locator.
     */
    private static InputStream cache() {
        try {
            Class<?> c = Class.forName("org.netbeans.Stamps");
            Object stamps = c.getMethod("getModulesJARs").invoke(null);
            return (InputStream)c.getMethod("asStream", String.class).invoke(stamps, "jdev-module-configs");
        } catch (Exception ex) {
            Exceptions.printStackTrace(ex);
            return null;
        }
    }
    
    /**
     * Registers a proxy implementing Stamps$Updater, handled by invoke on this object, so the
     * cache can later ask for the table under the same key that cache reads. Failures are only
     * printed.
     */
    private void requestSave() {
        try {
            Class<?> c = Class.forName("org.netbeans.Stamps");
            Object stamps = c.getMethod("getModulesJARs").invoke(null);
            Class<?> updaterClass = Class.forName("org.netbeans.Stamps$Updater");
            Object proxy = Proxy.newProxyInstance(updaterClass.getClassLoader(), new Class<?>[] { updaterClass }, this);
            c.getMethod("scheduleSave", updaterClass, String.class, boolean.class).invoke(stamps, proxy, "jdev-module-configs", false);
        } catch (Exception ex) {
            Exceptions.printStackTrace(ex);
            return;
        }
        
    }
    
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // Object methods called on the proxy, such as hashCode or equals, are answered by this
        // object.
        if (method.getDeclaringClass() == Object.class) {
            return method.invoke(this, args);
        }
        
        if (method.getName().equals("cacheReady")) {
            return null;
        }
        // Any other call is expected to be flushCaches; its first argument is the stream that
        // receives the table in Properties format.
        assert method.getName().equals("flushCaches") : method.getName();
        storeProperties((OutputStream) args[0]);
        return null;
    }
}
