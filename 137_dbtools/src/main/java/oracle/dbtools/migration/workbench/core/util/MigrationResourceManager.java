/*
 * Loads images and Swing icons from the classpath or the file system and caches them in one static
 * map shared by all callers. Cache keys record where an image came from: class name plus file name
 * for class-based loads, or a context name, this class's name and a path for file loads. That
 * prefix lets clearImages drop all entries for one context. Each load reads the whole stream into
 * memory before the AWT toolkit turns the bytes into an Image, and the getIcon variants wrap that
 * result in an ImageIcon.
 */
package oracle.dbtools.migration.workbench.core.util;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.ImageIcon;

public final class MigrationResourceManager {
    private MigrationResourceManager() {
        super();
    }

    /**
     * Class-based loads that fail are stored as null, so a later call finds null and tries loading
     * again.
     */
    private static HashMap<String, Image> s_classImageMap = new HashMap<>();

    private static Image getImage(InputStream is) {
        // The stream is read 4 KB at a time into a growing byte buffer until read returns -1.
        int kBuffer = 4096;
        Image img = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buf = new byte[kBuffer];
            int bytesRead;
            while((bytesRead = is.read(buf)) != -1) {
                // Write the Buffer
                baos.write(buf, 0 , bytesRead);
            }
            baos.close();
            Toolkit tk = Toolkit.getDefaultToolkit();
            img = tk.createImage(baos.toByteArray());
        } catch (Throwable th) {
        }
        // Any failure while reading leaves img null, so callers get null rather than an exception.
        return img;
    }

    public static Image getImage(Class clazz, String fileName) {
        // For class a.Foo and "icons/x.png" the key is "a.Foo|icons/x.png".
        String realSig = clazz.getName() + "|" + fileName;
        Image img = s_classImageMap.get(realSig);
        if (img == null) {
            // A leading slash marks an absolute classpath path; ClassLoader lookups take names
            // without it, so "/img/x.png" becomes "img/x.png".
            if (fileName.length() > 0 && fileName.charAt(0) == '/') {
                String newFileName = fileName.substring(1, fileName.length());
                // Try to load from the classpath
                try (InputStream is = new BufferedInputStream(clazz.getClassLoader().getResourceAsStream(newFileName))) {
                    img = getImage(is);
                } catch (IOException e) {
                }
            }
            else
            {
                // Load relative to the class
                try (InputStream is = clazz.getResourceAsStream(fileName)) {
                    // Class.getResourceAsStream resolves a name without a leading slash relative
                    // to the class's package.
                    img = getImage(is);
                } catch (IOException e) {
                }
            }
            s_classImageMap.put(realSig, img);
        }
        return img;
    }

    public static Image getImage(String fileName) {
        // Images loaded without an explicit context are grouped under "default".
        return getImage("default", fileName);
    }

    public static Image getImage(String ctxName, String name) {
        // For context "default" and path "x.png" this gives "default|" plus this class's full name
        // plus "|x.png", which keeps file-based keys apart from class-based ones.
        String realSig =
            ctxName + "|" + MigrationResourceManager.class.getName() + "|" + name;
        Image img = s_classImageMap.get(realSig);
        if (img == null) {
            try {
                FileInputStream fis = new FileInputStream(name);
                img = getImage(fis);
                // Cached only after the file opened; a missing file throws before this point and
                // the method returns null without caching.
                s_classImageMap.put(realSig, img);
                fis.close();
            } catch (IOException e) {
                return null;
            }
        }
        return img;
    }

    public static void clearImages(String ctxName) {

        Iterator iter = s_classImageMap.keySet().iterator();
        while (iter.hasNext()) {
            String key = (String)iter.next();
            // The trailing pipe in the prefix keeps context "a" from clearing keys that start with
            // "ab|".
            if (!key.startsWith(ctxName+"|"))
                continue;
            Image img = s_classImageMap.get(key);
            img.flush();
            // Removing through the iterator lets entries be dropped while the key set is being
            // walked.
            iter.remove();
        }
    }

    public static ImageIcon getIcon(Class clazz, String fileName) {
        return getIcon(getImage(clazz, fileName));
    }

    public static ImageIcon getIcon(String fileName) {
        return getIcon("default", fileName);
    }

    public static ImageIcon getIcon(String ctxName, String name) {
        return getIcon(getImage(ctxName, name));
    }

    public static ImageIcon getIcon(Image img) {
        // A null image gives a null icon, so a resource that failed to load reaches the caller as
        // null.
        if (img == null)
            return null;
        ImageIcon ei = new ImageIcon(img);
        return ei;
    }

}
