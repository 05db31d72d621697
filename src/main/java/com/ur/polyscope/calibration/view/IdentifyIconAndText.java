/*
 * Chooses an icon and label for each program node by finding the first injected renderer that
 * supports it. If none does, a built-in renderer gives no icon and the node's toString text. When
 * the node's user object is empty, the chosen renderer is stored there so later calls skip the
 * search. Icons from renderers pass through IconConverter and are cached per source icon. A null
 * icon is replaced by one of two fixed converted icons.
 */
package com.ur.polyscope.calibration.view;

import com.ur.polyscope.calibration.internal.CalibrationImageResource;
import com.ur.polyscope.program.commandview.ProgramTreeNodeRenderer;
import com.ur.polyscope.program.nodes.AbstractProgramNode;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.swing.Icon;

public class IdentifyIconAndText {

    private static final ProgramTreeNodeRenderer DEFAULT_RENDERER = new DefaultProgramNodeRenderer();

    private final Icon definedIcon;
    private final Icon definedOpenIcon;
    private final Set<ProgramTreeNodeRenderer> rendererSet;
    /**
     * Keyed by the renderer's unconverted icon, so each distinct icon is converted once and the
     * same converted instance is returned afterwards.
     */
    private Map<Icon, Icon> convertedIcons = new HashMap<>();

    @Inject
    IdentifyIconAndText(Set<ProgramTreeNodeRenderer> rendererSet) {
        this.rendererSet = rendererSet;
        definedIcon = IconConverter.convert( CalibrationImageResource.programSet() );
        definedOpenIcon = IconConverter.convert( CalibrationImageResource.programRobot() );
    }

    public Icon getIcon(AbstractProgramNode programNode, boolean isLeaf) {
        ProgramTreeNodeRenderer renderer = getRenderer( programNode );
        Icon icon = renderer.getIcon( programNode, true );
        // isLeaf is consulted only here, when the renderer supplies no icon.
        if( icon == null ) {
            // For example, an expandable non-leaf node gets the robot icon, while a leaf or
            // non-expandable node gets the set icon.
            return !isLeaf && programNode.isTreeExpandable() ? definedOpenIcon : definedIcon;
        }
        return convertedIcon( icon );
    }

    private Icon convertedIcon(Icon icon) {
        if( icon == null ) {
            return icon;
        }
        if( !convertedIcons.containsKey( icon ) ) {
            convertedIcons.put( icon, IconConverter.convert( icon ) );
        }
        return convertedIcons.get( icon );
    }

    public String getText(AbstractProgramNode programNode) {
        ProgramTreeNodeRenderer renderer = getRenderer( programNode );
        return renderer.getText( programNode, true );
    }

    ProgramTreeNodeRenderer getRenderer(AbstractProgramNode programNode) {
        Object userObject = programNode.getUserObject();
        // An empty user object is filled with the found renderer, so that node's next lookup takes
        // the instanceof branch instead of searching.
        if( userObject == null ) {
            ProgramTreeNodeRenderer renderer = findRenderer( programNode );
            programNode.setUserObject( renderer );
            return renderer;
        } else if( userObject instanceof ProgramTreeNodeRenderer ) {
            return (ProgramTreeNodeRenderer) userObject;
        } else {
            return findRenderer( programNode );
        }
    }

    private ProgramTreeNodeRenderer findRenderer(AbstractProgramNode programNode) {
        // The set's iteration order decides which renderer wins when several support the same
        // node.
        for(ProgramTreeNodeRenderer each: rendererSet) {
            if(each.isSupported( programNode )) {
                return each;
            }
        }
        return DEFAULT_RENDERER;
    }

    private static class DefaultProgramNodeRenderer implements ProgramTreeNodeRenderer {

        public boolean isSupported(AbstractProgramNode programNode) {
            return true;
        }

        public Icon getIcon(AbstractProgramNode programNode, boolean expandState) {
            return null;
        }

        public String getText(AbstractProgramNode programNode, boolean isNodeDefined) {
            return programNode.toString();
        }

    }

}
