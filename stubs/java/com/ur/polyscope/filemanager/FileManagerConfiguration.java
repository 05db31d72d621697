// Stand-in for the host program (PolyScope): what the file manager shows (title, access, start folder, file filters).
package com.ur.polyscope.filemanager;

import java.io.File;

public class FileManagerConfiguration {

    public enum Access {
        UNRESTRICTED
    }

    private final String title;
    private final Access access;
    private final File directory;
    private final URFileFilter[] fileFilters;

    protected FileManagerConfiguration(String title, Access access, File directory, URFileFilter[] fileFilters) {
        this.title = title;
        this.access = access;
        this.directory = directory;
        this.fileFilters = fileFilters == null ? new URFileFilter[0] : fileFilters.clone();
    }

    public String getTitle() {
        return title;
    }

    public Access getAccess() {
        return access;
    }

    public File getDirectory() {
        return directory;
    }

    public URFileFilter[] getFileFilters() {
        return fileFilters.clone();
    }
}
