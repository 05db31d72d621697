// Stand-in for the host program (PolyScope): the meta data of a program (the robot it was made on).
package gui.program;

import com.ur.polyscope.program.ProgramComponent;
import com.ur.polyscope.robot.configuration.robotidentification.RobotIdentification;

public class ProgramMetaDataComponent implements ProgramComponent {
    private RobotIdentification robotIdentification;

    public RobotIdentification getRobotIdentification() {
        return robotIdentification;
    }

    public void setRobotIdentification(RobotIdentification robotIdentification) {
        this.robotIdentification = robotIdentification;
    }
}
