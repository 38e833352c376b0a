/*
 * Shows a module's name, password and four numbered name and pulse entries as editable
 * preferences, then hands the edited values back to the hosting activity. newInstance packs the
 * values into the arguments, and onCreate unpacks them, loads the preference screen, fills texts
 * and summaries and then registers a change listener. The listener keeps each summary in step with
 * edits, caps pulse values and flags password and name changes. createDBModuleFromInput reads the
 * summaries into a DBModule and passes it, together with the flags, to the activity through
 * DataInterface.
 */
package com.cysanix.iobluetoothle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.util.Log;

public class OptionsFragment extends PreferenceFragment {
    /**
     * Set by the listener when the user edits the password; it stays false for writes made by
     * setPassAfterWrongun. createDBModuleFromInput reports it and then clears it.
     */
    private boolean update_pw = false;
    private boolean db_only_pw_reset = false;   //request to update DB after wrong password received
    /**
     * Set by the listener when the name preference changes; reported and cleared together with
     * update_pw.
     */
    private boolean name_update = false;

    /**
     * Bundle keys shared by newInstance and onCreate; each value must be written and read under
     * the same key.
     */
    private static final String ARG_NAME = "name";
    private static final String ARG_PASS = "pass";
    private static final String ARG_R1_NAME = "r1n";
    private static final String ARG_R2_NAME = "r2n";
    private static final String ARG_R3_NAME = "r3n";
    private static final String ARG_R4_NAME = "r4n";
    private static final String ARG_R1_PULSE = "r1p";
    private static final String ARG_R2_PULSE = "r2p";
    private static final String ARG_R3_PULSE = "r3p";
    private static final String ARG_R4_PULSE = "r4p";

    /**
     * Filled from the arguments in onCreate. mName is later overwritten by the listener when the
     * name is edited, and it is the name passed to updateHardwareData.
     */
    String mName;
    String mPass;
    String mR1Name;
    String mR2Name;
    String mR3Name;
    String mR4Name;
    String mR1Pulse;
    String mR2Pulse;
    String mR3Pulse;
    String mR4Pulse;


