/*
 * Holds refresh intervals, look-back windows and SQL text for the performance monitor. The
 * COMPARE_ queries and ELEMENT_METRIC_QUERY each return an element id, a value and a collection
 * time from history views, ordered by element then time, and carry :ELEMENTS: and :TIME: text
 * tokens that the caller replaces. RATE_QUERY is a PL/SQL block that fills bound arrays with the
 * latest statement-count samples per element.
 */
package oracle.dbtools.raptor.timesten.performancemonitor;

public class PerformanceConstants {
    /**
     * Negative, so it cannot be confused with any of the positive millisecond intervals defined
     * here.
     */
    public static final int MANUAL = -1;
    
    /**
     * 30 s is 30,000 ms; the 1-minute and 5-minute values below are 60,000 and 300,000 ms.
     */
    public static final int _30_SEC_MILIS = 1000 * 30; //tasks use millis
    public static final int _1_MIN_MILIS = 1000 * 60; //tasks use millis
    public static final int _5_MIN_MILIS = _1_MIN_MILIS * 5; //tasks use millis
    
    
    /*WHERE clause values as constants*/
    public static final String _15_MIN = "(1/96)";
    /**
     * Fractions of a day for Oracle date arithmetic, meant for :TIME:, so SYSDATE - :TIME: reaches
     * back 15 minutes (1/96), 30 minutes (1/48), 1 hour (1/24) or 2 hours (1/12).
     */
    public static final String _30_MIN = "(1/48)";
    public static final String _1_HOUR = "(1/24)";
    public static final String _2_HOURS = "(1/12)";
    
    public static final String SQL_DEV_COMMENT = "!!!!! SQL Developer Performance Monitor Query !!!!!";
    /**
     * Wraps the marker text in a SQL block comment; each query here places it right after SELECT,
     * so the text travels with every statement sent.
     */
    public static final String SQL_WRAP = "/* " + SQL_DEV_COMMENT + " */" ;
    
    /**
     * :ELEMENTS: and :TIME: are plain text, not JDBC bind markers, so they must be replaced before
     * execution, for example with a comma list of element ids and one of the fraction strings
     * above.
     */
    public static final String COMPARE_CPU_USAGE_QUERY = "SELECT " + SQL_WRAP  + "  ELEMENTID, CPU_UTIL, COLLECTED_AT from SYS.GV$TTSTATS_CPU_HIST where ELEMENTID IN (:ELEMENTS:) and collected_at >SYSDATE - :TIME:   ORDER BY ELEMENTID , COLLECTED_AT ;";
    
    /**
     * Same shape as the checkpoint query below; the two differ only in the TT_FILE_TYPE list they
     * accept.
     */
    public static final String COMPARE_TXT_LOG = "select "+ SQL_WRAP + " ELEMENTID, percent_used,  COLLECTED_AT from SYS.GV$TTSTATS_DISK_HIST where COLLECTED_AT > SYSDATE - :TIME: AND TT_FILE_TYPE in (2,3) and  ELEMENTID IN (:ELEMENTS:)  ORDER BY ELEMENTID , COLLECTED_AT ";
    
    public static final String COMPARE_CHECKPOINT = "select "+ SQL_WRAP +" ELEMENTID, percent_used,  COLLECTED_AT from SYS.GV$TTSTATS_DISK_HIST where COLLECTED_AT > SYSDATE - :TIME: AND TT_FILE_TYPE in (1,3)" +
        "and  ELEMENTID IN (:ELEMENTS:)  ORDER BY ELEMENTID , COLLECTED_AT ";
    
    /**
     * Reads TX_MB_RATE; the received-rate query below reads RX_MB_RATE from the same view with the
     * same filters.
     */
    public static final String COMPARE_TRANSMISSION_RATE = "select " + SQL_WRAP +" ELEMENTID , TX_MB_RATE, COLLECTED_AT from sys.GV$TTSTATS_NETWORK_HIST  where COLLECTED_AT  > SYSDATE - :TIME:  and  ELEMENTID IN (:ELEMENTS:)  ORDER BY ELEMENTID , COLLECTED_AT ";
    
