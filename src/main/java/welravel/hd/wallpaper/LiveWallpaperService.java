/*
 * Runs a live wallpaper that cycles through the image files in a folder on external storage, whose
 * name comes from R.string.foldername. Each image is scaled to the screen and drawn, and the
 * engine moves to the next file after an interval read from shared preferences. onCreateEngine
 * lists the folder and builds a LiveEngine, whose change task calls changeWallpaper.
 * changeWallpaper decodes the file at index, advances the index and relists the folder when it
 * wraps, then calls drawWallpaper, which scales, draws, frees the bitmap and schedules the next
 * change. When no files are found, it draws instructions as text and retries once a minute. Static
 * fields share the preferences, the last decoded bitmap and file name, and the timers of the
 * engine that last became visible.
 */
package welravel.hd.wallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.io.File;
import java.util.Random;

public class LiveWallpaperService extends WallpaperService {

	/**
	 * These are static so scheduleNextChange can reach them without an engine. Each engine runs on
	 * its own timers, and the one that last became visible sets these to them, so only that
	 * engine's timers are driven from here.
	 */
	private static Handler changeHandler, reloadHandler;
	private static Runnable changeTask, reloadTask;
	/**
	 * Reassigned by every onCreateEngine. The interval stored under its key goes straight to
	 * postDelayed, which counts milliseconds, so the default 3600 means 3.6 seconds.
	 */
	private static SharedPreferences prefs;
	/**
	 * drawWallpaper recycles and nulls it right after drawing, so it is non-null only between a
	 * decode and the next draw.
	 */
	private static Bitmap currentBitmap;
	/**
	 * Set by changeWallpaper to the last file it decoded; reloadTask decodes this name again to
	 * redraw after a configuration change.
	 */
	private static String currentFileName;

	/**
	 * Belongs to the service, so every LiveEngine reads and reassigns this one field whenever it
	 * relists the folder.
	 */
	File wallpaperDir;

	static String setCurrentFileName(String    currentFileName) {
		LiveWallpaperService.currentFileName = currentFileName;
		return currentFileName;
	}

	/**
	 * Replaces any pending change with one delayed by the preference interval; before any engine
	 * has become visible changeHandler is null, and the exception is caught and printed.
	 */
	public static void scheduleNextChange() {
		try {
			changeHandler.removeCallbacks(changeTask);
			changeHandler.postDelayed(changeTask, prefs.getInt("TIMETOCHANGEBACHGROUND", 3600));
		} catch (Exception e) {e.printStackTrace();}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		try{
			// Acts on the timers of the engine that last became visible; before that, the static
			// reloadHandler is null and the exception is caught.
			reloadHandler.postDelayed(reloadTask, 1000); //reload the current wallpaper after a configuration change
		} catch( NullPointerException e ) {
			e.printStackTrace();
		}
	}

	@Override
	public Engine onCreateEngine() {
		prefs = getApplicationContext().getSharedPreferences(
				getApplicationContext().getString(R.string.app_name),
				Context.MODE_PRIVATE
		);
		try {
			String[] files = new String[0];
			File sdCard = Environment.getExternalStorageDirectory();
			String folderName = getApplicationContext().getString(R.string.foldername);
			wallpaperDir = new File(sdCard, folderName);
			if (wallpaperDir.exists()) {
				// list() can return null, for example when the folder cannot be read; the
				// constructor treats null like an empty list and lists the folder again.
				files = wallpaperDir.list();
			}
			return new LiveEngine(files);
		} catch (Exception e) {
			// Any failure still yields an engine, starting from an empty list that its constructor
			// replaces with a fresh listing.
			return new LiveEngine(new String[0]);
		}
	}

	private class LiveEngine extends Engine {

