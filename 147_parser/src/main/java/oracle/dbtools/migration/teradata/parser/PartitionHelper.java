/*
 * A single shared instance walks a partition subtree of the translation tree and prints range
 * bound texts to standard output. getPartitionClause runs the print pass and returns null.
 * getPartitionList returns null, and getSubHashPartitionList returns an empty list. printPartition
 * finds nodes by type through TDTranslationHelper and passes range children to processRange only
 * when that lookup chain resolves.
 */
package oracle.dbtools.migration.teradata.parser;

import java.util.ArrayList;

import org.antlr.stringtemplate.StringTemplate;

public class PartitionHelper {

    private static PartitionHelper INSTANCE = null;

    public static void main(String[] args) {

    }

    /**
     * Creates the shared instance lazily on the first call and returns that same instance on later
     * calls.
     */
    public static PartitionHelper getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new PartitionHelper();
        }
        return INSTANCE;
    }

    public StringTemplate getPartitionClause(TDWalkerTree twt) {
        printPartition(twt);
        return null;
    }

    public ArrayList<String> getPartitionList(TDWalkerTree twt) {

        return null;
    }

    public ArrayList<String> getSubHashPartitionList(TDWalkerTree twt) {
        return new ArrayList<String>();
    }

    /**
     * @param twt
     */
    private void printPartition(TDWalkerTree twt) {
        String pafter = "";
        // Type 591 only acts as a gate: if it is found, the type 127 lookup is used instead, and a
        // type 1032 lookup then starts from that result. A null at any step leaves pafterNode
        // null, so nothing is printed.
        TDWalkerTree pafterNode = TDTranslationHelper.getInstance()
                .getRootNodeForType(twt, 591) != null
                ? TDTranslationHelper.getInstance().getRootNodeForType(twt, 127) : null;
        if (pafterNode != null) {
            pafterNode = TDTranslationHelper.getInstance().getRootNodeForType(
                    pafterNode, 1032);
        }
        if (pafterNode != null) {
            pafter = pafterNode.getChild(0).getChild(0).getText();
            for (Object tmp : twt.getChildren()) {
                TDWalkerTree tmpTWT = (TDWalkerTree) tmp;
                // Only direct children of type 1010 are treated as range nodes; deeper descendants
                // are not visited here.
                if (tmpTWT.getType() == 1010) {
                    // got range
                    System.out.println("Got Range");
                    processRange(tmpTWT);
                }
            }
        }
    }

    /**
     * @param range
     */
    private void processRange(TDWalkerTree range) {
        if (range.getChildCount() > 0) {
            // For a first child of type 1024, the left and right bound texts are printed from
            // fixed child paths, which assume exactly that tree shape.
            if (range.getChild(0).getType() == 1024) {
                System.out
                        .println("LEFT"
                                + range.getChild(0).getChild(0).getChild(0)
                                        .getChild(0).getChild(0).getText());
                System.out.println("RIGHT"
                        + range.getChild(0).getChild(0).getChild(1).getChild(0)
                                .getChild(0).getText());
            }
        }
    }

    @SuppressWarnings("unused")
    private void printKids(TDWalkerTree twt) {
        if (twt.getChildCount() > 0) {
            for (Object tmp : twt.getChildren()) {
                TDWalkerTree tmpTWT = (TDWalkerTree) tmp;
                System.out.println(tmpTWT.getToken().getText());
                printKids(tmpTWT);
            }
        }
    }
}
