/*
 * Lets the user replace the consultant's profile photo with a gallery image or a new camera shot,
 * and sends it to the server. Each button starts another activity with request code 1 (gallery) or
 * 0 (camera). onActivityResult loads the bitmap, encodes it as a 240-pixel square base64 string,
 * calls ws_changePhoto and shows a spinner. The server's answer arrives in onWSResponse. Success
 * stores the same base64 string as the consultant photo and redraws the profile, and failure
 * switches to the error layout. The base64 field must therefore keep its value from the send until
 * the answer.
 */
package sk.obvatra.winnersbizapp.screens;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;

import sk.obvatra.winnersbizapp.Config;
import sk.obvatra.winnersbizapp.R;
import sk.obvatra.winnersbizapp.WSCommunicator;
import sk.obvatra.winnersbizapp.customviews.TextViewLight;
import sk.obvatra.winnersbizapp.helpers.FontLoader;
import sk.obvatra.winnersbizapp.helpers.ImageHelper;

public class MenuVymenitFotku extends Activity
{
	/**
	 * Last encoded photo; it becomes the consultant photo in WSCommunicator only when onWSResponse
	 * reports success for WS_CHANGE_PHOTO.
	 */
	String base64 ="";
	/**
	 * MediaStore entry created just before the camera starts; onActivityResult reads the captured
	 * photo back from it for request code 0.
	 */
	Uri imageUri;
	 /**
	  * Shown while a photo upload waits for the server; closed only in onWSResponse or in the
	  * catch of onActivityResult.
	  */
	 ProgressDialog barProgressDialog;

