/*
 * Shared ad settings, read and written through static fields: two ad unit IDs and four ad server
 * page addresses. SecondpageTest expects INTERSTITIAL_AD_PUB_ID in the interstitial's load and
 * show log lines, so reassigning it changes what that test sees.
 */
package valnofen.xx.christmas.photo.frame;

/**
 * Ad unit identifiers and ad server endpoints. They are public static and not final, so any class
 * can reassign them at run time.
 */
public class AdConfig {
	public static String BANNER_AD_PUB_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
	public static String INTERSTITIAL_AD_PUB_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

	public static String AD_BUTTON = "http://adserver.example/www/valnofen_button.php";
	public static String AD_LIST = "http://adserver.example/www/valnofen_list.php";
	public static String AD_MAIN = "http://adserver.example/www/valnofen_main.php";
	public static String AD_GIFT = "http://adserver.example/www/valnofen_gift.php";
}
