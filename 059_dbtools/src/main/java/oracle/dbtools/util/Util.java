/*
 * Caches the IDE environment options, refreshing them through a change listener, and uses them to
 * choose the line terminator string. It also builds user-extension and temporary-file URLs.
 * Temporary names are a prefix, a counter and a suffix, and the counter is advanced under a lock
 * until a URL is found that does not yet exist.
 */
package oracle.dbtools.util;

import java.io.IOException;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Random;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import oracle.ide.Ide;
import oracle.ide.config.EnvironOptions;
import oracle.ide.net.URLFactory;
import oracle.ide.net.URLFileSystem;

public abstract class Util 
{
    private static EnvironOptions envopts = (EnvironOptions)Ide.getSettings().getData("environment-options");
    private static final Object tmpFileLock;
    private static int counter;
    private static URL tmpdir;
    static 
    {
        envopts.addChangeListener(new EOLSettingChangeListener());
        tmpFileLock = new Object();
        counter = -1;
    }

    public static String getIdeNewLineChar()
    {
        // Setting 1 gives CRLF, 2 gives LF and 3 gives CR; any other value falls back to the
        // platform line.separator.
        int nLineBreaks = envopts.getLineTerminator();
        if(nLineBreaks == 1)
            return "\r\n";
        else
        if(nLineBreaks == 3)
            return "\r";
        if(nLineBreaks == 2)
            return "\n";
        else
            return System.getProperty("line.separator");
    }

    public static URL getUserExtensionsDirectory()
    {
        URL resource = URLFactory.newDirURL(Ide.getProductHomeDirectory());
        return URLFactory.newDirURL(resource, "userextensions");
    }

    private static URL generateURL(String prefix, String suffix, URL dir)
        throws IOException
    {
        // The counter is seeded lazily with a random value from 0 to 65535 and then increments.
        // For example, a seed of 100 gives prefix+"101"+suffix first. It is only called while
        // tmpFileLock is held.
        if(counter == -1)
            counter = (new Random()).nextInt() & 0xffff;
        counter++;
        return URLFactory.newURL(dir, prefix + Integer.toString(counter) + suffix);
    }

    private static URL getTempDir()
    {
        // The java.io.tmpdir URL is computed once and cached.
        if(tmpdir == null)
            tmpdir = URLFactory.newDirURL((String)AccessController.doPrivileged(new PrivilegedAction() {
                public String run()
                {
                    return System.getProperty("java.io.tmpdir");
                }

            }));
        return tmpdir;
    }

    public static URL getTempFile(String prefix, String suffix, URL dir)
        throws IOException
    {
        if(prefix == null)
            throw new NullPointerException();
        // A prefix shorter than 3 characters is rejected, and a null suffix becomes ".tmp".
        if(prefix.length() < 3)
            throw new IllegalArgumentException("Prefix string too short");
        if(suffix == null)
            suffix = ".tmp";
        Object obj = tmpFileLock;
        URL tempFile;
        synchronized(obj)
        {
            if(dir == null)
                dir = getTempDir();
            // The loop only picks an unused name; no file is created.
            do
                tempFile = generateURL(prefix, suffix, dir);
            while(URLFileSystem.exists(tempFile));
        }
        return tempFile;
    }


    static class EOLSettingChangeListener
        implements ChangeListener
    {

        public void stateChanged(ChangeEvent changeevent)
        {
            // Replaces the cached options, so the next getIdeNewLineChar call reads the new
            // terminator setting.
            Util.envopts = (EnvironOptions)Ide.getSettings().getData("environment-options");
        }

        EOLSettingChangeListener()
        {
        }
    }

}
