/*
 * Lets the user enter a project name and password, fetches that project's settings from the
 * server, and passes the result to the app-selection screen. On start the fields are filled from
 * stored credentials or, failing that, from a project definition looked up by device UUID and
 * device ID. SettingsFetchTask copies the response into fields and sets settingsLoaded.
 * openAppSelection then writes those fields to shared preferences before launching
 * ProjectSelectAppsActivity. Any edit to either text field clears settingsLoaded, so the settings
 * must be fetched again before the screen can move on.
 */
package nl.brasalix.android.brasalix_home.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.device.DeviceIdentity;
import nl.brasalix.android.brasalix_home.R;
import nl.brasalix.android.brasalix_home.activities.base.BaseChildActivity;
import nl.brasalix.android.brasalix_home.launcher.DeviceHelper;
import nl.brasalix.android.brasalix_home.launcher.JsonHttpClient;
import nl.brasalix.android.brasalix_home.launcher.KeyboardUtils;
import nl.brasalix.android.brasalix_home.launcher.PreferenceCache;

import org.json.JSONObject;

/**
 * Screen where user can enter the project name and password.
 */
public class ProjectLoginActivity extends BaseChildActivity {

  /**
   * Server values, set only by a successful SettingsFetchTask response and written out by
   * saveSettings; until then they hold their defaults.
   */
  private String brokerIp;
  private String port;
  private String projectName = "";
  private String password;
  private String availableApps;
  private String downloadUrl;
  private String syncUrl;
  private String companyUrl;
  /**
   * The has* values are stored as the integers the server sends, not as booleans.
   */
  private int hasBarcode;
  private int hasManual;
  private int hasEprint;
  private int hasCustomLogo;
  private int barcodeVersion;
  private int eprintVersion;
  private int manualVersion;
  private int customLogoVersion;
  private int homeVersion;
  private int version;

  private int hasEmergencyDialer;
  private int hasRdwAppFlag;
  /**
   * True only when stored credentials filled both fields at start; a successful fetch then opens
   * app selection without a second click.
   */
  private boolean preConfigured = false;
  /**
   * Cleared by every text change and by a failed fetch, so the check menu item and the shortcut in
   * fetchSettings always refer to the current field text.
   */
  private boolean settingsLoaded = false;

  @BindView(R.id.btn_login)
  Button mLoginButton;

  @BindView(R.id.edtPassword)
  EditText mPasswordEditText;

  @BindView(R.id.chkMultiple)
  CheckBox mMultipleCheckBox;

  @BindView(R.id.txtResult)
  TextView mResultTextView;

  @BindView(R.id.edtName)
  EditText mProjectNameEditText;

  @BindView(R.id.toolbar)
  Toolbar mToolbar;

  /**
   * Written on the background thread in doInBackground and read in onPostExecute, which AsyncTask
   * runs afterwards on the main thread.
   */
  private JSONObject settingsJson;
  private JSONObject projectJson;

  /**
   * Both parts of the pair must be non-empty to count as credentials: first becomes the project
   * name and second the password.
   */
  private void loadSavedCredentials() {
    Pair<String, String> lastVersions = DeviceHelper.getDownloadVersions();
    if (lastVersions.first.length() > 0 && lastVersions.second.length() > 0) {
      mProjectNameEditText.setText(lastVersions.first);
      mPasswordEditText.setText(lastVersions.second);

      // setText above already fired the text watchers, which reset settingsLoaded; this call
      // reports whether both fields now have text.
      if (updateLoginButtonState()) {
        preConfigured = true;
        fetchSettings();
      }
    } else {
      // no stored credentials: ask the server for a preferred configuration for this device
      final DeviceIdentity id = new DeviceIdentity(this);
      new ProjectDefinitionTask().execute(id.getUuid().toString(), DeviceIdentity.getDeviceId(this), "");
    }
  }

  /**
   * When the current text already has loaded settings, the login button acts as "continue" and
   * goes straight to app selection instead of fetching again.
   */
  private void fetchSettings() {
    if (!settingsLoaded) {
      showProgress(getString(R.string.getting_data), true);
      // The first argument is an empty placeholder; the task reads only args[1] (name) and args[2]
      // (password).
      new SettingsFetchTask().execute("", mProjectNameEditText.getText().toString(), mPasswordEditText.getText().toString());
    } else {
      openAppSelection();
    }
  }

