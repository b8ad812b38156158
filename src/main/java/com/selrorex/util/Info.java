package com.selrorex.util;

/**
 * Describes the running system.
 */
public class Info {
  /**
   * Returns the information on this system.
   *
   * @return a new Info.
   */
  public static Info system() {
    return new Info();
  }

  /**
   * Returns the User-Agent, e.g. "Selrorex/1.0 (Mac OS X 10.4.11; Java 1.5.0_13)".
   *
   * @return the User-Agent.
   */
  public String toString() {
    return "Selrorex/1.0 (" + System.getProperty("os.name") + " " + System.getProperty("os.version")
      + "; Java " + System.getProperty("java.version") + ")";
  }
}
