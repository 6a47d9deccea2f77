/*
 * Connects OptionsActivity's annotated fields to views found in a layout and routes clicks on the
 * three ringtone rows to its onClick. The constructor fills every field, failing when a required
 * view is missing or has the wrong type, and keeps the three clickable views so their listeners
 * can be removed later. unbind nulls the activity's fields and detaches those listeners, and may
 * succeed only once.
 */
package nl.brasalix.android.brasalix_home.activities;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import nl.brasalix.android.brasalix_home.R;

public class OptionsActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind call is detected.
   */
  private OptionsActivity target;

  /**
   * These views are kept only so unbind can clear their click listeners.
   */
  private View phoneRingtoneView;

  private View notificationRingtoneView;

  private View alarmRingtoneView;

  public OptionsActivity_ViewBinding(final OptionsActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is absent or the view has another type; the quoted
    // string names the field in that error.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mBarPhoneRingVolume = Utils.findRequiredViewAsType(source, R.id.barRingVolume, "field 'mBarPhoneRingVolume'", SeekBar.class);
    target.mBarNotificationVolume = Utils.findRequiredViewAsType(source, R.id.barNotificationVolume, "field 'mBarNotificationVolume'", SeekBar.class);
    target.mBarAlarmVolume = Utils.findRequiredViewAsType(source, R.id.barAlarmVolume, "field 'mBarAlarmVolume'", SeekBar.class);
    target.mBarTalkVolume = Utils.findRequiredViewAsType(source, R.id.barTalkVolume, "field 'mBarTalkVolume'", SeekBar.class);
    target.mBarMediaVolume = Utils.findRequiredViewAsType(source, R.id.barMediaVolume, "field 'mBarMediaVolume'", SeekBar.class);
    target.mBarFontSize = Utils.findRequiredViewAsType(source, R.id.barFontSize, "field 'mBarFontSize'", SeekBar.class);
    target.mBarBrightness = Utils.findRequiredViewAsType(source, R.id.barBrightness, "field 'mBarBrightness'", SeekBar.class);
    target.mPhoneRingtoneText = Utils.findRequiredViewAsType(source, R.id.textPhoneRingtoneName, "field 'mPhoneRingtoneText'", TextView.class);
    target.mNotificationRingtoneText = Utils.findRequiredViewAsType(source, R.id.textNotificationRingtoneName, "field 'mNotificationRingtoneText'", TextView.class);
    target.mAlarmRingtoneText = Utils.findRequiredViewAsType(source, R.id.textAlarmRingtoneName, "field 'mAlarmRingtoneText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.phoneRingtone, "method 'onClick'");
    phoneRingtoneView = view;
    // DebouncingOnClickListener filters rapid repeat clicks before calling doClick; all three rows
    // reach the same onClick, which tells them apart by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.notificationRingtone, "method 'onClick'");
    notificationRingtoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.alarmRingtone, "method 'onClick'");
    alarmRingtoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    OptionsActivity target = this.target;
    // A second call fails at once instead of touching fields that were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mBarPhoneRingVolume = null;
    target.mBarNotificationVolume = null;
    target.mBarAlarmVolume = null;
    target.mBarTalkVolume = null;
    target.mBarMediaVolume = null;
    target.mBarFontSize = null;
    target.mBarBrightness = null;
    target.mPhoneRingtoneText = null;
    target.mNotificationRingtoneText = null;
    target.mAlarmRingtoneText = null;

    // Removing the listeners drops the views' references back to the activity.
    phoneRingtoneView.setOnClickListener(null);
    phoneRingtoneView = null;
    notificationRingtoneView.setOnClickListener(null);
    notificationRingtoneView = null;
    alarmRingtoneView.setOnClickListener(null);
    alarmRingtoneView = null;
  }
}
