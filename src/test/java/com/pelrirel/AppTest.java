/*
 * Base for the app's Robolectric tests. Before each test it starts one Backend in this JVM and
 * points the app's URL constants and ApiClient's cached clients at it, so every call the app makes
 * reaches that server. Replies come back on other threads, so the helpers poll: idleUntil advances
 * the main looper in 10 ms steps until a condition holds or 15 s pass, and nextStarted, follow,
 * latestDialog and choose are built on it. register, call, post, put and onboardedUser send HTTP
 * requests straight to the backend to build users. startFromLauncher stores a token and runs the
 * launcher screen to see where the start routing goes.
 */
package com.pelrirel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelrirel.constants.Constants;
import com.pelrirel.network.ApiClient;
import com.pelrirel.utils.SharedPrefUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Random;
import java.util.Scanner;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stub.backend.Backend;

/**
 * Runs the app against the backend stand-in, started once in this JVM on a free loopback port, and
 * drives its main looper until the replies have arrived.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Static, so it is kept for every later test class in the same JVM once the first test starts
     * it.
     */
    protected static Backend backend;
    /**
     * Unseeded, so the phone numbers differ from run to run.
     */
    private static final Random RANDOM = new Random();

    @Before
    public void pointAppAtBackend() throws Exception {
        // Port 0 lets the system pick a free port, and the null check means the start runs once
        // per JVM.
        if (backend == null) {
            backend = Backend.start(0);
        }
        // Set again before every test, so a base URL that an earlier test set through pointAppAt
        // is replaced by the backend's own.
        Constants.setPluginUrl(backend.pluginUrl());
        Constants.PLACES_URL = backend.placesUrl();
        pointAppAt(backend.baseUrl());
    }

    /**
     * Points the app's REST calls at the base URL. ApiClient keeps its clients, and the
     * application, in static fields; each test runs on a fresh application, so it starts without
     * them.
     */
    protected static void pointAppAt(String baseUrl) throws ReflectiveOperationException {
        Constants.setBaseUrl(baseUrl);
        // The field names must match ApiClient's declared fields, or getDeclaredField throws
        // NoSuchFieldException and every test fails in setup. Nulling both makes ApiClient build
        // fresh clients on next use, with the base URL set just above.
        for (String name : new String[]{"instance", "mapInstance"}) {
            Field field = ApiClient.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /**
     * A loopback server that answers every request with a reply whose body is cut short, as when
     * the connection drops during a download, and returns its base URL.
     */
    protected static String cutShortServer() throws IOException {
        // Backlog of 50 and bound to loopback only. The socket is never closed, and the thread
        // ends only when an accept or read fails.
        ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread answering = new Thread(() -> {
            while (true) {
                try (Socket socket = server.accept()) {
                    InputStream in = socket.getInputStream();
                    // The request is read whole, head and body, before the reply.
                    StringBuilder head = new StringBuilder();
                    // c starts at 0 so the body loop can run. It becomes -1 when the client closes
                    // early, which stops both reading loops.
                    int c = 0;
                    while (!head.toString().endsWith("\r\n\r\n") && (c = in.read()) != -1) head.append((char) c);
                    // The header name is matched case-insensitively. A request without
                    // Content-Length is taken to have no body, so left is 0.
                    Matcher length = Pattern.compile("(?i)content-length: (\\d+)").matcher(head);
                    int left = length.find() ? Integer.parseInt(length.group(1)) : 0;
                    while (left-- > 0 && c != -1) c = in.read();
                    // The head promises 1000 bytes but only the start of a JSON object follows.
                    // The try closes the socket right after, so the client reads a truncated body.
                    socket.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\n"
                            + "Content-Length: 1000\r\n\r\n{\"status\":").getBytes(StandardCharsets.UTF_8));
                } catch (IOException e) {
                    // Any I/O failure, including a failed accept, ends the loop, and after that
                    // the server answers nothing.
                    return;
                }
            }
        });
        // Daemon, so the endless accept loop does not keep the JVM alive after the tests.
        answering.setDaemon(true);
        answering.start();
        // Ends in /api/ so it can be passed to pointAppAt in place of backend.baseUrl().
        return "http://127.0.0.1:" + server.getLocalPort() + "/api/";
    }

    /**
     * Lets the replies to calls still on their way arrive before the next test, whose main looper
     * would otherwise run them.
     */
    @After
    public void letRepliesArrive() {
        // The condition depends only on time, so this always idles about 300 ms of real time and
        // never fails.
        long end = System.currentTimeMillis() + 300;
        idleUntil("the last replies", () -> System.currentTimeMillis() > end);
    }

    /**
     * Runs the main looper, its clock going with real time, until done holds: replies from the
     * stand-in arrive on other threads.
     */
    protected static void idleUntil(String what, BooleanSupplier done) {
        // The 15 s deadline is in real time, not looper time.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Each pass moves the looper clock 10 ms and runs what is due. The 10 ms real sleep
            // below gives other threads time to post their replies, so the two clocks advance
            // roughly together.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (done.getAsBoolean()) return;
            // Checked after the condition, so a condition that holds at the deadline still passes.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure instead of a silent stop.
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The next screen the activity started, once it has started one.
     */
    protected static Intent nextStarted(String what, Activity from) {
        // A one-element array lets the lambda pass its result out, because a captured local must
        // be effectively final.
        Intent[] next = new Intent[1];
        // Robolectric's getNextStartedActivity removes the intent it returns, so each call
        // consumes one started screen.
        idleUntil(what, () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Creates, starts and resumes the screen the intent names, as Android does for a started one.
     */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T launch(Intent intent) throws ClassNotFoundException {
        // Needs an explicit component in the intent. The class name decides which activity type is
        // built.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        // setup takes the screen through create, start, post-create, resume and visible.
        return controller.setup().get();
    }

    /**
     * On a mismatch, the failure message names the screen that actually opened.
     */
    protected static <T extends Activity> T follow(String what, Activity from, Class<T> expected) throws ClassNotFoundException {
        Intent next = nextStarted(what, from);
        assertTrue(what + ": opened " + next.getComponent().getClassName(),
                next.getComponent().getClassName().equals(expected.getName()));
        return launch(next);
    }

    protected static Dialog latestDialog(String what) {
        // ShadowDialog keeps the last dialog created even after it closes, so isShowing is checked
        // as well, to skip one already dismissed.
        idleUntil(what, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The message of the alert dialog that BaseActivity shows.
     */
    protected static String dialogMessage(String what) {
        // text_msg is looked up in the dialog, so a null result means some other kind of dialog is
        // showing.
        TextView message = latestDialog(what).findViewById(R.id.text_msg);
        assertNotNull(what + ": not an alert dialog", message);
        return message.getText().toString();
    }

    protected static void click(View view) {
        // performClick returns false when the view has no click listener, so the assert catches
        // clicks that do nothing. The idle runs work the click posted, but not replies still on
        // other threads.
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets the text directly, with no focus change or key events.
     */
    protected static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /**
     * Selects the spinner item whose text is item, with the screen's list replies settled before
     * and after, as a user waits for the progress to go.
     */
    protected static void choose(Activity screen, int id, String item) {
        Spinner spinner = screen.findViewById(id);
        // Waiting first keeps a late list reply from replacing the adapter and dropping the
        // selection.
        settle(screen, spinner, item);
        spinner.setSelection(position(spinner, item));
        // Compared by text, so the wait ends only once the chosen item is the one selected.
        idleUntil("the selection", () -> item.equals(String.valueOf(spinner.getSelectedItem())));
        // Settles again for the list replies that the selection itself set off.
        settle(screen, spinner, item);
    }

    /**
     * Runs until the spinner lists the item, with the screen's progress hidden and the spinner's
     * list unchanged for 300 ms.
     */
    private static void settle(Activity screen, Spinner spinner, String item) {
        // Mutable one-element arrays carry state between polls. Since list starts null, the first
        // adapter seen restarts the count.
        Object[] list = {null};
        long[] since = {0};
        idleUntil(item + " in the list", () -> {
            // Compares adapter references, so a newly set adapter counts as a change but items
            // changed inside the same adapter do not. A visible progress view also restarts the
            // count. For example, an adapter set at 0 ms and replaced at 200 ms ends the wait
            // after 500 ms.
            if (spinner.getAdapter() != list[0] || screen.findViewById(R.id.progress).getVisibility() == View.VISIBLE) {
                list[0] = spinner.getAdapter();
                since[0] = System.currentTimeMillis();
            }
            return System.currentTimeMillis() - since[0] > 300 && position(spinner, item) >= 0;
        });
    }

    private static int position(Spinner spinner, String item) {
        // A null adapter counts as not listed. Items are compared through String.valueOf.
        for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
            if (item.equals(String.valueOf(spinner.getAdapter().getItem(i)))) return i;
        }
        return -1;
    }

    /**
     * Ten random digits, a phone number as typed after the +91.
     */
    protected static String newPhone() {
        // nextInt is zero-padded to nine digits after the 9. For example, 12345 gives 9000012345,
        // so the result is always ten digits.
        return "9" + String.format("%09d", RANDOM.nextInt(1_000_000_000));
    }

    // ---- calls to the stand-in that set up a user the way the app's screens would ----

    /**
     * Registers the phone through sign-up and OTP and returns its token.
     */
    protected static String register(String phone) throws IOException {
        // The sign-up reply is ignored. The call is made so the backend issues the OTP that
        // lastOtp reads below.
        post(null, "signUp", "phone_number=" + URLEncoder.encode("+91" + phone, "UTF-8"));
        JsonObject reply = post(null, "otp_verify_register", "mobile=" + URLEncoder.encode("+91" + phone, "UTF-8")
                + "&otp=" + backend.lastOtp("+91" + phone));
        // Walks data.token.original.access_token and throws if any level is missing, as in a
        // failed registration.
        return reply.getAsJsonObject("data").getAsJsonObject("token").getAsJsonObject("original").get("access_token").getAsString();
    }

    /**
     * Sends a call to the stand-in; a body starting with "{" goes as JSON, else as a form.
     */
    protected static JsonObject call(String token, String method, String name, String body) throws IOException {
        // name is appended to the base URL as it is, so it takes no leading slash.
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.baseUrl() + name).openConnection();
        connection.setRequestMethod(method);
        // With a null token no Authorization header is sent, as for calls made before login.
        if (token != null) connection.setRequestProperty("Authorization", " Bearer " + token);
        if (body != null) {
            connection.setDoOutput(true);
            // Only the first character decides the type. For example, {"step":3} goes as JSON,
            // while otp=1234 goes as a form.
            connection.setRequestProperty("Content-Type", body.startsWith("{") ? "application/json" : "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Replies with status 400 or above are read from the error stream, so a refused call
        // returns its JSON body instead of throwing.
        try (Scanner in = new Scanner(connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream(), "UTF-8")) {
            // The \A delimiter makes the whole stream one token. An empty body makes next() throw
            // NoSuchElementException.
            return new JsonParser().parse(in.useDelimiter("\\A").next()).getAsJsonObject();
        }
    }

    protected static JsonObject post(String token, String name, String body) throws IOException {
        return call(token, "POST", name, body);
    }

    protected static JsonObject put(String token, String name, String body) throws IOException {
        return call(token, "PUT", name, body);
    }

    /**
     * Registers a user who rated the given skills and gave a name and email, and stands at the step;
     * the same calls the onboarding screens make. Returns the token.
     */
    protected static String onboardedUser(String phone, String skillJson, int step) throws IOException {
        String token = register(phone);
        JsonObject skills = new JsonObject();
        skills.addProperty("update_field", "skillJson");
        skills.addProperty("skill_json", skillJson);
        skills.addProperty("ob", true);
        put(token, "user", skills.toString());
        put(token, "user", "{\"update_field\":\"basic1\",\"title\":\"Ms.\",\"first_name\":\"asha\",\"last_name\":\"Rao\",\"email\":\"asha@example.com\"}");
        put(token, "user", "{\"update_field\":\"step\",\"step\":" + step + "}");
        return token;
    }

    /**
     * Starts the app from its launcher with the token stored, as after an earlier login, and
     * returns the screen the start routing opens.
     */
    protected static <T extends Activity> T startWithToken(String token, Class<T> expected) throws ClassNotFoundException {
        Intent next = startFromLauncher(token);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return launch(next);
    }

    /**
     * The screen the start routing opens for the stored token, not yet created. Screens started
     * earlier in the test and not followed are dropped, as a new start of the app leaves them.
     */
    protected static Intent startFromLauncher(String token) throws ClassNotFoundException {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        SharedPrefUtils.getInstance(RuntimeEnvironment.getApplication()).putString(Constants.SHARED_PREF_USER_TOKEN, token);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.pelrirel");
        return nextStarted("the screen after the splash", launch(launch));
    }
}
