package oracle.spatial.util;

import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Enumerator containing all possible codepages in a dBASE file and related
 * information
 */
public enum  DBFFileCodePage
{
	CP28591_ISO_8859_1(                   28591,  "cp28591_ISO_8859_1_ISO_LATIN_1",  0x00,  "ISO-8859-1"),
	/**
	 * With no marks, this constant is never returned by fromCodePageMark. It is reachable only by
	 * code page or charset name.
	 */
	CP20127_7_BIT_US_ASCII(               20127,  "cp20127_7_bit_US_ASCII",          new int[0],  new String[] {"US-ASCII", "IBM367"}), // no mark of its own, 0x00 belongs to ISO_8859_1
	CP65001_UTF_8(                        65001,  "cp65001_UTF_8",                   0xF0,  "UTF-8"),
	CP437_OEM(                              437,  "Cp437_OEM",                       new int[] {0x01, 0x09, 0x0B, 0x0D, 0x0F, 0x11, 0x15, 0x18, 0x19, 0x1B},  new String[] {"IBM437"}),
	CP850_OEM(                              850,  "Cp850_OEM",                       new int[] {0x02, 0x0A, 0x0E, 0x1D, 0x10, 0x12, 0x14, 0x16, 0x1A, 0x25, 0x37},  new String[] {"IBM850"}),
	CP1252_WINDOWS_ANSI(                   1252,  "cp1252_Windows_ANSI",             new int[] {0x03, 0x57, 0x58, 0x59},  new String[] {"windows-1252"}),
	MAC_ROMAN_STANDARD_MACINTOSH(         10000,  "mac_roman_Standard_Macintosh",    0x04,  "x-MacRoman"),
	CP865_OEM(                              865,  "cp865_OEM",                       new int[] {0x08, 0x17, 0x66},  new String[] {"IBM865"}),
	CP932_JAPANESE_SHIFT_JIS(               932,  "MS932_Japanese_Shift_JIS",        new int[] {0x13, 0x7B},  new String[] {"Shift_JIS"}),
	CP863_OEM(                              863,  "cp863_OEM",                       new int[] {0x1C, 0x6C},  new String[] {"IBM863"}),
	CP852_OEM(                              852,  "cp852_OEM",                       new int[] {0x1F, 0x22, 0x23, 0x40, 0x64, 0x87},  new String[] {"IBM852"}),
	CP860_PORTUGUESE_OEM(                   860,  "cp860_Portuguese_OEM",            0x24,  "IBM860"),
	CP866_RUSSIAN_OEM(                      866,  "cp866_Russian_OEM",               new int[] {0x26, 0x65},  new String[] {"IBM866"}),
	CP936_CHINESE_SIMPLIFIED_WINDOWS(       936,  "cp936_Chinese_Simplified_Windows", new int[] {0x7A, 0x4D},  new String[] {"GBK","CP936","windows-936"}),
	CP950_TRADITIONAL_CHINESE_WINDOWS(      950,  "cp950_Traditional_Chinese_Windows", new int[] {0x78, 0x4F},  new String[] {"x-IBM950","ibm950"}),
	CP874_THAI_ANSI_OEM(                    874,  "cp874_Thai_ANSI_OEM",              new int[] {0x50, 0x7C},  new String[] {"x-IBM874","ibm874"}),
	CP861_ICELANDIC_MS_DOS(                 861,  "cp861_Icelandic_MS_DOS",          0x67,  "IBM861"),
	KAMENICKY_CZECH_MS_DOS(                 895,  "Kamenicky_Czech_MS_DOS",          0x68,  new String[] {"JIS_X0201","JIS0201","csHalfWidthKatakana"}),
	MAZOVIA_POLISH_MS_DOS(                  620,  "Mazovia_Polish_MS_DOS",           0x69,  new String[] {"cp667","cp790","cp991","MAZ"}),
	CP737_GREEK_MS_DOS_437G(                737,  "cp737_Greek_MS_DOS_437G",         new int[] {0x6A, 0x86},  new String[] {"x-IBM737","ibm737"}),
	CP857_TURKISH_OEM(                      857,  "cp857_Turkish_OEM",               new int[] {0x88, 0x6B},  new String[] {"IBM857"}),
	CP949_KOREAN_WINDOWS(                   949,  "cp949_Korean_Windows",            new int[] {0x79, 0x4E},  new String[] {"x-IBM949","ibm949"}),
	CP1255_HEBREW_WINDOWS(                 1255,  "cp1255_Hebrew_Windows",           0x7D,  "windows-1255"),
	CP1256_ARABIC_WINDOWS(                 1256,  "cp1256_Arabic_Windows",           0x7E,  "windows-1256"),
	MAC_CYRILLIC_RUSSIAN_MACINTOSH(        10007,  "mac_cyrillic_Russian_Macintosh", 0x96,  new String[] {"cp1283","x-mac-cyrillic","x-MacCyrillic"}),
	MAC_LATIN2_MACINTOSH_EE(               10029,  "mac_latin2_Macintosh_CE",        0x97,  new String[] {"x-mac-ce","x-MacCentralEurope"}),
	MAC_GREEK_MACINTOSH(                   10006,  "mac_Greek_Macintosh",            0x98,  "x-MacGreek"),
	CP1250_EASTERN_EUROPEAN_WINDOWS(       1250,   "cp1250_Eastern_European_Windows", 0xC8,  new String[] {"windows-1250","cp5346"}),
	CP1251_RUSSIAN_WINDOWS(                1251,   "cp1251_Russian_Windows",         0xC9,  new String[] {"windows-1251","cp5347"}),
	CP1254_TURKISH_WINDOWS(                1254,   "cp1254_Turkish_Windows",         0xCA,  new String[] {"windows-1254","cp5350"}),
	CP1253_GREEK_WINDOWS(                  1253,   "cp1253_Greek_Windows",           0xCB,  new String[] {"windows-1253","cp5349"}),
	CP1257_BALTIC_WINDOWS(                 1257,   "cp1257_Baltic_Windows",          0xCC,  new String[] {"windows-1257","cp5353"});

