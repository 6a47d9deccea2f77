/*
 * Static helpers for the launcher's dialogs and messages. styleButtons swaps the text of up to
 * three buttons for top icons and then rearranges them inside their shared parent, and styleDialog
 * applies it to an AlertDialog's buttons with the cancel and ok icons. showToast builds a centred
 * toast from the custom_toast layout and shows it from the main thread after a short delay.
 */
package nl.brasalix.android.brasalix_home.launcher;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import nl.brasalix.android.brasalix_home.R;

public class UiHelper {

    /**
     * A button is restyled only when it is non-null and its drawable id is not negative, so
     * passing -1 leaves that button's text and background alone. The reordering at the end runs in
     * every case and takes the parent from button2, so it expects all three buttons to be non-null
     * children of that same parent.
     */
    public static void styleButtons(Context c, Button button1, Button button2, Button button3, @DrawableRes int resid1, @DrawableRes int resid2, @DrawableRes int resid3, @ColorRes int bgResid) {
        if (button1 != null && resid1 > -1) {
            Drawable di1 = ContextCompat.getDrawable(c, resid1);
            di1.setBounds(0, 0, 60, 60);
            button1.setCompoundDrawablesWithIntrinsicBounds(null, di1, null, null);
            // Clearing the text and setting its size to zero leaves only the icon drawn above an
            // empty label.
            button1.setText("");
            button1.setTextSize(0);
            button1.setBackgroundColor(Color.TRANSPARENT);
        }
        if (button2 != null && resid2 > -1) {
            Drawable di2 = ContextCompat.getDrawable(c, resid2);
            di2.setBounds(0, 0, 60, 60);
            button2.setCompoundDrawablesWithIntrinsicBounds(null, di2, null, null);
            button2.setText("");
            button2.setTextSize(0);
            button2.setBackgroundColor(Color.TRANSPARENT);
        }
        if (button3 != null && resid3 > -1) {
            Drawable di3 = ContextCompat.getDrawable(c, resid3);
            di3.setBounds(0, 0, 60, 60);
            button3.setCompoundDrawablesWithIntrinsicBounds(null, di3, null, null);
            button3.setText("");
            button3.setTextSize(0);
            button3.setBackgroundColor(Color.TRANSPARENT);
        }

        // Reorder the buttons in their parent: third, first, second
        ViewGroup vg = (ViewGroup) button2.getParent();
        vg.removeView(button2);
        vg.removeView(button1);
        vg.removeView(button3);
        // Example from styleDialog: negative, positive and neutral arrive as button1, button2 and
        // button3, so the row becomes neutral, negative (cancel icon), positive (ok icon).
        vg.addView(button3, 0);
        vg.addView(button1, 1);
        vg.addView(button2, 2);
    }

    /**
     * Posting to the main looper lets callers on any thread show the toast; the Runnable runs
     * about 100 ms later, on the UI thread.
     */
    public static void showToast(final Context context, final String text, final float textSize) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override public void run() {
                LinearLayout toastLayout = new LinearLayout(context);;
                // Inflating with toastLayout as root attaches the layout's views to it, which is
                // why the text view can then be found in toastLayout by its id.
                LayoutInflater.from(context).inflate(R.layout.custom_toast,toastLayout);

                TextView textView = toastLayout.findViewById(R.id.text);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                textView.setText(text);

                Toast t = new Toast(context);
                t.setView(toastLayout);
                t.setDuration(Toast.LENGTH_LONG);
                // Centred vertically with zero offsets, and shown for Toast.LENGTH_LONG.
                t.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                t.show();
            }
        }, 100);
    }

    /**
     * A null dialog is ignored. Call this after show(), because getButton yields the buttons only
     * once the dialog has been created. The neutral button gets -1, so it receives no icon and is
     * only moved to the first slot.
     */
    public static void styleDialog(AlertDialog dialog) {
        if (dialog != null) {
            styleButtons(
                    dialog.getContext(),
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE),
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE),
                    dialog.getButton(AlertDialog.BUTTON_NEUTRAL),
                    R.drawable.cancel,
                    R.drawable.ok,
                    -1,
                    R.color.transparent
            );
        }
    }
}
