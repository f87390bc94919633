package oracle.dss.util;

import java.awt.Component;
import java.util.HashMap;
import java.util.Locale;

import oracle.adf.share.codesharing.audit.annotation.CodeSharingSafe;

/**
 * Holds only static helpers and constants. The private constructor keeps it from being
 * instantiated, and final stops subclassing.
 */
public final class LocaleUtils {

	private LocaleUtils() {
	}

	/**
	 * Returns the component's locale, or the JVM default locale when the component cannot supply
	 * one, so the result is never null.
	 */
	public static Locale getDefaultableLocale(Component foComponent) {
		Locale loLocale = null;
		// AWT throws IllegalComponentStateException when a component has no locale of its own and
		// no parent to inherit one from. A null component throws NullPointerException. Both are
		// swallowed so the default below applies.
		try {
			loLocale = foComponent.getLocale();
		} catch (Exception loE) {
			; //Can get exception if comp not valid 
		}
		if (loLocale == null) { //protect ourselves from using a null Locale
			loLocale = Locale.getDefault();
		}
		return loLocale;
	}

	/**
	 * Country and variant are ignored, so ar_EG and ar give the same answer. A null locale throws
	 * NullPointerException.
	 */
	public static int getReadingDirectionForLocale(Locale foLocale) {
		//Direction is decided by language only
		String lsLanguage = foLocale.getLanguage();
		// Both codes are tested because older JDKs report Hebrew through getLanguage() as the
		// legacy code "iw", whichever code was passed in.
		if ("ar".equals(lsLanguage) //$NON-NLS-1$
				|| "he".equals(lsLanguage) //$NON-NLS-1$
				|| "iw".equals(lsLanguage)) { //$NON-NLS-1$
			return DIRECTION_RIGHTTOLEFT;
		}
		// Every other language, including an empty one, reads left to right. DIRECTION_DEFAULT
		// never comes back from this method.
		return DIRECTION_LEFTTORIGHT;
	}

	/**
	 * @param foReadingDirection One of oracle.dss.util.LocaleUtils.DIRECTION_*
	 * @return the alignment for the given reading direction. If the direction
	 *         is default, this method returns default.
	 */
	public static int getAlignmentForReadingDirection(
			final int foReadingDirection) {

		// This works only because the two numberings line up: DIRECTION_DEFAULT 0 gives
		// ALIGNMENT_DEFAULT 0, DIRECTION_LEFTTORIGHT 1 gives ALIGNMENT_LEFT 1, and
		// DIRECTION_RIGHTTOLEFT 2 gives ALIGNMENT_RIGHT 2. Renumbering either set breaks the
		// mapping. No range check is made, so 3 comes back as ALIGNMENT_CENTER.
		return foReadingDirection;
	}

	//The following locales are defined for the primary languages:
	//
	//Arabic, Chinese, Czech, Danish, Dutch, English, Finnish, French, German, Hungarian, Italian, Japanese, 
	//Korean, Norwegian, Polish, Portuguese, Russian, Slovak, Spanish, Swedish

