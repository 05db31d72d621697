// Stand-in for the host program (PolyScope): what the file manager shows (title, start folder, file filters; every access is unrestricted here).
package com.ur.polyscope.filemanager;

import java.io.File;

public class FileManagerConfiguration {

    public enum Access {
        UNRESTRICTED
    }

    private final String title;
    private final File directory;
    private final URFileFilter[] fileFilters;

    protected FileManagerConfiguration(String title, Access access, File directory, URFileFilter[] fileFilters) {
        this.title = title;
        this.directory = directory;
        this.fileFilters = fileFilters == null ? new URFileFilter[0] : fileFilters.clone();
    }

    public String getTitle() {
        return title;
    }

    public File getDirectory() {
        return directory;
    }

    public URFileFilter[] getFileFilters() {
        return fileFilters.clone();
    }
}
