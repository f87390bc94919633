/*
 * Identifies one schema connection on a pooled database as an immutable value that only the nested
 * Builder can create: the Builder normalises input, then the private constructor applies its final
 * rules. parse reads the pipe-separated text that toString writes, in the form
 * [prefix]SCHEMA[:password@]|pool|type|[:container or /service], and feeds the parts through a
 * Builder. modify and poolIdentifier derive new identifiers by copying selected fields into a
 * fresh Builder. Equality and hashing cover every field except the password, so identifiers that
 * differ only in credentials act as the same cache key.
 */
package oracle.dbtools.common.config.db;

import java.io.Serializable;
import java.util.Objects;
import java.util.Properties;

import oracle.dbtools.common.pools.PoolType;
import oracle.dbtools.common.pools.SchemaType;
import oracle.dbtools.common.ucp.Connections;
import oracle.dbtools.common.util.Passwords;

/**
 * This object represents a specific schema/user on a database.  It encapsulates
 * the following data:
 * <ul>
 * <li>pool: the pool name used to construct this user</li>
 * <li>poolType the type of pool</li>
 * <li>schema: the username</li>
 * <li>schemaType: A descriptor for the user - APEX, ORDS, or both</li>
 * <li>service: the global service name to connect to the database under - 
 *     this is an alternative to SID connection</li>
 * <li>container: the container or PDB as a part of a CDB</li>
 * </ul>
 * <p>
 * Identities are immutable and as such they can be used as cache keys.
 * </p>
 */
public final class DataSourceIdentifier implements Serializable
{
  private final String container;
  private final String password;
  private final String pool;
  private final PoolType poolType;
  private final String schema;
  private final SchemaType schemaType;
  private final String service;
  private static final long serialVersionUID  = -5705217220515111449L;

  
  private DataSourceIdentifier(final String pool,
                               final PoolType poolType,
                               final String schema,
                               final String password,
                               final SchemaType schemaType,
                               final String container,
                               final String service)
  {
    super();
    
    // pool and poolType must be present. A null for either throws NullPointerException here, which
    // is how a Builder that never set a pool fails in build.
    Objects.requireNonNull(pool);
    Objects.requireNonNull(poolType);
    
    this.pool = pool;
    this.poolType = poolType;
    this.schema = schema;
    this.password = password;
    // A password means explicit credentials, so the schema type is forced to UNKNOWN and any
    // container is dropped, whatever the builder passed in. The service is kept.
    this.schemaType = password == null ? schemaType : SchemaType.UNKNOWN;
    this.container = password == null ? container : null;
    this.service = service;
  }


  public String container()
  {
    return container;
  }


  /**
   * Compares container, pool, poolType, schema, schemaType and service. The password is not
   * compared.
   */
  @Override
  public boolean equals(final Object obj)
  {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (!(obj instanceof DataSourceIdentifier))
      return false;
    final DataSourceIdentifier other = (DataSourceIdentifier)obj;
    if (container == null)
    {
      if (other.container != null)
        return false;
    }
    else if (!container.equals(other.container))
      return false;
    if (pool == null)
    {
      if (other.pool != null)
        return false;
    }
    else if (!pool.equals(other.pool))
      return false;
    if (poolType != other.poolType)
      return false;
    if (schema == null)
    {
      if (other.schema != null)
        return false;
    }
    else if (!schema.equals(other.schema))
      return false;
    if (schemaType != other.schemaType)
      return false;
    if (service == null)
    {
      if (other.service != null)
        return false;
    }
    else if (!service.equals(other.service))
      return false;
    return true;
  }


  /**
   * Hashes the same six fields that equals compares, keeping the two consistent. The password is
   * again excluded.
   */
  @Override
  public int hashCode()
  {
    final int prime = 31;
    int result = 1;
    result = (prime * result) + (container == null ? 0 : container.hashCode());
    result = (prime * result) + (pool == null ? 0 : pool.hashCode());
    result = (prime * result) + (poolType == null ? 0 : poolType.hashCode());
    result = (prime * result) + (schema == null ? 0 : schema.hashCode());
    result = (prime * result) + (schemaType == null ? 0 : schemaType.hashCode());
    result = (prime * result) + (service == null ? 0 : service.hashCode());
    return result;
  }


