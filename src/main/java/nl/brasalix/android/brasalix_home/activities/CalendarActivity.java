/*
 * Shows a calendar screen below a toolbar with the calendar title and an up arrow. The
 * CalendarView is set to hide week numbers and start weeks on Monday.
 */
package nl.brasalix.android.brasalix_home.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.CalendarView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.Calendar;

import nl.brasalix.android.brasalix_home.R;
import nl.brasalix.android.brasalix_home.activities.base.BaseChildActivity;

public class CalendarActivity extends BaseChildActivity {

    @BindView(R.id.calendar)
    CalendarView mCalendarView;

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calendar);
        ButterKnife.bind(this);
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.calendar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // This must follow ButterKnife.bind, because mCalendarView is null until then.
        configureCalendar();
    }

    /**
     * Hides week numbers and starts weeks on Monday.
     */
    public void configureCalendar() {
        mCalendarView.setShowWeekNumber(false);
        mCalendarView.setFirstDayOfWeek(Calendar.MONDAY);
    }


}
