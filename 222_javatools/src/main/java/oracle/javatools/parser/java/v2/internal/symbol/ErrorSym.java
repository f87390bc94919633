/*
 * Models one parse or compile error as a symbol. Its error code decides the severity, the category
 * and the message text, and integer and object slots carry extra data about the error. The message
 * is built on each request from an optional prefix, the code's message text and up to two format
 * arguments. Source offsets come from explicit overrides when they are set, else from the symbol's
 * own range, else from an attached related symbol. Ordering, equality and cloning all rely on the
 * code, the offsets and the message, and a clone re-points the related symbol through its mapping
 * into the target file.
 */
package oracle.javatools.parser.java.v2.internal.symbol;

import javax.tools.Diagnostic;

import oracle.javatools.parser.java.v2.common.CommonUtilities;
import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.SourceError;

/**
 * {@code ErrorSym} is a {@code SourceElement} that represents a parse or compile error.
 */
public final class ErrorSym extends Sym implements SourceError
{
    public static final ErrorSym[] EMPTY_ARRAY = new ErrorSym[0];

    /**
     * Key for severity, category and message lookup, and the tie-breaker in compareTo and the
     * first test in equals.
     */
    public short errorCode;

    public short errorToken;

    // Error data.
    public int errorIntData0 = 0;

    public int errorIntData1 = 0;

    /**
     * Free-form payload. getOriginalDiagnostic looks only at the last element, and cloneSelf
     * copies the array itself but shares the elements.
     */
    public Object errorRefData[] = EMPTY_OBJECT_ARRAY;

    /**
     * Only arrays of length 1 or 2 are substituted into the message; null or any other length
     * leaves the text unformatted.
     */
    private String[] errorMessageArguments;

    private String errorMessagePrefix;

    public Sym errorSymbol = null;

    /**
     * A value of -1 means unset. Any non-negative value set through setStartOffset takes
     * precedence over the inherited range in getStartOffset.
     */
    private int errorStartOffset = -1;

    private int errorEndOffset = -1;

    public short getErrorCode()
    {
        return errorCode;
    }

    public short getErrorToken()
    {
        return errorToken;
    }

    public int getErrorSeverity()
    {
        return error2severity(getErrorCode());
    }

    public int getErrorCategory()
    {
        return error2category(getErrorCode());
    }

    public String getErrorMessage()
    {
        // The prefix is joined to the message text before formatting, so any placeholders in the
        // prefix are also filled. For example, prefix "In {0}: " with one argument "Foo" yields
        // "In Foo: " followed by the formatted message text.
        String errorMessage = errorMessagePrefix != null ? errorMessagePrefix : "";
        errorMessage += error2message(errorCode);
        if (errorMessageArguments != null)
        {
            if (errorMessageArguments.length == 1)
            {
                errorMessage = CommonUtilities.format(errorMessage, errorMessageArguments[0]);
            }
            else if (errorMessageArguments.length == 2)
            {
                errorMessage =
                        CommonUtilities.format(errorMessage, errorMessageArguments[0], errorMessageArguments[1]);
            }
        }

        return errorMessage;
    }

    public SourceElement getErrorSymbol()
    {
        return errorSymbol;
    }

    @Deprecated
    public int getErrorData0()
    {
        return getErrorIntData0();
    }

    @Deprecated
    public int getErrorData1()
    {
        return getErrorIntData1();
    }

    public int getErrorIntData0()
    {
        return errorIntData0;
    }

    public int getErrorIntData1()
    {
        return errorIntData1;
    }

    public Object getErrorRefData0()
    {
        return getErrorRefData(0);
    }

    public Object getErrorRefData1()
    {
        return getErrorRefData(1);
    }

    public Object getErrorRefData(int i)
    {
        Object error = null;
        // An index outside the array, negative or too large, returns null instead of throwing.
        if (0 <= i && i < errorRefData.length)
        {
            error = errorRefData[i];
        }
        return error;
    }

    public Diagnostic getOriginalDiagnostic()
    {
        // An empty array yields null. Otherwise the last element is returned only if it is a
        // Diagnostic.
        if (errorRefData.length > 0)
        {
            Object error = errorRefData[errorRefData.length - 1];
            if (error instanceof Diagnostic)
            {
                return (Diagnostic)error;
            }
        }
        return null;
    }


