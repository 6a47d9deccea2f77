/*
 * Receives the outcome of the settings fetch: the loaded checker, or failure.
 */
package nl.brasalix.android.brasalix_home.update;

public interface UpdateCallback {

    void onSettingsLoaded(UpdateChecker checker);
    void onSettingsFailed();

}
