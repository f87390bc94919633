/*
 * Scans compiled APEXlang components for security settings and reports each breach as an Issue
 * tagged with a rule code. analyze handles one compiled unit: it takes the first application
 * component, indexes pages by number, runs one check per component chosen by its type name, then
 * the cross-component button check and the application-wide settings. Rules that another file may
 * satisfy are left to CorpusSession, which gathers facts over accept calls and reports them on
 * finish. analyzeFile ties the two together per file, printing that file's findings, collapsed to
 * one per rule, before it feeds the same components to the session. Every property lookup goes
 * through value and a trimming, case-insensitive compare, so a missing property never equals any
 * expected value.
 */
package apex.codescan;

import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.apexlang.core.APEXAppFile;
import oracle.apexlang.core.APEXLangCompilationResult;
import oracle.apexlang.core.APEXLangCompiler;
import oracle.apexlang.core.Component;
import oracle.apexlang.core.ComponentParameter;
import oracle.dbtools.app.Issue;

/** Security findings for APEXlang applications. */
public class APEXLangSecurityAnalyzer {

    /**
     * Finds a quoted "page" key with a digits-only quoted value in a navigation target, allowing
     * whitespace around the colon; group 1 holds the digits, so {"page" : "10"} yields 10, while
     * an unquoted or non-numeric page gives no match.
     */
    private static final Pattern TARGET_PAGE =
        Pattern.compile("\\\"page\\\"\\s*:\\s*\\\"([0-9]+)\\\"");

    /**
     * Rule codes carried in each Issue's ruleNo; printFindings keeps one finding per code, so
     * checks that share a code, such as the application and page rejoin checks, collapse into one
     * printed warning.
     */
    public static final String APPLICATION_AUTHORIZATION_BOUNDARY = "APEX-001";
    public static final String NON_PUBLIC_PAGE_ACCESS = "APEX-002";
    public static final String DIRECT_CALL_AUTHORIZATION = "APEX-003";
    public static final String AI_TOOL_AUTHORIZATION = "APEX-004";
    public static final String DYNAMIC_ACTION_AUTHORIZATION = "APEX-005";
    public static final String NAVIGATION_AUTHORIZATION = "APEX-006";
    public static final String BUTTON_PROCESS_AUTHORIZATION = "APEX-007";
    public static final String PUBLIC_CONTEXT_AUTHORIZATION = "APEX-008";
    public static final String SESSION_STATE_PROTECTION = "APEX-009";
    public static final String HIDDEN_ITEM_PROTECTION = "APEX-012";
    public static final String BROWSER_CACHE_CONTROL = "APEX-013";
    public static final String FRAME_EMBEDDING_CONTROL = "APEX-014";
    public static final String REFERRER_LEAK_CONTROL = "APEX-015";
    public static final String HTML_ESCAPING_MODE = "APEX-016";
    public static final String FORM_AUTOCOMPLETE_CONTROL = "APEX-018";
    public static final String AI_TOOL_CONFIRMATION = "APEX-020";
    public static final String CURRENT_SECURITY_DEFAULTS = "APEX-021";
    public static final String AUDIT_LOGGING = "APEX-023";
    public static final String SESSION_LIFETIME_LIMITS = "APEX-024";
    public static final String SESSION_REJOIN_CONTROL = "APEX-025";
    public static final String DUPLICATE_SUBMISSION_CONTROL = "APEX-026";
    public static final String SAFE_ERROR_HANDLING = "APEX-029";
    public static final String LEGACY_JAVASCRIPT_CONTROL = "APEX-030";
    public static final String SUBSTITUTION_AMBIGUITY = "APEX-031";
    public static final String ITEM_SESSION_STATE_ENCRYPTION = "APEX-032";

