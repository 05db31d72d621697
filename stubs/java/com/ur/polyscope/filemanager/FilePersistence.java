// Stand-in for the host program (PolyScope): opens the file manager screen to choose a file to open or save.
package com.ur.polyscope.filemanager;

import com.ur.swing.flippable.FlipManager;

import javax.inject.Singleton;

import standin.FileManagerScreen;

@Singleton
public class FilePersistence {

    /** Shows the file manager; when it closes, the container holds the chosen file (null on cancel). */
    public void openFile(FileContainer container, FileManagerConfiguration configuration) {
        show(container, configuration, false);
    }

    public void saveFile(FileContainer container, FileManagerConfiguration configuration) {
        show(container, configuration, true);
    }

    private void show(FileContainer container, FileManagerConfiguration configuration, boolean save) {
        FlipManager.getInstance().stackCurrentCardAndSwitchTo(FileManagerScreen.class,
                new FileManagerScreen.Request(container, configuration, save));
    }
}
