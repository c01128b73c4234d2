package app.resources;

/** Alias for app specific resource ids */
public final class ResourceIds {
  /**
   * Compile-time constants are inlined into callers, so changing one requires recompiling them.
   */
  public static final int firstResourceId = 2131427330;

  public static final int secondResourceId = 2131427353;

  public static final int thirdResourceId = 2131427365;
}
