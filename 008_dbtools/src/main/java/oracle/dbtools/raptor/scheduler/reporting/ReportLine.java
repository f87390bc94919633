package oracle.dbtools.raptor.scheduler.reporting;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import lombok.Getter;

/**
 * Report line to be written to a log file.
 *
 */
@Getter
public class ReportLine {
    private final String timestamp;
    private final Status status;
    private final List<Token> tokens;

    public interface Status {
        default String getName() {
            return toString();
        }
    }

    private ReportLine(String timestamp, Status status, Token... tokens) {
        this.timestamp = timestamp;
        this.status = status;
        // List.of rejects null tokens and returns an unmodifiable list.
        this.tokens = List.of(tokens);
    }

    public String getTimestamp() {
        return timestamp;
    }

    public Status getStatus() {
        return status;
    }

    public List<Token> getTokens() {
        return tokens;
    }

    public static ReportLine of(String timestamp, Status status, Token... tokens) {
       return new ReportLine(timestamp, status, tokens);
    }

    public static ReportLine ofNow(Status status, Token... tokens) {
        return new ReportLine(LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")), status, tokens);
    }

    /**
     * Formats the report line.
     * <ul>
     *     <li>"[]" around each group of info</li>
     *     <li>"]" and "\" within a token are escaped with a backslash</li>
     *     <li>Token keywords are converted to ALL CAPS</li>
     * </ul>
     * Example report line:
     * <pre>[2026-01-15 10:00:00] - [SCHEDULE_JOB] - [JOB: name] - [JOB_LOG: path/to/job/log]</pre>
     * @return formatted report line
     */
    public String format() {
        StringBuilder format = new StringBuilder();

        // The status name and timestamp are written without escaping. Only token text gets escaped
        // below.
        String firstSection = String.format("[%s] - [%s]", timestamp, status.getName());
        format.append(firstSection);

        // for every token, escape backslashes first, then replace all "]" characters with "\]" to escape the bracket
        for (Token token : tokens) {
            String tokenFormat = token.format();
            // Backslashes are escaped first; doing it after would double the backslash just added
            // before "]". For example, a\]b becomes a\\\]b.
            if (tokenFormat.contains("\\")) {
                tokenFormat = tokenFormat.replace("\\", "\\\\");
            }

            if (tokenFormat.contains("]")) {
                tokenFormat = tokenFormat.replace("]", "\\]");
            }

            format.append(String.format(" - [%s]", tokenFormat));
        }

        format.append('\n');

        return format.toString();
    }

    @Getter
    public static class Token {
        private final String keyword;
        private final String parameter;

        private Token(String keyword, String parameter) {
            this.keyword = keyword;
            this.parameter = parameter;
        }

        public String getKeyword() {
            return keyword;
        }

        public String getParameter() {
            return parameter;
        }

        public static Token of(String keyword, String data) {
            return new Token(keyword, data);
        }

        public static Token message(String data) {
            return new Token("MESSAGE", data);
        }

        public static Token error(String data) {
            return new Token("ERROR", data);
        }

        public String format() {
            // A null parameter yields only the keyword, with no colon. A non-null parameter is
            // trimmed first.
            return keyword.toUpperCase() + (parameter != null ? ": " + parameter.trim() : "");  // keyword is normalized to ALL CAPS
        }
    }

    public static class ResultToken extends Token {
        private ResultToken(String keyword, String parameter) {
            super(keyword, parameter);
        }

        public static ResultToken of(String parameter) {
            return new ResultToken("RESULT", parameter);
        }

        @Override
        public String format() {
            // Unlike Token.format, this throws on a null parameter. The one caller shown always
            // passes a non-null value.
            String parameter = getParameter().trim();
            String lineSeparator = System.lineSeparator();

            // Output spanning several lines begins and ends on a line of its own, keeping it apart
            // from the bracketed prefix.
            if (parameter.contains(lineSeparator)) {
                parameter = lineSeparator + parameter + lineSeparator;
            }

            return getKeyword().toUpperCase() + ": " + parameter; // keyword is normalized to ALL CAPS
        }
    }
}
