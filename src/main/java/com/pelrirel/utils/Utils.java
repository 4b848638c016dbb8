/*
 * Small UI helpers for hiding the keyboard and for filling and selecting spinners;
 * setSalarySpinners builds on setEditSpinner, which matches by each item's toString.
 */
package com.pelrirel.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

public class Utils {

    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With nothing focused, the decor view still gives a window token to hide the keyboard
            // from.
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void setSpinner(Context context, Spinner spinner, CharSequence[] items) {
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, items);
        // The closed spinner and its dropdown use the platform's standard item layouts.
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    /**
     * Selects the first item whose text equals value, ignoring case. A spinner with no adapter yet,
     * or no matching item, keeps its selection.
     */
    public static void setEditSpinner(String value, Spinner spinner) {
        SpinnerAdapter adapter = spinner.getAdapter();
        if (adapter == null || value == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Compares item.toString(), so model entries match on their value; the first match
            // wins.
            if (item != null && value.equalsIgnoreCase(item.toString())) {
                spinner.setSelection(i);
                return;
            }
        }
    }

    /**
     * Selects each part of a salary saved as the salary screens write it, such as "1 crore 2 lakh"
     * or "5 lakh 20 thousand", in the spinner of its unit.
     */
    public static void setSalarySpinners(String salary, Spinner crore, Spinner lakh, Spinner thousand) {
        String[] parts = salary == null ? new String[0] : salary.split(" ");
        // Reads parts two at a time: "5 lakh 20 thousand" gives (5, lakh) then (20, thousand),
        // selecting "5" in lakh and "20" in thousand. A trailing unpaired word is skipped.
        for (int i = 0; i + 1 < parts.length; i += 2) {
            // Any unit other than crore or lakh goes to the thousand spinner.
            setEditSpinner(parts[i], parts[i + 1].equals("crore") ? crore : parts[i + 1].equals("lakh") ? lakh : thousand);
        }
    }
}
