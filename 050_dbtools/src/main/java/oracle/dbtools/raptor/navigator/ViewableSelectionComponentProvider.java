package oracle.dbtools.raptor.navigator;

import java.awt.Component;

/**
 * A view whose selection is shown by one of its components (a list, a tree).
 */
public interface ViewableSelectionComponentProvider {
    Component getViewableSelectionComponent();
}
