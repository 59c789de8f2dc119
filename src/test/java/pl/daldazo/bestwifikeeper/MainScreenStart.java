package pl.daldazo.bestwifikeeper;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import pl.daldazo.bestwifikeeper.ui.MainActivity;

/**
 * The start: Robolectric as the host launches the main screen on a phone that is on Wi-Fi, prints
 * the screen's texts and writes target/main-screen.png. Run it with
 * mvn test -Dtest=MainScreenStart
 */
@RunWith(MainScreenStart.Runner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainScreenStart {

    /**
     * Leaves out the PNG where Robolectric's pinned native runtime has no library for this machine.
     */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected List<FrameworkMethod> getChildren() {
            // Copies the children into a new list, so removing a method does not change the list
            // held by the superclass.
            List<FrameworkMethod> methods = new ArrayList<>(super.getChildren());
            // JVMs on 64-bit Intel Linux report "amd64", but the runtime's resource folder is
            // named "x86_64".
            String arch = System.getProperty("os.arch").replace("amd64", "x86_64");
            // Only the linux folder is looked up, so on any other operating system this lookup
            // fails and the image test is dropped as well.
            if (getClass().getClassLoader().getResource("native/linux/" + arch + "/librobolectric-nativeruntime.so") == null) {
                System.out.println("No native graphics library for linux/" + arch + " in the pinned native runtime: no PNG is written.");
                methods.removeIf(method -> method.getName().equals("b_writesPng"));
            }
            return methods;
        }
    }

    @Test
    public void a_printsTexts() throws Exception {
        View screen = launch();
        System.out.println("Main screen texts:");
        printTexts(screen);
    }

    /**
     * NATIVE graphics mode makes draw() render real pixels instead of doing nothing.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void b_writesPng() throws Exception {
        View screen = launch();
        // The bitmap has the same size as the layout in launch(), so the whole decor view fits
        // with no scaling.
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if target/
        // does not exist there.
        File file = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + file.getAbsolutePath());
    }

    /**
     * The host's part: a phone connected to a Wi-Fi network, then the launcher's start; the
     * screen is laid out at 480 x 800.
     */
    private View launch() throws Exception {
        Phone.connectWifi("192.168.1.20");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the screen's posted work so its texts are filled in before they are measured.
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        // EXACTLY specs force 480 x 800 because no real window sizes the view, and layout must
        // follow measure before draw or isShown mean anything.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        return screen;
    }

    /**
     * Walks the view tree depth first in child order and prints each shown TextView with text,
     * which also covers buttons since they are TextViews.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
