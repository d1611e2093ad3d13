// Stand-in for the Play licensing library's server-managed policy: the stand-in's licence server
// answers "not licensed" (561) every time, so the policy never allows access.
package licensing;

import android.content.Context;

public class ServerPolicy {
    static final int NOT_LICENSED = 561;

    private final SaltedObfuscator obfuscator;

    public ServerPolicy(Context context, SaltedObfuscator obfuscator) {
        this.obfuscator = obfuscator;
    }

    /**
     * Takes no response, unlike the library's two-argument method.
     */
    int processServerResponse() {
        return NOT_LICENSED;
    }
}
