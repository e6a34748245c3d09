/*
 * Holds the activity, the anchor and show views, and the last picked bitmap. setShowLocation must
 * be called before setLayout, which opens the menu at the anchor. Each menu item closes the menu
 * and starts the camera or the gallery with its request code. The activity's result callback
 * passes the code and intent to onImageResult, which crops the centre square, scales it to SIZE
 * and keeps it for getBitmap.
 */
package linktop.bw.uis;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.zendatro.newbonbonbear.R;

import java.io.InputStream;

/**
 * Picks a head image: the bottom menu offers the camera or the gallery; the activity hands the
 * result to onImageResult, which makes a square picture of it and shows it in the show view.
 */
public class HeadImagePopWin {
    /**
     * Request codes that the activity must pass back unchanged to onImageResult.
     */
    public static final int REQUEST_CAMERA = 1001, REQUEST_GALLERY = 1002;
    /**
     * Side of the final square image in pixels, and the floor for gallery down-sampling.
     */
    private static final int SIZE = 240;

    private final Activity activity;
    private View anchor, showView;
    private Bitmap bitmap;

    public HeadImagePopWin(Activity activity) {
        this.activity = activity;
    }

    public void setShowLocation(View anchor) {
        this.anchor = anchor;
    }

    public void setShowView(View view) {
        this.showView = view;
    }

    /** Shows the menu. */
    public void setLayout() {
        // A new menu is built on each call, so the item listeners close the instance they belong
        // to.
        BottomWindow window = new BottomWindow(activity);
        window.setOneItem(activity.getString(R.string.take_photo), v -> {
            window.dismiss();
            activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
        });
        window.setTwoItem(activity.getString(R.string.pick_photo), v -> {
            window.dismiss();
            activity.startActivityForResult(new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_GALLERY);
        });
        window.show(anchor, 0);
    }

    public void onImageResult(int requestCode, Intent data) {
        Bitmap picked = null;
        if (requestCode == REQUEST_CAMERA && data != null && data.getExtras() != null) {
            // A capture intent with no output file returns a small thumbnail bitmap in the "data"
            // extra.
            picked = (Bitmap) data.getExtras().get("data");
        } else if (requestCode == REQUEST_GALLERY && data != null && data.getData() != null) {
            picked = decode(data.getData());
        }
        // An unknown code, a cancelled pick or a failed decode leaves the previous image in place.
        if (picked == null) {
            return;
        }
        int side = Math.min(picked.getWidth(), picked.getHeight());
        // For example, a 500x375 bitmap gives side 375, cropped from x 62, y 0.
        Bitmap square = Bitmap.createBitmap(picked, (picked.getWidth() - side) / 2,
                (picked.getHeight() - side) / 2, side, side);
        bitmap = Bitmap.createScaledBitmap(square, SIZE, SIZE, true);
        if (showView instanceof ImageView) {
            ((ImageView) showView).setImageBitmap(bitmap);
        }
    }

    private Bitmap decode(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
                // Bounds only: this fills outWidth and outHeight without allocating pixels.
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inSampleSize = 1;
            // Doubles the sample size while the next step would keep the short side at or above
            // SIZE. For example, 4000x3000 gives 1500, 750 and 375, which pass, then 187, which
            // stops; the sample size is 8 and the decode is 500x375.
            while (Math.min(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= SIZE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            // The first stream is already closed, so a new one is opened for the pixel decode.
            try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The picked head image, null when none was picked. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
