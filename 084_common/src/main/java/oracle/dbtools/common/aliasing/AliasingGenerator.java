/*
 * Assigns each name a unique alias, either a case-converted form or an alias the caller supplies,
 * and settles collisions so no two names share an alias. The public generate methods turn their
 * input into a map from name to explicit alias, where null means generate one. They pass that map
 * to a fresh AliasingGeneratorTask and return its alias-to-name result as is or inverted. The task
 * runs three passes: generated aliases, then explicit ones, then a cleanup of ties. A name that
 * loses a collision becomes its own alias.
 */
package oracle.dbtools.common.aliasing;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.common.config.GlobalConfiguration;
import oracle.dbtools.common.immutables.ImmutableMap;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.util.PrimitiveTypes;

public final class AliasingGenerator {

	public static final AliasingCase DEFACTOCASE = AliasingCase.LOWERCASE;
	/**
	 * Read once from misc.aliasing.case when the class loads; it must stay below DEFACTOCASE,
	 * which it falls back to.
	 */
	public static final AliasingCase DEFAULTCASE = getDefautAliasingCase();
	public static final Locale DEFAULTLOCALE = Locale.ROOT;
	
	private enum GenerationResult {
		NAME2ALIASING, ALIASING2NAME
	}
	public static final GenerationResult NAME2ALIASING	= GenerationResult.NAME2ALIASING;
	public static final GenerationResult ALIASING2NAME	= GenerationResult.ALIASING2NAME;

	/**
	 * Must stay below DEFAULTCASE and DEFAULTLOCALE, because build() puts them in place of nulls;
	 * declared above them it would capture nulls.
	 */
	public static final AliasingGenerator ALIASINGGENERATOR = build();

	private final Locale locale;
	private final AliasingCase aliasingCase;

	private AliasingGenerator(Locale locale, AliasingCase aliasingCase) {
		this.locale = locale;
		this.aliasingCase = aliasingCase;
	}

	/**
	 * A null locale or case is replaced by the class default, so a generator never holds nulls.
	 */
	public static AliasingGenerator build(Locale locale, AliasingCase aliasingCase) {
		return new AliasingGenerator(
				locale != null ? locale : DEFAULTLOCALE,
				aliasingCase != null ? aliasingCase : DEFAULTCASE);
	}

	public static AliasingGenerator build(Locale locale) {
		return build(locale, null);
	}

	public static AliasingGenerator build(AliasingCase aliasingCase) {
		return build(null, aliasingCase);
	}

	public static AliasingGenerator build() {
		return build(null, null);
	}

	private static AliasingCase getDefautAliasingCase() {
		// A value that is not an exact constant name makes valueOf throw; the catch then falls
		// back to lowercase.
		@SuppressWarnings("unchecked")
		String caseValue = PrimitiveTypes.valueOf(
				GlobalConfiguration.globalConfiguration().get("misc.aliasing.case", DEFACTOCASE.name()), String.class);
		try {
			return AliasingCase.valueOf(caseValue);
		} catch (Exception e) {
			return DEFACTOCASE;
		}
	}

	private AliasingCase getAliasingCase() {
		return aliasingCase;
	}
	
	/**
	 * Every name gets a generated alias, and duplicate names collapse to one entry.
	 */
	public ImmutableMap<String, String> generateNameAliasings(
			GenerationResult resultType, Iterable<String> nameCollection) {
		if (nameCollection == null) {
			return null;
		}
		final Map<String, String> namedAliasingMap = new HashMap<>();
		for (String name : nameCollection) {
			namedAliasingMap.put(name, null);
		}
		return generateAliasings(resultType, namedAliasingMap);
	}

	public ImmutableMap<String, String> generateAliasings(
			GenerationResult resultType, Iterable<? extends Aliasable> aliasableCollection) {
		if (aliasableCollection == null) {
			return null;
		}
		final Map<String, String> namedAliasingMap = new HashMap<>();
		for (Aliasable aliasable : aliasableCollection) {
			// A null aliasing() means an alias is generated for that name; a later duplicate name
			// replaces the earlier entry's explicit alias.
			namedAliasingMap.put(aliasable.name(), aliasable.aliasing());
		}
		return generateAliasings(resultType, namedAliasingMap);
	}

