/*
 * Application subclass that sets up logging, configuration sources, storage and platform services
 * when the process starts, and owns the one core session object. onCreate runs first: it installs
 * the logger, registers the activity tracker, adds itself and two preference stores as config
 * sources, and prepares the data directory before the record store that reads its path. The core
 * is created lazily by createSession or createSessionWithProvider under the instance lock and
 * reached elsewhere through getInstance and the static helpers. The class also resolves string
 * resources as a config source, places calls, reads assets and raw resources, and rate-limits
 * trim-memory logging.
 */
package de.norlania.state.app;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.camera2.Camera2Config;
import androidx.camera.core.CameraXConfig;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import de.norlania.core.app.Config;
import de.norlania.core.app.ConfigSource;
import de.norlania.f3.de.full.R;
import de.norlania.f3.io.NorlaniaSimpleStorage;

import net.dorraro.Services;

import app.core.AppSettings;
import app.core.AsyncBackend;
import app.core.CoreImpl;
import app.core.EntryService;
import app.core.ModeSettings;
import app.core.SessionService;
import app.core.StatusListener;

import app.http.HttpConfig;
import app.http.api.SessionProvider;

import app.log.DefaultLogger;
import app.log.HandlerException;
import app.log.LogHandler;
import app.log.Logger;

import app.logging.memory.DatabaseSavingMemoryLogHandler;
import app.logging.memory.NoOpLogHandler;

import app.policy.AndroidDevice;
import app.prefs.PreferenceStorage;
import app.net.socket.SocketConnection;
import app.signal.android.AndroidTonePlayer;
import app.store.newline.NewlineRecordStoreManager;
import app.util.Assertions;
import app.util.ValueUtils;