	/**
	 * Indexed by the unsigned mark value 0..255. Entries for marks no constant uses stay null.
	 */
	private static final DBFFileCodePage[]              reverseLookupsByCodePageMark;
	private static final Map<String, DBFFileCodePage>   reverseLookupsByCharsetAliases;


	private final int          codePage;
	private final String       platform;
	private final int[]        codePageMarks;
	private final String[]     charsetAliases;

	private Charset  charsetCache;


	/**
	 * Enum constants are created before this block runs, so values() is complete here. Duplicates
	 * are rejected before the lookups are built, so a clash fails class initialisation instead of
	 * one entry silently overwriting another.
	 */
	static
	{
		validateUniqueCodePages();
		validateUniqueCodePageMarks();
		validateUniqueCharsetAliases();

		reverseLookupsByCodePageMark  = generateLookupsByCodePageMark();
		reverseLookupsByCharsetAliases = generateLookupsByCharsetAliases();
	}

	private static void validateUniqueCodePages()
	{
		Map<Integer,DBFFileCodePage>  map = new HashMap<Integer,DBFFileCodePage>();

		for (final DBFFileCodePage dfcp : DBFFileCodePage.values())
		{
			final int             codePage = dfcp.codePage;
			final DBFFileCodePage previous = map.putIfAbsent(codePage, dfcp);
			if (previous != null)
				throw new AssertionError("Enum item "+dfcp.name()+" contains a Code Page used by "+previous.name()+": "+codePage);
		}
	}