		/**
		 * These defaults are overwritten with the display size on every drawWallpaper call.
		 */
		private int screenWidth=1080, screenHeight=1920;
		/**
		 * Position in files of the next image to decode; changeWallpaper increments it and wraps
		 * it to 0.
		 */
		private int index=0;
		private String[] files = new String[0];
		/**
		 * Stays false until an image or a text message has been drawn; onVisibilityChanged uses it
		 * to post the first change 750 ms after the engine becomes visible.
		 */
		private boolean hasDrawn = false;
		/**
		 * Set when a reload fires while the engine is invisible below API 26, so the redraw waits
		 * until it becomes visible again.
		 */
		private boolean pendingReload = false;
		private SurfaceHolder surfaceHolder;
		Canvas canvas;
		// This engine's own timers; a preview engine's can't replace them.
		private Handler changeHandler, reloadHandler;
		private Runnable changeTask, reloadTask;

		/**
		 * On null or empty input it rescans the folder. The rescan replaces the parameter with an
		 * empty array, so nextInt(0) below throws, the exception is caught, and index stays 0. A
		 * non-empty list instead gets a random start index.
		 */
		private LiveEngine (String[] files) {
			this.files = files;
			if (files == null || files.length<1) {
				File sdCard = Environment.getExternalStorageDirectory();
				String folderName = getApplicationContext().getString(R.string.foldername);
				wallpaperDir = new File(sdCard, folderName);
				files = new String[0];
				if (wallpaperDir.exists()) {
					this.files = wallpaperDir.list();
				}
			}

			// Handler() binds to the looper of the thread that builds the engine, so both tasks
			// run on that thread.
			changeHandler = new Handler();
			changeTask = new Runnable() {
				public void run() {
					changeWallpaper();
				}
			};
			reloadHandler = new Handler();
			reloadTask = new Runnable() {
				public void run() {
					// From API 26 the reload redraws at once whether or not the engine is visible;
					// below that, an invisible engine only marks pendingReload.
					if (Build.VERSION.SDK_INT >= 26) {
						currentBitmap = BitmapFactory.decodeFile(wallpaperDir.getPath()+"/"+currentFileName);
						drawWallpaper(false);
					} else {
						if (!isVisible())
							pendingReload = true;
						else {
							currentBitmap = BitmapFactory.decodeFile(wallpaperDir.getPath()+"/"+currentFileName);
							drawWallpaper(false);
						}
					}
				}
			};

			if (files != null) {
				try {
					index = new Random().nextInt(files.length);
				} catch (Exception e) {e.printStackTrace();}
			}
		}

