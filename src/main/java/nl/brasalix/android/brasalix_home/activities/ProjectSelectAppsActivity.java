/*
 * Builds a list of checkable app rows from a comma-separated flag string in the launching intent,
 * plus a fixed set of extra rows, and keeps one boolean per app that each row's checkbox updates
 * through setOptionFlag. Checking or unchecking a row also refreshes the toolbar menu, whose check
 * item is visible only while at least one of eleven main apps is selected. Tapping that item, or
 * launching with preConfigured set, saves all flags to shared preferences, broadcasts a
 * configuration change to two packages and finishes with RESULT_OK. populateOptions must run
 * before any save so that the flags hold the intent's choices.
 */
package nl.brasalix.android.brasalix_home.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.device.LedDetector;
import nl.brasalix.android.brasalix_home.R;
import nl.brasalix.android.brasalix_home.activities.base.BaseChildActivity;

public class ProjectSelectAppsActivity extends BaseChildActivity
{
	 @BindView(R.id.toolbar)  Toolbar mToolbar;
	 @BindView(R.id.app_items)  LinearLayout mAppitemsLayout;
     /**
      * One flag per selectable app. populateOptions sets each one directly, setOptionFlag sets it
      * whenever its checkbox changes, and saveSettings stores each under its own preferences key.
      */
     private boolean boardComputerEnabled = false;
     private boolean dispatchEnabled = false;
     private boolean fieldEnabled = false;
     private boolean ticketEnabled = false;
	 private boolean powerEnabled = false;
	 private boolean damageEnabled = false;
	 private boolean personalMessengerEnabled = false;
	 private boolean personalDialerEnabled = false;
	 private boolean personalPlannerEnabled = false;
	 private boolean publicPlannerEnabled = false;
	 private boolean personalTripHistoryEnabled = false;
	 private boolean bluetoothEnabled = false;
	 private boolean appOptionsEnabled = false;
	 private boolean calculatorEnabled = false;
	 private boolean emergencyDialerEnabled = false;
	 private boolean personalLogonEnabled = false;
	 private boolean setLanguageEnabled = false;
	 private boolean timeRecorderEnabled = false;
	 private boolean warehouseAppEnabled = false;

	 /**
	  * Maps an option number to its flag. The numbers match those passed to addAppItem: 1 to 12,
	  * 14 to 18, 30 and 60. 13 and any other number fall to default and change nothing.
	  */
	 private void setOptionFlag(int option, boolean enabled)
	 {
	   switch (option)
	   {
	   case 1:
		   boardComputerEnabled = enabled;
		   break;

	   case 2:
		   dispatchEnabled = enabled;
		   break;

	   case 3:
		   fieldEnabled = enabled;
		   break;

	   case 4:
		   ticketEnabled = enabled;
		   break;

	   case 5:
		   damageEnabled = enabled;
		   break;

	   case 6:
		   personalMessengerEnabled = enabled;
		   break;

       case 7:
           personalDialerEnabled = enabled;
           break;

       case 8:
    	   personalPlannerEnabled = enabled;
           break;

	   // 60 is the extra planner row that populateOptions adds under option 8, not a position in
	   // the app_options string.
	   case 60:
		   publicPlannerEnabled = enabled;
		   break;

       case 9:
           bluetoothEnabled = enabled;
           break;

       case 10:
           personalTripHistoryEnabled = enabled;
           break;

       case 11:
           appOptionsEnabled = enabled;
           break;
           
       case 12:
           calculatorEnabled = enabled;
           break;

	   case 14:
		   powerEnabled = enabled;
		   break;

	   case 15:
		   setLanguageEnabled = enabled;
		   break;

		   case 16:
			   personalLogonEnabled = enabled;
			   break;

	   case 17:
		   timeRecorderEnabled = enabled;
		   break;

		   case 18:
			   warehouseAppEnabled = enabled;
			   break;

       // 30 belongs to the emergency dialer row, which the emergency_dialer extra drives rather
       // than the flag string.
       case 30:
           emergencyDialerEnabled = enabled;
           break;

	   default:
		   break;
	   }
	 }

