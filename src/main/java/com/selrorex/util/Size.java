package com.selrorex.util;

/**
 * The width and height of an image.
 */
public class Size {
  private int width;
  private int height;

  /**
   * Creates the size of an image.
   *
   * @param props the image's properties.
   */
  public Size(ImageProps props) {
    this(props.getWidth(), props.getHeight());
  }

  /**
   * Creates a size.
   *
   * @param width the width.
   * @param height the height.
   */
  public Size(int width, int height) {
    this.width = width;
    this.height = height;
  }

  /**
   * Returns the width.
   *
   * @return the width.
   */
  public int getWidth() {
    return width;
  }

  /**
   * Returns the height.
   *
   * @return the height.
   */
  public int getHeight() {
    return height;
  }

  /**
   * Returns whether this size has the given width and height.
   *
   * @param width the width.
   * @param height the height.
   * @return true if both match.
   */
  public boolean equals(int width, int height) {
    return this.width == width && this.height == height;
  }

  /**
   * Returns "WxH", e.g. "640x480".
   */
  public String toString() {
    return width + "x" + height;
  }
}
