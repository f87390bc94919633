/* Stand-in for the maker's map viewer library (not served by any registry): the position groups
   of a map canvas's layers (drawn bottom to top: background, data, over data). */
package oracle.mdeditor;

public interface MapConstants {
    int POSITION_BACKGROUND_LAYERS = -1;
    int POSITION_OVERDATA_LAYERS = -2;
}
