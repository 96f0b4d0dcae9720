package com.obvavia.virginmobilefreefest;

import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.rules.ExternalResource;

/**
 * The app's cloud directory (the skin setting CloudDirectory) on 127.0.0.1 at a free port: OkHttp's
 * MockWebServer serving the files of the test resource folder cloud/, which is laid out as that
 * directory (README, "Cloud directory"). In its XML files the address http://127.0.0.1:8000/, where
 * the README's local server serves the same folder, becomes this server's own. A test may put other
 * answers at a path; any other path answers 404.
 * <p>
 * As a JUnit rule (@Rule) it also opens the app's database (db) before each test, as
 * AppStart.openDatabase, and closes both after it.
 */
public final class CloudServer extends ExternalResource implements Closeable {

	private static final String EXAMPLE_ADDRESS = "http://127.0.0.1:8000/";

	private final MockWebServer server = new MockWebServer();
	private final Map<String, MockResponse> answers = new ConcurrentHashMap<>();
	private final List<String> requested = Collections.synchronizedList(new ArrayList<>());
	private boolean cloudDirectory;
	/** The app's database while the rule runs. */
	public SQLiteDatabase db;

	/** A rule whose server is the app's CloudDirectory (setAsCloudDirectory) from the test's start. */
	public static CloudServer asCloudDirectory() {
		CloudServer cloud = new CloudServer();
		cloud.cloudDirectory = true;
		return cloud;
	}

	public CloudServer() {
		server.setDispatcher(new Dispatcher() {
			@Override
			public MockResponse dispatch(RecordedRequest request) {
				String path = request.getPath();
				requested.add(path);
				MockResponse answer = answers.get(path);
				return answer != null ? answer : file(path);
			}
		});
		try {
			server.start(InetAddress.getByName("127.0.0.1"), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Override
	protected void before() {
		db = AppStart.openDatabase();
		if (cloudDirectory)
			setAsCloudDirectory(db);
	}

	@Override
	protected void after() {
		db.close();
		try {
			close();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The directory's address, ending in '/', as CloudDirectory needs it. */
	public String directory() {
		return "http://127.0.0.1:" + server.getPort() + "/";
	}

	/** Answers requests for the path (e.g. "/Feeds/weather.xml") with the answer from now on. */
	public void answer(String path, MockResponse answer) {
		answers.put(path, answer);
	}

	/** The paths requested so far, in order. */
	public List<String> requested() {
		synchronized (requested) {
			return new ArrayList<>(requested);
		}
	}

	/** Points the skin setting CloudDirectory at this server in the database, before the start. */
	public void setAsCloudDirectory(SQLiteDatabase db) {
		db.execSQL("UPDATE Settings SET Value = ? WHERE Name = 'CloudDirectory'", new Object[] { directory() });
	}

	/** Stops the server once the app's AsyncTasks that may still ask it something have finished. */
	@Override
	public void close() throws IOException {
		try {
			AppStart.finishBackgroundWork();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		server.shutdown();
	}

	private MockResponse file(String path) {
		try (InputStream in = CloudServer.class.getResourceAsStream("/cloud" + path)) {
			if (in == null || path.contains(".."))
				return new MockResponse().setResponseCode(404);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			in.transferTo(bytes);
			if (path.endsWith(".xml"))
				return new MockResponse().setBody(new String(bytes.toByteArray(), StandardCharsets.UTF_8)
						.replace(EXAMPLE_ADDRESS, directory()));
			return new MockResponse().setBody(new Buffer().write(bytes.toByteArray()));
		} catch (IOException e) {
			return new MockResponse().setResponseCode(500);
		}
	}
}
