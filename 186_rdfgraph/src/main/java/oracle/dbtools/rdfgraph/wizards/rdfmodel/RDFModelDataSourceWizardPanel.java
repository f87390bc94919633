package oracle.dbtools.rdfgraph.wizards.rdfmodel;

import java.awt.GridBagLayout;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JFileChooser;

import oracle.dbtools.raptor.ui.LayoutControl.GBC;
import oracle.dbtools.raptor.ui.LayoutControl.GBC.Fill;
import oracle.dbtools.raptor.ui.LayoutControl.GBC.Inset;
import oracle.dbtools.raptor.ui.LayoutControl.GBC.Spring;
import oracle.dbtools.raptor.ui.URLFileChooser;
import oracle.dbtools.rdfgraph.RdfgraphArb;
import oracle.dbtools.rdfgraph.ui.TriplesTablePanel;
import oracle.dbtools.rdfgraph.utils.RDFStatement;
import oracle.dbtools.rdfgraph.utils.RDFStatementIterator;
import oracle.dbtools.rdfgraph.wizards.AbstractWizardPanel;
import oracle.ide.net.WildcardURLFilter;

/**
 * This {@code WizardPanel} is used to configure the data source file for an Prepared Load
 */
public class RDFModelDataSourceWizardPanel extends AbstractWizardPanel<RDFModelWizardModel>
{
	private static final int MAX_TRIPLES = 1000;

	private URLFileChooser.URLFileChooserPanel sourceFilePicker; //filechooser
	private JButton btnLoadSourceFile;
	private TriplesTablePanel previewTable; // panel which contains the TripesTable
	
	private static int  MAX_TRIPLES_PREVIEW = 1000; //Limits max shown rows
	
	public RDFModelDataSourceWizardPanel()
	{
		super();
	}
	
	/**
	 * Initialise the Wizard Panel and add the components
	 * @param model The owning model
	 */
	@Override
	protected void initializeUI( RDFModelWizardModel model)
	{
		model.initialize();
		setLayout(new GridBagLayout());
		previewTable = new TriplesTablePanel();
		
        sourceFilePicker = URLFileChooser.createURLFileChooserPanel(0,RdfgraphArb.getString("RDFModelPrepareLoadWizardPanel.SOURCE_FILE_"));
        sourceFilePicker.setSelectionScope(JFileChooser.FILES_ONLY);
        sourceFilePicker.setSelectionMode(0);
        sourceFilePicker.clearChooseableURLFilters();
        sourceFilePicker.addChooseableURLFilter(new WildcardURLFilter("*.nt", false,"N-Triples"));
        sourceFilePicker.addChooseableURLFilter(new WildcardURLFilter("*.nq", false,"N-Quads"));
        // A selection with no file fires this listener too; in that case the preview is left as it
        // is.
        sourceFilePicker.addActionListener(event ->
        {   
	        if(((URLFileChooser) event.getSource()).getSelectedFile() != null)
	        {
	            loadTriplesInPreview(model);
	        }
        });
        
        add(sourceFilePicker,GBC.gbc(0, 0, 1, 1, Inset.FIRST_LINE_START_COMP, Fill.X, Spring.X));
        add(previewTable,GBC.gbc(0, 1, 1, 1, Inset.LINE_START_COMP,Fill.XY, Spring.XY));
        // All three flags are false until a file has been previewed. The load below then passes
        // true for the second.
        enableButtons(false, false, false);
	}
	
	private void loadTriplesInPreviewFromTurtle(RDFModelWizardModel model)
	{
	}
	
	/**
	 * Reads the selected N-Triples/N-Quads file and shows its first statements in the preview table
	 * @param model The owning {@code RDFModelWizardModel}
	 */
	private void loadTriplesInPreview( RDFModelWizardModel model )
	{
		RDFStatementIterator rdfIter = null;
		FileInputStream fileIn = null;
		RDFStatement rdfStmt = null;
		ArrayList<Object[]> tblData = new ArrayList<Object[]>();
		int tripleCount = 0;
		boolean hasQuads = false;
		
        if( sourceFilePicker.getSelectedFile() == null )
        {
        	return;
        }
      
		File selectedFile = sourceFilePicker.getSelectedFile();

        try
        {
        	fileIn = new FileInputStream(selectedFile);
        	rdfIter = new RDFStatementIterator( fileIn );
        	// Every statement counts toward the limit, including quads and any other kind, so at
        	// most 1000 rows are shown. hasQuads reflects only those statements, so a file whose
        	// quads start later is previewed and stored as triples.
        	while( rdfIter.hasNext() ) {
    			rdfStmt = rdfIter.next();
    			if( rdfStmt.isTriple() && tripleCount <=  MAX_TRIPLES_PREVIEW ) {
    				// Triple rows carry the default-graph label in the graph column so that they
    				// line up with quad rows.
    				tblData.add(new Object[]{rdfStmt.getRDFTerms()[0], rdfStmt.getRDFTerms()[1], rdfStmt.getRDFTerms()[2], RdfgraphArb.getString("RDFModelDataSourceWizardPanel._DEFAULT_")});
    			}
    			else if( rdfStmt.isQuad() ) {
    				hasQuads = true;
    				tblData.add(new Object[]{rdfStmt.getRDFTerms()[0], rdfStmt.getRDFTerms()[1], rdfStmt.getRDFTerms()[2], rdfStmt.getRDFTerms()[3]});
    			}
    			tripleCount++;
    			// This literal matches MAX_TRIPLES_PREVIEW; change both together.
    			if( tripleCount >= 1000) break;
    		}
        }
        catch(FileNotFoundException e)
        {
			Logger.getLogger(String.valueOf(this.getClass().getName())).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        	return;
        }
        catch(Exception e)
        {
			Logger.getLogger(String.valueOf(this.getClass().getName())).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
			return;
        }
        finally
        {
        	if( fileIn != null ) {
        		try {
        			fileIn.close();
        		}
        		catch(IOException e) {
        			Logger.getLogger(String.valueOf(this.getClass().getName())).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        		}
        	}
        }
        // The returns in the catch blocks skip the following, so after a read error nothing is
        // stored or enabled.
        model.setSourceFile(selectedFile);
        if( hasQuads ) {
            model.setQuads(true);
        	previewTable.getTableModel().enableQuads();
        }
        else {
            model.setQuads(false);
        	previewTable.getTableModel().disableQuads();
        }
        previewTable.setData(tblData);
        enableButtons(false, true, false);
     
	}

}