	/** Locale for Arabic - language only */
	@CodeSharingSafe("StaticField")
	public static final Locale	ARABIC					= new Locale("ar", "", ""); //$NON-NLS-1$ //$NON-NLS-2$
	/** Locale for Chinese */
	@CodeSharingSafe("StaticField")
	public static final Locale	CHINESE					= Locale.CHINESE;
	/** Locale for Czech - language only */
	@CodeSharingSafe("StaticField")
	public static final Locale	CZECH					= new Locale("cs", "", ""); //$NON-NLS-1$ //$NON-NLS-2$
	/** Locale for Danish - language only */
	@CodeSharingSafe("StaticField")
	public static final Locale	DANISH					= new Locale("da", "", ""); //$NON-NLS-1$ //$NON-NLS-2$
	/** Locale for Dutch */
	@CodeSharingSafe("StaticField")
	public static final Locale	DUTCH					= new Locale("nl", "", ""); //$NON-NLS-1$ //$NON-NLS-2$
	/** Locale for English */
	@CodeSharingSafe("StaticField")
	public static final Locale	ENGLISH					= Locale.ENGLISH;
	/** Locale for Finnish - language only */
	@CodeSharingSafe("StaticField")
	public static final Locale	FINNISH					= new Locale("fi", "", ""); //$NON-NLS-1$ //$NON-NLS-2$
	/** Locale for French */
	@CodeSharingSafe("StaticField")
	public static final Locale	FRENCH					= Locale.FRENCH;
	/** Locale for German */
	@CodeSharingSafe("StaticField")
	public static final Locale	GERMAN					= Locale.GERMAN;
	/** Locale for Hungarian - language only */
	@CodeSharingSafe("StaticField")
	public static final Locale	HUNGARIAN				= new Locale("hu", "", ""); //$NON-NLS-1$ //$NON-NLS-2$
	/** Locale for Italian */
	@CodeSharingSafe("StaticField")
	public static final Locale	ITALIAN					= Locale.ITALIAN;
	/** Locale for Japanese */
	@CodeSharingSafe("StaticField")
	public static final Locale	JAPANESE				= Locale.JAPANESE;
	/** Locale for Korean */
	@CodeSharingSafe("StaticField")
	public static final Locale	KOREAN					= Locale.KOREAN;
	/** Locale for Norwegian - language only */
	@CodeSharingSafe("StaticField")
	public static final Locale	NORWEGIAN				= new Locale("no", "", ""); //$NON-NLS-1$ //$NON-NLS-2$
	/** Locale for Polish */
	@CodeSharingSafe("StaticField")
	public static final Locale	POLISH					= new Locale("pl", "", ""); //$NON-NLS-1$ //$NON-NLS-2$
	/** Locale for Portuguese */
	@CodeSharingSafe("StaticField")
	public static final Locale	PORTUGUESE				= new Locale("pt", "", ""); //$NON-NLS-1$ //$NON-NLS-2$
	/** Locale for Russian - language only */
	@CodeSharingSafe("StaticField")
	public static final Locale	RUSSIAN					= new Locale("ru", "", ""); //$NON-NLS-1$ //$NON-NLS-2$
	/** Locale for Slovak - language only */
	@CodeSharingSafe("StaticField")
	public static final Locale	SLOVAK					= new Locale("sk", "", ""); //$NON-NLS-1$ //$NON-NLS-2$
	/** Locale for Spanish */
	@CodeSharingSafe("StaticField")
	public static final Locale	SPANISH					= new Locale("es", "", ""); //$NON-NLS-1$ //$NON-NLS-2$
	/** Locale for Swedish - language only */
	@CodeSharingSafe("StaticField")
	public static final Locale	SWEDISH					= new Locale("sv", "", ""); //$NON-NLS-1$ //$NON-NLS-2$
	/** Locale for Chinese (PRC) */
	@CodeSharingSafe("StaticField")
	public static final Locale	SIMPLIFIED_CHINESE		= Locale.SIMPLIFIED_CHINESE;
	/** Locale for Chinese (Taiwan) */
	@CodeSharingSafe("StaticField")
	public static final Locale	TRADITIONAL_CHINESE		= Locale.TRADITIONAL_CHINESE;

	//Locales with country
	/** Locale for Brazil */
	@CodeSharingSafe("StaticField")
	public static final Locale	BRAZIL					= new Locale("pt", "BR", ""); //$NON-NLS-1$ //$NON-NLS-2$	
	/** Locale for English (Canada) */
	@CodeSharingSafe("StaticField")
	public static final Locale	CANADA					= Locale.CANADA;
	/** Locale for French (Canada) */
	@CodeSharingSafe("StaticField")
	public static final Locale	CANADA_FRENCH			= Locale.CANADA_FRENCH;
	/** Locale for China */
	@CodeSharingSafe("StaticField")
	public static final Locale	CHINA					= Locale.CHINA;
	/** Locale for France */
	@CodeSharingSafe("StaticField")
	public static final Locale	FRANCE					= Locale.FRANCE;
	/** Locale for Germany */
	@CodeSharingSafe("StaticField")
	public static final Locale	GERMANY					= Locale.GERMANY;
	/** Locale for Italy */
	@CodeSharingSafe("StaticField")
	public static final Locale	ITALY					= Locale.ITALY;
	/** Locale for Japan */
	@CodeSharingSafe("StaticField")
	public static final Locale	JAPAN					= Locale.JAPAN;
	/** Locale for Korea */
	@CodeSharingSafe("StaticField")
	public static final Locale	KOREA					= Locale.KOREA;
	/** Locale for China (PRC) */
	@CodeSharingSafe("StaticField")
	public static final Locale	PRC						= Locale.PRC;
	/** Locale for Taiwan */
	@CodeSharingSafe("StaticField")
	public static final Locale	TAIWAN					= Locale.TAIWAN;
	/** Locale for United Kingdom */
	@CodeSharingSafe("StaticField")
	public static final Locale	UK						= Locale.UK;
	/** Locale for US */
	@CodeSharingSafe("StaticField")
	public static final Locale	US						= Locale.US;

