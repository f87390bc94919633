/*
 * Renders its child elements, joined in order, when the condition is true, and an empty successful
 * result otherwise.
 */
package oracle.dbtools.raptor.metrics.generation;

import java.util.function.Consumer;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

import oracle.dbtools.raptor.metrics.panel.GenerationResult;

public class If extends AbstractContainerElement
{
	private final BooleanProperty conditionProperty = new SimpleBooleanProperty();
	
	public boolean getCondition() {
		return conditionProperty.get();
	}

	public void setCondition( boolean condition )
	{
		conditionProperty.set(condition);
	}

	public BooleanProperty conditionProperty() 
	{
		return conditionProperty;
	}

	@Override
	boolean isSynchronous()
	{
		// Counts all children even when the condition is false, since the condition is only read
		// at generate time.
		return isAggregateSynchronous( getElements() );
	}

	@Override
	void generate(Consumer<GenerationResult> resultConsumer)
	{
		if( conditionProperty.get() )
		{
			aggregateGenerate( getElements(), getGenerationSettings(), getGenerationParameters(), resultConsumer );
		}
		else
		{
			// Children are neither reset nor run on this branch.
			resultConsumer.accept( new GenerationResult( true, "" ) );
		}
	}
}
