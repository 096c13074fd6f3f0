/*
 * Builds the rows of a chat conversation list. getView picks one of three binders by message type
 * (user, agent, auto response), and each one inflates a fresh layout for the viewable type (text,
 * image or audio), fills in a local-time timestamp and the content, and returns it. Text rows are
 * URL-decoded, and their links report back to onTextLinkClick. Image rows open ImageViewActivity
 * with the message URL when tapped. All audio rows share one MediaPlayer: a tap copies that row's
 * views and message into fields, playAudioUser toggles play and pause, the Player task prepares
 * new sources off the UI thread, and a Handler loop refreshes the seek bar and elapsed time every
 * 300 ms while playing.
 */
package com.normebex.mytime.sdk.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.normebex.mytime.sdk.R;
import com.normebex.mytime.sdk.activities.ImageViewActivity;
import com.normebex.mytime.sdk.common.AppConstants;
import com.normebex.mytime.sdk.model.ChatMessage;
import com.normebex.mytime.sdk.view.CustomLinkableTextView;
import com.normebex.mytime.sdk.view.CustomProgress;

import java.io.IOException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Implements the link listener so every linkable text view created here sends its link taps back
 * to this adapter.
 */
public class ConversationAdapter extends ArrayAdapter<ChatMessage> implements CustomLinkableTextView.CustomLinkableTextViewListener {
    
    private static final String TAG = ConversationAdapter.class.getSimpleName();
    
    protected Context context;
    /**
     * Backs getCount, getItem and getView. ArrayAdapter's own list stays the one given to the
     * constructor, so after setMessages the two can differ.
     */
    protected List<ChatMessage> messages;
    protected SimpleDateFormat simpleDateFormat;
    /**
     * Display formatter for timestamps. Its time zone is set to the device default before each
     * use, so rows always show local time.
     */
    protected SimpleDateFormat simpleDateFormatGUI;
    protected CustomProgress progressDialog;



    /**
     * True while the shared player is meant to be playing, which is also when the button shows the
     * pause icon. It decides whether the progress loop posts itself again and whether
     * onPostExecute starts playback.
     */
    private boolean playPause;
    private Thread playbackThread;
    private int playbackRecording = 0;
    /**
     * Duration of the prepared clip in milliseconds. It also becomes the seek bar maximum, so seek
     * bar progress is measured in milliseconds too.
     */
    private int milisecondsRecorded = 0;
    /**
     * These three fields hold the views of the audio row tapped most recently. The progress loop,
     * the completion listener and onPostExecute write only to these views, so only one row shows
     * progress at a time.
     */
    private TextView mTimePlayed;
    private SeekBar mSeekBar;
    private View mLayout;
    /**
     * Created on the first audio tap and reused for every clip afterwards. It is reset, not
     * replaced, when a different clip is chosen.
     */
    protected MediaPlayer mediaPlayer;
    /**
     * Created on the thread that constructs the adapter, and the progress Runnables run on that
     * thread's Looper.
     */
    protected Handler seekHandler = new Handler();
    /**
     * Set only after prepare succeeds. Until then the progress loop does not query the player
     * position and shows 00:00.
     */
    private boolean finishBuffering = false;
    /**
     * True when the player holds no prepared source, so the next play request must load the clip
     * through Player rather than call start().
     */
    private boolean intialStage = true;
    /**
     * mMessage is the message of the row tapped last, and playingMessage is the one loaded into
     * the player. playAudioUser compares them by reference to decide whether to reset the player.
     */
    private ChatMessage mMessage;
    private ChatMessage playingMessage;


    public ConversationAdapter(Context context, int resourceId,
    		List<ChatMessage> objects, 
                    SimpleDateFormat sdf, 
                    SimpleDateFormat sdfGUI) {
        super(context, resourceId, objects);
        this.context = context;
        this.messages = objects;
        this.simpleDateFormat = sdf;
        this.simpleDateFormatGUI = sdfGUI;
    }
    
