/*
 * Reads the offer from the "suggestion" extra, takes the text after the first "PlayVideo:::" in
 * its click action as the video URI, and starts playback. Only the completion listener adds the
 * suggestion id to the preferences' always-ok set and closes the page, so leaving before the end
 * records nothing.
 */
package ir.tapsell.tapselldevelopersdk;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

import ir.tapsell.tapselldevelopersdk.developer.models.SuggestedCallToActionsItem;
import ir.tapsell.tapselldevelopersdk.utils.ResourceHelper;
import ir.tapsell.tapselldevelopersdk.utils.TapsellPreferences;

/**
 * Plays the video of a "PlayVideo:::url" offer; once it has played to the end the offer is
 * recorded as done.
 */
public class ShowVideoPage extends Activity implements NoProguard {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getResourceId(this, "layout", "show_video_page"));
        final SuggestedCallToActionsItem suggestion = (SuggestedCallToActionsItem) getIntent().getSerializableExtra("suggestion");
        String action = suggestion.getActionOnClick();
        VideoView videoView = (VideoView) findViewById(ResourceHelper.getResourceId(this, "id", "video"));
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                TapsellPreferences.getInstance(ShowVideoPage.this).addAlwaysOkSku(suggestion.getSuggestionId().toString());
                finish();
            }
        });
        // Example: "PlayVideo:::clip.mp4" plays "clip.mp4". If the marker is missing, indexOf
        // returns -1 and the cut starts at index 11 of the action instead.
        videoView.setVideoURI(Uri.parse(action.substring(action.indexOf("PlayVideo:::") + "PlayVideo:::".length())));
        videoView.start();
    }
}
