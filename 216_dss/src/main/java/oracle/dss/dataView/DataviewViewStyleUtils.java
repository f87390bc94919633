/*
 * Holds static helpers for view styles: one tests border style flags against two values that mean
 * no border is drawn, and one copies a set of style properties from one Styleable to another. The
 * copy works through the ViewStyle each object returns, so both objects must be non-null and
 * return a non-null ViewStyle, or a NullPointerException is thrown.
 */
package oracle.dss.dataView;

import oracle.dss.dataView.managers.Styleable;
import oracle.dss.dataView.managers.ViewStyle;
import oracle.javatools.annotations.Concealed;

/**
 * Utility class for DataView interactive interface methods.
 */
public class DataviewViewStyleUtils extends DataviewUtils
{
    /////////////////////////////////////////////////////////////////////////////
    //
    // public static methods
    //
    /////////////////////////////////////////////////////////////////////////////

    /**
     * Checks the border style flags to see if the border needs to
     * be drawn.
     *
     * @param nFlags the border style flags
     *
     * @return <code>true</code> if any border needs to be drawn,
     * <code>false</code> otherwise
     *
     */
    @Concealed
    public static boolean hasBorder(int nFlags)
    {
        // Only the values 0 and 7 count as no border; for example 3 gives true, while 0 or 7 gives
        // false.
        return (nFlags != 0) &&
               (nFlags != 7);
    }

    /**
     * Copies the style properties from <code>from</code> to <code>to</code>.
     *
     * @param to stylable object to copy the properties to
     * @param from stylable object whose properties are being copied
     */
    @Concealed
    public static void copyStyleProperties(Styleable to, Styleable from)
    {
        // The target's ViewStyle is written in place, so anything else holding that same ViewStyle
        // sees the change; if both objects return one shared ViewStyle, the copy leaves it as it
        // was.
        ViewStyle toStyle = to.getViewStyle();
        ViewStyle fromStyle = from.getViewStyle();

        toStyle.setBackground(fromStyle.getBackground());
        toStyle.setForeground(fromStyle.getForeground());
        toStyle.setSelectBackground(fromStyle.getSelectBackground());
        toStyle.setSelectForeground(fromStyle.getSelectForeground());
        toStyle.setFont(fromStyle.getFont());
        toStyle.setHorizontalAlignment(fromStyle.getHorizontalAlignment());
        toStyle.setVerticalAlignment(fromStyle.getVerticalAlignment());

        // Each border property is copied key by key for 15, 1, 4, 2 and 8, so border settings
        // under any key not listed here stay as they were on the target.
        toStyle.setBorderStyle(15, fromStyle.getBorderStyle(
            15));
        toStyle.setBorderStyle(1, fromStyle.getBorderStyle(
            1));
        toStyle.setBorderStyle(4, fromStyle.getBorderStyle(
            4));
        toStyle.setBorderStyle(2, fromStyle.getBorderStyle(
            2));
        toStyle.setBorderStyle(8, fromStyle.getBorderStyle(
            8));

        toStyle.setBorderColor(15, fromStyle.getBorderColor(
            15));
        toStyle.setBorderColor(1, fromStyle.getBorderColor(
            1));
        toStyle.setBorderColor(2, fromStyle.getBorderColor(
            2));
        toStyle.setBorderColor(4, fromStyle.getBorderColor(
            4));
        toStyle.setBorderColor(8, fromStyle.getBorderColor(
            8));

        toStyle.setBorderWidth(15, fromStyle.getBorderWidth(
            15));
        toStyle.setBorderWidth(1, fromStyle.getBorderWidth(
            1));
        toStyle.setBorderWidth(2, fromStyle.getBorderWidth(
            2));
        toStyle.setBorderWidth(4, fromStyle.getBorderWidth(
            4));
        toStyle.setBorderWidth(8, fromStyle.getBorderWidth(
            8));

        // Text decoration, wrapping and the graphic image settings are copied as single values
        // with no per-key split.
        toStyle.setUnderline(fromStyle.isUnderline());
        toStyle.setDoubleUnderline(fromStyle.isDoubleUnderline());
        toStyle.setStrikeThrough(fromStyle.isStrikeThrough());
        toStyle.setWordWrapEnabled(fromStyle.isWordWrapEnabled());
        toStyle.setGraphicImageIndex(fromStyle.getGraphicImageIndex());
        toStyle.setGraphicImageTooltip(fromStyle.getGraphicImageTooltip());

        toStyle.setCellEditStyle(fromStyle.getCellEditStyle());
        toStyle.setEditBackground(fromStyle.getEditBackground());
        toStyle.setEditForeground(fromStyle.getEditForeground());

        toStyle.setGraphicBarColor(fromStyle.getGraphicBarColor());

        toStyle.setGraphicBarVisible(fromStyle.isGraphicBarVisible());

        toStyle.setHPageBreak(fromStyle.isHPageBreak());
        toStyle.setVPageBreak(fromStyle.isVPageBreak());

        // Copied after every setter above, so the target ends with the source's used flags
        // whatever those setters may have done to them.
        toStyle.setPropertyUsedFlags(fromStyle.getPropertyUsedFlags());
    }
}
