/*
 * Turns a flat filter text such as "a: v1, b: v2" into a MongoDB query object. The constructor
 * splits it into Criterion entries, and getQuery combines them into one filter.
 */
package oracle.dbtools.thirdparty.mongodb.jdbc;

import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;

import java.util.ArrayList;
import java.util.List;

public class Criteria {

    private String _criteriaStr = null;
    ArrayList<Criterion> _criteria = new ArrayList<Criterion>();

    public Criteria(String criteria) {
        String c = criteria.trim();
        if (c.startsWith("{")){
            c = c.substring(1, c.length());
        }
        _criteriaStr = c;
        // Each comma-separated piece becomes one Criterion, so "{a: x, b: y" gives two entries;
        // the colon inside each piece is what Criterion splits on.
        String[] criteria1 = c.split(",");
        for (String one : criteria1){
            _criteria.add(new Criterion(one));
        }
    }

    public DBObject getQuery(){
        BasicDBObject whereQuery = new BasicDBObject();
        // With one entry the filter is {key: value}; with two it is {$and: [{k1: v1}, {k2: v2}]}.
        if (_criteria.size() == 1){
            whereQuery.put(_criteria.get(0).getKey(), _criteria.get(0).getValue());
        } else {
            List<BasicDBObject> obj = new ArrayList<BasicDBObject>();
            for (Criterion criterion : _criteria){
                obj.add(new BasicDBObject(criterion.getKey(), criterion.getValue()));
            }
            whereQuery.put("$and", obj);
        }
        return whereQuery;
    }

}
