package solrorix.fsrk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import solrorix.fsrk.activity.Home_Activity;
import solrorix.fsrk.activity.MainActivity;

/**
 * Starts the app as a phone does, from the launcher's MainActivity, follows it to the main screen,
 * prints what the screen shows and saves a screenshot to target/screenshot.png. It is not one of
 * the tests: the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void start() throws Exception {
		AppHost.start();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Home_Activity home = AppHost.follow(main, Home_Activity.class);
		AppHost.waitFor(() -> true);
		View screen = home.getWindow().getDecorView();
		System.out.println("=== " + home.getClass().getSimpleName() + " ===");
		System.out.print(AppHost.screenText(screen));
		Bitmap bitmap = Bitmap.createBitmap(Math.max(screen.getWidth(), 1), Math.max(screen.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File file = new File("target/screenshot.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + file.getAbsolutePath());
	}
}
