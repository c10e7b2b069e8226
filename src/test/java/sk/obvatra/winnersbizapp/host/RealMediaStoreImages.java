package sk.obvatra.winnersbizapp.host;

import android.provider.MediaStore;

import org.robolectric.annotation.Implements;

/**
 * Host side: Robolectric answers MediaStore's getBitmap with a blank bitmap; this shadow lets the
 * real one read the picked image from the content resolver, as a device does.
 */
@Implements(MediaStore.Images.Media.class)
public class RealMediaStoreImages {
}
