/*
 * Robolectric tests of the Account tab inside DashboardActivity: each builds a user through
 * ProfileTest's helpers, opens the tab and checks its cards, lists and stored data. Skills tests
 * drive EditSkillsProfilerActivity's WebView by hand, since Robolectric runs no page script;
 * picture tests answer the permission request and the image pick themselves; the logout test
 * checks that the preferences file is emptied. Stored data is read back through call, so an
 * assertion can cover both what the screen shows and what was saved.
 */
package com.pelrirel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.pelrirel.constants.Constants;
import com.pelrirel.screens.activity.DashboardActivity;
import com.pelrirel.screens.activity.EditSkillsProfilerActivity;
import com.pelrirel.screens.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;

public class AccountTest extends ProfileTest {
    /**
     * A category mapped to rated skills; saved through the editor, it must come back as equal JSON
     * and show on the card as "Sales, Communication".
     */
    static final String NEW_SKILLS = "{\"Business\":[{\"skill_name\":\"Sales\",\"rating\":4},{\"skill_name\":\"Communication\",\"rating\":5}]}";

    @Test
    public void profileShowsEverySectionFromTheServer() throws Exception {
        openAccount(fullUser());
        // The title card shows the first name's initial upper-cased while basicName keeps the
        // stored case.
        assertEquals("A", card(R.id.first_char_title));
        assertEquals("Ms. asha Rao", card(R.id.basicName));
        assertEquals("asha@example.com", card(R.id.basicEmail));
        // Four personal cards joined with spaces so one comparison covers them all.
        assertEquals("Female 03/05/01 9876543210 02024567890", card(R.id.personalGender) + " " + card(R.id.personalDob)
                + " " + card(R.id.personalMobile) + " " + card(R.id.personalPhone));
        // Address cards read street, state, city, country in that order.
        assertEquals("12 MG Road Maharashtra Pune India", card(R.id.addressCurrent));
        assertEquals("12 MG Road Maharashtra Pune India", card(R.id.addressPermanent));
        assertEquals("Java, SQL, Android", card(R.id.skillsList));
        assertEquals("Pune\nMumbai\nDelhi", card(R.id.locationList));
        assertEquals("Retail\nFinance\nInformation Technology\nPublic Sector", card(R.id.industryList));
        // Salaries use the unit words Utils.setSalarySpinners reads; a zero part is kept, as "0
        // thousand" shows.
        assertEquals("5 lakh 20 thousand", card(R.id.salary));
        assertEquals("3 lakh 0 thousand", card(R.id.currentSalary));
        assertEquals(2, list(R.id.underGraduateRecyclerView).getAdapter().getItemCount());
        // Spans both undergraduate rows; postGradCurrPur shows the stored boolean as the text
        // "true".
        assertEquals("COEP Physics true", rowText(R.id.underGraduateRecyclerView, 0, R.id.postGradClgName) + " "
                + rowText(R.id.underGraduateRecyclerView, 1, R.id.postGradSpecialisation) + " " + rowText(R.id.underGraduateRecyclerView, 1, R.id.postGradCurrPur));
        assertEquals("IIM Finance", rowText(R.id.postGraduateRecyclerView, 0, R.id.postGradClgName) + " " + rowText(R.id.postGraduateRecyclerView, 0, R.id.postGradSpecialisation));
        assertEquals("Acme Globex Mobile Developer", rowText(R.id.workExpRecyclerView, 0, R.id.weComponyName) + " "
                + rowText(R.id.workExpRecyclerView, 1, R.id.weComponyName) + " " + rowText(R.id.workExpRecyclerView, 1, R.id.weDesignation));
        assertEquals("asha.rao @asharao", card(R.id.skype) + " " + card(R.id.twitter));
    }

    @Test
    public void unsavedSectionsStayEmptyAndTheCurrentAddressShowsItsOwnCountry() throws Exception {
        // isPerm false fills only the current address, so the permanent card must stay empty along
        // with everything else.
        String token = onboardedUser(newPhone(), "{\"Programming\":[]}", 3);
        put(token, "user", "{\"update_field\":\"address1\",\"addr\":\"7 Park Street\",\"city\":\"Kolkata\",\"state\":\"West Bengal\",\"country\":\"India\",\"pincode\":\"700016\",\"isPerm\":false}");
        openAccount(token);
        assertEquals("7 Park Street West Bengal Kolkata India", card(R.id.addressCurrent));
        // Concatenated so any non-empty card breaks the single equality.
        assertEquals("", card(R.id.addressPermanent) + card(R.id.skillsList) + card(R.id.locationList) + card(R.id.industryList)
                + card(R.id.salary) + card(R.id.currentSalary) + card(R.id.personalGender) + card(R.id.skype));
        // Row counts are summed, so all three lists must be empty.
        assertEquals(0, list(R.id.underGraduateRecyclerView).getAdapter().getItemCount() + list(R.id.postGraduateRecyclerView).getAdapter().getItemCount()
                + list(R.id.workExpRecyclerView).getAdapter().getItemCount());
    }

