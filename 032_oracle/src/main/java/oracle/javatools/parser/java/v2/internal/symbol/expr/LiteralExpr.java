package oracle.javatools.parser.java.v2.internal.symbol.expr;

import oracle.javatools.parser.java.v2.internal.compiler.CompilerDriver;
import oracle.javatools.parser.java.v2.internal.format.FormatDriver;
import oracle.javatools.parser.java.v2.internal.symbol.FileSym;
import oracle.javatools.parser.java.v2.internal.symbol.Sym;
import oracle.javatools.parser.java.v2.model.JavaElement;
import oracle.javatools.parser.java.v2.model.expression.SourceLiteralExpression;
import oracle.javatools.parser.java.v2.scanner.LexerLiteral;

/**
 * Symbol type which represents a constant literal value.
 */
public final class LiteralExpr extends Expr implements SourceLiteralExpression {
    /**
     * Defining literal.
     */
    private LexerLiteral literal;
    /**
     * Text of the expression.
     */
    private String text;

    /**
     * Set source representation of the literal.
     * 
     * @param lit literal instance
     * @param text textual value
     */
    public void setLiteral(LexerLiteral lit, String text) {
        // The text is stored independently of the literal, so getText works even when no literal
        // was given.
        this.literal = lit;
        this.text = text;
    }

    @Override
    public int getTokenValue() {
        // Without a lexer literal the token value defaults to 8.
        if (literal != null) {
            return literal.getTokenValue();
        }
        return 8;
    }
  
    @Override
    public String getText() {
        return text;
    }
  
    @Override
    public boolean isValid() {
        // Without a lexer literal the expression is not reported as valid, like the other
        // accessors fall back.
        return literal != null ? literal.isValid() : false;
    }
  
    /**
     * Return whether the literal was specified as a text block.
     * 
     * @return whether the literal was specified as a text block
     */
    @Override
    public boolean isTextBlock() {
        return this.literal != null ? this.literal.isTextBlock() : false;
    }

    /**
     * Internal method that may return the actual literal.
     */
    @Override
    public LexerLiteral getLiteral() {
        return literal;
    }

    /**
     * Return constant value represented by this expression.
     * 
     * @return constant value
     */
    @Override
    public Object getConstantValue() {
        return literal != null ? literal.getConstantValue() : null;
    }
  
    @Override
    protected JavaElement resolveImplImpl(CompilerDriver compiler) {
        return compiler.resolve(this);
    }
  
    @Override
    public Sym cloneSelf(FileSym targetFile) {
        LiteralExpr sym = (LiteralExpr) super.cloneSelf(targetFile);
        if (literal != null) {
          // The clone gets the result of LexerLiteral.copyConstant rather than the same reference.
          // A missing literal stays null, and the text string is shared.
          sym.literal = LexerLiteral.copyConstant(literal);
        }
        sym.text = text;
        return sym;
    }
  
    @Override
    protected void verboseSelf(StringBuilder buffer) {
        // Only a non-null constant is appended, preceded by a space.
        Object constantValue = getConstantValue();
        if (constantValue != null) {
            buffer.append(' ').append(constantValue);
        }
    }
  
    @Override
    protected void printSelf(FormatDriver out) {
        out.print(this);
    }

    
}
