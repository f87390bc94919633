/*
 * Chooses among its case elements: the first whose isSelected is true is reset with this element's
 * settings and parameters and produces the output. Later elements are skipped, and if none is
 * selected the result is an empty success.
 */
package oracle.dbtools.raptor.metrics.generation;

import java.util.function.Consumer;

import javafx.beans.DefaultProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import oracle.dbtools.raptor.metrics.panel.GenerationResult;

@DefaultProperty("caseElements")
public class Case extends AbstractGenerationElement
{
	private final ObservableList<AbstractCaseElement> caseElements = FXCollections.observableArrayList();

	public ObservableList<AbstractCaseElement> getCaseElements() 
	{
		return caseElements;
	}

	@Override
	boolean isSynchronous()
	{
		// Checks every case element, not just the one that will be selected.
		return isAggregateSynchronous( caseElements );
	}

	@Override
	void generate(Consumer<GenerationResult> resultConsumer)
	{
		boolean found = false;
		
		for( AbstractCaseElement elem : caseElements )
		{
			if( elem.isSelected() )
			{
				found = true;
				
				elem.reset( getGenerationSettings(), getGenerationParameters() );
				elem.generate( resultConsumer );
				
				break;
			}
		}
		
		if( !found )
		{
			resultConsumer.accept( new GenerationResult( true, "" ) );
		}
	}
}
