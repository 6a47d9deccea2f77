/*
 * Builds the ordered list of home-screen tiles from feature flags in PreferenceCache and from
 * SharedPreferences. buildItems stores the caller's list and preferences in static fields, then
 * runs either the short time-recorder set or the full default set. Every add helper appends to
 * that shared static list, so the order of calls sets the order of tiles. There are three kinds of
 * tile: tiles that start the MainTabs activity with project settings as extras, action tiles
 * picked by a numeric code in addActionItem, and whitelisted apps or links. The static fields must
 * be set by buildItems before any helper runs.
 */
package nl.brasalix.android.brasalix_home.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v4.content.res.ResourcesCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.device.LedDetector;
import nl.brasalix.android.brasalix_home.MyApplication;
import nl.brasalix.android.brasalix_home.R;
import nl.brasalix.android.brasalix_home.activities.CalculatorActivity;
import nl.brasalix.android.brasalix_home.activities.CalendarActivity;
import nl.brasalix.android.brasalix_home.activities.NFCActivity;
import nl.brasalix.android.brasalix_home.activities.OptionsActivity;
import nl.brasalix.android.brasalix_home.activities.WebActivity;

public class LauncherItems {

    /**
     * The list every helper appends to. It is the same list object that buildItems receives and
     * returns, so the caller's list is filled in place.
     */
    private static ArrayList<LauncherItem> apps;
    /**
     * Preferences passed to buildItems, read here for set_language and personal_logon. They are
     * separate from PreferenceCache and from the per-project preferences that the helpers open by
     * folder name.
     */
    private static SharedPreferences preferences;

    private static Drawable loadIcon(int drawable, Context context) {
    return ResourcesCompat.getDrawable(context.getResources(), drawable, context.getTheme());
  }

    /**
     * Appends tiles to the given list and returns that same list. If time_recorder is true, only
     * the short time-recorder set is added; otherwise the full default set is added. Items already
     * in the list are kept, so building twice into one list duplicates tiles.
     */
    public static ArrayList<LauncherItem> buildItems(ArrayList<LauncherItem> apps, PackageManager packageManager, SharedPreferences preferences) {
    LauncherItems.apps = apps;
    LauncherItems.preferences = preferences;
    if (PreferenceCache.getBoolean("time_recorder", false)) {
      addTimeRecorderItems(MyApplication.getInstance());
    } else {
      addDefaultItems(MyApplication.getInstance());
    }
    return LauncherItems.apps;
  }

    /**
     * Sets only the icon; fillEntry sets it again along with every other field, so the two are
     * called as a pair.
     */
    public static LauncherItem createEntry(Drawable icon) {
    LauncherItem item = new LauncherItem();
    item.icon = icon;
    return item;
  }

  /**
   * Overwrites all five fields in place and returns the same item.
   */
  public static LauncherItem fillEntry(LauncherItem item, Drawable icon, String label, Intent intent, boolean visible, boolean trip) {
    item.icon = icon;
    item.label = label;
    item.intent = intent;
    item.visible = visible;
    item.tripOnly = trip;
    return item;
  }

