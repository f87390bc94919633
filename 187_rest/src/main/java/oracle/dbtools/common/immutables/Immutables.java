/*
 * Hands out the builder factories for immutable lists, maps, multi-maps and sets; each accessor
 * returns one shared instance, created when the class is loaded.
 */
package oracle.dbtools.common.immutables;

/**
 * Builders of immutable collections.
 */
public final class Immutables {
	private Immutables() {
	}

	public static Lists lists() {
		return LISTS;
	}

	public static Maps maps() {
		return MAPS;
	}

	public static MultiMaps multiMaps() {
		return MULTI_MAPS;
	}

	public static Sets sets() {
		return SETS;
	}

	private static final Lists LISTS = new Lists();
	private static final Maps MAPS = new Maps();
	private static final MultiMaps MULTI_MAPS = new MultiMaps();
	private static final Sets SETS = new Sets();
}
