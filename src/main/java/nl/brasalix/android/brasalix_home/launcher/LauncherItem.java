/*
 * Holds one launcher tile: its label, icon, launch intent and two visibility flags. Two tiles are
 * equal when their labels match and their intents target the same component class name; icon and
 * flags are ignored.
 */
package nl.brasalix.android.brasalix_home.launcher;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public class LauncherItem {
  /**
   * Set through the trip argument of fillEntry.
   */
  public boolean tripOnly;
  public boolean visible;
  public CharSequence label;
  public Drawable icon;
  public Intent intent;

  @Override
  public boolean equals(Object other) {
    if (this == other)
      return true;
    if (!(other instanceof LauncherItem))
      return false;
    LauncherItem otherItem = (LauncherItem) other;
    if (this.label == null ? otherItem.label != null : !this.label.equals(otherItem.label))
      return false;
    if (!this.intent.getComponent().getClassName().equals(otherItem.intent.getComponent().getClassName()))
      return false;

    return true;
  }

  @Override
  public int hashCode() {
    int hashCode = 0;
    // Mixes the same two values that equals compares, so equal items hash alike.
    hashCode = 31 * hashCode + (this.label == null ? 0 : this.label.hashCode());
    hashCode = 31 * hashCode + (this.intent.getComponent().getClassName() == null ? 0 : this.intent.getComponent().getClassName().hashCode());
    return hashCode;
  }

}
