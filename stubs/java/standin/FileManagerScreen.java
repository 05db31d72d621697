// Stand-in for the host program (PolyScope): the file manager screen, an embedded file chooser.
package standin;

import com.ur.polyscope.filemanager.FileContainer;
import com.ur.polyscope.filemanager.FileManagerConfiguration;
import com.ur.polyscope.filemanager.URFileFilter;
import com.ur.swing.CardPanel;
import com.ur.util.logging.Log;

import java.awt.BorderLayout;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.filechooser.FileFilter;

/**
 * Entered with a {@link Request} (see FilePersistence). Open/Save sets the chosen file into the request's container,
 * Cancel sets null; both then go back to the previous screen, which is entered again and reads the container.
 */
public class FileManagerScreen extends CardPanel {

    public static final class Request {
        private final FileContainer container;
        private final FileManagerConfiguration configuration;
        private final boolean save;

        public Request(FileContainer container, FileManagerConfiguration configuration, boolean save) {
            this.container = container;
            this.configuration = configuration;
            this.save = save;
        }

        public FileContainer getContainer() {
            return container;
        }

        public FileManagerConfiguration getConfiguration() {
            return configuration;
        }

        public boolean isSave() {
            return save;
        }
    }

    private final JLabel titleLabel = new JLabel();
    private final JFileChooser chooser = new JFileChooser();
    private Request request;

    public FileManagerScreen() {
        setLayout(new BorderLayout());
        titleLabel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        chooser.setControlButtonsAreShown(true);
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.addActionListener(e -> {
            if (JFileChooser.APPROVE_SELECTION.equals(e.getActionCommand())) {
                approve(chooser.getSelectedFile());
            } else if (JFileChooser.CANCEL_SELECTION.equals(e.getActionCommand())) {
                cancel();
            }
        });
        add(titleLabel, BorderLayout.NORTH);
        add(chooser, BorderLayout.CENTER);
    }

    @Override
    public void enter(Object argument) {
        super.enter(argument);
        if (argument instanceof Request) {
            request = (Request) argument;
            configure();
        }
    }

    private void configure() {
        FileManagerConfiguration configuration = request.getConfiguration();
        String title = configuration.getTitle();
        Log.info("File manager (" + (request.isSave() ? "save" : "open") + "): " + title);
        titleLabel.setText(title);
        chooser.setDialogTitle(title);
        chooser.setDialogType(request.isSave() ? JFileChooser.SAVE_DIALOG : JFileChooser.OPEN_DIALOG);

        chooser.resetChoosableFileFilters();
        URFileFilter[] filters = configuration.getFileFilters();
        chooser.setAcceptAllFileFilterUsed(filters.length == 0);
        for (URFileFilter filter : filters) {
            chooser.addChoosableFileFilter(new ExtensionFilter(filter));
        }
        if (filters.length > 0) {
            chooser.setFileFilter(chooser.getChoosableFileFilters()[0]);
        }

        File directory = configuration.getDirectory();
        if (directory != null) {
            chooser.setCurrentDirectory(directory);
        }
        FileContainer container = request.getContainer();
        if (container != null && container.hasFile()) {
            File file = container.getFile();
            if (!file.isAbsolute() && directory != null) {
                file = new File(directory, file.getPath());
            }
            chooser.setSelectedFile(file);
        }
    }

    /** Chooses a file as pressing Open/Save with it selected does (also for tests). */
    public void choose(File file) {
        chooser.setSelectedFile(file);
        chooser.approveSelection();
    }

    /** As pressing Cancel. */
    public void cancel() {
        finish(null);
    }

    private void approve(File file) {
        if (file == null) {
            return;
        }
        if (request != null && request.isSave()) {
            URFileFilter filter = currentFilter();
            if (filter != null && !filter.accept(file)) {
                file = new File(file.getPath() + "." + filter.getFileExtension());
            }
        }
        finish(file);
    }

    private URFileFilter currentFilter() {
        if (chooser.getFileFilter() instanceof ExtensionFilter) {
            return ((ExtensionFilter) chooser.getFileFilter()).filter;
        }
        URFileFilter[] filters = request.getConfiguration().getFileFilters();
        return filters.length > 0 ? filters[0] : null;
    }

    private void finish(File file) {
        Request finished = request;
        request = null;
        if (finished == null) {
            Log.warning("File manager: no open or save request");
            return;
        }
        if (finished.getContainer() != null) {
            finished.getContainer().setFile(file);
        }
        Log.info("File manager: " + (file == null ? "cancelled" : "chose " + file));
        flipManager.back();
    }

    private static final class ExtensionFilter extends FileFilter {
        private final URFileFilter filter;

        ExtensionFilter(URFileFilter filter) {
            this.filter = filter;
        }

        @Override
        public boolean accept(File file) {
            return file.isDirectory() || filter.accept(file);
        }

        @Override
        public String getDescription() {
            return filter.getDescription() + " (*." + filter.getFileExtension() + ")";
        }
    }
}