    /**
     * Turns a numeric action code into one tile and appends it. Codes with their own screen get an
     * explicit intent; the others get an empty intent whose result extra names the action for the
     * receiver to run. uri is read only by code 2, and label and whitelistItem only by code 999.
     * Codes 6, 7, 8, 15, 20 and 30 load their own drawable and ignore the icon argument.
     */
    private static void addActionItem(int action, Drawable icon, boolean visible, Uri uri,
                              String label, String whitelistItem, Context context) {
    MyApplication application = MyApplication.getInstance();
    LauncherItem launcherItem;
    Intent intent;
    switch (action) {
    case 1:
      launcherItem = createEntry(icon);
      intent = new Intent(context, OptionsActivity.class);
      fillEntry(launcherItem, icon, Translations.translate("options", "Opties"), intent, visible, false);
            break;
    case 2:
      intent = new Intent(Intent.ACTION_VIEW);
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.setDataAndType(uri, "application/pdf");
      // setFlags replaces any earlier flags, so it must come before the addFlags calls below.
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
      // Lets the PDF viewer that is started open the FileProvider content URI.
      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
      launcherItem = createEntry(icon);
      fillEntry(launcherItem, icon, Translations.translate("instruction", "Instructie"), intent, visible, false);
            break;
    case 3:
      launcherItem = createEntry(icon);
      intent = new Intent(context, CalculatorActivity.class);
      fillEntry(launcherItem, icon, Translations.translate("calculator", "Calculator"), intent, visible, false);
            break;
    case 6:
      intent = new Intent();
      intent.putExtra("result", "torch");
      launcherItem = new LauncherItem();
      fillEntry(launcherItem, loadIcon(R.drawable.ic_torch, context), Translations.translate("torch", "Zaklamp"), intent, visible, false);
            break;
    case 7:
      intent = new Intent();
      intent.putExtra("result", "update");
      launcherItem = new LauncherItem();
      fillEntry(launcherItem, loadIcon(R.drawable.ic_updates, context), Translations.translate("updates", "Check updates"), intent, visible, false);
            break;
    case 8:
      intent = new Intent();
      intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
      intent.putExtra("result", "teamviewer");
      launcherItem = new LauncherItem();
      fillEntry(launcherItem, loadIcon(R.drawable.ic_remote_support, context), Translations.translate("rem_support", "Remote support"), intent, visible, false);
            break;
    case 9:
      intent = new Intent(context, CalendarActivity.class);
      launcherItem = createEntry(icon);
      fillEntry(launcherItem, icon, Translations.translate("Calendar", "Kalender"), intent, visible, false);
            break;
    case 15:
            // ICE_CREAM_SANDWICH_MR1 is API 15, so on API 15 and lower this returns before the
            // final add and no lockdown tile appears.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
        return;
      intent = new Intent();
      intent.putExtra("result", "lockdown");
      launcherItem = new LauncherItem();
      fillEntry(launcherItem, loadIcon(R.drawable.ic_lockdown, context), Translations.translate("Lockdown", "LogiApp Lockdown"), intent, visible, false);
            break;
    case 16:
      intent = new Intent();
      intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
      intent.putExtra("result", "powerdown");
      launcherItem = new LauncherItem();
      fillEntry(launcherItem, icon, Translations.translate("powerbtn", "Uit schakelen"), intent, visible, false);
            break;
    case 19:
      intent = new Intent(context, NFCActivity.class);
      launcherItem = createEntry(icon);
      fillEntry(launcherItem, icon, Translations.translate("NFC", "NFC"), intent, visible, false);
            break;
    case 20:
      intent = new Intent();
      intent.putExtra("result", "logoff");
      launcherItem = new LauncherItem();
      fillEntry(launcherItem, loadIcon(R.drawable.ic_logout, context), Translations.translate("LogOff", "Afmelden"), intent, visible, false);
            break;
    case 30:
      intent = new Intent();
      intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
      intent.putExtra("result", "noodnummers");
      launcherItem = new LauncherItem();
      fillEntry(launcherItem, loadIcon(R.drawable.ic_emergency_numbers, context), "Nood nummers", intent, visible, false);
            break;
    case 31:
      intent = new Intent(context, WebActivity.class);
      // The label is the projectname from the per-project preferences file named by the
      // application's folder name; it is empty when that key is unset. This local shadows the
      // static preferences field for the rest of the switch.
      SharedPreferences preferences = context.getSharedPreferences(application.getFolderName(), Context.MODE_PRIVATE);
      launcherItem = createEntry(icon);
      fillEntry(launcherItem, icon, preferences.getString("projectname", ""), intent, visible, false);
            break;
    case 40:
      intent = new Intent();
      intent.putExtra("result", "select_project");
      // Assigns the local preferences declared in case 31. Its scope is the whole switch block, so
      // the static field is not touched here.
      preferences = context.getSharedPreferences(application.getFolderName(), Context.MODE_PRIVATE);
      launcherItem = createEntry(icon);
      fillEntry(launcherItem, icon, preferences.getString("projectname", ""), intent, visible, false);
            break;
    case 999:
      intent = new Intent();
      intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
      intent.putExtra("result", "999");
      // The whitelisted package name travels in the package extra to whoever handles result 999.
      intent.putExtra("package", whitelistItem);
      launcherItem = new LauncherItem();
      fillEntry(launcherItem, icon, label, intent, visible, false);
            break;
    default:
      return;
    }
    // Reached only by cases that break; default and the API-level return in case 15 skip it.
    apps.add(launcherItem);
  }