	/**
	 * Default direction for text
	 */
	public static final int		DIRECTION_DEFAULT		= 0;
	/**
	 * Direction LTR for text (latin languages read L-&gt;R
	 */
	public static final int		DIRECTION_LEFTTORIGHT	= 1;
	/**
	 * Direction RTL for text (arabic &amp; hebrew read R-&gt;L)
	 */
	public static final int		DIRECTION_RIGHTTOLEFT	= 2;

	/**
	 * Default alignment (i.e., aligned based upon direction).
	 */
	public static final int		ALIGNMENT_DEFAULT		= 0;
	/**
	 * Alignment left using UI-specific mechanism
	 */
	public static final int		ALIGNMENT_LEFT			= 1;
	/**
	 * Alignment right using UI-specific mechanism
	 */
	public static final int		ALIGNMENT_RIGHT			= 2;
	/**
	 * Alignment center using UI-specific mechanism
	 */
	public static final int		ALIGNMENT_CENTER		= 3;

	//Little table for language -> default territory, stored as pairs.
	private static final String[]	_LANG_TO_TERRITORY		= { "aa", "DJ" //aa: Afar - Djibouti //$NON-NLS-1$ //$NON-NLS-2$
																	, "ab", "GE" //ab: Abkhazian - Georgia //$NON-NLS-1$ //$NON-NLS-2$
																	, "af", "ZA" //af: Afrikaans - South Africa //$NON-NLS-1$ //$NON-NLS-2$
																	, "am", "ET" //am: Amharic - Ethiopia //$NON-NLS-1$ //$NON-NLS-2$
																	, "ar", "EG" //ar: Arabic - Egypt //$NON-NLS-1$ //$NON-NLS-2$
																	, "as", "IN" //as: Assamese - India //$NON-NLS-1$ //$NON-NLS-2$
																	, "ay", "BO" //ay: Aymara - Bolivia //$NON-NLS-1$ //$NON-NLS-2$
																	, "az", "AZ" //az: Azeri - Azerbaijan //$NON-NLS-1$ //$NON-NLS-2$
																	, "ba", "RU" //ba: Bashkir - Russia //$NON-NLS-1$ //$NON-NLS-2$
																	, "be", "BY" //be: Byelorussian - Byelorussia //$NON-NLS-1$ //$NON-NLS-2$
																	, "bg", "BG" //bg: Bulgarian - Bulgaria //$NON-NLS-1$ //$NON-NLS-2$
																	, "bh", "IN" //bh: Bihari - India //$NON-NLS-1$ //$NON-NLS-2$
																	, "bi", "VU" //bi: Bislama - Vanuatu //$NON-NLS-1$ //$NON-NLS-2$
																	, "bn", "BD" //bn: Bengali (Bangla) - Bangladesh //$NON-NLS-1$ //$NON-NLS-2$
																	, "bo", "CN" //bo: Tibetan - China //$NON-NLS-1$ //$NON-NLS-2$
																	, "br", "FR" //br: Breton - France //$NON-NLS-1$ //$NON-NLS-2$
																	, "ca", "ES" //ca: Catalan - Spain //$NON-NLS-1$ //$NON-NLS-2$
																	, "co", "FR" //co: Corsican - France //$NON-NLS-1$ //$NON-NLS-2$
																	, "cs", "CZ" //cs: Czech - Czech Republic //$NON-NLS-1$ //$NON-NLS-2$
																	, "cy", "GB" //cy: Welsh - UK //$NON-NLS-1$ //$NON-NLS-2$
																	, "da", "DK" //da: Danish - Denmark //$NON-NLS-1$ //$NON-NLS-2$
																	, "de", "DE" //de: German - Germany //$NON-NLS-1$ //$NON-NLS-2$
																	, "dz", "BT" //dz: Bhutani - Bhutan //$NON-NLS-1$ //$NON-NLS-2$
																	, "el", "GR" //el: Greek - Greece //$NON-NLS-1$ //$NON-NLS-2$
																	, "en", "US" //en: English - USA //$NON-NLS-1$ //$NON-NLS-2$
																	, "eo", "FR" //eo: Esperanto - France //$NON-NLS-1$ //$NON-NLS-2$
																	, "es", "ES" //es: Spanish - Spain //$NON-NLS-1$ //$NON-NLS-2$
																	, "et", "EE" //et: Estonian - Estonia //$NON-NLS-1$ //$NON-NLS-2$
																	, "eu", "ES" //eu: Basque - Spain //$NON-NLS-1$ //$NON-NLS-2$
																	, "fa", "IR" //fa: Farsi - Iran //$NON-NLS-1$ //$NON-NLS-2$
																	, "fi", "FI" //fi: Finnish - Finland //$NON-NLS-1$ //$NON-NLS-2$
																	, "fj", "FJ" //fj: Fiji - Fiji //$NON-NLS-1$ //$NON-NLS-2$
																	, "fo", "GB" //fo: Faroese - UK //$NON-NLS-1$ //$NON-NLS-2$
																	, "fr", "FR" //fr: French - France //$NON-NLS-1$ //$NON-NLS-2$
																	, "fy", "NL" //fy: Frisian - Netherlands //$NON-NLS-1$ //$NON-NLS-2$
																	, "ga", "IE" //ga: Irish - Ireland //$NON-NLS-1$ //$NON-NLS-2$
																	, "gd", "GB" //gd: Scots/Gaelic - UK //$NON-NLS-1$ //$NON-NLS-2$
																	, "gl", "ES" //gl: Galician - Spain //$NON-NLS-1$ //$NON-NLS-2$
																	, "gn", "PY" //gn: Guarani - Paraguay //$NON-NLS-1$ //$NON-NLS-2$
																	, "gu", "IN" //gu: Gujarati - India //$NON-NLS-1$ //$NON-NLS-2$
																	, "ha", "NG" //ha: Hausa - Nigeria //$NON-NLS-1$ //$NON-NLS-2$
																	, "he", "IL" //he: Hebrew - Israel //$NON-NLS-1$ //$NON-NLS-2$
																	, "hi", "IN" //hi: Hindi - India //$NON-NLS-1$ //$NON-NLS-2$
																	, "hr", "HR" //hr: Croatian - Croatia //$NON-NLS-1$ //$NON-NLS-2$
																	, "hu", "HU" //hu: Hungarian - Hungary //$NON-NLS-1$ //$NON-NLS-2$
																	, "hy", "AM" //hy: Armenian - Armenia //$NON-NLS-1$ //$NON-NLS-2$
																	, "ia", "FR" //ia: Interlingua - France //$NON-NLS-1$ //$NON-NLS-2$
																	, "id", "ID" //id: Indonesian - Indonesia //$NON-NLS-1$ //$NON-NLS-2$
																	, "ie", "FR" //ie: Interlingue - France //$NON-NLS-1$ //$NON-NLS-2$
																	, "ik", "US" //ik: Inupiak - USA //$NON-NLS-1$ //$NON-NLS-2$
																	, "in", "ID" //in: Indonesian - Indonesia // see 'id' //$NON-NLS-1$ //$NON-NLS-2$
																	, "is", "IS" //is: Icelandic - Iceland //$NON-NLS-1$ //$NON-NLS-2$
																	, "it", "IT" //it: Italian - Italy //$NON-NLS-1$ //$NON-NLS-2$
																	, "iu", "GL" //iu: Inuktitut (Eskimo) - Greenland //$NON-NLS-1$ //$NON-NLS-2$
																	, "iw", "IL" //iw: Hebrew - Israel (old code) // see 'he' //$NON-NLS-1$ //$NON-NLS-2$
																	, "ja", "JP" //ja: Japanese - Japan //$NON-NLS-1$ //$NON-NLS-2$
																	, "ji", "IL" //ji: Yiddish - Israel // see 'yi' //$NON-NLS-1$ //$NON-NLS-2$
																	, "jw", "ID" //jw: Javanese - Indonesia //$NON-NLS-1$ //$NON-NLS-2$
																	, "ka", "GE" //ka: Georgian - Georgia //$NON-NLS-1$ //$NON-NLS-2$
																	, "kk", "KZ" //kk: Kazakh - Kazakhstan //$NON-NLS-1$ //$NON-NLS-2$
																	, "kl", "GL" //kl: Greenlandic - Greenland //$NON-NLS-1$ //$NON-NLS-2$
																	, "km", "KH" //km: Cambodian - Cambodia //$NON-NLS-1$ //$NON-NLS-2$
																	, "kn", "IN" //kn: Kannada - India //$NON-NLS-1$ //$NON-NLS-2$
																	, "ko", "KR" //ko: Korean - Korea //$NON-NLS-1$ //$NON-NLS-2$
																	, "ks", "IN" //ks: Kashmiri - India //$NON-NLS-1$ //$NON-NLS-2$
																	, "ku", "TR" //ku: Kurdish - Turkey //$NON-NLS-1$ //$NON-NLS-2$
																	, "ky", "KG" //ky: Kirghiz - Kyrgyzstan //$NON-NLS-1$ //$NON-NLS-2$
																	, "la", "VA" //la: Latin - Vatican City //$NON-NLS-1$ //$NON-NLS-2$
																	, "ln", "ZR" //ln: Lingala - Congo //$NON-NLS-1$ //$NON-NLS-2$
																	, "lo", "LA" //lo: Laothian (Lao) - Laos //$NON-NLS-1$ //$NON-NLS-2$
																	, "lt", "LT" //lt: Lithuanian - Lithuania //$NON-NLS-1$ //$NON-NLS-2$
																	, "lv", "LV" //lv: Latvian, Lettish - Latvia //$NON-NLS-1$ //$NON-NLS-2$
																	, "mg", "MG" //mg: Malagasy - Madagascar //$NON-NLS-1$ //$NON-NLS-2$
																	, "mi", "NZ" //mi: Maori - New Zealand //$NON-NLS-1$ //$NON-NLS-2$
																	, "mk", "MK" //mk: Macedonian - Macedonia //$NON-NLS-1$ //$NON-NLS-2$
																	, "ml", "IN" //ml: Malayalam - India //$NON-NLS-1$ //$NON-NLS-2$
																	, "mn", "MN" //mn: Mongolian - Mongolia //$NON-NLS-1$ //$NON-NLS-2$
																	, "mo", "MD" //mo: Moldavian - Moldova //$NON-NLS-1$ //$NON-NLS-2$
																	, "mr", "IN" //mr: Marathi - India //$NON-NLS-1$ //$NON-NLS-2$
																	, "ms", "MY" //ms: Malay - Malaysia //$NON-NLS-1$ //$NON-NLS-2$
																	, "mt", "MT" //mt: Maltese - Malta //$NON-NLS-1$ //$NON-NLS-2$
																	, "my", "MM" //my: Burmese - Myanmar //$NON-NLS-1$ //$NON-NLS-2$
																	, "na", "NR" //na: Nauru - Nauru //$NON-NLS-1$ //$NON-NLS-2$
																	, "ne", "NP" //ne: Nepali - Nepal //$NON-NLS-1$ //$NON-NLS-2$
																	, "nl", "NL" //nl: Dutch - Netherlands //$NON-NLS-1$ //$NON-NLS-2$
																	, "no", "NO" //no: Norwegian - Norway //$NON-NLS-1$ //$NON-NLS-2$
																	, "oc", "FR" //oc: Occitan - France //$NON-NLS-1$ //$NON-NLS-2$
																	, "om", "ET" //om: (Afan) Oromo - Ethiopia //$NON-NLS-1$ //$NON-NLS-2$
																	, "or", "IN" //or: Oriya - India //$NON-NLS-1$ //$NON-NLS-2$
																	, "pa", "IN" //pa: Punjabi - India //$NON-NLS-1$ //$NON-NLS-2$
																	, "pl", "PL" //pl: Polish - Poland //$NON-NLS-1$ //$NON-NLS-2$
																	, "ps", "AF" //ps: Pashto, Pushto - Afghanistan //$NON-NLS-1$ //$NON-NLS-2$
																	, "pt", "PT" //pt: Portuguese - Portugal //$NON-NLS-1$ //$NON-NLS-2$
																	, "qu", "PE" //qu: Quechua - Peru //$NON-NLS-1$ //$NON-NLS-2$
																	, "rm", "CH" //rm: Rhaeto-Romance - Switzerland //$NON-NLS-1$ //$NON-NLS-2$
																	, "rn", "BI" //rn: Kirundi (Rundi) - Burundi //$NON-NLS-1$ //$NON-NLS-2$
																	, "ro", "RO" //ro: Romanian - Romania //$NON-NLS-1$ //$NON-NLS-2$
																	, "ru", "RU" //ru: Russian - Russian Federation //$NON-NLS-1$ //$NON-NLS-2$
																	, "rw", "RW" //rw: Kinyarwanda - Rwanda //$NON-NLS-1$ //$NON-NLS-2$
																	, "sa", "IN" //sa: Sanskrit - India //$NON-NLS-1$ //$NON-NLS-2$
																	, "sd", "PK" //sd: Sindhi - Pakistan //$NON-NLS-1$ //$NON-NLS-2$
																	, "sg", "CF" //sg: Sangho - Central African Republic //$NON-NLS-1$ //$NON-NLS-2$
																	, "sh", "YU" //sh: Serbo-Croatian - Yugoslavia //$NON-NLS-1$ //$NON-NLS-2$
																	, "si", "LK" //si: Sinhalese - Sri Lanka //$NON-NLS-1$ //$NON-NLS-2$
																	, "sk", "SK" //sk: Slovak - Slovakia //$NON-NLS-1$ //$NON-NLS-2$
																	, "sl", "SI" //sl: Slovenian - Slovenia //$NON-NLS-1$ //$NON-NLS-2$
																	, "sm", "WS" //sm: Samoan - Samoa //$NON-NLS-1$ //$NON-NLS-2$
																	, "sn", "ZW" //sn: Shona - Zimbabwe //$NON-NLS-1$ //$NON-NLS-2$
																	, "so", "So" //so: Somali - Somalia //$NON-NLS-1$ //$NON-NLS-2$
																	, "sq", "AL" //sq: Albanian - Albania //$NON-NLS-1$ //$NON-NLS-2$
																	, "sr", "YU" //sr: Serbian - Yugoslavia //$NON-NLS-1$ //$NON-NLS-2$
																	, "ss", "SZ" //ss: Siswati - Swaziland //$NON-NLS-1$ //$NON-NLS-2$
																	, "st", "LS" //st: Sesotho - Lesotho //$NON-NLS-1$ //$NON-NLS-2$
																	, "su", "SD" //su: Sundanese - Sudan //$NON-NLS-1$ //$NON-NLS-2$
																	, "sv", "SE" //sv: Swedish - Sweden //$NON-NLS-1$ //$NON-NLS-2$
																	, "sw", "TZ" //sw: Swahili - Tanzania //$NON-NLS-1$ //$NON-NLS-2$
																	, "ta", "IN" //ta: Tamil - India //$NON-NLS-1$ //$NON-NLS-2$
																	, "te", "IN" //te: Tegulu - India //$NON-NLS-1$ //$NON-NLS-2$
																	, "tg", "TJ" //tg: Tajik - Tajikistan //$NON-NLS-1$ //$NON-NLS-2$
																	, "th", "TH" //th: Thai - Thailand //$NON-NLS-1$ //$NON-NLS-2$
																	, "ti", "ER" //ti: Tigrinya - Eritrea //$NON-NLS-1$ //$NON-NLS-2$
																	, "tk", "TM" //tk: Turkmen - Turkmenistan //$NON-NLS-1$ //$NON-NLS-2$
																	, "tl", "PH" //tl: Tagalog - Philippines //$NON-NLS-1$ //$NON-NLS-2$
																	, "tn", "BW" //tn: Setswana - Botswana //$NON-NLS-1$ //$NON-NLS-2$
																	, "to", "TO" //to: Tonga - Tonga //$NON-NLS-1$ //$NON-NLS-2$
																	, "tr", "TR" //tr: Turkish //$NON-NLS-1$ //$NON-NLS-2$
																	, "ts", "ZA" //ts: Tsonga - South Africa //$NON-NLS-1$ //$NON-NLS-2$
																	, "tt", "RU" //tt: Tatar - Russia //$NON-NLS-1$ //$NON-NLS-2$
																	, "tw", "BF" //tw: Twi - Burkina Faso //$NON-NLS-1$ //$NON-NLS-2$
																	, "ug", "CN" //ug: Uighur - China //$NON-NLS-1$ //$NON-NLS-2$
																	, "uk", "UA" //uk: Ukrainian - Ukraine //$NON-NLS-1$ //$NON-NLS-2$
																	, "ur", "PK" //ur: Urdu - Pakistan //$NON-NLS-1$ //$NON-NLS-2$
																	, "uz", "UZ" //uz: Uzbek - Uzbekistan //$NON-NLS-1$ //$NON-NLS-2$
																	, "vi", "VN" //vi: Vietnamese - Vietnam //$NON-NLS-1$ //$NON-NLS-2$
																	, "vo", "DE" //vo: Volapuk - Germany //$NON-NLS-1$ //$NON-NLS-2$
																	, "wo", "SN" //wo: Wolof - Senegal //$NON-NLS-1$ //$NON-NLS-2$
																	, "xh", "ZA" //xh: Xhosa - South Africa //$NON-NLS-1$ //$NON-NLS-2$
																	, "yi", "IL" //yi: Yiddish - Israel //$NON-NLS-1$ //$NON-NLS-2$
																	, "yo", "NG" //yo: Yoruba - Nigeria //$NON-NLS-1$ //$NON-NLS-2$
																	, "za", "CN" //za: Zhuang - China //$NON-NLS-1$ //$NON-NLS-2$
																	, "zh", "CN" //zh: Chinese - China  //$NON-NLS-1$ //$NON-NLS-2$
																	, "zu", "ZA" //zu: Zulu - South Africa //$NON-NLS-1$ //$NON-NLS-2$
																													};