		/**
		 * Relists the folder if the list is empty, then either decodes and draws the next file or,
		 * with no files, draws a text message and tries again after 60 s.
		 */
		private void changeWallpaper() {
			if (files == null || files.length<1) {
				File sdCard = Environment.getExternalStorageDirectory();
				String folderName = getApplicationContext().getString(R.string.foldername);
				wallpaperDir = new File(sdCard, folderName);
				String[] files2 = new String[0];
				if (wallpaperDir.exists()) {
					files2 = wallpaperDir.list();
				}
				files = files2;
				try {
					if (files != null) {
						// Picks a random start after a fresh listing; on an empty listing
						// nextInt(0) throws IllegalArgumentException, which is caught and leaves
						// index unchanged.
						index = new Random().nextInt(files.length);
					}
				} catch (Exception e) {e.printStackTrace();}
			}

			if (files != null && files.length > 0) {
				try {
					// decodeFile returns null for a file it cannot decode rather than throwing,
					// and that null leads to the 5 s retry below.
					currentBitmap = BitmapFactory.decodeFile(wallpaperDir.getPath()+"/"+files[index]);
					setCurrentFileName(files[index]);
				} catch (Exception e) {
					currentBitmap = null;
				}
				// Example: with 3 files and index 2, index becomes 3, is reset to 0 and the folder
				// is listed again, so files added in the meantime join at each wrap.
				index++;
				if (index >= files.length) {
					index = 0;

					File sdCard = Environment.getExternalStorageDirectory();
					String folderName = getApplicationContext().getString(R.string.foldername);
					wallpaperDir = new File(sdCard, folderName);
					String[] files2 = new String[0];
					if (wallpaperDir.exists()) {
						files2 = wallpaperDir.list();
					}
					files = files2;
				}

				if (currentBitmap != null) {
					drawWallpaper(true);
				} else {
					// The file could not be decoded; index has already moved on, so the next file
					// is tried after 5 s.
					changeHandler.postDelayed(changeTask, 5000);
				}
			}
			else {
				try {
					// All the text drawing sits in one try, so a failure to lock or draw is only
					// printed.
					canvas = surfaceHolder.lockCanvas();
					canvas.save();

					Paint p = new Paint();
					p.setARGB(200, 254, 254, 254);
					p.setTextAlign(Paint.Align.CENTER);
					p.setTextSize(35);

					// From API 23 the storage permission is checked at runtime to choose between
					// the permission message and the empty-folder message.
					if (Build.VERSION.SDK_INT >= 23) {
						if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
								!= PackageManager.PERMISSION_GRANTED) {

							canvas.drawText("Open Settings below.",  canvas.getWidth()/2, canvas.getHeight()/2, p);
							canvas.drawText("&",  canvas.getWidth()/2, canvas.getHeight()/2+50, p);
							canvas.drawText("Give External Storage Read Permission.",  canvas.getWidth()/2, canvas.getHeight()/2+100, p);
							canvas.restore();
							surfaceHolder.unlockCanvasAndPost(canvas);
							changeHandler.removeCallbacks(changeTask);
							// Checking every 60 s lets newly downloaded files, or a newly granted
							// permission, show without user action.
							changeHandler.postDelayed(changeTask, 60000);
							hasDrawn = true;
						} else {
							canvas.drawText("Nothing Available in",  canvas.getWidth()/2, canvas.getHeight()/2, p);
							canvas.drawText("sdCard/"+getApplicationContext().getString(R.string.foldername),  canvas.getWidth()/2, canvas.getHeight()/2+50, p);
							canvas.drawText("Set this Live Wallpaper for now, open app &",  canvas.getWidth()/2, canvas.getHeight()/2+100, p);
							canvas.drawText("Start Downloading Wallpapers of your desire,",  canvas.getWidth()/2, canvas.getHeight()/2+150, p);
							canvas.drawText("We'll show them automatically on Homescreen :)",  canvas.getWidth()/2, canvas.getHeight()/2+200, p);
							canvas.restore();
							surfaceHolder.unlockCanvasAndPost(canvas);
							changeHandler.removeCallbacks(changeTask);
							changeHandler.postDelayed(changeTask, 60000);
							hasDrawn = true;
						}
					} else {

						canvas.drawText("Nothing Available in",  canvas.getWidth()/2, canvas.getHeight()/2, p);
						canvas.drawText("sdCard/"+getApplicationContext().getString(R.string.foldername),  canvas.getWidth()/2, canvas.getHeight()/2+50, p);
						canvas.drawText("Set this Live Wallpaper for now, open app &",  canvas.getWidth()/2, canvas.getHeight()/2+100, p);
						canvas.drawText("Start Downloading Wallpapers of your desire,",  canvas.getWidth()/2, canvas.getHeight()/2+150, p);
						canvas.drawText("We'll show them automatically on Homescreen :)",  canvas.getWidth()/2, canvas.getHeight()/2+200, p);
						canvas.restore();
						surfaceHolder.unlockCanvasAndPost(canvas);
						changeHandler.removeCallbacks(changeTask);
						changeHandler.postDelayed(changeTask, 60000);
						hasDrawn = true;

					}

				} catch (Exception e) {e.printStackTrace();}
			}
		}

