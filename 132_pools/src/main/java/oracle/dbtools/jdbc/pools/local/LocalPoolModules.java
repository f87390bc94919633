package oracle.dbtools.jdbc.pools.local;

import java.nio.file.Path;

import oracle.dbtools.http.servlet.DispatchableServlet;
import oracle.dbtools.http.servlet.DispatchableServletDependencies;
import oracle.dbtools.jdbc.pools.JDBCPoolModules;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.rest.resource.generator.ResourceGenerators;
import oracle.dbtools.rest.resource.modules.xml.XMLResourceModuleSet;

/**
 * The resource modules of a local pool: each {@code *.xml} file of its folder but {@code pool.xml}
 * holds one module in its XML form; a module listed by one of the pool's privileges requires it.
 */
class LocalPoolModules implements JDBCPoolModules {
	LocalPoolModules(final Log log, final XMLResourceModuleSet.Dependencies deps, final LocalPoolPrivileges privileges,
			final Path poolFolder) {
		final XMLResourceModuleSet.Builder modules = new XMLResourceModuleSet.Builder(deps).modulePrivileges(privileges);
		LocalPoolFiles.read(log, poolFolder, ".xml", modules::add);
		this.modules = modules.build();
	}

	@Override
	public DispatchableServlet dispatcher(final DispatchableServletDependencies deps, final ResourceGenerators generators) {
		return modules.dispatcher(deps, generators);
	}

	private final XMLResourceModuleSet modules;
}