    /** Reports all local APEXlang security findings for one compiled unit. */
    public static List<Issue> analyze(Collection<Component> components) {
        // Null or empty input yields an immutable empty list, so callers need no null check.
        if (components == null || components.isEmpty()) {
            return Collections.emptyList();
        }

        List<Component> allComponents = new ArrayList<Component>(components);
        // Only the first application component is used; with none, the scheme checks that fall
        // back to application settings use page values alone, and the application-wide rules are
        // skipped.
        Component application = allComponents.stream()
                .filter(APEXLangSecurityAnalyzer::isApplication).findFirst().orElse(null);
        List<Issue> findings = new ArrayList<Issue>();
        Map<String, Component> pages = pagesByNumber(allComponents);

        if (application != null) {
            checkApplication(application, findings);
        }

        // The branches are exclusive and tried in this order, so each component gets at most one
        // per-component check; a component matching none, like an entry outside any breadcrumb or
        // list, is not checked here.
        for (Component component : allComponents) {
            if (isPage(component)) {
                checkPage(component, application, findings);
            } else if (isProcess(component)) {
                checkProcess(component, findings);
            } else if (isAiAgentTool(component)) {
                checkAiAgentTool(component, findings);
            } else if (isDynamicAction(component)) {
                checkDynamicAction(component, findings);
            } else if (isNavigationEntry(component)) {
                checkNavigation(component, pages, findings);
            } else if (isPageItem(component)) {
                checkPageItem(component, application, findings);
            }
        }

        // Runs after the loop because it needs every authorized button of the unit before it can
        // judge any process.
        checkButtonProcessAuthorization(allComponents, findings);
        if (application != null) {
            checkApplicationSecurity(application, findings);
        }

        // Findings stay in check order, not source order; printFindings sorts them later.
        return Collections.unmodifiableList(findings);
    }

    /**
     * Maps each page's trimmed number to its component; a duplicate number keeps the first page,
     * and pages with a blank number are left out. Keys compare as strings, so 10 and 010 are
     * distinct.
     */
    private static Map<String, Component> pagesByNumber(Collection<Component> components) {
        Map<String, Component> pages = new LinkedHashMap<String, Component>();
        for (Component component : components) {
            if (!isPage(component)) {
                continue;
            }
            String pageNumber = value(component, "page");
            if (!isBlank(pageNumber)) {
                pages.putIfAbsent(pageNumber.trim(), component);
            }
        }
        return pages;
    }

    /** Starts collection-wide analysis for multiple compilation units. */
    public static CorpusSession beginCorpus() {
        // Each call returns an independent session with no recorded facts.
        return new CorpusSession();
    }

    /** Compiles one file, reports its issues, and contributes it to corpus analysis. */
    static void analyzeFile(APEXLangCompiler compiler, Path path, CorpusSession corpusSession) {
        try {
            // The whole file is read into memory and compiled on its own, as a single-entry map
            // keyed by its path string.
            APEXLangCompilationResult result = compiler.compile(Map.of(
                path.toString(), new APEXAppFile(Files.readString(path))));
            printFindings(path, analyze(result.getComponentsParameters()), System.out);
            // The corpus is fed only after the per-file report; any read, compile or analysis
            // failure before this line skips it, so that file adds nothing to the corpus rules.
            corpusSession.accept(result.getComponentsParameters());
        } catch (IOException | RuntimeException exception) {
            // Nothing is rethrown, so a caller looping over files can go on with the next one
            // after the path and message are written to standard error.
            System.err.printf("%s: %s%n", path, exception.getMessage());
        }
    }

    static void printFindings(Path path, Collection<Issue> findings, PrintStream output) {
        printFindings(path.toString(), findings, output);
    }

    /**
     * Prints nothing, not even the header, when no finding remains; the count is of distinct
     * rules, not of raw findings.
     */
    static void printFindings(String source, Collection<Issue> findings, PrintStream output) {
        List<Issue> distinctFindings = distinctFindings(findings);
        if (distinctFindings.isEmpty()) {
            return;
        }
        output.printf("***** %s%n", source);
        output.printf("*** %d distinct warnings%n", distinctFindings.size());
        for (Issue finding : distinctFindings) {
            // Issue positions are zero-based, so one is added to both for display.
            output.printf("Warning (%d,%d): %s: %s%n",
                finding.line + 1, finding.col + 1, finding.ruleNo, finding.msg);
        }
    }

