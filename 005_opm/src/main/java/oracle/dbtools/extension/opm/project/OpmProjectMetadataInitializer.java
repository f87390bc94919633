/*
 * Connects the project core's metadata initializer hook to ProjectMetadataService, which both
 * methods call to locate and create the project's metadata.json.
 */
package oracle.dbtools.extension.opm.project;

import java.nio.file.Path;

import oracle.dbtools.extension.project.core.spi.ProjectMetadataInitializer;

public class OpmProjectMetadataInitializer implements ProjectMetadataInitializer {

	@Override
	public Path metadataPath(Path projectRoot) {
		return ProjectMetadataService.metadataPath(projectRoot);
	}

	@Override
	public Path initialize(Path projectRoot) throws ProjectMetadataException {
		return ProjectMetadataService.initialize(projectRoot);
	}

}
