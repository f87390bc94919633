/*
 * Wraps the "usage-data" child of a given hash structure and keeps recorded activities in its
 * "activities" list, which is created on first access. maxActivities turns true only once the list
 * holds more than 50 entries, so at 51. clearActivityList removes the whole list, so the next add
 * starts a fresh one.
 */
package oracle.dbtools.raptor.usages;

import oracle.javatools.data.HashStructure;
import oracle.javatools.data.HashStructureAdapter;
import oracle.javatools.data.ListStructure;

/**
 * Holds the list of recorded user activities.
 */
class UserActivities extends HashStructureAdapter
{
    private static final String DATA_KEY = "usage-data";
    private static final String ACTIVITIES_KEY = "activities";
    private static final int MAX_ACTIVITIES = 50;

    private UserActivities(HashStructure hs)
    {
        super(hs);
    }

    static UserActivities getInstance(HashStructure hs){
        return new UserActivities(hs.getOrCreateHashStructure(DATA_KEY));
    }

    void addActivity(final HashStructure activity){
        getActivitesList().add(activity);
    }

    boolean maxActivities(){
        return getActivitesList().size() > MAX_ACTIVITIES;
    }

    void clearActivityList(){
        _hash.remove(ACTIVITIES_KEY);
    }

    private ListStructure getActivitesList(){
        return _hash.getOrCreateListStructure(ACTIVITIES_KEY);
    }
}
