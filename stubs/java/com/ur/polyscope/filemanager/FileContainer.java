// Stand-in for the host program (PolyScope): holder of the file chosen in the file manager.
package com.ur.polyscope.filemanager;

import java.io.File;

public class FileContainer {
    private File file;

    public FileContainer() {
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public boolean hasFile() {
        return file != null;
    }
}