	private static void validateUniqueCodePageMarks()
	{
		Map<Integer,DBFFileCodePage>  map = new HashMap<Integer,DBFFileCodePage>();

		for (final DBFFileCodePage dfcp : DBFFileCodePage.values())
			for (final int codePageMark : dfcp.codePageMarks)
			{
				final DBFFileCodePage previous = map.putIfAbsent(codePageMark, dfcp);
				// Unlike aliases, a constant repeating one of its own marks is also rejected.
				if (previous != null)
					throw new AssertionError("Enum item "+dfcp.name()+" contains a Code Page Mark used by "+previous.name()+": 0x"+codePageMark+" (dec "+codePageMark+")");
			}
	}

	private static void validateUniqueCharsetAliases()
	{
		Map<String,DBFFileCodePage>  map = new HashMap<String,DBFFileCodePage>();

		for (final DBFFileCodePage dfcp : DBFFileCodePage.values())
			for (final String charsetAlias : dfcp.charsetAliases)
			{
				// Aliases are compared in lower case, matching how fromCharsetName looks them up.
				final DBFFileCodePage previous = map.putIfAbsent(charsetAlias.toLowerCase(Locale.ENGLISH), dfcp);
				// A constant may repeat its own alias in another case. For example, CP936 lists
				// "CP936", which lower-cases to the same key as its generated "cp936" and "Cp936".
				if (previous != null && previous != dfcp)
					throw new AssertionError("Enum item "+dfcp.name()+" contains a Charset alias used by "+previous.name()+": "+charsetAlias);
			}
	}

	private static DBFFileCodePage[] generateLookupsByCodePageMark()
	{
		// 256 entries cover every unsigned byte; validateArgs keeps each mark within 0..255.
		final DBFFileCodePage[]  lookupArray = new DBFFileCodePage[256];

		for (final DBFFileCodePage dfcp : DBFFileCodePage.values())
			for (final int codePageMark : dfcp.codePageMarks)
				lookupArray[codePageMark] = dfcp;

		return lookupArray;
	}

	private static Map<String,DBFFileCodePage> generateLookupsByCharsetAliases()
	{
		final Map<String,DBFFileCodePage>  map = new HashMap<String,DBFFileCodePage>();

		for (final DBFFileCodePage dfcp : DBFFileCodePage.values())
			for (final String charsetAlias : dfcp.charsetAliases)
				map.put(charsetAlias.toLowerCase(Locale.ENGLISH), dfcp);

		return Collections.unmodifiableMap(map);
	}


	private DBFFileCodePage(final int     codePage,
	                        final String  platform,
	                        final int     codePageMark,
	                        final String  charsetAlias)
	{
		// A null alias becomes a null array, which validateArgs rejects with an AssertionError.
		this(codePage,
			 platform,
			 codePageMark,
			 (charsetAlias == null) ? null : (new String[] {charsetAlias}));
	}

	private DBFFileCodePage(final int       codePage,
	                        final String    platform,
	                        final int       codePageMark,
	                        final String[]  charsetAliases)
	{
		this(codePage,
			 platform,
			 new int[] {codePageMark},
			 charsetAliases);
	}

	private DBFFileCodePage(final int       codePage,
	                        final String    platform,
	                        final int[]     codePageMarks,
	                        final String[]  charsetAliases)
	{
		// Checks the extra aliases as given, before the generated cp/Cp names are added. An empty
		// array passes, leaving only the generated names.
		validateArgs(codePage, platform, codePageMarks, charsetAliases);
		this.codePage       = codePage;
		this.platform       = platform;
		this.codePageMarks  = codePageMarks;
		// Aliases always start with "cp<n>" and "Cp<n>". For example, 1252 gives {"cp1252",
		// "Cp1252", "windows-1252"}, and toCharset tries them in that order.
		this.charsetAliases = buildAliases(codePage, charsetAliases);
	}

