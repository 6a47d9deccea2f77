/*
 * Runs the home screen: a pager of tiles built from the current project's preferences, with page
 * dots, previous and next arrows, a clock and a date. onCreate wires the pager and registers one
 * receiver for tool results, configuration changes, list events and minute ticks. It sends a new
 * install, one with no saved project, to ProjectLoginActivity. onResume refreshes the clock and
 * rebuilds the tiles. Tool results are dispatched to the torch, the update download, remote
 * support, the lockdown app, power down and project switching. A project switch first checks the
 * current project's password through PasswordCheckTask, whose answer comes back in onResult.
 */
package nl.brasalix.android.brasalix_home.activities;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.AlarmClock;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputType;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.Date;

import app.device.DeviceIdentity;
import app.device.LegacyTorch;
import app.device.PermissionHelper;
import app.device.StorageHelper;
import nl.brasalix.android.brasalix_home.R;
import nl.brasalix.android.brasalix_home.activities.base.BaseActivity;
import nl.brasalix.android.brasalix_home.adapter.TilePagerAdapter;
import nl.brasalix.android.brasalix_home.launcher.DeviceHelper;
import nl.brasalix.android.brasalix_home.launcher.LauncherItem;
import nl.brasalix.android.brasalix_home.launcher.LauncherItems;
import nl.brasalix.android.brasalix_home.launcher.LockDownAppsSync;
import nl.brasalix.android.brasalix_home.launcher.LockdownLauncher;
import nl.brasalix.android.brasalix_home.launcher.PackageUtils;
import nl.brasalix.android.brasalix_home.launcher.PreferenceCache;
import nl.brasalix.android.brasalix_home.launcher.Translations;
import nl.brasalix.android.brasalix_home.launcher.UiHelper;
import nl.brasalix.android.brasalix_home.launcher.WhitelistSync;
import nl.brasalix.android.brasalix_home.tasks.PasswordCheckTask;
import nl.brasalix.android.brasalix_home.tasks.RecordHomeTask;
import nl.brasalix.android.brasalix_home.tasks.ResultCallback;

/**
 * The launcher: the saved project's tiles, six a page, with page dots, arrows, clock and date.
 * Tool tiles come back here as the broadcast nl.trackapp.android.showTools.
 */
public class HomeActivity extends BaseActivity implements ResultCallback {

    /**
     * Request code for DownloadActivity; onActivityResult acts only on a result that carries this
     * code.
     */
    private static final int UPDATE_REQUEST = 1;

    @BindView(R.id.logi_logo)
    ImageView mLogiLogo;
    @BindView(R.id.clock)
    TextView mClock;
    @BindView(R.id.date)
    TextView mDateView;
    @BindView(R.id.indicator_container)
    LinearLayout mViewPagerIndicatorContainer;
    @BindView(R.id.navigate_previous)
    ImageView mPrevPageBtn;
    @BindView(R.id.navigate_next)
    ImageView mNextPageBtn;
    @BindView(R.id.app_viewpager)
    ViewPager mAppViewPager;

