/*
 * Builds 16-character random passwords from a 66-character alphabet and retries until one fits the
 * required pattern; main prints one sample.
 */
package oracle.dbtools.migration.cloud.core.utils;

import java.security.SecureRandom;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SecurePasswordGenerator {

  private static boolean DEBUG=false;
    public static void main(String args[]) {
        for (int i =0; i<1;i++) {
            System.out.println("GOOD<<:" + SecurePasswordGenerator.getRandomPasswd());        	
        }
    }
    
    public static String getRandomPasswd() {

        String _charsA = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        String _charsAl = _charsA.toLowerCase(Locale.ROOT);
        String specialChars = "!#$@";
        String digits = "0123456789";
        String allChars = _charsA +_charsAl+specialChars+digits;

        SecureRandom random = new SecureRandom();

        int length = 16;
        StringBuffer sb = new StringBuffer();
        for (int index = 0; index < length; index++) {
        	int strindex = random.nextInt(allChars.length());
            sb.append(allChars.substring(strindex,strindex+1));
        }
        // Needs a special character somewhere and must end in a digit followed by a lowercase letter
        Pattern p = null;
        // matches() needs the whole string to fit, so the special character must be in the first
        // 14 positions; a draw passes about 0.06 for the ending times 0.58 for the special,
        // roughly 3.5%.
        p=Pattern.compile(".*(@|!|#|\\$).*[0-9][a-z]");

        Matcher m = null;
        m = p.matcher(sb);
        // Each failed draw recurses with a new SecureRandom, about 29 calls deep on average, each
        // adding a stack frame.
        if (m.matches()) return sb.toString();
        else return getRandomPasswd();
    }

}
