/*
 * Holds Privilege annotations keyed by name, and is built or modified through the nested Builder.
 * The Builder creates Privilege instances from a name, roles and an optional realm through the
 * Annotations factory. modify() copies the current entries into a fresh Builder. equals and
 * hashCode use only the privilege map, so sets built with different Annotations factories can be
 * equal.
 */
package oracle.dbtools.auth.privileges;

import com.google.common.collect.Iterables;

import java.util.Map;
import java.util.TreeMap;

import oracle.dbtools.plugin.api.di.Annotations;
import oracle.dbtools.plugin.api.security.PrivilegeSet;
import oracle.dbtools.plugin.api.security.annotations.Privilege;

class PrivilegeSetImpl implements PrivilegeSet {
  public PrivilegeSetImpl(final Annotations annotations, final Map<String, Privilege> privileges) {
    this.annotations = annotations;
    this.privileges = privileges;
  }
  
  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (!(obj instanceof PrivilegeSetImpl)) {
      return false;
    }
    final PrivilegeSetImpl other = (PrivilegeSetImpl)obj;
    if (privileges == null) {
      if (other.privileges != null) {
        return false;
      }
    }
    else if (!privileges.equals(other.privileges)) {
      return false;
    }
    return true;
  }
  
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + (privileges == null ? 0 : privileges.hashCode());
    return result;
  }
  
  @Override
  public PrivilegeSetImpl.Builder modify() {
    return new PrivilegeSetImpl.Builder(this);
  }
  
  @Override
  public Privilege privilege(final String name) {
    return privileges.get(name);
  }
  
  @Override
  public String toString() {
    final StringBuilder builder = new StringBuilder();
    builder.append("PrivilegeSetImpl [privileges=");
    builder.append(privileges);
    builder.append("]");
    return builder.toString();
  }
  
  /**
   * This field is carried along only so that modify() can hand it to the new Builder. It takes no
   * part in equality.
   */
  private final transient Annotations annotations;
  private final Map<String, Privilege> privileges;
  
  static class Builder implements PrivilegeSet.Builder {
    /**
     * A TreeMap keeps privileges sorted by name, so iteration and toString follow name order.
     */
    Builder(final Annotations annotations) {
      this.annotations = annotations;
      this.privileges = new TreeMap<String, Privilege>();
    }

    /**
     * The entries are copied, so changes made through this Builder leave the existing set's map
     * untouched.
     */
    Builder(final PrivilegeSetImpl existing) {
      this(existing.annotations);
      if (existing.privileges != null) {
        privileges.putAll(existing.privileges);
      }
    }
    
    @Override
    public PrivilegeSetImpl.Builder add(final Privilege privilege) {
      // A privilege with the same name replaces the earlier one.
      privileges.put(privilege.name(), privilege);
      return this;
    }
    
    @Override
    public PrivilegeSetImpl.Builder add(final String name, final Iterable<String> roles) {
      // A null realm means no realm property is set on the created annotation.
      return addWithRealm(name, null, roles);
    }

    @Override
    public PrivilegeSetImpl.Builder add(final String name, final String... roles) {
      return addWithRealm(name, null, roles);
    }
    
    @Override
    public PrivilegeSetImpl.Builder addWithRealm(final String name, final String realm, final Iterable<String> roles) {
      // The roles are copied into an array so that both overloads share one code path.
      String[] rls = Iterables.toArray(roles, String.class);
      return addWithRealm(name, realm, rls);
    }

    @Override
    public PrivilegeSetImpl.Builder addWithRealm(final String name, final String realm, final String... roles) {
      final Privilege privilege = privilege(name, realm, roles);
      return add(privilege);
    }
    
    @Override
    public PrivilegeSet build() {
      // The Builder's own map is handed to the new set, not a copy.
      return new PrivilegeSetImpl(annotations, privileges);
    }
    
    @Override
    public PrivilegeSetImpl.Builder clear() {
      privileges.clear();
      return this;
    }
    
    @Override
    public PrivilegeSetImpl.Builder remove(final String name) {
      privileges.remove(name);
      return this;
    }
    
    /**
     * Sets the name and roles properties on a new Privilege annotation, and sets realm only when
     * one is given.
     */
    private Privilege privilege(final String name, final String realm, final String... roles) {
      final Annotations.Builder<Privilege> privilege = annotations.create(Privilege.class)
                                                                  .property("name", name)
                                                                  .property("roles", roles);
      if (realm != null) {
        privilege.property("realm", realm);
      }
      return privilege.build();
    }
    
    private final Annotations annotations;
    private final Map<String, Privilege> privileges;
  }
}
