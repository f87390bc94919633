/*
 * Times an action and writes aligned timing lines either to the caller's StringBuilder or, when
 * the builder is null, to the LbUtils context output, flushing after each write. The constructor
 * calls start, which writes "[action]: " and resets the clock. split writes indented lines, each
 * timed from the previous split, and end writes the total since start. The three time fields are
 * static, so every instance shares them and starting one resets the timing of any other.
 */
package oracle.dbtools.raptor.liquibase.util;

import java.io.IOException;

    public class StopWatch {
        String action = "";
        static long startTime = 0L;
        static long splitTime = 0L;
        static long endTime = 0L;
        /**
         * Per instance; set by the first split, and it switches end to its multi-line layout.
         */
        boolean isSplit = false;

        public StopWatch(String action, StringBuilder sb) {
            this.action = action;
            start(sb);
        }

        public StringBuilder end( StringBuilder sb) {
            endTime = System.currentTimeMillis();
            // With splits, the prefix line has already ended, so end repeats "[action]: "
            // left-padded to 46 columns. The total follows right-aligned in 10, for example "
            // 1234 ms".
            if ( isSplit ){
                String line = String.format("%1$-46s %2$10s", ("[" + this.action + "]: "), ((endTime - startTime) + " ms"));
                if ( sb != null ) {
                    sb.append("\n");
                    sb.append(line + "\n");
                } else {
                    LbUtils.getContext().write("\n");
                    LbUtils.getContext().write(line + "\n");
                    try {
                        LbUtils.getContext().getOutputStream().flush();
                    } catch (IOException e) {
                    }
                }
            } else {
                // Without splits the time follows the "[action]: " prefix on the same line; the
                // width 42 minus the action length keeps columns aligned. For an action of 42 chars
                // or more the width is held at 1.
                String line = String.format("%1$-" + Math.max(1, 42 - this.action.length()) + "s %2$10s", ("" ), ((endTime - startTime) + " ms"));
                if ( sb != null ) {
                    sb.append(line + "\n");
                } else {
                    LbUtils.getContext().write(line + "\n");
                    try {
                        LbUtils.getContext().getOutputStream().flush();
                    } catch (IOException e) {
                    }
                }
            }
            return sb;
        }


        public StringBuilder split( String tag, StringBuilder sb ) {
            // On the first split only, a newline ends the "[action]: " line written by start, so
            // split lines begin on their own lines.
            if ( !isSplit){
                isSplit = true;
                if ( sb != null ) {
                    sb.append("\n");
                } else {
                    LbUtils.getContext().write("\n");
                    try {
                        LbUtils.getContext().getOutputStream().flush();
                    } catch (IOException e) {
                    }
                }
            }
            endTime = System.currentTimeMillis();
            // The tag sits in a 38-column field after a tab. The time is measured from the
            // previous split, or from start for the first one.
            String line = String.format("\t%1$-38s %2$10s", ("[" + tag + "]: "), ((endTime - splitTime) + " ms"));
            if ( sb != null ) {
                sb.append(line + "\n");
            } else {
                LbUtils.getContext().write(line + "\n");
                try {
                    LbUtils.getContext().getOutputStream().flush();
                } catch (IOException e) {
                }
            }
            // Makes the next split measure from this point.
            splitTime = endTime;
            return sb;
        }

        public StringBuilder start(StringBuilder sb) {
            // Resets all three times. The prefix is written without a newline so that split or end
            // output continues on it.
            startTime = System.currentTimeMillis();
            splitTime = System.currentTimeMillis();
            endTime = System.currentTimeMillis();
            if ( sb != null ) {
                sb.append("[" + this.action + "]: ");
            } else {
                LbUtils.getContext().write("[" + this.action + "]: ");
                try {
                    LbUtils.getContext().getOutputStream().flush();
                } catch (IOException e) {
                }
            }
            return sb;
        }

    }
