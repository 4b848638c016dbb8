/*
 * Base class for tests of the Account tab. fullUser seeds a complete profile through server calls,
 * and openAccount launches the app with that token and selects the Account tab, keeping the
 * dashboard controller in a field. The card, list, row, edit and save helpers all read that field,
 * so openAccount must run before them. Edit screens are opened with edit, checked with field,
 * selected and assertSaveMode, and closed with save, which also makes the tab reload.
 */
package com.pelrirel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelrirel.screens.activity.DashboardActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;

/**
 * The Account tab of a logged-in user and the screens it opens.
 */
public abstract class ProfileTest extends AppTest {
    /**
     * Skills as categories mapping to lists of names and ratings, passed to onboardedUser.
     */
    static final String SKILLS = "{\"Programming\":[{\"skill_name\":\"Java\",\"rating\":4},{\"skill_name\":\"SQL\",\"rating\":3}],"
            + "\"Mobile\":[{\"skill_name\":\"Android\",\"rating\":5}]}";
    /**
     * Null until openAccount runs.
     */
    ActivityController<DashboardActivity> dashboard;

    /**
     * A user at step 3 with every profile section saved, through the calls the screens make: two
     * UG entries, one PG entry and two jobs.
     */
    static String fullUser() throws IOException {
        // The user starts at step 3, which StartRoutingTest shows routes to the dashboard; the
        // puts below then fill every section, and the experiences are added with post.
        String token = onboardedUser(newPhone(), SKILLS, 3);
        put(token, "user", "{\"update_field\":\"basic2\",\"comm_mobile\":\"9876543210\",\"telephone\":\"02024567890\",\"gender\":\"Female\",\"dob\":\"03/05/01\",\"disability\":\"No\"}");
        put(token, "user", "{\"update_field\":\"address1\",\"addr\":\"12 MG Road\",\"city\":\"Pune\",\"state\":\"Maharashtra\",\"country\":\"India\",\"pincode\":\"411001\",\"isPerm\":true}");
        put(token, "user", "{\"update_field\":\"social\",\"skype\":\"asha.rao\",\"twitter\":\"@asharao\"}");
        put(token, "user-preference", "{\"update_field\":\"preferred_location \",\"pref_city_1\":\"Pune\",\"pref_city_2\":\"Mumbai\",\"pref_city_3\":\"Delhi\"}");
        put(token, "user-preference", "{\"update_field\":\"preferred_industry\",\"pref_industry_1\":\"Retail\",\"pref_industry_2\":\"Finance\",\"pref_industry_3\":\"Information Technology\",\"govt_division\":\"Public Sector\"}");
        // Salaries use the "N lakh N thousand" text that the salary screens split across their
        // spinners.
        put(token, "user-preference", "{\"update_field\":\"preferred_salary\",\"pref_salary\":\"5 lakh 20 thousand\"}");
        put(token, "user-preference", "{\"update_field\":\"current_salary\",\"current_salary\":\"3 lakh 0 thousand\"}");
        put(token, "user-education", "{\"qualification\":\"UG\",\"category\":\"B.Tech\",\"specialisation\":\"Computer Science\",\"courseType\":\"Full time\",\"location\":\"Pune\",\"institute\":\"COEP\",\"year\":\"2015\"}");
        put(token, "user-education", "{\"qualification\":\"UG\",\"category\":\"B.Sc\",\"specialisation\":\"Physics\",\"courseType\":\"Part time\",\"location\":\"Mumbai\",\"institute\":\"St Xavier\",\"year\":\"2012\",\"currentlyPursuing\":true}");
        put(token, "user-education", "{\"qualification\":\"PG\",\"category\":\"MBA\",\"specialisation\":\"Finance\",\"courseType\":\"Full time\",\"location\":\"Ahmedabad\",\"institute\":\"IIM\",\"year\":\"2018\"}");
        post(token, "user-experience", "{\"work_status\":\"Previously worked\",\"company_name\":\"Acme\",\"industry\":\"Retail\",\"functional\":\"Sales\",\"location\":\"Pune\",\"designation\":\"Sales Executive\",\"start_year\":\"1/6/2015\",\"end_year\":\"1/6/2018\"}");
        post(token, "user-experience", "{\"work_status\":\"Currently working\",\"company_name\":\"Globex\",\"industry\":\"Information Technology\",\"functional\":\"Software Development\",\"location\":\"Mumbai\",\"designation\":\"Mobile Developer\",\"start_year\":\"2/6/2018\",\"end_year\":\"1/1/2024\",\"is_latest\":true}");
        return token;
    }

