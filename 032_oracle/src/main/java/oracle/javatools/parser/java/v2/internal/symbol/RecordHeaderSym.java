/*
 * Models a record header whose only allowed children are record components of kind 45.
 * getSourceRecordComponents returns them as source elements, and the other two getters return them
 * as bound objects. As each component is linked, its access bits are merged into the header.
 * Compiling runs the inherited step and then, unless compilations are skipped, hands the header to
 * the compiler, returning the inherited result.
 */
package oracle.javatools.parser.java.v2.internal.symbol;

import java.util.Collection;
import java.util.List;

import oracle.javatools.parser.java.v2.internal.compiler.CompilerDriver;
import oracle.javatools.parser.java.v2.internal.format.FormatDriver;
import oracle.javatools.parser.java.v2.model.JavaElement;
import oracle.javatools.parser.java.v2.model.JavaRecordComponent;
import oracle.javatools.parser.java.v2.model.SourceRecordComponent;
import oracle.javatools.parser.java.v2.model.SourceRecordHeader;

/**
 * RecordHeaderSym models the formal declarations of a Record Type
 *
 *
 */
public class RecordHeaderSym extends TreeSym implements SourceRecordHeader {
    
  public RecordHeaderSym() {
  }

  @Override
  public List<SourceRecordComponent> getSourceRecordComponents() {
    return (List<SourceRecordComponent>) getChildrenList(45);
  }

  public Collection<JavaRecordComponent> getRecordComponents() {
    return (getObjects((byte) 45));
  }
  public List<RecordComponentSym> getComponents() {
    return (getObjects((byte) 45));
  }

  @Override
  protected boolean isValidChildSymKind(int symKind) {
    // Nothing falls back to the inherited check here, so every kind other than 45 is rejected.
    switch (symKind) {
      case 45:
        return true;
      default:
        return false;
    }
  }


  @Override
  public void buildSelf() {
     super.buildSelf();
  }

  @Override
  protected void linkChildTrigger(Sym sym, byte filter) {
    super.linkChildTrigger(sym, filter);
    // Accumulate the access flags of the record components
    if ( sym.symKind == 45 ) {
      // Each linked component ORs its access into the header; nothing here clears these
      // bits when a component is unlinked.
      this.symAccess |= sym.symAccess;
    }
  }
  
  @Override
  protected JavaElement compileImpl(CompilerDriver compiler)
  {
    // The inherited compile runs first, and its result is returned even after the extra
    // compiler.compile(this) pass.
    JavaElement result = super.compileImpl(compiler);
    if (!compiler.skipCompilations())
    {
      compiler.compile(this);
    }
    return result;
  }

  @Override
  protected void printSelf(FormatDriver out) {
    out.print(this);
  }
}
