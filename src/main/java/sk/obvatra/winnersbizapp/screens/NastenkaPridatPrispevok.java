/*
 * Lets the user write a wall post, optionally attach one photo picked from the gallery or taken
 * with the camera, and send both through WSCommunicator. The chosen image is shown in the preview
 * and kept as a resized base64 string in a field, which sendItem sends along with the text. Each
 * resume registers the screen with WSCommunicator so replies reach onWSResponse. That method
 * closes the spinner and then leaves the screen, offers a retry dialog, or opens Login when the
 * session has ended.
 */
package sk.obvatra.winnersbizapp.screens;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.io.FileNotFoundException;
import java.io.IOException;

import sk.obvatra.winnersbizapp.Config;
import sk.obvatra.winnersbizapp.R;
import sk.obvatra.winnersbizapp.WSCommunicator;
import sk.obvatra.winnersbizapp.helpers.FontLoader;
import sk.obvatra.winnersbizapp.helpers.ImageHelper;

public class NastenkaPridatPrispevok extends Activity {
	AlertDialog.Builder builder;
	AlertDialog.Builder builderError;

	/**
	 * Media-store address the camera writes the new photo to. It is set before the capture starts
	 * and read back for request code 0, so it is also saved in onSaveInstanceState.
	 */
	Uri imageUri;
	/**
	 * Encoded image sent with the post. It stays empty when no photo was attached, and a later
	 * photo replaces an earlier one.
	 */
	String base64 = "";
	
	ProgressDialog barProgressDialog;
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs again after returning from the camera or gallery, so this screen is the registered
		// receiver again before any upload starts.
		WSCommunicator.setActivity(this);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle inst) {
		super.onCreate(inst);

		setContentView(R.layout.nastenka_pridat_prispevok);
		// The camera may outlive this screen; the saved address is where it writes the photo.
		if (inst != null)
			imageUri = inst.getParcelable("imageUri");

		ImageButton btnBack = (ImageButton)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		EditText txtContent = (EditText)findViewById(R.id.txtContent);
		txtContent.setTypeface(FontLoader.getTypeFace(txtContent.getContext(), "OPENSANSL"));
		
		builder = new AlertDialog.Builder(this);

		Button btnPridatFotku = (Button) findViewById(R.id.btnPridatFotku);
		btnPridatFotku.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							// Existujucu
							Intent photoPickerIntent = new Intent(
									Intent.ACTION_PICK,
									android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							// Request code 1 marks a gallery pick, whose address comes back in the
							// result intent.
							startActivityForResult(photoPickerIntent, 1);
							break;

						case DialogInterface.BUTTON_NEGATIVE:
							// Novu
							ContentValues values = new ContentValues();
							// Inserting an empty row gives the camera a content address to write
							// the full-size photo to. The result intent is not used for this case;
							// the photo is read back through imageUri.
							imageUri = getContentResolver()
									.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
											values);
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
							startActivityForResult(intent, 0);
							break;
						}
					}
				};

				// The same builder is reused on every click, so each click shows a fresh choice
				// dialog.
				builder.setMessage("Pridať fotku")
						.setPositiveButton("Vybrať existujúcu",
								dialogClickListener)
						.setNegativeButton("Vyfotiť novú", dialogClickListener)
						.show();

			}
		});

		builderError = new AlertDialog.Builder(this);

		// Only the positive button acts, resending the current text and image. The negative button
		// just closes the dialog.
		DialogInterface.OnClickListener dialogErrorClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					sendItem();
					break;
					
				}
			}
		};

		builderError.setMessage(
				"Príspevok sa nepodarilo nahrať. Overte pripojenie k internetu.")
				.setPositiveButton("Skúsiť znova", dialogErrorClickListener)
				.setNegativeButton("Zrušiť", dialogErrorClickListener);
		
		
		barProgressDialog = new ProgressDialog(this);
		barProgressDialog.setTitle(getText(R.string.nstPridPrisp));
		barProgressDialog.setMessage(getText(R.string.nstOdosielanie));
		barProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Cannot be dismissed by the user while the upload runs; only onWSResponse closes it.
		barProgressDialog.setCancelable(false);
		
		Button btnPost = (Button)findViewById(R.id.btnPost);
		btnPost.setTypeface(FontLoader.getTypeFace(btnPost.getContext(),"OPENSANS"));
		
		btnPost.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendItem();
				
			}
		});
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("imageUri", imageUri);
	}

	/**
	 * Sends only when the text is not empty; empty text does nothing and shows no message. The
	 * comment argument is always an empty string. Exceptions are printed and not rethrown.
	 */
	private void sendItem() {
		try {

			String ConsultantID = WSCommunicator.getConsultantID();
			String Comment = "";
			String Description = ((EditText) this
					.findViewById(R.id.txtContent)).getText().toString();

			if (Description.length() > 0) {
				barProgressDialog.show();

				WSCommunicator.ws_sendItemToWall(ConsultantID, Comment,
						Description, base64);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

		ImageView imageview = (ImageView) this.findViewById(R.id.fotka);
		Bitmap bitmap = null;

		// A cancelled pick or capture leaves the preview and base64 as they were.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0: // Photo
				try {
					bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(),
							imageUri);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 1: // existing

				try {
					bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(),
							imageReturnedIntent.getData());
				} catch (FileNotFoundException e) {
				} catch (IOException e) {
				}
				break;
			}
			// If encoding throws, base64 keeps its previous value because the assignment never
			// happens.
			try {
				imageview.setImageBitmap(bitmap);
				base64 = ImageHelper.getResizedImageBase64(bitmap, 800);
			} catch (Exception ex) {

			}
		}
	}

	@SuppressLint("InlinedApi")
	public void onWSResponse(int ws, int state) {
		// 8 = item sent to the wall; state 1 = success, 0 = error, 2 = session ended
		if (ws == Config.WS_ADD_ITEM_ON_WALL) {
			barProgressDialog.dismiss();
			// On success the screen closes itself by going back.
			if (state == Config.PARSE_TRUE) {
				
				onBackPressed();
				return;	
			} else if (state == Config.PARSE_FALSE) {
				
				
				builderError.show();
			}
		}
		// This check is separate from the ws test, so a session end reported for any call leads to
		// Login. The flags clear the task so back cannot return here.
		if (state == Config.PARSE_ERROR) {
			Intent intent = new Intent(this, Login.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.putExtra("LogoutAlertExtra", "LogoutAlertExtra");
			startActivity(intent);
		}
	}

	
}
