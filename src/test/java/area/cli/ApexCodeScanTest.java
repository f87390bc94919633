/*
 * Calls the APEX security scanners from CodeScan directly, without the CLI, passing report a map
 * from file name to application-language source and reading back the issues for each file. One
 * test checks the rule numbers and lines found in a single application file. The other checks
 * that, with two files, a finding lands on the file whose component has the setting.
 */
package area.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import oracle.dbtools.app.CodeScan;
import oracle.dbtools.app.Issue;

/**
 * CODESCAN scans an application's .apx files with the APEX scanners of the CodeScan service
 * registry (018's ApexCompilerCodeScan, on the compiler's component model).
 */
class ApexCodeScanTest {

    @Test
    void theRegisteredApexScannerReportsTheApplicationsSecurityFindings() {
        List<CodeScan> scanners = CodeScan.apexSecurityScanners();
        // Exactly one APEX security scanner is expected.
        assertEquals(1, scanners.size());
        String app = "application {\n  name = \"HR\"\n  accessScope = admins\n"
                + "  pages [\n    page { page = 1  name = \"Home\"  formAutoComplete = on }\n  ]\n}\n";
        Map<String, Collection<Issue>> report = scanners.get(0).report(Map.of("application.apx", app), null);
        // Each issue becomes ruleNo@line; lines count from zero, so 0 is the application line and
        // 4 is the page line with formAutoComplete = on.
        List<String> rules = report.get("application.apx").stream().map(i -> i.ruleNo + "@" + i.line).collect(Collectors.toList());
        assertTrue(rules.contains("APEX-001@0"), rules.toString());
        assertTrue(rules.contains("APEX-018@4"), rules.toString());
    }

    @Test
    void aFindingGoesToTheFileOfItsComponentWhenTwoFilesDeclareAtTheSamePosition() {
        // A TreeMap hands the files over sorted by name, application.apx before page1.apx.
        Map<String, String> files = new TreeMap<>();
        files.put("application.apx", "application {\n  name = \"HR\"\n}\n");
        files.put("page1.apx", "page {\n  page = 1\n  name = \"Home\"\n  formAutoComplete = on\n}\n");
        Map<String, Collection<Issue>> report = CodeScan.apexSecurityScanners().get(0).report(files, null);
        List<String> pageRules = report.get("page1.apx").stream().map(i -> i.ruleNo).collect(Collectors.toList());
        List<String> appRules = report.get("application.apx").stream().map(i -> i.ruleNo).collect(Collectors.toList());
        assertTrue(pageRules.contains("APEX-018"), pageRules.toString());
        // The page's finding must not also appear on application.apx.
        assertTrue(!appRules.contains("APEX-018"), appRules.toString());
    }
}
