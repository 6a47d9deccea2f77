/*
 * Receives a result and a code from PasswordCheckTask after its lookup ends.
 */
package nl.brasalix.android.brasalix_home.tasks;

public interface ResultCallback {
    void onResult(Integer result, Integer code);
}
