package oracle.dbtools.raptor.utils;

import java.io.File;

/**
 * Names the folder of the tnsnames file that {@link TNSHelper} reads before it looks elsewhere.
 */
public interface ProvideTnsnamesDir {
    File getTnsnamesDir();
}
