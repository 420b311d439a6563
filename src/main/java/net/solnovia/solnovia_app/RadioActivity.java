/*
 * Runs the screen for one channel: play/stop control, stream status, METAR text, volume bar,
 * favorite toggle and sharing. onCreate binds the player and download services and shows a
 * progress dialog. Only when both have reported to onServiceConnected, keyed by service class
 * name, are views looked up, listeners wired, the stream status queried if needed and the METAR
 * cycle started. Results come back through listener callbacks: onStreamStatus sets streamUp and
 * may auto-play, onMetarResult posts the next refresh on the handler, and onStateChanged and
 * onPlaybackTime mirror the player. onDestroy cancels pending work, unbinds both services and
 * deletes the .pdf files in the app files directory.
 */
package net.solnovia.solnovia_app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Screen for a single channel: playback controls, stream status, METAR data,
 * volume control, favorites and sharing.
 */
public class RadioActivity extends Activity  implements OnClickListener,
        MetarListener, ElapsedTimeListener, PlayerStateListener, DiagramListener, PlayTimeListener {
	// CONSTANTS
	private static final String[] facebookPermissions = new String[] {
			"publish_stream" };

	// MEMBER VARIABLES
	private boolean streamUp = false;
	/**
	 * Inverted favorite flag: true while the channel's mount name is absent from the favorites
	 * list; onResume recomputes it and toggleFavorite flips it.
	 */
	private boolean notFavorite = true;

	/**
	 * Each flag is set when its service connects; screen setup in onServiceConnected waits until
	 * both are true, whichever connects first.
	 */
	private boolean downloadBound = false;
	private boolean playerBound = false;
	/**
	 * Read from app settings in onCreate; playback starts automatically only if the player is idle
	 * and streamUp is true.
	 */
	private boolean autoPlay = false;

	// SERVICE CONNECTIONS
	private ServiceConnection downloadConnection;
    private ServiceConnection playerConnection;

	// THIRD PARTY
	Facebook facebook;

	// ANDROID OBJECT HANDLES
	SolnoViaApp app;
	private SolnoViaDownloadService downloadService;
	SolnoViaPlayerService playerService;
	Channel channel;
	AudioManager audioManager;
	/**
	 * Raw list of mount-name Strings, rebuilt from the serialized setting in each onResume and
	 * written back on every toggle.
	 */
	private ArrayList favorites;
	/**
	 * Created in onCreate; carries the delayed METAR refresh posts, which onDestroy removes.
	 */
	private Handler handler;

	// VIEW ACCESSORS
	private TextView channelDescView;
	private TextView statusView;
	private TextView elapsedTimeView;
	private TextView metaDataView;
	private ImageButton playStopButton;
	private Button freqsButton;
	private Button wxRadarButton;
	private Button diagramButton;
	private Button saveButton;
	private SeekBar volumeBar;
	private ImageButton twitterButton;
	private ImageButton facebookButton;
	/**
	 * Holds whichever dialog is current: first the service start-up one, then any diagram download
	 * one from onClick.
	 */
	private ProgressDialog progressDialog;

	// VIEW LISTENER HANDLES
	private OnClickListener playClickListener;
	/**
	 * Built in onServiceConnected; updatePlayButton swaps these onto playStopButton according to
	 * the player state.
	 */
	private OnClickListener loadingClickListener;
	private OnClickListener stopClickListener;

	// CLASS METHODS
	/**
	 * creates an intent to create a RadioActivity using the specified context
	 * and channel.
	 *
	 */
	public static Intent createIntent(Context context, Channel chan) {
		// The channel travels as a Parcelable extra; onCreate then uses its active and featured
		// flags as given.
		Bundle bundle = new Bundle();
		bundle.putParcelable("solnovia_extra_info_channel", chan);

		Intent i = new Intent(context, RadioActivity.class);
		i.putExtras(bundle);
		return i;
	}

	/**
	 * Passes only the row id; onCreate checks this key before the Parcelable one and loads mount
	 * and description from the database.
	 */
	public static void startWithChannelId(Activity from, long channel_id) {
		Bundle bundle = new Bundle();
		bundle.putLong("solnovia_extra_info_channel_id",
				channel_id);

		Intent i = new Intent(from, RadioActivity.class);
		i.putExtras(bundle);

		from.startActivity(i);
	}

	/**
	 * start an RadioActivity using the specified activity and channel
	 *
	 */
	public static void startWithChannel(Activity from, Channel chan) {
		from.startActivity( RadioActivity.createIntent(from, chan) );
	}

	/**
	 * posts the message to the user's Facebook feed and logs the outcome
	 */
	static void postToFacebook(RadioActivity activity, String message) {
		// Runs the request synchronously on the calling thread; nothing is returned, the outcome
		// only reaches the log.
		if (activity.facebook != null) {
			if (activity.facebook.isSessionValid()) {
				Bundle params = new Bundle();
				params.putString("message", message);
				try {
					String response = activity.facebook.request("me/feed", params, "POST");
					try {
						// A bare "false" body counts as failure, and a bare "true" is wrapped into
						// a small JSON object so the checks below can parse it.
						if (response.equals("false")) {
							throw new FacebookError("request failed");
						}
						String json = response.equals("true") ? "{value : true}" : response;
						JSONObject result = new JSONObject(json);
						// Error forms are checked in this order: an "error" object, then
						// error_code with error_msg, error_code alone, error_msg alone,
						// error_reason. The first match is thrown and caught just below.
						if (result.has("error")) {
							JSONObject error = result.getJSONObject("error");
							throw new FacebookError(error.getString("message"), error.getString("type"), 0);
						}
						if (result.has("error_code") && result.has("error_msg")) {
							throw new FacebookError(result.getString("error_msg"), "",
									Integer.parseInt(result.getString("error_code")));
						}
						if (result.has("error_code")) {
							throw new FacebookError("request failed", "",
									Integer.parseInt(result.getString("error_code")));
						}
						if (result.has("error_msg")) {
							throw new FacebookError(result.getString("error_msg"));
						}
						if (result.has("error_reason")) {
							throw new FacebookError(result.getString("error_reason"));
						}
						// Success is judged only by a non-null "id" field; a parsed body with none
						// of the error keys and no id is still logged as an error.
						if (!result.isNull("id")) {
							activity.app.log.debug("Facebook Status Changed");
						} else {
							activity.app.log.error("Facebook Error: %s", response);
						}
					} catch (FacebookError e) {
						activity.app.log.error("Facebook Error: %s", e.getMessage());
					}
				} catch (Exception e) {
					// Catches failures of the request itself and of parsing, such as a malformed
					// body or a non-numeric error_code.
					activity.app.log.error("Facebook Error: %s", e.getMessage());
				}
			} else {
				activity.app.log.debug("Facebook Session not valid");
			}
		} else {
			activity.app.log.debug("mFacebook is null");
		}
	}


	/**
	 * Pending wins over streamUp; otherwise the up or down text and colour follow streamUp.
	 */
	private void updateStatusText(boolean bPending) {
		if (bPending == true) {
			statusView.setText(getString(R.string.pending));
			statusView.setTextColor(getResources().getColor(
					R.color.status_pending));
		} else if (streamUp) {
			statusView.setText(getString(R.string.up));
			statusView.setTextColor(getResources().getColor(
					R.color.status_up));
		} else {
			statusView.setText(getString(R.string.down));
			statusView.setTextColor(getResources().getColor(
					R.color.status_down));
		}
	}

	/**
	 * Bar range is the music stream's own 0..max index, so one key press moves it by exactly one
	 * step; a no-op until the views have been looked up.
	 */
	private void configureVolumeBar() {
		if (volumeBar != null) {
			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			int maxVolume = audioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			int currentVolume = audioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);

			volumeBar.setMax(maxVolume);
			volumeBar.setProgress(currentVolume);

			volumeBar.setOnSeekBarChangeListener(new VolumeChangeListener(this));
		}
	}

	/**
	 * With true, listeners attach only if the player is already busy with this channel's mount;
	 * with false that check is skipped, for when playback of this channel is about to start.
	 */
	final void registerPlayerListeners(boolean bStronglyConnectedToService) {
		boolean bWeHaveService = true;

		if ( bStronglyConnectedToService == true ) {
			bWeHaveService = ( playerService != null )
							 && ( playerService.getState() != PlayerState.IDLE )
							 && playerService.getUrl().equals(channel.mount);
		}

		// Attaches the state and time listeners only when a service exists; before the player
		// connects this does nothing.
		if (	bWeHaveService == true
			 	&& playerService != null
               	&& handler != null ) {

			playerService.setStateListener(this);
			playerService.setTimeListener(this);
		}
	}

	/**
	 * The player's state drives the button only when it is busy with this channel's mount;
	 * otherwise it shows play or disabled by streamUp.
	 */
	private void updatePlayButton() {
		boolean playerExists = ( playerService.getState() != PlayerState.IDLE );
		boolean playerToThisStream = ( playerExists && playerService.getUrl().equals(channel.mount) );

		if(    playerExists
	    	&& playerToThisStream ) {
			// Any other state, IDLE included, leaves the button as it was.
			switch (playerService.getState()) {
			case PLAYING:
				playStopButton.setEnabled(true);
				playStopButton.clearAnimation();
				playStopButton.setBackgroundResource(R.drawable.stop_button);
				playStopButton.setOnClickListener(stopClickListener);
				break;
			case CONNECTING:
				playStopButton.setEnabled(true);
				playStopButton.setBackgroundResource(R.drawable.loading_button);
				playStopButton.startAnimation(AnimationUtils.loadAnimation(this,
						R.anim.rotate_indefinitely));
				playStopButton.setOnClickListener(loadingClickListener);
				break;
			// While stopping, the button shows the disabled stop image and clicks do nothing until
			// the next state change.
			case STOPPING:
				playStopButton.setEnabled(true);
				playStopButton.clearAnimation();
				playStopButton
						.setBackgroundResource(R.drawable.stopbutton_disabled);
				playStopButton.setOnClickListener(null);
				break;
			default:
				break;
			}
		} else {
			// Player idle or on another stream: play is offered only when this stream was judged
			// up.
			if (streamUp) {
				playStopButton.setEnabled(true);
				playStopButton.clearAnimation();
				playStopButton.setBackgroundResource(R.drawable.play_button);
				playStopButton.setOnClickListener(playClickListener);
			} else {
				playStopButton.setEnabled(false);
				playStopButton.clearAnimation();
				playStopButton.setBackgroundResource(R.drawable.disabledbutton);
				playStopButton.setOnClickListener(null);
			}
		}

		playStopButton.invalidate();
	}

	/**
	 * Favorites are keyed by the channel's mount name, not the full mount.
	 */
	private void toggleFavorite() {
		String url = channel.getMountName();

		// Removes only the first matching entry, persists the list, and relabels the button as
		// save.
		if (!notFavorite) {
			// remove this url from list of faves
			for (int i = 0; i < favorites.size(); i++) {
				if (((String) favorites.get(i)).equals(url)) {
					favorites.remove(i);
					app.settings
							.setFavorites(FavoritesStore.serialize(favorites));
					saveButton.setText(getString(R.string.save));
					break;
				}
			}
		} else {
			// Appends the mount name, persists the serialized list at once, and relabels the
			// button as unsave.
			if (favorites == null) {
				favorites = new ArrayList();
			}
			// add this url to list of faves
			favorites.add(url);
			app.log.debug("mFavorites size = %s",
					favorites.size());
			app.settings.setFavorites(FavoritesStore.serialize(favorites));
			saveButton.setText(getString(R.string.unsave));
		}
		// Flips whichever branch ran, so the next press takes the other path.
		notFavorite = !notFavorite; // flip the favorite stuff
	}

	/**
	 * Asynchronous; the answer arrives in onStreamStatus.
	 */
	final void fetchStreamInfo() {
		// check stream is up, offer retry if not
		downloadService.startStreamStatus(this, channel.getMountName());
	}

	/**
	 * Result arrives in onMetarResult, which replaces the loading text.
	 */
	final void requestMetar() {
		downloadService.startMetar(this, channel.getMountName());
		metaDataView.setText(getString(R.string.loading_metar));
	}

	void playChannel() {
		// Listeners are attached first without the same-stream check, since the player is not yet
		// on this mount.
		registerPlayerListeners(false);
        playerService.play( channel );
	}

	/**
	 * The text shared through Twitter and Facebook.
	 */
	final String shareText() {
		return getString(R.string.beginning_of_twitter_post) + " " + channel.description + " "
				+ getString(R.string.end_of_twitter_post);
	}

	/**
	 * facebookPermissions are requested; the login outcome goes to FacebookLoginListener.
	 */
	public final void loginFacebook() {
		facebook.authorize(this, facebookPermissions,
				new FacebookLoginListener(this) );
		facebook.d();
	}


    @Override
    public final void onPlaybackTime(long ms) {
        // The milliseconds are formatted as a GMT time of day so they read as a duration, e.g.
        // 3725000 ms gives 01:02:05; HH wraps at 24 hours.
        SimpleDateFormat f = new SimpleDateFormat("HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("GMT+0"));

        Date time = new Date(ms);

        elapsedTimeView.setText(f.format(time));
    }


	/**
	 * Called once per service; the class name tells which binder type to cast to.
	 */
	public final void onServiceConnected(ComponentName className, IBinder binder) {
		if (className.getClassName().compareTo(
				SolnoViaDownloadService.class.getName()) == 0) {
			downloadService = ((DownloadBinder) binder)
					.service;
			downloadBound = true;
		} else if (className.getClassName().compareTo(
				SolnoViaPlayerService.class.getName()) == 0) {
			playerService = ((SolnoViaBinder) binder)
					.service;
			registerPlayerListeners(true);
			playerBound = true;
		}

		// Everything below needs both services, so it runs only on the second of the two
		// connections.
		if( downloadBound && playerBound ) {
			progressDialog.dismiss();

			// Views are looked up only here, so until both services connect these fields stay null
			// and the null checks in onResume and onKeyDown apply.
			channelDescView = (TextView) findViewById(R.id.channel_desc);
			statusView = (TextView) findViewById(R.id.channelStatus);
			elapsedTimeView = (TextView) findViewById(R.id.elapsedTime);
			metaDataView = (TextView) findViewById(R.id.meta_data);
			playStopButton = (ImageButton) findViewById(R.id.play_stop_button);
			freqsButton = (Button) findViewById(R.id.freqs_button);
			wxRadarButton = (Button) findViewById(R.id.wxRadar_button);
			diagramButton = (Button) findViewById(R.id.diagram_button);
			saveButton = (Button) findViewById(R.id.save_button);
			volumeBar = (SeekBar) findViewById(R.id.volbar);
			twitterButton = (ImageButton) findViewById(R.id.twitter);
			facebookButton = (ImageButton) findViewById(R.id.facebook);

			channelDescView.setText(channel.description);

			// set listeners
			freqsButton.setOnClickListener(this);
			wxRadarButton.setOnClickListener(this);
			diagramButton.setOnClickListener(this);
			twitterButton.setOnClickListener(this);
			facebookButton.setOnClickListener(this);

			saveButton.setOnClickListener(this);

			// disable the radar/diagram buttons for active channels
			if (channel.active == true) {
				// Active channels have their radar and diagram buttons disabled; the others keep
				// them enabled.
				wxRadarButton.setEnabled(false);
				diagramButton.setEnabled(false);
			}

			// setup volume adjustments
			configureVolumeBar();

			playClickListener = new PlayClickListener(this);
            loadingClickListener = new LoadingClickListener(this);
            stopClickListener = new StopClickListener(this);

            // True when the player is already busy with this exact mount, e.g. when returning to a
            // playing channel.
            boolean playerStreamConnected = ( playerService.getState() != PlayerState.IDLE )
                                            && playerService.getUrl().equals(channel.mount);
			// Only ordinary channels that are not already playing get a status query; the others
			// are taken as up right away.
			boolean bQueryStream = ( channel.featured == false )
                                   && ( channel.active == false )
                                   && ( playerStreamConnected == false ) ;

			if (bQueryStream) {
				// check the stream on first loading this activity
				fetchStreamInfo();
			} else {
				streamUp = true;
			}

			updatePlayButton();
			// A pending query leaves streamUp false, so the status reads pending until
			// onStreamStatus; otherwise it reads up.
			updateStatusText(!streamUp);

			// Runs the refresh once now; onMetarResult then re-posts it for the following
			// half-hour slot.
			metarRefreshRunnable.run();

			// When a status query is pending streamUp is still false here, so auto-play is decided
			// again in onStreamStatus.
			if (autoPlay
					&& playerService.getState() == PlayerState.IDLE
					&& streamUp) {
				playChannel();
			}

			if (notFavorite) {
				saveButton.setText(getString(R.string.save));
			} else {
				saveButton.setText(getString(R.string.unsave));
			}

			// facebook stuff
			facebook = new Facebook(getString(R.string.facebook_app_id));
		}
	}

    @Override
    public final void onDiagramDownloaded(File diagram) {

        // Closes the progress dialog shown when the diagram download started, whatever the result.
        progressDialog.dismiss();

        // A non-null file that does not exist shows nothing.
        if (diagram != null) {
            // check that the diagram exists
            if (diagram.exists()) {
                app.log.debug("File: %s exists", diagram.getName());

                // Now view the PDF with another program
                Intent goToPDF = new Intent(Intent.ACTION_VIEW);

                goToPDF.setDataAndType(Uri.fromFile(diagram),
                        "application/pdf");
                // Hands the PDF to any installed viewer; the missing-viewer case is handled by the
                // dialog below.
                goToPDF.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                try {
                    startActivity(goToPDF);
                } catch (ActivityNotFoundException e) {
                    app.log.debug("No PDF Viewer available");

                    AlertDialog.Builder alert = new AlertDialog.Builder(
                            this);

                    alert.setMessage(R.string.noPDFViewer);
                    alert.setCancelable(false);

                    alert.setPositiveButton( getString( R.string.ok ),
                            new PdfMissingOkListener(this));

                    alert.setNegativeButton( getString( R.string.cancel ),
                            new PdfMissingCancelListener(this));

                    alert.create().show();
                }
            }
        } else {
            app.log.debug("No diagram available");
            AlertDialog.Builder alert = new AlertDialog.Builder(this);

            alert.setTitle(R.string.noDiagramTitle);
            alert.setMessage(R.string.noDiagramBody);
            alert.setCancelable(false);

            alert.setPositiveButton(getString(R.string.ok),
                                    new NoDiagramOkListener(this));
            alert.create().show();
        }
    }


    @Override
    public final void onStateChanged(PlayerState before,
                                           PlayerState after) {
        // Each move into PLAYING requests fresh METAR text as well as updating the button.
        if( after == PlayerState.PLAYING )
            requestMetar();
        updatePlayButton();
    }

	@Override
	public final void onStreamStatus(boolean status, String message) {

        // status reports whether the check itself succeeded; message then says whether the stream
        // is up, matched case-insensitively.
        if (status) {
            if ( message.compareToIgnoreCase("up") == 0 ) {
                streamUp = true;
            } else {
                streamUp = false;
                AlertDialog.Builder alert = new AlertDialog.Builder(
                        this);

                alert.setTitle(getString(R.string.app_name));
                alert.setMessage(getString(R.string.streamUnavailable));
                alert.setCancelable(false);

                alert.setPositiveButton(getString(R.string.ok),
                                        new StreamUnavailableListener(this) );
                alert.create().show();
            }
        } else {
            // The check failed outright, so the user can retry or leave the screen.
            streamUp = false;
            AlertDialog.Builder alert = new AlertDialog.Builder(
                    this);
            alert.setTitle(getString(R.string.app_name));
            alert.setMessage(getString(R.string.checkConnection));
            alert.setCancelable(false);
            alert.setPositiveButton(getString(R.string.retry),
                                    new RadioRetryListener(this));
            alert.setNegativeButton(getString(R.string.exit),
                                    new RadioExitListener(this) );
            alert.create().show();
        }

        // Clears the pending text now that an answer arrived, showing up or down.
        updateStatusText(false);
        updatePlayButton();

        // Second chance for auto-play, for the case where setup waited on this status answer.
        if (autoPlay
                && playerService.getState() == PlayerState.IDLE
                && streamUp) {
            playChannel();
        }
    }

	@Override
	public final void onMetarResult(boolean success, String error, String metar) {
		// Only a successful result with non-empty METAR text posts the next refresh. After a failure
		// or empty text, this method schedules nothing more.
		if (success && !"".equals(metar)) {
			// Shows the new text, then works out the delay until the next refresh.
			metaDataView.setText(metar);

            // schedule the next fetch at whichever of :05 or :35 past the
            // hour comes first
            Date now = new Date();

            Date fivePastDate;
            // At or past :05 the next :05 is in the next hour; e.g. at 10:20 this gives 11:05, at
            // 10:03 it gives 10:05.
            if (now.getMinutes() >= 5) {
                Calendar cal = new GregorianCalendar();
                cal.setTime(now);
                // Seconds are zeroed but milliseconds stay from now, so the delay can differ from
                // the exact slot by under a second.
                cal.add(Calendar.HOUR, 1);
                cal.set(Calendar.MINUTE, 5);
                cal.set(Calendar.SECOND, 0);
                fivePastDate = cal.getTime();
            } else {
                Calendar cal = new GregorianCalendar();
                cal.setTime(now);
                cal.set(Calendar.MINUTE, 5);
                cal.set(Calendar.SECOND, 0);
                fivePastDate = cal.getTime();
            }

            Date thirtyFivePastDate;
            // Same for :35: at 10:20 this gives 10:35, at 10:40 it gives 11:35.
            if (now.getMinutes() >= 35) {
                Calendar cal = new GregorianCalendar();
                cal.setTime(now);
                cal.add(Calendar.HOUR, 1);
                cal.set(Calendar.MINUTE, 35);
                cal.set(Calendar.SECOND, 0);
                thirtyFivePastDate = cal.getTime();
            } else {
                Calendar cal = new GregorianCalendar();
                cal.setTime(now);
                cal.set(Calendar.MINUTE, 35);
                cal.set(Calendar.SECOND, 0);
                thirtyFivePastDate = cal.getTime();
            }

            // The nearer slot wins: at 10:20 min(45, 15) minutes is 15; at 10:40 min(25, 55) is
            // 25; at exactly 10:05 it is 30.
            long timeTillNextUpdate = Math.min(fivePastDate.getTime()
                    - now.getTime(), thirtyFivePastDate.getTime() - now.getTime());
            // Built from a fresh clock reading and used only for the log line.
            Date nextTime = new Date();
            nextTime.setTime(nextTime.getTime() + timeTillNextUpdate);
            app.log.info("Next METAR fetch scheduled at: "
                    + nextTime.toString());
            // Cancelled by onDestroy through removeCallbacks.
            handler.postDelayed(metarRefreshRunnable, timeTillNextUpdate);
		} else {
			metaDataView.setText(getString(R.string.no_metar));
			// Empty text counts as no METAR without logging; only an unsuccessful result with an
			// error string is logged.
			if (!success && error != null) {
				app.log.error("Metadata threw error: %s", error);
			}
		}
    }


	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent intent) {

		super.onActivityResult(requestCode, resultCode, intent);
		app.log.debug("RequestCode: %s  ResultCode: %s",
				requestCode, resultCode);
		// Only results with request code 32665 and RESULT_OK reach the Facebook callback; all
		// others are just logged.
		if (requestCode == 32665) {
			if (resultCode == RESULT_OK) {
				facebook.authorizeCallback(requestCode, resultCode, intent);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wxRadar_button:
			app.log.debug("WX Radar Button Pressed");

			Bundle bundle = new Bundle();

			bundle.putString( "solnovia_extra_info_mount", channel.mount);
			bundle.putString( "solnovia_extra_info_desc", channel.description);

			Intent i = new Intent(this, RadarActivity.class);
			i.putExtras(bundle);
			startActivity(i);
			break;
		case R.id.freqs_button:
			app.log.debug("Frequency Button Pressed");
			Bundle freqsBundle = new Bundle();
			freqsBundle.putString( "solnovia_extra_info_mount", channel.mount);

			Intent freqsView = new Intent(this, FrequenciesActivity.class);
			freqsView.putExtras(freqsBundle);

			startActivity(freqsView);
			break;
		case R.id.diagram_button:
			app.log.debug("Diagram Button Pressed");
			// The mount name forms both the download URL suffix and the local file name, e.g.
			// mount name abc gives Diagram_abc.pdf.
			String diagramFeedName = channel.getMountName();
			String diagramUrl = app.getString(R.string.diagramUrl)
					+ diagramFeedName;
			String fileName = "Diagram_" + diagramFeedName + ".pdf";

            // Replaces the field's dialog; onDiagramDownloaded dismisses it.
            progressDialog = DialogHelper.createProgressDialog( this,
                    getString(R.string.please_wait),
                    getString(R.string.loading_diagram) );

			progressDialog.show();

            downloadService.startDiagram(this, diagramUrl, fileName);
			break;
		case R.id.save_button:
			app.log.debug("Save Button Pressed");
			toggleFavorite();
			break;
		case R.id.twitter:
			String tweetStringWithDesc = shareText();

			// A generic text share through the system chooser, not tied to a single app.
			final Intent shareIntentTwitter = new Intent();
			shareIntentTwitter.setAction(Intent.ACTION_SEND);
			shareIntentTwitter.setType("text/plain");
			shareIntentTwitter.putExtra(Intent.EXTRA_SUBJECT,
					"SolnoVia for Android");
			shareIntentTwitter.putExtra(Intent.EXTRA_TEXT, tweetStringWithDesc);

			try {
				startActivity(Intent.createChooser(shareIntentTwitter,
						"Share stream via"));

			} catch (ActivityNotFoundException e) {
				Toast.makeText(RadioActivity.this,
						getString(R.string.no_way_to_share),
						Toast.LENGTH_LONG).show();
			}

			break;
		case R.id.facebook:
			// Asks for confirmation first; the posting itself is left to FacebookPostOkListener.
			AlertDialog.Builder facebookAlert = new AlertDialog.Builder(
					this);

			facebookAlert.setTitle(getString(R.string.app_name))
					.setMessage(getString(R.string.facebookPost))
					.setCancelable(true)
					.setPositiveButton(getString(R.string.ok),
							new FacebookPostOkListener(this) );
            facebookAlert.setNegativeButton( getString( R.string.cancel ) ,
					new FacebookPostCancelListener(this));
			facebookAlert.create().show();
			break;
		default:
			app.log.warn("Unknown button pressed in RadioActivity");
		}
	}


    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentView(R.layout.radio_activity);

        app = SolnoViaApp.getInstance();
        // The instance is used for onPrepareOptionsMenu; item selection goes through a static
        // call.
        menuHelper = new MenuHelper();
        handler = new Handler();

        // Makes the hardware volume keys adjust the music stream on this screen.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Stays up until both services connect; onPause also dismisses it.
        autoPlay = app.settings.isAutoStart();

        progressDialog = DialogHelper.createProgressDialog(this,
            getString(R.string.please_wait),
                 getString(R.string.start_background_service));
        progressDialog.show();

        metarRefreshRunnable = new MetarRefreshRunnable(this);
        downloadConnection = new DownloadServiceConnection(this);
        playerConnection = new PlayerServiceConnection(this);

        // Both bindings are asynchronous; the channel is resolved below before any connection can
        // be delivered to this activity's main thread.
        bindService(new Intent(app, SolnoViaPlayerService.class), playerConnection,
                Context.BIND_AUTO_CREATE);
        bindService(new Intent(this, SolnoViaDownloadService.class), downloadConnection,
                Context.BIND_AUTO_CREATE);

        Bundle extras = getIntent().getExtras();
        // The id form takes precedence when both extras are present.
        if (extras.containsKey("solnovia_extra_info_channel_id")) {
            long channel_id = extras.getLong("solnovia_extra_info_channel_id");

            DatabaseHelper db = app.dbHelper;
            // Joins the channel row to its airport row, matching airports._id to airport_id, and
            // filters by channels._id.
            String query = String.format("select * from %s INNER JOIN %s on %s = %s WHERE %s = ?",
                    "airports",
                    "channels",
                    "airports._id",
                    "airport_id",
                    "channels._id");

            SQLiteDatabase database = db.getReadableDatabase();

            Cursor c = database.rawQuery(query, new String[]{Long.toString(channel_id)});

            c.moveToFirst();
            startManagingCursor(c);

            // Rows after the first are ignored.
            if (c.moveToFirst()) {
                channel = new Channel();
                channel.mount = c.getString(c.getColumnIndex("mount"));
                channel.description = c.getString(c.getColumnIndex("description"));
                // Loaded channels are marked neither active nor featured, so setup will always
                // query their stream status unless the player is already on them.
                channel.active = false;
                channel.featured = false;
            }
            else {
                app.log.error("RadioActivity Cursor came back blank!");
                // finish() does not end onCreate; the method still returns normally.
                finish();
            }

        } else if (extras.containsKey("solnovia_extra_info_channel")) {
            channel = extras.getParcelable("solnovia_extra_info_channel");
        } else {
            app.log.error("Missing necessary args to create RadioActivity");
            finish();
        }
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true lets the menu appear; its content comes from onPrepareOptionsMenu.
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Stops a pending METAR refresh from firing after the screen is gone.
		handler.removeCallbacks(metarRefreshRunnable);

		// Null if the download service never connected.
		if ( downloadService != null ) {
			downloadService.cancelMetar();
			downloadService.cancelDiagram();
			downloadService.cancelStreamStatus();
		}

        // The service outlives this screen, so it must stop calling it, unless a newer screen has
        // taken its place.
        if (playerService != null)
            playerService.removeStateListener(this);
        if (playerConnection != null)
            unbindService(playerConnection);
		if (downloadConnection != null)
			unbindService(downloadConnection);

		try {
			File dir = getFilesDir();
			// Any directory problem jumps to the catch below, skipping the deletion.
			if (dir == null || !dir.isDirectory() || !dir.exists())
				throw new Exception("Invalid Directory");

			// Only names the PdfFileFilter accepts for the .pdf suffix are listed, such as the
			// Diagram_*.pdf names from onClick.
			String[] fileList = dir.list(new PdfFileFilter(".pdf"));

			if (fileList.length != 0) {
				File curFile = null;

				for (int i = 0; i < fileList.length; i++) {
					curFile = new File(dir, fileList[i]);
					if (curFile != null && curFile.exists()) {
						// The first failed delete throws and leaves the remaining files in place.
						if (!curFile.delete())
							throw new Exception("Could not delete file: "
									+ curFile.getName());
					}
				}
			}
		}

		catch (Exception ex) {
			// Errors here are logged, not rethrown, so destruction finishes regardless.
			app.log.error("Problem deleting files");
			ex.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		boolean bSuper;

		// Volume keys move the bar one step to mirror the change, and every key still goes to
		// super so the system applies it.
		if (volumeBar != null) {
			switch (keycode) {
			case KeyEvent.KEYCODE_VOLUME_UP:
				app.log.debug("Device volume increased");
				volumeBar.incrementProgressBy(1);
				volumeBar.invalidate();
				bSuper = super.onKeyDown(keycode, event);
				break;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				app.log.debug("Device volume decreased");
				volumeBar.incrementProgressBy(-1);
				volumeBar.invalidate();
				bSuper = super.onKeyDown(keycode, event);
				break;
			default:
				bSuper = super.onKeyDown(keycode, event);
				break;
			}
		} else {
			app.log.debug("mVolume is null");
			bSuper = super.onKeyDown(keycode, event);
		}

		return bSuper;
	}

	private MenuHelper menuHelper;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return MenuHelper.handleItemSelected(this, item);
	}

	@Override
	protected void onPause() {
		super.onPause();


		// Stops the elapsed-time updates while the screen is not visible; onResume re-attaches
		// them only if the player is on this channel.
		if ( ( playerService != null ) && ( handler != null ) ) {
            playerService.setTimeListener( null );
		}

		// Dismisses whichever dialog is current so it is not left up when the screen leaves the
		// foreground.
		if (progressDialog != null)
			progressDialog.dismiss();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return menuHelper.prepareMenu(this, menu);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Before the player has connected this does nothing; onServiceConnected attaches listeners
		// then.
		registerPlayerListeners(true);

		// Before the views are looked up volumeBar is null and this does nothing.
		configureVolumeBar();

		String url = channel.getMountName();
		boolean foundMatch = false;
		// Re-read each time so changes saved while this screen was away are picked up.
		favorites = FavoritesStore.deserialize(app.settings
				.getFavorites());

		for (int i = 0; i < favorites.size(); i++) {
			if ((((String) favorites.get(i)).equals(url))) {
				notFavorite = false;
				foundMatch = true;
				break;
			}
		}

		// No match means not a favorite, which resets a value left over from an earlier resume.
		if (!foundMatch) {
			notFavorite = true;
		}

		// saveButton is null until both services connect; onServiceConnected then sets the label
		// itself.
		if (notFavorite && saveButton != null) {
			saveButton.setText(getString(R.string.save));
		} else if (!notFavorite && saveButton != null) {
			saveButton.setText(getString(R.string.unsave));
		}
	}


	/**
	 * Created in onCreate and run directly once in onServiceConnected; onMetarResult re-posts it
	 * on the handler.
	 */
	private Runnable metarRefreshRunnable;

}