	/**
	 * Inflates one row, fills its texts and icon, and inserts it at the top of mAppitemsLayout, so
	 * the last row added is shown first. Passing false for attachToRoot leaves the insertion to
	 * addView.
	 */
	private void addAppItem(String title, String subtitle, final int option, Drawable imageSource, boolean checked) {
		View view = getLayoutInflater().inflate(R.layout.app_item, mAppitemsLayout, false);
		((TextView) ButterKnife.findById(view, R.id.txtAppName)).setText(title);
		((TextView) ButterKnife.findById(view, R.id.txtApp)).setText(subtitle);
		((ImageView) view.findViewById(R.id.imgApp)).setImageDrawable(imageSource);
		final CheckBox checkBox = view.findViewById(R.id.chkSelect);
		// The listener is attached before setChecked below, so a row created checked already runs
		// setOptionFlag once. A row created unchecked fires nothing because the box already starts
		// unchecked, which is why callers also set the flag themselves.
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				setOptionFlag(option, isChecked);
				// Rebuilds the toolbar menu so the visibility of the check item follows the new
				// flags.
				invalidateOptionsMenu();
			}
		});

		checkBox.setChecked(checked);
		// Tapping anywhere on the row toggles the box, which routes through the same listener.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkBox.setChecked(!checkBox.isChecked());
			}
		});
		mAppitemsLayout.addView(view, 0);
	}

	/**
	 * Requires the app_options extra. getStringExtra returns null when it is absent and split
	 * would then throw, and every element must parse as an int or parseInt throws
	 * NumberFormatException.
	 */
	private void populateOptions()
	 {
        Intent intent = getIntent();
	 	String apps = intent.getStringExtra("app_options");
	 	// comma separated flags; position n (1-based) enables the app with option number n
	 	String[] values = apps.split(",");
	 	// Set by any row whose subtitle starts with an asterisk; once true it stays true.
	 	boolean displayInfo = false;

	 	// Walks the flags from last to first. Combined with addView at index 0, this leaves option
	 	// 1 above option 2, and so on. Example: "1,0,0,0,0,1" adds Berichten (6) first, then
	 	// Boordcomputer (1), so Boordcomputer ends up above it.
	 	for (int index = values.length - 1; index>= 0; index--)
	 	{
            // Only the value 1 counts; 0 or any other number leaves that app off. Positions past
            // 11 reach default and add nothing.
            if (Integer.parseInt(values[index]) == 1)
            {
                switch (index + 1)
                {
                    case 1:
						addAppItem("Boordcomputer", "Urenregistratie, berichten, order afhandeling, navigatie en rijstijl analyse.", 1, ResourcesCompat.getDrawable(getResources(), R.drawable.ic_boardcomputer, getTheme()), true);
						boardComputerEnabled = true;
						break;

                    case 2:
						addAppItem("Planning", "Bekijk de actuele posities en orderstatus en stuur chauffeurs direct aan via berichten.", 2, ResourcesCompat.getDrawable(getResources(), R.drawable.ic_planner, getTheme()), true);
						dispatchEnabled = true;
                        break;

                    case 3:
						addAppItem("Buitendienst", "Werk via de agenda en maak online rapportages van uitgevoerd werk en support activiteiten.", 3, ResourcesCompat.getDrawable(getResources(), R.drawable.ic_support, getTheme()), true);
                        fieldEnabled = true;
                        break;

					case 4:
						addAppItem("Support", "Doe een online ticket verzoek.", 4, ResourcesCompat.getDrawable(getResources(), R.drawable.ic_support, getTheme()), true);
                        ticketEnabled = true;
                        break;

					case 5:
						addAppItem("Schade", "Maak een online schade rapportage van een wagen of trailer met behulp van foto's en commentaar.", 5, ResourcesCompat.getDrawable(getResources(), R.drawable.ic_damage, getTheme()), true);
                        damageEnabled = true;
                        break;

					case 6:
						displayInfo = true;
						addAppItem("Berichten", "* Maak berichten buiten de dienst beschikbaar.", 6, ResourcesCompat.getDrawable(getResources(), R.drawable.ic_message, getTheme()), true);
                        personalMessengerEnabled = true;
                        break;

                    case 7:
						displayInfo = true;
						addAppItem("Telefoon", "* Maak bellen buiten de dienst beschikbaar.", 7, ResourcesCompat.getDrawable(getResources(), R.drawable.ic_dialer, getTheme()), true);
                        personalDialerEnabled = true;
                        break;
                        
                    case 8:
						displayInfo = true;
						addAppItem("Geplande ritten", "* Toon aankomende planning.", 8,ResourcesCompat.getDrawable(getResources(), R.drawable.ic_planned_trips, getTheme()), true);
                    	personalPlannerEnabled = true;

						// This option 60 row is inserted above the option 8 row, because addView
						// puts it at index 0, and it starts unchecked.
						addAppItem("Geplande ritten", "Toon aankomende planning zonder aanmelden.", 60, ResourcesCompat.getDrawable(getResources(), R.drawable.ic_planned_trips, getTheme()), false);
						publicPlannerEnabled = false;
						break;

                    case 9:
						addAppItem("Bluetooth", "Koppel CanGine en carkit met de smartphone.", 9, ResourcesCompat.getDrawable(getResources(), R.drawable.ic_bluetooth, getTheme()), true);
                        bluetoothEnabled = true;
                        break;
                        
                    case 10:
						displayInfo = true;
						addAppItem("Gereden ritten", "* Toon gereden ritten.", 10, ResourcesCompat.getDrawable(getResources(), R.drawable.ic_completed_trips, getTheme()), true);
                    	personalTripHistoryEnabled = true;
                        break;
                        
                    case 11:
						addAppItem("Opties", "Stel apparaat opties in, zoals ringtone/ helderheid en geluidssterkte", 11, ResourcesCompat.getDrawable(getResources(), R.drawable.ic_options, getTheme()), true);
                    	appOptionsEnabled = true;
                        break;
                        
                    default:
                }
            }

			// Checked inside the loop, so the info text is shown as soon as any starred row has
			// been added.
			if (displayInfo)
			{
				TextView textView = findViewById(R.id.txtInfo);
				textView.setVisibility(View.VISIBLE);
			}
	 	}

		// These rows are added after the loop, each at index 0, so they end up above the flagged
		// apps in reverse order, with Dock Tool on top and Tools lowest among them.
		addAppItem("Tools", "Toon de opties calculator, zaklamp en alarm", 12, ResourcesCompat.getDrawable(getResources(), R.drawable.ic_torch, getTheme()), true);
		calculatorEnabled = true;

        // A missing extra defaults to 0, so the emergency row appears only when the caller sends
        // 1.
        int value = intent.getIntExtra("emergency_dialer", 0);
        if (value == 1)
        {
			addAppItem("Noodnummers","Maak het bellen van noodnummers mogelijk in kiosk mode", 30, ResourcesCompat.getDrawable(getResources(), R.drawable.ic_emergency_numbers, getTheme()), true);
            emergencyDialerEnabled = true;
        }

		// The power row is offered only when LedDetector's device check passes.
		if (LedDetector.isSamsung())
		{
			addAppItem("Power button","Zet het toestel uit (gebruik in combinatie met de optie 'Lock powerbutton' in de lockdown tool)", 14, ResourcesCompat.getDrawable(getResources(), R.drawable.ic_power_off, getTheme()), false);
			powerEnabled = false;
		}

		// These rows start unchecked, and their flags are reset to false explicitly because
		// setChecked(false) on a new box triggers no listener.
		addAppItem("Language", "Toon de opties taal instellen", 15, ResourcesCompat.getDrawable(getResources(), R.drawable.ic_language, getTheme()), false);
		setLanguageEnabled = false;

		addAppItem("Logon", "Maak het mogelijk aan te melden op de app  zodat berichten en telefoon opties zichbaar worden zonder een rit te hoeven starten", 16, ResourcesCompat.getDrawable(getResources(), R.drawable.ic_login, getTheme()), false);
		personalLogonEnabled = false;

		addAppItem("Prikklok", "Stel dit toestel in als prikklok terminal. Let op, alle overige opties worden daarmee automatisch uitgeschakeld", 17, ResourcesCompat.getDrawable(getResources(), R.drawable.time_recording, getTheme()), false);
		timeRecorderEnabled = false;

		addAppItem("Dock Tool", "* Toon de optie dock tool voor het inscannen van goederen bij aankomst en vertek dc", 18, ResourcesCompat.getDrawable(getResources(), R.drawable.ic_warehouse, getTheme()), false);
		warehouseAppEnabled = false;
	 }

    /**
     * Writes every flag, then broadcasts the config change and closes with RESULT_OK. apply writes
     * asynchronously but updates the in-memory preferences at once, so the reads below use the
     * same store.
     */
    private void saveSettings() {
        SharedPreferences.Editor editor = getSharedPreferences(app.getFolderName(), MODE_PRIVATE).edit();
        editor.putBoolean("obc", boardComputerEnabled);
        editor.putBoolean("field", fieldEnabled);
        editor.putBoolean("dispatch", dispatchEnabled);
        editor.putBoolean("ticket", ticketEnabled);
        editor.putBoolean("damage", damageEnabled);
        editor.putBoolean("personal_messenger", personalMessengerEnabled);
		editor.putBoolean("personal_planner", personalPlannerEnabled);
        editor.putBoolean("public_planner", publicPlannerEnabled);
        editor.putBoolean("personal_dialer", personalDialerEnabled);
        editor.putBoolean("personal_triphistory", personalTripHistoryEnabled);
        editor.putBoolean("bluetooth", bluetoothEnabled);
        editor.putBoolean("app_options", appOptionsEnabled);
        editor.putBoolean("calculator", calculatorEnabled);
        editor.putBoolean("emergency_dialer", emergencyDialerEnabled);
        editor.putBoolean("power", powerEnabled);
        editor.putBoolean("personal_logon", personalLogonEnabled);
        editor.putBoolean("set_language", setLanguageEnabled);
        editor.putBoolean("time_recorder", timeRecorderEnabled);
        editor.putBoolean("warehouse_app", warehouseAppEnabled);
        editor.apply();

		// The broadcast carries connection details read back from the same preferences file, and
		// each missing key is sent as an empty string.
		Intent intent = new Intent();
		intent.setAction("nl.brasalix.android.configChanged");
		intent.putExtra("preferenceSet", 1);

		SharedPreferences prefs = getSharedPreferences(app.getFolderName(), MODE_PRIVATE);
		intent.putExtra("brokerIP", prefs.getString("brokerIP", ""));
		intent.putExtra("password", prefs.getString("password", ""));
		intent.putExtra("projectname", prefs.getString("projectname", ""));
		intent.putExtra("brokerPort", prefs.getString("brokerPort", ""));
		intent.putExtra("downloadUrl", prefs.getString("downloadUrl", ""));
		intent.putExtra("syncUrl", prefs.getString("syncUrl", ""));
		intent.putExtra("restarts", 2);
		// Only the main app and this app get the project's password and broker details.
		intent.setPackage("nl.brasalix.android");
		sendBroadcast(intent);
		// new Intent(intent) copies the action and extras, and setPackage on the copy targets this
		// app without altering the first intent.
		sendBroadcast(new Intent(intent).setPackage(getPackageName()));

		setResult(RESULT_OK);
		finish();
    }

    @Override
	public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.project_apps);
		// Binding must come before setSupportActionBar, since mToolbar is null until ButterKnife
		// fills it.
		ButterKnife.bind(this);
		setSupportActionBar(mToolbar);

		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle(R.string.preferences);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		// Options are built before the preConfigured save so the saved flags reflect the intent's
		// defaults. In that case the screen saves and finishes without user input.
		populateOptions();

		if (getIntent().getBooleanExtra("preConfigured", false)) {
			saveSettings();
		}
	}

	/**
	 * Runs at first display and after each invalidateOptionsMenu. Only eleven flags decide
	 * visibility. Tools, emergency, power, language, logon, Prikklok, Dock Tool and the option 60
	 * planner do not count, so with only those checked the item stays hidden.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_check, menu);

		if (appOptionsEnabled == false && bluetoothEnabled == false && personalTripHistoryEnabled == false &&
				boardComputerEnabled == false && dispatchEnabled == false && fieldEnabled == false &&
				ticketEnabled == false &&  damageEnabled == false && personalPlannerEnabled == false &&
				personalDialerEnabled == false && personalMessengerEnabled  == false) {
			menu.findItem(R.id.check).setVisible(false);
		}
		else {
			menu.findItem(R.id.check).setVisible(true);
		}

		return true;
	}

	/**
	 * Any other item returns false, so normal menu handling continues.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		switch (menuItem.getItemId()) {
			case R.id.check:
				saveSettings();
				return true;
		}

		return false;
	}
}