  /**
   * Delegates to the shared Connections instance, passing only container and schema.
   */
  public Properties label()
  { return Connections.getInstance().label(container, schema); }


  /**
   * Returns a Builder preloaded with every field except the password, so the derived identifier
   * has no credentials unless schema(schema, password) is called again. At most one of container
   * and service is non-null here, so neither setter clears the other.
   */
  public Builder modify()
  {
    return new Builder().container(container)
        .pool(pool)
        .poolType(poolType)
        .schema(schema)
        .schemaType(schemaType)
        .service(service);
  }


  public String password()
  { return password; }


  public String pool()
  { return pool; }


  /**
   * Reduces the identifier to the pool level. Only pool, poolType and service survive, so schema,
   * password and container are null and schemaType is UNKNOWN.
   */
  public DataSourceIdentifier poolIdentifier()
  {
    return new Builder().pool(pool)
        .poolType(poolType)
        .service(service)
        .build();
  }


  public PoolType poolType()
  { return poolType; }


  public String schema()
  { return schema; }


  public SchemaType schemaType()
  { return schemaType; }


  public String service()
  { return service; }


  /**
   * Writes the text form that parse reads. The schema gets a one-character prefix for APEX (-),
   * ORDS (+) or ORDS_AND_APEX (*) and none for other types. It gets a masked :******@ suffix when
   * a password is set, so the real password never appears. Pool types without a code here, such as
   * PLSQL, leave the type field empty, and parse maps an empty field back to PLSQL.
   */
  @Override
  public String toString()
  {
    final StringBuilder b = new StringBuilder();

    if (schema != null)
    {
      if (SchemaType.APEX == schemaType)
        b.append('-');
      else if (SchemaType.ORDS == schemaType)
        b.append('+');
      else if (SchemaType.ORDS_AND_APEX == schemaType)
        b.append('*');

      b.append(schema);

      if (password != null)
        b.append(":******@");
    }

    b.append('|');

    // The pool name goes through PoolType.PLSQL.poolName rather than being appended raw, whatever
    // this identifier's own poolType is.
    final String poolName = PoolType.PLSQL.poolName(pool);

    b.append(poolName);

    b.append('|');

    switch (poolType)
    {
      case APEX_LISTENER:
        b.append("al");
        break;

      case APEX_REST_PUBLIC_USER:
        b.append("rt");
        break;

      case ORDS_PUBLIC_USER:
        b.append("pu");
        break;
      
      case LOCAL:
        b.append("lo");
        break;
        
      case REMOTE:
        b.append("re");
        break;

      default:
        break;
    }

    b.append('|');

    // Container takes precedence over service, although the Builder keeps at most one of them
    // non-null.
    if (null != container)
    {
      b.append(':');
      b.append(container);
    }
    else if (null != service)
    {
      b.append('/');
      b.append(service);
    }

    return b.toString();
  }


  /**
   * Convenience entry point whose pool type defaults to ORDS_PUBLIC_USER, unlike a bare Builder,
   * which starts at PLSQL.
   */
  public static Builder builder(final String poolName)
  { return new Builder().pool(poolName).poolType(PoolType.ORDS_PUBLIC_USER); }


