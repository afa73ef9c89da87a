package analytics;

final class MeasurementThread extends Thread {
    MeasurementThread(Runnable runnable, String str) {
        super(runnable, str);
    }

    public final void run() {
        // Priority 10 is background priority, which keeps measurement work from competing with the
        // UI.
        android.os.Process.setThreadPriority(10);
        super.run();
    }
}
