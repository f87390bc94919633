/*
 * Root of a generation tree and the entry point through GenerationSpecification. generate builds
 * one GenerationSettings from the context, attributes and escapes string, and copies the context's
 * locals into a fresh parameter map. It then runs the top-level elements through
 * aggregateGenerate, so their joined output reaches the consumer, and children receive the
 * settings and parameters through reset.
 */
package oracle.dbtools.raptor.metrics.generation;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import javafx.beans.DefaultProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import oracle.dbtools.raptor.metrics.panel.Context;
import oracle.dbtools.raptor.metrics.panel.GenerationResult;
import oracle.dbtools.raptor.metrics.panel.GenerationSpecification;
import oracle.dbtools.raptor.metrics.panel.Namespace;

@DefaultProperty("elements")
public class Generation extends AbstractGenerationObject implements GenerationSpecification
{
	private final ObservableList<AbstractGenerationElement> elements = FXCollections.observableArrayList();
	
	public ObservableList<AbstractGenerationElement> getElements() 
	{
		return elements;
	}
	
	private final StringProperty escapesProperty = new SimpleStringProperty( this, "escapes" );

	public String getEscapes() { return escapesProperty.get(); }
	public void setEscapes( String name ) { escapesProperty.set( name ); }
	public StringProperty escapesProperty() { return escapesProperty; }

	/**
	 * True only when every top-level element is; a ForEach reached through any chain of containers
	 * makes it false.
	 */
	@Override
	public boolean isSynchronous()
	{
		return isAggregateSynchronous( elements );
	}
	
	@Override
	public void generate( Context context, Namespace attributes, Consumer<GenerationResult> resultConsumer )
	{
		final GenerationSettings settings = new GenerationSettings( context, attributes, getEscapes() );
		aggregateGenerate( elements, settings, createGenerationParameters( context.getLocals() ), resultConsumer );
	}
	
	/**
	 * Filled from the context's locals, not from the attributes passed to generate, which go only
	 * into the settings.
	 */
	private Map<String,Object> createGenerationParameters( Namespace attributes )
	{
		final Map<String,Object> generationParameters = new HashMap<>();
		
		for( String name : attributes.getNames() )
		{
			generationParameters.put( name, attributes.get( name ) );
		}
		
		return generationParameters;
	}
}