	@Override protected void onResume()
	{
		super.onResume();
	   	// Registered on every resume so WSCommunicator refers to the screen that is currently
	   	// visible.
	   	WSCommunicator.setActivity(this);
	}

	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_vymenit_fotku);
		// The camera may outlive this screen; the saved address is where it writes the photo.
		if (savedInstanceState != null)
			imageUri = savedInstanceState.getParcelable("imageUri");

		ImageButton btnBack=(ImageButton)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {public void onClick(View v) {onBackPressed();} });

		Button btnVybratExist=(Button)findViewById(R.id.btnVybratExist);
		btnVybratExist.setTypeface(FontLoader.getTypeFace(btnVybratExist.getContext(), "OPENSANSL"));
		btnVybratExist.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent pickPhoto = new Intent(Intent.ACTION_PICK,
				          android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				// Request code 1 selects the gallery branch in onActivityResult, which reads the
				// image from the returned intent's data.
				startActivityForResult(pickPhoto , 1);
			}
		});

		Button btnVyfotNovu=(Button)findViewById(R.id.btnVyfotNovu);
		btnVyfotNovu.setTypeface(FontLoader.getTypeFace(btnVyfotNovu.getContext(), "OPENSANSL"));
		btnVyfotNovu.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
			    ContentValues values = new ContentValues();
			    // Inserting empty ContentValues creates a new media row whose address is given to
			    // the camera as EXTRA_OUTPUT, so the photo is read from imageUri rather than from
			    // the returned intent.
			    imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			    startActivityForResult(intent, 0);
			}
		});


		Button btnSkusNahrZnov=(Button)findViewById(R.id.btnSkusNahrZnov);
		btnSkusNahrZnov.setTypeface(FontLoader.getTypeFace(btnSkusNahrZnov.getContext(), "OPENSANSL"));
		btnSkusNahrZnov.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{

				// Only returns to the upload layout; the user must pick or shoot a photo again to
				// resend.
				screenUpload();
			}
		});

		Button btnZrusit=(Button)findViewById(R.id.btnZrusit);
		btnZrusit.setTypeface(FontLoader.getTypeFace(btnZrusit.getContext(), "OPENSANSL"));
		btnZrusit.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				onBackPressed();
			}
		});

	    barProgressDialog = new ProgressDialog(this);
	    barProgressDialog.setTitle(getText(R.string.txtNahravamFot));
	    barProgressDialog.setMessage(getText(R.string.nstOdosielanie));
	    barProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    // Not cancelable, so the user cannot dismiss it while an upload is pending.
	    barProgressDialog.setCancelable(false);
	    
	    // Start in the upload layout and fill in the current name and photo.
	    screenUpload();
		updateInfo();
	}


	@Override protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putParcelable("imageUri", imageUri);
	}


	private void updateInfo()
	{
		// When no consultant info is cached, the views keep whatever the layout defines.
		Map<String, String> info=WSCommunicator.getConsultantInfo();
		if (info!=null)
		{
		    ImageView iconImage = (ImageView) findViewById(R.id.profileImage);
		    // The stored photo is decoded at size 200 for the profile image.
		    iconImage.setImageBitmap(ImageHelper.getProfileImageBitmap(WSCommunicator.getConsultantPhoto(), 200));

		    TextViewLight txtMeno=(TextViewLight)findViewById(R.id.txtMeno);
		    txtMeno.setText(info.get("Name"));

		    TextViewLight txtPriezvisko=(TextViewLight)findViewById(R.id.txtPriezvisko);
		    txtPriezvisko.setText(info.get("Surname"));
		    findViewById(R.id.txtError).setVisibility(View.GONE);
		}
	}


	private void screenUpload()
	{
		// Upload layout: the two photo sources are visible, while the error text, retry and cancel
		// are hidden; screenError shows the opposite set.
		findViewById(R.id.txtError).setVisibility(View.GONE);
		findViewById(R.id.btnVybratExist).setVisibility(View.VISIBLE);
		findViewById(R.id.btnVyfotNovu).setVisibility(View.VISIBLE);
		findViewById(R.id.btnSkusNahrZnov).setVisibility(View.GONE);
		findViewById(R.id.btnZrusit).setVisibility(View.GONE);
	}


	private void screenError()
	{
		findViewById(R.id.txtError).setVisibility(View.VISIBLE);
		findViewById(R.id.btnVybratExist).setVisibility(View.GONE);
		findViewById(R.id.btnVyfotNovu).setVisibility(View.GONE);
		findViewById(R.id.btnSkusNahrZnov).setVisibility(View.VISIBLE);
		findViewById(R.id.btnZrusit).setVisibility(View.VISIBLE);
	}


	@Override protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent)
	{
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

	    // Any other result code, for example a cancelled camera or picker, leaves the screen
	    // unchanged.
	    if (resultCode == RESULT_OK)
	    {
	    	Bitmap bitmap = null;

		    switch(requestCode)
		    {
		        case 0:

					try {
				        bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
					} catch (Exception e)
					{
						e.printStackTrace();
					}
		        break;


		        case 1: // galerya
		            try {
						// A failed load is ignored here and leaves bitmap null; sending is still
						// attempted below.
						bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageReturnedIntent.getData());
					} catch (FileNotFoundException e) {

					} catch (IOException e) {

					}

			}


	        // odosli na server
	        try
	    	{
	        	// The photo is cropped and resized to a 240-pixel square before encoding.
	        	base64 = ImageHelper.getResizedSquarImageBase64(bitmap, 240);
	        	String consultantID=WSCommunicator.getConsultantID();
	        	WSCommunicator.ws_changePhoto(consultantID,base64 );
	        	Log.i("BizApp", "IMAGE OK");
	        	// Stays up until ws 13 answers; the catch below dismisses it if sending throws, for
	        	// example when the image could not be loaded, and shows the error state.
	        	barProgressDialog.show();
	    	}

	        catch (Exception e)
	        {
	        	barProgressDialog.dismiss();
	        	screenError();
	        }
	    }

	}


    /***********************************************
     * WS RESPONSE
     ***********************************************/

    @SuppressLint("InlinedApi") public void onWSResponse(int ws, int state)
	{
    	if (ws==Config.WS_CHANGE_PHOTO)
    	{
	    	if (state==Config.PARSE_TRUE)
	    	{
	    		// Stores exactly the string that was sent, so the profile redraw that follows
	    		// shows the new photo.
	    		WSCommunicator.setConsultantPhoto(base64);
	    		screenUpload();
				updateInfo();
				barProgressDialog.dismiss();
	    	} else
	    	if (state==Config.PARSE_FALSE)
	    	{
	    		barProgressDialog.dismiss();
	    		screenError();
	    	}
    	}


    	// Checked separately from the WS_CHANGE_PHOTO branch, so a parse error on any request logs
    	// the user out. The flags clear the task, leaving Login as the only screen.
    	if (state==Config.PARSE_ERROR)
	    {
	        // log out
			Intent intent = new Intent(this, Login.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK  | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.putExtra("LogoutAlertExtra", "LogoutAlertExtra");
			startActivity(intent);
	    }

	}


}
