/*
 * Adds roles to a user's existing roles using rules read from role-mapping.xml in the
 * configuration folder when the object is built. Each property key is a role name pattern and its
 * value is a comma-separated list of target roles. The rules are compiled into a RoleMappingsImpl,
 * and mapRoles hands its work to that object. A missing or unreadable file gives an empty rule
 * set, so no roles are added.
 */
package oracle.dbtools.auth.roles;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import oracle.dbtools.common.util.ConfigFiles;
import oracle.dbtools.common.util.Files;
import oracle.dbtools.common.util.Maps;
import oracle.dbtools.common.util.SortedProperties;
import oracle.dbtools.common.util.Text;
import oracle.dbtools.plugin.api.di.annotations.ApplicationScoped;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;

@Provides(RoleMappings.class)
@ApplicationScoped
public class FileRoleMappings implements RoleMappings {
	
	private final RoleMappingsImpl mappings;
	
	/**
	 * Takes the rules directly, which allows construction without reading any file.
	 */
	FileRoleMappings(Log log, Map<String, String> rules) {
		super();
		
        final RoleMappingsImpl.Builder mappings = new RoleMappingsImpl.Builder(log);
        for (final Map.Entry<String, String> rule : rules.entrySet()) {
            final String from = rule.getKey();
            // A value such as A,B maps the key's pattern to the two roles A and B.
            final String[] to = Text.commaDelimited(rule.getValue());
            final RoleMappingRule mapping = new RoleNamePattern(from, to);
            mappings.add(mapping);
        }
        
        this.mappings = mappings.build();
    }

	@Inject
	FileRoleMappings(Log log, @Named("conf-folder") File confFolder) {
		// The file is read before delegating, so an absent or unreadable file gives empty rules
		// instead of a failed construction.
		this(log, read(log, Files.file(confFolder, "role-mapping.xml")));
	}
	
	@Override
	public Collection<String> mapRoles(Iterable<String> existingRoles) {
		return mappings.mapRoles(existingRoles);
	}

    private static Map<String, String> read(Log log, File file) {
        Map<String, String> rules;
        
        try {
            if (file.exists()) {
                final SortedProperties props = new SortedProperties();
                ConfigFiles.load(props, file);
                rules = Maps.asMap(props);
            }
            else {
                rules = Maps.empty();
            }
        }
        catch (IOException ioe) {
            // A read failure is logged only at fine level and is then treated the same as an
            // absent file.
            log.fine(ioe);
            rules = Maps.empty();
        }
        
        return rules;
    }
	
}
