package oracle.dbtools.dbcart;

import java.util.logging.Logger;

/**
 * Builds a flat JSON object by appending strings: call start, then add calls, then end. Keys and
 * values are not escaped. A new start resets the separator, so an instance can be reused.
 */
public class DbCartDeployJson {
        private static final String BRACKET_OPEN = "{";
        private static final String BRACKET_CLOSE = "}";
        private static final String COLON = ":";
        private static final String COMMA = ",";
        private static final String NL = "\n";
        private static final String QD = "\"";
        private static final String TAB = "\t";
        
        private static final Logger LOGGER = Logger
                .getLogger(DbCartDeployJson.class.getName());
        
        StringBuilder _ctl;
        String _separator = "";
        public void start() {
                _ctl = new StringBuilder();              
                _separator = "";
                _ctl.append(BRACKET_OPEN);
        }
        public void addString(String key, String value) {
                // Quotes the value as a JSON string. For example, addString("a","b") appends
                // \n\t"a":"b".
                _ctl.append(_separator+NL+TAB+QD+key+QD+COLON+QD+value+QD);
                _separator = COMMA;
        }
        
        public void addObject(String key, String value) {
                // Appends the value unquoted, so it must already be valid JSON, such as a number
                // or a nested object.
                _ctl.append(_separator+NL+TAB+QD+key+QD+COLON+value);
                _separator = COMMA;
        }       
        public String end() {
                return _ctl.append(NL+BRACKET_CLOSE).toString();
        }
}