    public static final String COMPARE_RECEIVED_RATE = "select "+ SQL_WRAP + " ELEMENTID , RX_MB_RATE,  COLLECTED_AT from sys.GV$TTSTATS_NETWORK_HIST  where COLLECTED_AT  > SYSDATE - :TIME: "+ 
        " and  ELEMENTID IN (:ELEMENTS:)  ORDER BY ELEMENTID , COLLECTED_AT ";
    
    /**
     * Self-joins the generic history view: row N is the perm in-use size and row D the perm
     * allocated size for the same element and timestamp, and the percentage is
     * INUSE*100/ALLOCATED, e.g. 250 in use of 1000 allocated gives 25.
     */
    public static final String COMPARE_PERMSPACE_USAGE = "SELECT " + SQL_WRAP + " V1.EID ELEMENTID, (V1.INUSE * 100/V1.ALLOCATED) PERM_PERCENT, V1.TIME_STATION COLLECTED_AT "  +
        " FROM (SELECT N.ELEMENTID EID, N.INT_VALUE INUSE, D.INT_VALUE ALLOCATED, N.COLLECTED_AT TIME_STATION FROM GV$TTSTATS_GENERIC_HIST N, GV$TTSTATS_GENERIC_HIST D " +
        " WHERE N.NAME1 = 'perm' AND N.NAME2 = 'in use' and N.NAME3 = 'size' AND D.NAME1 = 'perm' AND D.name2 = 'allocated' AND D.name3 = 'size' AND N.COLLECTED_AT = D.COLLECTED_AT AND N.ELEMENTID = D.ELEMENTID) V1" +
        " WHERE V1.TIME_STATION  > SYSDATE - :TIME: AND V1.EID IN (:ELEMENTS:) ORDER BY  ELEMENTID, COLLECTED_AT;";

    
    
    
    
    /**
     * Identical to the perm query except that both joined rows match NAME1 = 'temp'.
     */
    public static final String COMPARE_TEMPSPACE_USAGE = "SELECT " + SQL_WRAP + " V1.EID ELEMENTID, (V1.INUSE * 100/V1.ALLOCATED) TEMP_PERCENT, V1.TIME_STATION COLLECTED_AT "  +
                                                    " FROM (SELECT N.ELEMENTID EID, N.INT_VALUE INUSE, D.INT_VALUE ALLOCATED, N.COLLECTED_AT TIME_STATION FROM GV$TTSTATS_GENERIC_HIST N, GV$TTSTATS_GENERIC_HIST D " +
                                                    " WHERE N.NAME1 = 'temp' AND N.NAME2 = 'in use' and N.NAME3 = 'size' AND D.NAME1 = 'temp' AND D.name2 = 'allocated' AND D.name3 = 'size' AND N.COLLECTED_AT = D.COLLECTED_AT AND N.ELEMENTID = D.ELEMENTID) V1" +
                                                    " WHERE V1.TIME_STATION  > SYSDATE - :TIME: AND V1.EID IN (:ELEMENTS:) ORDER BY  ELEMENTID, COLLECTED_AT;";
    
    /**
     * 3 minutes is 180,000 ms.
     */
    public static final int _3_MIN_MILIS = 1000 * 60 * 3;
    
    /**
     * :METRIC_NAME: sits inside quotes, so whatever replaces it is compared as a string literal
     * against the trimmed METRIC_NAME.
     */
    public static final String ELEMENT_METRIC_QUERY = "SELECT " + SQL_WRAP + " elementid ,metric_value, collected_at from SYS.GV$TTSTATS_ELEMENT_METRICS " +
            "  where ElementId in (:ELEMENTS:) AND  trim(METRIC_NAME) =  ':METRIC_NAME:' AND  COLLECTED_AT  > SYSDATE - :TIME:  ORDER BY ELEMENTID , COLLECTED_AT";
    
