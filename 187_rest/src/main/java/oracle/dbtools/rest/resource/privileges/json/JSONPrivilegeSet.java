/*
 * Builds a lookup of privileges from JSON definitions, read one stream per definition. Each
 * definition becomes an authorization constraint registered under its URL patterns, a
 * module-to-privilege entry and a Privilege annotation instance. The built set then answers which
 * constraint guards a request, which privilege a module needs and which Privilege a name denotes.
 * Builder.add calls must come before build; a later definition with the same name or module
 * replaces the earlier map entry.
 */
package oracle.dbtools.rest.resource.privileges.json;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.auth.privileges.EndUserAuthorizationConstraintImpl;
import oracle.dbtools.auth.privileges.PrivilegeConstraintImpl;
import oracle.dbtools.common.Translatables;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.http.auth.AuthorizationConstraints;
import oracle.dbtools.http.auth.AuthorizationMappings;
import oracle.dbtools.http.auth.HasAuthorizationMappings;
import oracle.dbtools.http.routes.MatchedTarget;
import oracle.dbtools.plugin.api.di.Annotations;
import oracle.dbtools.plugin.api.json.objects.JSONArray;
import oracle.dbtools.plugin.api.json.objects.JSONObject;
import oracle.dbtools.plugin.api.json.objects.JSONObjects;
import oracle.dbtools.plugin.api.security.AuthenticationChallenge;
import oracle.dbtools.plugin.api.security.AuthorizationConstraint;
import oracle.dbtools.plugin.api.security.HasPrivileges;
import oracle.dbtools.plugin.api.security.annotations.Privilege;
import oracle.dbtools.rest.resource.modules.xml.ModulePrivileges;

public class JSONPrivilegeSet implements HasAuthorizationMappings, ModulePrivileges, HasPrivileges {

	private final Map<String,String> privilegeForModule;
	private final AuthorizationMappings mappings;
	
	private final Map<String,Privilege> privileges;

	private JSONPrivilegeSet( AuthorizationMappings mappings, Map<String,String> privilegeForModule, Map<String,Privilege> privileges ) {
		super();
		this.mappings = mappings;
		this.privilegeForModule = privilegeForModule;
		this.privileges = privileges;
	}
	
	@Override
	public AuthorizationConstraint authorizationConstraint( HttpServletRequest target ) {
		// A null MatchedTarget means no registered pattern matched, so null is returned to signal
		// that no privilege protects the request.
		MatchedTarget<AuthorizationConstraint> constraint = mappings.authorizationConstraint(target);
		if ( constraint == null ) 
			return null;
		return constraint.target();
	}

	@Override
	public AuthorizationMappings mappings() {
		return mappings;
	}
	
	@Override
	public String modulePrivilege( String moduleName ) {
		// Null when no definition listed this module.
		return privilegeForModule.get(moduleName);
	}

	/**
	 * The privilege of that name defined here, so that a module naming it requires it.
	 */
	@Override
	public Privilege privilege( String name ) {
		return privileges.get(name);
	}
	
	public static class Builder {
		
		private final Dependencies deps;
		
		public Builder( Dependencies deps ) {
			super();
			this.deps = deps;
			// Created once here so that every add call registers its patterns into the same
			// mappings builder.
			mappings = deps.auth.mappingsBuilder();
		}
		
		public Builder add( InputStream in ) throws IOException {
			Objects.requireNonNull(in);
			// The stream must hold a single JSON object, and that object must have a "roles"
			// array; otherwise the cast or the values() call below throws.
			JSONObject roleDef = (JSONObject) deps.json.read(in);
			String name  = (String)roleDef.get("name");
			String label = (String)roleDef.get("title");
			String desc  = (String)roleDef.get("description");
			JSONArray rolesJSON = (JSONArray)roleDef.get("roles");
			List<String> roles = new ArrayList<String>();
			for ( Object item : rolesJSON.values() ) {
				// Entries are stringified, so a non-string role becomes its toString text.
				roles.add(item.toString());
			}
			AuthorizationConstraint c = null;
			// only privileges with both a title and a description are shown to end users
			if ( NullOrEmpty.nullOrEmpty(label) || NullOrEmpty.nullOrEmpty(desc) ) {
				// Example: a definition with title "Admin" but an empty description takes this
				// branch and gets a plain constraint.
				c = new PrivilegeConstraintImpl(name,roles,new AuthenticationChallenge[0]);
			} else {
				c = new EndUserAuthorizationConstraintImpl(name,roles,Translatables.notTranslatable(label),Translatables.notTranslatable(desc),new AuthenticationChallenge[0]);
			}
			// The annotation carries the same name and roles as the constraint, so privilege(name)
			// agrees with request authorization.
			privileges.put(name, Annotations.INSTANCE.create(Privilege.class).property("name", name)
					.property("roles", roles.toArray(new String[roles.size()])).build());
			// Both "modules" and "patterns" are optional; when either is absent, its loop is
			// skipped.
			JSONArray modulesJSON = (JSONArray)roleDef.get("modules");
			if  ( modulesJSON != null ) {
				for ( Object item : modulesJSON.values() ) {
					String module = item.toString();
					privilegeForModule.put(module, name);
				}
			}
			
			JSONArray patternsJSON = (JSONArray)roleDef.get("patterns");
			if ( patternsJSON != null ) {
				for ( Object item : patternsJSON.values() ) {
					String pattern = item.toString();
					// One constraint object is shared by all patterns of this definition.
					mappings.add(pattern, c);
				}
			}

			return this;
		}

		public JSONPrivilegeSet build() {
			// The two maps are handed over without copying, so add calls made after build would
			// still change the built set's module and privilege lookups.
			return new JSONPrivilegeSet(mappings.build(),privilegeForModule,privileges);
		}

		private final Map<String,String> privilegeForModule = new HashMap<String,String>();
		private final Map<String,Privilege> privileges = new HashMap<String,Privilege>();
		private final AuthorizationMappings.Builder mappings;
	}
	
	public static class Dependencies {
		public Dependencies(JSONObjects j, AuthorizationConstraints a) {
			super();
			this.json = j;
			this.auth = a;
		}

	    /**
	     * Package-private so that Builder can read it directly.
	     */
	    final JSONObjects json; 
	    final AuthorizationConstraints auth; 

	}
	

}
