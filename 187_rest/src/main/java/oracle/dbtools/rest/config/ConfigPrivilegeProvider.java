/*
 * Supplies one privilege, built once at injection time from annotations, named after this package
 * plus ".ConfigurationPrivilege" and granted to the role "Listener Administrator"; lookups return
 * it only for that exact name and null for any other.
 */
package oracle.dbtools.rest.config;

import javax.inject.Inject;

import oracle.dbtools.plugin.api.di.Annotations;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.security.HasPrivileges;
import oracle.dbtools.plugin.api.security.annotations.Privilege;

@Provides
public class ConfigPrivilegeProvider implements HasPrivileges {
	private final Privilege configPrivilege;
	
	@Inject
	ConfigPrivilegeProvider(Annotations annotations) {
		configPrivilege = privilege(annotations, "ConfigurationPrivilege", 
				"Listener Administrator");
	}

	@Override
	public Privilege privilege(String name) {
		if (configPrivilege.name().equals(name)) return configPrivilege;
		return null;
	}

	private static Privilege privilege(Annotations annotations, String name, String... roles) {
		// The package prefix makes the name "oracle.dbtools.rest.config.ConfigurationPrivilege",
		// which is the value the configurations servlet's path template requires.
		String pkg = ConfigPrivilegeProvider.class.getPackage().getName() + ".";
		return annotations.create(Privilege.class)
				.property("name", pkg+name)
				.property("roles", roles)
				.build();
	}

}
