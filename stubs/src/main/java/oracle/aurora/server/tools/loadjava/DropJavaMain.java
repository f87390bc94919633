/* Stand-in for the maker's dropjava tool, which drops Java classes from the Java machine of the
   maker's database. No such database is here, so the stand-in refuses: it throws, naming the files
   it was asked to drop. */
package oracle.aurora.server.tools.loadjava;

public class DropJavaMain {
  public static void main(String[] args) throws Exception {
    throw new UnsupportedOperationException("dropjava: no database Java machine to drop from: " + (args.length > 0 ? args[args.length - 1] : ""));
  }
}
