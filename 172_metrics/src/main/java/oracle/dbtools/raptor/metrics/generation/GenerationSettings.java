/*
 * Holds the context, attributes and escape substitutions shared by one generation run. The escapes
 * string is read as space-separated pairs of a key and its replacement, and processEscapes
 * replaces each key character in a text with its replacement.
 */
package oracle.dbtools.raptor.metrics.generation;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.util.Pair;

import oracle.dbtools.raptor.metrics.panel.Context;
import oracle.dbtools.raptor.metrics.panel.Namespace;

class GenerationSettings
{
	private final Context context;
	private final Namespace attributes;
	private final List<Pair<Character,String>> escapesList;
	
	GenerationSettings( Context context, Namespace attributes, String escapesStr )
	{
		this.context = context;
		this.attributes = attributes;
		
		if( escapesStr != null )
		{
			escapesList = new ArrayList<>();
			

			final StringTokenizer tokenizer = new StringTokenizer( escapesStr, " " );
			final int n = tokenizer.countTokens();
			// Only complete pairs are used: 'a b c' gives three tokens and one pair (a, b), and c
			// is dropped after the warning.
			final int m = n / 2;
			
			if( n != 2 * m )
			{
				Logger.getLogger( getClass().getName() ).log( Level.WARNING, "an odd number of substitution components specified: ''{0}", escapesStr );
			}
			
			for( int i = 0; i < m; i++ )
			{
				final String key = tokenizer.nextToken();
				
				if( key.length() > 1 )
				{
					Logger.getLogger( getClass().getName() ).log( Level.WARNING, "escapes key should be a single character: ''{0}", key );
				}
				
				final String replacement = tokenizer.nextToken();
				
				// A longer key contributes only its first character; StringTokenizer never returns
				// empty tokens, so charAt(0) exists.
				escapesList.add( new Pair<>( key.charAt( 0 ), replacement ) );
			}
		}
		else
		{
			escapesList = null;
		}
	}
	
	Context getContext()
	{
		return context;
	}
	
	Namespace getAttributes()
	{
		return attributes;
	}
	
	/**
	 * Each character is checked against the pairs in order and the first match's replacement is
	 * written. Replacements are not scanned again, so with (';', 'X') the text 'a;b' becomes
	 * 'aXb'. Without an escapes string the text is returned unchanged.
	 */
	String processEscapes( String s )
	{
		if( escapesList == null )
		{
			return s;
		}
		else
		{
			final StringBuilder sb = new StringBuilder();
			final int n = s.length();
			
			for( int i = 0; i < n; i++ )
			{
				boolean localProcessed = false;
				char ch = s.charAt( i );
				
				for( Pair<Character,String> pair : escapesList )
				{
					if( ch == pair.getKey() )
					{
						sb.append( pair.getValue() );
						localProcessed = true;
						
						break;
					}
				}
				
				if( !localProcessed )
				{
					sb.append( ch );
				}
			}
			
			return sb.toString();
		}
	}
}
