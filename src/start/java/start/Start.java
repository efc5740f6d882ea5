/*
 * Boots the app under Robolectric as a launcher would and saves a picture of the screen. Every
 * content provider the package declares is registered first. The launch intent is then followed
 * from activity to activity, and each activity is set up and given a second of main-looper time,
 * until one starts no other. The last activity's window, together with any dialog windows the
 * window manager holds, is painted onto one bitmap and written out as a PNG.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** Starts the app as a device does and writes the screen, dialogs included, to target/screen.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        // providers is null when the package declares none.
        ProviderInfo[] providers = pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo p : providers == null ? new ProviderInfo[0] : providers) {
            // An authority string may list several authorities separated by ';', and only the
            // first is registered.
            Robolectric.setupContentProvider(Class.forName(p.name).asSubclass(ContentProvider.class),
                    p.authority.split(";")[0]);
        }
        Intent intent = pm.getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        // At most ten activities are followed, so activities that keep starting each other still
        // end the walk.
        for (int i = 0; i < 10 && intent != null; i++) {
            ComponentName c = intent.resolveActivity(pm);
            if (c == null) break;
            System.out.println("start: " + c.getClassName());
            activity = Robolectric.buildActivity(Class.forName(c.getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            // Running the main looper for one second lets messages that each activity posts within
            // that time run before the next hop.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // This is null when the activity started nothing, which ends the loop.
            intent = shadowOf(activity).getNextStartedActivity();
        }
        View decor = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        // Every window as the window manager stacks them: by type (activities under their dialogs), each
        // placed by its gravity, with the dim that a dialog asks for behind it.
        Object global = WindowManagerGlobal.getInstance();
        // mViews and mParams are parallel lists: the view at an index is laid out by the params at
        // the same index.
        List<View> views = ReflectionHelpers.getField(global, "mViews");
        List<WindowManager.LayoutParams> params = ReflectionHelpers.getField(global, "mParams");
        Integer[] order = new Integer[views.size()];
        for (int i = 0; i < order.length; i++) order[i] = i;
        // The indices are sorted instead of the lists, so each view keeps its params; the sort is
        // stable, so windows of equal type stay in the order they were added.
        Arrays.sort(order, Comparator.comparingInt(i -> params.get(i).type));
        for (int i : order) {
            View v = views.get(i);
            WindowManager.LayoutParams p = params.get(i);
            // Hidden windows and windows not yet laid out are skipped.
            if (!v.isShown() || v.getWidth() == 0) continue;
            if ((p.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                // dimAmount runs from 0 to 1 and becomes the alpha of a black fill over everything
                // drawn so far; 0.6 gives an alpha of 153.
                canvas.drawColor(Color.argb((int) (255 * p.dimAmount), 0, 0, 0));
            }
            Rect at = new Rect();
            // On this 720 by 1280 pixel screen, a centred 600 by 400 dialog with x and y of 0
            // lands at left 60 and top 440.
            Gravity.apply(p.gravity, v.getWidth(), v.getHeight(), new Rect(0, 0, screen.getWidth(), screen.getHeight()),
                    p.x, p.y, at);
            System.out.println("start: window " + p.getTitle() + " at " + at.toShortString());
            // save and restore undo the translation, so each window is placed from the screen
            // origin.
            canvas.save();
            canvas.translate(at.left, at.top);
            v.draw(canvas);
            canvas.restore();
        }
        // The target directory must already exist; PNG is lossless, so the quality of 100 has no
        // effect.
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("start: wrote target/screen.png");
    }
}
