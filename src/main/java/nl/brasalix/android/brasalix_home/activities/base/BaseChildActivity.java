package nl.brasalix.android.brasalix_home.activities.base;

import android.content.Intent;

import nl.brasalix.android.brasalix_home.activities.HomeActivity;

/**
 * Base of every screen but the home screen: the Up arrow of its toolbar goes back to the home
 * screen.
 */
public abstract class BaseChildActivity extends BaseActivity {

    @Override
    public boolean onSupportNavigateUp() {
        startActivity(new Intent(this, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
        return true;
    }
}
