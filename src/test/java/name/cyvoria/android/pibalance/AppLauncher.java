/*
 * Runs the app in Robolectric: it resets the process-wide holders, starts the main activity, lets
 * the looper and started services run, then prints every visible text of the screen and of a
 * showing dialog. The screen is drawn twice into one bitmap, the second time after the slide-in
 * animations are cleared, and saved as PNG.
 */
package name.cyvoria.android.pibalance;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import name.cyvoria.android.pibalance.gui.PiBalance2;
import name.cyvoria.android.pibalance.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as the launcher would, prints the main screen's visible texts and writes
 * target/main-screen.png. Run with -Dtest=AppLauncher.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        AppHost.newProcess();
        // setup drives the activity through create, start and resume and makes it visible.
        PiBalance2 activity = Robolectric.buildActivity(PiBalance2.class).setup().get();
        // Two seconds of looper time let delayed posts of the start run before services are
        // handled.
        AppHost.idle(2000);
        // Runs the services the activity started, and those they start in turn.
        AppHost.runServices();

        View screen = activity.getWindow().getDecorView();
        System.out.println("=== Main screen ===");
        printTexts(screen);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may already be dismissed, so only a showing one is printed.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("=== Dialog ===");
            printTexts(dialog.getWindow().getDecorView());
        }

        // The first frame starts the cards' slide-in. A drawing made by hand gets no new frame
        // time, so the ended animations are cleared before the picture is taken.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // Advances the looper clock so the started animations reach their end.
        AppHost.idle(1000);
        ViewGroup cards = (ViewGroup) activity.findViewById(R.id.now_layout);
        for (int i = 0; i < cards.getChildCount(); i++) {
            cards.getChildAt(i).clearAnimation();
        }
        // Clears the first picture to transparent so the second draw does not overlap it.
        bitmap.eraseColor(0);
        screen.draw(new Canvas(bitmap));
        // The target directory must exist; the stream closes also when compress fails.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote target/main-screen.png");
    }

    private static void printTexts(View view) {
        // An invisible or GONE view ends the walk, so none of its children are printed either.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped, so blank labels print no empty lines.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
