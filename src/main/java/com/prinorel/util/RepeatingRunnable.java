/*
 * Posts itself on a Handler bound to the creating thread's looper, running the task at once on
 * start.
 */
package com.prinorel.util;

import android.os.Handler;

// Runs the task repeatedly at a fixed interval until stopped
public class RepeatingRunnable implements Runnable {
    private Handler handler = new Handler();
    private Runnable task;
    private int intervalMillis;
    private boolean running = false;

    public RepeatingRunnable(int intervalMillis, Runnable task) {
        this.task = task;
        this.intervalMillis = intervalMillis;
    }

    public void start() {
        // Stopping first removes any queued post, so repeated start calls never double the rate.
        this.stop();
        this.running = true;
        handler.post(this);
    }

    public void stop() {
        this.running = false;
        handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        if (running) {
            task.run();
            // The delay counts from the end of the task, so each period is the task's time plus
            // the interval.
            handler.postDelayed(this, intervalMillis);
        }
    }
}
