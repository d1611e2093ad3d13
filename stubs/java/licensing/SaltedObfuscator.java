// Stand-in for the Play licensing library's salted obfuscator: holds what the policy's stored
// answers would be bound to (salt, package, device); the stand-in's policy stores nothing.
package licensing;

public class SaltedObfuscator {
    private final byte[] salt;
    private final String packageName;
    private final String deviceId;

    public SaltedObfuscator(byte[] salt, String packageName, String deviceId) {
        this.salt = salt.clone();
        this.packageName = packageName;
        this.deviceId = deviceId;
    }
}
