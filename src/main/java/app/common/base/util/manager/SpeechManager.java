/*
 * A singleton that owns one TextToSpeech engine per application context. Until the engine reports
 * a successful start, texts passed to speak are only stored. onInit then speaks them in order with
 * QUEUE_ADD, behind anything already queued. init, onInit and speak share the instance's lock, so
 * a text cannot slip between the check of ready and the list.
 */
package app.common.base.util.manager;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Speaks the app's prompts through Android's TextToSpeech, in Chinese. Text given before the
 * engine has started is kept and spoken once it has.
 */
public class SpeechManager implements TextToSpeech.OnInitListener {
    private static SpeechManager instance;

    private Context appContext;
    private TextToSpeech textToSpeech;
    private boolean ready;
    private final List<String> pendingTexts = new ArrayList<String>();

    public static synchronized SpeechManager getInstance() {
        if (instance == null) {
            instance = new SpeechManager();
        }
        return instance;
    }

    /**
     * Starts the engine for this app, once per application context.
     */
    public synchronized void init(Context context) {
        // Every activity of the app has the same application context, so only the first init
        // starts an engine. A different application context shuts down the old engine and starts a
        // new one.
        if (textToSpeech != null && appContext == context.getApplicationContext()) {
            return;
        }
        if (textToSpeech != null) {
            textToSpeech.shutdown();
        }
        appContext = context.getApplicationContext();
        // Texts stored for the old engine are dropped, and speak stores again until the new engine
        // reports success.
        ready = false;
        pendingTexts.clear();
        textToSpeech = new TextToSpeech(appContext, this);
    }

    @Override
    public synchronized void onInit(int status) {
        // After a failed start, ready stays false, so every later speak only grows pendingTexts.
        if (status != TextToSpeech.SUCCESS) {
            return;
        }
        textToSpeech.setLanguage(Locale.CHINESE);
        // ready must be true before the loop, so speak hands each text to the engine. Otherwise
        // speak would add it back to the list being walked, which throws
        // ConcurrentModificationException.
        ready = true;
        for (String text : pendingTexts) {
            speak(text);
        }
        pendingTexts.clear();
    }

    public synchronized void speak(String text) {
        if (!ready) {
            pendingTexts.add(text);
            return;
        }
        textToSpeech.speak(text, TextToSpeech.QUEUE_ADD, null, null);
    }
}
