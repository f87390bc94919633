package oracle.dbtools.raptor.newscriptrunner.commands.connector;

import oracle.dbtools.raptor.newscriptrunner.commands.connect.Property;

/**
 * The HTTP proxy a cloud connection goes through (-proxy http://host:port).
 */
public enum ProxyProperty implements Property<java.net.URI> {
    PROXY;

    @Override
    public String getShortName() {
        return null;
    }

    @Override
    public java.net.URI parseValue(String text) {
        return java.net.URI.create(text);
    }
}
