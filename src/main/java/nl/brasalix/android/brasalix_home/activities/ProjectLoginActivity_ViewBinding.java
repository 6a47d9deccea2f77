/*
 * Connects the views of ProjectLoginActivity's layout to its annotated fields and wires the login
 * button's click to onClickLogin. The constructor looks up each required view by ID and casts it
 * to the field's type. unbind clears those fields and the click listener, and may run only once.
 */
package nl.brasalix.android.brasalix_home.activities;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import nl.brasalix.android.brasalix_home.R;

public class ProjectLoginActivity_ViewBinding implements Unbinder {
  private ProjectLoginActivity target;

  /**
   * Kept so unbind can detach the click listener after the activity's field has been cleared.
   */
  private View loginButtonView;

  public ProjectLoginActivity_ViewBinding(final ProjectLoginActivity target, View source) {
    this.target = target;

    View view;
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mResultTextView = Utils.findRequiredViewAsType(source, R.id.txtResult, "field 'mResultTextView'", TextView.class);
    // One lookup serves both the field and the click binding; the description string names both in
    // any missing-view error.
    view = Utils.findRequiredView(source, R.id.btn_login, "field 'mLoginButton' and method 'onClickLogin'");
    target.mLoginButton = Utils.castView(view, R.id.btn_login, "field 'mLoginButton'", Button.class);
    loginButtonView = view;
    // DebouncingOnClickListener ignores a second click that arrives before the first one has been
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickLogin(clickedView);
      }
    });
    target.mPasswordEditText = Utils.findRequiredViewAsType(source, R.id.edtPassword, "field 'mPasswordEditText'", EditText.class);
    target.mProjectNameEditText = Utils.findRequiredViewAsType(source, R.id.edtName, "field 'mProjectNameEditText'", EditText.class);
    target.mMultipleCheckBox = Utils.findRequiredViewAsType(source, R.id.chkMultiple, "field 'mMultipleCheckBox'", CheckBox.class);
  }

  @Override
  public void unbind() {
    ProjectLoginActivity target = this.target;
    // Clearing target makes a second unbind call fail here instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mResultTextView = null;
    target.mLoginButton = null;
    target.mPasswordEditText = null;
    target.mProjectNameEditText = null;
    target.mMultipleCheckBox = null;

    // Removes the listener so the button no longer holds a reference to the activity through this
    // binding.
    loginButtonView.setOnClickListener(null);
    loginButtonView = null;
  }
}
