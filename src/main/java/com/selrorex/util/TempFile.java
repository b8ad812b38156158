package com.selrorex.util;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import javax.imageio.ImageIO;

/**
 * A scaled JPEG copy of an image, written to a temporary file on demand.
 */
public class TempFile {
  private File original;
  private Size size;
  private File file;

  /**
   * Creates an instance; nothing is written yet.
   *
   * @param original the image file.
   * @param size the size of the copy.
   */
  public TempFile(File original, Size size) {
    this.original = original;
    this.size = size;
  }

  /**
   * Reads the original, scales it and writes it as a JPEG to a new temporary file.
   *
   * @return the new file.
   * @throws IOException if reading or writing fails.
   */
  public File createFile() throws IOException {
    file = File.createTempFile("selrorex", ".jpg");
    file.deleteOnExit();

    BufferedImage image = new BufferedImage(size.getWidth(), size.getHeight(), BufferedImage.TYPE_INT_RGB);
    Graphics2D g = image.createGraphics();
    g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
    g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
    BufferedImage source = ImageIO.read(original);
    if (source == null) {
      throw new IOException("Unreadable image: " + original);
    }
    g.drawImage(source, 0, 0, size.getWidth(), size.getHeight(), null);
    g.dispose();

    OutputStream output = new FileOutputStream(file);
    try {
      output.write(encode(image));
    } finally {
      output.close();
    }
    return file;
  }

  /**
   * Deletes the temporary file.
   */
  public void dispose() {
    file.delete();
  }

  /**
   * Encodes an image as JPEG bytes; Utils.digestImage uses the same encoding.
   */
  static byte[] encode(BufferedImage image) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    ImageIO.write(image, "jpg", bytes);
    return bytes.toByteArray();
  }
}
