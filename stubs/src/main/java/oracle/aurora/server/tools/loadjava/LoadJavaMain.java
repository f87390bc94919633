/* Stand-in for the maker's loadjava tool, which loads Java classes into the Java machine of the
   maker's database. No such database is here, so the stand-in refuses: it throws, naming the files
   it was asked to load. */
package oracle.aurora.server.tools.loadjava;

public class LoadJavaMain {
  public static void main(String[] args) throws Exception {
    throw new UnsupportedOperationException("loadjava: no database Java machine to load into: " + (args.length > 0 ? args[args.length - 1] : ""));
  }
}
