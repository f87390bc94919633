/*
 * Prints the product name and version from Version.INSTANCE as one line on the injected stdout
 * Appendable, ignoring any values passed in.
 */
package oracle.dbtools.cmdline;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import oracle.dbtools.common.app.Version;
import oracle.dbtools.plugin.api.cmdline.CommandProvider;
import oracle.dbtools.plugin.api.cmdline.annotations.Command;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.i18n.annotations.TranslatableText;

@Command(name = "version"
, description=@TranslatableText(
		type=CommandMessages.class
		,id="VERSION"
		)
)
@Provides
public class ORDSVersion implements CommandProvider {

	private final Appendable console;

	@Inject
	ORDSVersion(@Named("stdout") Appendable console) {
		this.console=console;
	}

	@Override
	public void execute(Map<String, Object> values) throws Exception {
		// The ' ' char follows a String operand, so it is appended as a space rather than added as
		// a number.
		console.append(Version.INSTANCE.getProductName() +' ' 
                 + Version.INSTANCE.getVersion());
		console.append("\n");
	}

}
