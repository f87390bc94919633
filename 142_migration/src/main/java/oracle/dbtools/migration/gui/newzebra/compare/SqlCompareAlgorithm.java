/*
 * Compares two sequence contributors and builds a sequence compare model whose difference ranges
 * come from a translation Block tree when one is passed as the option. The three-argument compare
 * calls getDifferences, which for a Block has getBlockArray walk its descendants into m_blocks;
 * generateDiffs then turns each statement block's source and target line span into one difference.
 * The two-argument compare builds the model with a null difference array instead. m_blocks is
 * reset at the start of each generateDiffs call and is filled only through getBlockArray.
 */
package oracle.dbtools.migration.gui.newzebra.compare;

import java.util.ArrayList;

import oracle.dbtools.migration.gui.SEMessages;
import oracle.dbtools.migration.translation.api.components.Block;
import oracle.javatools.compare.CompareAlgorithm;
import oracle.javatools.compare.CompareContributor;
import oracle.javatools.compare.CompareFailedException;
import oracle.javatools.compare.CompareModel;
import oracle.javatools.compare.algorithm.sequence.SequenceCompareContributor;
import oracle.javatools.compare.algorithm.sequence.SequenceCompareDifference;
import oracle.javatools.compare.algorithm.sequence.SequenceCompareModel;

/**
 * SqlCompareAlgorithm: compare two SqlCompare inputs.
 * 
 */
public class SqlCompareAlgorithm implements CompareAlgorithm {
  /**
   * Flat list of qualifying blocks collected by getBlockArray, null until the first generateDiffs
   * call.
   */
  private ArrayList<Block> m_blocks = null;
  /**
   * Accepts every pair without inspecting it; contributors that are not SequenceCompareContributor
   * only fail later, at the casts in compare.
   */
  @Deprecated
  public boolean canCompare(CompareContributor leftContributor,
                            CompareContributor rightContributor) {
    return true;
  }

 
  /**
   * Passes null as the difference array rather than computing one; both contributors must be
   * sequence contributors or the casts throw ClassCastException.
   */
  public CompareModel compare(CompareContributor left,
                              CompareContributor right) throws CompareFailedException {
    SequenceCompareContributor leftSeq = (SequenceCompareContributor)left;
    SequenceCompareContributor rightSeq = (SequenceCompareContributor)right;
    return new SequenceCompareModel(leftSeq, rightSeq, null);
  }

  public CompareModel compare(CompareContributor source,
                              CompareContributor target,
                              Object algoOption) throws CompareFailedException {
    SequenceCompareContributor sourceSeq = (SequenceCompareContributor)source;
    SequenceCompareContributor targetSeq = (SequenceCompareContributor)target;
    SequenceCompareDifference[] result = getDifferences(sourceSeq, targetSeq, algoOption);
    // getDifferences as shown never returns null, so this exception can only come from an override
    // that returns null.
    if (result == null)
      throw new CompareFailedException(SEMessages.getString("SqlCompareAlgorithm.0"));

    return new SequenceCompareModel(sourceSeq, targetSeq, result);
  }
  
