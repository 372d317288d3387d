/*
 * Copies a whole file between two stream channels.
 */
package name.cyvoria.android.pibalance.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public final class FileCopier {

    /**
     * Copies the whole input file and closes both streams, also on failure.
     */
    public static void copyChannel(FileInputStream in, FileOutputStream out) throws IOException {
        try {
            FileChannel source = in.getChannel();
            FileChannel target = out.getChannel();
            // The size is read once, so the loop copies only the bytes the file held at this
            // point.
            long size = source.size();
            long done = 0;
            while (done < size) {
                // transferTo may move fewer bytes than asked, so it repeats from the new offset
                // until all are copied.
                done += source.transferTo(done, size - done, target);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
