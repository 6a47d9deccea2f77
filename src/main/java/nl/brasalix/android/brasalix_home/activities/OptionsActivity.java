/*
 * Lets the user set five audio stream volumes, screen brightness and the default phone,
 * notification and alarm ringtones from one screen. onCreate binds the views, reads brightness and
 * font size from shared preferences, fills the volume bars from AudioManager and shows the current
 * ringtone titles, then attaches one shared VolumeChangeListener to all seven bars. Each ringtone
 * row starts a picker with request code 50, 51 or 52, and onActivityResult maps that code back to
 * a ringtone type before writing the system default. Releasing a volume bar plays a short preview
 * at the chosen level, temporarily raising the music stream and restoring it afterwards.
 */
package nl.brasalix.android.brasalix_home.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import nl.brasalix.android.brasalix_home.R;
import nl.brasalix.android.brasalix_home.activities.base.BaseChildActivity;
import nl.brasalix.android.brasalix_home.launcher.KeyboardUtils;

public class OptionsActivity extends BaseChildActivity
{
  @BindView(R.id.toolbar)
  Toolbar mToolbar;
  @BindView(R.id.barRingVolume)
  SeekBar mBarPhoneRingVolume;
  @BindView(R.id.barNotificationVolume)
  SeekBar mBarNotificationVolume;
  @BindView(R.id.barAlarmVolume)
  SeekBar mBarAlarmVolume;
  @BindView(R.id.barTalkVolume)
  SeekBar mBarTalkVolume;
  @BindView(R.id.barMediaVolume)
  SeekBar mBarMediaVolume;
  @BindView(R.id.barFontSize)
  SeekBar mBarFontSize;
  @BindView(R.id.barBrightness)
  SeekBar mBarBrightness;
  @BindView(R.id.textPhoneRingtoneName)
  TextView mPhoneRingtoneText;
  @BindView(R.id.textNotificationRingtoneName)
  TextView mNotificationRingtoneText;
  @BindView(R.id.textAlarmRingtoneName)
  TextView mAlarmRingtoneText;
  /**
   * Opened in onCreate and holding the "brightness" and "fontsize" values, so it must be set
   * before loadBrightness or loadFontSize run.
   */
  SharedPreferences prefs;
  AudioManager audioManager;
  VolumeChangeListener volumeListener;
  /**
   * Last URIs read by refreshRingtoneNames; onStopTrackingTouch uses them as the preview sound,
   * and a null URI means that bar plays no preview.
   */
  private Uri phoneRingtoneUri;
  private Uri notificationRingtoneUri;
  private Uri alarmRingtoneUri;

  /**
   * Writes the system default for the given type, then rereads all three titles so the labels show
   * the new choice.
   */
  private void setRingtone(Uri uri, int type)
  {
    RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
    refreshRingtoneNames();
  }

  private void loadBrightness()
  {
    // Defaults to 8 when nothing is saved; the listener maps a bar value to window brightness as
    // value / 10, so 8 would mean 0.8.
    int value = prefs.getInt("brightness", 8);
    mBarBrightness.setProgress(value);
  }

  private void loadFontSize()
  {
    // Defaults to 10 when nothing is saved.
    int value = prefs.getInt("fontsize", 10);
    mBarFontSize.setProgress(value);
  }

  /**
   * Rereads the system defaults for each type instead of keeping cached URIs, and stores them in
   * the fields the preview uses.
   */
  private void refreshRingtoneNames()
  {
    phoneRingtoneUri = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE);
    Ringtone phoneRingtone = RingtoneManager.getRingtone(this, phoneRingtoneUri);
    mPhoneRingtoneText.setText(phoneRingtone.getTitle(this));

