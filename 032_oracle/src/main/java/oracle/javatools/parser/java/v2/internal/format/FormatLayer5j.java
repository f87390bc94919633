package oracle.javatools.parser.java.v2.internal.format;

import java.util.Iterator;

import oracle.javatools.parser.java.v2.JavadocTokens;
import oracle.javatools.parser.java.v2.internal.symbol.Sym;
import oracle.javatools.parser.java.v2.internal.symbol.doc.DocBlockTagSym;
import oracle.javatools.parser.java.v2.internal.symbol.doc.DocCommentSym;
import oracle.javatools.parser.java.v2.internal.symbol.doc.DocDescriptionSym;
import oracle.javatools.parser.java.v2.internal.symbol.doc.DocInlineTagSym;
import oracle.javatools.parser.java.v2.internal.symbol.doc.DocReferenceSym;
import oracle.javatools.parser.java.v2.internal.symbol.doc.DocSym;
import oracle.javatools.parser.java.v2.internal.symbol.doc.DocTagNameSym;
import oracle.javatools.parser.java.v2.internal.symbol.doc.DocTextFragmentSym;

/**
 * Layer 5 - Per-symbol printing of doc comment symbols
 */
abstract class FormatLayer5j extends FormatLayer4 implements JavadocTokens {

    /**
     * Reached only for a doc symbol type without its own overload; it panics.
     */
    public void print(DocSym self) {
        panic("Default case");
    }

    public void print(DocCommentSym self) {
        print("/**");

        // The previous flag is restored in the finally block, so it comes back even if handling a
        // child throws.
        boolean savedDocIndent = flag_docindent;
        try {
            flag_docindent = true;

            handle(self.getDescriptionSym());

            for (Iterator i = self.getBlockTags().iterator(); i.hasNext(); ) {
                Sym kid = (Sym)i.next();
                handle(kid);
            }
        }
        finally {
            flag_docindent = savedDocIndent;
        }

        if(newlines()==0)
          println();
        print(" */");
        println();
    }

    public void print(DocDescriptionSym self) {
        boolean atStart = false;

        for (Iterator i = self.getChildren().iterator(); i.hasNext(); ) {
            Sym kid = (Sym)i.next();

            boolean isText = kid.symKind == 94;

            handle(kid);
            atStart = isText;
        }
    }

    public void print(DocBlockTagSym self) {
        // Each block tag starts a new line unless flag_justindent is already set.
        if (!flag_justindent) println();

        handle(self.getTagNameSym());

        Sym param = self.getChild((byte) 92);
        if (param != null) {
            print(' ');
            handle(param);
        }

        Sym description = self.getChild((byte) 90);
        if (description != null) {
            print(' ');
            handle(description);
        }
    }

    public void print(DocInlineTagSym self) {
        // Whether a space goes before the opening token depends on preference 73; a space is
        // always printed after the closing token 70.
        if (!preferences.getBoolean(73))
            print(' ');
        print((short) 49);

        handle(self.getTagNameSym());

        Sym param = self.getChild((byte) 92);
        if (param != null) {
            print(' ');
            handle(param);
        }

        Sym description = self.getChild((byte) 90);
        if (description != null) {
            print(' ');
            handle(description);
        }

        print((short) 70);
        print(' ');
    }

    public void print(DocReferenceSym self) {
        // A parameter name is printed alone; otherwise the reference is built as class, then
        // "#member" and an optional parenthesized list.
        if (self.refParameterName != null)
            print(self.refParameterName);
        else {
            StringBuilder buffer = new StringBuilder();

            if (self.refClassName != null) buffer.append(self.refClassName);

            if (self.refMemberName != null) {
                buffer.append('#');
                buffer.append(self.refMemberName);

                // Example: class "List", member "add", parameters ["int", "Object"] gives
                // "List#add(int,Object)". A null list adds no parentheses, and an empty list adds
                // "()".
                if (self.refMethodParameters != null) {
                    buffer.append('(');

                    boolean needComma = false;
                    for (Iterator<String> i = self.refMethodParameters.iterator(); i.hasNext(); ) {
                        if (needComma) buffer.append(',');
                        buffer.append(i.next());
                        needComma = true;
                    }

                    buffer.append(')');
                }
            }

            print(buffer.toString());
        }
    }

    public void print(DocTagNameSym self) {
        print(self.getText());
    }

    public void print(DocTextFragmentSym self) {
        String s = self.getText();

        // A fragment that starts with '.' or ';' clears flag_space before it is printed.
        if (s.length() > 0) {
            char c = s.charAt(0);
            if (c == '.' || c == ';') {
                if (flag_space) flag_space = false;
            }
        }

        int cr = -1;
        int lf = -1;

        // Each pass prints the text before the earliest line break, ends the line, then continues
        // with the rest. Text with no break is printed as is and ends the loop.
        for(;;) {
            cr = s.indexOf('\n');
            lf = s.indexOf('\r');
            if (cr == -1 && lf == -1) {
                print(s);
                return;
            }

            int newline = -1;
            if (lf == -1)
                newline = cr;
            else if (cr == -1)
                newline = lf;
            else if (lf < cr)
                newline = lf;
            else
                newline = cr;

            if (newline == -1)
                panic();

            print(s.substring(0, newline));
            println();

            // The variable cr holds the index of '\n' and lf holds the index of '\r'. A '\r'
            // directly followed by '\n' counts as one break. Example: "a\r\nb" gives lf 1 and cr
            // 2, prints "a", ends the line and continues with "b".
            if (newline == lf && lf+1 == cr)
                s = s.substring(newline + 2);
            else
                s = s.substring(newline + 1);
        }
    }
}
