/*
 * Adapts the SSH client library's callbacks to the command line's context. Every answer comes
 * through ask, which sends the prompt to the context's password fields provider, while banners and
 * instructions are written to the context. The password provider and the user interaction both use
 * the context given to the constructor.
 */
package oracle.dbtools.plusplus.ssh;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

import org.apache.sshd.client.auth.keyboard.UserInteraction;
import org.apache.sshd.client.session.ClientSession;
import org.apache.sshd.common.config.keys.FilePasswordProvider;

/**
 * What an SSH session asks the user, asked at the command line's prompt (the context's password
 * prompter, the typed text hidden): the passphrase of a key file, the password, and the server's
 * keyboard-interactive questions.
 */
public class SSHConsole {
    private final ScriptRunnerContext m_ctx;

    public SSHConsole(ScriptRunnerContext ctx) {
        m_ctx = ctx;
    }

    private String ask(String prompt, boolean hide) {
        // The prompter receives the context along with the prompt. When hide is true, the typed
        // answer is not shown.
        return m_ctx.getPasswordFieldsProvider().getPromptedField(m_ctx, prompt, hide);
    }

    public FilePasswordProvider getPasswordProvider() {
        // The retry index is not used, so each retry shows the same prompt naming the key's
        // resource.
        return (session, resourceKey, retryIndex) -> ask(SSHResources.format("PASSPHRASE_PROMPT_MESSAGE", resourceKey.getName()), true);
    }

    public UserInteraction getUserInteraction() {
        return new UserInteraction() {
            @Override
            public void welcome(ClientSession session, String banner, String lang) {
                m_ctx.write(banner);
            }

            @Override
            public String[] interactive(ClientSession session, String name, String instruction, String lang, String[] prompt,
                    boolean[] echo) {
                // A null or empty instruction prints nothing. The name the server sends is never
                // shown.
                if (instruction != null && !instruction.isEmpty()) {
                    m_ctx.writeln(instruction);
                }
                String[] answers = new String[prompt.length];
                for (int i = 0; i < prompt.length; i++) {
                    // Each answer goes in the slot of its prompt, and a prompt with echo false is
                    // hidden. For example, flags false,true give one hidden answer and then one
                    // shown answer.
                    answers[i] = ask(prompt[i], !echo[i]);
                }
                return answers;
            }

            @Override
            public String getUpdatedPassword(ClientSession session, String prompt, String lang) {
                return ask(prompt, true);
            }
        };
    }
}
