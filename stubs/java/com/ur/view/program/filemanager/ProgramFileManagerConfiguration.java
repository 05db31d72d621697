// Stand-in for the host program (PolyScope): file manager set up for program files (.urp in the programs folder).
package com.ur.view.program.filemanager;

import com.ur.polyscope.filemanager.FileManagerConfiguration;
import com.ur.polyscope.filemanager.URFileFilter;

import standin.Host;

public class ProgramFileManagerConfiguration extends FileManagerConfiguration {
    public ProgramFileManagerConfiguration(String title) {
        super(title, Access.UNRESTRICTED, Host.programs(), new URFileFilter[] {new URFileFilter() {
            @Override
            public String getDescription() {
                return "Program files";
            }

            @Override
            public String getFileExtension() {
                return "urp";
            }
        }});
    }
}
