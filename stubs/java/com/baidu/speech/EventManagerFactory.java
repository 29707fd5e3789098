/* Stand-in for the Baidu speech SDK (com.baidu.speech): makes the "asr" recogniser. There is no microphone or
 * speech service behind it: what the device "hears" is the text handed to the static setHeardText(String)
 * before recognition starts (null or empty = silence). On "asr.start" it plays a recognition of that text
 * on the main looper the way a device reports it: asr.ready, asr.begin, asr.volume and growing
 * asr.partial (partial_result) events, asr.end after the end-of-speech pause ("vad.endpoint-timeout", ms),
 * the asr.partial final_result, asr.finish and asr.exit. Silence ends in asr.finish with error 3 /
 * sub_error 3101 (no speech). "asr.stop" finishes at once with what was heard, "asr.cancel" drops the
 * rest; "asr.kws.load"/"asr.kws.unload" answer asr.loaded/asr.unloaded. */
package com.baidu.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventManagerFactory {
    private static volatile String sHeardText;

    private EventManagerFactory() {
    }

    /** Stand-in only: the words the next recognition hears. */
    public static void setHeardText(String text) {
        sHeardText = text;
    }

    public static String getHeardText() {
        return sHeardText;
    }

    public static EventManager create(Context context, String name) {
        if ("asr".equals(name)) {
            return new AsrManager();
        }
        // Any name other than "asr" gives null in this stub, unlike the Baidu SDK, which also
        // builds its wake-up engine for "wp".
        return null;
    }

    private static final class AsrManager implements EventManager {
        private static final long STEP_MS = 150;
        private static final long NO_SPEECH_MS = 3000;

        private final List<EventListener> mListeners = new CopyOnWriteArrayList<>();
        private final Handler mHandler = new Handler(Looper.getMainLooper());
        private int mSession;
        private boolean mActive;
        private boolean mBegun;
        private String mText;

        @Override
        public void registerListener(EventListener listener) {
            if (listener != null && !mListeners.contains(listener)) {
                mListeners.add(listener);
            }
        }

        @Override
        public void unregisterListener(EventListener listener) {
            mListeners.remove(listener);
        }

        @Override
        public void send(String name, String params, byte[] data, int offset, int length) {
            if (name == null) {
                return;
            }
            switch (name) {
                case "asr.start":
                    start(parse(params));
                    break;
                case "asr.stop":
                    stop();
                    break;
                case "asr.cancel":
                    cancel();
                    break;
                case "asr.kws.load":
                    post(mSession, 0, "asr.loaded", "{}");
                    break;
                case "asr.kws.unload":
                    post(mSession, 0, "asr.unloaded", "{}");
                    break;
                default:
                    break;
            }
        }

        private void start(JSONObject params) {
            mHandler.removeCallbacksAndMessages(null);
            final int session = ++mSession;
            mActive = true;
            mBegun = false;
            boolean acceptVolume = params.optBoolean("accept-audio-volume", true);
            long endPause = Math.max(0, params.optLong("vad.endpoint-timeout", 800));
            String text = sHeardText == null ? "" : sHeardText.trim();
            if (params.optBoolean("disable-punctuation", false)) {
                text = text.replaceAll("\\p{P}", "");
            }
            mText = text;

            long t = 0;
            post(session, t, "asr.ready", "{}");
            if (text.isEmpty()) {
                for (long v = STEP_MS; acceptVolume && v < NO_SPEECH_MS; v += STEP_MS * 2) {
                    post(session, v, "asr.volume", volume(2));
                }
                postRunnable(session, NO_SPEECH_MS, new Runnable() {
                    @Override
                    public void run() {
                        finishNoSpeech();
                    }
                });
                return;
            }
            t += STEP_MS;
            postRunnable(session, t, new Runnable() {
                @Override
                public void run() {
                    mBegun = true;
                    deliver("asr.begin", "{}");
                }
            });
            int steps = Math.min(5, text.length());
            int chunk = (text.length() + steps - 1) / steps;
            for (int end = chunk, i = 0; end < text.length() + chunk; end += chunk, i++) {
                t += STEP_MS;
                if (acceptVolume) {
                    post(session, t, "asr.volume", volume(40 + (i * 23) % 55));
                }
                post(session, t, "asr.partial", result(text.substring(0, Math.min(end, text.length())), "partial_result"));
            }
            t += endPause;
            postRunnable(session, t, new Runnable() {
                @Override
                public void run() {
                    finishWithText();
                }
            });
        }

        private void stop() {
            if (!mActive) {
                return;
            }
            final int session = ++mSession;
            mHandler.removeCallbacksAndMessages(null);
            postRunnable(session, 0, new Runnable() {
                @Override
                public void run() {
                    if (mBegun && !mText.isEmpty()) {
                        finishWithText();
                    } else {
                        finishNoSpeech();
                    }
                }
            });
        }

        private void cancel() {
            mHandler.removeCallbacksAndMessages(null);
            final int session = ++mSession;
            if (mActive) {
                mActive = false;
                post(session, 0, "asr.exit", "{}");
            }
        }

        private void finishWithText() {
            deliver("asr.end", "{}");
            deliver("asr.partial", result(mText, "final_result"));
            deliver("asr.finish", finish(0, 0, "Speech Recognize success."));
            mActive = false;
            deliver("asr.exit", "{}");
        }

        private void finishNoSpeech() {
            if (mBegun) {
                deliver("asr.end", "{}");
            }
            deliver("asr.finish", finish(3, 3101, "Speech not detected."));
            mActive = false;
            deliver("asr.exit", "{}");
        }

        private void post(final int session, long delay, final String name, final String params) {
            postRunnable(session, delay, new Runnable() {
                @Override
                public void run() {
                    deliver(name, params);
                }
            });
        }

        private void postRunnable(final int session, long delay, final Runnable action) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (session == mSession) {
                        action.run();
                    }
                }
            }, delay);
        }

        private void deliver(String name, String params) {
            byte[] data = params.getBytes();
            for (EventListener listener : mListeners) {
                listener.onEvent(name, params, data, 0, data.length);
            }
        }

        private static JSONObject parse(String params) {
            try {
                return params == null || params.isEmpty() ? new JSONObject() : new JSONObject(params);
            } catch (JSONException e) {
                return new JSONObject();
            }
        }

        private static String volume(int percent) {
            try {
                return new JSONObject().put("volume-percent", percent).put("volume", percent * 3 / 2).toString();
            } catch (JSONException e) {
                return "{}";
            }
        }

        private static String result(String text, String type) {
            try {
                JSONObject origin = new JSONObject().put("result", new JSONObject().put("word", new JSONArray().put(text)));
                return new JSONObject()
                        .put("results_recognition", new JSONArray().put(text))
                        .put("result_type", type)
                        .put("best_result", text)
                        .put("origin_result", origin)
                        .put("error", 0)
                        .toString();
            } catch (JSONException e) {
                return "{}";
            }
        }

        private static String finish(int error, int subError, String desc) {
            try {
                return new JSONObject().put("error", error).put("sub_error", subError).put("desc", desc).toString();
            } catch (JSONException e) {
                return "{}";
            }
        }
    }
}