    /**
     * Adds the visible feature tiles used while no trip is active. Each preference flag gates one
     * tile, and the branches on curDriverID choose between personal tiles and a single log-on
     * tile.
     */
    private static void addFeatureItems(Context context) {
    if (PreferenceCache.getBoolean("public_planner", false)) {
      addMainTabItem(Translations.translate("planned", "Geplande ritten"), 7, loadIcon(R.drawable.ic_planned_trips, context), true, false, context);
    }
    // The project picker appears only for more than one project: 2 shows it, while 1 or 0 does
    // not.
    if (PreferenceCache.getInt("hasMultipleProjects", 0) > 1) {
      addActionItem(40, loadIcon(R.drawable.ic_list_projects, context), true, null, null, null, context);
    }
    if (PreferenceCache.getBoolean("field", false)) {
      addMainTabItem(Translations.translate("field", "Buiten dienst"), 1, loadIcon(R.drawable.ic_support, context), true, false, context);

    }
    if (PreferenceCache.getBoolean("dispatch", false)) {
      addMainTabItem(Translations.translate("dispatch", "Planner"), 2, loadIcon(R.drawable.ic_planner, context), true, false, context);
    }
    if (PreferenceCache.getBoolean("ticket", false)) {
      addMainTabItem(Translations.translate("support", "Support"), 3, loadIcon(R.drawable.ic_support, context), true, false, context);
    }
    if (PreferenceCache.getBoolean("sms", false)) {
      addMainTabItem("Sms", 17 , loadIcon(R.drawable.ic_message, context), true, false, context);
    }
    if (PreferenceCache.getBoolean("damage", false)) {
      addMainTabItem(Translations.translate("damage", "Schade"), 4, loadIcon(R.drawable.ic_damage, context), true, false, context);
    }
    // A positive curDriverID adds the personal tiles plus a log-off tile. Otherwise, if any
    // personal feature or warehouse_app is on, a single log-on tile is added instead.
    if (PreferenceCache.getInt("curDriverID", 0) > 0) {
      if (PreferenceCache.getBoolean("warehouse_app", false)) {
        addMainTabItem(Translations.translate("warehouse", "Dock tool"), 19, loadIcon(R.drawable.ic_warehouse, context), true, false, context);
      }
      if (PreferenceCache.getBoolean("personal_dialer", false)) {
        addMainTabItem(Translations.translate("dial", "Telefoon"), 5, loadIcon(R.drawable.ic_dialer, context), true, false, context);
      }
      if (PreferenceCache.getBoolean("personal_messenger", false)) {
        addMainTabItem(Translations.translate("message", "Berichten"), 6, loadIcon(R.drawable.ic_message, context), true, false, context);
      }
      if (PreferenceCache.getBoolean("personal_planner", false)) {
        // Skipped when public_planner has already added the same planned-trips tile at the top.
        if (!PreferenceCache.getBoolean("public_planner", false)) {
          addMainTabItem(Translations.translate("planned", "Geplande ritten"), 7, loadIcon(R.drawable.ic_planned_trips, context), true, false, context);
        }
      }
      if (PreferenceCache.getBoolean("personal_triphistory", false)) {
        addMainTabItem(Translations.translate("recorded", "Gereden ritten"), 10, loadIcon(R.drawable.ic_completed_trips, context), true, false, context);
      }
      addLogoffItem(context);
    } else if (PreferenceCache.getBoolean("personal_messenger", false)
        || PreferenceCache.getBoolean("personal_dialer", false) || PreferenceCache.getBoolean("personal_planner", false)
        || PreferenceCache.getBoolean("personal_triphistory", false) || PreferenceCache.getBoolean("warehouse_app", false)) {
      // Reads the static preferences field, defaulting to true, so buildItems must have set it
      // first.
      if (preferences.getBoolean("personal_logon", true)) {
        if (!PreferenceCache.getBoolean("forceSkipOptions", false)) {
          addMainTabItem(Translations.translate("logon", "Aanmelden"), 92, loadIcon(R.drawable.ic_login, context), true, false, context);
        }
      }
    }
  }

