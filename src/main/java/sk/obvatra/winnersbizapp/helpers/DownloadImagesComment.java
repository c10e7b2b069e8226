/*
 * Loads the picture for one ImageView on a background thread and sets it on that view in
 * onPostExecute, on the UI thread. The view's tag gives the url and an optional pixel size.
 * loadImage first asks WSCommunicator for bytes cached under the url. On a miss it downloads them
 * over HttpURLConnection and stores them back in that cache. It falls back to a bundled asset when
 * nothing decodes. The bitmap and size are then handed to ImageHelper.getProfileImageBitmap.
 */
package sk.obvatra.winnersbizapp.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Pattern;

import sk.obvatra.winnersbizapp.WSCommunicator;

public class DownloadImagesComment extends AsyncTask<ImageView, Void, Bitmap> {

	/**
	 * Set in doInBackground and read again in onPostExecute, so each task instance serves exactly
	 * one view.
	 */
	ImageView imageView = null;

	@Override
	protected Bitmap doInBackground(ImageView...imageViews) {
		this.imageView = imageViews[0];

		// tag format: "<url>#SIZE:<size>"
		String tag = (String)imageView.getTag();
		// For a tag "a#SIZE:80" this gives ["a", "80"] and size 80. A tag without the marker gives
		// one part, which gets the default size 120.
		String[] parts = Pattern.compile("#SIZE:").split(tag);
		
		if (parts.length == 2)
			return download_Image(parts[0], Integer.parseInt(parts[1]));
		else if (parts.length == 1)
			return download_Image(parts[0], 120);
		else
			return download_Image((String)imageView.getTag(), 120);
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		imageView.setImageBitmap(result);
	}

	private Bitmap download_Image(String url, int size) {
		return ImageHelper.getProfileImageBitmap(loadImage(imageView, url), size);
	}

	/**
	 * The image at url, cached or downloaded, or the bundled placeholder when it can't be had.
	 */
	static Bitmap loadImage(ImageView imageView, String url) {
		Bitmap bmp = null;
		byte[] bb = WSCommunicator.getCommentsImageStream(url);

		if (bb == null) {
			try {
				URL imageUrl = new URL(url);
				HttpURLConnection con = (HttpURLConnection) imageUrl.openConnection();
				InputStream is = con.getInputStream();
				ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

				int bufferSize = 1024;
				byte[] buffer = new byte[bufferSize];
				int len = 0;
				// Reads in 1024-byte chunks until end of stream, collecting the full body before
				// decoding.
				while((len = is.read(buffer)) != -1)
					byteBuffer.write(buffer, 0, len);
				is.close();
				con.disconnect();

				byte[] data = byteBuffer.toByteArray();

				// Caches the raw bytes before decoding, so even bytes that fail to decode are
				// served from the cache on the next call.
				WSCommunicator.setCommentsImageStream(url, data);
				bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
			}
			catch (Exception e) {
				Log.i("BizApp", "IMAGE ERROR: " + e.toString());
			}
		}
		else {
			try {
				bmp = BitmapFactory.decodeByteArray(bb, 0, bb.length);
			}
			catch (Exception e) {
				Log.i("BizApp", "IMAGE ERROR: " + e.toString());
			}
		}

		// Reached on a network error, a decode failure or undecodable bytes, from either branch.
		if (bmp == null) {
			bmp = ImageHelper.getBitmapFromAsset(imageView.getContext(), "profile_testImage.png");
		}

		return bmp;
	}

}
