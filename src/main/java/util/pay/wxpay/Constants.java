/*
 * Holds three public static string settings, reachable without creating an instance.
 */
package util.pay.wxpay;

public class Constants {

    /**
     * These fields are not final, so any code can reassign them at runtime.
     */
    public static String APP_ID = "YOUR_APP_ID";

    public static String MCH_ID = "YOUR_MCH_ID";

    public static String API_KEY = "YOUR_API_KEY";
}
