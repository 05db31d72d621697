// Stand-in for the host program (PolyScope): the host's own injection bindings that the module's classes need.
package standin;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.TypeLiteral;
import com.google.inject.multibindings.Multibinder;
import com.ur.lang.react.Recipe;
import com.ur.monitor.Source;
import com.ur.polyscope.program.ProgramComponent;
import com.ur.polyscope.program.commandview.ProgramTreeNodeRenderer;
import com.ur.polyscope.robot.configuration.kinematics.KinematicsCalibration;
import com.ur.polyscope.robot.configuration.robotidentification.RobotIdentification;

import gui.program.preamble.ProgramNodePreambleScriptGenerator;

public class HostModule extends AbstractModule {
    @Override
    protected void configure() {
        Multibinder.newSetBinder(binder(), ProgramTreeNodeRenderer.class);
        Multibinder.newSetBinder(binder(), ProgramComponent.class);
        Multibinder.newSetBinder(binder(), ProgramNodePreambleScriptGenerator.class);
        bind(new TypeLiteral<Recipe<KinematicsCalibration>>() { }).annotatedWith(Source.class)
                .toInstance(new Recipe<>(() -> ThisRobot.get().getKinematics()));
    }

    @Provides
    KinematicsCalibration kinematics() {
        return ThisRobot.get().getKinematics();
    }

    @Provides
    RobotIdentification robotIdentification() {
        return ThisRobot.get().getRobotIdentification();
    }
}
