package com.selrorex.util;

/**
 * Image size calculations.
 */
public class ImageUtils {
  /**
   * Scales a size to fit within max x max, keeping its aspect ratio and never enlarging it.
   *
   * @param size the original size.
   * @param max the largest side allowed.
   * @param min the smallest larger side accepted.
   * @return the fitted size (size itself when it fits), or null when its larger side is under min.
   */
  public static Size resize(Size size, int max, int min) {
    int larger = Math.max(size.getWidth(), size.getHeight());
    if (larger < min) {
      return null;
    }
    if (larger <= max) {
      return size;
    }
    double scale = (double)max / larger;
    return new Size((int)Math.round(size.getWidth() * scale), (int)Math.round(size.getHeight() * scale));
  }
}