    /**
     * For each distinct mapped element id and each of the selects, updates, deletes and inserts
     * counters, copies the two newest rows (COLLECTED_AT descending, stopping when counter reaches
     * 2) into the matching bound array as name,value,time,elementid strings. Array positions keep
     * rising across elements, so with three elements that each have two or more rows every array
     * ends with six entries, newest first within each pair; an element with fewer rows adds fewer
     * entries.
     */
    public static String RATE_QUERY = "declare \n"+
    "cursor elementIdC is select distinct(mappedelementid) from sys.GV$DISTRIBUTION_CURRENT; \n"+
    "elementidI integer; \n"+
    "selectPos integer:=1; \n"+
    "insertPos integer:=1; \n"+
    "updatePos integer:=1; \n"+
    "deletePos integer:=1; \n"+
    "counter integer :=0; \n"+
    "begin \n" +
    "OPEN elementIdC;\n"+
    "LOOP \n"+
       "FETCH elementIdC INTO elementidI; \n"+
       "EXIT WHEN elementIdC%NOTFOUND; \n"+
       "counter:=0; \n"+
       "FOR rateRecord IN (SELECT   trim( METRIC_NAME) METRIC_NAME, METRIC_VALUE, COLLECTED_AT, ELEMENTID FROM GV$TTSTATS_ELEMENT_METRICS \n"+ 
       "WHERE  trim( METRIC_NAME) ='stmt.executes.selects' AND ELEMENTID =elementIdI  order by COLLECTED_AT desc ) \n"+
       "LOOP \n"+       
          ":selectArray(selectPos) := (rateRecord.METRIC_NAME || ','||rateRecord.METRIC_VALUE||','||rateRecord.COLLECTED_AT||','||rateRecord.ELEMENTID); \n"+
           "selectPos:=selectPos+1; \n"+
           "counter:=counter+1; \n"+   
          "exit When counter =2; \n"+
       "END LOOP; \n"+
       "counter:=0; \n"+  
       "FOR rateRecord IN (SELECT   trim( METRIC_NAME) METRIC_NAME, METRIC_VALUE, COLLECTED_AT, ELEMENTID FROM GV$TTSTATS_ELEMENT_METRICS \n"+ 
          "WHERE  trim( METRIC_NAME) ='stmt.executes.updates' AND ELEMENTID =elementIdI order by COLLECTED_AT desc ) \n"+
          "LOOP \n"+       
         ":updateArray(updatePos) := (rateRecord.METRIC_NAME || ','||rateRecord.METRIC_VALUE||','||rateRecord.COLLECTED_AT||','||rateRecord.ELEMENTID); \n"+
          "updatePos:=updatePos+1; \n"+
          "counter:=counter+1; \n"+   
          "exit When counter =2; \n"+
          "END LOOP; \n"+
       "counter:=0; \n"+  
       "FOR rateRecord IN (SELECT   trim( METRIC_NAME) METRIC_NAME, METRIC_VALUE, COLLECTED_AT, ELEMENTID FROM GV$TTSTATS_ELEMENT_METRICS \n"+ 
          "WHERE  trim( METRIC_NAME) ='stmt.executes.deletes' AND ELEMENTID =elementIdI order by COLLECTED_AT desc ) \n"+
          "LOOP \n"+       
             ":deleteArray(deletePos) := (rateRecord.METRIC_NAME || ','||rateRecord.METRIC_VALUE||','||rateRecord.COLLECTED_AT||','||rateRecord.ELEMENTID); \n"+
            "deletePos:=deletePos+1; \n"+
            "counter:=counter+1; \n"+   
            "exit When counter =2; \n"+
          "END LOOP; \n"+
       "counter:=0; \n"+  
       "FOR rateRecord IN (SELECT   trim( METRIC_NAME) METRIC_NAME, METRIC_VALUE, COLLECTED_AT, ELEMENTID FROM GV$TTSTATS_ELEMENT_METRICS \n"+ 
          "WHERE  trim( METRIC_NAME) ='stmt.executes.inserts' AND ELEMENTID =elementIdI order by COLLECTED_AT desc ) \n"+
          "LOOP \n"+       
             ":insertArray(insertPos) := (rateRecord.METRIC_NAME || ','||rateRecord.METRIC_VALUE||','||rateRecord.COLLECTED_AT||','||rateRecord.ELEMENTID); \n"+
            "insertPos:=insertPos+1; \n"+
            "counter:=counter+1; \n"+   
            "exit When counter =2; \n"+
          "END LOOP; \n"+
       "END LOOP;\n"+
        " CLOSE elementIdC;\n"+
    " end;\n";
    
    public enum PerformanceChartTypes{
        CPU_CHART,
        PERM_SPACE_USAGE_CHART,
        TEMP_SPACE_USAGE_CHART,
        CHECK_POINT_CHART,
        TRANSACCION_LOG_CHART,
        TRANSMISSION_RATE_CHART,
        RECEPTION_RATE_CHART
    }
}
