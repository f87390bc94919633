/*
 * Ranks DbObj nodes of a dependency graph so that each object comes after everything that reaches
 * it. Links are registered through a getInstance factory, which numbers the objects densely.
 * order() then either uses distances supplied up front, or builds the adjacency rows and runs tc()
 * to fill the distance table. It grades each object by its largest incoming distance and returns
 * the objects by ascending grade. The index maps, adjacencyMatrix and distance are shared state,
 * and tc() depends on objectNames, which order() fills first.
 */
package oracle.dbtools.extension.project.commands.export;

import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import oracle.arbori.util.Pair;

/*
 * Orders objects by their dependency depth.
 *
 * The links form a directed graph. A Floyd-Warshall style pass over the
 * adjacency matrix records, for every reachable pair (i, j), the longest
 * known path length from i to j. Each object is then graded with the maximum
 * distance by which it can be reached, and objects are returned grouped and
 * sorted by that grade.
 */


public class TransitiveClosure {
			
	/**
	 * Kept in the order added, duplicates included; order() gives each link's source a starting
	 * grade of 0.
	 */
	private Collection<Pair<DbObj, DbObj>> links = new LinkedList<Pair<DbObj,DbObj>>();	
	/**
	 * Inverse of objectIndices, filled by initObjectNames: slot n holds the object numbered n.
	 */
	private DbObj[] objectNames;
	private Map<DbObj, Integer> objectIndices = new HashMap<DbObj, Integer>();
	/**
	 * Sparse rows keyed by source index, where a present entry always holds 1. The distance rows
	 * work the same way, and a missing entry there means no known path, which getDistance reports
	 * as Integer.MAX_VALUE.
	 */
	Map<Integer, Map<Integer, Integer>> adjacencyMatrix = new TreeMap<Integer, Map<Integer, Integer>>();
	Map<Integer, Map<Integer, Integer>> distance = new TreeMap<Integer, Map<Integer, Integer>>();

	
	public static TransitiveClosure getInstance(Collection<Pair<DbObj, DbObj>> links) throws SQLException {
		TransitiveClosure r = new TransitiveClosure();
		for (Pair<DbObj, DbObj> link : links) {
			r.addLink(link);
		}
		return r;
	}
	
	/**
	 * Each supplied distance is stored as given, so a non-empty map makes order() skip tc().
	 * addLink runs first so both endpoints already have indices for the lookups.
	 */
	public static TransitiveClosure getInstance(Map<Pair<DbObj, DbObj>, Integer> distances) throws SQLException {
		TransitiveClosure r = new TransitiveClosure();
		for (Pair<DbObj, DbObj> link : distances.keySet()) {
			r.addLink(link);
			int from = r.objectIndices.get(link.first());
			int to = r.objectIndices.get(link.second());
			r.setDistance(from, to, distances.get(link));
		}
		return r;
	}

	void setDistance(int i, int j, int d) {
		Map<Integer, Integer> row = distance.get(i);
		if (row == null) {
			row = new TreeMap<Integer, Integer>();
			distance.put(i, row);
		}
		row.put(j, d);
	}

	int getDistance(int i, int j) {
		Map<Integer, Integer> row = distance.get(i);
		if (row == null) {
			return Integer.MAX_VALUE;
		}
		Integer ret = row.get(j);
		if (ret == null) return Integer.MAX_VALUE;
		return ret;
	}


	
	
	boolean debug = false;
	

	/**
	 * Indices are handed out in first-seen order as 0, 1, 2 and so on, so they stay dense and
	 * match the slots of objectNames.
	 */
	private void addLink(Pair<DbObj, DbObj> link) {
		links.add(link);
		if (!objectIndices.containsKey(link.first())) {
			objectIndices.put(link.first(), objectIndices.size());
		}
		if (!objectIndices.containsKey(link.second())) {
			objectIndices.put(link.second(), objectIndices.size());
		}
	}