		/**
		 * A landscape image is cropped to a centred square and scaled to the screen height. A
		 * portrait image is scaled to the screen width, widened again if that leaves it shorter
		 * than the screen, and then drawn at the origin. Any exception, such as a null bitmap,
		 * posts a change retry after 5 s.
		 */
		private void drawWallpaper( boolean reschedule) {

			try {

				// Read before the canvas is locked, so a null bitmap leaves the surface unlocked.
				int w = currentBitmap.getWidth();
				int h = currentBitmap.getHeight();

				canvas = surfaceHolder.lockCanvas();
				canvas.save();

				// These system metrics serve as a fallback; when a WindowManager is available, the
				// display size read below replaces them.
				screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
				screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;

				WindowManager windowManager = (WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE);
				if (windowManager != null) {
					Display display = windowManager.getDefaultDisplay();
					Point size = new Point();
					if (Build.VERSION.SDK_INT >= 19) {
						display.getRealSize(size);
					} else {
						display.getSize(size);
					}
					if (size.y > size.x) {
						screenHeight = size.y;
						screenWidth = size.x;
					} else {
						screenWidth = size.x;
						screenHeight = size.y;
					}
				}

				if (w > h) {
					// Example: a 4000x3000 image is cut from x=500 to a 3000x3000 square; with
					// screenHeight 1920, w = 3000/(3000/1920) = 1920 and h = 1920.
					currentBitmap = Bitmap.createBitmap(currentBitmap, currentBitmap.getWidth() / 2 - currentBitmap.getHeight() / 2, 0, currentBitmap.getHeight(), currentBitmap.getHeight());
					w = (int) (currentBitmap.getWidth() / (float) (currentBitmap.getHeight() / (float) screenHeight));
					h = screenHeight;
				} else {
					// Here w <= h, so this branch is taken only for square images, which are
					// stretched to the full screen, for example 1000x1000 to 1080x1920.
					if (h <= w) {
						w = screenWidth;
						h = screenHeight;
					} else {
						// Example on a 1080x1920 screen: 1000x2000 gives h = 2160 and w = 1080,
						// and the bottom 240 px fall off the screen. 1000x1500 gives h = 1620,
						// which is below 1920, so the image becomes 1280x1920.
						h = (int) (h / (float) (w / (float) screenWidth));
						w = screenWidth;

						if (h < screenHeight) {
							w = (int) (w / (float) (h / (float) screenHeight));
							h = screenHeight;
						}
					}
				}

				canvas.scale(1.0f, 1.0f);
				// With filter false the scaling samples the nearest pixels without smoothing.
				currentBitmap = Bitmap.createScaledBitmap(currentBitmap, w, h, false);
				canvas.drawBitmap(currentBitmap, 0f, 0f, null);

				pendingReload = false;

				// The pixels are freed right after drawing, which is why reloadTask decodes
				// currentFileName again instead of reusing a bitmap.
				currentBitmap.recycle();
				currentBitmap = null;

				canvas.restore();

				surfaceHolder.unlockCanvasAndPost(canvas);

				// Only changeWallpaper passes true; a reload redraws the same image and leaves the
				// pending change untouched.
				if (reschedule) {
					changeHandler.removeCallbacks(changeTask);
					changeHandler.postDelayed(changeTask, prefs.getInt("TIMETOCHANGEBACHGROUND", 3600));
				}

				hasDrawn = true;
				canvas.setBitmap(null);
			} catch (Exception e) {
				if (changeHandler != null && changeTask != null) {
					changeHandler.postDelayed(changeTask, 5000);
				}
				e.printStackTrace();
			}
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			// The draw methods lock this holder, so no drawing can happen before onCreate has
			// stored it.
			this.surfaceHolder = surfaceHolder;
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			// Removes this engine's pending change so its timer does not fire after the engine is
			// gone.
			changeHandler.removeCallbacks(changeTask);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			if (visible) {
				// Publishing these timers lets scheduleNextChange and onConfigurationChanged act
				// on the engine now on screen; a preview engine that becomes visible takes them
				// over until another engine does.
				LiveWallpaperService.changeHandler = changeHandler;
				LiveWallpaperService.changeTask = changeTask;
				LiveWallpaperService.reloadHandler = reloadHandler;
				LiveWallpaperService.reloadTask = reloadTask;
			}
			// The first time the engine becomes visible, the first change is posted after 750 ms.
			// Later visibility changes only redraw when a reload was deferred.
			if (visible && !hasDrawn)
				changeHandler.postDelayed(changeTask, 750);
			else if (visible && pendingReload)
				reloadHandler.postDelayed(reloadTask, 1000);

		}
	}
}
