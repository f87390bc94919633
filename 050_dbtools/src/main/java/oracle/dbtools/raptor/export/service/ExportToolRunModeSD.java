package oracle.dbtools.raptor.export.service;

import oracle.dbtools.export.service.ExportToolRunMode;

/** The run mode of an export started from the IDE. */
public class ExportToolRunModeSD extends ExportToolRunMode {
}