    @Test
    public void editsBeforeTheProfileHasLoadedDoNothing() throws Exception {
        dashboard = Robolectric.buildActivity(DashboardActivity.class, startFromLauncher(fullUser())).setup();
        // offline, the profile does not load
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network info is what CheckConnection.isConnected reads as offline.
        shadowOf(network).setActiveNetworkInfo(null);
        dashboard.get().navigation.setSelectedItemId(R.id.navigation_account);
        // The tab is selected while offline; the wait ends once its fragment exists.
        idleUntil("the Account tab", () -> account() != null);
        // Each edit button is clicked; with no profile loaded none may start an activity.
        for (int edit : new int[]{R.id.basicInfoEdit, R.id.personalInfoEdit, R.id.addressEdit, R.id.contactEdit}) {
            click(clickable(account(), edit));
        }
        assertNull(shadowOf(dashboard.get()).getNextStartedActivity());
    }

    // ---- skills ----

    EditSkillsProfilerActivity skillsEditor(String token) throws Exception {
        openAccount(token);
        EditSkillsProfilerActivity editor = edit(R.id.skillsEdit, EditSkillsProfilerActivity.class);
        assertEquals(Constants.getPluginUrl(), page(editor).getLastLoadedUrl());
        return editor;
    }

    /**
     * Shadow of the editor's WebView, for reading what it loaded and evaluated and the client it
     * was given.
     */
    static ShadowWebView page(Activity editor) {
        return shadowOf((WebView) editor.findViewById(R.id.webView));
    }

    /**
     * Clicks Save and answers the page's output() call with the value output() returns, as the
     * WebView would (Robolectric's runs no page script).
     */
    static void saveSkills(Activity editor, String output) {
        click(editor.findViewById(R.id.output));
        // Confirms the click asked the page for output() before its callback is answered.
        assertEquals("javascript:output()", page(editor).getLastEvaluatedJavascript());
        // The value must be as evaluateJavascript delivers it: JSON text, so a string result
        // arrives quoted.
        page(editor).getLastEvaluatedJavascriptCallback().onReceiveValue(output);
    }

    @Test
    public void savedSkillsGoToTheServerTheFeedAndTheProfile() throws Exception {
        String token = onboardedUser(newPhone(), SKILLS, 3);
        EditSkillsProfilerActivity editor = skillsEditor(token);
        // The feed before saving, to compare with the one the save reloads.
        assertEquals("Android Developer", Constants.getJobModelList().getJobs().get(0).getJob_title());
        // JsonPrimitive.toString quotes and escapes NEW_SKILLS the way a JavaScript string result
        // would arrive.
        saveSkills(editor, new JsonPrimitive(NEW_SKILLS).toString());
        idleUntil("the editor to close", editor::isFinishing);
        JsonObject skills = call(token, "GET", "user-all", null).getAsJsonObject("skills");
        // Compared as parsed JSON so key order and spacing do not matter.
        assertEquals(new JsonParser().parse(NEW_SKILLS), new JsonParser().parse(skills.get("skill_json").getAsString()));
        // The saved skills change which job the feed returns first.
        assertEquals("Sales Executive", Constants.getJobModelList().getJobs().get(0).getJob_title());
        // After a pause and resume, the card must come to list the new skill names joined with ",
        // ".
        dashboard.pause().resume();
        idleUntil("the new skills", () -> card(R.id.skillsList).equals("Sales, Communication"));
    }

