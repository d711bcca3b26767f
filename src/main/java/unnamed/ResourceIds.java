package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Finds the app's Android resources by name.
 */
public final class ResourceIds {

	/**
	 * @return the id of raw resource name
	 * @throws IOException when there is no such resource
	 */
	public static int getResourceId(String name) throws IOException {
		return getId(name, "raw");
	}

	/**
	 * @return drawable name, decoded
	 * @throws IOException when there is no such drawable
	 */
	public static Bitmap loadBitmap(String name) throws IOException {
		Activity activity = ResourceLoader.getActivity();
		// BitmapFactory gives null when the resource cannot be decoded as an image.
		return BitmapFactory.decodeResource(activity.getResources(), getId(name, "drawable"));
	}

	/**
	 * A frame is one drawable.
	 */
	public static Bitmap loadFrame(String name) throws IOException {
		return loadBitmap(name);
	}

	/**
	 * @return the variants of an image: drawables name + "a", name + "b", ... as far as they exist
	 * @throws IOException when there is not even name + "a"
	 */
	public static Bitmap[] loadImage(String name) throws IOException {
		Activity activity = ResourceLoader.getActivity();
		ArrayList images = new ArrayList();
		// Lookup stops at the first missing letter, so a gap hides every later variant; 'z' is the
		// last letter tried.
		for (char c = 'a'; c <= 'z'; c++) {
			int id = activity.getResources().getIdentifier(name + c, "drawable", activity.getPackageName());
			// getIdentifier gives 0 when no drawable has that name.
			if (id == 0) {
				break;
			}
			images.add(BitmapFactory.decodeResource(activity.getResources(), id));
		}
		if (images.isEmpty()) {
			throw new IOException("No image " + name);
		}
		return (Bitmap[]) images.toArray(new Bitmap[images.size()]);
	}

	/**
	 * Turns getIdentifier's 0 for an unknown name into an IOException, so callers see one kind of
	 * failure for a missing resource.
	 */
	private static int getId(String name, String type) throws IOException {
		Activity activity = ResourceLoader.getActivity();
		int id = activity.getResources().getIdentifier(name, type, activity.getPackageName());
		if (id == 0) {
			throw new IOException("No " + type + " resource " + name);
		}
		return id;
	}
}