    private TilePagerAdapter adapter;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it also receives while the screen
     * is paused. Only the four actions of the filter in onCreate reach it.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("nl.trackapp.android.showTools".equals(intent.getAction())) {
                // A broadcast without a result extra gives null here, which onToolResult ignores.
                onToolResult(intent.getStringExtra("result"));
            } else if ("nl.brasalix.android.configChanged".equals(intent.getAction())) {
                // A configuration change may name another project, so syncProject checks the saved
                // name before the tiles are rebuilt from the new preferences.
                syncProject();
                loadTiles();
            } else if ("nl.brasalix.android.blackWhiteListEvent".equals(intent.getAction())) {
                // A list event changes only what is shown, so the project is not synced again.
                loadTiles();
            } else {
                // Only ACTION_TIME_TICK gets here. The system sends it once a minute.
                updateClock();
            }
        }
    };

    /**
     * The projects that ProjectLoginActivity saved: every entry of BrasaLix_settings but
     * "lastproject".
     */
    private int countProjects() {
        // Example: keys demo, noord and lastproject give 2.
        int count = 0;
        for (String key : getSharedPreferences("BrasaLix_settings", MODE_PRIVATE).getAll().keySet()) {
            if (!key.equals("lastproject")) {
                count++;
            }
        }
        return count;
    }

    /**
     * Name of the last project whose sync was started. An empty value means none yet. Repeated
     * configChanged broadcasts for the same project therefore start no new fetches.
     */
    private String syncedProject = "";

    /**
     * Fetches the saved project's whitelist and lockdown apps and records the visit, once a project:
     * at the start, and when a configuration names a new or other project.
     */
    private void syncProject() {
        String projectName = getSharedPreferences("BrasaLix_settings", MODE_PRIVATE).getString("lastproject", "");
        // An empty name, as on a new install, skips all work.
        if (projectName.length() > 0 && !projectName.equals(syncedProject)) {
            syncedProject = projectName;
            new WhitelistSync().start(projectName, app, this);
            new LockDownAppsSync().start(LockdownLauncher.getLicenseKey(), projectName, app, this, "1");
            new RecordHomeTask().execute(projectName, new DeviceIdentity(this).getUuid().toString(), PackageUtils.getAppVersionName(this));
        }
    }

    private void loadTiles() {
        // The project's preferences are loaded first, then the two computed values are added.
        // hasMultipleProjects holds the number of saved projects, not a boolean.
        PreferenceCache.loadPreferences(this, app);
        PreferenceCache.putBoolean("isHome", DeviceHelper.isHomeDefault(this));
        PreferenceCache.putInt("hasMultipleProjects", countProjects());
        adapter.setItems(LauncherItems.buildItems(new ArrayList<LauncherItem>(), getPackageManager(),
                getSharedPreferences(app.getFolderName(), MODE_PRIVATE)));
        // The page count may have changed, so the dots and arrows are redrawn.
        updateIndicators();
    }

    /**
     * One dot a page, the current one white; an arrow shows only where there is a page to go to.
     */
    private void updateIndicators() {
        int current = mAppViewPager.getCurrentItem();
        // 10 dp in pixels. At density 2.0 each dot is 20 px square, with 10 px margin on each
        // side.
        int size = (int) (10 * getResources().getDisplayMetrics().density);
        // Old dots are removed so the row holds exactly one dot per current page.
        mViewPagerIndicatorContainer.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            View dot = new View(this);
            dot.setBackgroundColor(ContextCompat.getColor(this, i == current ? R.color.white : R.color.disabled_color));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(size / 2, 0, size / 2, 0);
            mViewPagerIndicatorContainer.addView(dot, params);
        }
        // Example with 2 pages on page 1: previous is visible and next is hidden. With 0 pages,
        // current is 0 and the count minus one is -1, so both arrows are hidden.
        mPrevPageBtn.setVisibility(current > 0 ? View.VISIBLE : View.INVISIBLE);
        mNextPageBtn.setVisibility(current < adapter.getCount() - 1 ? View.VISIBLE : View.INVISIBLE);
    }

    private void updateClock() {
        Date now = new Date();
        // The time format follows the device's 12 or 24 hour setting. The date uses its long date
        // format.
        mClock.setText(DateFormat.getTimeFormat(this).format(now));
        mDateView.setText(DateFormat.getLongDateFormat(this).format(now));
    }

    private void onToolResult(String result) {
        // Values not listed below fall to default and do nothing.
        if (result == null) {
            return;
        }
        switch (result) {
            case "torch":
                LegacyTorch.setTorch(this, false);
                break;
            case "update":
                // Started for a result, so a finished download comes back to onActivityResult.
                startActivityForResult(new Intent(this, DownloadActivity.class), UPDATE_REQUEST);
                break;
            case "teamviewer":
                // The package name comes from the preference cache. When that package is not
                // installed or has no launch activity, the intent is null and nothing starts.
                Intent teamviewer = getPackageManager().getLaunchIntentForPackage(PreferenceCache.getString("teamviewer_intent", ""));
                if (teamviewer != null) {
                    startActivity(teamviewer);
                }
                break;
            case "lockdown":
                // The lockdown app is checked first, so starting an explicit component that does
                // not exist is never attempted.
                if (PackageUtils.isPackageInstalled(this, "nl.brasalix.lockdown")) {
                    Intent lockdown = new Intent(Intent.ACTION_MAIN);
                    lockdown.setComponent(new ComponentName("nl.brasalix.lockdown", "nl.brasalix.lockdown.MainActivity"));
                    lockdown.putExtra("lic_key", LockdownLauncher.getLicenseKey());
                    startActivity(lockdown);
                }
                break;
            case "powerdown":
                LockdownLauncher.launchLockdown(this);
                break;
            case "select_project":
                askProjectPassword();
                break;
            default:
                break;
        }
    }

    /**
     * Another project may be chosen only after the current project's password.
     */
    private void askProjectPassword() {
        // The project name is read from the project's own preference file. It appears in the title
        // and is passed to the password check.
        final String projectName = getSharedPreferences(app.getFolderName(), MODE_PRIVATE).getString("projectname", "");
        final EditText input = new AppCompatEditText(this);
        // Masks the typed password.
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(Translations.translate("password", "Voer paswoord in voor project") + " " + projectName)
                .setView(input)
                .setNegativeButton("Cancel", null)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // This activity is the callback, so the check's outcome arrives in
                        // onResult. The typed text is read when Ok is pressed, not when the dialog
                        // is built.
                        new PasswordCheckTask(HomeActivity.this, Translations.translate("validate", "Gegevens ophalen.."),
                                projectName, input.getText().toString(), HomeActivity.this, 0, 1).execute("project");
                    }
                })
                .create();
        dialog.show();
        // Styled after show(), since an AlertDialog creates its buttons only when shown.
        UiHelper.styleDialog(dialog);
    }

    @Override
    public void onResult(Integer result, Integer code) {
        // A result of 1 means the password was accepted. ProjectLoginActivity then receives the
        // project count. Any other value only shows the message.
        if (result == 1) {
            Intent intent = new Intent(this, ProjectLoginActivity.class);
            intent.putExtra("hasMultipleProjects", countProjects());
            startActivity(intent);
        } else {
            UiHelper.showToast(this, Translations.translate("invalid2", "Ongeldig paswoord"), 24);
        }
    }

    @OnClick(R.id.clock)
    public void onClockClicked(View view) {
        // Tapping the clock opens the device's alarm list.
        startActivity(new Intent(AlarmClock.ACTION_SHOW_ALARMS));
    }

    /**
     * One handler serves both arrows. The clicked view picks +1 or -1. The page change listener
     * then redraws the dots.
     */
    @OnClick({R.id.navigate_previous, R.id.navigate_next})
    public void onNavigateBtnClicked(View view) {
        // ViewPager keeps the page within its range.
        mAppViewPager.setCurrentItem(mAppViewPager.getCurrentItem() + (view == mNextPageBtn ? 1 : -1));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed download starts nothing.
        if (requestCode == UPDATE_REQUEST && resultCode == RESULT_OK) {
            Intent intent = new Intent(this, InstallAppsActivity.class);
            intent.putExtra("lic_key", LockdownLauncher.getLicenseKey());
            // isUpdate is true when the nl.brasalix.android package is already on the device.
            intent.putExtra("isUpdate", PackageUtils.isPackageInstalled(this, "nl.brasalix.android"));
            startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Binding must come before any use of the view fields below.
        ButterKnife.bind(this);

        // The adapter must exist before onResume calls loadTiles, which fills it.
        adapter = new TilePagerAdapter(this);
        mAppViewPager.setAdapter(adapter);
        // Keeps the dots and arrows right when the user swipes, not only when the arrows are used.
        mAppViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicators();
            }
        });

        IntentFilter filter = new IntentFilter("nl.trackapp.android.showTools");
        filter.addAction("nl.brasalix.android.configChanged");
        filter.addAction("nl.brasalix.android.blackWhiteListEvent");
        filter.addAction(Intent.ACTION_TIME_TICK);
        // Stays registered until onDestroy, unlike a receiver tied to onResume and onPause.
        registerReceiver(receiver, filter);

        new PermissionHelper().requestAppPermissions(this, this);
        StorageHelper.createAppDirectories();

        // No saved project means a new install, so configuration opens first. syncProject below
        // then returns at once on the empty name.
        if (getSharedPreferences("BrasaLix_settings", MODE_PRIVATE).getString("lastproject", "").length() == 0) {
            startActivity(new Intent(this, ProjectLoginActivity.class));
        }
        syncProject();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The time tick arrives only once a minute, and the tiles may have changed while another
        // screen was shown, such as after a project login.
        updateClock();
        loadTiles();
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate.
        unregisterReceiver(receiver);
        super.onDestroy();
    }
}
