/*
 * Builds a PL/SQL anonymous block of DBMS_SCHEDULER calls that changes the scheduler object of
 * parsed1 into that of parsed2. SchedulerInfo reduces each side to a map from lower-cased
 * parameter names to their source values, plus an enabled flag. alters picks the object name and
 * sends jobs and other objects down separate paths; the job path wraps the shared attribute logic
 * in disable and enable calls according to the two enabled states. applyNormalAlterLogic compares
 * the named parameters first and then the attribute and value pairs, emitting set_attribute for
 * new or changed values and set_attribute_null for removed ones.
 */
package oracle.dbtools.extension.project.diff;

import java.util.List;

import oracle.dbtools.parser.plsql.ParsedSql;

public class SchedulerDiff extends ObjectDiff{
	SchedulerInfo s1 = null;
	SchedulerInfo s2 = null;
	public SchedulerDiff(ParsedSql parsed1, ParsedSql parsed2) throws Exception {
		super(parsed1, parsed2);
		s1 = new SchedulerInfo(parsed1);
		s2 = new SchedulerInfo(parsed2);
	}
	
	@Override
	public String alters() {
		// The object name comes from the first of schedule_name, program_name, job_name and
		// job_class_name found in the old definition, taken as raw source text; it stays empty
		// when none is present.
		String name = "";
		if(s1.attributes.get("schedule_name")!= null) {
			name = s1.attributes.get("schedule_name").get(0).toString();
		}else if(s1.attributes.get("program_name")!= null) {
			name = s1.attributes.get("program_name").get(0).toString();
		}else if(s1.attributes.get("job_name")!= null) {
			name = s1.attributes.get("job_name").get(0).toString();
		}else if(s1.attributes.get("job_class_name")!= null) {
			name = s1.attributes.get("job_class_name").get(0).toString();
		}
		
		// attribute and value are parallel lists, read by the same index, in the order
		// SchedulerInfo collected them.
		List<String> sourceAttributes = s1.attributes.get("attribute");
		List<String> currentAttributes = s2.attributes.get("attribute");
		List<String> sourceAttributesValues = s1.attributes.get("value");
        List<String> currentAttributesValues = s2.attributes.get("value");
        
		String ret = "BEGIN\n";
		
		// Only the old definition decides whether the object is treated as a job.
		if(s1.attributes.get("job_name") == null) {
			ret = handleNonJobObject(name, ret, currentAttributes, sourceAttributes,
					currentAttributesValues, sourceAttributesValues);
		}else {
			ret = handleJobObject(name, ret, currentAttributes, sourceAttributes,
					currentAttributesValues, sourceAttributesValues);
		}
		
		ret += "END;\n/";
		return ret;
	}
    
    public String setAttribute(String name, String attr, String value) {
		// The attribute name is turned into a quoted SQL literal, while name and value are pasted
		// in as their source text.
		attr = normalizeQuotedString(attr);
		return "DBMS_SCHEDULER.set_attribute (\nname      => " + name + ",\nattribute => '" + attr + "',\nvalue     => " + value + ");\n";
	}
    
    public String nullifyAttribute(String name, String attr) {
		attr = normalizeQuotedString(attr);
		return "DBMS_SCHEDULER.set_attribute_null (\n" + "name      => " + name + ",\nattribute => '" + attr + "');\n";
	}
    
    public String enableObject(String name) {
		return "DBMS_SCHEDULER.enable(" + name + ");\n";
	}
    
    public String disableObject(String name) {
		return "DBMS_SCHEDULER.disable(" + name + ");\n";
	}
    
    public String handleNonJobObject(String name, String ret, List<String> currentAttributes, List<String> sourceAttributes,
    		List<String> currentAttributesValues,  List<String> sourceAttributesValues) {
    	return ret = applyNormalAlterLogic(name, ret, currentAttributes, sourceAttributes,
				currentAttributesValues, sourceAttributesValues);
    }
    
    public String handleJobObject(String name, String ret, List<String> currentAttributes, List<String> sourceAttributes,
    		List<String>currentAttributesValues, List<String> sourceAttributesValues) {
    	// An enabled job is disabled before its attributes change and enabled afterwards when the
    	// new definition is enabled; when both sides are disabled, nothing is toggled.
    	boolean sourceIsJobEnabledState = s1.isEnabled;
		boolean currentIsJobEnabledState = s2.isEnabled;
		
		if(!sourceIsJobEnabledState && !currentIsJobEnabledState) {
			ret = applyNormalAlterLogic(name, ret, currentAttributes, sourceAttributes,
					currentAttributesValues,  sourceAttributesValues);
		}else if(sourceIsJobEnabledState && currentIsJobEnabledState) {
			ret += disableObject(name);
			
			ret = applyNormalAlterLogic(name, ret, currentAttributes, sourceAttributes,
					currentAttributesValues, sourceAttributesValues);
			
			ret += enableObject(name);
		}else if(sourceIsJobEnabledState) {
			ret += disableObject(name);
			
			ret = applyNormalAlterLogic(name, ret, currentAttributes, sourceAttributes,
					currentAttributesValues, sourceAttributesValues);
		}else {
			ret = applyNormalAlterLogic(name, ret, currentAttributes, sourceAttributes,
					currentAttributesValues,  sourceAttributesValues);
			
			ret += enableObject(name);
		}
		return ret;
    }
    
