package oracle.javatools.parser.java.v2.internal.symbol;

import oracle.javatools.parser.java.v2.internal.compiler.CompilerDriver;
import oracle.javatools.parser.java.v2.internal.format.FormatDriver;
import oracle.javatools.parser.java.v2.model.JavaElement;
import oracle.javatools.parser.java.v2.model.JavaType;
import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.SourceRecordComponent;

/**
 * RecordComponentSym models the model component for a Record Type
 * 
 */
public class RecordComponentSym extends ObjectSym implements SourceRecordComponent {

    public RecordComponentSym() {
    }

    @Override
    public Object getConstantValue() {
        return null;
    }

    @Override
    public JavaType getResolvedType() {
        // As in resolveImpl below, a missing TypeSym yields null.
        TypeSym symType = getTypeSym();
        return (symType != null ? symType.getResolvedType() : null);
    }

    @Override
    public SourceElement getSourceElement() {
        // Light source files have no source element
        return ( symFile.isLightSourceFile ? null : this );
    }

    @Override
    protected boolean isValidAccess(char symAccess) {
        // Access may be none or 0x80 only; any other bit is rejected.
        return ((symAccess & ~0x80) == 0);
    }

    @Override
    protected boolean isValidChildSymKind(int symKind) {
        // Only kinds 27 and 20 may be children; the superclass rule is never consulted.
        switch (symKind) {
            case 27:
            case 20:
                return (true);
            default:
                return (false);
        }
    }
           
    @Override
    public void buildSelf() {
          super.buildSelf();
          // If this is a varargs component, mark the TypeSym as varargs.
         if ( isVarargs() )  {
            TypeSym symType = getTypeSym();
            if ( symType != null ) {
               symType.symAccess |= 0x80;
               symType.unsaveText();
            }
         }
    }
    
    @Override
    protected JavaElement resolveImpl(CompilerDriver compiler) {
       // Resolves to the component's declared type
       TypeSym symType = getTypeSym();
       // With no declared type the component resolves to null.
       return( symType != null ? symType.getResolvedType() : null);
    }

    @Override
    protected void printSelf(FormatDriver out) {
      out.print(this);
    }
}