    /**
     * Returns null when the message is null or its viewable type is not 1, 2 or 3, and getView
     * then returns that null as the row.
     */
    protected LinearLayout bindAgentMessage(final ChatMessage message) {
        LinearLayout agentMessageLayout = null;
        if (message == null) {
            Log.e(TAG, "Message is null:  ");
        } else {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // viewable types: 1 = text, 2 = image, 3 = audio playback
            if (message.getViewableType() == 1) {
                agentMessageLayout = (LinearLayout) inflater.inflate(R.layout.agent_message, null);
                // set timestamp
                TextView timestampLineTextView = (TextView)agentMessageLayout.findViewById(R.id.agentTimestamp);
                // A blank space stays on screen if parsing fails, so the row never shows a stale
                // or partial time.
                String formattedTimestamp = " ";
                try {
                	// The UTC zone is set on the shared static parser before every parse, because
                	// other code can change its zone. For example, a timestamp for 12:00 UTC is
                	// displayed as 14:00 on a device at UTC+2, in whatever pattern
                	// simpleDateFormatGUI holds.
                	AppConstants.sdfZuluMilli.setTimeZone(TimeZone.getTimeZone("UTC"));
                    Date tmpDate = AppConstants.sdfZuluMilli.parse(message.getTimestamp());
                    simpleDateFormatGUI.setTimeZone(TimeZone.getDefault());
                    formattedTimestamp = simpleDateFormatGUI.format(tmpDate);
                } catch (ParseException pe) {
                    Log.e(TAG, "Error parsing timestamp:  " + formattedTimestamp + ": " + "\n" + pe);
                } catch (Throwable t) {
                    Log.e(TAG, "Error parsing timestamp:  " + formattedTimestamp + ": " + "\n" + t);
                }
                timestampLineTextView.setText(formattedTimestamp);
                // set message text                                                        
                CustomLinkableTextView agentMessage = (CustomLinkableTextView) agentMessageLayout.findViewById(R.id.agentMessage);
                try {
                    // Decoding turns '+' into a space and %XX escapes into characters, so
                    // "Hi%20there+you" shows as "Hi there you". A stray '%', as in "100%", or a
                    // null text throws and falls through to the raw-text fallback.
                    agentMessage.setText(URLDecoder.decode(message.getText(), "UTF-8"));
                } catch (Throwable t1) {
                    try {
                        Log.e(TAG, "Could not decode agent text message: ");
                        agentMessage.setText(message.getText());
                    } catch (Throwable t2) {
                        Log.e(TAG, "Error processing agent message:  ");
                        // If even the raw text cannot be set, the row is returned without link
                        // handling.
                        return agentMessageLayout;
                    }
                }

                try {
                agentMessage.setOnTextLinkClickListener(this);
                // Links are gathered from the raw, undecoded message text, not from the decoded
                // text shown above.
                agentMessage.gatherLinksForText(message.getText());
                agentMessage.setLinkTextColor(Color.BLUE);

                // Clickable spans only respond to taps when the view uses a LinkMovementMethod.
                // One is installed only if it is missing and the view allows link clicks.
                MovementMethod m = agentMessage.getMovementMethod();
                if (!(m != null && m instanceof LinkMovementMethod)) {
                    if (agentMessage.getLinksClickable()) {
                        agentMessage.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                }
                } catch (Throwable t) {
                    Log.e(TAG, "Error processing agent message:  ");                
                }
            }
            else if (message.getViewableType() == 2) {
                agentMessageLayout = (LinearLayout) inflater.inflate(R.layout.agent_img_message, null);
                // set timestamp
                TextView timestampLineTextView = (TextView)agentMessageLayout.findViewById(R.id.agentTimestampPhoto);
                String formattedTimestamp = " ";
                try {
                	AppConstants.sdfZuluMilli.setTimeZone(TimeZone.getTimeZone("UTC"));
                    Date tmpDate = AppConstants.sdfZuluMilli.parse(message.getTimestamp());
                    simpleDateFormatGUI.setTimeZone(TimeZone.getDefault());
                    formattedTimestamp = simpleDateFormatGUI.format(tmpDate);
                } catch (ParseException pe) {
                    Log.e(TAG, "Error parsing timestamp:  " + formattedTimestamp + ": " + "\n" + pe);
                } catch (Throwable t) {
                    Log.e(TAG, "Error parsing timestamp:  " + formattedTimestamp + ": " + "\n" + t);
                }
                timestampLineTextView.setText(formattedTimestamp);
                // set message image icon
                ImageView agentMessage = (ImageView)agentMessageLayout.findViewById(R.id.agentMessagePhotoImage);
                Log.d(TAG, "url: " + message.getUrl());
                agentMessage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showImageView(message.getUrl());
                    }
                });                             
            }
            else if (message.getViewableType() == 3) {
            	// Kept final so the click listener below can capture this row's layout and look up
            	// its controls when tapped.
            	final LinearLayout agentMessageLayoutTmp = (LinearLayout) inflater.inflate(R.layout.agent_audio_message_playback, null);
                agentMessageLayout = agentMessageLayoutTmp;
                // set timestamp
                TextView timestampLineTextView = (TextView)agentMessageLayout.findViewById(R.id.agentTimestampAudio);
                String formattedTimestamp = " ";
                try {
                	AppConstants.sdfZuluMilli.setTimeZone(TimeZone.getTimeZone("UTC"));
                    Date tmpDate = AppConstants.sdfZuluMilli.parse(message.getTimestamp());
                    simpleDateFormatGUI.setTimeZone(TimeZone.getDefault());
                    formattedTimestamp = simpleDateFormatGUI.format(tmpDate);
                } catch (ParseException pe) {
                    Log.e(TAG, "Error parsing timestamp:  " + formattedTimestamp + ": " + "\n" + pe);
                } catch (Throwable t) {
                    Log.e(TAG, "Error parsing timestamp:  " + formattedTimestamp + ": " + "\n" + t);
                }
                timestampLineTextView.setText(formattedTimestamp);
                // set play/pause button
                ImageButton agentMessageAudioButton = (ImageButton) agentMessageLayout.findViewById(R.id.MessageAudioPlayPause);
                // Lookups happen at tap time and the results are copied into the shared fields,
                // because playAudioUser and the progress loop read only those fields, never their
                // arguments.
                agentMessageAudioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TextView timePlayed = (TextView) agentMessageLayoutTmp.findViewById(R.id.MessageAudioLengthControls);
                        mLayout = agentMessageLayoutTmp;
                        mSeekBar = (SeekBar) agentMessageLayoutTmp.findViewById(R.id.MessageSeekBar);
                        mTimePlayed = timePlayed;
                        mMessage = message;
                        playAudioUser();
                    }
                });
            }
        }
        return agentMessageLayout;
    }
    
    /**
     * Handles the same three viewable types as the agent binder. Differences: the text branch also
     * applies the user bubble style, and its fallback decodes again before showing the raw text.
     */
    protected LinearLayout bindUserMessage(final ChatMessage message) {
        LinearLayout userMessageLayout = null;
        if (message == null) {
            Log.e(TAG, "Message is null:  ");
        } else {
            LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (message.getViewableType() == 1) {
                userMessageLayout = (LinearLayout) inflater.inflate(R.layout.user_message, null);
                // set timestamp
                TextView timestampLineTextView = (TextView)userMessageLayout.findViewById(R.id.userTimestamp);
                String formattedTimestamp = " ";
                try {
                    // This branch sets no time zone, so it parses and formats with whatever zones
                    // the shared AppConstants formatters currently hold.
                    Date tmpDate = AppConstants.sdfZuluMilli.parse(message.getTimestamp());
                    formattedTimestamp = AppConstants.sdfChatUser.format(tmpDate);
                } catch (ParseException pe) {
                    Log.e(TAG, "Error parsing timestamp:  " + formattedTimestamp + ": " + "\n" + pe);
                } catch (Throwable t) {
                    Log.e(TAG, "Error parsing timestamp:  " + formattedTimestamp + ": " + "\n" + t);
                }
                timestampLineTextView.setText(formattedTimestamp);
                // set message text
                CustomLinkableTextView userMessage = (CustomLinkableTextView) userMessageLayout.findViewById(R.id.userMessage);
                try {
                    // show message
                    userMessage.setText(URLDecoder.decode(message.getText(), "UTF-8"));

                    userMessage.setOnTextLinkClickListener(this);
                    userMessage.gatherLinksForText(message.getText());
                    userMessage.setLinkTextColor(Color.BLUE);
                    userMessage.setTextAppearance(context, R.style.mytime_style_user_bubble); 
                    MovementMethod m = userMessage.getMovementMethod();
                    if (!(m != null && m instanceof LinkMovementMethod)) {
                        if (userMessage.getLinksClickable()) {
                            userMessage.setMovementMethod(LinkMovementMethod.getInstance());
                        }
                    }

                } catch (Throwable t) {
                    Log.e(TAG, "Error decoding user message:  ");
                    // decode again with the platform default charset, else show the raw text
                    try {
                        // A stray '%' fails this decode as well, so such text ends up shown raw.
                        // If the first attempt failed only in link setup, this decode succeeds and
                        // the text still shows decoded, without link handling.
                        userMessage.setText(URLDecoder.decode(message.getText()));
                    } catch (Exception e) {
                        userMessage.setText(message.getText());
                    }
                }
            } else if (message.getViewableType() == 2) {
                userMessageLayout = (LinearLayout) inflater.inflate(R.layout.user_img_message, null);
                // set timestamp
                TextView timestampLineTextView = (TextView)userMessageLayout.findViewById(R.id.userTimestampPhoto);
                String formattedTimestamp = " ";
                try {
                	AppConstants.sdfZuluMilli.setTimeZone(TimeZone.getTimeZone("UTC"));
                    Date tmpDate = AppConstants.sdfZuluMilli.parse(message.getTimestamp());
                    simpleDateFormatGUI.setTimeZone(TimeZone.getDefault());
                    formattedTimestamp = simpleDateFormatGUI.format(tmpDate);
                } catch (ParseException pe) {
                    Log.e(TAG, "Error parsing timestamp:  " + formattedTimestamp + ": " + "\n" + pe);
                } catch (Throwable t) {
                    Log.e(TAG, "Error parsing timestamp:  " + formattedTimestamp + ": " + "\n" + t);
                }
                timestampLineTextView.setText(formattedTimestamp);
                // set message image icon
                ImageView userMessage = (ImageView)userMessageLayout.findViewById(R.id.userMessagePhotoImage);
                Log.d(TAG, "url: " + message.getUrl());
                userMessage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showImageView(message.getUrl());
                    }
                });
            } 
            else if (message.getViewableType() == 3) {
            	final LinearLayout userMessageLayoutTmp = (LinearLayout) inflater.inflate(R.layout.user_audio_message_playback, null);
                userMessageLayout = userMessageLayoutTmp;
                // set timestamp
                TextView timestampLineTextView = (TextView)userMessageLayout.findViewById(R.id.userTimestampAudio);
                String formattedTimestamp = " ";
                try {
                	AppConstants.sdfZuluMilli.setTimeZone(TimeZone.getTimeZone("UTC"));
                    Date tmpDate = AppConstants.sdfZuluMilli.parse(message.getTimestamp());
                    simpleDateFormatGUI.setTimeZone(TimeZone.getDefault());
                    formattedTimestamp = simpleDateFormatGUI.format(tmpDate);
                } catch (ParseException pe) {
                    Log.e(TAG, "Error parsing timestamp:  " + formattedTimestamp + ": " + "\n" + pe);
                } catch (Throwable t) {
                    Log.e(TAG, "Error parsing timestamp:  " + formattedTimestamp + ": " + "\n" + t);
                }
                timestampLineTextView.setText(formattedTimestamp);
                // set play/pause button
                ImageButton userMessageAudioButton = (ImageButton) userMessageLayout.findViewById(R.id.MessageAudioPlayPause);
                userMessageAudioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TextView timePlayed = (TextView) userMessageLayoutTmp.findViewById(R.id.MessageAudioLengthControls);
                        mLayout = userMessageLayoutTmp;
                        mSeekBar = (SeekBar) userMessageLayoutTmp.findViewById(R.id.MessageSeekBar);
                        mTimePlayed = timePlayed;
                        mMessage = message;
                        playAudioUser();
                    }
                });
            }

        }
        return userMessageLayout;
    }

    /**
     * Mirrors the other binders, but text here goes into a plain TextView with no link handling,
     * and a null text shows a fixed placeholder instead of reaching the decoder.
     */
    protected LinearLayout bindAutoResponseMessage(final ChatMessage message) {
        LinearLayout autoMessageLayout = null;
        if (message == null) {
            Log.e(TAG, "Message is null:  ");
        } else {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (message.getViewableType() == 1) {
                autoMessageLayout = (LinearLayout) inflater.inflate(R.layout.auto_message, null);
                // set timestamp
                TextView timestampLineTextView = (TextView)autoMessageLayout.findViewById(R.id.autoTimestamp);
                String formattedTimestamp = " ";
                try {
                	AppConstants.sdfZuluMilli.setTimeZone(TimeZone.getTimeZone("UTC"));
                    Date tmpDate = AppConstants.sdfZuluMilli.parse(message.getTimestamp());
                    simpleDateFormatGUI.setTimeZone(TimeZone.getDefault());
                    formattedTimestamp = simpleDateFormatGUI.format(tmpDate);
                } catch (ParseException pe) {
                    Log.e(TAG, "Error parsing timestamp:  " + formattedTimestamp + ": " + "\n" + pe);
                } catch (Throwable t) {
                    Log.e(TAG, "Error parsing timestamp:  " + formattedTimestamp + ": " + "\n" + t);
                }
                timestampLineTextView.setText(formattedTimestamp);

                // set message text                                        
                TextView autoMessage = (TextView) autoMessageLayout.findViewById(R.id.autoMessage);
                try {
                    // Checked first because URLDecoder.decode throws on null.
                    if (message.getText() == null) {
                        autoMessage.setText("No message.");
                    } else {
                        autoMessage.setText(URLDecoder.decode(message.getText(), "UTF-8"));
                    }
                } catch (Exception e) { // an unknown charset or a stray '%'
                    Log.e(TAG, "Error decoding auto message:  ");
                    // decode again with the platform default charset, else show the raw text
                    try {
                        autoMessage.setText(URLDecoder.decode(message.getText()));
                    } catch (Exception e2) {
                        autoMessage.setText(message.getText());
                    }
                }
            } else if (message.getViewableType() == 2) {
                autoMessageLayout = (LinearLayout) inflater.inflate(R.layout.auto_img_message, null);
                // set timestamp
                TextView timestampLineTextView = (TextView)autoMessageLayout.findViewById(R.id.autoTimestampPhoto);
                String formattedTimestamp = " ";
                try {
                	AppConstants.sdfZuluMilli.setTimeZone(TimeZone.getTimeZone("UTC"));
                    Date tmpDate = AppConstants.sdfZuluMilli.parse(message.getTimestamp());
                    simpleDateFormatGUI.setTimeZone(TimeZone.getDefault());
                    formattedTimestamp = simpleDateFormatGUI.format(tmpDate);
                } catch (ParseException pe) {
                    Log.e(TAG, "Error parsing timestamp:  " + formattedTimestamp + ": " + "\n" + pe);
                } catch (Throwable t) {
                    Log.e(TAG, "Error parsing timestamp:  " + formattedTimestamp + ": " + "\n" + t);
                }
                timestampLineTextView.setText(formattedTimestamp);
                // set message image icon
                ImageView autoMessage = (ImageView)autoMessageLayout.findViewById(R.id.autoMessagePhotoImage);
                Log.d(TAG, "url: " + message.getUrl());
                autoMessage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showImageView(message.getUrl());
                    }
                });    
			}
            else if (message.getViewableType() == 3) {
            	final LinearLayout autoMessageLayoutTmp = (LinearLayout) inflater.inflate(R.layout.auto_audio_message_playback, null);
                autoMessageLayout = autoMessageLayoutTmp;
                // set timestamp
                TextView timestampLineTextView = (TextView)autoMessageLayout.findViewById(R.id.autoTimestampAudio);
                String formattedTimestamp = " ";
                try {
                	AppConstants.sdfZuluMilli.setTimeZone(TimeZone.getTimeZone("UTC"));
                    Date tmpDate = AppConstants.sdfZuluMilli.parse(message.getTimestamp());
                    simpleDateFormatGUI.setTimeZone(TimeZone.getDefault());
                    formattedTimestamp = simpleDateFormatGUI.format(tmpDate);
                } catch (ParseException pe) {
                    Log.e(TAG, "Error parsing timestamp:  " + formattedTimestamp + ": " + "\n" + pe);
                } catch (Throwable t) {
                    Log.e(TAG, "Error parsing timestamp:  " + formattedTimestamp + ": " + "\n" + t);
                }
                timestampLineTextView.setText(formattedTimestamp);
                // set play/pause button
                ImageButton autoMessageAudioButton = (ImageButton) autoMessageLayout.findViewById(R.id.MessageAudioPlayPause);
                autoMessageAudioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TextView timePlayed = (TextView) autoMessageLayoutTmp.findViewById(R.id.MessageAudioLengthControls);
                        mLayout = autoMessageLayoutTmp;
                        mSeekBar = (SeekBar) autoMessageLayoutTmp.findViewById(R.id.MessageSeekBar);
                        mTimePlayed = timePlayed;
                        mMessage = message;
                        playAudioUser();
                    }
                });  
			}
        }
        
        return autoMessageLayout;
    }

    
    /**
     * A new layout is inflated on every call and convertView is never reused. For example, a
     * message of type 2 with viewable type 3 yields an agent audio playback row, and an unknown
     * type yields null.
     */
    @Override
   	public View getView(int position, View convertView, ViewGroup parent) {
    	ChatMessage currentMsg = messages.get(position);
    	
    	LinearLayout layout = null;
    	// message types: 1 = user, 2 = agent, 3 = auto response
    	switch(currentMsg.getType()){
    		case 1:
    			layout = bindUserMessage(currentMsg);
    		break;
    		case 2:
    			layout = bindAgentMessage(currentMsg);
        	break;
    		case 3:
    			layout = bindAutoResponseMessage(currentMsg);
    		break;
    		default:
    			Log.e(TAG, "MESSAGE_TYPE not recognized: type="+currentMsg.getType());
    		break;
    	}
    	
    	return layout;    	
    }

	public List<ChatMessage> getMessages() {
		return messages;
	}

	/**
	 * The list view redraws only after notifyDataSetChanged, which this setter does not call.
	 */
	public void setMessages(List<ChatMessage> messages) {
		this.messages = messages;
	}

	@Override
	public int getCount() {
		// Uses the field rather than ArrayAdapter's list, so the count follows whatever
		// setMessages last installed.
		return messages.size();
	}

	@Override
	public ChatMessage getItem(int position) {
		return messages.get(position);
	}

    /**
     * The viewer activity must read the URL under this same extra key. The activity is started
     * from the constructor's context.
     */
    protected void showImageView(String url) {
        Intent launchImageView = new Intent(context, ImageViewActivity.class);
        launchImageView.putExtra("IMAGE_VIEW_INTENT_URL", url);
        context.startActivity(launchImageView);            
    }



    /**
     * Returns false when neither a player nor a playback thread exists, and otherwise reports
     * MediaPlayer.isPlaying().
     */
    public boolean isAudioPlaying() {
        return mediaPlayer == null && playbackThread == null ? false : mediaPlayer.isPlaying();
    }

    /**
     * Each tap toggles playback. First tap on clip A: the player is created, the pause icon is
     * shown, Player loads A, and the progress loop starts. Second tap: the play icon is shown and
     * the player pauses. Third tap: start() resumes, since A is already prepared. A tap on clip B
     * while A is loaded resets the player first, so B is loaded fresh.
     */
    protected void playAudioUser() {
        if (mediaPlayer != null && mMessage != playingMessage) { // another clip: load it
            // Reset returns the player to its idle state, the only state in which Player's
            // setDataSource is allowed. Clearing playPause makes this tap a play request for the
            // new clip.
            mediaPlayer.reset();
            intialStage = true;
            playPause = false;
        }
        playingMessage = mMessage;
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            updateAudioPlayProgress();
            mSeekBar.setProgress(0);
        }

        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // The button is taken from the row tapped last, so icon changes apply to that row only.
        final ImageButton imageButton = (ImageButton) mLayout.findViewById(R.id.MessageAudioPlayPause);
        if (!playPause) {
            imageButton.setImageResource(R.drawable.ic_pause);
            imageButton.setBackgroundResource(R.drawable.states_audio_pause_bg);
            if (intialStage) {
                // Loading happens off the UI thread. Playback begins in onPostExecute only if
                // playPause is still true by then.
                new Player().execute(mMessage.getUrl());
            } else {
                if (!mediaPlayer.isPlaying())
                    mediaPlayer.start();
            }
            playPause = true;
            seekHandler.removeCallbacksAndMessages(null); // one progress updater, running again
            updateAudioPlayProgress();

        } else {
            imageButton.setImageResource(R.drawable.ic_media_play_blue);
            imageButton.setBackgroundResource(R.drawable.ic_media_play_blue);

            // Checked first because pausing a player that is not started is not a valid
            // MediaPlayer call. If the user taps during buffering, nothing is paused here, but
            // playPause turns false and onPostExecute then leaves the clip prepared without
            // starting it.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }

            playPause = false;
        }

    }

    /**
     * Posts one Runnable right away. It reposts itself every 300 ms while playPause is true and
     * stops on its own after a pause, completion or stopAudioPlayback.
     */
    private void updateAudioPlayProgress()
    {
        seekHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // only read the playback position once buffering has finished
                if (mediaPlayer != null && finishBuffering) {
                    int textSeconds = 0;
                    int millisPlayed = mediaPlayer.getCurrentPosition();
                    Log.d(TAG, "seconds completed: " + millisPlayed);
                    // Matches the seek bar maximum, which is the duration in milliseconds set in
                    // onPostExecute.
                    mSeekBar.setProgress(millisPlayed);
                    // For example, 75,400 ms gives 75 seconds, so 1 minute and 15 seconds, shown
                    // as "01:15". 45,000 ms gives 0 minutes and shows "00:45".
                    int secondsPlayed = millisPlayed/1000;
                    int minutes = secondsPlayed/60;

                    if (minutes > 0) {
                        textSeconds = secondsPlayed%60;
                    }
                    else {
                        textSeconds = secondsPlayed;
                    }
                    String time = String.format("%02d", minutes);
                    time += ":"+ String.format("%02d", textSeconds);
                    Log.d(TAG, "Format time: " + time);
                    mTimePlayed.setText(time);
                }
                else
                {
                    // Before buffering ends, or after a reset, the row shows a zeroed position.
                    mSeekBar.setProgress(0);
                    mTimePlayed.setText("00:00");
                }

                if (playPause)
                    seekHandler.postDelayed(this, 300);

            }
        }, 0);
    }

    /**
     * Puts the shared player back to idle and marks the clip as unloaded, so the next tap loads it
     * again. The button icon is left as it is. The progress loop stops at its next tick, which
     * shows 00:00 because finishBuffering is false.
     */
    public void stopAudioPlayback()
    {
        // reset the playback state
        intialStage = true;
        playPause = false;
        finishBuffering = false;
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
        }
    }

    /**
     * Only HTTP URL links open, through an ACTION_VIEW intent on the link text. Other link types
     * are only logged.
     */
    @Override
    public void onTextLinkClick(View textView, String clickedString, CustomLinkableTextView.LinkTypeEnum linkType) {
        Log.v("Hyperlink clicked is :: " + clickedString, "Hyperlink clicked is :: " + clickedString);
        if (linkType == CustomLinkableTextView.LinkTypeEnum.HTTP_URL) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(clickedString));
        context.startActivity(i);
        }
    } 

    /**
     * doInBackground runs on a worker thread, while onPreExecute and onPostExecute run on the UI
     * thread. The buffering dialog is shown from before the load until it finishes.
     */
    class Player extends AsyncTask<String, Void, Boolean> {
        /**
         * Built when the task is created, which is inside playAudioUser on a tap, so the dialog
         * belongs to the adapter's context.
         */
        private ProgressDialog progress = new ProgressDialog(getContext());

        @Override
        protected Boolean doInBackground(String... params) {
            Boolean prepared;
            try {
                // Requires the player to be idle. That is why playAudioUser and the failure path
                // reset it before a new load.
                mediaPlayer.setDataSource(params[0]);

                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        intialStage = true;
                        playPause = false;
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                        finishBuffering = false;
                        // Updates the button of the row tapped last.
                        final ImageButton imageButton = (ImageButton) mLayout.findViewById(R.id.MessageAudioPlayPause);
                        imageButton.setImageResource(R.drawable.ic_media_play_blue);
                        imageButton.setBackgroundResource(R.drawable.ic_media_play_blue);
                    }
                });

                // prepare() blocks until the source is ready, which is why it runs in
                // doInBackground.
                mediaPlayer.prepare();
                prepared = true;
            } catch (IllegalArgumentException e) {
                Log.d("IllegarArgument", e.getMessage());
                prepared = false;
                e.printStackTrace();
            } catch (SecurityException e) {
                prepared = false;
                e.printStackTrace();
            } catch (IllegalStateException e) {
                prepared = false;
                e.printStackTrace();
            } catch (IOException e) {
                prepared = false;
                e.printStackTrace();
            }
            return prepared;
        }

        public Player() { }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.progress.setMessage("Buffering...");
            this.progress.show();

        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (this.progress.isShowing()) {
                this.progress.cancel();
            }

            Log.d("TAG", "Prepared//" + result);
            if (!result) { // nothing to play: back to the start
                // The reset allows a new setDataSource. Because intialStage is still true, the
                // next tap retries the load.
                mediaPlayer.reset();
                playPause = false;
                ImageButton imageButton = (ImageButton) mLayout.findViewById(R.id.MessageAudioPlayPause);
                imageButton.setImageResource(R.drawable.ic_media_play_blue);
                imageButton.setBackgroundResource(R.drawable.ic_media_play_blue);
                return;
            }
            if (playPause) // not paused while buffering
                mediaPlayer.start();
            // Even when the user paused during buffering, the clip stays prepared, so the next tap
            // just calls start().
            intialStage = false;
            finishBuffering = true;
            // For example, a clip of 75,400 ms gives a seek bar range of 0 to 75,400, and the loop
            // moves it forward about every 300 ms.
            milisecondsRecorded = mediaPlayer.getDuration();
            Log.d(TAG, "seconds: " + milisecondsRecorded);
            mSeekBar.setMax(milisecondsRecorded);
            mSeekBar.setProgress(0);
            mTimePlayed.setText("00:00");
            playbackRecording = 0;
        }
    }

}
