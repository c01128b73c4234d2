package app.thread;

import com.google.android.gms.common.internal.Preconditions;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/** Creates threads that all carry the given name and run their tasks at default priority. */
public class NamedThreadFactory implements ThreadFactory {
  private final ThreadFactory delegate = Executors.defaultThreadFactory();
  private final String threadName;

  public NamedThreadFactory(String name) {
    Preconditions.checkNotNull(name, "Name must not be null");
    this.threadName = name;
  }

  @Override
  public final Thread newThread(Runnable runnable) {
    // Wrapped so each task first resets its thread to default priority.
    Thread thread = delegate.newThread(new PriorityRunnable(runnable, 0));
    // All threads share this exact name, with no counter.
    thread.setName(threadName);
    return thread;
  }
}