    /**
     * Keeps the first finding for each rule code in input order and drops the rest, so three pages
     * missing autocomplete print once, at the first page's position; the survivors are then sorted
     * by line, column and rule code.
     */
    private static List<Issue> distinctFindings(Collection<Issue> findings) {
        if (findings == null || findings.isEmpty()) {
            return Collections.emptyList();
        }
        Map<String, Issue> findingsByRule = new LinkedHashMap<String, Issue>();
        for (Issue finding : findings) {
            findingsByRule.putIfAbsent(finding.ruleNo, finding);
        }
        List<Issue> distinctFindings = new ArrayList<Issue>(findingsByRule.values());
        distinctFindings.sort(Comparator.comparingInt((Issue finding) -> finding.line)
            .thenComparingInt(finding -> finding.col)
            .thenComparing(finding -> finding.ruleNo));
        return distinctFindings;
    }

    private static void checkApplication(Component application, List<Issue> findings) {
        // Rejoin is flagged for publicSessions, allSessions or the single letters P and Y; a
        // missing value raises nothing.
        if (isSessionRejoinEnabled(value(application, "rejoinSessions"))) {
            findings.add(finding(SESSION_REJOIN_CONTROL, "Session rejoin control",
                "Applications and pages must disable session rejoin.", application));
        }
        String accessScope = value(application, "accessScope");
        // A missing access scope raises nothing; any scope other than allAuthenticatedUsers needs
        // a non-blank application authorization scheme.
        if (accessScope != null && !equalsIgnoreCase(accessScope, "allAuthenticatedUsers")
                && isBlank(value(application, "authorizationScheme"))) {
            findings.add(finding(APPLICATION_AUTHORIZATION_BOUNDARY,
                "Application authorization boundary",
                "Applications with an access scope narrower than allAuthenticatedUsers must define an authorization scheme.",
                application));
        }
    }

    private static void checkPage(Component page, Component application, List<Issue> findings) {
        // Only pages whose number parses to a positive int are held to autocomplete, so page 0 or
        // a non-numeric number is skipped; false, no, N, D, disabled or off pass, and a missing
        // value is flagged.
        if (isPositive(value(page, "page"))
                && !isFormAutocompleteDisabled(value(page, "formAutoComplete"))) {
            findings.add(finding(FORM_AUTOCOMPLETE_CONTROL, "Form autocomplete control",
                "Application pages must disable form autocomplete.", page));
        }

        if (isSessionRejoinEnabled(value(page, "rejoinSessions"))) {
            findings.add(finding(SESSION_REJOIN_CONTROL, "Session rejoin control",
                "Applications and pages must disable session rejoin.", page));
        }

        // Flagged only for an explicit true, yes or Y; a missing value passes.
        if (isEnabled(value(page, "enableDuplicatePageSubmissions"))) {
            findings.add(finding(DUPLICATE_SUBMISSION_CONTROL, "Duplicate submission control",
                "Pages must disable duplicate submissions.", page));
        }

        // Only pages whose authentication value is N go on to the scheme check; a missing value
        // returns here.
        if (!equalsIgnoreCase(value(page, "authentication"), "N")) {
            return;
        }

        // Each scheme may come from the page or, when present, the application, so a page with its
        // own authentication scheme and an application-level authorization scheme passes.
        boolean hasAuthentication = !isBlank(value(page, "authenticationScheme"))
            || application != null && !isBlank(value(application, "authenticationScheme"));
        boolean hasAuthorization = !isBlank(value(page, "authorizationScheme"))
            || application != null && !isBlank(value(application, "authorizationScheme"));
        if (!hasAuthentication || !hasAuthorization) {
            findings.add(finding(NON_PUBLIC_PAGE_ACCESS, "Non-public page access",
                "Non-public pages must have an authentication scheme and an authorization scheme "
                    + "at page or application scope.", page));
        }
    }

    private static void checkProcess(Component process, List<Issue> findings) {
        // Only processes typed onDemand are checked; other process types never raise this rule.
        if (equalsIgnoreCase(value(process, "type"), "onDemand")
                && isBlank(value(process, "authorizationScheme"))) {
            findings.add(finding(DIRECT_CALL_AUTHORIZATION, "Direct-call authorization",
                "On-demand processes must define an authorization scheme.", process));
        }
    }

