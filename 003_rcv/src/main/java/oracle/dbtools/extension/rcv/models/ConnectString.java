/*
 * Produces a connect string of the form user/password@host:port/service, or /@alias when an alias
 * is set. A nested Builder fills the fields, with its constructors presetting them for each way of
 * connecting, and toString renders the result.
 */
package oracle.dbtools.extension.rcv.models;

public class ConnectString {
  private String username;
  private String password;
  private String host;
  private int port;
  private String serviceName;

  private String alias;

  private ConnectString(Builder builder) {
    this.username = builder.username;
    this.password = builder.password;
    this.host = builder.host;
    this.port = builder.port;
    this.serviceName = builder.serviceName;

    this.alias = builder.alias;
  }

  @Override
  public String toString() {
    // An alias takes precedence over every other field, so new Builder("prod").build() renders
    // "/@prod".
    if (this.alias != null && this.alias.length() > 0) {
      return "/@" + this.alias;
    }

    String string = this.username + "/" + this.password;

    // The address part is appended only when host, a positive port and service are all present;
    // new Builder("scott", "tiger", "orcl") keeps port 0 and an empty host, so it renders just
    // "scott/tiger".
    if (this.host != null && this.host.length() > 0 && this.port > 0 &&
        this.serviceName != null && this.serviceName.length() > 0) {
      string += "@" + this.host + ":" + this.port + "/" + this.serviceName;
    }

    return string;
  }

  public static class Builder {
    private String username;
    private String password;
    private String host;
    private int port;
    private String serviceName;

    private String alias;

    public Builder() {
      this.username = "";
      this.password = "";
      this.serviceName = "";
      this.host = "";
      this.alias = "";
    }

    public Builder(String host, int port, String serviceName) {
      this.host = host;
      this.port = port;
      this.serviceName = serviceName;

      this.username = "";
      this.password = "";
      this.alias = "";
    }

    public Builder(String username, String password, String serviceName) {
      this.username = username;
      this.password = password;
      this.serviceName = serviceName;

      this.host = "";
      this.alias = "";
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


    public ConnectString build() {
      return new ConnectString(this);
    }
  }
}
