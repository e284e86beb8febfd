/*
 * Gets a photo from the gallery and passes it on to Secondpage. pickPhoto starts a pick request.
 * onActivityResult decodes the chosen image into the static UtilImg.bitPick and only then starts
 * Secondpage, whose intent carries no photo, so that field is the only handoff.
 */
package valnofen.xx.christmas.photo.frame;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * Start screen. Picks a photo from the gallery, hands it to Secondpage through UtilImg and opens
 * Secondpage.
 */
public class Firstpage extends Activity
{
	/**
	 * Ties the result to its request; results with any other code are ignored.
	 */
	private static final int PICK_IMAGE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_first);
	}

	public void pickPhoto(View v)
	{
		Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(pick, PICK_IMAGE);
	}

	// A cancelled pick returns no data and leaves this screen as it is.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null)
		{
			try 
			{
				InputStream in = getContentResolver().openInputStream(data.getData());
				UtilImg.bitPick = BitmapFactory.decodeStream(in);
				in.close();
				startActivity(new Intent(this, Secondpage.class));
			} 
			catch (IOException e) 
			{
				// If the stream cannot be opened, only the trace is logged: Secondpage does not
				// open and bitPick keeps its earlier value.
				e.printStackTrace();
			}
		}
	}
}
