/*
 * Tests the theme flow end to end under Robolectric. A small theme package is compiled with aapt
 * and installed, and the launcher's menu starts ThemeActivity for a result. A tap in the list and
 * the Apply button then finish ThemeActivity with the chosen package name. Robolectric does not
 * deliver activity results, so the test hands the result back to the launcher itself. The checks
 * read LConfig.Theme.currentTheme, the "currentTheme" entry of the "Settings" preferences, the
 * icon back image of an app on the first page, and the wallpaper. Each test also destroys the
 * launcher and starts it again, so that the saved theme, or a missing one, is read at a cold
 * start.
 */
package com.drarevan.launcher.theme;

import static com.drarevan.launcher.LauncherTestSupport.findButton;
import static com.drarevan.launcher.LauncherTestSupport.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.drarevan.launcher.ConstVal;
import com.drarevan.launcher.LConfig;
import com.drarevan.launcher.Launcher;
import com.drarevan.launcher.LauncherTestSupport;
import com.drarevan.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

/** The theme list, its preview, and applying a theme to the running launcher (its REQUEST_CHANGE_THEME result). */
@RunWith(RobolectricTestRunner.class)
public class ThemeTest {

	/**
	 * Package name of the built theme, and also the value expected in the result extra, the stored
	 * setting and LConfig.
	 */
	private static final String THEME = "com.drarevan.launcher.theme.glass";

	/**
	 * Controller of the running launcher, replaced at each start so that the current one can be
	 * destroyed.
	 */
	private ActivityController<Launcher> mController;

	@Test
	public void aThemeChosenInTheListIsPreviewedAppliedToTheIconsAndWallpaperAndKept() throws Exception {
		installTheme();
		Launcher launcher = startLauncher();
		// Before any theme is applied, the icon back holds no drawable.
		assertNull(backImage(launcher).getDrawable());

		ShadowActivity.IntentForResult request = openThemesFromMenu(launcher);
		ThemeActivity themes = Robolectric.buildActivity(ThemeActivity.class, request.intent).setup().get();
		ViewGroup themeList = themeList(themes);
		assertEquals(3, themeList.getChildCount()); // the default theme, Colorful Stitch to download, the installed one
		themeList.getChildAt(2).performClick();
		idleFor(500);
		Button apply = findButton(themes.getWindow().getDecorView(), "Apply");
		// The Apply button sits two levels inside a container that must be shown once a theme is
		// chosen.
		assertEquals(View.VISIBLE, ((View) apply.getParent().getParent()).getVisibility());
		apply.performClick();
		idleFor(500);

		assertTrue(themes.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(themes).getResultCode());
		Intent result = shadowOf(themes).getResultIntent();
		assertEquals(THEME, result.getStringExtra("Theme"));
		// The wallpaper is set by the theme screen itself, before the launcher sees the result.
		assertNotNull(shadowOf(WallpaperManager.getInstance(launcher)).getBitmap(WallpaperManager.FLAG_SYSTEM));

		// The result goes back with the same intent the launcher started, which is how Robolectric
		// matches it to the request.
		shadowOf(launcher).receiveResult(request.intent, Activity.RESULT_OK, result);
		idleFor(500);
		assertEquals(THEME, LConfig.Theme.currentTheme);
		assertEquals(THEME, launcher.getSharedPreferences("Settings", Context.MODE_PRIVATE).getString("currentTheme", null));
		assertThemedIcon(launcher);

		// A full pause, stop and destroy, then a fresh launch, so the theme must come from the
		// saved setting.
		mController.pause().stop().destroy();
		launcher = startLauncherAgain();
		assertEquals(THEME, LConfig.Theme.currentTheme);
		assertThemedIcon(launcher);
	}

	@Test
	public void theDefaultThemeBringsBackTheIconsAndItsWallpaperAndAMissingThemeFallsBackToIt() throws Exception {
		installTheme();
		Launcher launcher = startLauncher();
		// A saved theme whose package is not installed must be replaced by the default at the next
		// start.
		launcher.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit().putString("currentTheme", "org.example.removedtheme").commit();
		mController.pause().stop().destroy();
		launcher = startLauncherAgain();
		assertEquals(ThemeUtilities.DefaultThemeName, LConfig.Theme.currentTheme);

		// Index 2 is the installed theme and index 0 the default, so this applies the theme and
		// then removes it again.
		applyFromThemeScreen(launcher, 2);
		assertThemedIcon(launcher);
		applyFromThemeScreen(launcher, 0);
		assertEquals(ThemeUtilities.DefaultThemeName, LConfig.Theme.currentTheme);
		assertEquals(ThemeUtilities.DefaultThemeName, launcher.getSharedPreferences("Settings", Context.MODE_PRIVATE).getString("currentTheme", null));
		// With the default theme the icon back is hidden and the default wallpaper resource is set
		// again.
		assertEquals(View.INVISIBLE, backImage(launcher).getVisibility());
		assertTrue(WallpaperManager.getInstance(launcher).hasResourceWallpaper(R.drawable.wallpaper_drarevan_1));

		// backing out of the theme screen changes nothing
		ShadowActivity.IntentForResult request = openThemesFromMenu(launcher);
		// A cancelled theme screen returns no data, and the launcher must keep its current theme.
		shadowOf(launcher).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
		assertEquals(ThemeUtilities.DefaultThemeName, LConfig.Theme.currentTheme);
	}