    private static void checkButtonProcessAuthorization(Collection<Component> components,
            List<Issue> findings) {
        // Keyed by page object identity, not equals, so buttons match only processes whose page
        // ancestor is the same instance; the values are trimmed external identifiers of buttons
        // that carry an authorization scheme.
        Map<Component, Set<String>> authorizedButtonsByPage =
            new IdentityHashMap<Component, Set<String>>();
        for (Component component : components) {
            if (!isButton(component) || isBlank(value(component, "authorizationScheme"))) {
                continue;
            }
            // Buttons with no page ancestor or no usable name cannot be matched and are skipped.
            Component page = ancestor(component, "page");
            String buttonName = componentName(component);
            if (page != null && buttonName != null) {
                authorizedButtonsByPage.computeIfAbsent(page, unused -> new HashSet<String>())
                    .add(buttonName);
            }
        }
        // A process is flagged only when it lacks a scheme and its trimmed whenButtonPressed names
        // an authorized button on the same page; the set lookup is case-sensitive, so BTN_SAVE and
        // btn_save differ, and a process tied to an unauthorized button is not flagged.
        for (Component process : components) {
            if (!isProcess(process) || !isBlank(value(process, "authorizationScheme"))) {
                continue;
            }
            Component page = ancestor(process, "page");
            String buttonName = value(process, "whenButtonPressed");
            if (page != null && !isBlank(buttonName)
                    && authorizedButtonsByPage
                        .getOrDefault(page, Collections.emptySet())
                        .contains(buttonName.trim())) {
                findings.add(finding(BUTTON_PROCESS_AUTHORIZATION, "Button-process authorization",
                    "Button-triggered processes require an authorization scheme.", process));
            }
        }
    }

    /**
     * The two rules are independent, so one tool can raise both.
     */
    private static void checkAiAgentTool(Component tool, List<Issue> findings) {
        if (isBlank(value(tool, "authorizationScheme"))) {
            findings.add(finding(AI_TOOL_AUTHORIZATION, "AI tool authorization",
                "AI agent tools must define an authorization scheme.", tool));
        }
        // Confirmation must be explicitly true, yes or Y; a missing value is flagged.
        if (!isEnabled(value(tool, "requiresConfirmation"))) {
            findings.add(finding(AI_TOOL_CONFIRMATION, "AI tool confirmation",
                "AI agent tools must require confirmation before execution.", tool));
        }
    }

    private static void checkDynamicAction(Component action, List<Issue> findings) {
        // A missing or blank scheme is flagged for every dynamic action, whatever its parent.
        if (isBlank(value(action, "authorizationScheme"))) {
            findings.add(finding(DYNAMIC_ACTION_AUTHORIZATION,
                "Component dynamic action authorization",
                "Component dynamic actions require an authorization scheme", action));
        }
    }

    private static void checkNavigation(Component entry, Map<String, Component> pages,
            List<Issue> findings) {
        // Only targets naming a page of this same unit are checked; a target page outside the
        // unit, or a target with no page key, raises nothing.
        String pageNumber = targetPageNumber(entry);
        Component targetPage = pageNumber == null ? null : pages.get(pageNumber);
        if (targetPage == null) {
            return;
        }
        if (!hasCompatibleNavigationAuthorization(entry, targetPage)) {
            findings.add(finding(NAVIGATION_AUTHORIZATION, "Navigation authorization",
                "Navigation component authorization must match the target page authorization "
                    + "scheme.", entry));
        }
    }

    private static boolean hasCompatibleNavigationAuthorization(Component entry,
            Component targetPage) {
        // Two blank schemes count as a match; otherwise the trimmed names must be equal ignoring
        // case, so "Admin " and ADMIN match.
        String entryAuthorization = value(entry, "authorizationScheme");
        String pageAuthorization = value(targetPage, "authorizationScheme");
        if (sameAuthorizationScheme(entryAuthorization, pageAuthorization)) {
            return true;
        }

        // A list entry with its own scheme is also accepted when the target page only
        // excludes the public user; breadcrumb entries must match exactly.
        return isListEntry(entry)
            && isMustNotBePublicUser(pageAuthorization)
            && !isBlank(entryAuthorization);
    }

