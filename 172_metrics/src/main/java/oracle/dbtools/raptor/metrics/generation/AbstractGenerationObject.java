/*
 * Shared helpers for nodes with child lists: a list is synchronous only when every child is, and
 * aggregateGenerate resets and runs each child, then joins their results in list order once all of
 * them have reported.
 */
package oracle.dbtools.raptor.metrics.generation;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import oracle.dbtools.raptor.metrics.panel.GenerationResult;

public class AbstractGenerationObject
{
	boolean isAggregateSynchronous( List<? extends AbstractGenerationElement> genObjs )
	{
		boolean b = true;
		
		for( AbstractGenerationElement genObj : genObjs )
		{
			if( !genObj.isSynchronous() )
			{
				b = false;
				break;
			}
		}
		
		return b;
	}

	void aggregateGenerate( List<AbstractGenerationElement> genObjs, GenerationSettings settings, Map<String,Object> generationParameters, Consumer<GenerationResult> resultConsumer )
	{
		// Results go into slots by index, and the countdown sits in a one-element array so the
		// lambda can change it; the consumer fires when the last child reports, whatever order the
		// children finish in.
		final GenerationResult[] results = new GenerationResult[genObjs.size()];
		final int[] rcCount = new int[] { results.length };

		if( genObjs.isEmpty() )
		{
			resultConsumer.accept( new GenerationResult( true, "" ) );
		}
		else
		{
			int incrementingIndex = 0;
		
			for( AbstractGenerationElement elem : genObjs )
			{
				final int index = incrementingIndex++;
		
				elem.reset( settings, generationParameters );
		
				elem.generate( result -> {
					results[index] = result;
		
					if( --rcCount[0] == 0 )
					{
						resultConsumer.accept( aggregateGenerationResults( results ) );
					}
				} );
			}
		}
	}

	/**
	 * Concatenates the successful texts in order, so 'a' and 'b' give 'ab'; the first failure is
	 * returned on its own.
	 */
	GenerationResult aggregateGenerationResults( GenerationResult[] results )
	{
		final StringBuilder sb = new StringBuilder();
		GenerationResult rc = null;

		for( GenerationResult result : results )
		{
			if( result.isSuccessful() )
			{
				sb.append( result.getText() );
			}
			else
			{
				rc = result;
				break;
			}
		}
		
		// if we didn't get an unsuccessfull result then use the aggregated string buffer as the tgeneration result.
		
		return rc != null ? rc : new GenerationResult( true, sb.toString() );
	}
}
