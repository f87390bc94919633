/*
 * Reformats the first value's text by a format code: bp and bw insert line breaks after delimiter
 * characters once a minimum line length is reached, b breaks every N characters, and x truncates
 * with an ellipsis. formatImpl picks the branch by prefix, parses the numbers through
 * extractIndices or extractIndex, which fall back to defaults on bad input, and calls the matching
 * helper. The break string comes from the "break" attribute and defaults to a newline. An unknown
 * or bare code is logged, and the text is returned unchanged.
 */
package oracle.dbtools.raptor.metrics.panel;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

class TextFormatter extends Formatter
{
    /**
     * Format text.
     * Valid formats :
     * bpINDEX1, INDEX2
     * bwINDEX1, INDEX2
     * bINDEX
     * xINDEX
    **/
    @Override
    protected String formatImpl(String format, Map<String,String> attributes, Object ... values)
    {
        String formattedText = null;
        
        // validate arguments
        String text = values.length > 0 ? values[0].toString() : "";
        String linebreak = attributes != null ? attributes.get("break") : null;
        if (linebreak == null)
        {
            linebreak = "\n";
        }
        
        // create formatted text
        if (format.startsWith("bp"))
        {
            // The bp and bw tests must come before the bare b test, because b is a prefix of both.
            if (format.length() > 2)
            {
                int[] indexes = extractIndices(format.substring(2));
                // bp breaks after punctuation, brackets, spaces, newlines or tabs; for example,
                // bp20,60 starts looking for a delimiter once a line holds 20 characters and
                // forces a break at 60.
                formattedText = insertDelimitedBreaks(text, ".,;:#~^&$_()[]{} \n\t", indexes[0], indexes[1], linebreak);
            }
        }
        else if (format.startsWith("bw"))
        {
            if (format.length() > 2)
            {
                int[] indexes = extractIndices(format.substring(2));
                formattedText = insertDelimitedBreaks(text, " \n\t", indexes[0], indexes[1], linebreak);
            }
        }
        else if (format.startsWith("b"))
        {
            if (format.length() > 1)
            {
                // A b count below 1 or unparsable text falls back to 80; b3 on abcdefg gives abc,
                // def and g on separate lines.
                formattedText = insertFixedBreaks(text, extractIndex(format.substring(1), 1, 80), linebreak);
            }
        }
        else if (format.startsWith("x"))
        {
            if (format.length() > 1)
            {
                // The minimum here is 5, so truncate always has room for its four-character
                // ellipsis; x3 becomes x80.
                formattedText = truncate(text, extractIndex(format.substring(1), 5, 80));
            }
        }
        
        // handle error condition
        if (formattedText == null)
        {
            Logger.getLogger(getClass().getName()).log(Level.WARNING, "invalid text format : \'\'{0}\'\'", format);
            formattedText = text;
        }
        
        // return formatted result
        return formattedText;
    }
    
    /**
     * count holds the characters since the last break. Below charactersBeforeBreak, delimiters are
     * ignored; past it, the first delimiter is kept and followed by a break; at the forced
     * maximum, a break goes in before the current character, which then starts the line with count
     * 1. bw3 on 'abc def ghi' yields 'abc \ndef \nghi'; with 3 and 5, 'abcdefgh' yields
     * 'abcde\nfgh'.
     */
    private String insertDelimitedBreaks(String text, String delimeters, int charactersBeforeBreak, int maxCharactersBeforeForcedBreak, String linebreak)
    {
        StringBuilder buffer = new StringBuilder();
        
        int count = 0;
        int length = text.length();
        for (int index = 0; index < length; index++)
        {
            if (count < charactersBeforeBreak)
            {
                buffer.append(text.charAt(index));
                count++;
            }
            else if (maxCharactersBeforeForcedBreak < 0 || count < maxCharactersBeforeForcedBreak)
            {
                if (isBreakCharacter(text.charAt(index), delimeters))
                {
                    buffer.append(text.charAt(index));
                    buffer.append(linebreak);
                    count = 0;
                }
                else
                {
                    buffer.append(text.charAt(index));
                    count++;
                }
            }
            else
            {
                buffer.append(linebreak);
                buffer.append(text.charAt(index));
                count = 1;
            }
        }
        
        return buffer.toString();
    }
    
    private boolean isBreakCharacter(char character, String delimeters)
    {
        int length = delimeters.length();
        for (int index = 0; index < length; index++)
        {
            if (character == delimeters.charAt(index))
            {
                return true;
            }
        }
        return false;        
    }
    
    private String insertFixedBreaks(String text, int charactersBeforeBreak, String linebreak)
    {
        StringBuilder buffer = new StringBuilder();
        
        int start = 0;
        int length = text.length();
        int end = charactersBeforeBreak;
        // Text whose length is an exact multiple of the width gets no trailing break: abcdef with
        // width 3 gives abc, a break, then def.
        while (end < length)
        {
            buffer.append(text.substring(start, end));
            buffer.append(linebreak);
            start = end;
            end += charactersBeforeBreak;
        }
        if (start < length)
        {
            buffer.append(text.substring(start));
        }
        
        return buffer.toString();
    }
    
    private int[] extractIndices(String indices)
    {
        int[] indexes = new int[2];
        String[] elements = indices.split(",");
        switch (elements.length)
        {
            case 1:
                indexes[0] = extractIndex(elements[0], 1, 80);
                indexes[1] = -1;
                break;
            case 2:
                indexes[0] = extractIndex(elements[0], 1, 80);
                // The maximum must exceed the minimum, otherwise it becomes -1 and no break is
                // forced; for example, 10,5 gives [10, -1].
                indexes[1] = extractIndex(elements[1], indexes[0] + 1, -1);
                break;
            default:
                Logger.getLogger(getClass().getName()).log(Level.WARNING, "invalid index list specified: \'\'{0}\'\'", indices);
                // Three or more comma-separated values fall back to a minimum of 80 with no forced
                // maximum.
                indexes[0] = 80;
                indexes[1] = -1;
                break;
        }
        return indexes;
    }
    
    private int extractIndex(String index, int minimum, int def)
    {
        int wrappingIndex;
        try
        {
            wrappingIndex = Integer.parseInt(index);
            if (wrappingIndex < minimum)
            {
                wrappingIndex = def;
            }
        }
        catch (NumberFormatException exc)
        {
            Logger.getLogger(getClass().getName()).log(Level.WARNING, "invalid index specified: \'" + index + "\'", exc);
            wrappingIndex = def;
        }
        return wrappingIndex;
    }
    
    private String truncate(String text, int length)
    {
        String result = text;
        if (result.length() > length)
        {
            StringBuilder buffer = new StringBuilder();
            // Keeps length-4 characters so the result is exactly length long: x10 on a
            // 15-character text gives its first 6 characters plus ' ...'.
            buffer.append(text.substring(0, length - 4));
            buffer.append(" ...");
            result = buffer.toString();
        }
        return result;
    }
}