    private static void checkPageItem(Component item, Component application,
            List<Issue> findings) {
        // Value protection must be explicitly enabled under either parameter name; value returns
        // whichever matching parameter comes first in the map.
        if (isItemType(itemType(item), "hidden")
                && !isEnabled(value(item, "valueProtected", "value_protected"))) {
            findings.add(finding(HIDDEN_ITEM_PROTECTION, "Hidden item protection",
                "Hidden page items require value protection", item));
        }

        // Non-password items stop here; the checks below apply only to password items.
        if (!isItemType(itemType(item), "password")) {
            return;
        }
        Component page = ancestor(item, "page");
        // Disabling the cache at page or application scope is enough; the finding is placed on the
        // page, so several password items on one page each add a finding at that same page.
        if (page != null && !isDisabled(value(page, "browserCache"))
                && (application == null || !isDisabled(value(application, "browserCache")))) {
            findings.add(finding(BROWSER_CACHE_CONTROL, "Browser cache control",
                "Pages with password items must disable browser cache.", page));
        }
        // A missing encryption flag counts as not enabled and is flagged.
        if (!isEnabled(value(item, "encryptSessionState", "encrypt_session_state"))) {
            findings.add(finding(ITEM_SESSION_STATE_ENCRYPTION, "Item state encryption",
                "Password page items require encrypted session state", item));
        }
    }

    private static void checkApplicationSecurity(Component application, List<Issue> findings) {
        // Passes only if framing is declared required or embedding is explicitly disabled; with
        // both missing the rule fires.
        if (!isEnabled(value(application, "requiresFraming"))
                && !isDisabled(value(application, "embedInFrames"))) {
            findings.add(finding(FRAME_EMBEDDING_CONTROL, "Frame embedding control",
                "Applications must disable frame embedding unless framing is required.",
                application));
        }

        String referrerPolicy = value(application, "referrerPolicy");
        // Accepts three strict policies in camel-case and hyphenated forms; a missing policy, or
        // any other such as origin, is flagged.
        if (!equalsIgnoreCase(referrerPolicy, "noReferrer")
                && !equalsIgnoreCase(referrerPolicy, "no-referrer")
                && !equalsIgnoreCase(referrerPolicy, "strictOrigin")
                && !equalsIgnoreCase(referrerPolicy, "strict-origin")
                && !equalsIgnoreCase(referrerPolicy, "strictOriginWhenCrossOrigin")
                && !equalsIgnoreCase(referrerPolicy, "strict-origin-when-cross-origin")) {
            findings.add(finding(REFERRER_LEAK_CONTROL, "Referrer leak control",
                "Applications must use a strict referrer policy.", application));
        }

        // Only an explicit basic or B value is flagged; a missing mode passes.
        if (isBasicHtmlEscaping(value(application, "htmlEscapingMode"))) {
            findings.add(finding(HTML_ESCAPING_MODE, "HTML escaping",
                "Applications require extended HTML escaping.", application));
        }
        // Flagged when jQuery migrate is enabled or includeLegacyJavascript holds any non-blank
        // value.
        if (isEnabled(value(application, "includeJqueryMigrate"))
                || !isBlank(value(application, "includeLegacyJavascript"))) {
            findings.add(finding(LEGACY_JAVASCRIPT_CONTROL, "Legacy JavaScript control",
                "Applications must disable legacy JavaScript features.", application));
        }
        // This rule and the next ones treat a missing flag as not enabled, so an application that
        // omits them gets one finding for each.
        if (!isEnabled(value(application, "modernizeApp"))) {
            findings.add(finding(CURRENT_SECURITY_DEFAULTS, "Current security defaults",
                "Applications require current security defaults", application));
        }
        if (!isEnabled(value(application, "logging"))) {
            findings.add(finding(AUDIT_LOGGING, "Audit logging",
                "Applications require page-view audit logging", application));
        }
        // Both limits must parse to ints above zero: 3600 and 28800 pass, while 0, a blank value
        // or 1h fails either check.
        if (!isPositive(value(application, "maxSessionIdleTime"))
                || !isPositive(value(application, "maxSessionLength"))) {
            findings.add(finding(SESSION_LIFETIME_LIMITS, "Session lifetime limits",
                "Applications require positive idle and absolute session limits", application));
        }
        if (isBlank(value(application, "errorHandlingFunctionName"))) {
            findings.add(finding(SAFE_ERROR_HANDLING, "Safe error handling",
                "Applications require a centralized error handling function", application));
        }
        if (!isEnabled(value(application, "exactSubstitutions"))) {
            findings.add(finding(SUBSTITUTION_AMBIGUITY, "Substitution ambiguity",
                "Applications require exact substitution matching", application));
        }
    }

