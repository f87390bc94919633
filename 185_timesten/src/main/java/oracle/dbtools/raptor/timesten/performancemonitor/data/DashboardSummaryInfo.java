/*
 * Collects the samples of one dashboard chart, each an element id with a value and an optional
 * timestamp, and derives summary statistics from them. Callers add samples with addInformation and
 * then run calculateInformation. That method finds the minimum, the maximum and their positions,
 * the mean, the population variance and standard deviation, and whether any sample lies beyond one
 * standard deviation of the mean. The getters return the results of the last run, so they are
 * stale after new samples are added until it runs again. Title, units, chart type, connection and
 * collection time are carried alongside and take no part in the calculation.
 */
package oracle.dbtools.raptor.timesten.performancemonitor.data;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;

import oracle.dbtools.raptor.timesten.performancemonitor.PerformanceConstants;

public class DashboardSummaryInfo {

    private double average;
    private int elementCount;
    private double standardDeviation;
    private double variance;
    private double min;
    private double max;

    public Connection getConnection() {
        return connection;
    }

    public void setConnection(Connection connection) {
        this.connection = connection;
    }

    public int getMinElementPosition() {
        return minElementPosition;
    }

    public int getMaxElementPosition() {
        return maxElementPosition;
    }

    /**
     * One sample; collected stays null when it is built without a time. As a non-static inner
     * class, each instance keeps a reference to its enclosing summary.
     */
    public class DashboadInfo {
        
        private Integer elementId;
        private double value;
        private Timestamp collected;
        public DashboadInfo (Integer elementId, double value) {
            this.elementId = elementId;
            this.value = value;
        }
        public DashboadInfo (Integer elementId, double value,Timestamp time) {
            this (elementId,value);
            collected = time;
        }

        public Integer getElementId() {
            return elementId;
        }
        public double getValue() {
            return value;
        }
        
        public Timestamp getCollected() {
            return collected;
        }
    }
    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Samples in insertion order; the min and max positions are indexes into this list. getInfo
     * returns this same list, so changes made through it alter the next calculation.
     */
    private ArrayList<DashboadInfo> info = new ArrayList<DashboadInfo>();
    private Timestamp collectionTime;
    private String units;
    private PerformanceConstants.PerformanceChartTypes graphType;
    private Connection connection;
    private int minElementPosition;
    private int maxElementPosition;
    private boolean outOfRange;
    private String title;
    public DashboardSummaryInfo() {
    }
    public void setUnits (String units) {
        this.units = units;
    }
    public String getUnits() {
        return units;
    }
    
    /**
     * Sets the value returned by getCollectionTime.
     */
    public void setCollectiminElementPositiononTime(Timestamp collectionTime) {
        this.collectionTime = collectionTime;
    }
    public Timestamp getCollectionTime() {
        return collectionTime;
    }
    public void addInformation (Integer elementId, double value) {
        info.add(new DashboadInfo(elementId, value));
    }
    public void addInformation (Integer elementId, double value, Timestamp time) {
        info.add(new DashboadInfo(elementId, value, time));
    }
    /**
     * Does nothing on an empty list, so every statistic keeps its previous value, or zero before
     * the first run. outOfRange is cleared and recomputed on every run that has values.
     */
    public void calculateInformation() {
        if (( info != null) && (info.size() > 0)) {
            // Seeded with the extremes so the first sample becomes both min and max; the negated
            // MAX_VALUE is used because Double.MIN_VALUE is the smallest positive double, not the
            // most negative one.
            min= Double.MAX_VALUE;
            max = -Double.MAX_VALUE;
            elementCount = info.size();
            average = 0;
            int i = 0;
            for (DashboadInfo d: info) {
                // Strict comparisons keep the earliest position on ties: for values 3, 1, 1,
                // minElementPosition is 1.
                if (d.value < min)  {
                    min = d.value;
                    minElementPosition = i;
                }
                if (d.value > max) {
                    max = d.value;
                    maxElementPosition = i;
                }
                average = average + d.value;
                i++;
            }
            average = average / (double) elementCount;
            variance = 0;
            for (DashboadInfo d: info) {
                variance = variance + ((d.value - average) * (d.value - average));
            }
            // Divides by the count, not the count minus one, which gives the population variance:
            // for 2, 4, 6 the mean is 4, the variance is 8/3 (about 2.667) and the standard
            // deviation is about 1.633.
            variance = variance / (double) elementCount;
            standardDeviation = Math.sqrt(variance);
            // elements outside one standard deviation of the average are out of range
            double lowerLimit = average - standardDeviation;
            double upperLimit = average + standardDeviation;
            outOfRange = false;
            for (DashboadInfo d: info) {
                // The bounds are exclusive: with limits 2.367 and 5.633, the samples 2 and 6 set
                // outOfRange. When all values are equal the deviation is zero, so no sample counts
                // as out of range.
                if ((d.value < lowerLimit) || (d.value > upperLimit)) {
                    outOfRange = true;
                    break;
                }
            }
        }
    }
    public boolean areOutOfRangeElements () {
        return outOfRange;
    }

    public int getElementCount() {
        return elementCount;
    }

    public double getStandardDeviation() {
        return standardDeviation;
    }

    public double getAverage() {
        return average;
    }

    public double getVariance() {
        return variance;
    }

    public double getMax() {
        return max;
    }

    public double getMin() {
        return min;
    }

    public ArrayList<DashboadInfo> getInfo() {
        return info;
    }

    public PerformanceConstants.PerformanceChartTypes getGraphType() {
        return graphType;
    }

    public void setGraphType(PerformanceConstants.PerformanceChartTypes graphType) {
        this.graphType = graphType;
    }

}
