/*
 * Fills the toolbar and app list fields of ProjectSelectAppsActivity from the given view hierarchy
 * at construction, and nulls them on unbind.
 */
package nl.brasalix.android.brasalix_home.activities;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import nl.brasalix.android.brasalix_home.R;

public class ProjectSelectAppsActivity_ViewBinding implements Unbinder {
  private ProjectSelectAppsActivity target;

  public ProjectSelectAppsActivity_ViewBinding(ProjectSelectAppsActivity target, View source) {
    this.target = target;

    // Throws if the id is missing or the view has another type, so the layout must contain both
    // views.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mAppitemsLayout = Utils.findRequiredViewAsType(source, R.id.app_items, "field 'mAppitemsLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    ProjectSelectAppsActivity target = this.target;
    // target doubles as the bound marker, so unbind works once and then throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mAppitemsLayout = null;
  }
}