    /**
     * Builds a tile that starts the MainTabs activity in the nl.brasalix.android package and
     * passes project, broker, sync and driver settings as extras. appType chooses what it opens
     * and is sent as a string, for example 7 becomes "7". Each call raises appcount in
     * PreferenceCache by one, and this class never resets it.
     */
    private static void addMainTabItem(String label, int appType, Drawable icon, boolean visible,
        boolean trip, Context context) {
    int x = PreferenceCache.getInt("appcount", 0);
    PreferenceCache.putInt("appcount", x + 1);
    LauncherItem launcherItem = createEntry(icon);
    MyApplication application = MyApplication.getInstance();
    Intent intent = new Intent(Intent.ACTION_MAIN);
    intent.setComponent(new ComponentName("nl.brasalix.android", "nl.brasalix.android.MainTabs"));
    SharedPreferences preferences = context.getSharedPreferences(application.getFolderName(), Context.MODE_PRIVATE);
    // Defaults to 8 when the per-project file lacks the key. It is sent as an int, while most
    // other extras here are strings.
    int brightness = preferences.getInt("brightness", 8);
    intent.putExtra("projectSettingsName", application.getFolderName());
    intent.putExtra("projectDb", application.getDbName());
    intent.putExtra("brokerIP", PreferenceCache.getString("brokerIP", ""));
    intent.putExtra("password", PreferenceCache.getString("password", ""));
    intent.putExtra("projectname", PreferenceCache.getString("projectname", ""));
    intent.putExtra("brokerPort", PreferenceCache.getString("brokerPort", ""));
    intent.putExtra("downloadUrl", PreferenceCache.getString("downloadUrl", ""));
    intent.putExtra("appType", String.valueOf(appType));
    intent.putExtra("syncUrl", PreferenceCache.getString("syncUrl", ""));
    // showBar carries the hidebar flag as "1" or "0", not its inverse.
    intent.putExtra("showBar", PreferenceCache.getBoolean("hidebar", false) ? "1" : "0");
    intent.putExtra("brightness", brightness);
    // With no driver signed on this sends "0".
    intent.putExtra("driverID", String.valueOf(PreferenceCache.getInt("curDriverID", 0)));
    intent.putExtra("driverName", PreferenceCache.getString("curDriverName", ""));
    intent.putExtra("isHome", PreferenceCache.getBoolean("isHome", false));
    // setFlags clears earlier flags, so EXCLUDE_FROM_RECENTS must be added after it.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
    // tripOnly is true only when the caller passes trip true and tripActive is true now; the board
    // computer tile is the only caller that passes true.
    fillEntry(launcherItem, icon, label, intent, visible, trip && PreferenceCache.getBoolean("tripActive", false));
    apps.add(launcherItem);
  }

  /**
   * @param isUrl "1": show visibleName as a link to appName in the menu; otherwise add the app if its package is installed
   */
    private static void addWhitelistItem(String appName, String visibleName, String isUrl, Context context) {
    if (isUrl.equals("1")) {
      Intent intent = new Intent(context, WebActivity.class);
      intent.putExtra("url", appName);
      LauncherItem launcherItem = new LauncherItem();
      fillEntry(launcherItem, loadIcon(R.drawable.ic_link, context), visibleName, intent, true, false);
      apps.add(launcherItem);
    } else if (DeviceHelper.isPackageInstalled(context, appName)) {
      Drawable appIcon = PackageUtils.getAppIcon(context, appName);
      addActionItem(999, appIcon, true, null, visibleName, appName, context);
    }
  }

    /**
     * The active-trip counterpart of addFeatureItems. It checks the same features but adds each
     * MainTabs tile hidden (visible false), and it adds a Samsung-only power-off tile. There is no
     * project picker and no public_planner check, and the log-off tile from addLogoffItem stays
     * visible.
     */
    private static void addTripItems(Context context) {
    if (PreferenceCache.getBoolean("field", false)) {
      addMainTabItem(Translations.translate("field", "Buiten dienst"), 1, loadIcon(R.drawable.ic_support, context), false, false, context);
    }

    if (PreferenceCache.getBoolean("dispatch", false)) {
      addMainTabItem(Translations.translate("dispatch", "Planner"), 2, loadIcon(R.drawable.ic_planner, context), false, false, context);
    }

    if (PreferenceCache.getBoolean("ticket", false)) {
      addMainTabItem(Translations.translate("support", "Support"), 3, loadIcon(R.drawable.ic_support, context), false, false, context);
    }

    if (PreferenceCache.getBoolean("power", false)) {
      // The power-off tile needs both the power flag and a Samsung device as reported by
      // LedDetector.
      if (LedDetector.isSamsung()) {
        addActionItem(16, loadIcon(R.drawable.ic_power_off, context), false, null, null, null, context);
      }
    }

    if (PreferenceCache.getBoolean("sms", false)) {
      addMainTabItem("Sms", 17, loadIcon(R.drawable.ic_message, context), false, false, context);
    }

    if (PreferenceCache.getBoolean("damage", false)) {
      addMainTabItem(Translations.translate("damage", "Schade"), 4, loadIcon(R.drawable.ic_damage, context), false, false, context);
    }
    if (PreferenceCache.getInt("curDriverID", 0) > 0) {
      if (PreferenceCache.getBoolean("warehouse_app", false)) {
        addMainTabItem(Translations.translate("warehouse", "Dock tool"), 19, loadIcon(R.drawable.ic_warehouse, context), false, false, context);
      }
      if (PreferenceCache.getBoolean("personal_dialer", false)) {
        addMainTabItem(Translations.translate("dial", "Telefoon"), 5, loadIcon(R.drawable.ic_dialer, context), false, false, context);
      }
      if (PreferenceCache.getBoolean("personal_messenger", false)) {
        addMainTabItem(Translations.translate("message", "Berichten"), 6, loadIcon(R.drawable.ic_message, context), false, false, context);
      }

      if (PreferenceCache.getBoolean("personal_planner", false)) {
        addMainTabItem(Translations.translate("planned", "Geplande ritten"), 7, loadIcon(R.drawable.ic_planned_trips, context), false, false, context);
      }

      if (PreferenceCache.getBoolean("personal_triphistory", false)) {
        addMainTabItem(Translations.translate("recorded", "Gereden ritten"), 10, loadIcon(R.drawable.ic_completed_trips, context), false, false, context);
      }
      addLogoffItem(context);
    } else if (PreferenceCache.getBoolean("personal_messenger", false)
        || PreferenceCache.getBoolean("personal_dialer", false) || PreferenceCache.getBoolean("personal_planner", false)
        || PreferenceCache.getBoolean("personal_triphistory", false) || PreferenceCache.getBoolean("warehouse_app", false)) {
      // Unlike addFeatureItems, this log-on tile ignores personal_logon and forceSkipOptions.
      addMainTabItem(Translations.translate("logon", "Aanmelden"), 92, loadIcon(R.drawable.ic_login, context), false, false, context);
    }
  }