    private static Issue finding(String ruleId, String name, String message, Component component) {
        // The component line is taken as one-based and stored zero-based, while the column is
        // passed through unchanged; printFindings adds one to both, so a component at line 5,
        // column 3 prints as (5,4). The component's file is carried as the target, so the code
        // scan can tell apart components of different files at the same position.
        return new Issue(component.getLine() - 1, component.getColumn(), ruleId, message, component.getFilename());
    }

    /** Accumulates facts for rules where another compilation unit may provide enabling evidence. */
    public static final class CorpusSession {
        /**
         * First public page that names its own authorization scheme, in accept order; later ones
         * are not kept.
         */
        private Component publicPageWithAuthorization;
        /**
         * First page with checksum page-access protection or item with checksum session state
         * protection, whichever arrived first across accept calls.
         */
        private Component checksumProtectedComponent;
        /**
         * Set once any accepted application enables authorization on public pages, and never
         * cleared.
         */
        private boolean authorizationRunsOnPublicPages;
        /**
         * Set once any accepted application enables session state protection, and never cleared.
         */
        private boolean sessionStateProtectionEnabled;

        /** Adds components to the mutable corpus session. */
        public void accept(Collection<Component> components) {
            // A null batch is ignored; each call adds to facts from earlier calls, so batch order
            // does not change the flags, though it decides which component a finding points at.
            if (components == null) {
                return;
            }
            for (Component component : components) {
                if (isApplication(component)) {
                    // Flags are ORed, so one enabling application in any batch covers the whole
                    // corpus.
                    authorizationRunsOnPublicPages |=
                        isEnabled(value(component, "runOnPublicPages"));
                    sessionStateProtectionEnabled |= isSessionStateProtectionEnabled(component);
                } else if (isPage(component)) {
                    recordPage(component);
                } else if (isPageItem(component) || isApplicationItem(component)) {
                    recordChecksumProtectedComponent(component);
                }
            }
        }

        /** Completes corpus analysis and returns only cross-file findings. */
        public List<Issue> finish() {
            // Reads the state without clearing it, so calling finish again, or after more accept
            // calls, reports from every batch so far.
            List<Issue> findings = new ArrayList<Issue>();
            // Fires only when no accepted application enabled public-page authorization and some
            // public page carried its own scheme.
            if (!authorizationRunsOnPublicPages && publicPageWithAuthorization != null) {
                findings.add(finding(PUBLIC_CONTEXT_AUTHORIZATION,
                    "Public-context authorization",
                    "Public page uses an authorization scheme, but application authorization does "
                        + "not run on public pages",
                    publicPageWithAuthorization));
            }
            // Points at the first checksum-protected component seen, while the missing protection
            // is judged over every accepted application.
            if (!sessionStateProtectionEnabled && checksumProtectedComponent != null) {
                findings.add(finding(SESSION_STATE_PROTECTION, "Application session state protection",
                    "Checksum protection is configured, but application session state protection "
                        + "is not enabled",
                    checksumProtectedComponent));
            }
            return Collections.unmodifiableList(findings);
        }

        private void recordPage(Component page) {
            // isPublicPage reads access, accessScope or authentication, whichever matching
            // parameter comes first, and needs the value public.
            if (publicPageWithAuthorization == null && isPublicPage(page)
                    && !isBlank(value(page, "authorizationScheme"))) {
                publicPageWithAuthorization = page;
            }
            // Page access protection counts only as argumentsMustHaveChecksum or the letter C.
            if (checksumProtectedComponent == null
                    && isPageChecksumProtection(value(page, "pageAccessProtection"))) {
                checksumProtectedComponent = page;
            }
        }

