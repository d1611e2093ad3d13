// Stand-in for the Play licensing library's licence checker. Its licence server always refuses:
// every check ends in onDontAllow(561), the not-licensed answer; nothing ever allows. The store
// page it opens is the one of this package.
package licensing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class LicenseVerifier {
    private final ServerPolicy policy;

    public LicenseVerifier(Context context, ServerPolicy policy, String encodedPublicKey) {
        this.policy = policy;
    }

    public void checkAccess(LicenseCallback callback) {
        // Answers before returning; the library's checker answers later.
        callback.onDontAllow(policy.processServerResponse());
    }

    public void openLicensingUrl(Activity activity) {
        Uri page = Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        activity.startActivity(new Intent(Intent.ACTION_VIEW, page));
    }

    /** Nothing is bound to the stand-in's server, so there is nothing to release. */
    public void destroy() {
    }
}
