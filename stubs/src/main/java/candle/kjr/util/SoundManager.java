/*
 * Stand-in for the runtime library's sound manager: plays sound files through javax.sound.
 * A sound started for an object repeats every interval seconds until it is cancelled; with no
 * sound device, or a file that cannot be read, nothing is played and nothing fails.
 */
package candle.kjr.util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;

/**
 * Plays alert sounds.
 */
public class SoundManager {

    /** The folder of sound files on the class path, used when no base URL is set. */
    static final String SOUNDS_PATH = "candle/fw/resources/sounds/";

    private static final SoundManager manager = new SoundManager();

    private static boolean mute = false;
    private static int interval = 0;
    private static String baseURL = null;
    private static Timer timer = null;

    /** Repeating sounds by object id. */
    private static final Hashtable repeating = new Hashtable();

    /** Returns the sound manager. */
    public static SoundManager getManager() {
        return manager;
    }

    /** Mutes or unmutes the sounds that repeat. */
    public static void setMuteSound(boolean muteI) {
        mute = muteI;
    }

    /** Returns true while sounds are muted. */
    public static boolean getMuteSound() {
        return mute;
    }

    /**
     * Sets the seconds between repeats of an object's sound; 0 plays each sound once.
     *
     * @param seconds the interval
     */
    public static void setSoundInterval(int seconds) {
        interval = seconds;
    }

    /**
     * Sets the URL of the folder that holds the sound files; surrounding blanks are dropped.
     *
     * @param url the folder URL
     */
    public static void setResourceBaseURL(String url) {
        baseURL = url.trim();
    }

    /**
     * Plays a sound; see playSound(String, boolean, String), with the name as the object id.
     */
    public static void playSound(String name, boolean once) {
        playSound(name, once, name);
    }

    /**
     * Plays a sound for an object, replacing the one it had. Unless once is set, the sound
     * repeats every interval seconds, while sounds are not muted, until cancelSound is called for
     * the object.
     *
     * @param name a file name in the sounds folder, a file path or a URL
     * @param once true to play it a single time
     * @param objectId the object the sound is for
     */
    public static synchronized void playSound(final String name, boolean once, String objectId) {
        cancelSound(name, objectId);
        if (once || interval <= 0) {
            play(name);
            return;
        }
        TimerTask task = new TimerTask() {
            public void run() {
                if (!mute) {
                    play(name);
                }
            }
        };
        if (timer == null) {
            timer = new Timer("SoundManager", true);
        }
        repeating.put(objectId, task);
        timer.schedule(task, 0, interval * 1000L);
    }

    /**
     * Stops the sound repeating for an object.
     *
     * @param name the sound, unused: the object id decides
     * @param objectId the object
     */
    public static synchronized void cancelSound(String name, String objectId) {
        TimerTask task = (TimerTask) repeating.remove(objectId);
        if (task != null) {
            task.cancel();
        }
    }

    /** Plays a sound file once, in the background. */
    static void play(String name) {
        try {
            AudioInputStream in = AudioSystem.getAudioInputStream(locate(name));
            final Clip clip = AudioSystem.getClip();
            clip.addLineListener(event -> {
                if (event.getType() == LineEvent.Type.STOP) {
                    clip.close();
                }
            });
            clip.open(in);
            clip.start();
        } catch (Exception e) {
            // no sound device, or no readable sound file: stay silent
        }
    }

    /** Returns the URL of a sound: a URL as it is, an existing file, or a file in the folder. */
    static URL locate(String name) throws MalformedURLException {
        if (name.indexOf(':') > 1) {
            return new URL(name);
        }
        File file = new File(name);
        if (file.isFile()) {
            return file.toURI().toURL();
        }
        if (baseURL != null) {
            return new URL(baseURL + name);
        }
        return SoundManager.class.getClassLoader().getResource(SOUNDS_PATH + name);
    }
}
