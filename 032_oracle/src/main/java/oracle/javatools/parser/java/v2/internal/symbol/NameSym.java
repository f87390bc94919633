package oracle.javatools.parser.java.v2.internal.symbol;

import java.io.PrintWriter;

import oracle.javatools.parser.java.v2.internal.format.FormatDriver;
import oracle.javatools.parser.java.v2.model.SourceName;

/**
 * A NameSym is the Sym representing an identifier that is a Java name or
 * label.
 *
 *
 * @see ImportSym
 * @see MethodSym
 * @see TypeSym
 * @see ExtendsSym
 * @see ImplementsSym
 * @see StatementSym
 */
public final class NameSym extends Sym implements SourceName
{
  /**
   * This is the alternate Sym text that is the actual identifier name being
   * represented.
   */
  public String nameString = "";

  public NameSym()
  {
  }

  public int getTokenValue()
  {
    return 4;
  }

  /**
   * Returns the name/label.
   */
  @Override
  public String getName()
  { 
    // getName, getText and getValue all return nameString.
    return getValue();
  }

  /**
   * Get name from text
   * @return string text
   */
  public String getText()
  {
    return nameString;
  }

  /**
   * Set name text. This is different than set the value. This is used to save
   * parsed name text but not change Sym behavior.
   *
   * @param text
   */
  public void setText(String text)
  {
    this.nameString = text;
    setTextImpl(text);
  }

  /**
   * Get name from text
   * @return string text
   */
  public String getValue()
  {
    return this.nameString;
  }

  /**
   * Sets the name and notifies the parent Sym.
   *
   * @param newName The new name. Fully qualified name is permitted when the
   * NameSym is for a fully qualified name (e.g. Object or java.lang.Object)
   * @throws IllegalArgumentException If name syntax is not valid.
   */
  @Override
  public void setValue(String newName)
  {
    // Setting the same text again does nothing: it is not validated and the parent is not
    // notified.
    if (newName.equals(this.nameString))
      return;

    // The rule depends on the parent's kind, so the same string can be valid under one parent and
    // rejected under another.
    if(!this.isValidName(newName))
      throw new IllegalArgumentException("Invalid name: '"+newName+"'");//NOI18N
    
    // The text is stored before the parent is told, so setNameTrigger already sees the new name.
    this.setText(newName);

    // Tell old parent of change because parent "knows" something about name
    Sym parentSym = getParentSym();
    if (parentSym != null) {
      ((TreeSym) parentSym).setNameTrigger(newName);
    }
  }

  @Override
  public Sym cloneSelf(FileSym targetFile)
  {
    // nameString is copied explicitly after the superclass clone.
    NameSym sym = (NameSym)super.cloneSelf(targetFile);
    sym.nameString = this.nameString ;
    return sym;
  }

  /**
   * Is name a valid name for this context?
   *
   * @param name
   * @return
   */
  private boolean isValidName(String name)
  {
    // This can be null when folding children
    Sym parentSym = this.getParentSym();
    // With no parent, as while folding children, the import-name rule is used.
    if (parentSym == null)
      return isValidImportName(name);

    // Parent kinds 14, 21 and 27 each have their own rule; under any other parent only a simple
    // name is allowed.
    switch (parentSym.symKind) {
      case 14:
        return isValidImportName(name);
      case 21:
        return isValidPackageName(name);
      case 27:
        return isValidTypeName(name);
      default:
        return isValidSimpleName(name);
    }

  }

  @Override
  protected void linkSelfTrigger(TreeSym parentSym, byte filter)
  {
    super.linkSelfTrigger(parentSym, filter);
    // On linking, the new parent is given the current name without going through setValue.
    parentSym.setNameTrigger(this.nameString);
  }

  @Override
  protected void verboseSelf(StringBuilder buff)
  {
    buff.append(' ');
    buff.append('"');
    buff.append(nameString);
    buff.append('"');
  }
  
  @Override
  protected void printSelf(FormatDriver out)
  {
    out.print(this);
  }
  
  @Override
  public void print(PrintWriter out, int depth) {
    out.print(nameString);
  }

  @Override
  public void print(PrintWriter out) {
    out.print(nameString);
  }  
}
