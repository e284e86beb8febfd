/*
 * Shows a picked photo in a touch-movable view under a selectable frame image, applies filters or
 * translucent overlays to it, and saves or shares the framed result as a JPEG. The photo flows
 * from UtilImg.bitPick into src and then into photoSorter; EffectTask filters src into bmp on a
 * background thread, and setOverlays blends an overlay onto bmp, or onto src if no effect has run
 * yet, into bmpOver. Every change clears photoSorter and loads the new bitmap as a drawable.
 * Saving draws the relForSave container, with its photo and frame, into a bitmap and writes it to
 * external storage. Each displayInterstitial call requests an ad, and the listener shows the ad
 * once it loads.
 */
package valnofen.xx.christmas.photo.frame;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import valnofen.xx.christmas.photo.frame.imageeffect.ImageFilters;
import valnofen.xx.christmas.photo.frame.imageeffect.multitouch.PhotoSortrView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint({ "SdCardPath", "ShowToast", "SimpleDateFormat" })
public class Secondpage extends Activity
{

	// Frame picture drawn over the photo; setFrames swaps its drawable.
	ImageView imgSetFrame;
	// relForSave is the container rendered to a bitmap on save or share; relSetImg hosts
	// photoSorter.
	RelativeLayout relForSave, relSetImg;
	// Frame, effect and overlay toolbars; setCmd keeps at most one of them visible.
	HorizontalScrollView scrollFrame, scrollEffect, scrollOverlay;
	// Progress dialog shown while an EffectTask runs. It cannot be cancelled, so the user waits
	// for the filter to finish.
	ProgressDialog pDialog;
	// bmp holds the last filter result and bmpOver the last overlay composite. A new effect always
	// starts again from src, so effects never stack, and a new effect drops any overlay shown
	// before it.
	Bitmap bmp=null, bmpOver=null;
	ImageFilters imgFilter=new ImageFilters();
	// Displays the current image. Callers must call removeImages before loadImage so only one
	// image is shown.
	PhotoSortrView photoSorter;
	// Original picked photo. Nothing in this class replaces it, so every filter reads the
	// unmodified picture.
	private Bitmap src =null;
	
	private InterstitialAd interstitial;
	AdRequest adRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Any exception during ad setup is swallowed, so the editor still opens.
		try {
			
			adRequest = new AdRequest.Builder().build();

			interstitial=new InterstitialAd(this);
			interstitial.setAdUnitId(AdConfig.INTERSTITIAL_AD_PUB_ID);
			
			interstitial.setAdListener(new AdListener() {

				// Shows the ad as soon as it loads, so each loadAd request can end in a
				// full-screen ad.
				@Override
				public void onAdLoaded() {
					if (interstitial.isLoaded()) {
						interstitial.show();
					}
				}

				// Load failures are ignored, and editing goes on without an ad.
				@Override
				public void onAdFailedToLoad(int errorCode) {
				}

			});

		} catch (Exception e) { }
		
		pDialog = new ProgressDialog(this);
		pDialog.setMessage("Please wait...");
		pDialog.setCancelable(false);

		// Reads the photo from the shared static field, which must be set before this activity
		// starts.
		src =UtilImg.bitPick;

		photoSorter=new PhotoSortrView(this);

		relSetImg=findViewById(R.id.relSetImage2);
		// If wrapping or loading the photo throws a null pointer or runs out of memory, the
		// activity shows a toast and closes.
		try 
		{
			Drawable d = new BitmapDrawable(getResources(), src);
			photoSorter.loadImage(this, d);
			relSetImg.addView(photoSorter);
		}
		catch(NullPointerException e)
		{
			Toast.makeText(this, "Something wrong! Try again!", Toast.LENGTH_SHORT).show();
			finish();
		}
		catch(OutOfMemoryError e)
		{
			Toast.makeText(this, "Something wrong! Try again!", Toast.LENGTH_SHORT).show();
			finish();
		}

		scrollFrame=findViewById(R.id.scrollFrames);

		scrollEffect=findViewById(R.id.scrollEffects);

		scrollOverlay=findViewById(R.id.scrollOverlays);

		// Only the frame toolbar is visible at first, with frame1 preselected below.
		scrollEffect.setVisibility(View.GONE);
		scrollOverlay.setVisibility(View.GONE);

		imgSetFrame=findViewById(R.id.imgSetFrame);