	public ImmutableMap<String, String> generateAliasings(
			GenerationResult resultType, Map<String, String> namedAliasingMap) {
		if (namedAliasingMap == null) {
			return null;
		}
		final Map<String, String> aliasedNameMap = generateAliasings(namedAliasingMap);
		
		final ImmutableMap.Builder<String, String> ret = Immutables.maps().builder();
		// A null resultType makes this switch throw NullPointerException. NAME2ALIASING inverts
		// the task's alias-to-name map, and ALIASING2NAME copies it unchanged.
		switch (resultType) {
			case NAME2ALIASING:
				for (Map.Entry<String, String> entry : aliasedNameMap.entrySet()) {
					ret.add(entry.getValue(), entry.getKey());
				}
				break;
				
			case ALIASING2NAME:
				ret.add(aliasedNameMap);
				break;
		}
		return ret.build();
	}
	
	/**
	 * Returns the name itself when the map is null or has no alias for it, which matches the rule
	 * that a displaced name is its own alias.
	 */
	public static String getAlias(Map<String, String> namedAliasingMap, String name) {
		String aliasing = namedAliasingMap != null ? namedAliasingMap.get(name) : null;
		return aliasing != null ? aliasing : name;
	}
	
	/**
	 * Only converts the case; it does not consult any collision results.
	 */
	public String getAlias(String name) {
		return getAliasingCase().toCase(name, this.locale);
	}
	
	public static String getName(Map<String, String> aliasingNameMap, String aliasing) {
		String name= aliasingNameMap != null ? aliasingNameMap.get(aliasing) : null;
		return name != null ? name : aliasing;
	}
	
	public static enum AliasingCase {
		LOWERCASE, UPPERCASE, ANYCASE;
		
		public boolean isCase(String s) {
			switch (this) {
				case LOWERCASE:
					return isLowerCase(s);
				case UPPERCASE:
					return isUpperCase(s);
				default:
					return true;
			}
		}

		/**
		 * True only if the string has at least one uppercase letter and no lowercase letter;
		 * non-letters are skipped, so "A_1" is true while "123" and null are false. Each UTF-16
		 * char is tested separately.
		 */
		private static boolean isUpperCase(String s) {
			boolean hasUpper = false;
			if (s != null) {
				for (int i = 0; i < s.length(); i++) {
					int cp = s.charAt(i);
					if (Character.isLetter(cp)) {
						if (Character.isLowerCase(cp)) {
							return false;
						} else if (!hasUpper && Character.isUpperCase(cp)) {
							hasUpper = true;
						}
					}
				}
			}
			return hasUpper;
		}

		private static boolean isLowerCase(String s) {
			boolean hasLower = false;
			if (s != null) {
				for (int i = 0; i < s.length(); i++) {
					int cp = s.charAt(i);
					if (Character.isLetter(cp)) {
						if (Character.isUpperCase(cp)) {
							return false;
						} else if (!hasLower && Character.isLowerCase(cp)) {
							hasLower = true;
						}
					}
				}
			}
			return hasLower;
		}

		/**
		 * Uses the given locale, so the result does not depend on the JVM default; null input, and
		 * any input under ANYCASE, is returned unchanged.
		 */
		public String toCase(String s, Locale locale) {
			if (s != null)
				switch (this) {
					case LOWERCASE:
						return s.toLowerCase(locale);
					case UPPERCASE:
						return s.toUpperCase(locale);
					default:
						return s;
				}
			return s;
		}

		/**
		 * Gives the opposite case, which isYang uses to favour names written wholly in that case;
		 * ANYCASE has no opposite and maps to itself.
		 */
		public AliasingCase yang() {
			switch (this) {
				case LOWERCASE:
					return UPPERCASE;
				case UPPERCASE:
					return LOWERCASE;
				default:
					return ANYCASE;
			}
		}

		public AliasingCase ying() {
			return this;
		}
	}

	/**
	 * Records why an alias is being placed: converted from the name, supplied by the caller, or
	 * the name itself after it lost a collision.
	 */
	private enum AliasingOrigin {
		GENERATED, EXPLICIT, MANDATED
	}

	private Map<String, String> generateAliasings(Map<String, String> namedAliasingMap) {
		return new AliasingGeneratorTask(namedAliasingMap, getAliasingCase()).generateAliasings();
	}

	/**
	 * Holds the state of a single run, so a generator can be reused; aliasedNameMap maps alias to
	 * name, and overloaded keeps aliases whose contest ended in a tie.
	 */
	private final class AliasingGeneratorTask {

