/*
 * Snapshots option values from a parsed command into three typed maps keyed by option id, so
 * callers can read and override them without going back to the parser. The constructor probes a
 * fixed set of migrate-advisor option ids. It copies each one that is present and non-null into
 * the list, string or boolean map, according to its kind. After construction the public getters
 * read only those maps, and the setters overwrite entries, so a value set later replaces whatever
 * the command supplied. Integer options are held as strings and converted on read.
 */
package oracle.dbtools.common;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.commands.MigrateAdvisorOptions;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Id;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;

public class CpatOptionValues {

    /**
     * Source of raw values, read only by the private helpers, and those helpers are called only
     * from the constructor.
     */
    private ParsedCommand _parsedCommand;
    /**
     * Each typed getter looks only in its own map, so an option stored as a string is invisible to
     * getOptionStringList or getOptionBoolean.
     */
    private HashMap<Id, List<String>> _commandOptionsStringList = new HashMap<Id, List<String>>(Map.of());
    private HashMap<Id, String> _commandOptionsString = new HashMap<Id, String>(Map.of());
    private HashMap<Id, Boolean> _commandOptionsBoolean = new HashMap<Id, Boolean>(Map.of());

    public CpatOptionValues( ParsedCommand parsedCommand ) {
        _parsedCommand = parsedCommand;

        // An option is copied only when it is present with a non-null value. An absent option
        // leaves no key, which the getters report as null for lists, strings and integers, and as
        // false for booleans.
        if ( optionHasNonNullValue( MigrateAdvisorOptions.Symbol.MIGRATIONMETHOD ) )
            _commandOptionsStringList.put( MigrateAdvisorOptions.Symbol.MIGRATIONMETHOD, getOptionValueStringList( MigrateAdvisorOptions.Symbol.MIGRATIONMETHOD ) );

        if ( optionHasNonNullValue( MigrateAdvisorOptions.Symbol.REPORTFORMAT ) )
            _commandOptionsStringList.put( MigrateAdvisorOptions.Symbol.REPORTFORMAT, getOptionValueStringList( MigrateAdvisorOptions.Symbol.REPORTFORMAT ) );

        if ( optionHasNonNullValue( MigrateAdvisorOptions.Symbol.SCHEMAS ) )
            _commandOptionsStringList.put( MigrateAdvisorOptions.Symbol.SCHEMAS, getOptionValueStringList( MigrateAdvisorOptions.Symbol.SCHEMAS ) );

        if ( optionHasNonNullValue( MigrateAdvisorOptions.Symbol.EXCLUDESCHEMAS ) )
            _commandOptionsStringList.put( MigrateAdvisorOptions.Symbol.EXCLUDESCHEMAS, getOptionValueStringList( MigrateAdvisorOptions.Symbol.EXCLUDESCHEMAS ) );

        if ( optionHasNonNullValue( MigrateAdvisorOptions.Symbol.TARGETTYPE ) )
            _commandOptionsString.put( MigrateAdvisorOptions.Symbol.TARGETTYPE, getOptionValueString( MigrateAdvisorOptions.Symbol.TARGETTYPE ) );

        if ( optionHasNonNullValue( MigrateAdvisorOptions.Symbol.ANALYSISPROPS ) )
            _commandOptionsString.put( MigrateAdvisorOptions.Symbol.ANALYSISPROPS, getOptionValueString( MigrateAdvisorOptions.Symbol.ANALYSISPROPS ) );

        // The two limits are stored as text; getOptionInteger parses them when read.
        if ( optionHasNonNullValue( MigrateAdvisorOptions.Symbol.MAXRELEVANTOBJECTS ) )
            _commandOptionsString.put( MigrateAdvisorOptions.Symbol.MAXRELEVANTOBJECTS, getOptionValueString( MigrateAdvisorOptions.Symbol.MAXRELEVANTOBJECTS ) );

        if ( optionHasNonNullValue( MigrateAdvisorOptions.Symbol.MAXTEXTDATAROWS ) ) 
            _commandOptionsString.put( MigrateAdvisorOptions.Symbol.MAXTEXTDATAROWS, getOptionValueString( MigrateAdvisorOptions.Symbol.MAXTEXTDATAROWS ) );

        if ( optionHasNonNullValue( MigrateAdvisorOptions.Symbol.OUTDIR ) )
            _commandOptionsString.put( MigrateAdvisorOptions.Symbol.OUTDIR, getOptionValueString( MigrateAdvisorOptions.Symbol.OUTDIR ) );

        if ( optionHasNonNullValue( MigrateAdvisorOptions.Symbol.OUTFILEPREFIX ) )
            _commandOptionsString.put( MigrateAdvisorOptions.Symbol.OUTFILEPREFIX, getOptionValueString( MigrateAdvisorOptions.Symbol.OUTFILEPREFIX ) );

        if ( optionHasNonNullValue( MigrateAdvisorOptions.Symbol.FULL ) ) 
            _commandOptionsBoolean.put( MigrateAdvisorOptions.Symbol.FULL, getOptionValueBoolean( MigrateAdvisorOptions.Symbol.FULL ));

        if ( optionHasNonNullValue( MigrateAdvisorOptions.Symbol.SQLTEXT ) )
            _commandOptionsBoolean.put( MigrateAdvisorOptions.Symbol.SQLTEXT, getOptionValueBoolean( MigrateAdvisorOptions.Symbol.SQLTEXT ) );

        if ( optionHasNonNullValue( MigrateAdvisorOptions.Symbol.VERBOSE ) )
            _commandOptionsBoolean.put( MigrateAdvisorOptions.Symbol.VERBOSE, getOptionValueBoolean( MigrateAdvisorOptions.Symbol.VERBOSE ) );
    }

