/*
 * Connects NFCActivity's mToolbar field to the toolbar view found in the given root when
 * constructed, and clears it again on unbind.
 */
package nl.brasalix.android.brasalix_home.activities;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import nl.brasalix.android.brasalix_home.R;

public class NFCActivity_ViewBinding implements Unbinder {
  private NFCActivity target;

  public NFCActivity_ViewBinding(NFCActivity target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    NFCActivity target = this.target;
    // A second unbind call finds the target already cleared and throws instead of silently
    // succeeding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
  }
}
