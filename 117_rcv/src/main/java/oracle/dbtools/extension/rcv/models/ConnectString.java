/*
 * Immutable holder for the parts of a database connect string, filled through Builder and rendered
 * by toString. An alias takes precedence over every other field; otherwise user, password, host,
 * port and service are joined as user/password@host:port/service, with an optional tcps prefix and
 * privilege suffix. Host, port and service can be set only through a Builder constructor, because
 * Builder has no setters for them.
 */
package oracle.dbtools.extension.rcv.models;

public class ConnectString {

    private String username;
    private String password;
    private String host;
    private int port;
    private String serviceName;
    private String alias;
    private String protocol;
    private String privilege;

    private ConnectString(Builder builder) {

        this.username = builder.username;
        this.password = builder.password;
        this.host = builder.host;
        this.port = builder.port;
        this.serviceName = builder.serviceName;
        this.alias = builder.alias;
        this.protocol = builder.protocol;
        this.privilege = builder.privilege;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();

        if (alias != null && !alias.isEmpty()) {
            if (privilege != null && !privilege.isEmpty()) {
                sb.append("\"").append("/@").append(alias).append(" as ").append(privilege).append("\"");
            } else
                sb.append("/@").append(alias);

            return sb.toString();
        }
        if (username != null && !username.isEmpty()) {
            sb.append(username);
        }
        // The slash is always emitted, so a builder with no user or password still yields "/".
        sb.append("/");

        if (password != null && !password.isEmpty()) {
            sb.append(password);
        }


        if (host != null && !host.isEmpty() && port > 0 && serviceName != null && !serviceName.isEmpty()) {
            sb.append("@");
            if (protocol != null && protocol.equalsIgnoreCase("tcps")) {
                sb.append("tcps://");
            }
            sb.append(host).append(":").append(port).append("/").append(serviceName);
        }

        // Only null is checked here, unlike in the alias branch, so an empty privilege still
        // appends " as ".
        if (privilege != null) {
            sb.append(" as ").append(privilege);
        }
        return sb.toString();
    }

    public static class Builder {
        private String username;
        private String password;
        private String host;
        private int port;
        private String serviceName;
        private String alias;
        private String protocol;
        private String privilege;

        public Builder() {
        }

        public Builder(String username, String password, String serviceName) {
            this.username = username;
            this.password = password;
            this.serviceName = serviceName;
        }

        public Builder(String host, int port, String serviceName) {
            this.host = host;
            this.port = port;
            this.serviceName = serviceName;
        }

        public Builder(String alias) {
            this.alias = alias;
        }

        public Builder username(String username) {
            this.username = username;
            return this;
        }

        public Builder password(String password) {
            this.password = password;
            return this;
        }

        public Builder alias(String alias) {
            this.alias = alias;
            return this;
        }

        public Builder protocol(String protocol) {
            this.protocol = protocol;
            return this;
        }

        public Builder privilege(String privilege) {
            this.privilege = privilege;
            return this;
        }

        public ConnectString build() {
            return new ConnectString(this);
        }
    }
}
