/*
 * Holds the picked photo in a static field that Secondpage reads.
 */
package valnofen.xx.christmas.photo.frame;

import android.graphics.Bitmap;

public class UtilImg {

	public static Bitmap bitPick=null;
}
