package oracle.dbtools.raptor.scriptrunner;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a command with the restriction level that applies to it.
 * */
@Retention(RetentionPolicy.RUNTIME)
public @interface Restricted {
	Level level();
	
	/**
	 * Constants are declared from most to least restrictive, so ordinal order runs opposite to the
	 * numeric level.
	 */
	public static enum Level {
		REST(4), 
		HIGH(3), 
		MEDIUM(2), 
		LOW(1), 
	    NONE(0);
		
		private final int _value;
		private Level(int value){
			_value = value;
		}
		/**
		 * Returns the numeric rank, from 0 for NONE up to 4 for REST.
		 */
		public int getLevel(){
			return _value;
		}
	}
}
