/*
 * onCreate does all the work. It decodes the file once into the single ImageView and wires that
 * view's click to finish.
 */
package linktop.bw.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.zendatro.newbonbonbear.R;

import utils.common.BitmapUtil;

/**
 * Shows a chat picture, given by its file path in the "image" extra, over the whole screen; a
 * tap closes it.
 */
public class ShowBigImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_big_image);
        ImageView imageView = findViewById(R.id.iv_big_image);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The display's pixel width and height are passed as the target size for the image.
        Bitmap bitmap = BitmapUtil.createImageThumbnail(getIntent().getStringExtra("image"), dm.widthPixels, dm.heightPixels);
        // When no bitmap comes back, the view stays empty, but a tap still closes the screen.
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
        imageView.setOnClickListener(v -> finish());
    }
}
