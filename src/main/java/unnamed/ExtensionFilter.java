package unnamed;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Matching is case-insensitive only for lowercase ext, because only the file name is lowercased.
 */
class ExtensionFilter implements FilenameFilter {
    String ext;

    public ExtensionFilter(String ext) {
        this.ext = ext;
    }

    public boolean accept(File file, String name) {
        return name.toLowerCase().endsWith(this.ext);
    }
}