    public String applyNormalAlterLogic(String name, String ret, List<String> currentAttributes, List<String> sourceAttributes,
    		List<String> currentAttributesValues, List<String> sourceAttributesValues) {
  	    String sourceEnabledState = null;
  	    String currentEnabledState = null;
  		// Named parameters are compared by their first value; a key of s1 missing from s2 is taken
  		// as null (but for enabled).
  		for(String attr : s1.attributes.keySet()) {
			// The attribute and value keys are handled as pairs further down, and the name key,
			// like any key equal to the object name, is never compared.
			if(!attr.equals(name) && !attr.equals("attribute") && !attr.equals("value") && !attr.equals("name")) {
				//for non-job objects enabled is applied through enable/disable after the attributes
				if(attr.equals("enabled") && s1.attributes.get("job_name") == null) {
					sourceEnabledState = s1.attributes.get(attr).get(0);
					currentEnabledState = s2.attributes.get(attr).get(0);
					continue;
				}
				
				String value1 = s1.attributes.get(attr).get(0).toString();
				// Example: comments 'x' in the old definition and no comments in the new one give
				// value2 "null" and a set_attribute_null call; a new value written as NULL does
				// the same.
				String value2 = s2.attributes.get(attr) == null ? "null" : s2.attributes.get(attr).get(0).toString();
				
				if(!value1.equalsIgnoreCase(value2)) {
					if(!value2.equalsIgnoreCase("null")) {
						ret += setAttribute(name, attr, value2);
					}else {
						ret += nullifyAttribute(name, attr);
					}
				}
			}
		}
		
		// Named parameters present only in the target are set.
		for(String attr : s2.attributes.keySet()) {
			// The enabled state is left to the enable/disable handling.
			if(!s1.attributes.containsKey(attr) && !attr.equals(name) && !attr.equals("attribute") && !attr.equals("value") && !attr.equals("name")
					&& !attr.equals("enabled")) {
				// A parameter that appears only in the new definition and is written as null needs
				// no call.
				String value2 = s2.attributes.get(attr).get(0).toString();
				if(!value2.equalsIgnoreCase("null")) {
					ret += setAttribute(name, attr, value2);
				}
			}
		}
		
		/*
		Attributes are compared by name and value rather than by position, so a current attribute
		is set only when it is missing in source or its value differs from the source value.
		*/
		if(currentAttributes != null && !currentAttributes.isEmpty()) {
			for(int indexOfAttr = 0; indexOfAttr < currentAttributes.size(); indexOfAttr++) {
				// Each entry is read at its own position; of a repeated attribute name only the
				// last entry counts, as its value is the one that stays.
				String attr = currentAttributes.get(indexOfAttr);
				// Example: attributes A,B,A with values 1,2,3 skip index 0, set B to 2 if it
				// changed, and compare A using value 3.
				if(currentAttributes.lastIndexOf(attr) != indexOfAttr) {
					continue;
				}
				String valueOfAttr = currentAttributesValues.get(indexOfAttr);
				
				if(sourceAttributes != null && !sourceAttributes.isEmpty()) {
					boolean existsInSource = sourceAttributes.contains(attr);
					if(!existsInSource) {
						ret += setAttribute(name, attr, currentAttributesValues.get(indexOfAttr));
					}else {
						// The source value is also taken from the last occurrence, so both sides
						// compare their final values.
						String sourceValue = sourceAttributesValues.get(sourceAttributes.lastIndexOf(attr));
						if(!sourceValue.equalsIgnoreCase(valueOfAttr)) {
							ret += setAttribute(name, attr, valueOfAttr);
						}
					}
				}else {
					ret += setAttribute(name, attr, valueOfAttr);
				}
			}
		}
		
		// Attributes listed only in the old definition are reset with set_attribute_null.
		if(sourceAttributes != null && !sourceAttributes.isEmpty()) {
			for(String attr : sourceAttributes) {
				if(currentAttributes != null && !currentAttributes.isEmpty()) {
					boolean existInCurrent = currentAttributes.contains(attr);
	                if(!existInCurrent) {
	                	ret += nullifyAttribute(name, attr);
	                }
				}else {
					ret += nullifyAttribute(name, attr);
				}
			}
		}
		
		// Non-job objects get their enable or disable call last; only the value true, in any case,
		// enables, and any other differing value disables.
		if(s1.attributes.get("job_name") == null && sourceEnabledState != null && currentEnabledState != null
				&& !sourceEnabledState.equalsIgnoreCase(currentEnabledState)) {
			if(currentEnabledState.equalsIgnoreCase("true")) {
				ret += enableObject(name);
			}else {
				ret += disableObject(name);
			}
		}
		return ret;
    }

    /**
     * Strips one pair of enclosing single quotes and doubles the quotes that remain, so 'ab'
     * becomes ab and o'k becomes o''k; a lone quote is not stripped and becomes two quotes, and
     * null or empty input is returned as given.
     */
    public String normalizeQuotedString(String input) {
		  if (input != null && !input.isEmpty()) {
		      if (input.startsWith("'") && input.endsWith("'") && input.length() > 1) {
		          input = input.substring(1, input.length() - 1);
		      }
		      return input.replace("'", "''");
		  }
		  return input;
	  }
}