	public void initAdjMatrix() {
		// init adjacencyMatrix;
		for (Pair<DbObj,DbObj> link : links) {
			int i = objectIndices.get(link.first());
			Map<Integer, Integer> row = adjacencyMatrix.get(i);
			if (row == null) {
				row = new TreeMap<Integer, Integer>();
				adjacencyMatrix.put(i, row);
			}
			row.put(objectIndices.get(link.second()), 1);
		}
	}
	
	private void initObjectNames() {
		// init objectNames
		objectNames =  new DbObj[objectIndices.size()];
		for (DbObj key : objectIndices.keySet()) {
			objectNames[objectIndices.get(key)] = key;
		}
	}

	public void tc() {
		// Initialization
		for (int i = 0; i < objectNames.length; i++) {
			setDistance(i, i, 0);
		}
		
		// Each direct link starts at distance 1, which replaces the 0 only for a self-link.
		for (int i : adjacencyMatrix.keySet()) {
			for (int j : adjacencyMatrix.get(i).keySet()) {
				setDistance(i, j, 1);
			}
		}

		// Transitivity
		for (int k = 0; k < objectNames.length; k++) {
			Map<Integer, Integer> kRow = distance.get(k);
			if (kRow == null) continue;
			for (int i = 0; i < objectNames.length; i++) {
				int ik = getDistance(i, k);
				if (ik == Integer.MAX_VALUE) continue;
				for (int j : kRow.keySet()) {
					int kj = getDistance(k, j);
					if (kj == Integer.MAX_VALUE) continue;
					int dist = getDistance(i, j);
					int sum = ik + kj;
					if (dist != Integer.MAX_VALUE) {
						sum = Math.max(dist, sum);
					}
					setDistance(i, j, sum);
				}
			}
		}
	}
	
	public List<DbObj> order() {
		initObjectNames();
		// An instance built from a distance map already has rows, so only link-based instances
		// compute them here.
		if (distance.keySet().size() == 0) {
			initAdjMatrix();
			tc();
		}
		
		// Link sources start at grade 0, so an object with no recorded incoming path still gets a
		// grade.
		Map<DbObj, Integer> maxGrades = new TreeMap<DbObj, Integer>();	
		for (Pair<DbObj, DbObj> o : links) {
			maxGrades.put(o.first(), 0);
		}
		
		// Each object's grade becomes the largest distance at which any object, itself included,
		// reaches it; in the A->B->C example A, B and C get 0, 1 and 2.
		for (int i = 0; i < objectNames.length; i++) {
			for (int j = 0; j < objectNames.length; j++) {
				int dist = getDistance(i, j);
				if (dist < Integer.MAX_VALUE) {
					DbObj from = objectNames[i];
					DbObj to = objectNames[j];
					if (dist != 0) {
						if (debug)
						System.out.println(from + "-->" + to + "  " + dist);
					}
					Integer tmp = maxGrades.get(to);
					if ((tmp == null)
							|| (tmp < dist)) {
						maxGrades.put(to, dist);
					}
				}
			}
		}

		// Grades ascend through the TreeMap, and objects sharing a grade follow DbObj's natural
		// order in the TreeSet, so the result order is deterministic.
		Map<Integer, Set<DbObj>> gradedObjects = new TreeMap<Integer, Set<DbObj>>();
		for (DbObj key : maxGrades.keySet()) {
			Integer grade = maxGrades.get(key);
			if (debug) 
			System.out.println(key + "=" + grade);
			Set<DbObj> objects = gradedObjects.get(grade);
			if (objects == null) {
				objects = new TreeSet<DbObj>();
				gradedObjects.put(grade, objects);
			}
			objects.add(key);
		}

		List<DbObj> ret = new LinkedList<DbObj>();
		for (Integer i : gradedObjects.keySet()) {
			for (DbObj o : gradedObjects.get(i)) {
				ret.add(o);
			}
		}
		return ret;
	}

	
}
