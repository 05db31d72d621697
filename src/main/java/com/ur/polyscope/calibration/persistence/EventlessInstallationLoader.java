package com.ur.polyscope.calibration.persistence;

import com.ur.polyscope.installation.Installation;
import com.ur.polyscope.installation.InstallationStateListener;
import com.ur.polyscope.viewfacade.program.ProgramEventListener;
import com.ur.swing.dialog.OkDialogListener;
import com.ur.util.event.EventManager;
import com.ur.util.event.Subscription;
import com.ur.util.logging.Log;
import com.ur.view.polyscope.persistence.installation.RobotInstallationPersistence;

import gui.installation.services.LookupServiceFacade;
import gui.program.FileManagementProgramComponent;
import gui.program.ProgramRootNode;
import gui.tools.DialogCreator;
import gui.tools.LanguagePack;

import java.io.File;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class EventlessInstallationLoader {

  private final EventManager eventManager;
  private final DialogCreator dialogCreator;

  @Inject
  public EventlessInstallationLoader(EventManager eventManager, DialogCreator dialogCreator) {
    this.eventManager = eventManager;
    this.dialogCreator = dialogCreator;
  }

  /**
   * Loads the robot installation specified in the program root node. Will first look in the installation directory given by the program for the installation file. If the installation file cannot be found, the directory containing the urp-file will be checked.
   * Installation state and program state events are disabled during the loading of the installation.
   * A dialog is shown if the installation file cannot be found, and the active installation is provided as the loaded installation.
   * @param urpFile The urp file that is currently loaded.
   * @param programRoot The root node of the currently loaded program
   * @return the loaded installation, or null if loading failed with an error.
   */
  public Installation loadRobotInstallation(File urpFile, ProgramRootNode programRoot) {
    Installation installationLoaded = null;
    Subscription installationStateListenerSubscription = null;
    Subscription programEventListenerSubscription = null;
    try {
      // disable installation and program state events while the file is loaded
      installationStateListenerSubscription = eventManager.addVeto(InstallationStateListener.class);
      programEventListenerSubscription = eventManager.addVeto(ProgramEventListener.class);
      FileManagementProgramComponent fileManagement = programRoot.getComponent(FileManagementProgramComponent.class);
      String installationFileName = fileManagement.getInstallationFileName() + ".installation";
      File fileFirstTry = new File(fileManagement.getInstallationDirectory(), installationFileName);
      File fileSecondTry = new File(urpFile.getParent(), installationFileName);
      if (fileFirstTry.exists()) {
        installationLoaded = RobotInstallationPersistence.load(fileFirstTry);
      } else if (fileSecondTry.exists()) {
        installationLoaded = RobotInstallationPersistence.load(fileSecondTry);
      }

      // Cannot find correct installation file
      if (installationLoaded == null) {
        dialogCreator.showErrorDialog(LanguagePack.getErrorMessages().unableToFindRobotInstallation(programRoot.getComponent(FileManagementProgramComponent.class).getInstallationFileName()), new OkDialogListener());
        installationLoaded = LookupServiceFacade.get(Installation.class);
      }
    } catch (Exception e) {
      Log.error("Could not load installation file: ", e);
    } finally {
      if (installationStateListenerSubscription != null) {
        installationStateListenerSubscription.dispose();
      }
      if (programEventListenerSubscription != null) {
        programEventListenerSubscription.dispose();
      }
    }
    return installationLoaded;
  }
}
