/*
 * Sets up the AppLovin SDK once and, when GDPR consent applies and forceGdpr allows it, asks the
 * user with a dialog before reporting completion. initialize creates the SDK synchronously, but
 * startup finishes in a callback. onSdkInitialized then either shows the consent dialog or
 * completes at once. The dialog buttons store a shown flag in AppDatabase and pass 1 or 0 through
 * onConsentChosen to AppLovinPrivacySettings. All state is static and shared by every caller: the
 * SDK, the initialized flag, and the dialog currently on screen.
 */
package com.zenvira.max;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;
import com.zenvira.library.Logger;

import storage.AppDatabase;
import strings.ConsentStrings;

public class MaxUtils
{
    public interface CompletionListener
    {
        void onComplete();
    }

    public interface ConsentChoiceListener
    {
        void onChoice(int consent);
    }

    /**
     * Becomes true only at the end of the consent flow, in a callback, never inside initialize
     * itself.
     */
    private static boolean initialized = false;
    /**
     * Assigned synchronously by initialize, so getSdk can return an instance before isInitialized
     * reports true.
     */
    private static AppLovinSdk sdk;
    /**
     * Non-null while a consent dialog is on screen; showConsentDialog uses it to avoid stacking a
     * second dialog, unless the activity that showed it has been destroyed.
     */
    private static AlertDialog consentDialog;

    public static AppLovinSdk getSdk()
    {
        return sdk;
    }

    public static void initialize(Activity activity, String sdkKey, boolean verboseLogging, boolean forceGdpr, CompletionListener listener)
    {
        // Only a finished flow counts here, because the flag is set in onSdkInitialized or
        // onConsentChosen, not before.
        if (initialized)
        {
            Logger.logDebug("MaxUtils", "MAX: Skipping AppLovinSdk init, already initialized.");
            return;
        }

        Logger.logDebug("MaxUtils", "MAX: Initializing AppLovin sdk.");

        AppLovinSdkSettings settings = new AppLovinSdkSettings(activity);
        settings.setMuted(true);
        settings.setVerboseLogging(verboseLogging);

        sdk = AppLovinSdk.getInstance(sdkKey, settings, activity);
        sdk.setMediationProvider("max");

        // Initialize. This is async.
        sdk.initializeSdk(config -> onSdkInitialized(activity, forceGdpr, listener, config));
    }

    public static boolean isInitialized()
    {
        return sdk != null && initialized;
    }

    private static void onSdkInitialized(Activity activity, boolean forceGdpr, CompletionListener listener, AppLovinSdkConfiguration config)
    {
        Logger.logDebug("MaxUtils", "MAX: Initialized with config: " + config);

        AppDatabase db = AppDatabase.getInstance(activity);
        // Both dialog buttons write this flag. Once the user has answered, later runs skip the
        // dialog and take the last branch below.
        boolean consentDialogShown = db.getBoolean("ads_max_consent_shown", false);

        AppLovinSdkConfiguration.ConsentDialogState consentState = config.getConsentDialogState();
        if (consentState == AppLovinSdkConfiguration.ConsentDialogState.APPLIES && forceGdpr && !consentDialogShown)
        {
            // Only when MAX says consent applies, the dialog is enabled and it has not been shown yet.
            Logger.logDebug("MaxUtils", "Consent: GDPR applies. Need consent dialog.");
            showConsentDialog(activity, consent -> onConsentChosen(activity, listener, consent));
        }
        else if (consentState == AppLovinSdkConfiguration.ConsentDialogState.DOES_NOT_APPLY)
        {
            Logger.logDebug("MaxUtils", "Consent: GDPR does not apply.");
            initialized = true;
            if (listener != null)
                listener.onComplete();
        }
        else
        {
            // Reached when consent applies but forceGdpr is false or the dialog was already
            // answered, and for any consent state other than APPLIES or DOES_NOT_APPLY.
            Logger.logDebug("MaxUtils", "Consent: GDPR state is unknown, already shown, or should be handled manually.");
            initialized = true;
            if (listener != null)
                listener.onComplete();
        }
    }

    // Quick way to show a consent dialog using our AppDatabase to remember that
    // we've shown it once before.
    public static void showConsentDialog(Context context, ConsentChoiceListener listener)
    {
        if (consentDialog != null && !consentDialog.getOwnerActivity().isDestroyed())
            return;

        // We need an Activity context.
        if (context instanceof Activity)
        {
            // The dialog cannot be cancelled, so it closes only through one of its two buttons.
            // Those buttons are the paths by which onConsentChosen runs and sets initialized after
            // a dialog.
            consentDialog = new AlertDialog.Builder(context)
                    .setTitle(ConsentStrings.title)
                    .setMessage(ConsentStrings.message)
                    .setPositiveButton(ConsentStrings.acceptLabel, (dialog, which) -> onConsentAccepted(context, listener, dialog, which))
                    .setNegativeButton(ConsentStrings.declineLabel, (dialog, which) -> onConsentDeclined(context, listener, dialog, which))
                    .setCancelable(false)
                    .create();
            // The guard at the top of this method reads the owner activity, so the owner must be
            // set before another call can check it.
            consentDialog.setOwnerActivity((Activity) context);

            consentDialog.show();
        }
        else
        {
            Logger.logError("MaxUtils", "ERROR: Consent Dialog must be shown from an Activity context.");
        }
    }

    // 1 means the user accepted personalized ads, 0 that they declined.
    private static void onConsentChosen(Activity activity, CompletionListener listener, int consent)
    {
        // Any value other than 1 counts as a refusal.
        if (consent == 1)
        {
            Logger.logDebug("MaxUtils", "Consent: User agrees to personalized ads.");
            AppLovinPrivacySettings.setHasUserConsent(true, activity);
        }
        else
        {
            Logger.logDebug("MaxUtils", "Consent: User does not want personalized ads.");
            AppLovinPrivacySettings.setHasUserConsent(false, activity);
        }

        initialized = true;
        if (listener != null)
            listener.onComplete();
    }

    private static void onConsentAccepted(Context context, ConsentChoiceListener listener, DialogInterface dialog, int which)
    {
        // Remember that we showed the consent.
        AppDatabase.getInstance(context).putBoolean("ads_max_consent_shown", true);

        // The shown flag is stored before the listener runs, so it is saved even if the listener
        // throws.
        if (listener != null)
            listener.onChoice(1);

        // Cleanup
        dialog.dismiss();
        // Clearing the field lets a later showConsentDialog call build a new dialog.
        consentDialog = null;
    }
    /**
     * Mirrors onConsentAccepted but reports 0, which onConsentChosen turns into no consent.
     */
    private static void onConsentDeclined(Context context, ConsentChoiceListener listener, DialogInterface dialog, int which)
    {
        // Remember that we showed the consent.
        AppDatabase.getInstance(context).putBoolean("ads_max_consent_shown", true);

        if (listener != null)
            listener.onChoice(0);

        // Cleanup
        dialog.dismiss();
        consentDialog = null;
    }

    public static void showMediationDebugger()
    {
        // Does nothing until the whole consent flow has finished and isInitialized is true.
        if (isInitialized())
            sdk.showMediationDebugger();
    }
}