  /**
   * Chooses ranges by option type: a Block yields ranges from its statement blocks, and any other
   * option, including null, yields a fixed array of eight ranges; source and target are not read.
   */
  protected SequenceCompareDifference[] getDifferences(SequenceCompareContributor source,
                                                       SequenceCompareContributor target,
                                                       Object algoOptions){
    if (algoOptions instanceof Block){
     return   generateDiffs((Block)algoOptions);
    }
    // Each entry uses the same start and length on both sides, e.g. entry 0 covers indices 0
    // through 24 in each sequence.
    SequenceCompareDifference[] _difference = new SequenceCompareDifference[8];

    _difference[0] = new SequenceCompareDifference(2);
    _difference[0].setFirstStart(0);
    _difference[0].setFirstLength(25);
    _difference[0].setSecondStart(0);
    _difference[0].setSecondLength(25);

    _difference[1] = new SequenceCompareDifference(2);
    _difference[1].setFirstStart(1);
    _difference[1].setFirstLength(6);
    _difference[1].setSecondStart(1);
    _difference[1].setSecondLength(6);

    _difference[2] = new SequenceCompareDifference(2);
    _difference[2].setFirstStart(8);
    _difference[2].setFirstLength(2);
    _difference[2].setSecondStart(8);
    _difference[2].setSecondLength(2);

    _difference[3] = new SequenceCompareDifference(2);
    _difference[3].setFirstStart(18);
    _difference[3].setFirstLength(2);
    _difference[3].setSecondStart(18);
    _difference[3].setSecondLength(2);

    _difference[4] = new SequenceCompareDifference(2);
    _difference[4].setFirstStart(2);
    _difference[4].setFirstLength(2);
    _difference[4].setSecondStart(2);
    _difference[4].setSecondLength(2);

    _difference[5] = new SequenceCompareDifference(2);
    _difference[5].setFirstStart(5);
    _difference[5].setFirstLength(1);
    _difference[5].setSecondStart(5);
    _difference[5].setSecondLength(1);

    _difference[6] = new SequenceCompareDifference(2);
    _difference[6].setFirstStart(9);
    _difference[6].setFirstLength(1);
    _difference[6].setSecondStart(9);
    _difference[6].setSecondLength(1);

    _difference[7] = new SequenceCompareDifference(2);
    _difference[7].setFirstStart(12);
    _difference[7].setFirstLength(2);
    _difference[7].setSecondStart(12);
    _difference[7].setSecondLength(2);

    return _difference;
  }
  
   /**
    * Collects qualifying descendants of b (b itself is not tested), then keeps only those whose
    * type equals "STMTBLOCK" exactly; BEGINBLOCK, ERRORBLOCK and other-case STMTBLOCK entries are
    * collected but dropped here.
    */
   private SequenceCompareDifference[] generateDiffs(Block b)  {      
    m_blocks = new ArrayList();
    int childCount=b.getChildren().size();
    for(int i=0;i<childCount;i++){
      getBlockArray((Block)b.getChildren().get(i));  
    }
    ArrayList diffs=new ArrayList();
    for(int i=0;i<m_blocks.size();i++){
     Block instanceOfBlock=(Block)(m_blocks.get(i));
     if(instanceOfBlock.getBlockType().equals("STMTBLOCK")){
     SequenceCompareDifference _diff = new SequenceCompareDifference(2);
     _diff.setFirstStart(instanceOfBlock.getSourceStartLine());
     _diff.setFirstLength(instanceOfBlock.getSourceEndLine()-instanceOfBlock.getSourceStartLine()+1);
     _diff.setSecondStart(instanceOfBlock.getTargetStartLine());
     _diff.setSecondLength(instanceOfBlock.getTargetEndLine()-instanceOfBlock.getTargetStartLine()+1);
     diffs.add((_diff));
     }
    }
    // An empty array results when no statement block qualifies.
    return (SequenceCompareDifference[])diffs.toArray(new SequenceCompareDifference[diffs.size()]);
  }
  /**
   * Pre-order walk: a kept block is appended before its descendants, and siblings keep their
   * child-list order.
   */
  private void getBlockArray(Block block) {
    if(block==null) return;
    String blockType=block.getBlockType();
    String blockName=block.getBlockName();
    
    // Because this return comes before the child loop, a block missing a type or name is skipped
    // together with its whole subtree.
    if(blockType == null || blockName == null) return;
    
    // Keeps statement, begin and error blocks in any letter case, unless named IFSTATEMENT or
    // whose text starts with a line or block comment marker; children are visited whether or not
    // this block was kept.
    if((blockType.equalsIgnoreCase("STMTBLOCK") || blockType.equalsIgnoreCase("BEGINBLOCK") || blockType.equalsIgnoreCase("ERRORBLOCK")) && !blockName.equalsIgnoreCase("IFSTATEMENT") && !block.toString().startsWith("--") && !block.toString().startsWith("/*")){
     m_blocks.add(block);
    }
    ArrayList children = block.getChildren();
    for(int i=0;i<children.size();i++){
       String name=((Block)children.get(i)).getBlockType();
       getBlockArray((Block)children.get(i));
    }
  }
}
