/*
 * Renders a single Duration, or a Double taken as milliseconds, by scanning a pattern one
 * character at a time. H, M, S and F print whole hours, minutes, seconds and milliseconds in
 * total, and D prints whole days. Lower-case h, m, s and f print only the part within the next
 * larger unit, zero-padded. Any other character is copied as is, and the details map is not used.
 * Formatter.format strips any leading {id} prefix and dispatches here under the id Duration.
 */
package oracle.dbtools.raptor.metrics.panel;

import java.util.Map;

import javafx.util.Duration;

class DurationFormatter extends Formatter {

    @Override
    protected String formatImpl(String format, Map<String, String> details, Object... values) {
        // Exactly one value is accepted: zero or several values throw here, and a value that is
        // neither a Duration nor a Double throws below.
        if (values.length != 1) {
            throw new IllegalArgumentException();
        }
        Duration d;
        if (values[0] instanceof Duration) {
            d = (Duration) values[0];
        } else if (values[0] instanceof Double) {
            d = new Duration((Double) values[0]);
        } else {
            throw new IllegalArgumentException();
        }

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < format.length(); ++i) {
            char c = format.charAt(i);
            switch (c) {
                case 'H':
                    // The long cast truncates toward zero, so 90 minutes prints H as 1.
                    sb.append((long) d.toHours());
                    break;
                case 'h':
                    long h = (long) d.toHours();
                    // floorMod keeps the hour of day in 0..23 even for negative durations, e.g. 26
                    // hours prints as 02 and -1 hour as 23.
                    h = Math.floorMod(h, 24L);
                    if (h < 10) {
                        sb.append('0');
                    }
                    sb.append(h);
                    break;
                case 'D':
                    // Days come from the truncated total hours, so 47 hours prints D as 1.
                    sb.append((long) d.toHours() / 24L);
                    break;
                        
                case 'M':
                    sb.append((long) d.toMinutes());
                    break;
                case 'm':
                    long m = (long) d.toMinutes();
                    m = Math.floorMod(m, 60L);
                    if (m < 10) {
                        sb.append('0');
                    }
                    sb.append(m);
                    break;
                case 'S':
                    sb.append((long) d.toSeconds());
                    break;
                case 's':
                    long s = (long) d.toSeconds();
                    s = Math.floorMod(s, 60L);
                    if (s < 10) {
                        sb.append('0');
                    }
                    sb.append(s);
                    break;
                case 'F':
                    sb.append((long) d.toMillis());
                    break;
                case 'f':
                    long f = (long) d.toMillis();
                    // f is milliseconds within the second, zero-padded to three digits, so 1005 ms
                    // prints as 005.
                    f = Math.floorMod(f, 1_000L);
                    if (f < 100) {
                        sb.append(f < 10 ? "00" : "0");
                    }
                    sb.append(f);
                    break;
                default:
                    sb.append(c);
                    break;
            }
        }
        return sb.toString();

    }

}