	/** Opens the theme screen from the menu, taps the theme with the given place in the list, applies it. */
	private static void applyFromThemeScreen(Launcher launcher, int index) {
		ShadowActivity.IntentForResult request = openThemesFromMenu(launcher);
		ThemeActivity themes = Robolectric.buildActivity(ThemeActivity.class, request.intent).setup().get();
		themeList(themes).getChildAt(index).performClick();
		idleFor(500);
		findButton(themes.getWindow().getDecorView(), "Apply").performClick();
		idleFor(500);
		// The theme screen's own result code and data are passed on, whatever they are.
		shadowOf(launcher).receiveResult(request.intent, shadowOf(themes).getResultCode(), shadowOf(themes).getResultIntent());
		idleFor(500);
	}

	private static ViewGroup themeList(ThemeActivity themes) {
		ViewGroup content = themes.findViewById(android.R.id.content);
		// The list is found by position: content child 0, then its child 0, then that child's
		// child 0. A change to the layout's nesting breaks this.
		ViewGroup scroll = (ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		return (ViewGroup) scroll.getChildAt(0);
	}

	/** A theme package as the theme apps ship it: the icon back and the wallpaper as drawables. */
	private static void installTheme() throws IOException, InterruptedException {
		// Both drawables are copies of the app's default icon PNG, read from a path relative to
		// the working directory.
		File dir = Files.createTempDirectory("theme").toFile();
		File drawables = new File(dir, "res/drawable");
		drawables.mkdirs();
		File png = new File("src/main/res/drawable/default_appicon.png");
		Files.copy(png.toPath(), new File(drawables, "icon_bg.png").toPath());
		Files.copy(png.toPath(), new File(drawables, "workspace_bg.png").toPath());
		File manifest = new File(dir, "AndroidManifest.xml");
		// The manifest declares THEME as its package, so the built APK installs under that name.
		FileOutputStream out = new FileOutputStream(manifest);
		out.write(("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"" + THEME
				+ "\"><application android:label=\"Glass\"/></manifest>").getBytes("UTF-8"));
		out.close();
		File apk = new File(dir, "theme.apk");
		// aapt packages the manifest and resources against the framework resources into one APK.
		// It must be on the path, and a nonzero exit fails the test.
		Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(), "-S",
				new File(dir, "res").getPath(), "-I", "/usr/share/android-framework-res/framework-res.apk", "-F",
				apk.getPath()).inheritIO().start();
		assertEquals(0, aapt.waitFor());
		// Registers the APK under THEME with the label Glass, so that the theme screen can list
		// it.
		LauncherTestSupport.installPackage(THEME, "Glass", apk.getPath());
	}

	private Launcher startLauncher() {
		mController = LauncherTestSupport.launchWithSomeApps();
		return mController.get();
	}

	private Launcher startLauncherAgain() {
		mController = LauncherTestSupport.launch();
		return mController.get();
	}

	/** Menu key, then the menu's "Themes" button: the theme screen is started for result 12. */
	private static ShadowActivity.IntentForResult openThemesFromMenu(Launcher launcher) {
		LauncherTestSupport.pressMenu(launcher, 500);
		// Child 1 of the menu is the Themes button, chosen by position.
		launcher.getMainWindow().getMenu().getChildAt(1).performClick();
		idleFor(500);
		ShadowActivity.IntentForResult request = shadowOf(launcher).getNextStartedActivityForResult();
		assertEquals(ThemeActivity.class.getName(), request.intent.getComponent().getClassName());
		assertEquals(ConstVal.REQUEST_CHANGE_THEME, request.requestCode);
		// The launcher passes its current theme in the intent.
		assertEquals(LConfig.Theme.currentTheme, request.intent.getStringExtra("currentTheme"));
		return request;
	}

	/** The theme's icon back is shown behind the icon of an app on the first page. */
	private static void assertThemedIcon(Launcher launcher) {
		ImageView back = backImage(launcher);
		assertEquals(View.VISIBLE, back.getVisibility());
		assertTrue(back.getDrawable() instanceof BitmapDrawable);
	}

	private static ImageView backImage(Launcher launcher) {
		// Child 1 of a launcher button is taken as the icon back image.
		return (ImageView) LauncherTestSupport.firstPageButton(launcher).getChildAt(1);
	}
}
