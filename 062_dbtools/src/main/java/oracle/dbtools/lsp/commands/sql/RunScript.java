package oracle.dbtools.lsp.commands.sql;

import java.io.OutputStream;

import oracle.dbtools.lsp.BackgroundParser;
import oracle.dbtools.lsp.commands.CodeLens;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.json.Util;

public class RunScript extends CodeLens {
	public RunScript(String notUsed, BackgroundParser parser) {
		super(new ParseNode(0, 0, -1, null), "Run script", "", parser);
	}

	private int cmdCount = 0;
	
	@Override
	public Object executeCommand(OutputStream send) {
		StringBuilder log = new StringBuilder();
		int lastPos = -1;
		for (CodeLens candidate : parser.codeLens) {
			if (candidate instanceof ExecuteSql) {
				// lastPos holds the last token index already run, so a lens starting at or before
				// it, overlapping a statement already run, is skipped.
				if (lastPos < candidate.node.from){
					candidate.executeCommand(send);
					log.append(((ExecuteSql)candidate).result+"\n");
					lastPos = candidate.node.to-1;
				}
			}
		}
		String fileExt = ".log";
		String uri = parser.languageServer.getLastUrl().substring(1, parser.languageServer.getLastUrl().length()-1)+fileExt;
		parser.languageServer.getLSP().createFile(send, uri, Util.sugarcoatText(log.toString()));
		return "OK";
	}

	public void addCommand() {
		cmdCount++;
	}

	public boolean isEmpty() {
		return 0 < cmdCount;
	}

	public int cmdCount() {
		return cmdCount;
	}
}
