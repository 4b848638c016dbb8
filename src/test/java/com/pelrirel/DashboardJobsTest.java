/*
 * Middle layer between AppTest and the dashboard tests. It makes a step-3 user, then opens
 * DashboardActivity through the launcher routing while keeping its ActivityController, so tests
 * can send it through pause and resume. It reads screens for tests: view texts, the fragment in
 * the container for a tab, laid-out RecyclerView rows and drawable resource ids. Uploads go as
 * hand-built multipart POSTs with the stored token, and summary fetches user-summ. phone and token
 * are set by dashboard or a subclass before open, and uploads and summary use them.
 */
package com.pelrirel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelrirel.adapters.ResumeListAdapter;
import com.pelrirel.screens.activity.DashboardActivity;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import javax.imageio.ImageIO;

/**
 * What the dashboard and job tests share: a logged-in user at step 3 started through the app's own
 * start chain, uploads made as the app's upload screens make them, and reading the screens.
 */
public abstract class DashboardJobsTest extends AppTest {
    /** Java 4 and SQL 3: the feed holds the Android, Java Backend, Data Analyst and Full Stack jobs. */
    static final String JAVA_SKILLS = StartRoutingTest.JAVA_SKILLS;

    /**
     * Per test, and token must be set before open, the uploads or summary run.
     */
    protected String phone;
    protected String token;
    /** The dashboard's lifecycle, to cover it with another screen and come back to it. */
    protected ActivityController<DashboardActivity> dashboardScreen;

    @Before
    public void noResumeChosen() {
        // the choice is kept in a static field; each test starts with none, as a new process does
        ResumeListAdapter.resumeId = "";
    }

    /** A new user with the skills, at step 3, started from the launcher with the token stored. */
    protected DashboardActivity dashboard(String skills) throws Exception {
        phone = newPhone();
        token = onboardedUser(phone, skills, 3);
        return open();
    }

    /** Starts the app from its launcher with the token stored, as startWithToken does. */
    protected DashboardActivity open() throws Exception {
        Intent next = startFromLauncher(token);
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        // Built here instead of through launch, so the controller is kept for backToDashboard.
        dashboardScreen = Robolectric.buildActivity(DashboardActivity.class, next).setup();
        return dashboardScreen.get();
    }

    /** As when the screen opened from the dashboard is closed and the dashboard shows again. */
    protected void backToDashboard() {
        // The lifecycle calls Android makes when a screen on top closes, so the dashboard can
        // reload in onRestart and onResume. The idle runs posted work, but replies on other
        // threads may still be pending.
        dashboardScreen.pause().stop().restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(android.app.Activity screen, int id) {
        // Searches the decor view, so views inside the fragments are found too.
        return text(screen.getWindow().getDecorView(), id);
    }

    protected static Fragment shown(DashboardActivity dashboard) {
        return dashboard.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    protected static Fragment tab(DashboardActivity dashboard, int item) {
        // Selecting the item starts the fragment change, which completes only as the looper runs.
        dashboard.navigation.setSelectedItemId(item);
        return showing(dashboard, item);
    }

    /** The fragment shown once the tab is selected. */
    protected static Fragment showing(DashboardActivity dashboard, int item) {
        // Waits for a fragment in the container, its view to be created and the selected item to
        // match, so the previous tab's fragment is not returned.
        idleUntil("the tab's fragment", () -> shown(dashboard) != null && shown(dashboard).getView() != null
                && dashboard.navigation.getSelectedItemId() == item);
        return shown(dashboard);
    }

    /** The row at the position, laid out as on a screen. */
    protected static View row(RecyclerView list, int position) {
        // RecyclerView makes view holders only during layout. A 1080 by 4000 frame lays out the
        // first rows, so a position below that frame finds no holder and fails the assert.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    protected static int rows(RecyclerView list) {
        // A list with no adapter counts as empty.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    protected static int drawable(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** Uploads a resume file with the title, as the upload screen does. */
    protected void uploadResume(String title) throws IOException {
        // The content is a short PDF header. The title and upload origin go as text parts before
        // the file.
        multipart("upload-resume", "resume", "cv.pdf", "application/pdf", "%PDF-1.4 cv".getBytes(StandardCharsets.UTF_8),
                "resume_title", title, "uploaded_from", "mobile");
    }

    protected void uploadPicture() throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8 by 8 image, all black by default, encoded as a real PNG.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        multipart("upload-profile-pic", "image", "me.png", "image/png", png.toByteArray());
    }

    private JsonObject multipart(String name, String field, String fileName, String type, byte[] content, String... texts) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.baseUrl() + name).openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Authorization", " Bearer " + token);
        // Each part below opens with --part and the body ends with --part--, matching the boundary
        // declared here.
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=part");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            // texts is read as name and value pairs, and an odd count throws
            // ArrayIndexOutOfBoundsException.
            for (int i = 0; i < texts.length; i += 2) {
                out.write(("--part\r\nContent-Disposition: form-data; name=\"" + texts[i] + "\"\r\n\r\n" + texts[i + 1] + "\r\n")
                        .getBytes(StandardCharsets.UTF_8));
            }
            out.write(("--part\r\nContent-Disposition: form-data; name=\"" + field + "\"; filename=\"" + fileName
                    + "\"\r\nContent-Type: " + type + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            // The file bytes are written raw, with no transfer encoding.
            out.write(content);
            out.write("\r\n--part--\r\n".getBytes(StandardCharsets.UTF_8));
        }
        // Unlike call, only the input stream is read, so a reply of 400 or above throws
        // IOException.
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            return new JsonParser().parse(in.useDelimiter("\\A").next()).getAsJsonObject();
        }
    }

    protected JsonObject summary() throws IOException {
        // A GET with no body, so no Content-Type is sent.
        return call(token, "GET", "user-summ", null);
    }
}
