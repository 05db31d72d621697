// Stand-in for the host program (PolyScope): the start. It loads the module as the host does (bundle start,
// injector from the host's bindings plus the module's bind and bindG5) and opens one window with its screens.
package standin;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.ur.injection.Binder;
import com.ur.injection.ServicesBinder;
import com.ur.polyscope.calibration.MainCalibration;
import com.ur.polyscope.calibration.forcetorque.FTCalibrationPanel;
import com.ur.polyscope.calibration.internal.impl.Activator;
import com.ur.polyscope.calibration.internal.impl.ServiceBinderImpl;
import com.ur.swing.CardPanel;
import com.ur.swing.dialog.ConfirmationDialogListener;
import com.ur.swing.dialog.ConfirmationMessage;
import com.ur.swing.flippable.FlipManager;
import com.ur.swing.g5.G5LookAndFeel;
import com.ur.util.logging.Log;
import com.ur.view.action.ShowProgramCorrectionScreenAction;
import com.ur.view.polyscope.program.ProgramCorrectionService;

import gui.program.FileManagementProgramComponent;
import gui.program.ProgramMetaDataComponent;
import gui.program.ProgramRootNode;
import gui.program.ProgramRootNodeLoad;
import gui.program.ProgramRootNodeSave;
import gui.program.calibration.KinematicDataComponent;
import gui.program.position.WaypointNode;
import gui.tools.DialogCreator;

import java.awt.BorderLayout;
import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import standin.backend.BackendInstaller;
import org.osgi.framework.BundleContext;

public final class HostStart {
    private HostStart() {
    }

    public static void main(String[] args) throws Exception {
        Runtime.getRuntime().addShutdownHook(new Thread(() -> ProcessHandle.current().descendants().forEach(ProcessHandle::destroy)));
        Injector injector = loadModule();
        SwingUtilities.invokeLater(() -> openWindow(injector));
    }

    /** Starts the bundle and builds the host's injector with the module's bindings, as the host does. */
    public static Injector loadModule() throws Exception {
        G5LookAndFeel.install();
        BackendInstaller.install();
        List<ServicesBinder> binders = new ArrayList<>();
        // Every call on this proxy BundleContext returns null, and nothing is really registered.
        // In an OSGi framework, registerService returns a ServiceRegistration and makes the
        // service visible to other bundles. Here the handler only keeps each ServicesBinder passed
        // as the second argument of registerService.
        BundleContext context = (BundleContext) Proxy.newProxyInstance(HostStart.class.getClassLoader(),
                new Class<?>[] {BundleContext.class}, (proxy, method, methodArgs) -> {
                    if (method.getName().equals("registerService") && methodArgs[1] instanceof ServicesBinder) {
                        binders.add((ServicesBinder) methodArgs[1]);
                    }
                    return null;
                });
        new Activator().start(context);
        Injector injector = Guice.createInjector(new HostModule(), guiceBinder -> {
            Binder binder = new Binder(guiceBinder);
            binders.forEach(servicesBinder -> servicesBinder.bind(binder));
            ServiceBinderImpl.bindG5(binder);
        });
        Host.setInjector(injector);
        return injector;
    }

    private static void openWindow(Injector injector) {
        JFrame frame = new JFrame("PolyScope stand-in");
        JPanel screens = new JPanel(new BorderLayout());
        FlipManager flipManager = FlipManager.getInstance();
        flipManager.setScreenContainer(screens);

        JMenu hamburger = new JMenu("\u2630");
        hamburger.add(screenItem("Calibration", () -> (CardPanel) injector.getInstance(MainCalibration.class)));
        hamburger.add(new JMenuItem(injector.getInstance(ShowProgramCorrectionScreenAction.class)));
        hamburger.add(screenItem("Force-Torque Calibration", () -> injector.getInstance(FTCalibrationPanel.class)));
        JMenuItem open = new JMenuItem("Open program...");
        open.addActionListener(e -> {
            JFileChooser chooser = new JFileChooser(Host.programs());
            if (chooser.showOpenDialog(frame) == JFileChooser.APPROVE_OPTION) {
                File file = chooser.getSelectedFile();
                new Thread(() -> correctProgram(injector, file), "program correction").start();
            }
        });
        hamburger.add(open);
        JMenuBar menuBar = new JMenuBar();
        menuBar.add(hamburger);

        frame.setJMenuBar(menuBar);
        frame.add(screens);
        frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        frame.setSize(1024, 768);
        frame.setVisible(true);
        flipManager.show((CardPanel) injector.getInstance(MainCalibration.class), null);
    }

    private static JMenuItem screenItem(String title, java.util.function.Supplier<CardPanel> screen) {
        JMenuItem item = new JMenuItem(title);
        item.addActionListener(e -> FlipManager.getInstance().show(screen.get(), null));
        return item;
    }

    /**
     * What the host does when a program is opened: it asks the module's correction service and, when correction applies,
     * asks the user; on OK it corrects the program off the Swing thread and saves the result beside it.
     */
    public static void correctProgram(Injector injector, File file) {
        try {
            ProgramRootNode program = ProgramRootNodeLoad.loadWithOutKinematicCheck(file);
            ProgramCorrectionService service = injector.getInstance(ProgramCorrectionService.class);
            String installation = program.getComponent(FileManagementProgramComponent.class).getInstallationFileName();
            boolean applicable = service.isProgramCorrectionApplicable(installation,
                    program.getComponent(KinematicDataComponent.class).getKinematics(),
                    program.getComponent(ProgramMetaDataComponent.class).getRobotIdentification());
            Log.info("Program correction applicable to " + file + ": " + applicable);
            if (!applicable) {
                return;
            }
            injector.getInstance(DialogCreator.class).showConfirmationDialog(new ConfirmationMessage("Program correction",
                    "Apply the program correction to " + file.getName() + "?", "OK", "Cancel"), new ConfirmationDialogListener() {
                @Override
                public void onOkClicked() {
                    new Thread(() -> applyAndSave(injector, file, program, installation), "program correction").start();
                }
            });
        } catch (Exception e) {
            Log.error("Could not correct program " + file, e);
        }
    }

    private static void applyAndSave(Injector injector, File file, ProgramRootNode program, String installation) {
        try {
            if (!injector.getInstance(ProgramCorrectionService.class).applyProgramCorrection(installation, program)) {
                return;
            }
            File corrected = new File(file.getParentFile(), file.getName().replace(".urp", "_corrected.urp"));
            program.getComponent(FileManagementProgramComponent.class).setDirectoryAndExtractName(corrected);
            injector.getInstance(ProgramRootNodeSave.class).saveOnlyTheProgram(program);
            for (WaypointNode waypoint : Collections.list(program.breadthFirstEnumeration()).stream()
                    .filter(WaypointNode.class::isInstance).map(WaypointNode.class::cast).toList()) {
                Log.info("Corrected " + waypoint.getName() + " " + waypoint.getJointPositionVector());
            }
            Log.info("Corrected program saved as " + corrected);
        } catch (Exception e) {
            Log.error("Could not correct program " + file, e);
        }
    }
}
