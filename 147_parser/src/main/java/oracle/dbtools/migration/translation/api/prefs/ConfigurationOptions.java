package oracle.dbtools.migration.translation.api.prefs;

import java.awt.Color;

/**
 * The translation's display options: the colours that mark the nesting levels of translated code,
 * one a level, in level order. The workbench's settings start from them.
 */
public class ConfigurationOptions {
    public static final Color[] colors = { new Color(255, 255, 204), new Color(204, 255, 204), new Color(204, 229, 255),
            new Color(255, 229, 204), new Color(229, 204, 255) };

    /** How many levels have a colour. */
    public static int getLevelNumber() {
        return colors.length;
    }
}