    /**
     * Starts the app from its launcher with the token stored, as after a login, and opens the
     * Account tab once its cards are filled.
     */
    View openAccount(String token) throws Exception {
        Intent next = startFromLauncher(token);
        // Asserting the route first makes a wrong start screen fail here rather than later on a
        // missing view.
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        dashboard = Robolectric.buildActivity(DashboardActivity.class, next).setup();
        dashboard.get().navigation.setSelectedItemId(R.id.navigation_account);
        // The tab can exist before its cards are filled from the loaded profile, so this waits for
        // both the view and a non-empty name card.
        idleUntil("the profile", () -> account() != null && !card(R.id.basicName).isEmpty());
        return account();
    }

    /**
     * The view of the dashboard's current tab.
     */
    View account() {
        return dashboard.get().getSupportFragmentManager().findFragmentById(R.id.container).getView();
    }

    String card(int id) {
        // Throws ClassCastException if the id is not a TextView.
        return ((TextView) account().findViewById(id)).getText().toString();
    }

    RecyclerView list(int id) {
        return account().findViewById(id);
    }

    View row(int list, int position) {
        RecyclerView view = list(list);
        // RecyclerView creates holders only for laid-out rows, so this waits until the holder at
        // that adapter position exists.
        idleUntil("row " + position, () -> view.findViewHolderForAdapterPosition(position) != null);
        return view.findViewHolderForAdapterPosition(position).itemView;
    }

    String rowText(int list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    /**
     * The view with the id that has a click listener: the list rows reuse the cards' ids.
     */
    static View clickable(View root, int id) {
        // Depth-first in child order: the first view with the id and a click listener wins; a
        // same-id view without a listener is skipped, but its children are still searched; null if
        // none match.
        if (root.getId() == id && root.hasOnClickListeners()) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = clickable(((ViewGroup) root).getChildAt(i), id);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Taps a view of the Account tab and opens the screen it starts.
     */
    <T extends Activity> T open(View view, Class<T> screen) throws Exception {
        click(view);
        return follow("the " + screen.getSimpleName(), dashboard.get(), screen);
    }

    <T extends Activity> T edit(int button, Class<T> screen) throws Exception {
        return open(clickable(account(), button), screen);
    }

    /**
     * Taps the screen's Save, waits for it to close and comes back to the Account tab, which
     * reloads the profile.
     */
    void save(Activity screen) {
        click(screen.findViewById(R.id.button_continue));
        // Closing follows the server's reply, so this waits for isFinishing.
        idleUntil("the screen to close", screen::isFinishing);
        // Without this pause and resume, the card would keep its old text and the wait in
        // save(screen, card, expected) would never be met.
        dashboard.pause().resume();
    }

    /**
     * Saves and waits for the card to show the text.
     */
    void save(Activity screen, int card, String expected) {
        save(screen);
        idleUntil(expected, () -> card(card).equals(expected));
    }

    static String field(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static String selected(Activity screen, int spinner) {
        // String.valueOf turns an empty selection into "null" instead of throwing.
        return String.valueOf(((Spinner) screen.findViewById(spinner)).getSelectedItem());
    }

    static void assertSaveMode(Activity screen) {
        assertEquals("Save", field(screen, R.id.button_continue));
        View skip = screen.findViewById(R.id.skip);
        // Passes only if skip is absent or GONE; a skip that is INVISIBLE fails.
        assertTrue("skip shown", skip == null || skip.getVisibility() == View.GONE);
    }
}
