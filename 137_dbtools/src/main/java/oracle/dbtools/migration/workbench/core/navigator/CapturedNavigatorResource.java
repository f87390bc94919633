package oracle.dbtools.migration.workbench.core.navigator;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * Static access to the captured navigator's resource bundle through one private shared instance.
 */
public class CapturedNavigatorResource extends MessagesBase {

    /**
     * The ICON for users folder
     */
    public static final String USERS_FOLDER_ICON = "USERS_FOLDER_ICON";

    /**
     * The ICON for users
     */
    public static final String USERS_ICON = "USERS_ICON";

    /**
     * The LABEL for users
     */
    public static final String USERS_LABEL = "USERS_LABEL";

    /**
     * The bundle name.
     */
    private static final String BUNDLE_NAME =
            "oracle.dbtools.migration.workbench.core.navigator.CapturedNavigatorResource";      

    /**
     * Created when the class loads; all static lookups go through this single instance.
     */
    private static final CapturedNavigatorResource INSTANCE =
            new CapturedNavigatorResource();

    private CapturedNavigatorResource()
    {
        // Loads the bundle with this class's own loader so the bundle is found next to the class.
        super( BUNDLE_NAME,
               CapturedNavigatorResource.class.getClassLoader() );
    }

    /**
     * Returns the resource bundle used by this class.
     * @return the resource bundle
     */
    public static ResourceBundle getBundle()
    {
        // Gives callers the raw bundle for lookups the typed helpers below do not cover.
        return INSTANCE.getResourceBundle();
    }

    /**
     * Gets the {@link String} identified by {@code key}.
     * @param key a key in the corresponding resource file/bundle
     * @return string for the key
     */
    public static String getString( String key )
    {
        // Lookup and missing-key handling are left to the base class.
        return INSTANCE.getStringImpl( key );
    }

    /**
     * A shortcut for {@link #getString(String)}.
     * @param key a key in the corresponding resource file/bundle
     * @return string for the key
     */
    public static String get( String key )
    {
        return getString( key );
    }

    /**
     * Gets the {@link Image} identified by {@code key}.
     * @param key a key in the corresponding resource file/bundle
     * @return image for the key
     */
    public static Image getImage( String key )
    {
        // Returns an image resource for the key; resolution is done by the base class.
        return INSTANCE.getImageImpl( key );
    }

    /**
     * Gets the formatted message identified by {@code key}.
     * @param key a key in the corresponding resource file/bundle
     * @param params additional arguments needed by the message format
     *               specified by the message identified by {@code key}.
     * @return formatted string for the key
     */
    public static String format( String key, Object... params )
    {
        // Arguments are applied to the message pattern stored under the key.
        return INSTANCE.formatImpl( key, params );
    }

    /**
     * Gets the {@link Icon} identified by {@code key}.
     * @param key a key in the corresponding resource file/bundle
     * @return icon for the key
     */
    public static Icon getIcon( String key )
    {
        // Returns an icon resource for the key; resolution is done by the base class.
        return INSTANCE.getIconImpl( key );
    }

    /**
     * Gets the {@link Integer} identified by {@code key}.
     * @param key a key in the corresponding resource file/bundle
     * @return {@code Integer} for the key
     */
    public static Integer getInteger( String key )
    {
        // Returns an integer resource for the key, read by the base class.
        return INSTANCE.getIntegerImpl( key );
    }

}