	//This is a static version of the table that is built for faster lookups.
	@CodeSharingSafe("StaticField")
	private static HashMap		_sLangToTerritoryMap;

	/**
	 * Converts a string conforming to the IANA Locale naming convention into a
	 * Locale object. The IANA naming convention is of the format:
	 * &lt;language&gt;-&lt;country&gt;-&lt;variant&gt;. Note that the
	 * &lt;country&gt;-&lt;variant&gt; suffix is optional. In other words. the
	 * naming convention is: &lt;language&gt;[-&lt;country&gt;[-&lt;variant&gt;]].
	 * 
	 * @param foIANALocaleName
	 *            A Java String that represents the Locale. This String is
	 *            expected to comply with the IANA naming convention.
	 * 
	 * @return A Locale representing the values contained in the string, or
	 *         null for a null or empty string.
	 * 
	 */
	public static Locale getLocaleForIANAString(String foIANALocaleName) {

		// Null and "" are the only inputs rejected, and everything else becomes a Locale without
		// validation. For example, "en" gives (en, "", ""), "pt-BR" gives (pt, BR, ""), "en-"
		// gives (en, "", "") and "-US" gives ("", US, "").
		if ((foIANALocaleName == null) || "".equals(foIANALocaleName)) {
			return null;
		}

		Locale	loLocale		= null;

		// Only the second search uses this delimiter, while the first searches for the literal
		// '-', so both must change together. An underscore is not a separator, so "en_US" ends up
		// as the whole language field.
		String	lsDelimeter		= "-";
		String	lsLanguage		= "";
		String	lsCountry		= "";
		String	lsVariant		= "";

		int		ln1stDashIndex	= foIANALocaleName.indexOf('-');
		if (ln1stDashIndex < 0) {
			lsLanguage = foIANALocaleName;
		}
		else {
			lsLanguage = foIANALocaleName.substring(0, ln1stDashIndex);

			// The search starts after the first dash so it finds the next one. Anything after this
			// second dash, further dashes included, becomes the variant: "de-DE-x-y" gives variant
			// "x-y".
			int ln2ndDashIndex = foIANALocaleName.indexOf(
					lsDelimeter.charAt(0), ln1stDashIndex + 1);
			if (ln2ndDashIndex < 0) {
				lsCountry = foIANALocaleName.substring(ln1stDashIndex + 1);
			}
			else {
				lsCountry = foIANALocaleName.substring(ln1stDashIndex + 1,
						ln2ndDashIndex);
				lsVariant = foIANALocaleName.substring(ln2ndDashIndex + 1);
			}
		}

		// Case is left as given up to here. The Locale constructor lowercases the language and
		// uppercases the country.
		loLocale = new Locale(lsLanguage, lsCountry, lsVariant);

		return loLocale;
	}

