/*
 * Emits its sql text reformatted by CustomFormat, then passes it through the settings' escape
 * substitution, always as a synchronous successful result.
 */
package oracle.dbtools.raptor.metrics.generation;

import java.io.IOException;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import oracle.dbtools.raptor.config.CustomFormat;
import oracle.dbtools.raptor.metrics.panel.GenerationResult;

public class FormattedSQL extends AbstractGenerationElement
{
	private final StringProperty sqlProperty = new SimpleStringProperty( this, "sql" );
	
	public String getSql() 
	{
		return sqlProperty.get();
	}
	
	public void setSql(String sql) 
	{
		sqlProperty.set(sql);
	}
	
	public StringProperty sqlProperty() 
	{
		return sqlProperty;
	}
	
	@Override
	boolean isSynchronous()
	{
		return true;
	}

	@Override
	void generate(Consumer<GenerationResult> resultConsumer)
	{
		final String str = getSql();

		String formattedSQL;

		try
		{
			// If formatting throws an AssertionError or IOException, the error is logged and the
			// unformatted text is used, so the result still succeeds.
			formattedSQL = new CustomFormat().format( str );
		}
		catch(AssertionError | IOException ex )
		{
		    Logger.getLogger(getClass().getName()).log(Level.WARNING, "error formatting SQL \n" + str, ex );

			formattedSQL = str;
		}

		// Needs reset to have set the settings before generate runs.
		resultConsumer.accept( new GenerationResult( true, getGenerationSettings().processEscapes( formattedSQL ) ) );
	}


}
