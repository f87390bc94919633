/*
 * Directed edge between two vertices; every vertex check compares by identity with ==, not equals.
 */
package oracle.dbtools.raptor.metrics.control;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class Edge<T,V extends Vertex<T,V,E>,E extends Edge<T,V,E>> extends GraphObject<T,V,E> {

   private final V source;
   private final V dest;

   public Edge(V source, V dest) {
      this.source = source;
      this.dest = dest;
   }


   public Collection<V> getIncidentVertices() {
      // A new unmodifiable collection on each call; for a self-loop it holds the same vertex
      // twice.
      Collection<V> vertices = new ArrayList<>();
      vertices.add(source);
      vertices.add(dest);
      return Collections.unmodifiableCollection(vertices);
   }

   public boolean isIncident(V vertex) {
      return (source == vertex || dest == vertex);
   }

   public V getSource() {
      return source;
   }

   public V getDest() {
      return dest;
   }

   public boolean isSource(V vertex) {
      return (vertex == source);
   }

   public boolean isDest(V vertex) {
      return (vertex == dest);
   }

   public V getOpposite(V vertex) {
      // Gives the other end, or null when the vertex is neither; for a self-loop it returns that
      // same vertex.
      return (vertex == source)? dest:(vertex == dest? source:null);
   }

}
