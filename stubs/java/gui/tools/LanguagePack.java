// Stand-in for the host program (PolyScope): the host's texts and its ready-made error messages.
package gui.tools;

import com.ur.i18n.TextResource;
import com.ur.swing.dialog.ErrorMessage;

import standin.Host;

public final class LanguagePack {
    private static final ErrorMessages ERROR_MESSAGES = new ErrorMessages();

    private LanguagePack() {
    }

    public static TextResource getTextResource() {
        return Host.injector() != null ? Host.injector().getInstance(TextResource.class) : new TextResource();
    }

    public static ErrorMessages getErrorMessages() {
        return ERROR_MESSAGES;
    }

    public static final class ErrorMessages {
        public ErrorMessage unableToFindRobotInstallation(String installationFileName) {
            return new ErrorMessage("Installation not found",
                    "Unable to find the robot installation " + installationFileName + ".");
        }

        public ErrorMessage validationError(String message) {
            return new ErrorMessage("Invalid value", message);
        }
    }
}
