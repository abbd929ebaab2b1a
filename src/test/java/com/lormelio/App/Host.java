/*
 * Static helpers that run the app under Robolectric against a local backend replacement and drive
 * its screens. start() must run before each test and stop() after it, because both use the static
 * backend and the single-thread executor that start() installs for AsyncTasks. stop() first waits
 * for network threads and queued tasks, then drains the main looper, then stops the backend.
 * launchGroup() rewires the ActivityThread system context and the package manager binder, and
 * registers lifecycle callbacks so that group children see their parent. The other helpers read
 * and drive views, dialogs, toasts and started intents, and signIn() and entity() read rows
 * straight from the running backend.
 */
package com.lormelio.App;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/**
 * Host plumbing for running the app under Robolectric: the backend replacement on its port, the
 * app's data folder, and what an ActivityGroup needs to host its children on SDK 35.
 */
public final class Host {
	/**
	 * Port that every start() binds the backend replacement to.
	 */
	public static final int PORT = 18089;
	/**
	 * The running backend between start() and stop(). It is null before the first start and after
	 * stop(), and signIn() and entity() dereference it, so they need start() first.
	 */
	private static Backend backend;
	/**
	 * Single-thread executor that start() hands to ShadowPausedAsyncTask, so AsyncTask work runs
	 * on one real background thread in submit order. stop() shuts it down and waits for it.
	 */
	private static java.util.concurrent.ExecutorService tasks;

	private Host() {
	}

	/** A fresh backend from the seed file, and the app's data folder as a device has it. */
	public static Backend start() throws Exception {
		// A backend left from an earlier start() without a stop() is stopped first, so the port is
		// free for the new one.
		if (backend != null)
			backend.stop();
		// Every start reloads from the seed folder, so nothing an earlier test wrote to the tables
		// is seen.
		backend = new Backend(new File("stubs/backend")).start(PORT);
		// mkdirs returns false when the folder already exists, and that result is ignored.
		new File("/data/data/com.lormelio.App").mkdirs();
		// A new executor is needed on every start, because stop() shuts the previous one down and
		// a shut-down executor rejects new tasks.
		tasks = java.util.concurrent.Executors.newSingleThreadExecutor();
		org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(tasks);
		// The IM server and the cache database are static singletons that outlive a single test,
		// so both are reset on every start.
		imsdk.data.IMServer.reset();
		com.DataBase.CacheDb.getInstance().deleteCache();
		return backend;
	}

	/** Lets the requests and downloads still under way end, and their answers in, before the backend goes. */
	public static void stop() {
		try {
			// Waits up to ten seconds for each live ProgressHTTP or ProgressHTTPByte thread, and a
			// join on an already finished thread returns at once. This happens before the executor
			// shutdown and the looper drain, so answers posted by those threads are included.
			for (Thread thread : Thread.getAllStackTraces().keySet())
				if (thread instanceof com.NetWork.ProgressHTTP || thread instanceof com.NetWork.ProgressHTTPByte)
					thread.join(10000);
			// Tasks already queued still run after shutdown(), and awaitTermination gives them up
			// to 30 seconds. tasks is null only when start() never ran.
			if (tasks != null) {
				tasks.shutdown();
				tasks.awaitTermination(30, TimeUnit.SECONDS);
			}
		} catch (InterruptedException ex) {
			// Restores the interrupt flag. The remaining waits are skipped, but the looper is
			// still drained and the backend still stopped.
			Thread.currentThread().interrupt();
		}
		// Runs the main-thread callbacks that finished requests and tasks posted, while the
		// backend is still up to answer any request those callbacks make.
		ShadowLooper.idleMainLooper();
		if (backend != null)
			backend.stop();
		// Null marks the backend as stopped, so a later start() or stop() does not stop it a
		// second time.
		backend = null;
	}

