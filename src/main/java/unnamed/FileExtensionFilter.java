/*
 * Accepts names ending in the given extension, lowercasing only the name: with .csv, data.CSV
 * matches.
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;

class FileExtensionFilter implements FilenameFilter {
    String extension;

    public FileExtensionFilter(String ext) {
    	extension = ext;
    }
    
    public boolean accept(File dir, String name) {
        return name.toLowerCase().endsWith(extension);
    }
}
