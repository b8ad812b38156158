package com.selrorex.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.HexFormat;

/**
 * Passes bytes on and keeps the MD5 of all bytes written, as S3 returns it in the ETag.
 */
public class DigestOutputStream extends FilterOutputStream {
  private MessageDigest digest = Utils.md5();

  /**
   * Creates a stream writing to another.
   *
   * @param out the stream to write to.
   */
  public DigestOutputStream(OutputStream out) {
    super(out);
  }

  /**
   * Writes one byte.
   */
  public void write(int b) throws IOException {
    out.write(b);
    digest.update((byte)b);
  }

  /**
   * Returns the lower-case hex MD5 of the bytes written; call it once, after writing.
   *
   * @return the hex digest.
   */
  public String getDigest() {
    return HexFormat.of().formatHex(digest.digest());
  }
}
