package candle.fw.util;

import candle.kjr.trace.Unit;

import com.objectspace.jgl.HashMap;
import com.objectspace.jgl.predicates.EqualTo;

/**
 * Presents a mechanism to set off recurring callbacks.
 * <p>
 * IMPLEMENTATION:<br>
 * Timers are implemented with daemon threads and this class is just a central manager
 * for them.
 * <p>
 */
public class Timer {

    static Unit unit = null;
    private Timer() {}


    /**
     * This method will create a timer with a specified interval (inseconds).  The recurring
     * timer event should be listened to via a Timed object.  The caller of this method
     * can specify any kind of Object for the specified context.  That object will be returned
     * in all observers called for the timer.
     * <p>
     * This method will create the timer which must also be started.  Until a timer is started
     * it will not generate any signals.
     * <p>
     * No callback for a timer is guaranteed to be invoked at the exact interval specified as
     * a timer is inherently not a real-time primitive.
     * If a callback takes longer than the timer interval then the next sleep only starts
     * after the callback returns.
     * <p>
     * @param timed Timed object to receive timer expiration events.
     * @param interval Interval in seconds for the timer to fire.
     * @param context Optional context object.
     * @return The unique timer ID.
     */
    public static long makeTimer(Timed timed, long interval, Object context) {
        // The timer map is created lazily on the first successful call. Until then getTimer
        // returns null for every id, so the other methods treat every id as unknown.
        long timerId = 0;
        TimerObject to = null;
        if (timed != null) {
            if (interval > 0) {
                if (timerMap == null) {
                    timerMap = new HashMap (new EqualTo(), false/*not thread safe*/);
                }
                // Ids start at 1, only ever increase and are never reused after destroyTimer. A
                // normal return is therefore never 0.
                nextTimerId++;
                timerId = nextTimerId;
                to = new TimerObject(nextTimerId, timed, interval, context);
                timerMap.add(new Long(nextTimerId), to);
            } else {
                // Zero or negative intervals are rejected because the thread sleeps interval *
                // 1000 ms between callbacks.
                throw new IllegalArgumentException("Specified interval is <= zero");
            }
        } else {
            // A null Timed is rejected before an id is consumed or the map is touched.
            throw new NullPointerException();
        }
        return timerId;
    }

