package oracle.dbtools.rt.config.setup;

import java.util.LinkedHashMap;
import java.util.Map;

import oracle.dbtools.common.config.ConfigurationBase;
import oracle.dbtools.common.config.Configurations;
import oracle.dbtools.common.util.AssociativeArray;
import oracle.dbtools.common.util.AssociativeArrays;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.common.util.MaybeEmpty;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.plugin.api.conf.Configuration;

/** Construction of a new configuration. */
class ConfigurationBuilder implements MaybeEmpty
{
  /** Construct the defaults. */
  static ConfigurationBuilder defaults(final Configurations existing)
  {
    // The defaults builder has no parent and stores every property verbatim.
    ConfigurationBuilder builder = new ConfigurationBuilder(State.DEFAULTS, null);
    String confName = "defaults";
    existingConf(existing, builder, confName);

    return builder;
  }

  /**
    Add the properties of the existing configuration to the builder.
  */
  private static void existingConf(final Configurations existing, final ConfigurationBuilder builder,
      final String confName)
  {
    Configuration existingConf = existing.get(confName);
    if (existingConf != null)
    {
      for (String name : existingConf.propertyNames())
      {
        builder.add(name, existingConf.get(name));
      }
    }
  }

  /** Construct the next configuration. */
  static ConfigurationBuilder builder(final ConfigurationBuilder defaults, final Configurations existing,
    final String name)
  {
    // if we see that no non-defaults already exist and this isn't an app specific pool
    // then treat this as a new pool and therefore set in defaults if we can
    // if there are confs, then only set values that aren't already set in defaults
    // this is to avoid all the defaults being replicated
    boolean noExistingConfs = Iterables.size(existing) <= 1;
    State state = State.NORMAL;
    // Zero or one existing configuration counts as fresh, but names ending in _al, _rt or _pu
    // never push to defaults.
    if (noExistingConfs && !(name.endsWith("_al") || name.endsWith("_rt") || name.endsWith("_pu")))
    {
      state = State.PUSH_TO_DEFAULTS;
    }

    ConfigurationBuilder builder = new ConfigurationBuilder(state, defaults);
    existingConf(existing, builder, name);

    return builder;
  }

  enum State
  {
    /** Collect the default properties. */
    DEFAULTS,

    /**
     * Send every property except db.username into the defaults builder; only db.username stays in
     * this configuration.
     */
    PUSH_TO_DEFAULTS,

    /** Merge its properties with the existing configuration, inheriting them from the new defaults. */
    NORMAL
  }

  /**
   * defaults must be non-null for PUSH_TO_DEFAULTS and NORMAL, since add dereferences it.
   */
  private ConfigurationBuilder(final State state, final ConfigurationBuilder defaults)
  {
    this.state = state;
    this.defaults = defaults;
  }

  /** Add a property to the configuration. */
  ConfigurationBuilder add(final String name, final String value)
  {
    switch (state)
    {
      case DEFAULTS:
      {
        values.put(name, value);
        break;
      }
      case PUSH_TO_DEFAULTS:
      {
        if ("db.username".equals(name))
        {
          values.put(name, value);
        }
        else
        {
          defaults.add(name, value);
        }
        break;
      }
      case NORMAL:
      {
        // Defaults must be filled before NORMAL adds run. Empty values and values equal to the
        // default are dropped: default "10", value "10" is not stored; value "20" is.
        String defaultValue = defaults.get(name);
        if (!NullOrEmpty.nullOrEmpty(value) && !value.equals(defaultValue))
        {
          values.put(name, value);
        }
        break;
      }
    }

    return this;
  }

  private String get(final String name)
  {
    return values.get(name);
  }

  /**
   * propertyNames is a live view of the key set, so properties added after build appear in it.
   */
  Configuration build()
  {
    return new ConfigurationBase()
    {
      @Override
      protected AssociativeArray<String, String> values()
      {
        return AssociativeArrays.fromMap(ConfigurationBuilder.this.values);
      }

      @Override
      public Iterable<String> propertyNames()
      {
        return ConfigurationBuilder.this.values.keySet();
      }
    };
  }

  /** Whether no properties have been set. */
  public boolean isEmpty()
  {
    // In PUSH_TO_DEFAULTS only db.username can make this non-empty.
    return values.isEmpty();
  }
  private final Map<String, String> values = new LinkedHashMap<String, String>();

  private final ConfigurationBuilder defaults;

  private final State state;
}