	/**
	 * Generates all equivalent aliases (charset names) for the codepage, plus
	 * any eventually extra aliases provided
	 */
	private static String[] buildAliases(final int       codePage,
	                                     final String[]  charsetAliases)
	{
		final boolean   extraAliases      = (charsetAliases != null) && (charsetAliases.length > 0);
		final String[]  stringWithAliases = new String[2 + (extraAliases ? charsetAliases.length : 0)];

		stringWithAliases[0] = toCodePageName_cp(codePage);
		stringWithAliases[1] = toCodePageName_Cp(codePage);

		if (extraAliases)
			System.arraycopy(charsetAliases, 0, stringWithAliases, 2, charsetAliases.length);

		return stringWithAliases;
	}

	/** Returns {@code cp<CodePage>} */
	private static String toCodePageName_cp(int codePage)
	{
		return "cp"+codePage;
	}

	/** Returns {@code Cp<CodePage>} */
	private static String toCodePageName_Cp(int codePage)
	{
		return "Cp"+codePage;
	}


	/** Returns the {@link DBFFileCodePage} referenced by the {@code codePageMark} */
	public static DBFFileCodePage fromCodePageMark(final byte  codePageMark)
	{
		// Bytes are signed in Java, so the mark is widened to 0..255 before indexing. For example,
		// 0xF0 arrives as -16 and is looked up at 240. Unused marks return null.
		return reverseLookupsByCodePageMark[toUnsignedByte(codePageMark)];
	}

	/** Transforms a signed byte into an unsigned byte as an int */
	private static int toUnsignedByte(final byte b)
	{
		return ((int) b) & 0x00FF;
	}

	/**
	 * Returns an instance of {@link DBFFileCodePage} that matches given
	 * {@code charsetName}.
	 * If no such instance could be found then {@code null} is returned instead
	 *
	 * @param  charsetName  the String representing the {@link Charset} name
	 *
	 * @return an instance of {@link DBFFileCodePage} that matches given the
	 *         code page provided, or {@code null} if no such instance could be
	 *         found
	 *
	 * @throws IllegalArgumentException  if {@code charsetName} is either null
	 *                                   or is an empty string
	 */
	public static DBFFileCodePage fromCharsetName(final String  charsetName)
	{
		if (charsetName == null || charsetName.isEmpty())
			throw new IllegalArgumentException("'charsetName' cannot be null or empty");
		// Lower-casing with Locale.ENGLISH makes the lookup case-insensitive without depending on
		// the default locale's casing rules, such as Turkish 'I'.
		return reverseLookupsByCharsetAliases.get(charsetName.toLowerCase(Locale.ENGLISH));
	}

	/**
	 * Returns an instance of {@link DBFFileCodePage} that matches given
	 * {@code codePage}.
	 * If no such instance could be found then {@code null} is returned instead
	 *
	 * @param  codePage  the int representing the Code Page value
	 *
	 * @return an instance of {@link DBFFileCodePage} that matches given the
	 *         code page provided, or {@code null} if no such instance could be
	 *         found
	 */
	public static DBFFileCodePage fromCodePage(final int  codePage)
	{
		// Zero or negative code pages throw instead of returning null.
		if (codePage <= 0)
			throw new IllegalArgumentException("'codePage' must be greater than zero");

		final DBFFileCodePage  intermediate = fromCharsetName(toCodePageName_cp(codePage));
		return (intermediate != null) ? intermediate : fromCharsetName(toCodePageName_Cp(codePage));
	}


	private void validateArgs(final int       codePage,
	                          final String    platform,
	                          final int[]     codePageMarks,
	                          final String[]  charsetAliases)
	{
		// Failures here are AssertionErrors raised while the enum is initialised, so a bad
		// constant makes the whole class unusable.
		if (codePage <= 0)
			throw new AssertionError("Enum contains negative Code Page for '"+codePage+" - "+platform+"'");
		if (platform == null || platform.trim().isEmpty())
			throw new AssertionError("Enum contains null or blank platform for '"+codePage+"'");
		if (codePageMarks == null)
			throw new AssertionError("Enum has null codePageMarks array");
		// Marks must fit one unsigned byte, for the 256-entry lookup and the byte cast in
		// getCodePageMarks.
		for (final int codePageMark : codePageMarks)
			if (codePageMark < 0 || codePageMark > 255)
				throw new AssertionError("Enum contains a Code Page Mark outside of byte boundaries for '"+codePage+" - "+platform+"': 0x"+Integer.toHexString(codePageMark)+" (dec "+codePageMark+")");
		if (charsetAliases == null)
			throw new AssertionError("Enum has null charsetAliases array");
		for (final String charsetAlias : charsetAliases)
			if (charsetAlias == null || charsetAlias.trim().isEmpty())
				throw new AssertionError("Enum contains a null or blank Charset alias '"+codePage+" - "+platform+"'");
	}


