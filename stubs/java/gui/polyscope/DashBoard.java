// Stand-in for the host program (PolyScope): the dashboard; no user program runs in the stand-in.
package gui.polyscope;

public final class DashBoard {
    private static final UserProgramState USER_PROGRAM_STATE = new UserProgramState();

    private DashBoard() {
    }

    public static UserProgramState getUserProgramState() {
        return USER_PROGRAM_STATE;
    }

    public static final class UserProgramState {
        public boolean isActive() {
            return false;
        }
    }
}
