/*
 * A data preview page for OLH imports that reads ".hsv" files. On entry it adds its own HSVReader
 * to the shared reader registry before the parent page's entry runs, and on exit it removes that
 * reader after the parent's exit. Default formats are OLH formats of HSV type, and the exit
 * transition is always "D".
 */
package oracle.dbtools.raptor.hadoop.ui;

import oracle.dbtools.importer.core.ImportDataFormat;
import oracle.dbtools.importer.readers.DataReaderRegistry;
import oracle.dbtools.raptor.data.readers.HSVReader;
import oracle.dbtools.raptor.hadoop.core.HadoopImportDataFormat;
import oracle.dbtools.raptor.hadoop.core.OLHImportDataFormat;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;

public class OLHIDataPreviewPage extends OSCHIDataPreviewPage {
	private static final long serialVersionUID = 1L;
	/**
	 * One reader per page, so the object unregistered on exit is the same one registered on entry.
	 */
	private HSVReader reader = new HSVReader();

	@Override
    public String getExtension() {
        return ".hsv";
    }
    /**
     * The index i is passed straight to the OLH format constructor, with HSV as the format type.
     */
    protected ImportDataFormat getDefaultFormat(int i) {
        ImportDataFormat importFormat = new OLHImportDataFormat(i,
                HadoopImportDataFormat.HSV);
        return importFormat;
    }

    public void onEntry(TraversableContext context) {
        // Registered before the parent's entry, so the reader is already in the registry while
        // that entry runs.
        DataReaderRegistry.registerReader(reader);
        super.onEntry(context);
    }

    public Object getExitTransition() {
        return getTransition();
    }

    private Object getTransition() {
        return "D";
    }

    public void onExit(TraversableContext context) throws TraversalException {
        super.onExit(context);
        // Removed only after the parent's exit finishes. If super.onExit throws, the reader stays
        // registered.
        DataReaderRegistry.unregisterReader(reader);
    }
}