  /**
   * Splits the text on its first three pipes into the schema part, the pool and the type code,
   * followed by an optional container or service. Malformed input throws IllegalArgumentException
   * carrying the whole text. Example: -scott|Apex|rt|/orcl gives schema SCOTT with type APEX, pool
   * apex (the Builder lowercases it), type APEX_REST_PUBLIC_USER and service orcl.
   */
  public static DataSourceIdentifier parse(final String text) throws IllegalArgumentException
  {
    String schema = null;
    String password = null;
    SchemaType schemaType = SchemaType.UNKNOWN;

    int start = 0;
    int end = text.indexOf('|');

    // A text with no pipe at all cannot hold the mandatory pool field.
    if (end == -1)
      throw new IllegalArgumentException(text);

    // An empty first field (text starting with a pipe) leaves schema null and schemaType UNKNOWN.
    if (end > 0)
    {
      schema = text.substring(start, end);

      if (schema.startsWith("*"))
      {
        schemaType = SchemaType.ORDS_AND_APEX;
        schema = schema.substring(1);
      }
      else if (schema.startsWith("+"))
      {
        schemaType = SchemaType.ORDS;
        schema = schema.substring(1);
      }
      else if (schema.startsWith("-"))
      {
        schemaType = SchemaType.APEX;
        schema = schema.substring(1);
      }
      else
        schemaType = SchemaType.UNKNOWN;

      // A trailing @ marks inline credentials written as user:password@. The user ends at the
      // first colon, so the password may itself contain colons: for -HR:a:b@ the schema is HR and
      // the password is a:b. Credentials override the prefix and reset schemaType to UNKNOWN,
      // matching what the constructor does for any password.
      if (schema.endsWith("@"))
      {
        final String credentials = schema;

        final int colon = credentials.indexOf(':');

        if (colon < 0)
          throw new IllegalArgumentException(text);

        final String user = credentials.substring(0, colon);
        String pwd = credentials.substring(colon + 1, credentials.length() - 1);

        schema = user;
        schemaType = SchemaType.UNKNOWN;

        // A leading ! sends the rest of the password through Passwords.comingIn. Any other
        // password is stored exactly as written.
        if (pwd.startsWith("!"))
          pwd = Passwords.comingIn(pwd.substring(1));

        password = pwd;
      }
    }

    start = end + 1;

    // Text that ends right after the first pipe has no pool field and is rejected.
    if (start >= text.length())
      throw new IllegalArgumentException(text);

    end = text.indexOf('|', start);

    // The pool field must be closed by a second pipe. It may be empty, since end can equal start.
    if ((end == -1) || (end == 0))
      throw new IllegalArgumentException(text);

    final String pool = text.substring(start, end);

    start = end + 1;

    if (start >= text.length())
      throw new IllegalArgumentException(text);

    end = text.indexOf('|', start);

    if ((end == -1) || (end == 0))
      throw new IllegalArgumentException(text);

    final String token = text.substring(start, end);

    // Unrecognised or empty type codes fall back to PLSQL rather than failing. This mirrors
    // toString, which writes no code for that type.
    PoolType poolType = PoolType.PLSQL;

    switch (token)
    {
      case "al":
        poolType = PoolType.APEX_LISTENER;
        break;

      case "rt":
        poolType = PoolType.APEX_REST_PUBLIC_USER;
        break;

      case "pu":
        poolType = PoolType.ORDS_PUBLIC_USER;
        break;

      case "lo":
        poolType = PoolType.LOCAL;
        break;
        
      case "re":
        poolType = PoolType.REMOTE;
        break;

      default:
        poolType = PoolType.PLSQL;
        break;
    }

    start = end + 1;

    String service = null;
    String container = null;

    // Only a remainder of at least two characters is read, so an empty tail or a lone marker
    // character leaves both container and service null. Anything longer must start with : for a
    // container or / for a service.
    if (start < text.length() - 1)
    {
      final String token2 = text.substring(start);

      if (token2.startsWith(":"))
        container = token2.substring(1);
      else if (token2.startsWith("/"))
        service = token2.substring(1);
      else
        throw new IllegalArgumentException(text);
    }

    // schemaType is set before schema(schema, password) so that a password or a null schema can
    // still reset it to UNKNOWN. build re-checks the APEX_LISTENER rule after all setters have
    // run.
    return new Builder().poolType(poolType)
        .pool(pool)
        .schemaType(schemaType)
        .schema(schema, password)
        .container(container)
        .service(service)
        .build();
  }

