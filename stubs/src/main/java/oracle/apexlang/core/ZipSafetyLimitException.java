// Stand-in for the maker's application-language compiler (not served by any registry): a zipped application
// went beyond a limit of its ZipSafetyLimits.
package oracle.apexlang.core;

import java.io.IOException;

public class ZipSafetyLimitException extends IOException {
    private static final long serialVersionUID = 1L;

    public ZipSafetyLimitException(String message) {
        super(message);
    }
}
