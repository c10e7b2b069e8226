/*
 * Reads bitmaps from the assets, crops and scales the centre square, cuts it to a circle, and
 * compresses a bitmap to JPEG at quality 90 as base64 without line breaks.
 */
package sk.obvatra.winnersbizapp.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmaps for the profile frame and the JPEG base64 forms that the uploads send.
 */
public class ImageHelper {

	/**
	 * Null when the asset can't be opened, so callers must handle a missing image.
	 */
	public static Bitmap getBitmapFromAsset(Context context, String path) {
		try {
			InputStream is = context.getAssets().open(path);
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			return bitmap;
		} catch (IOException e) {
			Log.i("BizApp", "ASSET ERROR: " + e.toString());
			return null;
		}
	}

	/**
	 * The photo as the round profile frame shows it: its centre square at size x size, cut to a
	 * circle.
	 */
	public static Bitmap getProfileImageBitmap(Bitmap bitmap, int size) {
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The circle goes first; with SRC_IN the photo drawn next keeps only the pixels where the
		// circle is opaque, and the anti-alias flag softens its edge.
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(getSquare(bitmap, size), 0, 0, paint);
		return output;
	}

	/**
	 * The centre square at size x size, as JPEG in base64.
	 */
	public static String getResizedSquarImageBase64(Bitmap bitmap, int size) {
		return toBase64(getSquare(bitmap, size));
	}

	/**
	 * The image with its longest side at most maxSize, as JPEG in base64.
	 */
	public static String getResizedImageBase64(Bitmap bitmap, int maxSize) {
		// The scale is capped at 1 so small images are never enlarged: a 1000x600 image with
		// maxSize 500 gets scale 0.5 and becomes 500x300.
		float scale = Math.min(1f, (float) maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight()));
		return toBase64(Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
				Math.round(bitmap.getHeight() * scale), true));
	}

	private static Bitmap getSquare(Bitmap bitmap, int size) {
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		// The square's side is the shorter side: a 1000x600 image gives side 600, cut from x 200
		// and y 0, then scaled to size.
		Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
		return Bitmap.createScaledBitmap(square, size, size, true);
	}

	private static String toBase64(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}
}
