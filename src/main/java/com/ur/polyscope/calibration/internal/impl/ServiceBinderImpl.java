/*
 * Wires the calibration module into the injection container once the activator registers it. bind
 * maps interfaces to implementations, adds extension-point contributions, requests static binding
 * for two classes and sets two Swing tree-renderer defaults. load does nothing. bindG5 is a
 * separate static entry adding the kinematic strategy and new-calibration bindings; bind does not
 * call it, so those bindings are made only where bindG5 itself is invoked.
 */
package com.ur.polyscope.calibration.internal.impl;

import com.ur.injection.Binder;
import com.ur.injection.Builder;
import com.ur.injection.ServicesBinder;
import com.ur.polyscope.calibration.MainCalibration;
import com.ur.polyscope.calibration.MainCalibrationImpl;
import com.ur.polyscope.calibration.NewCalibration;
import com.ur.polyscope.calibration.NewCalibrationImpl;
import com.ur.polyscope.calibration.ProgramCorrectionServiceImpl;
import com.ur.polyscope.calibration.ProgramTransKeyPairNode;
import com.ur.polyscope.calibration.communication.CalibCommProtocol;
import com.ur.polyscope.calibration.dualrobot.DualRobotSlaveStatusCard;
import com.ur.polyscope.calibration.internal.TextResource;
import com.ur.polyscope.calibration.programcorrection.ProgramCorrectionAccessListener;
import com.ur.polyscope.calibration.programcorrection.ToggleProgramCorrectionScreenAction;
import com.ur.swing.CardPanel;
import com.ur.view.action.ShowProgramCorrectionScreenAction;
import com.ur.view.polyscope.program.ProgramCorrectionService;

import gui.program.calibration.ProgramCorrectionKinematicStrategy;
import gui.program.calibration.ProgramCorrectionKinematicStrategyImpl;

import javax.swing.UIManager;

public class ServiceBinderImpl implements ServicesBinder
  {
    @Override
    public void bind(Binder b)
    {
      // UIManager.put sets a process-wide Swing default, so it applies to any tree renderer
      // reading this key, not only calibration views.
      UIManager.put("TreeRenderer.useGray", true);
      b.bindClass(TextResource.class, TextResourceImpl.class);
      b.bindClass(ProgramCorrectionService.class, ProgramCorrectionServiceImpl.class);
      b.bindToExtensionPoint(CardPanel.class, DualRobotSlaveStatusCard.class);
      b.requestStaticBinding(CalibCommProtocol.class);
      b.requestStaticBinding(ProgramTransKeyPairNode.class);
      b.bindClass(MainCalibration.class, MainCalibrationImpl.class);
      
      UIManager.put("TreeRenderer.brightFactor", 3.0F);
      
      // ToggleProgramCorrectionScreenAction is both the bound implementation of the show action
      // and a contribution to the access-listener extension point.
      b.bindClass(ShowProgramCorrectionScreenAction.class, ToggleProgramCorrectionScreenAction.class);
      b.bindToExtensionPoint(ProgramCorrectionAccessListener.class, ToggleProgramCorrectionScreenAction.class);
    }

    @Override
    public void load(Builder b)
    {
    }

    public static void bindG5(Binder b)
    {
      b.bindClass(ProgramCorrectionKinematicStrategy.class, ProgramCorrectionKinematicStrategyImpl.class);
      b.bindClass(NewCalibration.class, NewCalibrationImpl.class);
    }
  }