  /**
   * Settings are saved before the next screen starts, so it can read the project preferences at
   * once; request code 0 is matched in onActivityResult.
   */
  private void openAppSelection() {
    saveSettings();
    final Intent intent = new Intent(ProjectLoginActivity.this, ProjectSelectAppsActivity.class);
    intent.putExtra("app_options", availableApps);
    intent.putExtra("rdw", getHasRdwApp());
    intent.putExtra("preConfigured", preConfigured);
    intent.putExtra("emergency_dialer", getHasEmergencyDialer());
    startActivityForResult(intent, 0);
  }

  /**
   * Uses the fields from the last successful fetch, not the live text of the edit boxes.
   */
  private void saveSettings() {
    //rename shared preferences filename to project filename
    app.setFolderName(getProjectName());
    // For example, project "depot" gives folder name "depot" and database "depot.db".
    app.setDbName(getProjectName() + ".db");

    //save settings
    SharedPreferences mainPrefs = getSharedPreferences(
        "BrasaLix_settings", Context.MODE_PRIVATE);
    SharedPreferences.Editor mainEditor = mainPrefs.edit();

    // When the multiple-projects box is shown but left unchecked, every earlier entry in the main
    // settings is wiped, so only the current project remains listed.
    if (mMultipleCheckBox.getVisibility() == View.VISIBLE && !mMultipleCheckBox.isChecked()) {
      mainEditor.clear();
      mainEditor.apply();
    }

    //save project name in main settings
    mainEditor.putString(getProjectName(), getProjectName());
    //save as default project
    mainEditor.putString("lastproject", getProjectName());
    mainEditor.apply();

    //cache project name
    PreferenceCache.putString("projectname", getProjectName());

    //init project preferences
    final SharedPreferences sharedPref = getSharedPreferences(app.getFolderName(),    //Settings filename
        Context.MODE_PRIVATE);

    SharedPreferences.Editor editor = sharedPref.edit();
    editor.putString("brokerIP", getBrokerIp());
    editor.putString("password", getPassword());
    editor.putString("projectname", getProjectName());
    editor.putString("brokerPort", getPort());
    editor.putString("downloadUrl", getDownloadUrl());
    editor.putString("syncUrl", getSyncUrl());
    editor.putString("companyUrl", getCompanyUrl());

    editor.putInt("has_barcode", getHasBarcode());
    editor.putInt("has_manual", getHasManual());
    editor.putInt("has_eprint", getHasEprint());
    editor.putInt("has_logo", getHasCustomLogo());
    editor.putInt("barcode_version", getBarcodeVersion());
    editor.putInt("manual_version", getManualVersion());
    editor.putInt("eprint_version", getEprintVersion());
    editor.putInt("logo_version", getCustomLogoVersion());
    editor.putInt("home_version", getHomeVersion());
    editor.putInt("version", getVersion());

    editor.apply();
  }

