// Stand-in for the host program (PolyScope): file type filter of the file manager, by file extension.
package com.ur.polyscope.filemanager;

import java.io.File;
import java.util.Locale;

public abstract class URFileFilter {

    public abstract String getDescription();

    /** Extension without the dot, e.g. "calib". */
    public abstract String getFileExtension();

    public boolean accept(File file) {
        return file != null && file.getName().toLowerCase(Locale.ROOT)
                .endsWith("." + getFileExtension().toLowerCase(Locale.ROOT));
    }
}
