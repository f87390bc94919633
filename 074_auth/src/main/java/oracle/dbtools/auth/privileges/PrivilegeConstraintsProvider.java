/*
 * Turns a privilege name into an AuthorizationConstraint. It looks up the Privilege, then the
 * realm the privilege names, and pairs the privilege with that realm's challenges.
 */
package oracle.dbtools.auth.privileges;

import javax.inject.Inject;

import oracle.dbtools.auth.realms.RealmConstraint;
import oracle.dbtools.auth.realms.RealmConstraints;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.security.AuthorizationConstraint;
import oracle.dbtools.plugin.api.security.PrivilegeConstraints;
import oracle.dbtools.plugin.api.security.Privileges;
import oracle.dbtools.plugin.api.security.annotations.Privilege;

@Provides
public class PrivilegeConstraintsProvider implements PrivilegeConstraints {
  @Inject
  public PrivilegeConstraintsProvider(final Privileges privileges, final RealmConstraints realms) {
    this.privileges = privileges;
    this.realms = realms;
  }
  
  @Override
  public AuthorizationConstraint constraint(final String privilegeName) {
    final Privilege privilege = privileges.privilege(privilegeName);
    if (privilege == null) {
      // An unknown privilege, or a privilege whose realm is unknown, raises
      // IllegalArgumentException with the missing name as the message, so the method never returns
      // null.
      throw new IllegalArgumentException(privilegeName);
    }
    final RealmConstraint realm = realms.realm(privilege.realm());
    if (realm == null) {
      throw new IllegalArgumentException(privilege.realm());
    }
    return new AnnotationPrivilegeConstraint(privilege, realm.challenges());
  }
  
  private final Privileges privileges;
  private final RealmConstraints realms;
}
