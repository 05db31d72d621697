// Stand-in for the host program (PolyScope): dialogs. Each is logged, opened as a non-modal window titled with
// the message's title (none when headless) and answers the listener on the Swing thread; the caller never waits.
package gui.tools;

import com.ur.swing.dialog.ConfirmationDialogListener;
import com.ur.swing.dialog.ConfirmationMessage;
import com.ur.swing.dialog.DialogMessage;
import com.ur.swing.dialog.DialogReturnValue;
import com.ur.swing.dialog.ErrorMessage;
import com.ur.swing.dialog.MessageDialogType;
import com.ur.swing.dialog.OkDialogListener;
import com.ur.swing.dialog.WarningMessage;
import com.ur.util.logging.Log;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;
import java.awt.KeyboardFocusManager;
import java.util.function.IntConsumer;

import javax.inject.Singleton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

@Singleton
public class DialogCreator {

    public void showErrorDialog(ErrorMessage message, OkDialogListener listener) {
        String text = message.getMessage();
        if (message.getSolution() != null && !message.getSolution().isEmpty()) {
            text = text + "\n\n" + message.getSolution();
        }
        // The log line gets only the message, while the dialog shows the solution too, after a
        // blank line, when the solution is non-empty.
        showOkDialog("error", message.getTitle(), message.getMessage(), text, listener);
    }

    public void showWarningMessageDialog(WarningMessage message, OkDialogListener listener) {
        showOkDialog("warning", message.getTitle(), message.getMessage(), message.getMessage(), listener);
    }

    public void showMessageDialog(DialogMessage message, MessageDialogType type, OkDialogListener listener) {
        showOkDialog(type.name().toLowerCase(), message.getTitle(), message.getMessage(), message.getMessage(), listener);
    }

    public void showConfirmationDialog(ConfirmationMessage message, ConfirmationDialogListener listener) {
        Log.info("Dialog confirmation: " + message.getTitle() + ": " + message.getMessage());
        open(message.getTitle(), message.getMessage(), new String[] {message.getOkText(), message.getCancelText()},
                button -> {
                    if (listener == null) {
                        return;
                    }
                    // Index 0 is the OK text and any other index counts as cancel; each listener
                    // gets its specific callback and then onClick.
                    if (button == 0) {
                        listener.onOkClicked();
                        listener.onClick(DialogReturnValue.OK);
                    } else {
                        listener.onCancelClicked();
                        listener.onClick(DialogReturnValue.CANCEL);
                    }
                });
    }

    private void showOkDialog(String kind, String title, String message, String text, OkDialogListener listener) {
        Log.info("Dialog " + kind + ": " + title + ": " + message);
        open(title, text, new String[] {"OK"}, button -> {
            if (listener != null) {
                listener.onOkClicked();
            }
        });
    }

    /** Opens the dialog on the Swing thread; pressing a button closes it and passes the button's index on. */
    private void open(String title, String text, String[] buttons, IntConsumer answer) {
        // When headless, nothing is scheduled, so no listener is ever called.
        if (GraphicsEnvironment.isHeadless()) {
            return;
        }
        SwingUtilities.invokeLater(() -> {
            JDialog dialog = new JDialog(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(), title);
            dialog.setModal(false);
            // The window's close control does nothing, so only a button press disposes the dialog
            // and answers the listener.
            dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

            JTextArea textArea = new JTextArea(text == null ? "" : text);
            textArea.setEditable(false);
            textArea.setLineWrap(true);
            textArea.setWrapStyleWord(true);
            textArea.setOpaque(false);
            textArea.setColumns(40);
            textArea.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));

            JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            for (int i = 0; i < buttons.length; i++) {
                int index = i;
                JButton button = new JButton(buttons[i]);
                button.addActionListener(e -> {
                    dialog.dispose();
                    answer.accept(index);
                });
                buttonPanel.add(button);
            }

            dialog.getContentPane().add(textArea, BorderLayout.CENTER);
            dialog.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
            dialog.pack();
            dialog.setLocationRelativeTo(dialog.getOwner());
            dialog.setVisible(true);
        });
    }
}
