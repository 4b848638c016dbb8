/*
 * Checks the place suggestions on the address, city, college and company fields of the profile
 * edit screens. suggestions types a prefix into an auto-complete field, waits for matching entries
 * and returns them as strings. The tests open an account through ProfileTest and compare those
 * lists. They then click a city suggestion and check how it fills the city, state and country
 * fields before saving.
 */
package com.pelrirel;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;

import com.pelrirel.screens.activity.UserPrefLocationActivity;
import com.pelrirel.screens.activity.UserProfileAddress1Activity;
import com.pelrirel.screens.activity.UserProfileCurrentEmpActivity;
import com.pelrirel.screens.activity.UserProfilePGActivity;
import com.pelrirel.screens.activity.UserProfileUGActivity;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

public class PlacesTest extends ProfileTest {

    /**
     * Types into the place field and returns the suggestions listed for the text.
     */
    static List<String> suggestions(Activity screen, int id, String typed) {
        AutoCompleteTextView field = screen.findViewById(id);
        field.requestFocus();
        field.setText(typed);
        // The wait ends only when the first item starts with the typed text, so a list left over
        // from another prefix is not read.
        idleUntil("suggestions for " + typed, () -> field.getAdapter() != null && field.getAdapter().getCount() > 0
                && field.getAdapter().getItem(0).toString().startsWith(typed));
        List<String> listed = new ArrayList<>();
        // Every adapter entry is copied in order, so the string form of the list can be compared
        // as a whole.
        for (int i = 0; i < field.getAdapter().getCount(); i++) listed.add(field.getAdapter().getItem(i).toString());
        return listed;
    }

    @Test
    public void addressSuggestsPlacesAndACityPickFillsCityStateAndCountry() throws Exception {
        openAccount(onboardedUser(newPhone(), SKILLS, 3));
        UserProfileAddress1Activity address = edit(R.id.addressEdit, UserProfileAddress1Activity.class);
        assertEquals("[Maharashtra, India]", suggestions(address, R.id.state, "Ma").toString());
        assertEquals("[United Kingdom, United States]", suggestions(address, R.id.country, "Uni").toString());
        assertEquals("[Mumbai, Maharashtra, India]", suggestions(address, R.id.city, "Mu").toString());

        // Robolectric keeps the window hidden, so the field does not open its list by itself.
        AutoCompleteTextView city = address.findViewById(R.id.city);
        city.showDropDown();
        // Reads the private mPopup field to reach the dropdown's ListView, then clicks its first
        // row as a user would.
        ListView list = ((ListPopupWindow) ReflectionHelpers.getField(city, "mPopup")).getListView();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Picking "Mumbai, Maharashtra, India" splits it across three fields: the city gets the
        // first part, and state and country are trimmed before the compare.
        assertEquals("Mumbai|Maharashtra|India", field(address, R.id.city) + "|" + field(address, R.id.state).trim() + "|" + field(address, R.id.country).trim());
        type(address, R.id.presentAddress, "4 Marine Drive");
        type(address, R.id.pinCode, "400020");
        save(address);
        // The account card is compared with runs of spaces collapsed, in the order street, state,
        // city, country.
        idleUntil("the new address", () -> card(R.id.addressCurrent).replaceAll(" +", " ").equals("4 Marine Drive Maharashtra Mumbai India"));
    }

    @Test
    public void cityCollegeAndCompanyFieldsSuggestTheirKindOfPlace() throws Exception {
        openAccount(onboardedUser(newPhone(), SKILLS, 3));
        // Each field suggests its own kind of place. The preferred-city and company fields give a
        // bare city name, and the UG college location gives the full place string.
        assertEquals("[Pune]", suggestions(edit(R.id.prefLocEdit, UserPrefLocationActivity.class), R.id.city2, "Pu").toString());
        assertEquals("[Chennai, Tamil Nadu, India]", suggestions(edit(R.id.ugEdit, UserProfileUGActivity.class), R.id.clgLocSpinner, "Ch").toString());
        assertEquals("[London]", suggestions(edit(R.id.pgEdit, UserProfilePGActivity.class), R.id.clgLoc, "Lo").toString());
        assertEquals("[Hyderabad]", suggestions(edit(R.id.workExpAdd, UserProfileCurrentEmpActivity.class), R.id.componyLocation, "Hy").toString());
    }
}
