// Stand-in for the cloud SDK (the maker's library, not served): a property of a client's HTTP
// connection, by name.
package com.oracle.bmc.http.client;

public final class ClientProperty<T> {
    private final String name;

    private ClientProperty(String name) {
        this.name = name;
    }

    public static <T> ClientProperty<T> create(String name) {
        return new ClientProperty<>(name);
    }

    @Override
    public String toString() {
        return name;
    }
}