    notificationRingtoneUri = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION);
    Ringtone notificationRingtone = RingtoneManager.getRingtone(this, notificationRingtoneUri);
    mNotificationRingtoneText.setText(notificationRingtone.getTitle(this));

    alarmRingtoneUri = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_ALARM);
    // The alarm default can be absent; the alarm label then keeps its previous text and
    // alarmRingtoneUri stays null, so the alarm bar plays no preview.
    if(alarmRingtoneUri != null)
    {
      Ringtone alarmRingtone = RingtoneManager.getRingtone(this, alarmRingtoneUri);
      mAlarmRingtoneText.setText(alarmRingtone.getTitle(this));
    }
  }

  /**
   * Each bar's maximum is set before its progress because setProgress clamps to the current
   * maximum; a ring stream with maximum 7 at level 5 shows 5 of 7 steps.
   */
  private void initVolumeBars()
  {
    mBarPhoneRingVolume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_RING));
    mBarPhoneRingVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_RING));

    mBarNotificationVolume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION));
    mBarNotificationVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION));

    mBarAlarmVolume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM));
    mBarAlarmVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_ALARM));

    mBarTalkVolume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL));
    mBarTalkVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL));

    mBarMediaVolume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
    mBarMediaVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // Cancelled picks leave every ringtone unchanged.
    if(resultCode == Activity.RESULT_OK)
    {
      // -1 marks a request code this screen did not send; 50, 51 and 52 match the codes chosen in
      // onClick.
      int type = -1;
      switch(requestCode)
      {
        case 50:
          type = RingtoneManager.TYPE_RINGTONE;
          break;
        case 51:
          type = RingtoneManager.TYPE_NOTIFICATION;
          break;
        case 52:
          type = RingtoneManager.TYPE_ALARM;
          break;
        default:
          break;
      }
      if(type != -1)
      {
        // The picked URI is passed on unchanged and becomes the new system default for that type.
        Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
        setRingtone(uri, type);
      }
    }
  }

  @OnClick({R.id.notificationRingtone, R.id.phoneRingtone, R.id.alarmRingtone})
  public void onClick(View v)
  {
    // Each row pairs a ringtone type with the request code onActivityResult decodes, e.g. the
    // alarm row sends TYPE_ALARM with 52.
    int ringtoneType = -1;
    int requestCode = -1;
    switch(v.getId())
    {
      case R.id.notificationRingtone:
        ringtoneType = RingtoneManager.TYPE_NOTIFICATION;
        requestCode = 51;
        break;
      case R.id.phoneRingtone:
        ringtoneType = RingtoneManager.TYPE_RINGTONE;
        requestCode = 50;
        break;
      case R.id.alarmRingtone:
        ringtoneType = RingtoneManager.TYPE_ALARM;
        requestCode = 52;
        break;
      default:
        // Any other view id launches nothing.
        return;
    }

    // The pick comes back through onActivityResult carrying the same request code.
    KeyboardUtils.pickRingtone(this, ringtoneType, requestCode);
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.options);
    ButterKnife.bind(this);
    setSupportActionBar(mToolbar);
    if(getSupportActionBar() != null)
    {
      getSupportActionBar().setTitle(R.string.options);
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    prefs = getSharedPreferences(app.getFolderName(), Context.MODE_PRIVATE);

    // control volume
    audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    // Created before the bars are filled but attached only afterwards, so loading the stored
    // brightness and current volumes does not fire the listener and change the window or any
    // stream.
    volumeListener = new VolumeChangeListener();
    loadBrightness();
    loadFontSize();
    initVolumeBars();
    refreshRingtoneNames();

    // One listener serves all seven bars and tells them apart by view id.
    mBarPhoneRingVolume.setOnSeekBarChangeListener(volumeListener);
    mBarNotificationVolume.setOnSeekBarChangeListener(volumeListener);
    mBarAlarmVolume.setOnSeekBarChangeListener(volumeListener);
    mBarTalkVolume.setOnSeekBarChangeListener(volumeListener);
    mBarMediaVolume.setOnSeekBarChangeListener(volumeListener);
    mBarBrightness.setOnSeekBarChangeListener(volumeListener);
    mBarFontSize.setOnSeekBarChangeListener(volumeListener);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    // Only the check item is added; choosing it closes the screen.
    getMenuInflater().inflate(R.menu.menu_check, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    switch(item.getItemId())
    {
      // Changes are applied while the bars move, so closing needs no save step.
      case R.id.check:
        finish();
        return true;
    }
    return false;
  }

  /**
   * Applies bar changes live and plays a short sound preview when a volume bar is released;
   * previewPlayer and savedVolume are the state a pending stopPreview must undo.
   */
  private class VolumeChangeListener implements SeekBar.OnSeekBarChangeListener
  {
    private MediaPlayer previewPlayer;
    /**
     * -1 means the music stream was not raised and nothing needs restoring.
     */
    private int savedVolume = -1;
    private Handler handler = new Handler();
    /**
     * Posted with a delay after each preview starts; it releases the player and puts the music
     * stream back to savedVolume, and it can also be run early to end a preview still playing.
     */
    private Runnable stopPreview = new Runnable()
    {
      @Override
      public void run()
      {
        if(previewPlayer != null)
        {
          if(previewPlayer.isPlaying())
          {
            previewPlayer.stop();
          }
          previewPlayer.reset();
          previewPlayer.release();
          // Nulling the player tells onStopTrackingTouch that no preview is active.
          previewPlayer = null;
        }

        if(savedVolume != -1)
        {
          audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
          savedVolume = -1;
        }
      }
    };

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
      // -1 is kept for the font size bar, which matches no branch, so moving it has no effect
      // here.
      int streamType = -1;
      if(seekBar.getId() == R.id.barRingVolume)
      {
        streamType = AudioManager.STREAM_RING;
      }
      else if(seekBar.getId() == R.id.barNotificationVolume)
      {
        streamType = AudioManager.STREAM_NOTIFICATION;
      }
      else if(seekBar.getId() == R.id.barAlarmVolume)
      {
        streamType = AudioManager.STREAM_ALARM;
      }
      else if(seekBar.getId() == R.id.barTalkVolume)
      {
        streamType = AudioManager.STREAM_VOICE_CALL;
      }
      else if(seekBar.getId() == R.id.barMediaVolume)
      {
        streamType = AudioManager.STREAM_MUSIC;
      }
      else if(seekBar.getId() == R.id.barBrightness)
      {
        // Progress 0 is skipped, so this bar never sets the window to zero brightness; progress 3
        // gives 3 / 10 = 0.3 and is saved for the next visit.
        if(progress > 0)
        {
          WindowManager.LayoutParams attributes = getWindow().getAttributes();
          attributes.screenBrightness = progress / 10.f;
          getWindow().setAttributes(attributes);
          prefs.edit().putInt("brightness", progress).apply();
        }
        // Brightness is not an audio stream, so it returns before the volume step.
        return;
      }
      if(streamType != -1)
      {
        // FLAG_VIBRATE asks the system to vibrate if the change puts the ringer into vibrate mode.
        audioManager.setStreamVolume(streamType, progress, AudioManager.FLAG_VIBRATE);
      }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
      // The font size and brightness bars match no case and leave uri null, so releasing them
      // plays nothing.
      Uri uri = null;
      int streamType = -1;
      switch (seekBar.getId())
      {
        case R.id.barRingVolume:
          uri = phoneRingtoneUri;
          streamType = AudioManager.STREAM_RING;
          break;
        case R.id.barNotificationVolume:
          uri = notificationRingtoneUri;
          streamType = AudioManager.STREAM_NOTIFICATION;
          break;
        case R.id.barAlarmVolume:
          uri = alarmRingtoneUri;
          streamType = AudioManager.STREAM_ALARM;
          break;
        case R.id.barTalkVolume:
          uri = notificationRingtoneUri;
          streamType = AudioManager.STREAM_VOICE_CALL;
          break;
        case R.id.barMediaVolume:
          uri = notificationRingtoneUri;
          streamType = AudioManager.STREAM_MUSIC;
          break;
      }
      if(uri != null)
      {
        // An earlier preview is cut short first; running stopPreview now restores the music volume
        // before it is saved again below, otherwise savedVolume would capture the raised maximum
        // and the user's level would be lost.
        if(previewPlayer != null)
        {
          handler.removeCallbacks(stopPreview);
          stopPreview.run();
        }
        // the preview plays on the music stream; raise it to the maximum and restore it afterwards
        if(streamType != AudioManager.STREAM_MUSIC)
        {
          savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
          audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
        }

        // The player volume is the bar's fraction of its stream maximum; ring level 5 of maximum 7
        // gives about 0.71, so the preview sounds at the relative level chosen.
        float volume = audioManager.getStreamVolume(streamType) / (float) audioManager.getStreamMaxVolume(streamType);
        previewPlayer = MediaPlayer.create(OptionsActivity.this, uri);
        if(previewPlayer == null)
        {
          // The ringtone cannot be opened: no preview, and the music stream goes back at once.
          stopPreview.run();
          return;
        }
        int duration = previewPlayer.getDuration();
        previewPlayer.setLooping(false);
        previewPlayer.setVolume(volume, volume);
        // The stop is scheduled for the shorter of the clip length and 1.5 seconds: a 30-second
        // ringtone is cut at 1500 ms, an 800 ms sound stops at 800 ms.
        handler.postDelayed(stopPreview, Math.min(duration, 1500));
        previewPlayer.start();
      }
    }
  }
}
