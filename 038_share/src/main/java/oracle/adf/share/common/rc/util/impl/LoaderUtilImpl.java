package oracle.adf.share.common.rc.util.impl;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * Creates the class loaders LoaderUtil hands out when the resource-loader path is enabled.
 */
public class LoaderUtilImpl
{
    private LoaderUtilImpl()
    {
    }

    /**
     * @param urls the cleaned URLs the loader reads classes and resources from
     * @param parent the loader asked first
     * @return a loader over urls
     */
    public static ClassLoader newJRLClassLoader(URL[] urls, ClassLoader parent)
    {
        return new URLClassLoader(URLUtil.stripCleanedURLs(urls), parent);
    }
}
