/*
 * Display labels for the Hadoop data formats, held in static fields a caller can reassign.
 */
package oracle.dbtools.raptor.hadoop.core;

public class HadoopStrings {
    public static String DATA_PUMP = "Data Pump";
    public static String TEXT = "Textfile";
    public static String PARQUET = "Parquet";
    public static String ORC = "ORC";
}