	/**
	 * Returns the Code Page represented by this enum constant
	 * @return the Code Page represented by this enum constant
	 */
	public int getCodePage()
	{
		return this.codePage;
	}

	/**
	 * The platform used to generate the code page that has been related to
	 * this enum constant
	 * @return the platform used to generate the code page that has been
	 *         related to this enum constant
	 */
	public String getPlatform()
	{
		return this.platform;
	}

	/**
	 * Returns a copy of the Code Page Marks represented by this enum constant
	 * @return the a copy of the Code Page Marks represented by this enum
	 *         constant
	 */
	public byte[] getCodePageMarks()
	{
		// A fresh array is returned on every call, so callers cannot alter the constant's marks.
		// Marks above 127 come out negative; for example, 0xF0 becomes -16.
		final byte[]  copy = new byte[this.codePageMarks.length];
		for (int i=0; i < this.codePageMarks.length; i++)
			copy[i] = (byte) this.codePageMarks[i];
		return copy;
	}

	/**
	 * Returns a copy of the Charset Aliases represented by this enum constant
	 * @return the a copy of the Charset Aliases represented by this enum
	 *         constant
	 */
	public String[] getCharsetAliases()
	{
		return Arrays.copyOf(this.charsetAliases, this.charsetAliases.length);
	}


	/**
	 * Generates (or returns a previously generated instance of) the
	 * {@link Charset} instance that represents (even if approximately) the
	 * {@link DBFFileCodePage} represented by this enum
	 *
	 * @return the {@link Charset} instance that matches as close as possible
	 *         the {@link DBFFileCodePage} represented by this enum
	 *
	 * @throws UnsupportedCharsetException
	 *            if the current JVM has no known Character SetS that match this
	 *            {@link DBFFileCodePage}
	 */
	public Charset toCharset()
	{
		// The first alias the JVM supports wins, so the generated cp/Cp names take precedence over
		// the extra aliases. Only a successful result is cached; when no alias is supported, every
		// call searches again and throws.
		if (this.charsetCache == null)
		{
			for (final String charsetAlias : this.charsetAliases)
			{
				final Charset charset = lookupJVMCharset(charsetAlias);
				if (charset != null)
				{
					this.charsetCache = charset;
					break;
				}
			}

            if (this.charsetCache == null)
                throw new UnsupportedCharsetException(Arrays.toString(this.charsetAliases));
		}

		return this.charsetCache;
	}

	/**
	 * Checks if the provided Charset is currently available in the current JVM
	 * and returns it. Returns null otherwise
	 *
	 * @param  charsetName  a String containing the name of the Charset needed
	 *
	 * @return a {@link Charset} representing the Charset informed, if the Charset
	 *         is available in the current JVM
	 */
	static Charset lookupJVMCharset(final String  charsetName)
	{
		if (charsetName == null)
			throw new IllegalArgumentException("'charsetName' cannot be null");

		// Once isSupported has returned true, forName is not expected to throw
		// UnsupportedCharsetException, so that case is raised as an AssertionError.
		if (Charset.isSupported(charsetName))
			try
			{
				return Charset.forName(charsetName);
			}
			catch (final UnsupportedCharsetException e)
			{
				throw new AssertionError(e);
			}
		else
			return null;
	}
}
