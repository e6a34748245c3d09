/*
 * Walks the app's first three screens and saves a PNG of each: the launcher activity, the screen
 * it starts, and whatever that screen's start button opens. Each started intent is turned into a
 * running activity before shot renders its decor view, because the bitmap is sized from the view's
 * laid-out width and height.
 */
package linktop.bw;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.zendatro.newbonbonbear.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): runs the app from the manifest's launcher against the cloud
 * stand-in (the one lt.server names, else one in this process) and writes a PNG of each screen it
 * reaches under target/screens. Not part of the test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void run() throws Exception {
        Activity welcome = launch();
        shot(welcome, "1-welcome");
        Activity guide = start(nextStarted(welcome));
        shot(guide, "2-guide");
        guide.findViewById(R.id.btn_start_exper).performClick();
        Intent next = nextStarted(guide);
        // The third name keeps only what follows the last dot of the component's short class name,
        // so a started SMSLoginActivity is saved as 3-SMSLoginActivity.png.
        shot(start(next), "3-" + next.getComponent().getShortClassName().replaceAll(".*\\.", ""));
    }

    static void shot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
