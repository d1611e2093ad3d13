/*
 * Holds the English title, question and button labels of the consent dialog as constants; the ad
 * tests compare the shown dialog against these same fields.
 */
package strings;

/**
 * Texts of the ad consent dialog.
 */
public class ConsentStrings
{
    public static final String title = "Personalised ads";
    public static final String message = "This game is free thanks to ads. May our ad partners use data from this device to show you ads that suit your interests? If you decline, you will still see ads, but they will be less relevant to you.";
    public static final String acceptLabel = "Accept";
    public static final String declineLabel = "Decline";
}