    @Test
    public void loadedPageIsShownTheSavedSkills() throws Exception {
        EditSkillsProfilerActivity editor = skillsEditor(onboardedUser(newPhone(), SKILLS, 3));
        WebView web = editor.findViewById(R.id.webView);
        // Robolectric's WebView loads nothing and reports progress 0: the test reports the page
        // loaded, as a WebView does, with its progress at 100.
        Object provider = ReflectionHelpers.getField(web, "mProvider");
        // WebViewProvider is the hidden interface behind WebView; the proxy answers getProgress
        // with 100 and passes every other call to the original provider.
        Class<?> type = Class.forName("android.webkit.WebViewProvider");
        ReflectionHelpers.setField(web, "mProvider", Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (proxy, method, args) -> method.getName().equals("getProgress") ? (Object) 100 : method.invoke(provider, args)));
        // Started then finished, the order a real load reports them in.
        page(editor).getWebViewClient().onPageStarted(web, Constants.getPluginUrl(), null);
        page(editor).getWebViewClient().onPageFinished(web, Constants.getPluginUrl());
        idleUntil("the show() call", () -> page(editor).getLastEvaluatedJavascript() != null);
        String script = page(editor).getLastEvaluatedJavascript();
        assertTrue(script, script.startsWith("javascript:show(") && script.endsWith(")"));
        // Strips "javascript:show(" and the closing parenthesis; the argument is a quoted JSON
        // string whose contents are the skills JSON.
        String argument = new JsonParser().parse(script.substring("javascript:show(".length(), script.length() - 1)).getAsString();
        assertEquals(new JsonParser().parse(SKILLS), new JsonParser().parse(argument));
    }

    @Test
    public void outputTheServerCannotReadKeepsTheEditorOpenWithItsMessage() throws Exception {
        String token = onboardedUser(newPhone(), SKILLS, 3);
        EditSkillsProfilerActivity editor = skillsEditor(token);
        // "null" is what evaluateJavascript hands back when the page returns nothing.
        saveSkills(editor, "null");
        // The refusal shows as a dialog while the editor stays open and the stored skills keep
        // their old value.
        assertEquals("Skills could not be read", dialogMessage("the refusal"));
        assertFalse(editor.isFinishing());
        assertEquals(new JsonParser().parse(SKILLS), new JsonParser().parse(call(token, "GET", "user-all", null)
                .getAsJsonObject("skills").get("skill_json").getAsString()));
    }

    // ---- picture ----

    /**
     * Taps the image edit and answers the storage permission request it makes.
     */
    void askForPicture(int answer) {
        click(account().findViewById(R.id.imageEdit));
        ShadowActivity.PermissionsRequest asked = shadowOf(dashboard.get()).getLastRequestedPermission();
        // Both storage permissions are asked in one request, read before write.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE + " " + Manifest.permission.WRITE_EXTERNAL_STORAGE,
                String.join(" ", asked.requestedPermissions));
        if (answer == PackageManager.PERMISSION_GRANTED) {
            // Only a grant is recorded on the application, so later permission checks agree with
            // the answer given.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        }
        // The result goes back with the request's own code and one answer per permission; idling
        // the main looper then runs what the result posts.
        dashboard.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{answer, answer});
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean showsPicture(ImageView view) {
        // Width 7 is the test bitmap's, so any other drawable does not count.
        return view != null && view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 7;
    }

    @Test
    public void pickedPictureIsUploadedAndHomeAndAccountShowIt() throws Exception {
        String token = onboardedUser(newPhone(), SKILLS, 3);
        openAccount(token);
        askForPicture(PackageManager.PERMISSION_GRANTED);
        // The grant must lead straight to an image pick from external media.
        ShadowActivity.IntentForResult pick = shadowOf(dashboard.get()).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        File picture = File.createTempFile("face", ".png");
        // A 7 by 5 PNG is written to a temp file, whose file Uri PathUtils resolves to its path
        // directly.
        Bitmap bitmap = Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFC62828);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(dashboard.get()).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Polls until the stored picture reports success; an exception from the request fails the
        // test.
        idleUntil("the upload", () -> {
            try {
                return call(token, "GET", "get-profile-pic", null).get("status").getAsString().equals("success");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        String url = call(token, "GET", "get-profile-pic", null).get("profile_image_name").getAsString();
        // The stored file's length at its URL must equal the PNG's, so the whole file was sent.
        assertEquals(picture.length(), ((HttpURLConnection) new URL(url).openConnection()).getContentLengthLong());

        // The tab is opened again so it shows the stored picture, and then Home must show it too.
        openAccount(token);
        ImageView account = account().findViewById(R.id.profileImage);
        idleUntil("the picture on the Account tab", () -> showsPicture(account));
        dashboard.get().navigation.setSelectedItemId(R.id.navigation_home);
        idleUntil("the picture on the Home tab", () -> showsPicture(account().findViewById(R.id.profileImage)));
    }

    @Test
    public void deniedPermissionOpensNoPickerAndACancelledPickUploadsNothing() throws Exception {
        String token = onboardedUser(newPhone(), SKILLS, 3);
        openAccount(token);
        askForPicture(PackageManager.PERMISSION_DENIED);
        // The last screen started is the app's settings, where the permission library sends a
        // user who denied for good; no picker follows.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(dashboard.get()).getNextStartedActivityForResult().intent.getAction());

        // A second, granted request checks that cancelling the pick shows a toast and stores no
        // picture.
        askForPicture(PackageManager.PERMISSION_GRANTED);
        ShadowActivity.IntentForResult pick = shadowOf(dashboard.get()).getNextStartedActivityForResult();
        shadowOf(dashboard.get()).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertEquals("User cancelled image selection", ShadowToast.getTextOfLatestToast());
        // "failed" is the status reported for a user with no stored picture.
        assertEquals("failed", call(token, "GET", "get-profile-pic", null).get("status").getAsString());
    }

    // ---- logout ----

    @Test
    public void logoutClearsPreferencesOpensLoginAndClosesTheDashboard() throws Exception {
        openAccount(onboardedUser(newPhone(), SKILLS, 3));
        click(account().findViewById(R.id.logout_button));
        // The dashboard must start LoginActivity and be finishing.
        assertEquals(LoginActivity.class.getName(), shadowOf(dashboard.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(dashboard.get().isFinishing());
        // Every key is gone, not only the login token.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences(Constants.SHARED_PREF_NAME, Context.MODE_PRIVATE).getAll().isEmpty());
    }
}
