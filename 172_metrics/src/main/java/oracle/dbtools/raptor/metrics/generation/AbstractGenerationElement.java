/*
 * Base for every node of a generation tree: a parent calls reset with the shared settings and
 * parameter map, then calls generate, which reports its output through the consumer. Parameters
 * are looked up by dotted path through nested maps and DXRow objects.
 */
package oracle.dbtools.raptor.metrics.generation;

import java.util.Map;
import java.util.function.Consumer;

import oracle.dbtools.raptor.metrics.observable.DXRow;
import oracle.dbtools.raptor.metrics.panel.GenerationResult;

public abstract class AbstractGenerationElement extends AbstractGenerationObject
{
	private GenerationSettings settings;
	private Map<String,Object> generationParameters;
	
	void reset( GenerationSettings settings, Map<String,Object> generationParameters )
	{
		this.settings = settings;
		this.generationParameters = generationParameters;
	}
	
	abstract boolean isSynchronous();
	
	abstract void generate( Consumer<GenerationResult> stringConsumer );
	
	GenerationSettings getGenerationSettings()
	{
		return settings;
	}
	
	Map<String,Object> getGenerationParameters()
	{
		return generationParameters;
	}
	
	<T> T getGenerationParameterValue( Class<T> cls, String name )
	{
		final Object o = getGenerationParameterValue( name );
		
		return o != null && cls.isAssignableFrom( o.getClass() ) ? cls.cast( o ) : null;
	}
	
	/**
	 * Walks a dotted path such as 'row . NAME' (split on dots with optional spaces), looking each
	 * part up in a DXRow or Map; any other value, including null, ends the walk with null.
	 */
	Object getGenerationParameterValue( String name )
	{
		Object o = generationParameters;
		final String[] names = name.split( "\\s*\\.\\s*" );
		
		for( String localName : names )
		{
			if( o instanceof DXRow )
			{
				o = ((DXRow)o).get( localName );
			}
			else if( o instanceof Map )
			{
				o = ((Map<?,?>)o).get( localName );
			}
			else
			{
				o = null;
				break;
			}
		}
		
		return o;
	}
}
