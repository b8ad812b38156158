package com.selrorex.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;
import org.devlib.schmidt.imageinfo.ImageInfo;

/**
 * Holds the important properties of an image.
 */
public class ImageProps {
  public static final Hashtable resolvedPaths = new Hashtable();
  private String path;
  private long size;
  private Date lastModified;
  private int width;
  private int height;
  private String format;

  /**
   * Creates an instance for some image.
   *
   * @param file of an image
   */
  public ImageProps(File file) throws Exception {
    load(file);
  }

  /**
   * Loads image properties using ImageInfo, falling back to Sips if that fails.
   *
   * @param image
   * @throws Exception
   */
  private void load(File image) throws Exception {
    // Throw an exception to report file cannot be read
    if (!image.isFile()) {
      throw new IOException("File not found: " + image);
    }
    // Missing and unreadable files fail here with the path in the message, before any parser is
    // tried.
    if (!image.canRead()) {
      throw new IOException("File cannot be read: " + image);
    }

    // Load size, modified and path
    this.path = image.getAbsolutePath();
    this.size = image.length();
    this.lastModified = new Date(image.lastModified());

    // info() and sips() both read the image through path, so it must be set first.
    try {
      info();
    } catch (Exception ie) {
      // If ImageInfo throws or does not recognise the format, the sips tool is tried. Loading
      // fails only when both fail, with the sips error as the cause.
      Log.warning("ImageProps.info() failed: " + ie.getMessage() + ", will now try sips()");
      try {
        sips();
      } catch (Exception se) {
        throw new Exception("sips() failed, possibly corrupt image: " + path, se);
      }
    }
  }

  /**
   * Gets image properties using ImageInfo
   * 
   * @throws IOException
   */
  private void info() throws IOException {
    InputStream input = new BufferedInputStream(new FileInputStream(path));

    try {
      ImageInfo info = new ImageInfo();
      info.setInput(input);
      // An unrecognised format becomes an exception so that load() falls back to sips.
      if (!info.check()) {
        throw new IOException("Unknown File Format");
      }

      width = info.getWidth();
      height = info.getHeight();
      format = info.getFormatName();

    } finally {
      input.close();
    }
  }
  

  /**
   * Gets image properties using Sips.
   *
   * @throws Exception
   */
  private void sips() throws Exception {
    // Run sips for image width, height and format
    String[] cmd = {"sips", "-g", "pixelWidth", "-g", "pixelHeight", "-g", "format", path};
    Properties props = new Properties();
    // The array form passes path as a single argument, spaces included, with no shell parsing.
    Process p = Runtime.getRuntime().exec(cmd);
    InputStream input = new BufferedInputStream(p.getInputStream());

    try {
      // Properties accepts lines of the form "name: value", because ':' separates key from value.
      props.load(input);
    } finally {
      input.close();
      // Ends the process and closes its other pipes.
      p.destroy();
    }

    // Extract properties from Sips output
    width = Integer.parseInt(props.getProperty("pixelWidth"));
    height = Integer.parseInt(props.getProperty("pixelHeight"));
    format = props.getProperty("format");
  }

  /**
   * Returns the image width.
   *
   * @return the image width.
   */
  public int getWidth() {
    return width;
  }

  /**
   * Returns the image height.
   *
   * @return the image height.
   */
  public int getHeight() {
    return height;
  }

  /**
   * Returns the image format. Example: "JPEG".
   *
   * @return the image format.
   */
  public String getFormat() {
    return format;
  }

  /**
   * Returns the full path to the image.
   *
   * @return the full path to the image.
   */
  public String getPath() {
    return path;
  }

  /**
   * Returns the image size, in bytes.
   *
   * @return the image size, in bytes.
   */
  public long getSize() {
    return size;
  }

  /**
   * Returns the last modification date of the image.
   *
   * @return the last modification date of the image.
   */
  public Date getLastModified() {
    return lastModified;
  }

  /**
   * Returns a string representation of the image properties. Example: [JPEG: 100x100  /foo/bar/image.jpg]
   *
   * @return a string representation of image properties.
   */
  public String toString() {
    return "[" + format +
      ": " + width + "x" + height + 
      "  " + path + 
      "]";
  }
}
