/*
 * Robolectric tests of the guitar tuner screen. They drive it through clicks, lifecycle steps,
 * direct handlePitch calls and tones fed into a fake microphone. Every test gets a new ToneSource
 * and a count of sounds prepared by the shadow MediaPlayer. tearDown ends the recording, joins its
 * reader threads and clears the static ad-free flag, so no test leaks into the next. A test that
 * checks spoken text calls speech() after the screen exists, because the text is only spoken once
 * the engine reports success.
 */
package com.telrevan.www.metronome_supermen_xiaomi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.e.ads.AdNetwork;
import com.telrevan.metronomeplus.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GuitarTunerTest {
    private ToneSource microphone;
    private int dings;

    @Before
    public void setUp() {
        microphone = new ToneSource();
        // The shadow MediaPlayer asks this provider for each source it prepares. Each source
        // becomes a 200 ms sound with no preparation delay and adds one to dings. This is why
        // later tests idle for 200 ms to let a ding end.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            dings++;
            return new ShadowMediaPlayer.MediaInfo(200, 0);
        });
    }

    @After
    public void tearDown() throws InterruptedException {
        // end() queues the empty block that makes the fake recording report its end, then waits
        // for the reader threads. No dispatcher thread outlives the test.
        microphone.end();
        AdNetwork.setAdFree(false);
    }

    private static GuitarTuner start() {
        // setup() runs create, start, post-create, resume and visible, so the returned screen is
        // resumed and laid out.
        return Robolectric.buildActivity(GuitarTuner.class).setup().get();
    }

    static ShadowTextToSpeech speech() {
        ShadowTextToSpeech speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // Reporting SUCCESS on the last engine created marks SpeechManager ready. Any texts it
        // stored are then spoken and show in this shadow.
        speech.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return speech;
    }

    static void grantMicrophone() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    private static void idle(long millis) {
        // Advances the main looper's clock by millis and runs every task due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static View[] knobs(GuitarTuner tuner) {
        // This order defines the knob numbers 1 to 6 that selected() reports: left 1 to 3, then
        // right 1 to 3.
        return new View[]{tuner.leftButton1, tuner.leftButton2, tuner.leftButton3,
                tuner.rightButton1, tuner.rightButton2, tuner.rightButton3};
    }

    /** The knobs, 1 to 6, that are selected. */
    private static String selected(GuitarTuner tuner) {
        // For example, with only the third knob selected the result is "3", and with none selected
        // it is "".
        StringBuilder selected = new StringBuilder();
        View[] knobs = knobs(tuner);
        for (int i = 0; i < knobs.length; i++) {
            if (knobs[i].isSelected()) {
                selected.append(i + 1);
            }
        }
        return selected.toString();
    }

    private static void readings(GuitarTuner tuner, float pitch, int count) {
        for (int i = 0; i < count; i++) {
            tuner.handlePitch(pitch);
        }
    }

    @Test
    public void startShowsBarGuitarAndPlacedKnobs() {
        GuitarTuner tuner = start();
        assertEquals(View.VISIBLE, tuner.findViewById(R.id.barLeftButton).getVisibility());
        assertEquals("调音器", ((TextView) tuner.findViewById(R.id.bartitleText)).getText().toString());
        TextView autoText = tuner.findViewById(R.id.barRightTextView);
        assertEquals("自动", autoText.getText().toString());
        assertEquals(View.VISIBLE, autoText.getVisibility());
        assertEquals("", tuner.noteText.getText().toString());
        assertEquals(View.GONE, tuner.tuneOkImage.getVisibility());
        assertEquals(View.GONE, tuner.tooHighText.getVisibility());
        assertEquals(View.GONE, tuner.tooLowText.getVisibility());
        assertNotNull(tuner.voiceLine);

        int height = ((ImageView) tuner.findViewById(R.id.guitarImg)).getHeight();
        assertTrue(height > 0);
        for (View knob : knobs(tuner)) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) knob.getLayoutParams();
            // Knobs scale with the guitar image height against 1372. At a height of 1372 a knob is
            // 175 wide and 164 high (175 × 180 / 192 = 164.06, cut to 164). Its top margin is 235
            // for the first knob on each side and 135 for the others.
            assertEquals((int) (175f * height / 1372f), params.width);
            assertEquals((int) (175f * height / 1372f * 180f / 192f), params.height);
            boolean first = knob == tuner.leftButton1 || knob == tuner.rightButton1;
            assertEquals((int) ((first ? 235f : 135f) * height / 1372f), params.topMargin);
        }
    }

    @Test
    public void bannerStandsInTheBannerLayoutUnlessAdFree() {
        LinearLayout banner = start().findViewById(R.id.Banner_guitarTunerActivity);
        // The banner layout holds the single view that AdManager adds when the screen gives a
        // container.
        assertEquals(1, banner.getChildCount());

        // With ad-free set before start, the screen gives no container, so its banner layout stays
        // empty.
        AdNetwork.setAdFree(true);
        GuitarTuner adFree = start();
        assertNull(adFree.getBannerContainer());
        assertEquals(0, ((LinearLayout) adFree.findViewById(R.id.Banner_guitarTunerActivity)).getChildCount());
    }

    @Test
    public void closeButtonFinishes() {
        GuitarTuner tuner = start();
        tuner.findViewById(R.id.barLeftButton).performClick();
        assertTrue(tuner.isFinishing());
    }

    @Test
    public void autoModeOpensOnLowEAndTheButtonFlipsSavesAndRestoresIt() {
        GuitarTuner tuner = start();
        ShadowTextToSpeech speech = speech();
        assertTrue(tuner.autoMode);
        assertTrue(tuner.autoButton.isSelected());
        assertEquals("3", selected(tuner));
        assertEquals("请拨动左边第1根琴弦", speech.getLastSpokenText());

        tuner.autoButton.performClick();
        assertFalse(tuner.autoMode);
        // Turning auto off is saved as false under "zidong".
        assertFalse(tuner.prefs.getBoolean("zidong", true));

        // A second screen reads the saved false, so it opens with auto off and no knob selected.
        GuitarTuner restarted = start();
        ShadowTextToSpeech restartedSpeech = speech();
        assertFalse(restarted.autoMode);
        assertFalse(restarted.autoButton.isSelected());
        assertEquals("", selected(restarted));

        // Setting the counters beforehand shows that turning auto on resets both to zero and
        // speaks the start prompt together with the first string's prompt.
        restarted.tooLowCount = 5;
        restarted.tooHighCount = 5;
        restarted.autoButton.performClick();
        assertTrue(restarted.autoMode);
        assertTrue(restarted.prefs.getBoolean("zidong", false));
        assertEquals("开始调音，请保持周围环境安静，请拨动左边第1根琴弦", restartedSpeech.getLastSpokenText());
        assertEquals("3", selected(restarted));
        assertEquals(0, restarted.tooLowCount + restarted.tooHighCount);
    }

    @Test
    public void tappingAKnobSelectsItAloneAndTurnsAutoOffWithoutSaving() {
        GuitarTuner tuner = start();
        int[] ids = {R.id.gLeft1, R.id.gLeft2, R.id.gLeft3, R.id.gRight1, R.id.gRight2, R.id.gRight3};
        for (int i = 0; i < ids.length; i++) {
            tuner.findViewById(ids[i]).performClick();
            assertEquals(String.valueOf(i + 1), selected(tuner));
        }
        assertFalse(tuner.autoMode);
        assertFalse(tuner.autoButton.isSelected());
        // Tapping a knob turns auto off but never writes "zidong", so the saved mode stays as it
        // was.
        assertFalse(tuner.prefs.contains("zidong"));
    }

    @Test
    public void firstStartRequestsMissingPermissionsWithoutDialog() {
        // No permission is granted here. The first start asks with request code 123, shows no
        // dialog, marks "FirstAnZhuang" false and creates no audio dispatcher.
        GuitarTuner tuner = start();
        ShadowActivity.PermissionsRequest request = shadowOf(tuner).getLastRequestedPermission();
        assertEquals(123, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.RECORD_AUDIO));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(tuner.prefs.getBoolean("FirstAnZhuang", true));
        assertNull(tuner.audioDispatcher);
    }

    @Test
    public void laterStartWithoutMicrophoneShowsTheDialog() {
        // Marking the first start as done makes the next start show the dialog as well as ask
        // again.
        RuntimeEnvironment.getApplication().getSharedPreferences("save", 0).edit()
                .putBoolean("FirstAnZhuang", false).commit();
        GuitarTuner tuner = start();
        assertEquals(123, shadowOf(tuner).getLastRequestedPermission().requestCode);
        // Removes any activity started during start-up, so the null check below sees only what the
        // negative button starts.
        shadowOf(tuner).getNextStartedActivity();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Dialog button clicks post the dismissal to the main looper, and idle(0) runs it.
        idle(0);
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(tuner).getNextStartedActivity());

        tuner.showMicPermissionDialog();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        // The positive button opens the system settings page of this app's package.
        Intent settings = shadowOf(tuner).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:" + tuner.getPackageName(), settings.getDataString());
    }

    @Test
    public void requestResultListensWhenGrantedElseShowsTheDialog() {
        GuitarTuner tuner = start();
        String[] asked = {Manifest.permission.RECORD_AUDIO};
        // A denied result shows the dialog and creates no dispatcher. Once the microphone is
        // granted, a granted result creates one.
        tuner.onRequestPermissionsResult(123, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNull(tuner.audioDispatcher);

        grantMicrophone();
        tuner.onRequestPermissionsResult(123, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertNotNull(tuner.audioDispatcher);
    }

    @Test
    public void grantedMicrophoneStartsOneListenerThatStopsWithTheScreen() {
        grantMicrophone();
        ActivityController<GuitarTuner> controller = Robolectric.buildActivity(GuitarTuner.class).setup();
        GuitarTuner tuner = controller.get();
        assertNotNull(tuner.audioDispatcher);
        // A denied result for another permission leaves the running listener alone, and no second
        // one starts. Only one thread named "Audio Dispatcher" exists.
        tuner.onRequestPermissionsResult(123, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(1, ToneSource.dispatcherThreads().length);

        // Destroying the screen stops its dispatcher.
        controller.pause().stop().destroy();
        assertTrue(tuner.audioDispatcher.isStopped());
    }

    @Test
    public void microphoneReadingsReachTheScreenOnlyWhileResumed() throws InterruptedException {
        grantMicrophone();
        ActivityController<GuitarTuner> controller = Robolectric.buildActivity(GuitarTuner.class).setup();
        GuitarTuner tuner = controller.get();
        // One second at 22050 Hz is ceil(22050 / 1024) = 22 buffers of 1024 samples, or 45056
        // bytes. One reading per buffer makes eCount 22.
        byte[] tone = ToneSource.tone(82.4, 1);
        // play returns once the dispatcher has read the whole block. idle() then runs the
        // main-looper work that brings the readings to the screen.
        microphone.play(tone);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("E", tuner.noteText.getText().toString());
        assertEquals(View.VISIBLE, tuner.tuneOkImage.getVisibility());
        assertEquals(tone.length / 2 / ToneSource.BUFFER, tuner.eCount);

        controller.pause();
        // A second of silence read while paused leaves the note and eCount as they were.
        microphone.play(ToneSource.tone(0, 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("E", tuner.noteText.getText().toString());
        assertEquals(tone.length / 2 / ToneSource.BUFFER, tuner.eCount);
    }

    @Test
    public void rangeCheckAgainstTheSelectedKnob() {
        GuitarTuner tuner = start();
        // Auto mode starts on knob 3, so 82.5 Hz shows E in tune and starts an eCount run of 1.
        tuner.handlePitch(82.5f);
        assertEquals("E", tuner.noteText.getText().toString());
        assertEquals(View.VISIBLE, tuner.tuneOkImage.getVisibility());
        assertEquals(1, tuner.eCount);

        // A low reading keeps the note, shows the too-low hint, resets eCount and starts
        // tooLowCount. A high reading swaps hint and counter the same way.
        tuner.handlePitch(70f);
        assertEquals("E", tuner.noteText.getText().toString());
        assertEquals(View.VISIBLE, tuner.tooLowText.getVisibility());
        assertEquals(View.GONE, tuner.tuneOkImage.getVisibility());
        assertEquals(0, tuner.eCount);
        assertEquals(1, tuner.tooLowCount);

        tuner.handlePitch(90f);
        assertEquals(View.VISIBLE, tuner.tooHighText.getVisibility());
        assertEquals(View.GONE, tuner.tooLowText.getVisibility());
        assertEquals(0, tuner.tooLowCount);
        assertEquals(1, tuner.tooHighCount);

        // A negative pitch means no pitch was found. It clears the note, the hints and the high
        // count.
        tuner.handlePitch(-1f);
        assertEquals("", tuner.noteText.getText().toString());
        assertEquals(View.GONE, tuner.tooHighText.getVisibility());
        assertEquals(0, tuner.tooHighCount);

        // selectString(0) leaves no string to compare against, so even an in-tune E shows nothing
        // and counts nothing.
        tuner.selectString(0);
        tuner.handlePitch(82.5f);
        assertEquals("", tuner.noteText.getText().toString());
        assertEquals(View.GONE, tuner.tuneOkImage.getVisibility());
        assertEquals(0, tuner.eCount);
    }

    @Test
    public void steadyToneDingsOnceThenAutoModeWalksTheStringsToTheEnd() throws InterruptedException {
        grantMicrophone();
        GuitarTuner tuner = start();
        ShadowTextToSpeech speech = speech();
        // Five seconds is ceil(5 × 22050 / 1024) = 108 readings in tune, yet only one ding plays.
        // The move to knob 2 waits for the 200 ms ding to end.
        microphone.play(ToneSource.tone(82.4, 5));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, dings);
        assertEquals("3", selected(tuner));
        idle(200);
        assertEquals(0, tuner.eCount);
        assertEquals("2", selected(tuner));
        assertTrue(speech.getLastSpokenText().endsWith("请拨动左边第2根琴弦"));

        // Setting stringIndex and selectString to 6 puts the walk on its last string. 95 in-tune
        // readings play the second ding, and once it ends auto mode finishes, turns off and clears
        // the knobs.
        tuner.stringIndex = 6;
        tuner.selectString(6);
        readings(tuner, 329.6f, 95);
        assertEquals(2, dings);
        idle(200);
        assertEquals("做的非常好！！！调试完成了", speech.getLastSpokenText());
        assertFalse(tuner.autoMode);
        assertFalse(tuner.autoButton.isSelected());
        assertEquals("", selected(tuner));
    }

    @Test
    public void longLowOrHighRunsSpeakHintsInAutoModeOnly() {
        GuitarTuner tuner = start();
        ShadowTextToSpeech speech = speech();
        readings(tuner, 70f, 302);
        assertEquals("低了，请拧紧琴弦！！！", speech.getLastSpokenText());
        // A count of 1 after 302 readings shows the run restarted when the hint was spoken.
        // Switching to high readings resets the low count, and the high hint follows the same way.
        assertEquals(1, tuner.tooLowCount);

        readings(tuner, 90f, 302);
        assertEquals("高了，请拧松琴弦！！！", speech.getLastSpokenText());
        assertEquals(1, tuner.tooHighCount);

        // Tapping a knob turns auto off. After that, even 400 low readings speak nothing.
        tuner.leftButton3.performClick();
        int spoken = speech.getSpokenTextList().size();
        readings(tuner, 70f, 400);
        assertEquals(spoken, speech.getSpokenTextList().size());
    }
}
