package oracle.jdeveloper.db.adapter;

import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.util.Collection;
import java.util.Properties;

import oracle.jdevimpl.db.adapter.DatabaseProviderHelper;

public abstract class AbstractOracleConnCreator
  extends AbstractConnectionCreator {

  protected AbstractOracleConnCreator() {
    super();
  }

  @Override
  protected void setCustomProperties(Properties props, Properties jdbcProperties)
  {
    String role = props.getProperty("role");
    if (hasLength(role)) {
      // A non-empty role is passed to the driver as internal_logon.
      jdbcProperties.put("internal_logon", role);
    }

    // Now set the session runtime properties.
    setSessionProps(jdbcProperties);

    // The parameters string is applied last, so its entries can overwrite the role and the session
    // values.
    super.setCustomProperties(props, jdbcProperties);
  }

  private static void addPropertyIfSet(  Properties props
                                       , String sysProperty
                                       , String jdbcProp ) {
    String propValue = System.getProperty(sysProperty, null);

    // ignore unset system properties
    if (null != propValue) {
      // Only system properties that are set are copied, so missing ones never appear as JDBC
      // properties.
      setProperty(props, jdbcProp, propValue);
    }
  }

  /**
   *  Add these properties to the passed in prop collection.  It is the responsibility
   *  of the JDBC driver code to do something meaningful with them, such as updating the
   *  V$SESSION table with the values.
   */
  private static void setSessionProps(Properties props) {

    addPropertyIfSet(props
                   , "jdbc.terminal"
                   , "v$session.terminal");

    addPropertyIfSet(props
                   , "jdbc.machine"
                   , "v$session.machine");

    // PROGRAM: use the program name set explicitly by the caller, if any.
    String program = System.getProperty("jdbc.program", null);

    //allow command line override of program name...
    if (null == program) {
      // A jdbc.program system property takes precedence over the helper's program name.
      program = DatabaseProviderHelper.getProgramName();
    }

    if (null != program)
    {
      setProperty(props, "v$session.program", program);
    }

    // PROCESS: use "jdbc.process" if set, otherwise default to the
    // current process id.
    String process = System.getProperty("jdbc.process", null);
    if (null == process)
    {
      // Ignore the default PID value if running in the OJVM in DB.  In this case, the VM name
      // and the PIDs are not reflecting the DB process details.
      String vmName = System.getProperty("java.vm.name");
      // The PID lookup is skipped when disablePIDCheck is set to any value, or when the VM is
      // "OJVM Client VM".
      if (System.getProperty("disablePIDCheck") == null
          && (vmName == null || !vmName.equals("OJVM Client VM"))) {
          try {
            final RuntimeMXBean runtimeMxBean = ManagementFactory.getRuntimeMXBean();
            if( null !=  runtimeMxBean ) {
              // The name is of the form pid@sysName (general java convention)
              String name = runtimeMxBean.getName();
              if (null != name)
              {
                // Just extract the first token to get the PID.
                int index = name.indexOf('@');
                // For example, the name "4242@host" gives the process "4242". A name without '@'
                // leaves process null.
                if (index >= 0) {
                  // We have a pid.
                  process = name.substring(0, index);
                }
              }
            }
          }
          catch (Throwable t) {
            // Ignore any possible errors here
          }
      }
    } // end checking to see if we can grab the process id from the java VM info.

    // When neither jdbc.process nor a PID is found, v$session.process is not set at all.
    if (null != process)
    {
      setProperty(props, "v$session.process", process);
    }

    // Connect timeout of five minutes.
    setProperty(props, "oracle.net.CONNECT_TIMEOUT", "300000");
  }

  /**
   * Null values are skipped because Properties.setProperty throws on null.
   */
  private static void setProperty(Properties props, String name, String value) {
    if (null != value) {
      props.setProperty(name, value);
    }
  }

  /**
   * Prints the session properties this class would send, then every system property.
   */
  public static void main(String[] args) {
    Properties props = new Properties();
    setSessionProps(props);
    dumpProps(props);

    System.out.println("\nSystem Properties:");
    dumpProps(System.getProperties());
  }

  private static void dumpProps(Properties props) {
    java.util.Set<Object> keys = props.keySet();
    for (Object key : keys) {
      System.out.println(key +"\t => \t" + props.get(key));
    }
  }


  public Collection<String> listAllowedProperties() {
    // The parent returns a new set, so adding to it here affects only this result.
    Collection<String> props = super.listAllowedProperties();
    props.add("role");
    props.add("hostname");
    props.add("port");
    props.add("sid");
    return props;
  }

}