    /**
     * Kept in a field because SharedPreferences holds its listeners only weakly, so an
     * unreferenced listener could be collected. Each case refreshes the summary of the changed
     * preference, and keys not listed are ignored.
     */
    SharedPreferences.OnSharedPreferenceChangeListener listener = new SharedPreferences.OnSharedPreferenceChangeListener() {

        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            Log.v("Something", "A preference was updated");

            switch (key) {
                case "r1_name_preference":
                    Preference r1_name = findPreference(key);
                    r1_name.setSummary(prefs.getString(key, null));
                    break;
                case "r2_name_preference":
                    Preference r2_name = findPreference(key);
                    r2_name.setSummary(prefs.getString(key, null));
                    break;
                case "r3_name_preference":
                    Preference r3_name = findPreference(key);
                    r3_name.setSummary(prefs.getString(key, null));
                    break;
                case "r4_name_preference":
                    Preference r4_name = findPreference(key);
                    r4_name.setSummary(prefs.getString(key, null));
                    break;
                case "r1_pulse_preference":
                    Preference r1_pulse = findPreference(key);
                    // Only the summary is capped; the stored preference keeps the typed text.
                    // createDBModuleFromInput reads summaries, so the capped value is the one that
                    // gets saved.
                    r1_pulse.setSummary(checkPulseInput(prefs.getString(key, null)));
                    break;
                case "r2_pulse_preference":
                    Preference r2_pulse = findPreference(key);
                    r2_pulse.setSummary(checkPulseInput(prefs.getString(key, null)));
                    break;
                case "r3_pulse_preference":
                    Preference r3_pulse = findPreference(key);
                    r3_pulse.setSummary(checkPulseInput(prefs.getString(key, null)));
                    break;
                case "r4_pulse_preference":
                    Preference r4_pulse = findPreference(key);
                    r4_pulse.setSummary(checkPulseInput(prefs.getString(key, null)));
                    break;
                case "pass_pref":
                    Preference pass = findPreference(key);
                    pass.setSummary(prefs.getString(key, null));
                    // A write from setPassAfterWrongun arrives with db_only_pw_reset raised, so it
                    // only refreshes the summary. The flag is lowered afterwards so the next user
                    // edit counts.
                    if (!db_only_pw_reset) {
                        Log.v("Something", "And it was because we want a new one!");
                        update_pw = true;
                    }
                    db_only_pw_reset = false;
                    break;
                case "name_pref":
                    Preference name = findPreference(key);
                    name.setSummary(prefs.getString(key, null));
                    mName = prefs.getString(key, null);
                    name_update = true;
                    break;
            }
        }
    };

    /**
     * Must be implemented by the hosting activity, which onAttach enforces. saveUpdatedModule
     * receives the module built from the summaries, and updateHardwareData receives the change
     * flags and the current name.
     */
    public interface DataInterface{
        public void updateHardwareData(boolean update_pw, boolean update_name, String name);
        public void saveUpdatedModule(DBModule mod);
    }

    DataInterface mCallback;


    /**
     * Stores the values as fragment arguments rather than fields, so that onCreate can read them
     * again when the framework recreates the fragment.
     */
    public static OptionsFragment newInstance(String name, String pass, String r1n, String r2n, String r3n, String r4n, String r1p, String r2p, String r3p, String r4p) {
        OptionsFragment fragment = new OptionsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_NAME, name);
        args.putString(ARG_PASS, pass);
        args.putString(ARG_R1_NAME, r1n);
        args.putString(ARG_R2_NAME, r2n);
        args.putString(ARG_R3_NAME, r3n);
        args.putString(ARG_R4_NAME, r4n);
        args.putString(ARG_R1_PULSE, r1p);
        args.putString(ARG_R2_PULSE, r2p);
        args.putString(ARG_R3_PULSE, r3p);
        args.putString(ARG_R4_PULSE, r4p);
        fragment.setArguments(args);
        return fragment;
    }
    public OptionsFragment() {
        // Required empty public constructor
    }

    /**
     * Turns a pulse entry into the text to show. null gives "0" with no alert, "300" shows the
     * too-high alert and gives "255", "abc" shows the invalid alert and gives "0", and "42" is
     * returned unchanged.
     */
    String checkPulseInput(String input){
        if(input == null){
            input = "0";
        }
        else {
            try {
                if (Integer.parseInt(input) > 255) {
                    Log.v("Something", "input value is too high, maximum value is 255.");
                    showPulseValueAlert();
                    input = "255";
                }
            } catch (NumberFormatException e) {
                showPulseInvalidAlert();
                input = "0";
            }
        }
        return input;
    }

    /**
     * Non-cancelable, so the user must press Ok. getActivity() is used as the context, so the
     * fragment must be attached when the listener calls this.
     */
    void showPulseValueAlert(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .setTitle("Inavalid input")
                .setMessage("Input value is too high, maximum pulse value is 255.");
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    void showPulseInvalidAlert(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .setTitle("Inavalid input")
                .setMessage("Input for pulse value should be a number.");
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mName = getArguments().getString(ARG_NAME);
            mPass = getArguments().getString(ARG_PASS);
            mR1Name = getArguments().getString(ARG_R1_NAME);
            mR2Name = getArguments().getString(ARG_R2_NAME);
            mR3Name = getArguments().getString(ARG_R3_NAME);
            mR4Name = getArguments().getString(ARG_R4_NAME);
            mR1Pulse = getArguments().getString(ARG_R1_PULSE);
            mR2Pulse = getArguments().getString(ARG_R2_PULSE);
            mR3Pulse = getArguments().getString(ARG_R3_PULSE);
            mR4Pulse = getArguments().getString(ARG_R4_PULSE);
        }
        // The preference screen must be loaded before the findPreference calls below, which would
        // otherwise return null and fail on the casts.
        addPreferencesFromResource(R.xml.fragment_options);

        ((EditTextPreference)findPreference("pass_pref")).setText(mPass);
        ((EditTextPreference)findPreference("name_pref")).setText(mName);
        ((EditTextPreference)findPreference("r1_name_preference")).setText(mR1Name);
        ((EditTextPreference)findPreference("r2_name_preference")).setText(mR2Name);
        ((EditTextPreference)findPreference("r3_name_preference")).setText(mR3Name);
        ((EditTextPreference)findPreference("r4_name_preference")).setText(mR4Name);
        ((EditTextPreference)findPreference("r1_pulse_preference")).setText(mR1Pulse);
        ((EditTextPreference)findPreference("r2_pulse_preference")).setText(mR2Pulse);
        ((EditTextPreference)findPreference("r3_pulse_preference")).setText(mR3Pulse);
        ((EditTextPreference)findPreference("r4_pulse_preference")).setText(mR4Pulse);

        // The listener is registered only after the setText calls above, so those initial writes
        // set no update flags and leave the summaries untouched. The summaries are therefore set
        // directly here, and the pulse summaries here do not go through checkPulseInput.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        prefs.registerOnSharedPreferenceChangeListener(listener);
        findPreference("pass_pref").setSummary(mPass);
        findPreference("name_pref").setSummary(mName);
        findPreference("r1_name_preference").setSummary(mR1Name);
        findPreference("r2_name_preference").setSummary(mR2Name);
        findPreference("r3_name_preference").setSummary(mR3Name);
        findPreference("r4_name_preference").setSummary(mR4Name);
        findPreference("r1_pulse_preference").setSummary(mR1Pulse);
        findPreference("r2_pulse_preference").setSummary(mR2Pulse);
        findPreference("r3_pulse_preference").setSummary(mR3Pulse);
        findPreference("r4_pulse_preference").setSummary(mR4Pulse);
    }

    /**
     * Builds the module from the displayed summaries, not from the stored preferences. This is why
     * capped pulse values take effect. Every summary must be non-null, and mCallback must already
     * be set by onAttach.
     */
    public void createDBModuleFromInput(){
        DBModule mod = new DBModule();
        mod.set_password(getPreferenceManager().findPreference("pass_pref").getSummary().toString());
        mod.set_name(getPreferenceManager().findPreference("r1_name_preference").getSummary().toString(), 1);
        mod.set_name(getPreferenceManager().findPreference("r2_name_preference").getSummary().toString(), 2);
        mod.set_name(getPreferenceManager().findPreference("r3_name_preference").getSummary().toString(), 3);
        mod.set_name(getPreferenceManager().findPreference("r4_name_preference").getSummary().toString(), 4);
        mod.set_pulse(getPreferenceManager().findPreference("r1_pulse_preference").getSummary().toString(), 1);
        mod.set_pulse(getPreferenceManager().findPreference("r2_pulse_preference").getSummary().toString(), 2);
        mod.set_pulse(getPreferenceManager().findPreference("r3_pulse_preference").getSummary().toString(), 3);
        mod.set_pulse(getPreferenceManager().findPreference("r4_pulse_preference").getSummary().toString(), 4);
        mCallback.saveUpdatedModule(mod);

        // The module is saved before the hardware update is requested. Both flags are then
        // cleared, so the next call reports only edits made after this one.
        mCallback.updateHardwareData(update_pw, name_update, mName);
        update_pw = false;
        name_update = false;
    }
    /**
     * Puts a replacement password into the preference without marking it for sending to the
     * hardware. db_only_pw_reset is raised only around setText and is lowered afterwards whether
     * or not the listener ran.
     */
    public void setPassAfterWrongun(String pass){
        mPass = pass;
        EditTextPreference pref = (EditTextPreference)findPreference("pass_pref");
        db_only_pw_reset = true;
        pref.setText(mPass);
        db_only_pw_reset = false;
    }

    /**
     * Fails early with a descriptive message if the activity does not implement DataInterface,
     * since createDBModuleFromInput relies on mCallback.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallback = (DataInterface)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement DataInterface");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        prefs.registerOnSharedPreferenceChangeListener(listener);
    }

    /**
     * Unregisters while the fragment is not in the foreground, so preference writes made while it
     * is paused neither change summaries nor set flags. onResume registers the listener again.
     */
    @Override
    public void onPause() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        prefs.unregisterOnSharedPreferenceChangeListener(listener);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
