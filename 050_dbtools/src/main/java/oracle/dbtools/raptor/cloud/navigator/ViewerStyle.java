/*
 * How a cloud object's viewer tab shows its content, read from a style name.
 */
package oracle.dbtools.raptor.cloud.navigator;

public enum ViewerStyle {
    CODE, TABLE, VTABLE, UNKNOWN;

    public static ViewerStyle getStyle(String styleName) {
        try {
            return ViewerStyle.valueOf(styleName);
        } catch(IllegalArgumentException e) {
            return UNKNOWN;
        }
    }
}
