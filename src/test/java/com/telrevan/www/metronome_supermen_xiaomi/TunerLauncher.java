/*
 * A single Robolectric test used as a console tool. It reuses GuitarTunerTest's helpers to grant
 * the microphone and start speech, counts dings in the same way, then plays each tone and prints
 * the screen's state. Without the tones property it plays 82.4 Hz for 5 seconds.
 */
package com.telrevan.www.metronome_supermen_xiaomi;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;

/**
 * Starts the tuner under Robolectric with the microphone granted, plays the tones of -Dtones
 * (Hz:seconds, comma separated) into the microphone and prints what the screen shows after each.
 * Run only by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class TunerLauncher {

    @Test
    public void start() throws Exception {
        GuitarTunerTest.grantMicrophone();
        // A one-element array lets the lambda add to the count, since a lambda may only capture
        // effectively final locals.
        int[] dings = {0};
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            dings[0]++;
            return new ShadowMediaPlayer.MediaInfo(200, 0);
        });
        ToneSource microphone = new ToneSource();
        GuitarTuner tuner = Robolectric.buildActivity(GuitarTuner.class).setup().get();
        // speech() has to follow setup so it starts the engine that this screen created.
        ShadowTextToSpeech speech = GuitarTunerTest.speech();
        String[] knobs = {"left 1 (D)", "left 2 (A)", "left 3 (E)", "right 1 (G)", "right 2 (B)", "right 3 (E1)"};
        View[] knobViews = GuitarTunerTest.knobs(tuner);
        for (String tone : System.getProperty("tones", "82.4:5").split(",")) {
            // A pair without a colon or with a non-number throws, which ends the whole run.
            String[] parts = tone.split(":");
            int dingsBefore = dings[0];
            microphone.play(ToneSource.tone(Double.parseDouble(parts[0]), Double.parseDouble(parts[1])));
            shadowOf(Looper.getMainLooper()).idle();
            // The extra 200 ms lets a ding that began during the tone finish, so any move that
            // waits for its end shows in the line.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            String knob = "none";
            // If several knobs were selected, the last one wins; with none, "none" is printed.
            for (int i = 0; i < knobViews.length; i++) {
                if (knobViews[i].isSelected()) {
                    knob = knobs[i];
                }
            }
            System.out.printf("%s Hz for %s s: note \"%s\", tick %s, too low %s, too high %s, knob %s, auto %s,"
                            + " last spoken \"%s\", ding %s%n", parts[0], parts[1], tuner.noteText.getText(),
                    shown(tuner.tuneOkImage), shown(tuner.tooLowText), shown(tuner.tooHighText), knob,
                    tuner.autoMode ? "on" : "off", speech.getLastSpokenText(), dings[0] > dingsBefore ? "played" : "no");
        }
        // Ends the recording and waits for the dispatcher thread, so the run can finish.
        microphone.end();
    }

    private static String shown(View view) {
        return view.getVisibility() == View.VISIBLE ? "shown" : "hidden";
    }
}
