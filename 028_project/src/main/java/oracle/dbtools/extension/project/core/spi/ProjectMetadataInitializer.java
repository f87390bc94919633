package oracle.dbtools.extension.project.core.spi;

import java.nio.file.Path;

import oracle.dbtools.extension.opm.project.ProjectMetadataException;

/**
 * Makes the metadata file another extension keeps in a project (found by
 * {@link java.util.ServiceLoader}, as the package manager's project metadata is).
 */
public interface ProjectMetadataInitializer {

    /** Where the metadata file of the project rooted at the folder is. */
    Path metadataPath(Path projectRoot);

    /** Writes the metadata file of a new project; its path is returned. */
    Path initialize(Path projectRoot) throws ProjectMetadataException;
}
