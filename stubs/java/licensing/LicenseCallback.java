// Stand-in for the Play licensing library's callback: the verifier's answer to a licence check.
package licensing;

public interface LicenseCallback {
    void onAllow(int policyReason);

    void onDontAllow(int policyReason);

    void onApplicationError(int errorCode);
}
