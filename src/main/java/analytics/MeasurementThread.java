package analytics;

final class MeasurementThread extends Thread {
    MeasurementThread(Runnable runnable, String name) {
        super(runnable, name);
    }

    public final void run() {
        // Background priority keeps measurement work from competing with the UI.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        super.run();
    }
}