        private void recordChecksumProtectedComponent(Component component) {
            // Items count when session state protection names one of the checksum levels or letter
            // codes accepted by isChecksumProtection.
            if (checksumProtectedComponent == null
                    && isChecksumProtection(value(component, "sessionStateProtection"))) {
                checksumProtectedComponent = component;
            }
        }
    }

    /**
     * Component kinds are told apart by the singular name of their component type, compared
     * ignoring case, so an application may appear as app or application.
     */
    private static boolean isApplication(Component component) {
        return hasName(component, "app", "application");
    }

    private static boolean isPage(Component component) {
        return hasName(component, "page");
    }

    private static boolean isProcess(Component component) {
        return hasName(component, "process", "appProcess");
    }

    private static boolean isButton(Component component) {
        return hasName(component, "button");
    }

    private static boolean isAiAgentTool(Component component) {
        return hasName(component, "tool");
    }

    private static boolean isDynamicAction(Component component) {
        return hasName(component, "dynamicAction");
    }

    private static boolean isNavigationEntry(Component component) {
        // An entry counts as navigation only under a breadcrumb or list ancestor at any depth;
        // other entries are skipped by analyze.
        return hasName(component, "entry")
            && (ancestor(component, "breadcrumb") != null || ancestor(component, "list") != null);
    }

    private static boolean isListEntry(Component component) {
        return hasName(component, "entry") && ancestor(component, "list") != null;
    }

    private static boolean isPageItem(Component component) {
        return hasName(component, "pageItem");
    }

    /**
     * Several type parameters may exist; the first whose value starts with NATIVE_, ignoring case,
     * wins, else the first type parameter found by value, which may be null. Types list then
     * NATIVE_PASSWORD give NATIVE_PASSWORD.
     */
    private static String itemType(Component item) {
        String fallback = value(item, "type");
        for (ComponentParameter parameter : item.getParameters().values()) {
            String propertyName = propertyName(parameter);
            if (!equalsIgnoreCase(propertyName, "type") || parameter.getValue() == null) {
                continue;
            }
            if (parameter.getValue().regionMatches(true, 0, "NATIVE_", 0, 7)) {
                return parameter.getValue();
            }
        }
        return fallback;
    }

    private static boolean isApplicationItem(Component component) {
        return hasName(component, "applicationItem", "appItem");
    }

    private static boolean isPublicPage(Component page) {
        return equalsIgnoreCase(value(page, "access", "accessScope", "authentication"), "public");
    }

    private static boolean isSessionStateProtectionEnabled(Component application) {
        String value = value(application, "sessionStateProtection");
        // Accepts the word enabled besides the true, yes and Y forms.
        return isEnabled(value) || equalsIgnoreCase(value, "enabled");
    }

    private static boolean isSessionRejoinEnabled(String value) {
        return equalsIgnoreCase(value, "publicSessions")
            || equalsIgnoreCase(value, "allSessions")
            || equalsIgnoreCase(value, "P")
            || equalsIgnoreCase(value, "Y");
    }

    /**
     * Any of the three named checksum levels or one of the five single-letter codes counts.
     */
    private static boolean isChecksumProtection(String value) {
        return equalsIgnoreCase(value, "checksumRequiredAppLevel")
            || equalsIgnoreCase(value, "checksumRequiredUserLevel")
            || equalsIgnoreCase(value, "checksumRequiredSessionLevel")
            || equalsIgnoreCase(value, "B")
            || equalsIgnoreCase(value, "P")
            || equalsIgnoreCase(value, "S")
            || equalsIgnoreCase(value, "A")
            || equalsIgnoreCase(value, "U");
    }

    private static boolean isPageChecksumProtection(String value) {
        return equalsIgnoreCase(value, "argumentsMustHaveChecksum")
            || equalsIgnoreCase(value, "C");
    }

    /**
     * Walks parents from the nearest upward and returns the nearest match, or null at the root;
     * the component itself is never tested.
     */
    private static Component ancestor(Component component, String name) {
        for (Component parent = component.getParent(); parent != null; parent = parent.getParent()) {
            if (hasName(parent, name)) {
                return parent;
            }
        }
        return null;
    }

