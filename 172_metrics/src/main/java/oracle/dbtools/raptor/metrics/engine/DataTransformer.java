package oracle.dbtools.raptor.metrics.engine;

/**
 * Turns one DataMap into another, given context about the data such as its version string.
 */
public interface DataTransformer {

// --------------------------------------------------------------------------------------------
// Transforming and Context
// --------------------------------------------------------------------------------------------

  // Describes the context of the transformed data.

  interface Context {

// --------------------------------------------------------------------------------------------
// Interface methods
// --------------------------------------------------------------------------------------------

// Returns the version of the data
    String getVersionString();
    
  }

// --------------------------------------------------------------------------------------------
// Interface methods
// --------------------------------------------------------------------------------------------

  // Transforms the passed in data map and returns the resulting data map.
  
  DataMap transform(DataMap map, Context context);
  
}
