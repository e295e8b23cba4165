package com.raltedor.dialer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.raltedor.dialer.ckslib.CksNativeLibrary;
import com.raltedor.dialer.e.PlaybackThread;
import com.raltedor.dialer.e.RecordThread;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;

/**
 * Starts the app as Main would once AppVerifier let it (the service, then Main from the launcher
 * intent), on the engine stand-in, with a microphone that hears a 1 kHz tone in real time. The
 * engine's calls are read from the stand-in's log.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
	private static final File engineLog = new File(System.getenv("CKS_ENGINE_LOG"));
	private long logStart;
	protected ServiceController<CksTabService> service;

	@Before
	public final void startHarness() {
		logStart = engineLog.length();
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			private int phase;

			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				for (int i = 0; i < size; i++, phase++)
					data[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 1000 * phase / 8000.0));
				try {
					Thread.sleep(size / 8);
				} catch (InterruptedException e) {
				}
				return size;
			}
		});
	}

	@After
	public final void stopHarness() throws InterruptedException {
		CallController.clearCallData();
		if (service != null)
			service.destroy();
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread instanceof PlaybackThread || thread instanceof RecordThread)
				thread.join(5000);
		CksNativeLibrary.rtpQueue.clear();
	}

	protected static void saveAccount() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(DialerPrefs.usernameKey, "4711").putString(DialerPrefs.passwordKey, "secret")
				.putString(DialerPrefs.phoneNoKey, "5550100").putBoolean(DialerPrefs.profileSavedKey, true).commit();
	}

	protected final void startService() {
		service = Robolectric.buildService(CksTabService.class).create();
	}

	protected static Main launchMain() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), Main.class);
		return Robolectric.buildActivity(Main.class, launcher).setup().get();
	}

	/** Signs in with a saved account and shows the Dialer once its states arrived. */
	protected final Main signedIn() {
		saveAccount();
		startService();
		Main main = launchMain();
		idle(2000);
		return main;
	}

	protected static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			idle(20);
			Thread.sleep(20);
		}
	}

	/** The engine calls since the test began, one a line. */
	protected final List<String> engineCalls() {
		return engineCalls("");
	}

	/** The engine calls since the test began that start with prefix. */
	protected final List<String> engineCalls(String prefix) {
		List<String> lines = new ArrayList<String>();
		try (RandomAccessFile file = new RandomAccessFile(engineLog, "r")) {
			file.seek(logStart);
			for (String line; (line = file.readLine()) != null;)
				if (line.startsWith("ckslibrary: " + prefix))
					lines.add(line.replace("ckslibrary: ", ""));
		} catch (Exception e) {
		}
		return lines;
	}

	/** How often the last 800 samples (100 ms) change sign: about 200 for a 1 kHz tone. */
	protected static int zeroCrossings(List<Short> samples) {
		int crossings = 0;
		for (int i = samples.size() - 799; i < samples.size(); i++)
			if ((samples.get(i - 1) < 0) != (samples.get(i) < 0))
				crossings++;
		return crossings;
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Clicks the button labelled label inside the given view. */
	protected static void press(View root, String label) {
		if (root instanceof Button && ((Button) root).getText().toString().equals(label)) {
			root.performClick();
		} else if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				press(((ViewGroup) root).getChildAt(i), label);
		}
	}
}