    private static boolean hasName(Component component, String... names) {
        // A component with no type or no type name matches nothing.
        if (component == null || component.getComponentType() == null
                || component.getComponentType().getName() == null) {
            return false;
        }
        String name = component.getComponentType().getName().getSingular();
        for (String candidate : names) {
            if (equalsIgnoreCase(name, candidate)) {
                return true;
            }
        }
        return false;
    }

    private static String componentName(Component component) {
        // Blank identifiers become null so the caller can skip unnamed buttons.
        String name = component.getExternalIdentifier();
        return isBlank(name) ? null : name.trim();
    }

    /**
     * Scans parameters in the map's iteration order and returns the first whose name matches any
     * candidate, so when two candidates are present the map order, not the candidate order, picks
     * the value; that value may be null, which callers treat like an absent property.
     */
    private static String value(Component component, String... propertyNames) {
        for (Map.Entry<String, ComponentParameter> entry : component.getParameters().entrySet()) {
            ComponentParameter parameter = entry.getValue();
            String propertyName = propertyName(parameter);
            for (String candidate : propertyNames) {
                if (equalsIgnoreCase(propertyName, candidate)) {
                    return parameter.getValue();
                }
            }
        }
        return null;
    }

    private static String propertyName(ComponentParameter parameter) {
        // Prefers the parameter's own property name and falls back to the component property's
        // name; with neither it returns null, which matches no candidate.
        if (parameter.getProperty() != null) {
            return parameter.getProperty().getName();
        }
        return parameter.getComponentProperty() == null
            ? null
            : parameter.getComponentProperty().getPropertyName();
    }

    private static String targetPageNumber(Component entry) {
        String target = value(entry, "target");
        if (target == null) {
            return null;
        }
        // Only the first page key in the target text is used.
        Matcher matcher = TARGET_PAGE.matcher(target);
        return matcher.find() ? matcher.group(1) : null;
    }

    private static boolean equalsIgnoreCase(String left, String right) {
        // Null on either side is never equal, so a negated test such as the referrer check fails a
        // missing value, while a positive test lets it pass.
        return left != null && right != null && left.trim().equalsIgnoreCase(right.trim());
    }

    private static boolean sameAuthorizationScheme(String left, String right) {
        // Two blank schemes count as the same; a blank and a non-blank one never do.
        return isBlank(left) ? isBlank(right) : equalsIgnoreCase(left, right);
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static boolean isMustNotBePublicUser(String authorizationScheme) {
        return equalsIgnoreCase(authorizationScheme, "mustNotBePublicUser")
            || equalsIgnoreCase(authorizationScheme, "MUST_NOT_BE_PUBLIC_USER");
    }

    private static boolean isBasicHtmlEscaping(String value) {
        return equalsIgnoreCase(value, "basic") || equalsIgnoreCase(value, "B");
    }

    private static boolean isEnabled(String value) {
        // A missing value is neither enabled nor disabled, so rules negating isEnabled or
        // isDisabled both fire when the property is absent.
        return equalsIgnoreCase(value, "true")
            || equalsIgnoreCase(value, "yes")
            || equalsIgnoreCase(value, "Y");
    }

    private static boolean isDisabled(String value) {
        return equalsIgnoreCase(value, "false")
            || equalsIgnoreCase(value, "no")
            || equalsIgnoreCase(value, "N")
            || equalsIgnoreCase(value, "D")
            || equalsIgnoreCase(value, "disabled");
    }

    private static boolean isFormAutocompleteDisabled(String value) {
        return isDisabled(value) || equalsIgnoreCase(value, "off");
    }

    private static boolean isItemType(String actual, String type) {
        // Matches the bare type or its NATIVE_ form, e.g. password or NATIVE_PASSWORD, ignoring
        // case.
        return equalsIgnoreCase(actual, type) || equalsIgnoreCase(actual, "NATIVE_" + type);
    }

    private static boolean isPositive(String value) {
        if (isBlank(value)) {
            return false;
        }
        // Values that don't parse as an int, including ones past the int range like 3000000000,
        // count as not positive rather than throwing.
        try {
            return Integer.parseInt(value.trim()) > 0;
        } catch (NumberFormatException exception) {
            return false;
        }
    }
}