    @Override
    public int getStartOffset()
    {
        // Resolution order: the explicit override, then the inherited start, then the related
        // symbol's start, and -1 if none is known.
        if (errorStartOffset >= 0)
        {
            return errorStartOffset;
        }

        int start = super.getStartOffset();
        if (start >= 0)
        {
            return start;
        }
        
        if (errorSymbol != null)
        {
            return errorSymbol.getStartOffset();
        }

        return -1;
    }

    @Override
    public int getEndOffset()
    {
        if (errorEndOffset >= 0)
        {
            return errorEndOffset;
        }

        int end = super.getEndOffset();
        if (end >= 0)
        {
            return end;
        }
        
        if (errorSymbol != null)
        {
            return errorSymbol.getEndOffset();
        }

        // With no other end known, the end falls back to the start, giving a zero-length range, or
        // -1 when the start is unknown too.
        return getStartOffset();
    }


    @Override
    public int compareTo(Sym o)
    {
        // Ordering comes first from the inherited comparison. Only ties between this and a kind-8
        // symbol, which is cast to ErrorSym, are broken by error code. For example, codes 12 and
        // 30 give -18.
        int superTest = super.compareTo(o);
        if (superTest != 0)
        {
            return superTest;
        }

        if (o.symKind == 8)
        {
            ErrorSym myError = this;
            ErrorSym youError = (ErrorSym)o;
            int errorTest = myError.errorCode - youError.errorCode;

            return errorTest;
        }

        return 0;
    }

    @Override
    public boolean equals(Object o)
    {
        if (o instanceof ErrorSym)
        {
            return equals((ErrorSym)o);
        }
        return super.equals(o);
    }

    public boolean equals(ErrorSym otherSym)
    {
        if (this == otherSym)
        {
            return true;
        }

        if (errorCode != otherSym.errorCode)
        {
            return false;
        }

        // An error with no resolvable start is never equal to another instance, even one that
        // looks the same, since only the identity check above can match it.
        int thisStart = this.getStartOffset();
        if (thisStart < 0)
        {
            return false;
        }

        int otherStart = otherSym.getStartOffset();
        if (otherStart < 0)
        {
            return false;
        }

        if (thisStart != otherStart || this.getEndOffset() != otherSym.getEndOffset())
        {
            return false;
        }

        // Messages are compared after prefix and argument substitution, so two errors with the
        // same code and range but different arguments are unequal.
        String thisMessage = this.getErrorMessage();
        String otherMessage = otherSym.getErrorMessage();
        return thisMessage.equals(otherMessage);
    }

    @Override
    protected void checkCloneable()
    {
        unsupported("May not clone errors.");
    }

    @Override
    public Sym cloneSelf(FileSym targetFile)
    {
        ErrorSym sym = (ErrorSym)super.cloneSelf(targetFile);
        // The raw range fields are copied explicitly along with every error field, so the clone
        // reports the same offsets as the source.
        sym.symStart = this.symStart;
        sym.symEnd = this.symEnd;
        sym.errorCode = this.errorCode;
        sym.errorToken = this.errorToken;
        sym.errorIntData0 = this.errorIntData0;
        sym.errorIntData1 = this.errorIntData1;
        sym.errorRefData = this.errorRefData.clone();
        sym.errorMessagePrefix = this.errorMessagePrefix;
        sym.errorMessageArguments = this.errorMessageArguments == null ? null : this.errorMessageArguments.clone();
        sym.errorStartOffset = this.errorStartOffset;
        sym.errorEndOffset = this.errorEndOffset;
        if (this.errorSymbol != null)
        {
            // The related symbol must already have been cloned into the target file; a missing
            // mapping triggers panic.
            Sym mappedSym = (Sym)this.errorSymbol.getMapping();
            if (mappedSym == null)
            {
                panic("Failed to map the error Sym");
            }
            sym.errorSymbol = mappedSym;
        }

        return sym;
    }

    @Override
    protected void verboseSelf(StringBuilder buffer)
    {
        buffer.append(" \"");
        buffer.append(this.getErrorMessage());
        buffer.append("\" (");
        buffer.append(errorCode);
        buffer.append(')');
    }

    public void setErrorMessageArguments(String[] arguments)
    {
        errorMessageArguments = arguments;
    }

    public void setErrorMessagePrefix(String prefix)
    {
        errorMessagePrefix = prefix;
    }

    /**
     * Passing a negative value restores the fallback chain in getStartOffset.
     */
    public void setStartOffset(int startOffset)
    {
        this.errorStartOffset = startOffset;
    }

    public void setEndOffset(int endOffset)
    {
        this.errorEndOffset = endOffset;
    }

}
