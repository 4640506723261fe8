/*
 * Wraps an input stream so that skip covers the full requested distance unless the stream ends,
 * for the bitmap decoding in ImageUtils.
 */
package com.obrilor.video.util.asyncloadimage;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 分段decode InputStream
 *
 */
public class FlushedInputStream extends FilterInputStream {
    public FlushedInputStream(InputStream inputStream) {
        super(inputStream);
    }

    /**
     * The wrapped stream may skip fewer bytes than asked, even 0 before EOF. A 0 result is
     * resolved by reading one byte: -1 ends the loop, otherwise it counts as one skipped byte. The
     * result is below n only at EOF.
     */
    @Override
    public long skip(long n) throws IOException {
        long totalBytesSkipped = 0L;
        while (totalBytesSkipped < n) {
            long bytesSkipped = in.skip(n - totalBytesSkipped);
            if (bytesSkipped == 0L) {
                  int read = read();
                  if (read < 0) {
                      break;  // we reached EOF
                  } else {
                      bytesSkipped = 1; // we read one byte
                  }
           }
            totalBytesSkipped += bytesSkipped;
        }
        return totalBytesSkipped;
    }
}
