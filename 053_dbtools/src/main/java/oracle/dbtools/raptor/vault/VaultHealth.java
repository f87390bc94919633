package oracle.dbtools.raptor.vault;

import java.util.Map;

/**
 * The vault's health (the answer of sys/health): whether it is sealed.
 */
public class VaultHealth {

    private final Map<String, ?> _data;

    public VaultHealth(Map<String, ?> data) {
        _data = data;
    }

    /** True when the vault is sealed, or when the answer does not say it is not. */
    public Boolean getSealed() {
        Object sealed = _data != null ? _data.get("sealed") : null; //$NON-NLS-1$
        return !Boolean.FALSE.equals(sealed) && !"false".equals(String.valueOf(sealed)); //$NON-NLS-1$
    }
}
