package android.app.wallpaper;

/**
 * Robolectric 4.18.1's ShadowWallpaperManager names this SDK 36 class in its signatures; SDK 35's android-all lacks it,
 * so WallpaperManager can't be shadowed without it. Test classpath only.
 */
public final class WallpaperDescription {
}
