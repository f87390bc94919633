package oracle.dbtools.raptor.navigator.impl;

import java.net.URL;

import oracle.ide.model.Element;

/**
 * An element of the database navigator, at its database URL ({@code sqldev.nav:/CONN/...}).
 */
public interface DatabaseElement extends Element {
    URL getURL();
}
