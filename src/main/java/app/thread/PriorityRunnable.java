package app.thread;

import android.os.Process;

/** Resets the thread priority to the default before running the wrapped task. */
final class PriorityRunnable implements Runnable {
  private final Runnable task;

  // The second argument is not used.
  public PriorityRunnable(Runnable task, int ignored){
    this.task = task;
  }

  @Override
  public final void run(){
    // Reset on each run, so the task always starts at default priority.
    Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
    task.run();
  }
}
