/*
 * Builds the CODESCAN command type, abbreviated cdsc, with the path, format, output, ignore,
 * settings, extensions, depth and list-rules options; CodeScanExtension.createType returns it.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.CodeScan;

import oracle.dbtools.raptor.newscriptrunner.util.parser.Factory;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Type;

public class CodeScanType {

    /**
     * Builds a new Type on every call.
     */
    public static Type commandType(){
        return Factory.type(Commands.CODESCAN).abbrevs("cdsc").add(CodeScanOption.PATH_0).add(CodeScanOption.FORMAT_0)
            .add(CodeScanOption.OUTPUT_0)
                .add(CodeScanOption.IGNORE_0)
                .add(CodeScanOption.SETTINGS_0)
                .add(CodeScanOption.EXTENSIONS_0)
                .add(CodeScanOption.DEPTH_0)
                .add(CodeScanOption.LIST_RULES_0).build();
    }

}
