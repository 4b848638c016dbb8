/*
 * Checks the account screen's undergraduate, postgraduate and work experience sections end to end.
 * Records are added through their edit screens, reopened from their list rows with the stored
 * values restored, edited in place, and deleted after a confirmation dialog. Every change is
 * cross-checked against the user's full record fetched from the server with saved and savedEntry,
 * so the list on screen and the stored data must agree. Further tests cover form refusals, a
 * delete answered no, a tap on a row whose list has just changed, and two deletes confirmed before
 * either reply is handled.
 */
package com.pelrirel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelrirel.screens.activity.UserProfileCurrentEmpActivity;
import com.pelrirel.screens.activity.UserProfilePGActivity;
import com.pelrirel.screens.activity.UserProfileUGActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

public class EducationWorkTest extends ProfileTest {

    /**
     * Fetches the whole user record with a GET to user-all and returns the named array, such as
     * under_grad, post_grad or work_experience; it reads the server directly, apart from anything
     * a screen shows.
     */
    static JsonArray saved(String token, String section) throws IOException {
        return call(token, "GET", "user-all", null).getAsJsonArray(section);
    }

    /**
     * Returns the entry at index i of that section as an object, for example the first post_grad
     * entry so its id can be read.
     */
    static JsonObject savedEntry(String token, String section, int i) throws IOException {
        return saved(token, section).get(i).getAsJsonObject();
    }