		relForSave=findViewById(R.id.relForSave);
		imgSetFrame.setImageResource(R.drawable.frame1);
	}

	// Maps a frame thumbnail's id to its frame drawable. Frames 1, 5, 10, 11 and 15 also request
	// an interstitial.
	public void setFrames(View v)
	{

		switch (v.getId()) 
		{
		case R.id.imgFrame1:
			displayInterstitial();
			imgSetFrame.setImageResource(R.drawable.frame1);
			break;
		case R.id.imgFrame2:

			imgSetFrame.setImageResource(R.drawable.frame2);
			break;
		case R.id.imgFrame3:

			imgSetFrame.setImageResource(R.drawable.frame3);
			break;
		case R.id.imgFrame4:

			imgSetFrame.setImageResource(R.drawable.frame4);
			break;
		case R.id.imgFrame5:
			displayInterstitial();
			imgSetFrame.setImageResource(R.drawable.frame5);
			break;
		case R.id.imgFrame6:

			imgSetFrame.setImageResource(R.drawable.frame6);
			break;
		case R.id.imgFrame7:

			imgSetFrame.setImageResource(R.drawable.frame7);
			break;
		case R.id.imgFrame8:

			imgSetFrame.setImageResource(R.drawable.frame8);
			break;
		case R.id.imgFrame9:

			imgSetFrame.setImageResource(R.drawable.frame9);
			break;
		case R.id.imgFrame10:
			displayInterstitial();
			imgSetFrame.setImageResource(R.drawable.frame10);
			break;
		case R.id.imgFrame11:
			displayInterstitial();
			imgSetFrame.setImageResource(R.drawable.frame11);
			break;
		case R.id.imgFrame12:
			imgSetFrame.setImageResource(R.drawable.frame12);
			break;
		case R.id.imgFrame13:
			imgSetFrame.setImageResource(R.drawable.frame13);
			break;
		case R.id.imgFrame14:
			imgSetFrame.setImageResource(R.drawable.frame14);
			break;
		case R.id.imgFrame15:
			displayInterstitial();
			imgSetFrame.setImageResource(R.drawable.frame15);
			break;
		}


	}

	// Maps an effect button to the numeric code that EffectTask.doInBackground switches on, for
	// example effect_boost_3 to 4, which applies a boost of 3, 3. Nothing runs while src is null.
	public void buttonClicked(View v) 
	{
		if (src == null)
		{
			Toast.makeText(Secondpage.this,
					"Please take image first..", Toast.LENGTH_SHORT).show();
		}
		else
		{
			switch (v.getId()) {
			case R.id.effect_black:
				new EffectTask(1).execute();
				break;
			case R.id.effect_boost_1:
				new EffectTask(2).execute();
				break;
			case R.id.effect_boost_3:
				new EffectTask(4).execute();
				break;
			case R.id.effect_color_red:
				new EffectTask(6).execute();
				break;
			case R.id.effect_color_blue:
				new EffectTask(8).execute();
				break;
			case R.id.effect_color_depth_64:
				new EffectTask(9).execute();
				break;
			case R.id.effect_color_depth_32:
				displayInterstitial();
				new EffectTask(10).execute();
				break;
			case R.id.effect_contrast:
				new EffectTask(11).execute();
				break;
			case R.id.effect_emboss:
				new EffectTask(12).execute();
				break;
			case R.id.effect_engrave:
				new EffectTask(13).execute();
				break;
			case R.id.effect_flea:
				new EffectTask(14).execute();
				break;
			case R.id.effect_gaussian_blue:
				new EffectTask(15).execute();
				break;
			case R.id.effect_gamma:
				new EffectTask(16).execute();
				break;
			case R.id.effect_grayscale:
				new EffectTask(17).execute();
				break;
			case R.id.effect_hue:
				new EffectTask(18).execute();
				break;
			case R.id.effect_invert:
				new EffectTask(19).execute();
				break;
			case R.id.effect_mean_remove:
				displayInterstitial();
				new EffectTask(20).execute();
				break;
			case R.id.effect_saturation:
				new EffectTask(21).execute();
				break;
			case R.id.effect_sepia:
				new EffectTask(22).execute();
				break;
			case R.id.effect_sepia_green:
				new EffectTask(23).execute();
				break;
			case R.id.effect_sepia_blue:
				new EffectTask(24).execute();
				break;
			case R.id.effect_smooth:
				new EffectTask(25).execute();
				break;
			case R.id.effect_sheding_cyan:
				new EffectTask(26).execute();
				break;
			case R.id.effect_sheding_yellow:
				new EffectTask(27).execute();
				break;
			case R.id.effect_sheding_green:
				new EffectTask(28).execute();
				break;
			case R.id.effect_tint:
				new EffectTask(29).execute();
				break;
			}
		}
	}

	// Handles the bottom bar. Each toolbar button toggles its panel, and opening one panel hides
	// the other two.
	public void setCmd(View v)
	{
		switch (v.getId()) 
		{
		case R.id.imgFrames:

			if(scrollFrame.getVisibility() == View.GONE)
			{
				scrollFrame.setVisibility(View.VISIBLE);
				scrollOverlay.setVisibility(View.GONE);
				scrollEffect.setVisibility(View.GONE);
			}
			else
			{
				scrollFrame.setVisibility(View.GONE);
			}

			break;

		case R.id.imgEffects:

			if(scrollEffect.getVisibility() == View.GONE)
			{
				scrollEffect.setVisibility(View.VISIBLE);
				scrollFrame.setVisibility(View.GONE);
				scrollOverlay.setVisibility(View.GONE);
			}
			else
			{
				scrollEffect.setVisibility(View.GONE);
			}

			break;

		case R.id.imgOverlays:

			if(scrollOverlay.getVisibility() == View.GONE)
			{
				scrollOverlay.setVisibility(View.VISIBLE);
				scrollFrame.setVisibility(View.GONE);
				scrollEffect.setVisibility(View.GONE);
			}
			else
			{
				scrollOverlay.setVisibility(View.GONE);
			}

			break;

		case R.id.imgSave:

			displayInterstitial();
			// Names the file from the current time at second resolution, so two saves within the
			// same second write to the same file.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
			String fname = sdf.format(new Date());

			saveImg(loadBitmapFromView(relForSave), fname);

			break;

		case R.id.imgShare:

			displayInterstitial();
			shareImg();

			break;

		}
	}
	
	// Shares through a fixed file name, so each share overwrites the previous shared file. Nothing
	// is sent if saving fails.
	public void shareImg()
	{
		String fname = "forShare";
		
		if (!saveImg(loadBitmapFromView(relForSave), fname))
			return;
		
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/jpeg");
		// This URI has to point at the same directory and name that saveImg writes to.
		share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///sdcard/Autumn_Photo_Frames/"+fname+".jpg"));
		startActivity(Intent.createChooser(share, "Share Image"));
	}

	// Compresses the bitmap to JPEG at quality 100 in memory, then writes the bytes to a fixed
	// external directory, creating it if needed. It returns false and shows a toast on an
	// IOException, and true otherwise.
	@SuppressLint("ShowToast")
	public boolean saveImg(Bitmap bitt, String fname)
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bitt.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

		File saveDirectory = new 
				File("/sdcard/Autumn_Photo_Frames/");
		saveDirectory.mkdirs();

		// An existing file with this name is overwritten, because FileOutputStream truncates it.
		File f = new File(saveDirectory, fname+".jpg");
		try 
		{
			f.createNewFile();
			FileOutputStream fo = new FileOutputStream(f);
			fo.write(bytes.toByteArray());
			fo.close();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
			Toast.makeText(Secondpage.this,
					"Save Failed", Toast.LENGTH_SHORT).show();
			return false;
		}

		Toast.makeText(Secondpage.this,
				"Save Successfully", Toast.LENGTH_SHORT).show();
		return true;
	}

	// Decodes the chosen overlay resource and blends it at alpha 50 over the latest effect result,
	// or over the original if no effect was applied. The result goes into bmpOver and bmp stays
	// unchanged, so picking a second overlay replaces the first instead of stacking on it.
	public void setOverlays(View v)
	{
		Bitmap bitEff=null;
		displayInterstitial();

		switch (v.getId()) 
		{
		case R.id.imgOverlay1:

			bitEff=BitmapFactory.decodeResource(getResources(),
					R.drawable.overlay1);
			break;
		case R.id.imgOverlay2:

			bitEff=BitmapFactory.decodeResource(getResources(),
					R.drawable.overlay2);
			break;
		case R.id.imgOverlay3:

			bitEff=BitmapFactory.decodeResource(getResources(),
					R.drawable.overlay3);
			break;
		case R.id.imgOverlay4:

			bitEff=BitmapFactory.decodeResource(getResources(),
					R.drawable.overlay4);
			break;
		case R.id.imgOverlay5:

			bitEff=BitmapFactory.decodeResource(getResources(),
					R.drawable.overlay5);
			break;
		case R.id.imgOverlay6:

			bitEff=BitmapFactory.decodeResource(getResources(),
					R.drawable.overlay6);
			break;
		case R.id.imgOverlay7:

			bitEff=BitmapFactory.decodeResource(getResources(),
					R.drawable.overlay7);
			break;
		case R.id.imgOverlay8:

			bitEff=BitmapFactory.decodeResource(getResources(),
					R.drawable.overlay8);
			break;
		case R.id.imgOverlay9:

			bitEff=BitmapFactory.decodeResource(getResources(),
					R.drawable.overlay9);
			break;
		case R.id.imgOverlay10:
			displayInterstitial();
			bitEff=BitmapFactory.decodeResource(getResources(),
					R.drawable.overlay10);
			break;
		case R.id.imgOverlay11:

			bitEff=BitmapFactory.decodeResource(getResources(),
					R.drawable.overlay11);
			break;
		case R.id.imgOverlay12:

			bitEff=BitmapFactory.decodeResource(getResources(),
					R.drawable.overlay12);
			break;
		case R.id.imgOverlay13:

			bitEff=BitmapFactory.decodeResource(getResources(),
					R.drawable.overlay13);
			break;
		case R.id.imgOverlay14:

			bitEff=BitmapFactory.decodeResource(getResources(),
					R.drawable.overlay14);
			break;
		case R.id.imgOverlay15:

			bitEff=BitmapFactory.decodeResource(getResources(),
					R.drawable.overlay15);
			break;
		case R.id.imgOverlay16:

			bitEff=BitmapFactory.decodeResource(getResources(),
					R.drawable.overlay16);
			break;
		case R.id.imgOverlay17:

			bitEff=BitmapFactory.decodeResource(getResources(),
					R.drawable.overlay17);
			break;
		case R.id.imgOverlay18:

			bitEff=BitmapFactory.decodeResource(getResources(),
					R.drawable.overlay18);
			break;
		case R.id.imgOverlay19:

			bitEff=BitmapFactory.decodeResource(getResources(),
					R.drawable.overlay19);
			break;
		case R.id.imgOverlay20:
			
			displayInterstitial();
			
			bitEff=BitmapFactory.decodeResource(getResources(),
					R.drawable.overlay20);
			break;
		}

		// bmp stays null until an EffectTask completes, so the first overlay uses the untouched
		// photo.
		if (bmp != null)
		{
			bmpOver=setOverlay(bmp, bitEff, 50);
		}
		else
		{
			bmpOver=setOverlay(src, bitEff, 50);
		}
		
		try 
		{
			// On a null pointer or out-of-memory error the activity shows a toast and closes, the
			// same as in onCreate.
			photoSorter.removeImages();
			Drawable d = new BitmapDrawable(getResources(), bmpOver);
			photoSorter.loadImage(this, d);
		}
		catch(NullPointerException e)
		{
			Toast.makeText(this, "Something wrong! Try again!", Toast.LENGTH_SHORT).show();
			finish();
		}
		catch(OutOfMemoryError e)
		{
			Toast.makeText(this, "Something wrong! Try again!", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	// The result always has bitMain's size. overlayAlpha is a paint alpha from 0 to 255, so 50 blends
	// the overlay at about 20% opacity.
	public static Bitmap setOverlay(Bitmap bitMain,
			Bitmap bitEff, int overlayAlpha)
	{ 
		int width = bitMain.getWidth();
		int height = bitMain.getHeight();
		Bitmap newBit=Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888); 

		try
		{
			// Stretches the overlay to the main bitmap's size so it covers the whole image. If
			// scaling runs out of memory, the unscaled overlay is drawn from the top-left corner
			// instead.
			bitEff = Bitmap.createScaledBitmap(bitEff, width, height, false);
		}
		catch(OutOfMemoryError e) { }

		Canvas canvas = new Canvas(newBit);     
		// The main bitmap is drawn opaque first, so only the overlay is made translucent by
		// paintEff.
		canvas.drawBitmap(bitMain, 0, 0, null);     
		Paint paintEff = new Paint();     
		paintEff.setAlpha(overlayAlpha);    
		canvas.drawBitmap(bitEff, 0, 0, paintEff);     
		return newBit; 
	}

	// Renders a view into a new ARGB_8888 bitmap of the view's size. Relying on it being laid out
	// already keeps the saved image the same size as it appears on screen.
	public static Bitmap loadBitmapFromView(View v)
	{
		Bitmap b = null;
		// A view that has not been measured yet is measured and laid out at its wrapped size first
		if (v.getMeasuredHeight() <= 0)
		{	    
			v.measure(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);	    
			b = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(),
					Bitmap.Config.ARGB_8888);	    
			Canvas c = new Canvas(b);	    
			v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());	    
			v.draw(c);	    
		}
		else
		{
			// A measured view keeps its current bounds; layout is re-applied at them before
			// drawing.
			b = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
					Bitmap.Config.ARGB_8888);	    
			Canvas c = new Canvas(b);	    
			v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());	    
			v.draw(c); 
		}
		return b;	
	}

	// Runs one numbered filter off the UI thread. doInBackground writes the shared field bmp, and
	// onPostExecute reads it on the UI thread, so the progress dialog covers the whole run.
	private class EffectTask extends AsyncTask<Void, Void, Void>
	{
		int effect;

		public EffectTask(int effect) 
		{
			this.effect=effect;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			pDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) 
		{ 
			// Each code filters src with fixed parameters, for example 16 applies gamma 1.8 to all
			// three channels. A code with no case leaves bmp as it was.
			switch (effect)
			{
			case 1:
				bmp=imgFilter.applyBlackFilter(src);
				break;
			case 2:
				bmp=imgFilter.applyBoostEffect(src, 1, 1);
				break;
			case 3:
				bmp=imgFilter.applyBoostEffect(src, 2, 1);
				break;
			case 4:
				bmp=imgFilter.applyBoostEffect(src, 3, 3);
				break;
			case 5:
				bmp=imgFilter.applyBrightnessEffect(src, 80);
				break;
			case 6:
				bmp=imgFilter.applyColorFilterEffect(src, 255, 0, 0);
				break;
			case 7:
				bmp=imgFilter.applyColorFilterEffect(src, 0, 255, 0);
				break;
			case 8:
				bmp=imgFilter.applyColorFilterEffect(src, 0, 0, 255);
				break;
			case 9:
				bmp=imgFilter.applyDecreaseColorDepthEffect(src, 64);
				break;
			case 10:
				bmp=imgFilter.applyDecreaseColorDepthEffect(src, 32);
				break;
			case 11:
				bmp=imgFilter.applyContrastEffect(src, 70);
				break;
			case 12:
				bmp=imgFilter.applyEmbossEffect(src);
				break;
			case 13:
				bmp=imgFilter.applyEngraveEffect(src);
				break;
			case 14:
				bmp=imgFilter.applyFleaEffect(src);
				break;
			case 15:
				bmp=imgFilter.applyGaussianBlurEffect(src);
				break;
			case 16:
				bmp=imgFilter.applyGammaEffect(src, 1.8, 1.8, 1.8);
				break;
			case 17:
				bmp=imgFilter.applyGreyscaleEffect(src);
				break;
			case 18:
				bmp=imgFilter.applyHueFilter(src, 2);
				break;
			case 19:
				bmp=imgFilter.applyInvertEffect(src);
				break;
			case 20:
				bmp=imgFilter.applyMeanRemovalEffect(src);
				break;
			case 21:
				bmp=imgFilter.applySaturationFilter(src, 1);
				break;
			case 22:
				bmp=imgFilter.applySepiaToningEffect(src, 10, 1.5, 0.6, 0.12);
				break;
			case 23:
				bmp=imgFilter.applySepiaToningEffect(src, 10, 0.88, 2.45, 1.43);
				break;
			case 24:
				bmp=imgFilter.applySepiaToningEffect(src, 10, 1.2, 0.87, 2.1);
				break;
			case 25:
				bmp=imgFilter.applySmoothEffect(src, 100);
				break;
			case 26:
				bmp=imgFilter.applyShadingFilter(src, Color.CYAN);
				break;
			case 27:
				bmp=imgFilter.applyShadingFilter(src, Color.YELLOW);
				break;
			case 28:
				bmp=imgFilter.applyShadingFilter(src, Color.GREEN);
				break;
			case 29:
				bmp=imgFilter.applyTintEffect(src, 100);
				break;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) 
		{
			super.onPostExecute(result);

			try 
			{
				// Replaces the displayed image with the filtered result. A null pointer or
				// out-of-memory error closes the activity after a toast.
				photoSorter.removeImages();
				Drawable d = new BitmapDrawable(getResources(), bmp);
				photoSorter.loadImage(Secondpage.this, d);
			}
			catch(NullPointerException e)
			{
				Toast.makeText(Secondpage.this, "Something wrong! Try again!", Toast.LENGTH_SHORT).show();
				finish();
			}
			catch(OutOfMemoryError e)
			{
				Toast.makeText(Secondpage.this, "Something wrong! Try again!", Toast.LENGTH_SHORT).show();
				finish();
			}

			// The dialog is dismissed even when loading failed, so it never stays up after the
			// task ends.
			if(pDialog.isShowing())
				pDialog.dismiss();
		}
	}
	
	// Only starts an ad request; the listener set in onCreate shows the ad once it has loaded.
	public void displayInterstitial()
	{
		interstitial.loadAd(adRequest);
	}
	
	@Override
	public void onBackPressed() 
	{
		// Requests an ad and then closes the activity straight away.
		interstitial.loadAd(adRequest);
		finish(); 
	}
}