	/** Lets LocalActivityManager start activities: a system context and a package manager that answers the sandbox query. */
	private static void prepareActivityGroup() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Context base = app.getBaseContext();
		Class<?> at = Class.forName("android.app.ActivityThread");
		Object thread = at.getMethod("currentActivityThread").invoke(null);
		Field system = at.getDeclaredField("mSystemContext");
		// Both fields are private framework fields with no setter, so reflection with
		// setAccessible is the only way to write them.
		system.setAccessible(true);
		system.set(thread, base);
		Object pm = base.getPackageManager();
		Field mPM = pm.getClass().getDeclaredField("mPM");
		mPM.setAccessible(true);
		final Object original = mPM.get(pm);
		// When mPM already holds a SandboxAnswer proxy from an earlier launchGroup call, the
		// method returns here. That way proxies never wrap proxies and each call is forwarded
		// once.
		if (Proxy.isProxyClass(original.getClass()) && Proxy.getInvocationHandler(original) instanceof SandboxAnswer)
			return;
		Class<?> ipm = Class.forName("android.content.pm.IPackageManager");
		// The proxy is built on IPackageManager's own class loader and implements only that
		// interface, which is the type mPM holds.
		mPM.set(pm, Proxy.newProxyInstance(ipm.getClassLoader(), new Class<?>[] { ipm }, new SandboxAnswer(original)));
	}

	/** Answers getSdkSandboxPackageName and hands every other call to the original. */
	private static final class SandboxAnswer implements InvocationHandler {
		/**
		 * The package manager binder that receives every call except the sandbox query.
		 */
		private final Object original;

		SandboxAnswer(Object original) {
			this.original = original;
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			// Matches on the method name only, so any overload of that name gets the same fixed
			// answer.
			if (method.getName().equals("getSdkSandboxPackageName"))
				return "com.android.sdksandbox";
			try {
				// Method.invoke wraps whatever the target throws in InvocationTargetException.
				// Rethrowing the cause gives callers the original exception, not the reflective
				// wrapper.
				return method.invoke(original, args);
			} catch (java.lang.reflect.InvocationTargetException ex) {
				throw ex.getCause();
			}
		}
	}

	/** Starts, resumes and shows an activity. */
	public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		// A null intent becomes an explicit intent for cls on the application context.
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent == null ? new Intent(RuntimeEnvironment.getApplication(), cls) : intent);
		// setup() runs create, start, postCreate, resume and visible in that order, so the
		// returned activity is resumed and its views are attached.
		return controller.setup().get();
	}

	/** Starts an ActivityGroup whose children, whenever it starts them, know it as their parent. */
	public static <T extends ActivityGroup> T launchGroup(Class<T> cls) throws Exception {
		// Runs before the group is built, so the system context and the package manager proxy are
		// in place for any child the group starts.
		prepareActivityGroup();
		// Every call registers one more callback and Host never unregisters them. Repeated
		// callbacks only set the same parent again.
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(adopt());
		return Robolectric.buildActivity(cls, new Intent(RuntimeEnvironment.getApplication(), cls)).setup().get();
	}

	/**
	 * Makes each child know the parent its group handed it, as on a device: ShadowActivity answers
	 * getParent() from its own field, not from the one Activity.attach sets.
	 */
	private static Application.ActivityLifecycleCallbacks adopt() {
		// The proxy implements every lifecycle callback. All of them except onActivityPreCreated
		// return null, which is the void result.
		return (Application.ActivityLifecycleCallbacks) Proxy.newProxyInstance(Host.class.getClassLoader(),
				new Class<?>[] { Application.ActivityLifecycleCallbacks.class }, (proxy, method, args) -> {
					if (method.getName().equals("onActivityPreCreated")) {
						// mParent is the field Activity.attach fills in. It is null for an
						// activity no group started, and then the shadow's parent is left
						// untouched.
						Activity parent = org.robolectric.util.ReflectionHelpers.getField(args[0], "mParent");
						if (parent != null)
							Shadows.shadowOf((Activity) args[0]).setParent(parent);
					}
					return null;
				});
	}

	/** SystemClock.sleep as on a device off the main thread: a real wait (ThreadSleep's timers). Named in robolectric.properties. */
	@org.robolectric.annotation.Implements(android.os.SystemClock.class)
	public static class RealSleep extends org.robolectric.shadows.ShadowPausedSystemClock {
		@org.robolectric.annotation.Implementation
		protected static void sleep(long millis) {
			// On the main thread the paused shadow only advances the fake clock, so the test keeps
			// control of time there. Any other thread really blocks.
			if (android.os.Looper.myLooper() == android.os.Looper.getMainLooper())
				org.robolectric.shadows.ShadowPausedSystemClock.sleep(millis);
			else
				try {
					Thread.sleep(millis);
				} catch (InterruptedException ex) {
					Thread.currentThread().interrupt();
				}
		}
	}

	/** Waits in the main looper until cond holds or seconds pass. */
	public static boolean waitFor(java.util.function.BooleanSupplier cond, int seconds) {
		// nanoTime is monotonic, so wall-clock changes cannot shorten the wait. For seconds = 5
		// the deadline is now plus 5,000,000,000 ns.
		long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds);
		while (System.nanoTime() < end) {
			// The looper is drained before each check, so results that background threads posted
			// are handled before cond reads them.
			ShadowLooper.idleMainLooper();
			if (cond.getAsBoolean())
				return true;
			try {
				// With the 20 ms pause, a 5-second wait makes at most about 250 passes.
				Thread.sleep(20);
			} catch (InterruptedException ex) {
				// An interrupt ends the wait at once with false.
				return false;
			}
		}
		// One last drain and check after the deadline, so a result that arrived during the final
		// pause still counts.
		ShadowLooper.idleMainLooper();
		return cond.getAsBoolean();
	}

	/** Signs a stored member in, as a finished login leaves the app. */
	public static void signIn(String username) throws Exception {
		// The password comes from the backend's members row and the token from backend.session.
		// The token is stored both in UserInfo and on the application object, where request code
		// reads ALHAppliction.Token.
		org.json.JSONObject member = backend.find("members", "username", username);
		org.json.JSONObject data = backend.session(member);
		com.DataBase.UserInfo.getInstance().setUserInfo(app(), username, member.getString("password"), data.toString(), true,
				data.getString("X-Subject-Token"));
		ALHAppliction.getInstance().Token = data.getString("X-Subject-Token");
	}

	/** A row of the backend's answer to GET path, as the lists hand it to the screens. */
	public static com.lormelio.App.Adapter.aCellEntity entity(String path) throws Exception {
		// Dispatches straight into the backend without HTTP. The answer must be a JSON object with
		// a data object, whose text becomes the entity's JSON.
		org.json.JSONObject answer = (org.json.JSONObject) backend.dispatch("GET", path, new org.json.JSONObject(), null);
		com.lormelio.App.Adapter.aCellEntity entity = new com.lormelio.App.Adapter.aCellEntity();
		entity.setJson(answer.getJSONObject("data").toString());
		return entity;
	}

	/** Types text into the latest message popup and presses its submit button. */
	public static void submitPopup(String text) {
		// getLatestDialog is the last dialog shown, so call this right after the action that opens
		// the popup. A null text keeps whatever the popup already holds in editInfo.
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		if (text != null)
			((android.widget.EditText) dialog.findViewById(R.id.editInfo)).setText(text);
		dialog.findViewById(R.id.btnSubmit).performClick();
	}

	/** Picks an item of the latest list dialog. */
	public static void pickItem(int index) {
		// index counts the dialog's items from zero.
		Shadows.shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
	}

	public static void type(Activity a, int id, String text) {
		((android.widget.EditText) a.findViewById(id)).setText(text);
	}

	public static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** Rows of a list's own adapter, without the list's header and footer. */
	public static int rows(android.widget.ListView list) {
		// ListView wraps its adapter in HeaderViewListAdapter once headers or footers are added,
		// and unwrapping counts only data rows. For example, one header and two data rows give 2,
		// not 3.
		android.widget.ListAdapter adapter = list.getAdapter() instanceof android.widget.HeaderViewListAdapter
				? ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
		// A list with no adapter yet counts as zero rows, so waitFor can poll a list before it is
		// filled.
		return adapter == null ? 0 : adapter.getCount();
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** The next activity started from a, or null. */
	public static Intent next(Activity a) {
		// Robolectric removes the intent it returns, so each call yields the following start, or
		// null when none is left.
		return Shadows.shadowOf(a).getNextStartedActivity();
	}

	/**
	 * The Application as a ContextWrapper, used to build intents and reach system services.
	 */
	static ContextWrapper app() {
		return RuntimeEnvironment.getApplication();
	}
}
