package unnamed;

import java.io.File;
import java.io.FilenameFilter;

class ExtensionFilter2 implements FilenameFilter {
    String extension;

    public ExtensionFilter2(String ext) {
    	extension = ext;
    }
    
    /**
     * Only the name is lowercased, so ext must be given in lower case, e.g. ".mp4".
     */
    public boolean accept(File dir, String name) {
        return name.toLowerCase().endsWith(extension);
    }
}
