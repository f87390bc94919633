package oracle.dbtools.rdfgraph.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RDFStatementIterator implements Iterator<RDFStatement>, Iterable<RDFStatement> {

    final int EOF_CODE = -1;
    final int N_COMMENT_START = '#';
    final int N_FULL_STOP = '.';
    final int BEGIN_READ = -2;

    private InputStream in;
    private Reader reader;
    private int line_number = 1;
    private int curr_char = BEGIN_READ;
    private RDFStatement nextStatement = null;
    private boolean ownsStream = false;

    public RDFStatementIterator(InputStream in) {
        this.in = in;
        //UTF-8 is used as the input charset
        this.reader = new InputStreamReader(in, Charset.forName("UTF-8"));
        this.loadNextStatement();
    }

    public RDFStatementIterator(File file) {
        try {
            this.in = new FileInputStream(file);
            this.ownsStream = true;
        } catch (FileNotFoundException ex) {
            Logger.getLogger(RDFStatementIterator.class.getName()).log(Level.SEVERE, null, ex);
            return;
        }
        this.reader = new InputStreamReader(in, Charset.forName("UTF-8"));
        this.loadNextStatement();

    }

    public RDFStatementIterator(String path) {
        this(new File(path));
    }

    @Override
    public boolean hasNext() {
        return (nextStatement!=null && !nextStatement.isEmpty());
    }

    @Override
    public RDFStatement next() {
        if(nextStatement==null) {
            throw new NoSuchElementException();
        }
        
        RDFStatement result = nextStatement;
        nextStatement = new RDFStatement();
        this.loadNextStatement();
        return result;
    }

    @Override
    public Iterator<RDFStatement> iterator() {
        return this;
    }

    private void loadNextStatement() {
        int next;
        int curr_char = this.curr_char;
        RDFStatement statement = new RDFStatement();

        try {
            while (true) {
                next = skipLineStart(curr_char);
                switch (next) {
                    case EOF_CODE:
                        closeOwnedStream();
                        return;
                    case N_COMMENT_START: //its a comment, it will be ignored
                    case '\n':
                    case '\r':
                        break;
                    default:
                        next = parseRDFStatement(next, statement);
                        break;
                }

                next = skipWhiteSpaceAndTabs(next);
                next = this.jumptoNextLine(next);
                this.curr_char = next;
                curr_char = next;
                //empty lines and comments are skipped until a statement or the end is found
                if(!statement.isEmpty() || next==EOF_CODE) {
                    if(next==EOF_CODE) {
                        closeOwnedStream();
                    }
                    this.nextStatement = statement;
                    return;
                }
            }

        } catch (IOException ex) {
            Logger.getLogger(RDFStatementIterator.class.getName()).log(Level.SEVERE, null, ex);
            closeOwnedStream();
        }
    }

    private void closeOwnedStream() {
        if (ownsStream) {
            try {
                reader.close();
            } catch (IOException ex) {
                Logger.getLogger(RDFStatementIterator.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    private int parseRDFStatement(int curr, RDFStatement statement) {
        int next = curr;
        try {
            //subject
            next = parseRDFTerm(next, statement);
            //property
            next = parseRDFTerm(next, statement);

            //the object can be followed by blank space(s), tabs or a full stop, or a line break
            //the next parse term, the graph name, is the only optional part of the statement
            next = parseRDFTerm(next, statement);
            //maybe there is a graph name
            if (next != '.') {
                next = parseRDFTerm(next, statement);
            }
        } catch (IOException ex) {
            Logger.getLogger(RDFStatementIterator.class.getName()).log(Level.SEVERE, null, ex);
        }
        return next;
    }

    private int parseRDFTerm(int curr, RDFStatement statement) throws IOException {
        int next = curr;
        
        switch (next) {
            //bnode
            case '_':
               next=parseBNode(next, statement);
                break;
            //uri
            case '<':
                next = parseURI(next, statement);
                break;
            //literal value or typed-literal
            case '"':
               next=parseLiteral(next, statement);
                break;
            case EOF_CODE:
                throw new IOException("Expecting <, _ or \" but EOF was found at line: " + line_number);
        }

        return skipWhiteSpaceAndTabs(next);

    }

    private int parseURI(int curr, RDFStatement statement) throws IOException {
        StringBuilder sb = new StringBuilder();
        sb.append(Character.toChars(curr));
        int next = readNextCodePoint();
        while (next != '>') {
            if (next == EOF_CODE) {
                throw new IOException("EOF found while parsing URI at line: " + line_number);
            } else if (next == '\\') {
                sb.append(Character.toChars(next));
                next = readNextCodePoint();
                if (next == EOF_CODE) {
                    throw new IOException("EOF found while parsing URI at line: " + line_number);
                } else if (next == 'u' || next == 'U') {
                    //expect URI with \u0000/\U00000000 format
                } else {
                    throw new IOException("Escape sequence not supported at URI at line: " + line_number);
                }
            }
            sb.append(Character.toChars(next));
            next = readNextCodePoint();
        }

        sb.append(Character.toChars(next));
        statement.addRDFTerm(sb.toString());

        next = readNextCodePoint();

        return next;
    }

    private int parseBNode(int curr, RDFStatement statement) throws IOException {
        //expected bnode with format _:letter_or_digit
        StringBuilder sb = new StringBuilder();
        if (curr != '_') {
            throw new IOException("Expected _ while parsing bnode, but " + new String(Character.toChars(curr)) + " was found instead at line " + line_number);
        }
        sb.append(Character.toChars(curr));

        //next char => expected :
        int next = readNextCodePoint();
        if (next == EOF_CODE) {
            throw new IOException("EOF found while parsing bnode at line " + line_number);
        } else if (next != ':') {
            throw new IOException("Expected : while parsing bnode, but " + Arrays.toString(Character.toChars(next)) + " was found instead at line " + line_number);
        }
        sb.append(Character.toChars(next));


        //third part of the statement is required to be a number or a letter
        next = readNextCodePoint();

        if (next == EOF_CODE) {
            throw new IOException("EOF found while parsing bnode at line " + line_number);
        } else if (!Character.isDigit(next) && !Character.isLetter(next)) {
            throw new IOException("Expected number or letter while parsing bnode, but " + new String(Character.toChars(next)) + " was found instead at line " + line_number);

        }
        //the label continues while letters or digits are found
        while (next != EOF_CODE && Character.isLetterOrDigit(next)) {
            sb.append(Character.toChars(next));
            next = readNextCodePoint();
        }
        statement.addRDFTerm(sb.toString());
        return next;
    }

    private int parseLiteral(int curr, RDFStatement statement) throws IOException {
        StringBuilder sb = new StringBuilder();
        
        if (curr != '"') {
            throw new IOException(" Literal should start with \" at: " + line_number);
        }
        sb.append(Character.toChars(curr));

        //the literal is now inside of STRING_LITERAL QUOTE, therefore it should be read until next " is found
        int next = readNextCodePoint();
        while (next != '"') {
            if (next == EOF_CODE) {
                throw new IOException("EOF found while parsing literal at line "+line_number);
            } else if (next == '\\') {
                sb.append(Character.toChars(next));
                next = readNextCodePoint();
                if (next == EOF_CODE) {
                    throw new IOException("EOF found while parsing literal at line "+line_number);
                }
            }
            sb.append(Character.toChars(next));
            next = readNextCodePoint();
        }
        sb.append(Character.toChars(next));
        
        //next part is a lang literal or a typed literal
        next = readNextCodePoint();
        if(next=='@') {
            //lang
            //writing the @ char in the string
            sb.append(Character.toChars(next));
            //next char must be a letter...
            next=readNextCodePoint();
            if(!Character.isLetter(next)) {
                throw new IOException("Expected letter while parsing literal lang, but "+new String(Character.toChars(next))+" was found instead at line "+line_number);
            } else {
                while(next!=EOF_CODE && next!='.' && next!='^' && next!=' ' && next!='\t') {
                    sb.append(Character.toChars(next));
                    next=readNextCodePoint();
                }
            }
            
        } else if(next=='^') {
            //typed literal
            sb.append(Character.toChars(next));
            //expecting a second ^ char at this point
            next = readNextCodePoint();
            if (next == EOF_CODE) {
                throw new IOException("EOF found while parsing literal at line " + line_number);
            } else if (next != '^') {
                throw new IOException("Expected ^ while parsing literal datatype, but " + new String(Character.toChars(next)) + " was found instead at line " + line_number);
            }
            sb.append(Character.toChars(next));
            //reading the uri that identifies the datatype
            next=readNextCodePoint();
            if (next == EOF_CODE) {
                throw new IOException("EOF found while parsing literal at line " + line_number);
            } else if (next != '<') {
                throw new IOException("Expected < while parsing literal datatype, but " + new String(Character.toChars(next)) + " was found instead at line " + line_number);
            }
            next=parseDatatypeURI(next, sb);
        }
        statement.addRDFTerm(sb.toString());
        return next;

    }
    
    private int parseDatatypeURI(int curr, StringBuilder sb) throws IOException {
        
        sb.append(Character.toChars(curr));
        int next = readNextCodePoint();
        while (next != '>') {
            if (next == EOF_CODE) {
                throw new IOException("EOF found while parsing URI at line: " + line_number);
            } else if (next == '\\') {
                sb.append(Character.toChars(next));
                next = readNextCodePoint();
                if (next == EOF_CODE) {
                    throw new IOException("EOF found while parsing URI at line: " + line_number);
                } else if (next == 'u' || next == 'U') {
                    //expect URI with \u0000/\U00000000 format
                } else {
                    throw new IOException("Escape sequence not supported at URI at line: " + line_number);
                }
            }
            sb.append(Character.toChars(next));
            next = readNextCodePoint();
        }

        sb.append(Character.toChars(next));

        next = readNextCodePoint();
        return next;
    }

    private int skipLineStart(int curr) throws IOException {
        int next = curr;
        //if its value is beginRead, it needs to read the first char after initialization
        if (curr == BEGIN_READ) {
            next = readNextCodePoint();
        }
        return skipWhiteSpaceAndTabs(next);
    }

    /**
     * Skips white spaces and tabs until the first code point that is neither
     * is found or until the end of the file
     *
     * @param curr the current code point
     * @return the first code point that is not a white space or a tab
     * @throws IOException if an error occurs while reading the file
     */
    private int skipWhiteSpaceAndTabs(int curr) throws IOException {
        int next = curr;
        while (next == ' ' || next == '\t') {
            next = this.readNextCodePoint();
        }
        return next;
    }

    /**
     * Skips the rest of the current line and returns the first code point of
     * the next line
     *
     * @param curr the current code point
     * @return the first code point of the next line. If the file has
     * reached the end, the value to be returned will be EOF_CODE.
     * @throws IOException if an error occurs while reading the file
     */
    private int jumptoNextLine(int curr) throws IOException {
        int next = curr;
        //go to the next real line
        while (next != EOF_CODE && next != '\n' && next != '\r') {
            next = this.readNextCodePoint();
        }

        if (next == '\n') {
            next = this.readNextCodePoint();
            line_number++;
        } else if (next == '\r') {
            next = this.readNextCodePoint();
            if (next == '\n') {
                next = this.readNextCodePoint();
            }
            line_number++;
        }
        return next;
    }

    /**
     * Read the next codepoint of the reader, taking into account the
     * surrogate-pairs
     *
     * @return the next code point read from the file. If the file has reached
     * the end, the returned value will be EOF_CODE
     * @throws IOException if an error occurs during the reading
     */
    private int readNextCodePoint() throws IOException {
        int next = reader.read();

        //if the char is a high surrogate, it should be in a pair with another char,
        if (Character.isHighSurrogate((char) next)) {
            //reading the other member of the pair, to compose the code point
            char c = (char) next;
            next = reader.read();
            next = Character.toCodePoint(c, (char) next);
        }

        return next;
    }
}