	/**
	 * This method will return a Locale object containing country code if the
	 * Locale passed is <i>not null</i> and if the passed country code is blank.
	 * 
	 * @param foLocale
	 *            The Locale being checked. If this Locale contains country code,
	 *            it is returned
	 * 
	 * @return A Locale containing the country code or null if <code>null</code>
 	 *         is passed in for <code>foLocale</code>.
	 */
	public static Locale getLocaleWithCountry(Locale foLocale) {
		String	lsLang		= null;
		String	lsVar		= null;
		String	lsCountry	= null;

		if (foLocale == null) {
			return null;
		}

		// A locale that already has a country is returned unchanged, as the same object. Otherwise
		// the table supplies a default territory and the variant is carried over: "fr" gives
		// fr_FR, "en" gives en_US and "pt" gives pt_PT. An unknown language gets country "", so
		// the result is a new Locale equal to the input.
		if ("".equals(foLocale.getCountry())) {
			lsLang = foLocale.getLanguage();
			lsCountry = _languageToTerritory(lsLang);
			lsVar = foLocale.getVariant();

			foLocale = new Locale(lsLang, lsCountry, lsVar);
		}

		return foLocale;
	}

	/**
	 * Looks up the default territory for a language code as Locale.getLanguage() reports it. The
	 * keys are lowercase, so a mixed-case code does not match. Unknown codes give "" rather than
	 * null.
	 */
	private static synchronized String _languageToTerritory(String lsLang) {
		String lsCountry = "";

		// The map is built lazily on first use in a local variable, and it is assigned to the
		// field only after every pair is in it.
		if (_sLangToTerritoryMap == null) {
			// The table runs key, value, key, value. Its length must stay even, or the second read
			// in the last pass runs past the end and throws ArrayIndexOutOfBoundsException.
			int	 lnLength		= _LANG_TO_TERRITORY.length;
			// Capacity is 0.7 of the string count, which is 1.4 per pair. 284 strings (142 pairs)
			// give 198, which HashMap rounds up to 256 buckets with a resize threshold of 192, so
			// loading the table causes no rehash.
			HashMap loLangToTerritoryMap = new HashMap(
					(int) (lnLength * 0.7));

			for (int i = 0; i < lnLength; i++) {
				String lsKey = _LANG_TO_TERRITORY[i];
				// The second increment moves onto the value, so together with the loop's own
				// increment each pass consumes exactly one pair. A repeated key would silently
				// replace the earlier territory.
				i++;
				String lsValue = _LANG_TO_TERRITORY[i];

				loLangToTerritoryMap.put(lsKey, lsValue);
			}

			_sLangToTerritoryMap = loLangToTerritoryMap;
		}

		// Null here means the language has never been looked up. A language remembered as unknown
		// maps to "" and takes the early return instead.
		lsCountry = (String) _sLangToTerritoryMap.get(lsLang);
		if (lsCountry != null) {
			return lsCountry;
		}

		//Remember unknown languages so later lookups find them directly
		_sLangToTerritoryMap.put(lsLang, "");

		// Because unknown languages are cached with "", the map grows by one entry for each
		// distinct unknown code looked up.
		return "";
	}

} // LocaleUtils