    /**
     * First the four fixed packages, with empty labels, are added if installed. Then come the rows
     * of android_whitelist_appnames in id order. Indices 1 to 3 follow the select list (app_name,
     * visible_name, is_url), with id at index 0. A null query result adds only the fixed entries.
     */
    private static void addWhitelistApps(Context context) {
    addWhitelistItem("nl.rgbplus.rgb.fleetdroid", "", "0", context);
    addWhitelistItem("co.infinum.ptvtruck", "", "0", context);
    addWhitelistItem("gcm.play.android.samples.com.gcmquickstart", "", "0", context);
    addWhitelistItem("com.myorder.pinbox.mpos", "", "0", context);
    List<String[]> arrayList = MyApplication.getInstance().getManager().query("android_whitelist_appnames",
        "id, app_name, visible_name, is_url", "id asc", "", null);
    if (arrayList != null) {
      for (String[] item : arrayList) {
        addWhitelistItem(item[1], item[2], item[3], context);
      }
    }
  }

    /**
     * Log-off needs one of four personal features. warehouse_app alone does not count here,
     * although it does count toward showing the log-on tile.
     */
    private static void addLogoffItem(Context context) {
    if (PreferenceCache.getBoolean("personal_messenger", false)
        || PreferenceCache.getBoolean("personal_dialer", false) || PreferenceCache.getBoolean("personal_planner", false)
        || PreferenceCache.getBoolean("personal_triphistory", false)) {
      addActionItem(20, loadIcon(R.drawable.ic_logout, context), true, null, null, null, context);
    }
  }

