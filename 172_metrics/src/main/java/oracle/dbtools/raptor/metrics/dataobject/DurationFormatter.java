/*
 * Renders one Duration, or a Double taken as milliseconds, by walking the format string one
 * character at a time. Each key letter listed below becomes a number, and every other character is
 * copied as it is.
 */
package oracle.dbtools.raptor.metrics.dataobject;

import javafx.util.Duration;

//  H - hours
//  h - hours (0-23)
//  D - days
//  M - minutes
//  m - minutes (0-59)
//  S - seconds
//  s - seconds (0-59)
//  F - milliseconds
//  f - milliseconds (0-999)
class DurationFormatter extends Formatter {

    @Override
    protected String formatImpl(String format, Object... arguments) {
        // Any input other than exactly one Duration or Double argument raises
        // IllegalArgumentException.
        if (arguments.length != 1) {
            throw new IllegalArgumentException();
        }
        Duration duration;
        if (arguments[0] instanceof Duration) {
            duration = (Duration) arguments[0];
        } else if (arguments[0] instanceof Double) {
            duration = new Duration((Double) arguments[0]);
        } else {
            throw new IllegalArgumentException();
        }

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < format.length(); i++) {
            char symbol = format.charAt(i);
            // There is no escaping, so a key letter inside literal text is always replaced. For
            // 3,725,000 ms the format h:m:s gives 01:02:05, because 1.03 hours truncates to 1, 62
            // minutes wraps to 2 and 3725 seconds wraps to 5.
            switch (symbol) {
                case 'D':
                    // The cast applies before the division, so whole hours are divided by 24 with
                    // integer division and any remainder is dropped.
                    sb.append((long) duration.toHours() / 24);
                    break;
                case 'H':
                    sb.append((long) duration.toHours());
                    break;
                case 'h':
                    // floorMod keeps the field in 0 to 23 even for a negative duration, and a
                    // single digit is padded to two digits; m and s follow the same pattern.
                    long hours = Math.floorMod((long) duration.toHours(), 24);
                    if (hours < 10) {
                        sb.append('0');
                    }
                    sb.append(hours);
                    break;
                case 'M':
                    sb.append((long) duration.toMinutes());
                    break;
                case 'm':
                    long minutes = Math.floorMod((long) duration.toMinutes(), 60);
                    if (minutes < 10) {
                        sb.append('0');
                    }
                    sb.append(minutes);
                    break;
                case 'S':
                    sb.append((long) duration.toSeconds());
                    break;
                case 's':
                    long seconds = Math.floorMod((long) duration.toSeconds(), 60);
                    if (seconds < 10) {
                        sb.append('0');
                    }
                    sb.append(seconds);
                    break;
                case 'F':
                    sb.append((long) duration.toMillis());
                    break;
                case 'f':
                    // Milliseconds within the second, padded to three digits, so 1005 ms gives
                    // "005".
                    long millis = Math.floorMod((long) duration.toMillis(), 1000);
                    if (millis < 100) {
                        sb.append(millis < 10 ? "00" : "0");
                    }
                    sb.append(millis);
                    break;
                default:
                    sb.append(symbol);
                    break;
            }
        }
        return sb.toString();
    }
}