  private void setupListeners() {
    // Enter only hides the keyboard and consumes the event; a null keyEvent (an IME action button)
    // returns false so the default action still runs.
    mPasswordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        if (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
          final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
          imm.hideSoftInputFromWindow(textView.getApplicationWindowToken(),
              InputMethodManager.HIDE_NOT_ALWAYS);
          return true;
        }
        return false;
      }
    });

    mProjectNameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        if (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
          final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
          imm.hideSoftInputFromWindow(textView.getApplicationWindowToken(),
              InputMethodManager.HIDE_NOT_ALWAYS);
          return true;
        }
        return false;
      }
    });

    // Editing either field invalidates the loaded settings, hides the check item via the menu
    // rebuild, and re-evaluates the login button.
    mPasswordEditText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(final CharSequence charSequence, final int start, final int count, final int after) {
      }

      @Override
      public void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {
      }

      @Override
      public void afterTextChanged(final Editable editable) {
        settingsLoaded = false;
        invalidateOptionsMenu();
        updateLoginButtonState();
      }
    });

    mProjectNameEditText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(final CharSequence charSequence, final int start, final int count, final int after) {
      }

      @Override
      public void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {
      }

      @Override
      public void afterTextChanged(final Editable editable) {
        settingsLoaded = false;
        invalidateOptionsMenu();
        updateLoginButtonState();
      }
    });
  }

  public int getHasRdwApp() {
    return hasRdwAppFlag;
  }

  public String getBrokerIp() {
    return brokerIp;
  }

  public int getVersion() {
    return version;
  }

  public String getPassword() {
    return password;
  }

  public String getProjectName() {
    return projectName;
  }

  public int getHomeVersion() {
    return homeVersion;
  }

  public int getCustomLogoVersion() {
    return customLogoVersion;
  }

  public int getManualVersion() {
    return manualVersion;
  }

  public String getSyncUrl() {
    return syncUrl;
  }

  /**
   * Enables the login button only when both fields are non-empty and returns that same result for
   * callers that act on it.
   */
  public boolean updateLoginButtonState() {
    boolean validate = mPasswordEditText.getText().length() > 0 && mProjectNameEditText.getText().length() > 0;

    mLoginButton.setEnabled(validate);
    return validate;
  }

  public void setBrokerIp(String brokerIp) {
    this.brokerIp = brokerIp;
  }

  public void setPort(String port) {
    this.port = port;
  }

  public void setBarcodeVersion(int barcodeVersion) {
    this.barcodeVersion = barcodeVersion;
  }

  public void setCompanyUrl(String companyUrl) {
    this.companyUrl = companyUrl;
  }

  public void setEprintVersion(int eprintVersion) {
    this.eprintVersion = eprintVersion;
  }

  public void setDownloadUrl(String downloadUrl) {
    this.downloadUrl = downloadUrl;
  }

  public void setHasBarcode(int hasBarcode) {
    this.hasBarcode = hasBarcode;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public void setHasEmergencyDialer(final int hasEmergencyDialer) {
    this.hasEmergencyDialer = hasEmergencyDialer;
  }

  public void setProjectName(String projectName) {
    this.projectName = projectName;
  }

  public void setHasEprint(int hasEprint) {
    this.hasEprint = hasEprint;
  }

  public void setSyncUrl(String syncUrl) {
    this.syncUrl = syncUrl;
  }

  public void setHasCustomLogo(int hasCustomLogo) {
    this.hasCustomLogo = hasCustomLogo;
  }

  public void setHasManual(int hasManual) {
    this.hasManual = hasManual;
  }

  public void setHasRdwApp(final int hasRdwApp) {
    this.hasRdwAppFlag = hasRdwApp;
  }

  public void setHomeVersion(int homeVersion) {
    this.homeVersion = homeVersion;
  }

  public void setCustomLogoVersion(int customLogoVersion) {
    this.customLogoVersion = customLogoVersion;
  }

  public void setManualVersion(int manualVersion) {
    this.manualVersion = manualVersion;
  }

  public void setVersion(int version) {
    this.version = version;
  }

  @Override
  protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    // The app-selection screen reporting RESULT_OK closes this screen as well; other results go to
    // the base class.
    if (requestCode == 0 && resultCode == RESULT_OK) {
      finish();
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  @OnClick(R.id.btn_login)
  public void onClickLogin(final View view) {
    fetchSettings();
    KeyboardUtils.setKeyboardVisible(view, false);
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.project_login);
    ButterKnife.bind(this);
    setSupportActionBar(mToolbar);

    if (getSupportActionBar() != null) {
      getSupportActionBar().setTitle(R.string.configuration);
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    // Disabled until a text watcher or updateLoginButtonState finds both fields filled.
    mLoginButton.setEnabled(false);
    setupListeners();

    final Intent intent = getIntent();
    // The checkbox stays hidden unless the caller passes a positive hasMultipleProjects;
    // saveSettings treats a hidden box as "keep existing projects".
    if (intent.getIntExtra("hasMultipleProjects", 0) > 0) {
      mMultipleCheckBox.setVisibility(View.VISIBLE);
    }

    // Skipped on recreation, for example after rotation, so the network lookup is not repeated.
    if (savedInstanceState == null) {
      loadSavedCredentials();
    }
  }

  @Override
  public boolean onCreateOptionsMenu(final Menu menu) {
    getMenuInflater().inflate(R.menu.menu_check, menu);

    // Rebuilt on each invalidateOptionsMenu call; the check item shows only for settings loaded
    // from the current, non-empty field text.
    if (settingsLoaded && mPasswordEditText.getText().length() > 0 && mProjectNameEditText.getText().length() > 0) {
      menu.findItem(R.id.check).setVisible(true);
    } else {
      menu.findItem(R.id.check).setVisible(false);

    }
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    // Returning false leaves any other item, such as home/up, to default handling.
    if (item.getItemId() != R.id.check) {
      return false;
    }

    openAppSelection();

    KeyboardUtils.setKeyboardVisible(mPasswordEditText, false);
    return true;
  }

  public int getBarcodeVersion() {
    return barcodeVersion;
  }

  public String getPort() {
    return port;
  }

  public String getCompanyUrl() {
    return companyUrl;
  }

  public String getDownloadUrl() {
    return downloadUrl;
  }

  public int getEprintVersion() {
    return eprintVersion;
  }

  public int getHasBarcode() {
    return hasBarcode;
  }

  public int getHasEmergencyDialer() {
    return hasEmergencyDialer;
  }

  public int getHasEprint() {
    return hasEprint;
  }

  public int getHasCustomLogo() {
    return hasCustomLogo;
  }

  public int getHasManual() {
    return hasManual;
  }

  private class SettingsFetchTask extends AsyncTask<String, String, String> {
    @Override
    protected String doInBackground(final String... args) {
      // Both parts are URI-encoded and joined with a literal "+"; name "site a" and password "x"
      // give ".../GetSettings/site%20a+x".
      String url = JsonHttpClient.getBaseUrl() + "/GetSettings/" + Uri.encode(args[1]) + "+" + Uri.encode(args[2]);
      settingsJson = JsonHttpClient.getJson(url);
      return null;
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
    }

    @Override
    protected void onPostExecute(final String result) {
      dismissProgress();

      try {
        // An ipnumber of "-1", or a JSON null (which getString returns as the text "null"), means
        // the name and password were rejected.
        if (settingsJson.getString("ipnumber").equals("-1") || settingsJson.getString("ipnumber").equals("null")) {
          mResultTextView.setText(R.string.invalid_name_password);
          settingsLoaded = false;
        } else {
          mResultTextView.setText(String.format("Resultaat:\n\nVersie: %s\nGegevens succesvol opgehaald.\n\nKlik op Doorgaan en selecteer de gewenste apps.", settingsJson.getString("version")));

          mLoginButton.setText("Doorgaan");

          setBrokerIp(settingsJson.getString("ipnumber"));
          setPort(settingsJson.getString("port"));
          // Name and password are copied from the fields only here, so the saved values are
          // exactly the ones that succeeded.
          setProjectName(mProjectNameEditText.getText().toString());
          setPassword(mPasswordEditText.getText().toString());
          setDownloadUrl(settingsJson.getString("updateurl"));
          setSyncUrl(settingsJson.getString("syncurl"));
          setCompanyUrl(settingsJson.getString("company_url"));
          availableApps = settingsJson.getString("available_apps");
          setHasBarcode(settingsJson.getInt("has_barcode"));
          setHasManual(settingsJson.getInt("has_manual"));
          setHasEprint(settingsJson.getInt("has_eprint"));
          setHasCustomLogo(settingsJson.getInt("has_custom_logo"));
          setEprintVersion(settingsJson.getInt("eprint_version"));
          setManualVersion(settingsJson.getInt("manual_version"));
          setBarcodeVersion(settingsJson.getInt("barcode_version"));
          setHomeVersion(settingsJson.getInt("home_version"));
          setCustomLogoVersion(settingsJson.getInt("custom_logo_version"));
          setVersion(settingsJson.getInt("version"));
          setHasRdwApp(settingsJson.getInt("has_rdw_app"));
          setHasEmergencyDialer(settingsJson.getInt("has_emergency_dialer"));

          // Set before openAppSelection so a later fetchSettings call goes straight to app
          // selection.
          settingsLoaded = true;

          if (preConfigured) {
            openAppSelection();
          } else {
            // Rebuilds the menu so the check item becomes visible.
            invalidateOptionsMenu();
          }
        }
      } catch (Exception e) {
        mResultTextView.setText("Onbekende fout, probeer opnieuw");
        settingsLoaded = false;
      }
    }
  }

  private class ProjectDefinitionTask extends AsyncTask<String, String, String> {
    @Override
    protected String doInBackground(final String... args) {
      // Unlike the settings URL, these path parts are not encoded; args[2] is not used.
      String url = JsonHttpClient.getBaseUrl() + "/GetProjectDefinition/" + args[0] + "/" + args[1];
      projectJson = JsonHttpClient.getJson(url);
      return null;
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
    }

    @Override
    protected void onPostExecute(final String result) {
      try {
        // A password of "null" means no preferred configuration exists for this device, and the
        // fields stay empty.
        if (!projectJson.getString("project_password").equals("null")) {
          mProjectNameEditText.setText(projectJson.getString("project_name"));
          mPasswordEditText.setText(projectJson.getString("project_password"));

          // preConfigured is not set on this path, so the user must still confirm to fetch the
          // settings.
          if (updateLoginButtonState()) {
            mResultTextView.setText("Versie: " + projectJson.getString("version") + "\nUit voorkeur configuratie opgehaald.\n\nKlik op Ok.");
          }
        }
      } catch (Exception ignored) {
      }
    }
  }
}
