package oracle.dbtools.export.service;

import java.awt.Component;

import oracle.dbtools.common.ddl.DDLFormat;
import oracle.dbtools.common.ddl.TargetFormat;
import oracle.dbtools.export.ExportResources;
import oracle.dbtools.extract.models.ExtractDataFormat;
import oracle.dbtools.raptor.format.FormatRegistry;

/** The export service's checks of an export's options before it runs. */
public class ExportService {
	private ExportService() {
	}

	/**
	 * Null when the options can be exported with: the target can be written and, when data is
	 * exported, its format is known; else the message saying what is wrong.
	 */
	public static String validateOptions(DDLFormat ddlFormat, ExtractDataFormat dataFormat, TargetFormat targetFormat,
			Object listModel, Component parent, IExportServiceAddendum addendum) {
		if (dataFormat != null && dataFormat.isExportEnabled() && dataFormat.getFormat() != null
				&& FormatRegistry.getFormatter(dataFormat.getFormat()) == null) {
			return ExportResources.format("NO_FORMAT", dataFormat.getFormat());
		}
		if (targetFormat.validateSaveAs(parent) != 0) {
			return targetFormat.getValidationMessage();
		}
		return null;
	}
}
