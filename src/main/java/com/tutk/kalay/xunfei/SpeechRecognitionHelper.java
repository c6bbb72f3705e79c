/*
 * Wraps one platform SpeechRecognizer and forwards its callbacks to a single Listener. Each start
 * sends a free-form recognition request. The recognizer's RMS level arrives as onVolumeChanged,
 * its final hypotheses as onResult with the first entry, and its error codes unchanged as onError.
 * The remaining recognizer callbacks are ignored.
 */
package com.tutk.kalay.xunfei;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;

/**
 * Speech recognition for voice commands, on Android's SpeechRecognizer: start listens for one
 * phrase, stop cancels. The listener gets the voice level while listening and then the best
 * text or the error.
 */
public class SpeechRecognitionHelper implements RecognitionListener {

    public interface Listener {
        void onVolumeChanged(int volume);

        void onResult(String text);

        void onError(int error);
    }

    private final Context context;
    private final Listener listener;
    private SpeechRecognizer recognizer;

    public SpeechRecognitionHelper(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void start() {
        // Created on the first start with this helper as its listener, then reused by later
        // starts.
        if (recognizer == null) {
            recognizer = SpeechRecognizer.createSpeechRecognizer(context);
            recognizer.setRecognitionListener(this);
        }
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        recognizer.startListening(intent);
    }

    public void stop() {
        // Calling stop before any start does nothing, since no recognizer exists yet.
        if (recognizer != null) {
            recognizer.cancel();
        }
    }

    @Override
    public void onRmsChanged(float rmsdB) {
        // The decibel value is truncated toward zero, so 3.7 becomes 3 and -1.5 becomes -1.
        listener.onVolumeChanged((int) rmsdB);
    }

    @Override
    public void onResults(Bundle results) {
        ArrayList<String> texts = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        // Hypotheses come ordered by confidence, so the first is taken. A missing or empty list is
        // passed on as an empty string, never null.
        listener.onResult(texts == null || texts.isEmpty() ? "" : texts.get(0));
    }

    @Override
    public void onError(int error) {
        listener.onError(error);
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
    }

    @Override
    public void onBeginningOfSpeech() {
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onEndOfSpeech() {
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }
}