import netinfo.MobileNetworkAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class NorlaniaApp extends Application implements ConfigSource, CameraXConfig.Provider {

	/*
	 * static
	 */

	private static NorlaniaApp instance;
	private static final Object lock = new Object();
	/**
	 * Nanosecond timestamp of the last logged trim callback, null until the first one; together
	 * with lastTrimLevel it decides whether onTrimMemory logs.
	 */
	private static volatile Long lastTrimTime;
	private static int lastTrimLevel = -1;

	/**
	 * Assigned in onCreate, so this returns null before the application has been created.
	 */
	public static NorlaniaApp getInstance() {
		return instance;
	}

	/**
	 * These variant switches return fixed values in this build, except isFahrtenbuchMode, which
	 * reads a setting.
	 */
	public static boolean isDemoMode() {
		return false;
	}

	public static boolean isOfflineMode() {
		return false;
	}

	public static boolean isProductionBuild() {
		return true;
	}

	public static boolean isLegacyMode() {
		return false;
	}

	public static boolean isBetaBuild() {
		return false;
	}

	public static boolean isTrainingVersion() {
		return false;
	}

	public static boolean isReducedVariant() {
		return false;
	}

	public static boolean isFixedCountryVariant() {
		return false;
	}

	/**
	 * The logbook (Fahrtenbuch) is on when its setting is.
	 */
	public static boolean isFahrtenbuchMode() {
		return Config.getBooleanWithDefault(AppSettings.logbook);
	}

	public static boolean isSocis() {
		return false;
	}

	public static boolean isExtendedMode() {
		return false;
	}

	public static boolean isMediplanAlwaysOn() {
		return false;
	}

	public static boolean hidesTouraenderungen() {
		return false;
	}

	public static boolean ohneKatalogpruefung() {
		return false;
	}

	public static boolean isSpeechOutputEnabled() {
		return false;
	}

	public static boolean usesPlayServices() {
		return true;
	}

	/**
	 * Whether the app plays its extra sounds (candy shop, Advent).
	 */
	public static boolean isSoundEnabled() {
		return true;
	}

	/**
	 * A time is accepted only if it is not before the first install time and not more than one day
	 * before the last successful init; a failed package lookup rejects it.
	 */
	public static final boolean isTimeValid(Context context, long time) {
		long lastGoodTime = new NorlaniaSimpleStorage(context).getLastSuccessfulInit();
		try {
			long firstInstallTime = context.getPackageManager().getPackageInfo(context.getPackageName(), 0)
				.firstInstallTime;
			// A firstInstallTime of 0 skips the install check, and a lastGoodTime of -1 skips the
			// init check.
			if(firstInstallTime == 0 || time >= firstInstallTime) {
				// Example: lastGoodTime 200,000,000 and time 100,000,000 gives 100,000,000 +
				// 86,400,000 = 186,400,000, which is less, so the time is rejected.
				if(lastGoodTime != -1 && time + TimeUnit.DAYS.toMillis(1L) < lastGoodTime) {
					return false;
				}
				return true;
			}
			return false;
		} catch(PackageManager.NameNotFoundException e) {
			Logger.getLogger().warn(7, "NorlaniaApp.isTimeValid", e.toString());
			return false;
		}
	}

	/*
	 * Member
	 */

	protected CoreImpl core = null;
	private AppSettings config;
	private ActivityTracker activityTracker;
	private String imei;

	private NorlaniaTimeSetReceiver timeSetReceiver;

	private static void onCoreStarted() {
	}

	/**
	 * Stops startup with an exception when the files directory cannot be obtained, because storage
	 * set up later depends on it.
	 */
	private void setupDataDirectory() {
		if(getFilesDir() == null) {
			throw new RuntimeException("AndroidScreen.getFilesDir() is null. " + "Probably a warning message like 'Unable to "
				+ "create files directory' has been emitted to the system log by " + "the android framework."
				+ "That seems to be a bug in android. Please uninstall Norlania " + "using the GRAPHICAL APPLICATION manager"
				+ "on the device and reinstall it. Then everything should be " + "fine again...");
		}
		System.out.println("App base dir: " + getFilesDir().getAbsolutePath());

        // getDir creates the private directory if it is missing; the path with a trailing slash
        // becomes the agent name that onCreate passes to the record store.
        String dataDir = getDir("rms", Context.MODE_PRIVATE).getAbsolutePath();
        dataDir += "/";
		System.out.println("Data dir: " + dataDir);
		Services.setAgentName(dataDir);
	}

	/**
	 * Returns true for any phone type other than GSM, and for a GSM phone whose SIM is not in the
	 * ready state.
	 */
	private boolean hasNoReadyGsmSim() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// true, wenn kein GSM-Telefon vorliegt oder die SIM-Karte nicht bereit ist
		if(telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
			return (telephonyManager.getSimState() != TelephonyManager.SIM_STATE_READY);
		} else {
			return true;
		}
	}

	/**
	 * Returns null until a started core exists, so callers must handle a missing helper; the
	 * fragment variant below follows the same rule.
	 */
	public static EntryService getDialogHelper(AppCompatActivity activity) {
		NorlaniaApp app = getInstance();
		SessionService core = null;
		if(app.isCoreInitialized()) {
			core = app.getCore();
		}
		if(core instanceof CoreImpl) {
			CoreImpl appCore = (CoreImpl) core;
			return EntryService.forActivity(activity, appCore.getNorlaniaIo());
		} else {
			return null;
		}
	}

	public static EntryService getFragmentHelper(Fragment fragment) {
		NorlaniaApp app = getInstance();
		SessionService core = null;
		if(app.isCoreInitialized()) {
			core = app.getCore();
		}
		if(core instanceof CoreImpl) {
			CoreImpl appCore = (CoreImpl) core;
			return EntryService.forFragment(fragment, appCore.getNorlaniaIo());
		} else {
			return null;
		}

	}

	private void createNotificationChannel() {
		// Notification channels exist only from API 26; re-creating a channel with an existing id
		// does not add a duplicate.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			CharSequence name = getString(R.string.notification_channel_name);
			int importance = NotificationManager.IMPORTANCE_HIGH;
			NotificationChannel notificationChannel = new NotificationChannel("42", name, importance);
			NotificationManager notificationManager = getSystemService(NotificationManager.class);
			notificationManager.createNotificationChannel(notificationChannel);
		}
	}

	// *** Non-static *** //

	protected final Logger createLogger() {
		// A network logger is tried only when Log-Server is non-blank and not "n/a"; any failure
		// or null handler falls back to createDefaultLogger.
		String logServer = getValue("Log-Server");
		int port = 55555;
		boolean isLogServerValid = (logServer != null) && (logServer.trim().length() > 0) && (!"n/a".equals(logServer));
		if(isLogServerValid) {
			String sPort = getValue("Log-Server-Port");
			// The port stays 55555 when Log-Server-Port is absent or not a number, e.g. "abc".
			try {
				if(sPort != null) {
					port = Integer.parseInt(sPort);
				}
			} catch(NumberFormatException nfe) {
				// Standard-Port beibehalten
			}
			try {
				LogHandler handler = createNetworkLogger(logServer, port);
				// The base implementation of createNetworkLogger returns null, so here the default
				// logger is used unless a subclass overrides it.
				if(handler == null) {
					return createDefaultLogger();
				}
				handler.open();
				Logger logger = new DefaultLogger(handler);
				logger.debug(8, "AbstractDeviceInitializer.instantiateLogger", "Logger initialized! :-)");
				return logger;
			} catch(IOException ex) {
				System.err.println("Error initializing network logging: " + ex.getMessage());
			} catch(HandlerException ex) {
				System.err.println("Error initializing network logging: " + ex.getMessage());
			}
		}
		return createDefaultLogger();
	}

	/**
	 * Overridable hook for a network log handler; returning null selects the default logger.
	 */
	protected LogHandler createNetworkLogger(String host, int port) throws IOException {
		return null;
	}

	protected Logger createDefaultLogger() {
		// Keys resolve through getValue to string resources; a missing resource yields the given
		// default.
		String printLogs = getConfigValue("Console-Logging", "false");
		String saveLogs = getConfigValue(DatabaseSavingMemoryLogHandler.notifyPolicy.key, "ja");

		// Comparison is case-insensitive, so "TRUE" enables console logging, and only "niemals"
		// (any case) turns the database handler off.
		boolean consoleLogging = printLogs.toLowerCase(Locale.getDefault()).equals("true");
		boolean cloudEnabled = !saveLogs.toLowerCase(Locale.getDefault()).equals("niemals");

		// With both outputs off, a no-op handler is returned as the logger.
		if(!consoleLogging && !cloudEnabled) {
			System.err.println("Logging completely disabled!");
			return new NoOpLogHandler();
		}

		Logger logger = new DefaultLogger();
		if(cloudEnabled) {
			logger.addHandler(new DatabaseSavingMemoryLogHandler());
		}
		return logger;
	}

	/* Activity API */

	public final boolean isActivityResumed() {
		// False before onCreate has registered the tracker.
		return activityTracker != null && activityTracker.isResumed();
	}

	public final Activity getCurrentActivity() {
		return activityTracker != null ? activityTracker.getActivity() : null;
	}

	/* Helfer-Methoden */

	/**
	 * Liest eine Datei aus dem res/raw-Ordner und stellt sie als String zur Verfügung.
	 */
	public final String readRawResource(int resId, String defaultValue) {
		// Every line gets a trailing newline, so content "a\nb" is returned as "a\nb\n"; a read
		// error returns defaultValue, and the reader is always closed.
		InputStream inputStream = getResources().openRawResource(resId);
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
		StringBuilder sb = new StringBuilder();
		String line;

		try {
			while((line = reader.readLine()) != null) {
				sb.append(line).append('\n');
			}
			return sb.toString();
		} catch(IOException e) {
			return defaultValue;
		} finally {
			try {
				reader.close();
			} catch(IOException ex) {
				Logger.getLogger().warn(15, "NorlaniaApp.rawTextResource", "BufferedReader kann nicht geschlossen werden!");
				ex.printStackTrace();
			}
		}
	}

	/**
	 * The null check keeps the receiver registered at most once per process, even when this is
	 * called repeatedly.
	 */
	public void registerTimeSetReceiver() {
		if(timeSetReceiver == null) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
			timeSetReceiver = new NorlaniaTimeSetReceiver();
			registerReceiver(timeSetReceiver, intentFilter);
		}
	}

	public void setConfig(AppSettings config) {
		this.config = config;
	}

	@Override
	public String getName() {
		return "NorlaniaApp";
	}

	@Override
	public String getValue(String key) {
		// Dashes become underscores, so key "Log-Server" looks up string resource "Log_Server"; an
		// unknown name gives id 0, getString throws NotFoundException, and null is returned.
		int id = getResourceId(key.replace("-", "_"), "string", getPackageName());
		try {
			Logger.getLogger().verbose(4, "NorlaniaApp.get", "key=" + key + ", val=" + getResources().getString(id));
			return getResources().getString(id);
		} catch(Resources.NotFoundException e) {
			return null;
		}
	}

	@Override
	public void invalidate(String key) {
	}

	@Override
	public void setValue(String key, String value) {
	}

	@Override
	public void reload() {
	}

	/**
	 * Uses the sip scheme when hasNoReadyGsmSim is true, otherwise tel; a missing call permission
	 * is only logged.
	 */
	public void startCall(String number) {
		String urlScheme = "tel";

		// Ohne GSM-Telefon oder ohne bereite SIM-Karte wird per SIP angerufen
		if(hasNoReadyGsmSim()) {
			urlScheme = "sip";
		}

		Intent intent = new Intent(Intent.ACTION_CALL);
		Logger.getLogger().debug(8, "NorlaniaApp.call", "Calling '" + number + "' (" + urlScheme + ")");
		// The number is URI-encoded, so "+49 30" becomes "tel:%2B49%2030".
		intent.setData(Uri.parse(String.format("%s:%s", urlScheme, Uri.encode(number))));
		// NEW_TASK is required because the call is started from the application context, not from
		// an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(intent);
		} catch(SecurityException e) {
			Logger.getLogger().info(15, "call", "Missing call permission! :-/");
		}
	}

	/**
	 * Chat needs a started core, the messenger setting switched on, and the core reporting that it
	 * can handle the messenger; any failed check returns false.
	 */
	public final synchronized boolean isChatAllowed() {
		if(!isCoreInitialized()) {
			Logger.getLogger().info(7, "NorlaniaApp.chatErlaubt", "Core nicht intialisiert!");
			return false;
		}
		if(!Config.getBooleanWithDefault(AppSettings.messenger)) {
			Logger.getLogger().debug(7, "NorlaniaApp.chatErlaubt", "Messenger nicht aktiv.");
			return false;
		}
		return this.getCore().canHandle(AppSettings.messenger);
	}

	@Override
	public CameraXConfig getCameraXConfig() {
		// Standard CameraX-Implementation => schon gut so :-)
		return Camera2Config.defaultConfig();
	}

	/**
	 * A new core is built only when none exists or the existing one is not yet initialized
	 * (isStarted). An initialized core is reused. The sound backend is registered before the core is
	 * created.
	 */
	public synchronized ModeSettings createSession(TaskRegistry taskRegistry) {
		// Each call returns a new AsyncBackend, but all of them share the same core once it has
		// started.
		if((this.core == null) || (!core.isStarted())) {
			AndroidTonePlayer soundBackend = new AndroidTonePlayer();
			Services.setStorage(soundBackend);
			this.core = new CoreImpl();
			this.core.initialize(AppHandler.getInstance().createKernelCallback());
			NorlaniaApp.onCoreStarted();
		}
		return new AsyncBackend(taskRegistry, this.core);
	}

	/**
	 * Like createSession, but the provider's session drives initialization; when a started core is
	 * reused, that session only receives onStart.
	 */
	protected synchronized ModeSettings createSessionWithProvider(final SessionProvider sessionProvider) {
		if((this.core == null) || (!this.core.isStarted())) {
			AndroidTonePlayer soundBackend = new AndroidTonePlayer();
			Services.setStorage(soundBackend);
			this.core = new CoreImpl();
			this.core.initialize(sessionProvider.getSession());
			NorlaniaApp.onCoreStarted();
		} else {
			sessionProvider.getSession().onStart();
		}

		// The backend gets a provider whose session is null alongside the given provider, both
		// bound to the current core.
		return new AsyncBackend(new SessionProvider() {
			@Override
			public StatusListener getSession() {
				return null;
			}
		}, sessionProvider, this.core);
	}

	/**
	 * Throws only when no core has been created; a core that exists but is not started is still
	 * returned, so check isCoreInitialized first when that matters.
	 */
	public synchronized SessionService getCore() {
		if(this.core == null) {
			throw new IllegalStateException("Core muss gesetzt und initialisiert sein.");
		}
		return this.core;
	}

	/**
	 * The status screens load from the core, so they need one.
	 */
	public boolean isLoginAllowed() {
		return isCoreInitialized();
	}

	/**
	 * Firebase comes with the Play Services.
	 */
	public boolean isFirebaseEnabled() {
		return usesPlayServices();
	}

	public synchronized boolean isCoreInitialized() {
		// "Initialized" means isStarted() returns true.
		return (this.core != null) && (this.core.isStarted());
	}

	public AppSettings getConfig() {
		return config;
	}

	@SuppressLint("LogNotTimber")
	@Override
	public void onCreate() {
		// The logger is installed before super.onCreate so that everything after, including config
		// lookups that log, has a logger.
		Log.v("norlania", "[onCreate]");
		Logger.setLogger(createLogger());
		// A SecurityException anywhere in this block ends setup at that step, and the remaining
		// steps, down to the notification channel, are skipped.
		try {
			super.onCreate();
			registerActivityLifecycleCallbacks(activityTracker = new ActivityTracker());

			// The instance must be set before getInstance().getImei() is called further down.
			instance = this;
			// The application itself is added first as a config source, resolving keys from string
			// resources via getValue.
			Config.addSource(this);

			AndroidDevice device = new AndroidDevice(getApplicationContext());
			String appType = "norlania";
			Logger.getLogger().debug(15, "NorlaniaApp.onCreate", "Starting f3mobil (" + device.getName() + ")...");

			Services.setNetworkStatus(device);

			// Must run before the record store is created, because it sets the agent name that the
			// store is given as its path.
			setupDataDirectory();

			NewlineRecordStoreManager sm = new NewlineRecordStoreManager(Services.getAgentName());
			Services.setSettings(sm);

			// Config holen
			Config.addSource(new PreferenceStorage(this, "config"));

			// Wichtige Config-Elemente
			List<String> wichtigeKeys = Arrays.asList(AndroidDevice.imeiSetting.key, AndroidDevice.gnuSetting.key,
				AndroidDevice.androidIdSetting.key, AppSettings.careService.key,
				HttpConfig.norlaniaUrlHttps.key, HttpConfig.tachelesUrl.key);
			// Second preference store, limited to the listed keys such as the IMEI and server
			// URLs.
			Config.addSource(new PreferenceStorage(this, "config-wichtig", new HashSet<>(wichtigeKeys)));

			// Assertions
			Assertions.loadConfig();

			// Until the core has read the modus from the database (setConfig), the default modus applies.
			config = new AppSettings(Config.getBooleanWithDefault(AppSettings.trainingOnly) ? ModeSettings.SCHULUNG : ModeSettings.NORMAL);

			Logger.getLogger().debug(15, "NorlaniaApp.onCreate", "App-Type: " + appType);
			Logger.getLogger().debug(15, "NorlaniaApp.onCreate", "Device: " + Services.getNetworkStatus().getType() + " (Name: " + Config.getStringWithDefault(AndroidDevice.nameSetting) + ")");
			Logger.getLogger().debug(15, "NorlaniaApp.onCreate", "IMEI: " + getInstance().getImei());
			Logger.getLogger().debug(15, "NorlaniaApp.onCreate", "Android-ID: " + Services.getNetworkStatus().getCarrier());
			Logger.getLogger().debug(15, "NorlaniaApp.onCreate", "GNU: " + Config.getStringWithDefault(AndroidDevice.gnuSetting));
			if(Config.getBooleanWithDefault(AppSettings.trainingOnly)) {
				Logger.getLogger().debug(15, "NorlaniaApp.onCreate", "Nur Schulungsversion!");
			} else {
				Logger.getLogger().debug(15, "NorlaniaApp.onCreate", "Norlania-Url: " + HttpConfig.getNorlaniaUrlHttps());
				Logger.getLogger().debug(15, "NorlaniaApp.onCreate", "TcpKeepAliveEnabled: " + Config.getStringWithDefault(HttpConfig.tcpKeepAliveEnabled));
				Logger.getLogger().debug(15, "NorlaniaApp.onCreate", "TcpKeepAliveHost: " + Config.getStringWithDefault(HttpConfig.tcpKeepAliveHost));
			}
			Logger.getLogger().debug(15, "NorlaniaApp.onCreate", "ZeitZwischenBuchungstransfers: " + Config.getStringWithDefault(AppSettings.bookingTransferInterval));

			// Logs the per-app heap limit in MiB as reported by ActivityManager.getMemoryClass.
			logHeapSize();

			// Services
			Context applicationContext = this.getApplicationContext();
			Services.setNetworkInfo(new MobileNetworkAdapter(applicationContext));
			Services.setAdapterClass(SocketConnection.class);

			// Runs last, so it depends on every earlier setup step completing.
			createNotificationChannel();
		} catch(SecurityException ignored) {
		}
	}

	@SuppressLint("LogNotTimber")
	@Override
	public void onLowMemory() {
		Log.w("norlania", "[onLowMemory]");
		super.onLowMemory();
	}

	@Override
	@SuppressLint("LogNotTimber")
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);

		// The interval setting is in seconds and is converted to nanoseconds to match
		// System.nanoTime.
		long loggingTime = Config.getIntValue(AppSettings.onTrimMemoryLogInterval) * 1000000000L;
		boolean logging = true;
		long now = System.nanoTime();
		if(lastTrimTime != null) {
			// A level higher than the last logged one is always logged; an equal or lower level is
			// logged only after the interval. Example: with 60 s, after level 40 was logged 10 s
			// ago, level 20 is skipped but level 60 is logged.
			if(lastTrimLevel >= level) {
				logging = now - lastTrimTime >= loggingTime;
			}
		}
		if(logging) {
			lastTrimTime = now;
			lastTrimLevel = level;
			String levelStr = "UNKNOWN";
			if(level == TRIM_MEMORY_RUNNING_MODERATE) {
				levelStr = "TRIM_MEMORY_RUNNING_MODERATE";
			} else if(level == TRIM_MEMORY_RUNNING_LOW) {
				levelStr = "TRIM_MEMORY_RUNNING_LOW";
			} else if(level == TRIM_MEMORY_RUNNING_CRITICAL) {
				levelStr = "TRIM_MEMORY_RUNNING_CRITICAL";
			} else if(level == TRIM_MEMORY_UI_HIDDEN) {
				levelStr = "TRIM_MEMORY_UI_HIDDEN";
			} else if(level == TRIM_MEMORY_BACKGROUND) {
				levelStr = "TRIM_MEMORY_BACKGROUND";
			} else if(level == TRIM_MEMORY_MODERATE) {
				levelStr = "TRIM_MEMORY_MODERATE";
			} else if(level == TRIM_MEMORY_COMPLETE) {
				levelStr = "TRIM_MEMORY_COMPLETE";
			}
			Logger.getLogger().debug(7, "NorlaniaApp.onTrimMemory", "Level: " + level + " => " + levelStr);
		}
	}

	public AudioManager getAudioManager() {
		return (AudioManager) getSystemService(AUDIO_SERVICE);
	}

	/*
	 * Hilfsmethoden
	 */

	public PowerManager getPowerManager() {
		return (PowerManager) getSystemService(POWER_SERVICE);
	}

	private void logHeapSize() {
		ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
		int memoryClass = activityManager.getMemoryClass();
		Logger.getLogger().debug(7, "NorlaniaApp.logHeapSize", String.valueOf(memoryClass) + " MiB");
	}

	/**
	 * Returns null instead of throwing when no started core exists.
	 */
	public static SessionService getCoreIfReady() {
		NorlaniaApp app = NorlaniaApp.getInstance();
		if(app.isCoreInitialized()) {
			return NorlaniaApp.getInstance().getCore();
		} else {
			return null;
		}
	}

	/*
	 * Assetzugriffe und Resourcen
	 */

	public String getConfigValue(String key, String defaultValue) {
		// Falls back to defaultValue only when getValue returns null, i.e. when no matching string
		// resource exists.
		String value = getValue(key);
		return value != null ? value : defaultValue;
	}

	public InputStream openAsset(String path, Context context) throws IOException {
		// A null context means the application's own assets are used.
		AssetManager assetManager = context != null ? context.getAssets() : getAssets();
		return assetManager.open(path);
	}

	public int getResourceId(String name, String defType, String packageName) {
		try {
			// Returns -1 if the lookup throws; a resource that is not found gives 0, not -1.
			return getResources().getIdentifier(name, defType, packageName);
		} catch(Exception ex) {
			ex.printStackTrace();
			return -1;
		}
	}

	/**
	 * The training data name their PDFs by asset path, like their photos.
	 */
	public InputStream openPdfStream(String path, Context context) throws IOException {
		return openAsset(path, context);
	}

	/**
	 * Only direct entries of the asset directory path are compared with name; an unreadable
	 * directory counts as not existing.
	 */
	public final boolean assetExists(String path, String name, Context context) {
		AssetManager assetManager = context != null ? context.getAssets() : getAssets();
		boolean exists = false;
		try {
			String[] files = assetManager.list(path);
			if(files != null) {
				exists = Arrays.asList(files).contains(name);
			}
		} catch(IOException ex) {
			// nicht lesbar => nicht vorhanden
		}
		return exists;
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("HardwareIds,MissingPermission")
	public final String getImei() {
		// Only a non-empty device id is cached. Without permission, without TelephonyManager, or
		// on Android Q and later, the stored IMEI setting is returned uncached, so the next call
		// tries again.
		if(imei == null) {
			String result = null;
			int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);

			if(permissionCheck != PackageManager.PERMISSION_GRANTED) {
				Logger.getLogger().info(8, "NorlaniaApp.imei", "Fehlende Permission: kann IMSI nicht auslesen!");
			} else {
				TelephonyManager manager = (TelephonyManager) NorlaniaApp.this.getSystemService(TELEPHONY_SERVICE);
				if(manager == null) {
					Logger.getLogger().info(8, "NorlaniaApp.imei", "TelephonyManager IS NULL!");
				} else {
					if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
						result = manager.getDeviceId();
					} else {
						// API 29
						Logger.getLogger().info(8, "NorlaniaApp.imei", "getDeviceId() not available on Android Q and up");
					}

				}
			}
			if(ValueUtils.nullIfEmpty(result) == null) {
				// Fallback auf die gespeicherte IMEI, ohne sie zu cachen
				String storedImei = Config.getStringWithDefault(AndroidDevice.imeiSetting);
				Logger.getLogger().info(7, "NorlaniaApp.imei", "TelephonyManager.getDeviceId is NULL, using " + storedImei);
				return storedImei;
			} else {
				// A freshly read id is cached, written to the IMEI setting, and the config sources
				// are refreshed so readers of that setting see it.
				imei = result;
				Config.setString(AndroidDevice.imeiSetting, imei);
				// Quellen neu laden
				Config.refreshSources();
			}
		}
		return imei;
	}

	/*
	 * Klassen
	 */

	private static final class ActivityTracker implements Application.ActivityLifecycleCallbacks {
		/**
		 * Weak reference to the most recently resumed activity, so tracking it does not keep that
		 * activity from being garbage-collected.
		 */
		private WeakReference<Activity> activityRef;
		private boolean resumed;

		Activity getActivity() {
			return activityRef != null ? activityRef.get() : null;
		}

		boolean isResumed() {
			return resumed;
		}

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		}

		@Override
		public void onActivityStarted(Activity activity) {
		}

		@Override
		public void onActivityResumed(Activity activity) {
			this.activityRef = new WeakReference<>(activity);
			this.resumed = true;
		}

		@Override
		public void onActivityPaused(Activity activity) {
			// Pausing clears only the flag; getActivity can still return the paused activity until
			// another one resumes or it is collected.
			this.resumed = false;
		}

		@Override
		public void onActivityStopped(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
		}
	}

}