		private final Map<String, String> aliasedNameMap;
		private final LinkedHashSet<String> overloaded;
		private final Map<String, String> namedAliasingMap;
		private final AliasingCase aliasingCase;

		private AliasingGeneratorTask(Map<String, String> namedAliasingMap, AliasingCase aliasingCase) {
			this.namedAliasingMap = namedAliasingMap;
			aliasedNameMap = new HashMap<>();
			overloaded = new LinkedHashSet<>();
			this.aliasingCase = aliasingCase;
		}

		private Map<String, String> generateAliasings() {
			Set<Map.Entry<String, String>> entrySet = namedAliasingMap.entrySet();
			for (Map.Entry<String, String> entry : entrySet) {
				String name = entry.getKey();
				// Generated aliases are placed first, so the explicit aliases placed in the second
				// loop can displace them.
				if (null == entry.getValue()) {
					String aliasing = generateAliasing(name);
					putAliasing(aliasing, name, AliasingOrigin.GENERATED);
				}
			}
			for (Map.Entry<String, String> entry : entrySet) {
				String aliasing = entry.getValue();
				if (null != aliasing) {
					String name = entry.getKey();
					putAliasing(aliasing, name, AliasingOrigin.EXPLICIT);
				}
			}
			// Each tied alias is taken from its holder, which then becomes its own alias, unless
			// the holder's explicit alias is this very string object (an == check). With
			// lowercase, "Emp" and "eMp" tie on "emp", so each ends up as its own alias.
			for (String aliasing : overloaded) {
				if (!aliasedNameMap.containsKey(aliasing)) {
					continue;
				}
				String name = aliasedNameMap.get(aliasing);
				String explicitAliasing = namedAliasingMap.get(name);
				if (explicitAliasing == aliasing) {
					continue;
				}
				aliasedNameMap.remove(aliasing);
				putAliasing(name, name, AliasingOrigin.MANDATED);
			}
			return aliasedNameMap;
		}

		private void putAliasing(String aliasing, String name, AliasingOrigin origin) {
			// A non-null return means a collision. A negative comparison keeps the holder, zero
			// keeps the holder but marks the alias overloaded, and a positive one keeps the
			// newcomer. The loser is placed again as MANDATED under its own name.
			String original = aliasedNameMap.put(aliasing, name);
			if (original != null) {
				int nameSuitability = compareAliasingNames(aliasing, name, original, origin);
				if (nameSuitability < 0) {
					aliasedNameMap.put(aliasing, original);
					overloaded.remove(aliasing);
					putAliasing(name, name, AliasingOrigin.MANDATED);
				} else if (nameSuitability == 0) {
					aliasedNameMap.put(aliasing, original);
					overloaded.add(aliasing);
					putAliasing(name, name, AliasingOrigin.MANDATED);
				} else {
					putAliasing(original, original, AliasingOrigin.MANDATED);
					overloaded.remove(aliasing);
				}
			}
		}

		/**
		 * For GENERATED, the rules run in order: the holder wins if the alias equals its name, the
		 * newcomer wins if the alias equals its name, then a name written wholly in the opposite
		 * case wins, else it is a tie. With lowercase, "EMP" and "Emp" competing for "emp" give
		 * the alias to "EMP", in either order.
		 */
		private int compareAliasingNames(String aliasing, String candidate, String original, AliasingOrigin origin) {
			switch (origin) {
			case MANDATED:
				return 1;
			case EXPLICIT:
				// An explicit alias displaces its holder unless that holder asked for the same
				// alias explicitly; in that case the claimant placed earlier keeps it.
				return aliasing.equals(namedAliasingMap.get(original)) ? -1 : 1;
			default:
				if (aliasing == null) {
					return -1;
				}
				if (aliasing.equals(original)) {
					return -1;
				}
				if (aliasing.equals(candidate)) {
					return 1;
				}
				if (isYang(original)) {
					return -1;
				}
				if (isYang(candidate)) {
					return 1;
				}
				return 0;
			}
		}

		private String generateAliasing(String name) {
			return aliasingCase.toCase(name, locale);
		}

		private boolean isYang(String name) {
			// Always false for ANYCASE, whose yang equals its ying, so ANYCASE favours neither
			// name.
			return (aliasingCase.ying() != aliasingCase.yang()) && aliasingCase.yang().isCase(name);
		}
	}
}
