package oracle.dbtools.export.service;

/** What a caller adds to an export service's run, kept by the tool's run mode. */
public interface IExportServiceAddendum {
}
