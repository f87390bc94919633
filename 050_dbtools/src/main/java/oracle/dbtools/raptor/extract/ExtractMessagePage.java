package oracle.dbtools.raptor.extract;

/** The IDE's log page of the data tools (export, deploy). */
public class ExtractMessagePage {
	public static final String EXTRACT_VIEW_ID = "ExtractMessagePage"; //$NON-NLS-1$
}
