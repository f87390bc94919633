package oracle.dbtools.raptor.navigator.impl;

import oracle.ide.model.Element;

/**
 * A navigator element that opens in a viewer: the tabs of its viewer are registered before it is
 * first shown.
 */
public interface ViewableElement extends Element {
}