    /**
     * This method will start a timer with the specified ID.  A timer made by makeTimer
     * does not receive expiration events until it is started via this method.
     * <p>
     * @param toStart Timer ID to start.
     */
    public static void startTimer(long toStart) {
        TimerObject timer = null;
        timer = getTimer(toStart);
        if (timer != null) {
            //this is where the timer thread is started
            synchronized(timer) {
                // The thread is started while this thread holds the timer's monitor. Its notifyAll
                // in run() can only execute once wait() releases that monitor, so the notification
                // cannot be missed. After the wait, name is set for suspendTimer.
                timer.start();
                boolean interrupted = false;
                while (timer.name == null) {
                    try {
                        //wait for the created thread to name itself
                        timer.wait();
                    } catch (InterruptedException e) { interrupted = true; }
                }
                if (interrupted) {
                    Thread.currentThread().interrupt();
                }
                timer.active = true;
            }
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Suspend a timer.  The timer can only be resumed, not restarted.  Throws
     * IllegalArgumentException if the timer is not in the timerMap.
     * @param toSuspend Timer ID to suspend.
     */
    public static void suspendTimer(long toSuspend) {
        TimerObject timer = null;
        timer = getTimer(toSuspend);
        if (timer != null) {
            String name = Thread.currentThread().getName();
            // The timer's own thread may call this from its callback. That call is skipped so the
            // thread does not suspend itself.
            if (!name.equals(timer.name)) { //avoid suspend self
                // The active flag keeps suspend and resume from being applied twice to the same
                // thread.
                if (timer.active) {
                    timer.suspend();
                    timer.active = false;
                }
            }
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Resume a timer.  The timer can only be resumed, not restarted.  Throws
     * IllegalArgumentException if the timer is not in the timerMap.
     * @param toResume Timer ID to resume.
     */
    public static void resumeTimer(long toResume) {
        TimerObject timer = null;
        timer = getTimer(toResume);
        if (timer != null) {
            if (!timer.active) {
                timer.resume();
                timer.active = true;
            }
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Destroy a timer.  The timer can only be destroyed.  This method has no
     * effect if the timer is not in the timerMap.
     * @param toDestroy Timer ID to destroy.
     */
    public static void destroyTimer(long toDestroy) {
        TimerObject timer = null;
        timer = getTimer(toDestroy);
        if (timer != null) {
            timer.stop(); //Hasta la Vista
            // Once the entry is removed, later calls with this id make start, suspend, resume and
            // setTimerInterval throw. isTimerActive returns false.
            timerMap.remove(new Long(toDestroy));
            timer = null;
        }
    }

    /**
     * Get a timer active status.  Returns false if the timer is not in the timerMap.
     * Active means the timer thread is alive and not suspended.
     * @param check Timer ID to check.
     * @return boolean True or False.
     */
    public static boolean isTimerActive(long check) {
        TimerObject timer = null;
        boolean status = false;
        timer = getTimer(check);
        // The active flag is not cleared when the thread dies, for example when a callback throws
        // out of run(). For that reason isAlive is checked as well.
        if (timer != null) {
            //if thread alive *and* active is true...
            status = timer.isAlive() && timer.active;
        }
        return status;
    }

    /**
     * Alters a timer's interval.  Throws IllegalArgumentException if the interval
     * is not positive or the timer is not in the timerMap.
     * @param change Timer ID to change.
     * @param newInterval New interval in seconds.
     */
    public static void setTimerInterval(long change, long newInterval) {
        TimerObject timer = null;
        if (newInterval > 0) {
            timer = getTimer(change);
            if (timer != null) {
                // The sleep already in progress keeps its old length. The new value applies from
                // the next sleep and is passed to later callbacks.
                timer.interval = newInterval;
            } else {
                throw new IllegalArgumentException();
            }
        } else {
            throw new IllegalArgumentException();
        }
    }

    private static TimerObject getTimer(long toLookup) {
        TimerObject result = null;
        if (timerMap != null) {
            //lookup timer thread by id
            Long name = new Long(toLookup);
            // Keys are boxed Long ids compared by equals, so a fresh Long for the same id finds
            // the entry.
            result = (TimerObject)timerMap.get(name);
        }
        return result;
    }

    private static long nextTimerId = 0;
    private static HashMap timerMap= null;

    /**
     * An inner implementation class to make a (daemon) thread which waits for
     * whatever the interval was set to and then calls back the
     * observer.  This object should not be made
     * available to any other applications.
     */
    private final static class TimerObject extends Thread {
        long id;
        long interval = 0;
        Timed observer = null;
        Object context = null;
        String name = null;
        boolean active = false;
        public TimerObject(long id, Timed timed, long interval, Object someContext) {
            this.id = id;
            this.observer = timed;
            this.interval = interval;
            this.context = someContext;
            this.active = false;
            // As a daemon, a running timer does not keep the JVM alive.
            this.setDaemon(true);
        }
        public void run() {
            // The name is recorded before notifyAll so that startTimer returns only after it is
            // available.
            this.name = this.getName();
            synchronized(this) {
                notifyAll();
            }
            // The loop sleeps interval seconds and then calls back, e.g. interval 5 gives a sleep
            // of 5000 ms. An interrupt only shortens the sleep. An exception from timerExpired
            // ends the loop and the thread.
            for (;;) {
                //suspend until interval expires
                try { sleep(interval * 1000); } catch (InterruptedException e) {}
                //callback
                observer.timerExpired(this.id, this.interval, context);
            }
        }
        private TimerObject() {}
    }
}
