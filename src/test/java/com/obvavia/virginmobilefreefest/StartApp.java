package com.obvavia.virginmobilefreefest;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.SearchManager;
import android.app.Service;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Html;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import com.dradetia.core.EventApplication;
import com.dradetia.core.database.DatabaseHelper;
import com.urbanairship.push.PushManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.obvavia.virginmobilefreefest.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * The driver of ./start (README, "Start"): runs the app under Robolectric the way Android does, the
 * Application first and then the manifest's launcher activity, and lets a person use it with
 * commands read from standard input, one a line, printing the current screen after each. It is not
 * a test: its name matches none of surefire's patterns, so `mvn test` leaves it alone.
 * <p>
 * The screens are a stack of activity controllers. After each command the activities the app
 * started are collected: one declared in the manifest becomes the current screen; one of another
 * app (browser, dialer, mail, share…) is printed as "sent:" and, when started for a result, waits
 * for an `answer`. A finished activity is destroyed and the one below comes back with its result.
 */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	private static final String HELP = "commands, one a line:\n"
			+ "  click TEXT|ID        click a view by its text or its id name (buttons, dialog buttons, list rows)\n"
			+ "  longclick TEXT|ID    long-click it\n"
			+ "  type ID TEXT         set the text of a text field\n"
			+ "  row N [ID]           pick row N of the first list on screen (or of the list ID)\n"
			+ "  scroll N [ID]        scroll that list to row N (the pager ID: swipe to page N)\n"
			+ "  menu [TITLE]         pick an options / action bar menu item; without a title, list them\n"
			+ "  home                 the action bar's home (up) button\n"
			+ "  back                 the back button\n"
			+ "  wait [SECONDS]       let time pass (10 s unless given): background work, delayed tasks and alarms run\n"
			+ "  answer CODE [KEY=VALUE ...] [data=URI] [file=PICTURE]\n"
			+ "                       the result of the other app that was started for one (CODE: ok, cancel or a\n"
			+ "                       number; file: the picture a camera saves where the app asked,\n"
			+ "                       or the file of the gallery's picked data=content://media/...)\n"
			+ "  push [--open] TEXT   a push message arrives (--open: the person opens its notification)\n"
			+ "  tap ID X Y           touch the view ID at X Y (pixels from its top left)\n"
			+ "  go ADDRESS [ID]      the web page on screen (or ID) goes to ADDRESS, as its script or a link would\n"
			+ "  search TEXT          search this screen for TEXT, as the system's search box would\n"
			+ "  shot FILE.png        save a picture of the screen, or of the open dialog\n"
			+ "  quit";

	/** Real time the app's background work is given to finish after a command. */
	private static final long BACKGROUND_LIMIT_MS = 10000;

	/** One open activity. */
	private static class Screen {
		final ActivityController<? extends Activity> controller;
		final Activity activity;
		/** The start of this activity, to hand its result to the one below when it finishes. */
		final IntentForResult startedBy;
		boolean stopped;

		Screen(ActivityController<? extends Activity> controller, IntentForResult startedBy) {
			this.controller = controller;
			this.activity = controller.get();
			this.startedBy = startedBy;
		}
	}

	/** The media provider's part for the pictures the gallery answered with: the file (_data) of each. */
	public static class MediaFiles extends ContentProvider {
		final Map<Uri, String> files = new HashMap<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.MediaColumns.DATA });
			if (files.containsKey(uri))
				cursor.addRow(new Object[] { files.get(uri) });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowLooper mainLooper = shadowOf(Looper.getMainLooper());
	/** The open activities, the current one last. */
	private final List<Screen> stack = new ArrayList<>();
	/** Alarms and notifications already printed. */
	private final Set<Object> seen = Collections.newSetFromMap(new IdentityHashMap<>());
	/** The alarms printed as set that have not gone off. */
	private final Set<ScheduledAlarm> alarmsSet = Collections.newSetFromMap(new IdentityHashMap<>());
	/** Robolectric's clock at the start. */
	private final long startUptime = SystemClock.uptimeMillis();
	private int toastsShown;
	/** The app's AsyncTasks started and not yet finished. */
	private final AtomicInteger tasks = new AtomicInteger();
	/** Where the app's loaders (support library's AsyncTaskLoader) load. */
	private ThreadPoolExecutor loaders;
	/** An activity of another app started for a result, and the screen waiting for it. */
	private IntentForResult pending;
	private Screen pendingFor;
	private MediaFiles media;
	/** The services that run here: the app's activities bind them. */
	private final Set<ComponentName> services = new HashSet<>();

	@Test
	public void start() throws Exception {
		// The app starts its AsyncTasks with execute(), one after another on the serial executor;
		// they still run there, counted so that the driver knows when they have all finished.
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			tasks.incrementAndGet();
			AsyncTask.SERIAL_EXECUTOR.execute(() -> {
				try {
					task.run();
				} finally {
					tasks.decrementAndGet();
				}
			});
		});
		loaders = (ThreadPoolExecutor) Class.forName("android.support.v4.content.ModernAsyncTask")
				.getField("THREAD_POOL_EXECUTOR").get(null);
		// What the app and the stand-ins log goes where the app's log goes (./start: start.log).
		ShadowLog.stream = System.err;
		runServices();
		// A phone has apps that take shared text; what they are sent is printed ("sent:").
		IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
		send.addCategory(Intent.CATEGORY_DEFAULT);
		send.addDataType("text/plain");
		for (String sharer : new String[] { "Messages=com.example.messages/.ShareActivity", "Mail=com.example.mail/.ComposeActivity" }) {
			ComponentName name = ComponentName.unflattenFromString(sharer.split("=")[1]);
			shadowOf(app.getPackageManager()).addActivityIfNotPresent(name).nonLocalizedLabel = sharer.split("=")[0];
			shadowOf(app.getPackageManager()).addIntentFilterForActivity(name, send);
		}
		// A phone has its external storage (SD card or emulated) mounted; Robolectric's has none.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String db = System.getProperty("start.db");
		File database = app.getDatabasePath(new DatabaseHelper(app, EventApplication.getSkinName()).getDatabaseFileName());
		if (db != null) {
			// As `adb push` would: the file takes the place of the database the app opens.
			database.getParentFile().mkdirs();
			Files.copy(new File(db).toPath(), database.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		boolean echo = System.console() == null;
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line = null; ; ) {
			boolean known = true;
			try {
				if (line == null)
					open(new IntentForResult(launch, -1));
				else
					known = run(line);
			} catch (Throwable e) {
				failed(e);
			}
			try {
				if (known)
					settle();
				else
					System.out.println(HELP);
			} catch (Throwable e) {
				failed(e);
			}
			if (stack.isEmpty())
				break;
			if (known)
				printScreen();
			do {
				System.out.print("> ");
				System.out.flush();
				line = in.readLine();
				if (line != null && echo)
					System.out.println(line);
			} while (line != null && line.trim().isEmpty());
			if (line == null || line.trim().equals("quit"))
				break;
		}
		if (stack.isEmpty())
			System.out.println("(the app has closed)");
		// As `adb pull` would: the app's database as the session left it, to look into afterwards.
		if (System.getProperty("start.saved") != null && database.isFile())
			Files.copy(database.toPath(), new File(System.getProperty("start.saved")).toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/** Runs one command; false when it is not one. */
	private boolean run(String line) throws Exception {
		String[] words = line.trim().split("\\s+", 2);
		String arg = words.length > 1 ? words[1] : "";
		Activity activity = top().activity;
		switch (words[0]) {
		case "click":
		case "longclick":
			View view = find(arg, View.class);
			if (view != null)
				click(view, words[0].equals("longclick"));
			return true;
		case "type":
			String[] field = arg.split("\\s+", 2);
			TextView text = find(field[0], TextView.class);
			if (text != null) {
				text.requestFocus();
				text.setText(field.length > 1 ? field[1] : "");
			}
			return true;
		case "row":
			String[] row = arg.split("\\s+", 2);
			AdapterView<?> list = find(row.length > 1 ? row[1] : null, AdapterView.class);
			if (list != null)
				pickRow(list, Integer.parseInt(row[0]), false);
			return true;
		case "scroll":
			String[] to = arg.split("\\s+", 2);
			View scrolled = to.length > 1 ? find(to[1], View.class) : find(null, AdapterView.class);
			if (scrolled instanceof ViewPager) // a swipe
				((ViewPager) scrolled).setCurrentItem(Integer.parseInt(to[0]), true);
			else if (scrolled instanceof AdapterView)
				((AdapterView<?>) scrolled).setSelection(Integer.parseInt(to[0]));
			return true;
		case "menu":
			menu(activity, arg);
			return true;
		case "home":
			if (!activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home)))
				System.out.println("(home is not handled here)");
			return true;
		case "back":
			List<Dialog> dialogs = dialogs();
			if (popup() != null)
				popup().dismiss();
			else if (!dialogs.isEmpty())
				dialogs.get(dialogs.size() - 1).onBackPressed();
			else
				activity.onBackPressed();
			return true;
		case "wait":
			waitFor(arg.isEmpty() ? 10 : Double.parseDouble(arg));
			return true;
		case "answer":
			answer(arg);
			return true;
		case "push":
			push(arg);
			return true;
		case "shot":
			shot(arg);
			return true;
		case "tap":
			// A touch at X Y (pixels) inside the view, down then up.
			String[] at = arg.split("\\s+");
			View touched = find(at[0], View.class);
			if (touched != null) {
				long now = SystemClock.uptimeMillis();
				for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
					touched.dispatchTouchEvent(MotionEvent.obtain(now, now, action,
							Float.parseFloat(at[1]), Float.parseFloat(at[2]), 0));
			}
			return true;
		case "go":
			// As the page's script or a link goes to an address: the web view's client may take it over.
			String[] go = arg.split("\\s+", 2);
			WebView page = find(go.length > 1 ? go[1] : null, WebView.class);
			if (page != null && (shadowOf(page).getWebViewClient() == null
					|| !shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, go[0])))
				page.loadUrl(go[0]);
			return true;
		case "search":
			// What the system's search box sends to a searchable screen (singleTop: onNewIntent).
			ComponentName searched = activity.getComponentName();
			Bundle meta = app.getPackageManager().getActivityInfo(searched, PackageManager.GET_META_DATA).metaData;
			if (meta == null || !meta.containsKey("android.app.searchable"))
				System.out.println("(no search on this screen)");
			else
				top().controller.newIntent(new Intent(Intent.ACTION_SEARCH).setComponent(searched)
						.putExtra(SearchManager.QUERY, arg));
			return true;
		default:
			return false;
		}
	}

	/**
	 * Creates the services of the manifest, as Android would on the first bindService, so that an
	 * activity binding one is connected to its binder (starting one does nothing more).
	 */
	private void runServices() throws Exception {
		ServiceInfo[] declared = app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_SERVICES).services;
		for (ServiceInfo info : declared != null ? declared : new ServiceInfo[0]) {
			ComponentName name = new ComponentName(app, info.name);
			Intent intent = new Intent().setComponent(name);
			Service service = Robolectric.buildService(Class.forName(info.name).asSubclass(Service.class), intent)
					.create().get();
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name, service.onBind(intent));
			services.add(name);
		}
	}

	// --- Screens

	private Screen top() {
		return stack.get(stack.size() - 1);
	}

	/** Starts an activity of the app on top of the current one. */
	private void open(IntentForResult start) {
		ResolveInfo info = app.getPackageManager().resolveActivity(start.intent, 0);
		Class<? extends Activity> type;
		try {
			type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			System.out.println("cannot start " + info.activityInfo.name + ": it is not in the build");
			return;
		}
		Screen below = stack.isEmpty() ? null : top();
		if (below != null && below.activity.getClass() == type && !below.activity.isFinishing()
				&& (info.activityInfo.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP
						|| (start.intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0)) {
			below.controller.pause();
			below.controller.newIntent(start.intent);
			below.controller.resume();
			return;
		}
		if (below != null)
			below.controller.pause();
		Screen screen = new Screen(Robolectric.buildActivity(type, start.intent), start);
		try {
			screen.controller.setup();
		} catch (RuntimeException | Error e) {
			if (below != null)
				below.controller.resume();
			throw e;
		}
		stack.add(screen);
		if (below != null) {
			below.controller.stop();
			below.stopped = true;
		}
	}

	/** Destroys a finished activity; when it was the current one, the one below comes back. */
	private void close(int index) {
		Screen screen = stack.remove(index);
		boolean current = index == stack.size();
		if (current)
			screen.controller.pause();
		if (!screen.stopped)
			screen.controller.stop();
		screen.controller.destroy();
		if (pendingFor == screen)
			pending = null;
		if (!current || stack.isEmpty())
			return;
		Screen below = top();
		below.controller.restart();
		below.stopped = false;
		if (screen.startedBy.requestCode >= 0)
			shadowOf(below.activity).receiveResult(screen.startedBy.intent,
					shadowOf(screen.activity).getResultCode(), shadowOf(screen.activity).getResultIntent());
		below.controller.resume();
	}

	/** Runs what the last command set going until the app waits for the person again. */
	private void settle() {
		// An activity that starts another and finishes leaves the stack empty until the new one is up.
		for (int round = 0; round < 20 && (!stack.isEmpty() || shadowOf(app).peekNextStartedActivityForResult() != null); round++) {
			runPending();
			if (!stack.isEmpty()) {
				drawFrames();
				runPending();
			}
			if (!collectStarts())
				break;
		}
		if (!stack.isEmpty())
			runningTask();
		report();
	}

	/** The app's task as ActivityManager.getRunningTasks tells it: its first and current activity. */
	private void runningTask() {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.baseActivity = stack.get(0).activity.getComponentName();
		task.topActivity = top().activity.getComponentName();
		task.numActivities = stack.size();
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
	}

	/** Runs the main looper's due tasks and waits for the app's AsyncTasks and loaders to finish. */
	private void runPending() {
		long limit = System.currentTimeMillis() + BACKGROUND_LIMIT_MS;
		mainLooper.idle();
		while (tasks.get() > 0 || loaders.getActiveCount() > 0 || !loaders.getQueue().isEmpty()) {
			if (System.currentTimeMillis() > limit) {
				System.out.println("(background work still running)");
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return;
			}
			mainLooper.idle();
		}
	}

	/**
	 * Draws the screen as a device does every frame, so that what moves from frame to frame (a
	 * pager's smooth scroll) comes to its end: 16 ms frames while the screen asks for another, for
	 * a second at most.
	 */
	private void drawFrames() {
		View root = top().activity.getWindow().getDecorView();
		if (root.getWidth() == 0 || root.getHeight() == 0)
			return;
		Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		for (int frame = 0; frame < 60; frame++) {
			root.draw(canvas);
			mainLooper.idleFor(16, TimeUnit.MILLISECONDS);
			if (!root.isDirty())
				return;
		}
	}

	/** Opens or sends the activities started since last time and closes finished ones. */
	private boolean collectStarts() {
		ShadowApplication shadowApp = shadowOf(app);
		List<IntentForResult> started = new ArrayList<>();
		// The queue hands out the newest first.
		for (IntentForResult start; (start = shadowApp.getNextStartedActivityForResult()) != null; )
			started.add(0, start);
		shadowApp.clearNextStartedActivities();
		for (Intent service; (service = shadowApp.getNextStartedService()) != null; ) {
			if (!services.contains(service.getComponent()))
				System.out.println("service started (services don't run here): " + describe(service));
		}
		for (IntentForResult start : started) {
			ResolveInfo info = app.getPackageManager().resolveActivity(start.intent, 0);
			if (info != null && app.getPackageName().equals(info.activityInfo.packageName)) {
				open(start);
			} else {
				System.out.println("sent: " + describe(start.intent));
				if (start.requestCode >= 0) {
					pending = start;
					pendingFor = top();
				}
			}
		}
		boolean closed = false;
		for (int i = stack.size() - 1; i >= 0; i--) {
			if (stack.get(i).activity.isFinishing()) {
				close(i);
				closed = true;
			}
		}
		return !started.isEmpty() || closed;
	}

	/** Prints the alarms, notifications and toasts that appeared. */
	private void report() {
		List<ScheduledAlarm> scheduled = shadowOf(alarms()).getScheduledAlarms();
		for (ScheduledAlarm alarm : new ArrayList<>(alarmsSet)) {
			if (!scheduled.contains(alarm) && alarmsSet.remove(alarm))
				System.out.println("alarm cancelled: " + describe(alarm));
		}
		for (ScheduledAlarm alarm : scheduled) {
			if (seen.add(alarm) && alarmsSet.add(alarm))
				System.out.println("alarm set: " + describe(alarm));
		}
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification notification : shadowOf(notifications).getAllNotifications()) {
			if (seen.add(notification))
				System.out.println("notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
						+ " - " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
		}
		if (ShadowToast.shownToastCount() > toastsShown) {
			toastsShown = ShadowToast.shownToastCount();
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
	}

	private AlarmManager alarms() {
		return (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
	}

	/**
	 * The time of the alarm's clock: the wall clock (RTC) is the real time the app reads plus the
	 * time `wait` let pass, as Robolectric's clock runs apart from it.
	 */
	private long clock(ScheduledAlarm alarm) {
		boolean wall = alarm.type == AlarmManager.RTC || alarm.type == AlarmManager.RTC_WAKEUP;
		return wall ? System.currentTimeMillis() + SystemClock.uptimeMillis() - startUptime : SystemClock.elapsedRealtime();
	}

	/** The uptime at which the alarm comes due. */
	private long due(ScheduledAlarm alarm) {
		return SystemClock.uptimeMillis() + Math.max(0, alarm.triggerAtTime - clock(alarm));
	}

	private String describe(ScheduledAlarm alarm) {
		boolean wall = alarm.type == AlarmManager.RTC || alarm.type == AlarmManager.RTC_WAKEUP;
		return (wall ? new Date(alarm.triggerAtTime).toString()
				: "in " + (alarm.triggerAtTime - SystemClock.elapsedRealtime()) / 1000 + " s")
				+ (alarm.interval > 0 ? ", every " + alarm.interval / 1000 + " s" : "") + ": "
				+ (alarm.operation != null ? describe(shadowOf(alarm.operation).getSavedIntent()) : alarm.getTag());
	}

	// --- Commands

	private void click(View view, boolean longClick) {
		View target = view;
		while (!(longClick ? target.isLongClickable() : target.isClickable())
				&& !(target.getParent() instanceof AdapterView) && target.getParent() instanceof View)
			target = (View) target.getParent();
		if (target.getParent() instanceof AdapterView && !(longClick ? target.isLongClickable() : target.isClickable())) {
			AdapterView<?> list = (AdapterView<?>) target.getParent();
			pickRow(list, list.getPositionForView(target), longClick);
		} else if (!(longClick ? target.performLongClick() : target.performClick()) && target == view) {
			System.out.println("(nothing happens)");
		}
	}

	private void pickRow(AdapterView<?> list, int position, boolean longClick) {
		if (position < 0 || position >= list.getCount()) {
			System.out.println("no row " + position + " (" + list.getCount() + " rows)");
			return;
		}
		if (position < list.getFirstVisiblePosition() || position >= list.getFirstVisiblePosition() + list.getChildCount()) {
			// scrolled to first, as a person would
			list.setSelection(position);
			mainLooper.idle();
		}
		int child = position - list.getFirstVisiblePosition();
		View row = child >= 0 && child < list.getChildCount() ? list.getChildAt(child) : null;
		long id = list.getItemIdAtPosition(position);
		if (list instanceof AbsSpinner) {
			list.setSelection(position);
		} else if (!longClick) {
			list.performItemClick(row, position, id);
		} else if (list.getOnItemLongClickListener() != null) {
			list.getOnItemLongClickListener().onItemLongClick(list, row, position, id);
		} else {
			System.out.println("(nothing happens)");
		}
	}

	/** The options menu, built as the window would; picks the item titled so, or lists them. */
	private void menu(Activity activity, String title) {
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		List<MenuItem> items = new ArrayList<>();
		menuItems(menu, items);
		if (title.isEmpty()) {
			for (MenuItem item : items)
				System.out.println("  " + item.getTitle() + (item.isEnabled() ? "" : " (disabled)"));
			if (items.isEmpty())
				System.out.println("(no menu here)");
			return;
		}
		for (MenuItem item : items) {
			if (item.getTitle() != null && title.equalsIgnoreCase(item.getTitle().toString())) {
				activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
				return;
			}
		}
		System.out.println("no menu item '" + title + "'; the menu has:");
		menu(activity, "");
	}

	private static void menuItems(Menu menu, List<MenuItem> into) {
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (!item.isVisible())
				continue;
			into.add(item);
			if (item.hasSubMenu())
				menuItems(item.getSubMenu(), into);
		}
	}

	/** Lets seconds of the app's time pass, running background work and what comes due. */
	private void waitFor(double seconds) {
		long end = SystemClock.uptimeMillis() + (long) (seconds * 1000);
		long limit = System.currentTimeMillis() + 3 * BACKGROUND_LIMIT_MS;
		settle();
		while (!stack.isEmpty() && System.currentTimeMillis() < limit) {
			long next = mainLooper.getNextScheduledTaskTime().toMillis();
			ScheduledAlarm alarm = null;
			for (ScheduledAlarm scheduled : shadowOf(alarms()).getScheduledAlarms()) {
				if (due(scheduled) <= end && (alarm == null || due(scheduled) < due(alarm)))
					alarm = scheduled;
			}
			if (alarm != null && (next == 0 || due(alarm) <= next)) {
				// As AlarmManager does: the alarm's intent goes to its receiver when it comes due.
				mainLooper.idleFor(due(alarm) - SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS);
				alarmsSet.remove(alarm);
				System.out.println("alarm goes off: " + describe(alarm));
				shadowOf(alarms()).fireAlarm(alarm);
			} else if (next == 0 || next > end)
				break;
			else
				mainLooper.idleFor(Math.max(0, next - SystemClock.uptimeMillis()), TimeUnit.MILLISECONDS);
			settle();
		}
		if (SystemClock.uptimeMillis() < end)
			mainLooper.idleFor(end - SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS);
	}

	/**
	 * Gives the waiting activity the result of the other app, as that app would: extras, a data URI,
	 * and for a camera the picture FILE written where the request asked (its "output" extra).
	 */
	private void answer(String arg) throws Exception {
		if (pending == null) {
			System.out.println("nothing waits for an answer");
			return;
		}
		IntentForResult request = pending;
		String[] words = arg.trim().split("\\s+");
		int code = words[0].equalsIgnoreCase("ok") ? Activity.RESULT_OK
				: words[0].toLowerCase().startsWith("cancel") ? Activity.RESULT_CANCELED : Integer.parseInt(words[0]);
		Intent data = null;
		String file = null;
		for (int i = 1; i < words.length; i++) {
			String[] pair = words[i].split("=", 2);
			String value = pair.length > 1 ? pair[1] : "";
			if (pair[0].equals("file")) {
				file = value;
				continue;
			}
			if (data == null)
				data = new Intent();
			if (pair[0].equals("data"))
				data.setData(Uri.parse(value));
			else
				data.putExtra(pair[0], value);
		}
		Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		if (file != null && output != null)
			Files.copy(new File(file).toPath(), new File(output.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		else if (file != null && data != null && data.getData() != null) {
			// A picture picked from the gallery: the media provider tells its file.
			if (media == null)
				media = Robolectric.setupContentProvider(MediaFiles.class, MediaStore.AUTHORITY);
			media.files.put(data.getData(), new File(file).getAbsolutePath());
		}
		pending = null;
		shadowOf(pendingFor.activity).receiveResult(request.intent, code, data);
	}

	/** A push message, handed to the app as the push service would. */
	private void push(String arg) {
		boolean open = arg.startsWith("--open");
		String alert = open ? arg.substring("--open".length()).trim() : arg;
		PushManager manager = PushManager.shared();
		if (manager == null)
			System.out.println("(push is not started: the app has not taken off Urban Airship)");
		else if (!(open ? manager.openNotification(alert, null) : manager.deliverPush(alert, null)))
			System.out.println("(not delivered: push is off or the app set no receiver)");
	}

	/** A picture of the front window. */
	private void shot(String file) throws Exception {
		View root = frontWindow();
		if (root.getWidth() == 0 || root.getHeight() == 0) {
			System.out.println("(nothing to draw: the window has no size)");
			return;
		}
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved " + file + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
	}

	/** Prints an exception the app threw (or a command's bad number) down to the driver's frames. */
	private void failed(Throwable e) {
		System.out.println("error: " + e);
		StackTraceElement[] trace = e.getStackTrace();
		for (int i = 0; i < Math.min(12, trace.length) && !trace[i].getClassName().equals(StartApp.class.getName()); i++)
			System.out.println("    at " + trace[i]);
		if (e.getCause() != null && e.getCause() != e) {
			System.out.print("caused by ");
			failed(e.getCause());
		}
	}

	// --- Views

	/** The open dialogs of the current screen, the front one last. */
	private List<Dialog> dialogs() {
		List<Dialog> open = new ArrayList<>();
		Activity activity = top().activity;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// A dialog hidden and shown again (a DialogFragment's, on stop and start) is listed twice.
			if (dialog.isShowing() && (dialog.getOwnerActivity() == null || dialog.getOwnerActivity() == activity)
					&& !open.contains(dialog))
				open.add(dialog);
		}
		return open;
	}

	private PopupWindow popup() {
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		return popup != null && popup.isShowing() && popup.getContentView() != null ? popup : null;
	}

	/** Where the person's commands go: a popup, else the front dialog, else the activity. */
	private View frontWindow() {
		if (popup() != null)
			return popup().getContentView().getRootView();
		List<Dialog> dialogs = dialogs();
		return dialogs.isEmpty() ? top().activity.getWindow().getDecorView()
				: dialogs.get(dialogs.size() - 1).getWindow().getDecorView();
	}

	private void printScreen() {
		Activity activity = top().activity;
		System.out.println("--- " + activity.getClass().getName()
				+ (stack.size() > 1 ? " (" + (stack.size() - 1) + " below)" : ""));
		CharSequence title = activity.getActionBar() != null ? activity.getActionBar().getTitle() : activity.getTitle();
		System.out.println("title: " + title);
		print(activity.getWindow().getDecorView(), "  ");
		for (Dialog dialog : dialogs()) {
			String name = dialog.getClass().getSimpleName();
			if (activity instanceof FragmentActivity && ((FragmentActivity) activity).getSupportFragmentManager().getFragments() != null) {
				for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
					if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() == dialog)
						name = fragment.getClass().getSimpleName();
				}
			}
			System.out.println("--- dialog: " + name);
			print(dialog.getWindow().getDecorView(), "  ");
		}
		if (popup() != null) {
			System.out.println("--- popup");
			print(popup().getContentView(), "  ");
		}
		if (pending != null)
			System.out.println("(waiting for an answer to: " + describe(pending.intent) + ")");
	}

	/** Prints the shown views depth-first: texts, fields, clickable views with an id, list rows. */
	private void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		// An adapter view that keeps no count (the tab bars' ButtonListView) shows as its buttons.
		if (view instanceof AdapterView && (((AdapterView<?>) view).getCount() > 0 || ((AdapterView<?>) view).getChildCount() == 0)) {
			AdapterView<?> list = (AdapterView<?>) view;
			int first = list.getFirstVisiblePosition();
			System.out.println(indent + name(view) + ":" + (list.getCount() == list.getChildCount() ? ""
					: list.getCount() == 0 ? " (empty)" : list.getChildCount() == 0 ? " (" + list.getCount() + " rows, none on screen)"
					: " (rows " + first + "-" + (first + list.getChildCount() - 1) + " of " + list.getCount() + ")"));
			for (int i = 0; i < list.getChildCount(); i++) {
				View row = list.getChildAt(i);
				if (row.getVisibility() == View.VISIBLE)
					System.out.println(indent + "  " + (list.getFirstVisiblePosition() + i) + ": " + rowText(row)
							+ (row.isEnabled() ? "" : " (disabled)"));
			}
			return;
		}
		String text = text(view);
		String disabled = (view.isEnabled() ? "" : " (disabled)") + (view.isSelected() ? " (selected)" : "");
		boolean clickable = view.isClickable() || view.isLongClickable();
		if (text != null && (!text.isEmpty() || (idName(view) != null && !clickable)))
			System.out.println(indent + name(view) + ": " + text + disabled);
		else if ((text == null || text.isEmpty()) && idName(view) != null && clickable)
			System.out.println(indent + name(view) + " (" + view.getClass().getSimpleName() + ")" + disabled);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (onScreen(group, group.getChildAt(i)))
					print(group.getChildAt(i), indent);
			}
		}
	}

	/**
	 * False for a child scrolled out sideways, such as the pages of a pager besides the current one
	 * (a child not laid out, as Robolectric's WebView, counts as on screen).
	 */
	private static boolean onScreen(ViewGroup parent, View child) {
		return parent.getWidth() == 0 || child.getWidth() == 0
				|| (child.getRight() > parent.getScrollX() && child.getLeft() < parent.getScrollX() + parent.getWidth());
	}

	/** The texts of a list row, on one line. */
	private static String rowText(View row) {
		List<String> texts = new ArrayList<>();
		rowTexts(row, texts);
		return texts.isEmpty() ? "(" + name(row) + ")" : String.join(" | ", texts);
	}

	private static void rowTexts(View view, List<String> into) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		String text = text(view);
		if (text != null && !text.isEmpty())
			into.add(text);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				rowTexts(((ViewGroup) view).getChildAt(i), into);
		}
	}

	/** What a view shows as text, or null for one that shows none. */
	private static String text(View view) {
		if (view instanceof VideoView)
			return "(video)";
		if (view instanceof WebView) {
			ShadowWebView web = shadowOf((WebView) view);
			String html = web.getLastLoadDataWithBaseURL() != null ? web.getLastLoadDataWithBaseURL().data
					: web.getLastLoadData() != null ? web.getLastLoadData().data : null;
			return html != null ? "(web page) " + Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString().replaceAll("\\s+", " ").trim()
					: "(web page " + (web.getLastLoadedUrl() != null ? web.getLastLoadedUrl() : "not loaded") + ")";
		}
		if (!(view instanceof TextView))
			return null;
		String text = ((TextView) view).getText().toString().replace('\n', ' ').trim();
		if (view instanceof Checkable)
			return ("[" + (((Checkable) view).isChecked() ? "x" : " ") + "] " + text).trim();
		if (view instanceof EditText) {
			CharSequence hint = ((EditText) view).getHint();
			return "[" + text + "]" + (text.isEmpty() && hint != null ? " (" + hint + ")" : "");
		}
		return text;
	}

	/** The view's id name, or its class's name when it has none. */
	private static String name(View view) {
		if (idName(view) != null)
			return idName(view);
		Class<?> type = view.getClass();
		while (type.getSimpleName().isEmpty())
			type = type.getSuperclass();
		return type.getSimpleName();
	}

	/** Null for no id or an id made in code, which has no name. */
	private static String idName(View view) {
		try {
			return view.getId() != View.NO_ID ? view.getResources().getResourceEntryName(view.getId()) : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	/**
	 * The shown view of the front window, of the given type, with the id name, else with the text
	 * or description (exactly, then text in part, ignoring case), a clickable one first; with no
	 * key, the first of the type (of the lists, the first with rows).
	 */
	@SuppressWarnings("unchecked")
	private <T extends View> T find(String key, Class<T> type) {
		List<View> views = new ArrayList<>();
		shown(frontWindow(), views);
		for (int pass = 0; pass < 4; pass++) {
			View found = null;
			for (View view : views) {
				if (!type.isInstance(view))
					continue;
				String text = view instanceof TextView ? ((TextView) view).getText().toString().trim() : null;
				CharSequence description = view.getContentDescription();
				boolean match = key == null ? !(view instanceof AdapterView && ((AdapterView<?>) view).getCount() == 0)
						: (pass == 0 && key.equals(idName(view)))
								|| (pass == 1 && text != null && key.equalsIgnoreCase(text))
								|| (pass == 2 && description != null && key.equalsIgnoreCase(description.toString()))
								|| (pass == 3 && text != null && text.toLowerCase().contains(key.toLowerCase()));
				// A button before a label of the same text, such as a dialog's title.
				if (match && (view.isClickable() || key == null))
					return (T) view;
				if (match && found == null)
					found = view;
			}
			if (found != null)
				return (T) found;
		}
		System.out.println(key == null ? "no " + type.getSimpleName() + " on screen" : "no '" + key + "' on screen");
		return null;
	}

	private static void shown(View view, List<View> into) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		into.add(view);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (onScreen(group, group.getChildAt(i)))
					shown(group.getChildAt(i), into);
			}
		}
	}

	/** An intent as "action component data type key=value…". */
	private static String describe(Intent intent) {
		StringBuilder text = new StringBuilder(intent.getAction() != null ? intent.getAction() : "(no action)");
		if (intent.getComponent() != null)
			text.append(' ').append(intent.getComponent().flattenToShortString());
		if (intent.getData() != null)
			text.append(' ').append(intent.getData());
		if (intent.getType() != null)
			text.append(" type=").append(intent.getType());
		Bundle extras = intent.getExtras();
		if (extras != null) {
			for (String key : extras.keySet()) {
				Object value = extras.get(key);
				text.append(' ').append(key).append('=')
						.append(value instanceof Intent ? "{" + describe((Intent) value) + "}" : value);
			}
		}
		return text.toString();
	}
}