    /**
     * Appends tiles in display order: board computer, language, company link, emergency numbers,
     * whitelisted apps, feature or trip tiles, manual, Bluetooth, options, calculator, torch,
     * updates, remote support, calendar, lockdown and NFC. Updates, calendar and lockdown are
     * always attempted; the others depend on flags, installed apps or hardware.
     */
    private static void addDefaultItems(Context context) {
    if (PreferenceCache.getBoolean("obc", false)) {
      addMainTabItem(Translations.translate("boardcomp", "Boord computer"), 0, loadIcon(R.drawable.ic_boardcomputer, context), true, true, context);
    }
    // The language tile needs set_language (default true), forceSkipOptions off and at least one
    // available translation.
    if (preferences.getBoolean("set_language", true)) {
      if (!PreferenceCache.getBoolean("forceSkipOptions", false)) {
        if (Translations.hasTranslations()) {
          addMainTabItem("Language", 99, loadIcon(R.drawable.ic_language, context), true, false, context);
        }
      }
    }
    String companyUrl = PreferenceCache.getString("companyUrl", "");
    // companyUrl only gates the tile; its label comes from projectname in action 31.
    if (companyUrl.length() > 0) {
      addActionItem(31, loadIcon(R.drawable.ic_link, context), true, null, null, null, context);
    }

    if (PreferenceCache.getBoolean("emergency_dialer", false)) {
      addActionItem(30, loadIcon(R.drawable.ic_emergency_numbers, context), true, null, null, null, context);
    }
    addWhitelistApps(context);

    // tripActive chooses between the visible feature tiles and the hidden trip set.
    if (!PreferenceCache.getBoolean("tripActive", false)) {
      addFeatureItems(context);
    } else {
      addTripItems(context);
    }

    // The content URI is built before the existence check, so it is computed even when no manual
    // is on disk. The tile is added only if the PDF exists.
    File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/BrasaLix/Download/manual.pdf");
    Uri uri = FileProvider.getUriForFile(context,
        "nl.brasalix.android.brasalix_home.provider", new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/BrasaLix/Download/manual.pdf"));
    if (file.exists()) {
      addActionItem(2, loadIcon(R.drawable.ic_manual, context), true, uri, null, null, context);
    }

    if (PreferenceCache.getBoolean("bluetooth", false)) {
      // Hidden while a trip is active, visible otherwise.
      addMainTabItem("Bluetooth", 91, loadIcon(R.drawable.ic_bluetooth, context), !PreferenceCache.getBoolean("tripActive", false), false, context);
    }

    if (PreferenceCache.getBoolean("app_options", false)) {
      addActionItem(1, loadIcon(R.drawable.ic_options, context), true, null, null, null, context);
    }

    if (PreferenceCache.getBoolean("calculator", false)) {
      addActionItem(3, loadIcon(R.drawable.ic_calculator, context), true, null, null, null, context);
    }

    if (LedDetector.hasLed(true, context)) {
      addActionItem(6, loadIcon(R.drawable.ic_torch, context), true, null, null, null, context);
    }

    addActionItem(7, loadIcon(R.drawable.ic_updates, context), true, null, null, null, context);

    addTeamViewerItem(context);

    addActionItem(9, loadIcon(R.drawable.ic_calendar, context), true, null, null, null, context);

    addActionItem(15, loadIcon(R.drawable.ic_lockdown, context), true, null, null, null, context);

    PackageManager packageManager = context.getPackageManager();
    // Needs both NFC hardware and NFC switched on.
    if (packageManager.hasSystemFeature(PackageManager.FEATURE_NFC)) {
      if (KeyboardUtils.isNfcEnabled(context)) {
        addActionItem(19, loadIcon(R.drawable.ic_nfc, context), true, null, null, null, context);
      }
    }
  }

    /**
     * Looks for a launchable QuickSupport package, trying the Samsung build first and then the
     * generic one. The first one found is stored under teamviewer_intent in PreferenceCache and
     * the remote support tile is added. If neither has a launch intent, nothing is stored or
     * added, and any earlier stored value is left unchanged.
     */
    private static void addTeamViewerItem(Context context) {
    String teamviewerPackageName = "com.teamviewer.quicksupport.market.samsung";
    PackageManager packageManager = context.getPackageManager();
    Intent teamviewerIntent = packageManager.getLaunchIntentForPackage(teamviewerPackageName);

    if (teamviewerIntent != null)
      PreferenceCache.putString("teamviewer_intent", teamviewerPackageName);
    else {
      teamviewerPackageName = "com.teamviewer.quicksupport.market";
      packageManager = context.getPackageManager();
      teamviewerIntent = packageManager.getLaunchIntentForPackage(teamviewerPackageName);

      if (teamviewerIntent != null)
        PreferenceCache.putString("teamviewer_intent", teamviewerPackageName);
      else
        return;
    }
    addActionItem(8, loadIcon(R.drawable.ic_remote_support, context), true, null, null, null, context);
  }

    /**
     * The short set used when time_recorder is on: the time clock tile (appType 18), remote
     * support if installed, options, updates and lockdown. None of the feature flags gate these
     * tiles.
     */
    private static void addTimeRecorderItems(Context context) {
    addMainTabItem(Translations.translate("time_recording", "Prikklok"), 18, loadIcon(R.drawable.time_recording, context), true, false, context);
    addTeamViewerItem(context);
    addActionItem(1, loadIcon(R.drawable.ic_options, context), true, null, null, null, context);
    addActionItem(7, loadIcon(R.drawable.ic_updates, context), true, null, null, null, context);
    addActionItem(15, loadIcon(R.drawable.ic_lockdown, context), true, null, null, null, context);
  }
}
