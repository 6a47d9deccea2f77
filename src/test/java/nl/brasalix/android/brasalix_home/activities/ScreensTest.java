/*
 * Robolectric tests of the smaller screens: the calculator, the calendar, the options screen and
 * the web page. setUp saves project demo, whose preferences hold the brightness level and the
 * company url the web page falls back to. Each test builds its screen, drives its views directly
 * and checks what the screen shows or the system state it changed.
 */
package nl.brasalix.android.brasalix_home.activities;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.CalendarView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.Calendar;

import nl.brasalix.android.brasalix_home.R;

import static nl.brasalix.android.brasalix_home.TestProject.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Before
    public void setUp() throws Exception {
        server();
        saveProject("demo", "4711").edit().putString("companyUrl", "https://example.com/demo").commit();
    }

    /** Presses the calculator's buttons by their ids and returns the display. */
    private static String press(CalculatorActivity calculator, int... buttons) {
        for (int button : buttons) {
            calculator.findViewById(button).performClick();
        }
        return ((TextView) calculator.findViewById(R.id.txtCalc)).getText().toString();
    }

    @Test
    public void calculatorWorksLeftToRight() {
        CalculatorActivity calculator = Robolectric.buildActivity(CalculatorActivity.class).setup().get();
        // Operators apply in the order pressed: 2 + 3 gives 5, then times 4 gives 20, not the 14
        // of the usual precedence; results show as decimals.
        assertEquals("20.0", press(calculator, R.id.btnTwo, R.id.btnPlus, R.id.btnThree, R.id.btnMultiply, R.id.btnFour, R.id.btnEquals));
        assertEquals("3.5", press(calculator, R.id.btnSeven, R.id.btnDivide, R.id.btnTwo, R.id.btnEquals));
        // A digit after equals starts a new number: 9 - 4 gives 5.0, with nothing carried from
        // 3.5.
        assertEquals("5.0", press(calculator, R.id.btnNine, R.id.btnMinus, R.id.btnFour, R.id.btnEquals));
        assertEquals("0", press(calculator, R.id.btnC));
        // 200 + 10 % is 200 + 20
        assertEquals("220.0", press(calculator, R.id.btnTwo, R.id.btnZero, R.id.btnZero, R.id.btnPlus, R.id.btnOne, R.id.btnZero, R.id.btnPerc, R.id.btnEquals));
        // A second decimal point is ignored, so 1 . . 5 reads 1.5.
        assertEquals("1.5", press(calculator, R.id.btnOne, R.id.btnDecimal, R.id.btnDecimal, R.id.btnFive));
        // Backspace removes the last character and leaves the point.
        assertEquals("1.", press(calculator, R.id.btnBS));
        // The sign key puts a minus in front of the display.
        assertEquals("-1.", press(calculator, R.id.btnPM));
        // The sign key leaves a bare 0 unchanged.
        assertEquals("0", press(calculator, R.id.btnC, R.id.btnPM));
        // backspace leaves no lone minus sign
        assertEquals("0", press(calculator, R.id.btnFive, R.id.btnPM, R.id.btnBS));
        // Equals with no operator pending still shows a decimal result, 0.0.
        assertEquals("0.0", press(calculator, R.id.btnEquals));
    }

    @Test
    public void calendarStartsWeeksOnMondayAndItsUpArrowGoesHome() {
        CalendarActivity screen = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        CalendarView calendar = screen.findViewById(R.id.calendar);
        // Weeks start on Monday and week numbers are hidden.
        assertEquals(Calendar.MONDAY, calendar.getFirstDayOfWeek());
        assertFalse(calendar.getShowWeekNumber());

        // The up arrow starts the home screen and finishes the calendar.
        shadowOf(screen).clickMenuItem(android.R.id.home);
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void optionsSetVolumesBrightnessAndRingtones() {
        // a device comes with ringtones, and a default for each type
        for (int id = 1; id <= 7; id++) {
            // Robolectric's media player opens only sources registered with it; each gets a 1000
            // ms duration.
            Uri uri = Uri.parse("content://media/internal/audio/media/" + id);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), uri), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        for (int type : new int[]{RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM}) {
            // The type constants are 1 for ringtone, 2 for notification and 4 for alarm, so each
            // default uri ends in its type's number.
            RingtoneManager.setActualDefaultRingtoneUri(app(), type, Uri.parse("content://media/internal/audio/media/" + type));
        }
        OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class).setup().get();
        // without the media store a ringtone's title is the last part of its uri
        assertEquals("1", ((TextView) options.findViewById(R.id.textPhoneRingtoneName)).getText().toString());
        // The alarm default is type 4, so its title reads 4.
        assertEquals("4", ((TextView) options.findViewById(R.id.textAlarmRingtoneName)).getText().toString());
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        int[] bars = {R.id.barRingVolume, R.id.barNotificationVolume, R.id.barAlarmVolume, R.id.barTalkVolume, R.id.barMediaVolume};
        int[] streams = {AudioManager.STREAM_RING, AudioManager.STREAM_NOTIFICATION, AudioManager.STREAM_ALARM, AudioManager.STREAM_VOICE_CALL, AudioManager.STREAM_MUSIC};
        // Bar i is set to i + 1 and the matching stream follows exactly: ring 1, notification 2,
        // alarm 3, voice call 4, music 5.
        for (int i = 0; i < bars.length; i++) {
            ((SeekBar) options.findViewById(bars[i])).setProgress(i + 1);
            assertEquals(i + 1, audio.getStreamVolume(streams[i]));
        }

        ((SeekBar) options.findViewById(R.id.barBrightness)).setProgress(3);
        // The window gets the progress divided by ten, so 3 gives 0.3.
        assertEquals(0.3f, options.getWindow().getAttributes().screenBrightness, 0.001f);
        // The level is also saved in the project's preferences under brightness.
        assertEquals(3, app().getSharedPreferences("demo", Context.MODE_PRIVATE).getInt("brightness", 0));
        // A screen opened later reads the saved level and applies the same 0.3.
        CalculatorActivity next = Robolectric.buildActivity(CalculatorActivity.class).setup().get();
        assertEquals(0.3f, next.getWindow().getAttributes().screenBrightness, 0.001f);

        click(options.findViewById(R.id.alarmRingtone));
        // The alarm row opens the system ringtone picker for alarm sounds.
        Intent picker = shadowOf(options).getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        assertEquals(RingtoneManager.TYPE_ALARM, picker.getIntExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, -1));
        Uri picked = Uri.parse("content://media/internal/audio/media/7");
        // The picked uri comes back in the picker's result extra.
        shadowOf(options).receiveResult(picker, android.app.Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, picked));
        // The choice becomes the alarm default, and its title, 7, shows in the row.
        assertEquals(picked, RingtoneManager.getActualDefaultRingtoneUri(options, RingtoneManager.TYPE_ALARM));
        assertEquals("7", ((TextView) options.findViewById(R.id.textAlarmRingtoneName)).getText().toString());

        // a ringtone that cannot be opened plays no preview, and the music level stays
        ShadowMediaPlayer.addException(DataSource.toDataSource(app(), Uri.parse("content://media/internal/audio/media/1")), new IOException());
        SeekBar ring = options.findViewById(R.id.barRingVolume);
        // Releasing the ring bar is what plays a preview; here the preview cannot open.
        shadowOf(ring).getOnSeekBarChangeListener().onStopTrackingTouch(ring);
        // Music stays at 5, the value the loop gave it.
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void webPageLoadsTheGivenUrlElseTheCompanyPage() {
        Intent link = new Intent().putExtra("url", "https://example.com/rooster");
        WebActivity page = Robolectric.buildActivity(WebActivity.class, link).setup().get();
        // An url extra is loaded as given.
        assertEquals("https://example.com/rooster", shadowOf((WebView) page.findViewById(R.id.webView1)).getLastLoadedUrl());

        // Without the extra, the page loads the project's company url and shows the project name
        // as its title.
        WebActivity company = Robolectric.buildActivity(WebActivity.class).setup().get();
        assertEquals("https://example.com/demo", shadowOf((WebView) company.findViewById(R.id.webView1)).getLastLoadedUrl());
        assertEquals("demo", company.getSupportActionBar().getTitle());
    }
}