    private List<String> getOptionValueStringList( Id optionId ) {
        return _parsedCommand.<List<String>>getOptionValue( optionId );
    }

    /**
     * Returns null when the command gave no value and nothing was set since.
     */
    public List<String> getOptionStringList( Id optionId ) {
        return _commandOptionsStringList.get( optionId );
    }

    public void setOptionStringList( Id optionId, List<String> value ) {
        _commandOptionsStringList.put( optionId, value );
    }


    /**
     * An id the parsed command rejects with IllegalArgumentException counts as absent rather than
     * aborting construction.
     */
    private boolean optionHasNonNullValue( Id optionId ) {

        try {
            if ( getOption( optionId ) != null )
                return true;
            else
                return false;
        } catch ( IllegalArgumentException e ) {
            return false;
        }
    }

    /**
     * Generic lookup used only for the null test, so its result type never matters.
     */
    private <T> T getOption( Id optionId ) {
        return _parsedCommand.<T>getOptionValue( optionId );
    }


    private String getOptionValueString( Id optionId ) {
        return _parsedCommand.<String>getOptionValue( optionId );
    }

    public String getOptionString( Id optionId ) {
        return _commandOptionsString.get( optionId );
    }

    public void setOptionString( Id optionId, String value ) {
        _commandOptionsString.put( optionId, value );
    }

    /**
     * Parses the stored text, so "500" gives 500. A missing entry gives null, and text that is not
     * a decimal integer makes Integer.parseInt throw NumberFormatException.
     */
    public Integer getOptionInteger( Id optionId ) {
        String value = _commandOptionsString.get( optionId );
        if ( value == null )
            return null;
        else
            return Integer.parseInt( value );
    }

    /**
     * Stores decimal text so getOptionInteger can read it back; value must be non-null because
     * toString is called on it.
     */
    public void setOptionInteger( Id optionId, Integer value ) {
        _commandOptionsString.put( optionId, value.toString() );
    }

    private Boolean getOptionValueBoolean( Id optionId ) {
        return _parsedCommand.<Boolean>getOptionValue( optionId );
    }

    /**
     * Never returns null: a missing or null entry reads as false, so setting an option to null
     * behaves like not setting it.
     */
    public Boolean getOptionBoolean( Id optionId ) {
        Boolean value = _commandOptionsBoolean.get( optionId );
        if ( value != null )
            return value;
        else
            return false;
    }

    public void setOptionBoolean( Id optionId, Boolean value ) {
        _commandOptionsBoolean.put( optionId, value );
    }
}
