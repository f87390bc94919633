package oracle.dbtools.raptor.newscriptrunner.util.transformer;

import oracle.dbtools.raptor.newscriptrunner.util.service.Environment;

/**
 * An interface to transform one type into another during parsing.  It is used to implement switching
 * between raw data passed from the scanner and the type declared in the grammar e.g. String to Integer.
 *
 */
public interface Transformer<R, T>
{
    /**
     * Transform the raw data into the desired type.
     *
     * @param rawValue The raw data from the scanner, parser etc.
     * @param context A context describing the state of the transformer.
     * @param environment The environment (e.g. Locale) to be used to help transform the data and in any messages.
     * @return The object of the desired type.
     */
    public T transform(R rawValue, TransformContext context, Environment environment );

    /**
     * How the raw data is written, as shown in messages and help (for instance "on|off"); null
     * when the transformer does not say.
     */
    default String getFormat(java.util.Locale locale)
    {
        return null;
    }
}
