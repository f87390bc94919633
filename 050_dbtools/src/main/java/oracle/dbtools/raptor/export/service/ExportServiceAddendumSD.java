package oracle.dbtools.raptor.export.service;

import oracle.dbtools.export.service.IExportServiceAddendum;

/** What the IDE adds to an export service's run: nothing beyond the service's own checks. */
public class ExportServiceAddendumSD implements IExportServiceAddendum {
}
