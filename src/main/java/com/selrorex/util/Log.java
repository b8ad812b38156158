package com.selrorex.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes timestamped lines to ~/Library/Logs/Selrorex.log and to standard error, never to
 * standard output.
 */
public class Log {
  private static final File FILE = new File(System.getProperty("user.home") + "/Library/Logs/Selrorex.log");

  /**
   * Logs a message.
   *
   * @param message the text to log.
   */
  public static void log(String message) {
    write(message);
  }

  /**
   * Logs a message as a line of its own; the same as {@link #log(String)}.
   *
   * @param message the text to log.
   */
  public static void logln(String message) {
    write(message);
  }

  /**
   * Logs a warning.
   *
   * @param message the warning text.
   */
  public static void warning(String message) {
    write("WARNING: " + message);
  }

  /**
   * Logs an exception with its stack trace.
   *
   * @param e the exception.
   */
  public static void error(Exception e) {
    error(null, e);
  }

  /**
   * Logs an error message and, when given, the exception's stack trace.
   *
   * @param message the error text, or null.
   * @param e the exception, or null.
   */
  public static void error(String message, Exception e) {
    StringWriter text = new StringWriter();
    PrintWriter out = new PrintWriter(text);
    out.println("ERROR: " + Utils.nonNull(message));
    if (e != null) {
      e.printStackTrace(out);
    }
    out.flush();
    write(text.toString().trim());
  }

  /**
   * Returns the text of the log file.
   *
   * @return the whole log.
   * @throws IOException if the file cannot be read.
   */
  public static synchronized String readLog() throws IOException {
    return new String(Files.readAllBytes(FILE.toPath()), "UTF-8");
  }

  /**
   * Writes one line with the time and thread name to standard error and appends it to the file.
   */
  private static synchronized void write(String message) {
    String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date())
      + " [" + Thread.currentThread().getName() + "] " + message;
    System.err.println(line);
    try {
      FILE.getParentFile().mkdirs();
      Writer out = new OutputStreamWriter(new FileOutputStream(FILE, true), "UTF-8");
      try {
        out.write(line + "\n");
      } finally {
        out.close();
      }
    } catch (IOException e) {
      System.err.println("cannot write log: " + e);
    }
  }
}
