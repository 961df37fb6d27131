/*
 * Starts the launcher on a 360 by 640 dp xhdpi screen, renders with real native graphics, and
 * reports what the loader built. Every page of the home viewport, the dock viewport and the
 * all-apps drawer viewport is printed as one line listing its items with their cells. The whole
 * decor view is then drawn into a bitmap and saved as a PNG.
 */
package com.drarevan.launcher;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The start command (see README): starts the launcher as a phone would, with a few apps installed, lets the loader
 * finish, prints what the home screen, the dock and the drawer hold, and writes a screenshot to target/launcher.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartLauncher {

	@Test
	public void start() throws Exception {
		LauncherTestSupport.installSomeApps();
		Launcher launcher = LauncherTestSupport.startLauncher();
		MainWindow mainWindow = launcher.getMainWindow();

		List<Page> pages = mainWindow.getHomeScreenWindow().getViewport().getPageList();
		for (int i = 0; i < pages.size(); i++) {
			print("home page " + i, pages.get(i));
		}
		List<Page> docks = mainWindow.getHomeScreenWindow().getDockViewport().getPageList();
		for (int i = 0; i < docks.size(); i++) {
			print("dock " + i, docks.get(i));
		}
		List<Page> drawerPages = mainWindow.getAppDrawerWindow().getAllAppDrawerViewport().getPageList();
		for (int i = 0; i < drawerPages.size(); i++) {
			print("drawer page " + i, drawerPages.get(i));
		}

		View root = launcher.getWindow().getDecorView();
		// The decor view must be laid out by now: a zero width or height makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The relative path resolves against the working directory. FileOutputStream throws
		// FileNotFoundException if target does not exist there.
		File file = new File("target/launcher.png");
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality argument 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: " + file.getAbsolutePath());
	}

	private static void print(String name, Page page) {
		StringBuilder line = new StringBuilder(name + ":");
		for (AppItem item : page.getAppItemsList()) {
			ItemData data = item.getInfo().getData();
			// Each item prints as [type title @cellX,cellY]. An item with an empty title shows its
			// package name instead.
			line.append(" [").append(data.type).append(' ').append(data.title.length() > 0 ? data.title : data.packageName)
					.append(" @").append(data.cellX).append(',').append(data.cellY).append(']');
		}
		System.out.println(line);
	}
}
