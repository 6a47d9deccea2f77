/*
 * Binds the toolbar of a CalculatorActivity from a root view and clears that field again on
 * unbind. A missing toolbar view makes the constructor throw.
 */
package nl.brasalix.android.brasalix_home.activities;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import nl.brasalix.android.brasalix_home.R;

public class CalculatorActivity_ViewBinding implements Unbinder {
  private CalculatorActivity target;

  public CalculatorActivity_ViewBinding(CalculatorActivity target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    CalculatorActivity target = this.target;
    // Unbind is allowed once; target is cleared, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
  }
}