  /**
   * Setter contract for identifier fields. Builder implements it and narrows each return type to
   * Builder so calls chain.
   */
  public static interface Attributes
  {
    public abstract Attributes container(String container);
    public abstract Attributes pool(String pool);
    public abstract Attributes poolType(PoolType poolType);
    public abstract Attributes schema(String schema);
    public abstract Attributes schema(String schema, String password);
    public abstract Attributes schemaType(SchemaType schemaType);
    public abstract Attributes service(String service);
  }


  /**
   * Mutable, unsynchronized collector of identifier fields that normalises values as they are set.
   * pool is required and lowercased, and schema is uppercased. container and service each clear
   * the other when set non-null, and a password clears the container and resets schemaType.
   */
  public static final class Builder implements Attributes
  {
    public DataSourceIdentifier build()
    {
      // Repeats the APEX_LISTENER clearing done in poolType, because schema or schemaType may have
      // been set after the pool type. This also changes the builder's own state.
      if (PoolType.APEX_LISTENER == poolType)
      {
        this.schemaType = SchemaType.UNKNOWN;
        this.schema = null;
      }

      return new DataSourceIdentifier(pool,
                                      poolType,
                                      schema,
                                      password,
                                      schemaType,
                                      container,
                                      service);
    }


    @Override
    public Builder container(final String container)
    {
      this.container = container;

      // Container and service are alternatives, so the last non-null one set wins. Passing null
      // clears only this field.
      if (container != null)
        this.service = null;

      return this;
    }


    @Override
    public Builder pool(final String pool)
    {
      // The pool name is mandatory and stored lowercased, so POOL and pool produce equal
      // identifiers.
      if (pool == null)
        throw new NullPointerException();

      this.pool = pool.toLowerCase();

      return this;
    }


    @Override
    public Builder poolType(final PoolType poolType)
    {
      this.poolType = poolType;

      // APEX_LISTENER identifiers carry no schema, so any earlier schema and schema type are
      // discarded.
      if (PoolType.APEX_LISTENER == poolType)
      {
        this.schemaType = SchemaType.UNKNOWN;
        this.schema = null;
      }

      return this;
    }


    @Override
    public Builder schema(final String schema)
    {
      // Clearing the schema also resets its type, since toString writes the type prefix only
      // alongside a schema.
      if (schema == null)
      {
        this.schemaType = SchemaType.UNKNOWN;
        this.schema = null;
      }
      else
        this.schema = schema.toUpperCase();

      return this;
    }


    @Override
    public Builder schema(final String schema,
                          final String password)
    {
      // With a password the container is cleared and the type reset before the schema is stored.
      // The constructor enforces the same rule again.
      this.password = password;

      if (password != null)
      {
        container(null);
        schemaType(SchemaType.UNKNOWN);
      }

      return schema(schema);
    }


    @Override
    public Builder schemaType(SchemaType schemaType)
    {
      // A null type becomes UNKNOWN, so a built identifier never holds a null schemaType.
      if (null == schemaType)
        schemaType = SchemaType.UNKNOWN;

      this.schemaType = schemaType;

      return this;
    }


    @Override
    public Builder service(final String service)
    {
      this.service = service;
      
      if (service != null)
        this.container = null;

      return this;
    }


    /**
     * Renders through a full build, so it applies build's APEX_LISTENER clearing and throws
     * NullPointerException when no pool was set.
     */
    @Override
    public String toString()
    { return build().toString(); }


    private String container = null;
    private String password = null;
    private String pool = null;
    /**
     * A plain Builder defaults to PLSQL, and builder(poolName) overrides this with
     * ORDS_PUBLIC_USER.
     */
    private PoolType poolType = PoolType.PLSQL;
    private String schema = null;
    private SchemaType schemaType = SchemaType.UNKNOWN;
    private String service = null;
  }
}
