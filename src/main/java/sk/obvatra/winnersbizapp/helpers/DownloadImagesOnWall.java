/*
 * Background task that fetches one wall image for a view and shows it when done.
 */
package sk.obvatra.winnersbizapp.helpers;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

/**
 * Loads the wall image whose URL is kept in the view's tag; the view fits it to its width. An
 * item with no image URL shows none.
 */
public class DownloadImagesOnWall extends AsyncTask<ImageView, Void, Bitmap> {

	ImageView imageView = null;

	@Override
	protected Bitmap doInBackground(ImageView... imageViews) {
		// Kept for onPostExecute, which runs on the main thread where the view may change; a null
		// result clears the view's image.
		this.imageView = imageViews[0];
		String url = (String) imageView.getTag();
		if (url == null || url.equals(""))
			return null;
		return DownloadImagesComment.loadImage(imageView, url);
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		imageView.setImageBitmap(result);
	}
}
