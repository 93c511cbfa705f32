/*
 * Wraps one File. remove deletes it and passes on File.delete's result, which is false when
 * nothing was deleted.
 */
package unnamed;

import java.io.File;

/**
 * Removes one saved status file.
 */
public class StatusFileRemover {

    private final File file;

    public StatusFileRemover(File file) {
        this.file = file;
    }

    public boolean remove() {
        return file.delete();
    }
}
