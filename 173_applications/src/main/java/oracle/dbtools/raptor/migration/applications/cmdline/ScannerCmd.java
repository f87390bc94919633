package oracle.dbtools.raptor.migration.applications.cmdline;

import oracle.dbtools.migration.command_line.CMDLineError;
import oracle.dbtools.migration.command_line.CMDOut;
import oracle.dbtools.migration.command_line.MigrationCmd;
import oracle.dbtools.migration.command_line.MigrationDetails;
import oracle.dbtools.raptor.migration.applications.addin.ProcessorException;
import oracle.dbtools.raptor.migration.applications.report.ReportEngine;
import oracle.dbtools.raptor.migration.applications.report.ReportEngineFactory;
import oracle.dbtools.raptor.migration.applications.report.Summary;
import oracle.dbtools.raptor.migration.applications.scanner.FileProcessor;

/**
 * Command-line "scan" command; options are read into the shared ScannerDetails instance.
 */
public class ScannerCmd extends MigrationCmd{
	
	private ScannerDetails m_scannerDetails;
	
    public static final String CMDNAME = "scan";
	
	public ScannerCmd(){
		
	}
	
	/**
	 * @param details
	 * @param cmdout
	 * @param debug
	 */
	public ScannerCmd(MigrationDetails details, CMDOut cmdout, boolean debug) {
		super(CMDNAME, details, cmdout, debug);
		m_scannerDetails = ScannerDetails.getInstance();
    	m_scannerDetails.setOptions(details);
	}

	@Override
	protected void executeImpl() throws CMDLineError {
	    // Options are reloaded here because the no-argument constructor leaves the details unset.
	    try {
	    	// refresh the shared scanner details from this command's migration details
	    	m_scannerDetails = ScannerDetails.getInstance();
	    	m_scannerDetails.setOptions(getMigrationDetails());
	    	
			if (m_scannerDetails.isValid()) {
				
				// Fire up the scanner
				
				runScan();
			} else {

				// Invalid options print either full help or usage with the stored error message.
				if (m_scannerDetails.isHelpSpecified()) {
					m_scannerDetails.help();
				} else {
					m_scannerDetails.usage(m_scannerDetails.getError_message());
				}

			}
		} catch (ProcessorException e) {
			// Processor failures go to usage output on the command's own stream; other exceptions
			// print a stack trace and are passed on to the caller.
			UsageHelp.usage(e.getMessage(), getCmdout());
		} catch (Exception e) {
			e.printStackTrace();
			throw new CMDLineError(CMDNAME, e.getLocalizedMessage(), e);
		}
	}

	private void runScan() throws ProcessorException {
		
		// Fire up the scanner
		
		FileProcessor processor = new FileProcessor(getScannerDetails());
		
		// add in a listener to produce the report
		
		ReportEngine r = ReportEngineFactory.getEngine(m_scannerDetails);
		processor.addListener(r);
		
		// do we need the analysis processor
		
		Summary summary = null;
		// Summary is built only when analysis is requested; otherwise null is passed to the
		// report.
		if (m_scannerDetails.isAnalysisRequired()) {
			summary = new Summary();
			processor.addListener(summary);
		}
		// Listeners must be added before processing so they see every file event.
		processor.process();
		// The report is produced after processing finishes, so it covers the whole scan.
		r.generateReport(summary);
		
		// tidy up
		
		processor.removeListener(r);
		processor.removeListener(summary);
	}

	private ScannerDetails getScannerDetails() {
		return m_scannerDetails ;
	}

}
