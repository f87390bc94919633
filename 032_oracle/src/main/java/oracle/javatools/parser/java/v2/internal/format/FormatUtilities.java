package oracle.javatools.parser.java.v2.internal.format;

import oracle.javatools.parser.java.v2.internal.InternalUtilities;

/**
 * Miscellaneous static utilities available to the source formatter.
 */
abstract class FormatUtilities extends InternalUtilities implements FormatConstants {

  /**
   * Convert from lexical token to its text equivalent. If the request is for a
   * non-lexical token, return the empty string.
   * 
   * @param tk A token
   * @return The string corresponding, otherwise the empty string if there is none
   */
  protected static String tk2text(short tk) {
    // The three ranges are half-open and map contiguous token codes onto table indexes, e.g. tk 33
    // reads OP_words[1]; codes outside them and not listed below give "".
    if (32 <= tk && tk < 83) return OP_words[tk - 32];
    if (96 <= tk && tk < 146) return KW_words[tk - 96];
    if (202 <= tk && tk < 228) return TAG_words[tk - 202];

    switch (tk) {
      case 15:
        return "null";
    }

    return "";
  }

  /**
   * Values above 127 clamp to 127; negative values keep only their low 7 bits, so -1 gives 127 and
   * -128 gives 0.
   */
  protected static byte int2unsignedByte(int i) {
    if (i > 127) return 127;
    else return (byte)(i & 0x7F);
  }

  /**
   * Same rule on 15 bits: values above 32767 clamp to 32767 and -1 gives 32767.
   */
  protected static short int2unsignedShort(int i) {
    if (i > (1 << 15) - 1) return (1 << 15) - 1;
    else return (short)(i & ((1 << 15) - 1));
  }
}
