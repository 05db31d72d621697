// Stand-in for the host program (PolyScope): a tool center point, given by its offset from the flange.
package com.ur.polyscope.tcp;

import com.ur.polyscope.valueobjects.value.ToolPosition;

public class TCP {
    private volatile ToolPosition offset;

    public TCP(ToolPosition offset) {
        this.offset = offset;
    }

    public ToolPosition getOffsetPose() {
        return offset;
    }

    public void setOffset(ToolPosition offset) {
        this.offset = offset;
    }
}