    /**
     * Taps the row's delete and confirms it.
     */
    void delete(int list, int position) {
        click(row(list, position).findViewById(R.id.deleteEducation));
        assertEquals("Are you sure you want to delete this record", dialogMessage("the confirmation"));
        click(latestDialog("the confirmation").findViewById(R.id.text_yes));
        // The wait ends only when the list is empty, so this helper suits a list holding a single
        // row; with two rows one delete would leave the count at one.
        idleUntil("the row to go", () -> list(list).getAdapter().getItemCount() == 0);
        // The toast is read only after the row has gone, so it is the one shown for the delete
        // reply.
        assertEquals("Deleted succesfully", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Waits for the education screen's lists to load with the saved category and specialisation
     * selected.
     */
    static void awaitSelected(Activity screen, String categoryAndSpecialisation) {
        // The two selections are joined with a space, so B.Tech and Computer Science must read
        // B.Tech Computer Science.
        idleUntil(categoryAndSpecialisation, () -> categoryAndSpecialisation.equals(selected(screen, R.id.categorySpinner)
                + " " + selected(screen, R.id.categoryAboveSpinner)));
    }

    /**
     * Taps the row's delete and confirms it, leaving the reply to arrive later.
     */
    static void confirmDelete(View row) {
        // Calls performClick directly and returns without waiting on anything, which lets a caller
        // confirm a second delete before the first reply is handled.
        row.findViewById(R.id.deleteEducation).performClick();
        // The latest dialog is taken, so it must be the confirmation this click just opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.text_yes).performClick();
    }

    @Test
    public void educationIsAddedEditedAndDeleted() throws Exception {
        String token = onboardedUser(newPhone(), SKILLS, 3);
        openAccount(token);
        UserProfileUGActivity ug = edit(R.id.ugEdit, UserProfileUGActivity.class);
        assertSaveMode(ug);
        choose(ug, R.id.categorySpinner, "B.Tech");
        choose(ug, R.id.categoryAboveSpinner, "Computer Science");
        type(ug, R.id.clgName, "COEP");
        type(ug, R.id.clgLocSpinner, "Pune");
        type(ug, R.id.completionYear, "2015");
        save(ug);
        idleUntil("the UG row", () -> list(R.id.underGraduateRecyclerView).getAdapter().getItemCount() == 1);
        assertEquals("COEP", rowText(R.id.underGraduateRecyclerView, 0, R.id.postGradClgName));
        // Opening the saved row reopens the UG screen, which must restore both spinner selections
        // from the stored record.
        awaitSelected(open(row(R.id.underGraduateRecyclerView, 0), UserProfileUGActivity.class), "B.Tech Computer Science");

        UserProfilePGActivity pg = edit(R.id.pgEdit, UserProfilePGActivity.class);
        assertSaveMode(pg);
        choose(pg, R.id.categorySpinner, "MBA");
        choose(pg, R.id.categoryAboveSpinner, "Finance");
        choose(pg, R.id.courseTypeSpinner, "Part time");
        type(pg, R.id.univClgSpinner, "IIM");
        type(pg, R.id.clgLoc, "Ahmedabad");
        type(pg, R.id.completionYear, "2018");
        save(pg);
        idleUntil("the PG row", () -> list(R.id.postGraduateRecyclerView).getAdapter().getItemCount() == 1);
        assertEquals("Finance", rowText(R.id.postGraduateRecyclerView, 0, R.id.postGradSpecialisation));

        // The id is kept before editing so the checks below can prove the edit rewrote this record
        // rather than adding another.
        String pgId = savedEntry(token, "post_grad", 0).get("id").getAsString();
        pg = open(row(R.id.postGraduateRecyclerView, 0), UserProfilePGActivity.class);
        assertSaveMode(pg);
        awaitSelected(pg, "MBA Finance");
        // The reopened form must show every stored value: institute, location, year and course
        // type.
        assertEquals("IIM Ahmedabad 2018 Part time", field(pg, R.id.univClgSpinner) + " " + field(pg, R.id.clgLoc) + " "
                + field(pg, R.id.completionYear) + " " + selected(pg, R.id.courseTypeSpinner));
        type(pg, R.id.univClgSpinner, "IIM A");
        choose(pg, R.id.categorySpinner, "MBA");
        choose(pg, R.id.categoryAboveSpinner, "Marketing");
        save(pg);
        idleUntil("the edited row", () -> rowText(R.id.postGraduateRecyclerView, 0, R.id.postGradClgName).equals("IIM A"));
        // Still one entry, with the same id and the new specialisation, so the save updated the
        // record in place.
        assertEquals(1, saved(token, "post_grad").size());
        assertEquals(pgId + " Marketing", savedEntry(token, "post_grad", 0).get("id").getAsString() + " "
                + savedEntry(token, "post_grad", 0).get("specialisation").getAsString());

        // Deleting the UG row must leave the PG section untouched on the server.
        delete(R.id.underGraduateRecyclerView, 0);
        assertEquals(0, saved(token, "under_grad").size());
        assertEquals(1, saved(token, "post_grad").size());
    }

    @Test
    public void workExperienceIsAddedEditedAndDeleted() throws Exception {
        String token = onboardedUser(newPhone(), SKILLS, 3);
        openAccount(token);
        UserProfileCurrentEmpActivity job = edit(R.id.workExpAdd, UserProfileCurrentEmpActivity.class);
        assertSaveMode(job);
        choose(job, R.id.workStatuSpinner, "Currently working");
        type(job, R.id.componyName, "Acme");
        choose(job, R.id.chooseIndusSpinner, "Information Technology");
        choose(job, R.id.functionalAreaSpinner, "Software Development");
        choose(job, R.id.designationSpinner, "Mobile Developer");
        type(job, R.id.componyLocation, "Pune");
        type(job, R.id.from, "1/6/2016");
        type(job, R.id.to, "1/6/2020");
        save(job);
        idleUntil("the job row", () -> list(R.id.workExpRecyclerView).getAdapter().getItemCount() == 1);
        assertEquals("Mobile Developer", rowText(R.id.workExpRecyclerView, 0, R.id.weDesignation));

        // As for education, the id is noted before editing to check that the update keeps it.
        String id = savedEntry(token, "work_experience", 0).get("id").getAsString();
        job = open(row(R.id.workExpRecyclerView, 0), UserProfileCurrentEmpActivity.class);
        assertSaveMode(job);
        assertEquals("Acme Pune 1/6/2016 1/6/2020", field(job, R.id.componyName) + " " + field(job, R.id.componyLocation) + " "
                + field(job, R.id.from) + " " + field(job, R.id.to));
        type(job, R.id.componyName, "Acme Labs");
        choose(job, R.id.workStatuSpinner, "Previously worked");
        choose(job, R.id.chooseIndusSpinner, "Retail");
        choose(job, R.id.functionalAreaSpinner, "Sales");
        choose(job, R.id.designationSpinner, "Sales Executive");
        save(job);
        idleUntil("the edited row", () -> rowText(R.id.workExpRecyclerView, 0, R.id.weComponyName).equals("Acme Labs"));
        // The stored record keeps its id while industry and designation take the new values.
        assertEquals(id + " Retail Sales Executive", savedEntry(token, "work_experience", 0).get("id").getAsString() + " "
                + savedEntry(token, "work_experience", 0).get("industry").getAsString() + " " + savedEntry(token, "work_experience", 0).get("designation").getAsString());

        delete(R.id.workExpRecyclerView, 0);
        assertEquals(0, saved(token, "work_experience").size());
    }

    @Test
    public void rowsActOnTheirOwnRecordsWhileTheListChanges() throws Exception {
        // fullUser is expected to hold two work experience entries and one postgraduate entry;
        // this PUT adds a second postgraduate one, so both lists below start with two rows.
        String token = fullUser();
        put(token, "user-education", "{\"qualification\":\"PG\",\"category\":\"M.Sc\",\"specialisation\":\"Physics\",\"courseType\":\"Full time\",\"location\":\"Pune\",\"institute\":\"IISER\",\"year\":\"2014\"}");
        openAccount(token);
        // The row view is taken before notifyDataSetChanged and tapped before the change is laid
        // out; that tap must be ignored rather than open a screen for a position that may no
        // longer match.
        View firstJob = row(R.id.workExpRecyclerView, 0);
        list(R.id.workExpRecyclerView).getAdapter().notifyDataSetChanged();
        firstJob.performClick();
        assertNull("a row tapped before the change was laid out opened a screen", shadowOf(dashboard.get()).getNextStartedActivity());

        // both deletes confirmed before the first reply has been handled
        for (int list : new int[]{R.id.postGraduateRecyclerView, R.id.workExpRecyclerView}) {
            // Both row views are captured while the list still shows two rows, so the second tap
            // lands on the view bound to the second record even after the first is gone.
            View first = row(list, 0), second = row(list, 1);
            String section = list == R.id.workExpRecyclerView ? "work_experience" : "post_grad";
            // The toast count before the deletes is the baseline for waiting on both replies.
            int toasts = ShadowToast.shownToastCount();
            confirmDelete(first);
            // the server has answered the first; its reply waits for the main looper
            for (long end = System.currentTimeMillis() + 15000; saved(token, section).size() == 2; Thread.sleep(10)) {
                // Polls the server every 10 ms for up to 15 seconds without idling the main
                // looper, so the first reply is still unhandled when the second delete is
                // confirmed.
                assertTrue("the first delete reached no server", System.currentTimeMillis() < end);
            }
            confirmDelete(second);
            idleUntil("both replies", () -> ShadowToast.shownToastCount() == toasts + 2);
            // Empty on both the list and the server shows that each row deleted the record it was
            // bound to, even though the list shrank between the two confirmations.
            assertEquals(0, list(list).getAdapter().getItemCount());
            assertEquals(0, saved(token, section).size());
        }
    }

    @Test
    public void educationChecksRefusalsAndAnUnconfirmedDeleteKeepEverything() throws Exception {
        String token = fullUser();
        openAccount(token);
        UserProfileUGActivity ug = edit(R.id.ugEdit, UserProfileUGActivity.class);
        type(ug, R.id.clgName, "VJTI");
        type(ug, R.id.clgLocSpinner, "Mumbai");
        type(ug, R.id.completionYear, "2016");
        // With Choose left in the category spinner, the form is refused with a toast.
        choose(ug, R.id.categorySpinner, "Choose");
        click(ug.findViewById(R.id.button_continue));
        assertEquals("Please select all field", ShadowToast.getTextOfLatestToast());
        choose(ug, R.id.categorySpinner, "BA");
        choose(ug, R.id.categoryAboveSpinner, "History");
        // A two-digit year is refused in a dialog rather than a toast, and the screen stays open.
        type(ug, R.id.completionYear, "16");
        click(ug.findViewById(R.id.button_continue));
        assertEquals("Please enter the year as four digits", dialogMessage("the refusal"));
        assertFalse(ug.isFinishing());

        // This delete is answered no on the account screen, so the list and both sections on the
        // server keep their counts.
        click(row(R.id.postGraduateRecyclerView, 0).findViewById(R.id.deleteEducation));
        click(latestDialog("the confirmation").findViewById(R.id.text_no));
        assertEquals(1, list(R.id.postGraduateRecyclerView).getAdapter().getItemCount());
        assertEquals(2, saved(token, "under_grad").size());
        assertEquals(1, saved(token, "post_grad").size());
    }

    @Test
    public void workFormNamesTheFirstListLeftOnChoose() throws Exception {
        String token = onboardedUser(newPhone(), SKILLS, 3);
        openAccount(token);
        UserProfileCurrentEmpActivity job = edit(R.id.workExpAdd, UserProfileCurrentEmpActivity.class);
        type(job, R.id.componyName, "Acme");
        type(job, R.id.componyLocation, "Pune");
        type(job, R.id.from, "1/6/2016");
        type(job, R.id.to, "1/6/2020");
        // Each continue names only the first unset list, in the order industry, functional area,
        // designation, then work status, so the lists are filled one at a time to walk that order.
        choose(job, R.id.chooseIndusSpinner, "Choose");
        click(job.findViewById(R.id.button_continue));
        assertEquals("please choose industry", ShadowToast.getTextOfLatestToast());
        choose(job, R.id.chooseIndusSpinner, "Finance");
        click(job.findViewById(R.id.button_continue));
        assertEquals("please choose functional area", ShadowToast.getTextOfLatestToast());
        choose(job, R.id.functionalAreaSpinner, "Accounts");
        click(job.findViewById(R.id.button_continue));
        assertEquals("please choose designation", ShadowToast.getTextOfLatestToast());
        choose(job, R.id.designationSpinner, "Auditor");
        click(job.findViewById(R.id.button_continue));
        assertEquals("please choose work status", ShadowToast.getTextOfLatestToast());
        assertFalse(job.isFinishing());
        assertEquals(0, saved(token, "work_experience").size());
    }
}
