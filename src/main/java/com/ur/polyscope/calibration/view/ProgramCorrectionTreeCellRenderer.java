/*
 * Renders every row of the program-correction tree with one reused label. Rows that wrap a real
 * program node take their font, color, enabled state, border, icon and text from IdentifyFont,
 * IdentifyColor and IdentifyIconAndText. Waypoint-specific overrides follow, depending on whether
 * the row is a NotAFixedWaypointNode or a ProgramTransKeyPairNode. Other rows use the default tree
 * rendering, and settings and container rows add a robot icon and the top-level font.
 */
package com.ur.polyscope.calibration.view;

import com.ur.polyscope.calibration.NotAFixedWaypointNode;
import com.ur.polyscope.calibration.ProgramTransKeyPairNode;
import com.ur.polyscope.calibration.ProgramTransProgramContainerNode;
import com.ur.polyscope.calibration.ProgramTransSettingsAndOverviewNode;
import com.ur.polyscope.calibration.RealNodeWrapperTreeNode;
import com.ur.polyscope.calibration.internal.CalibrationImageResource;
import com.ur.polyscope.program.ProgramLoadingContext;
import com.ur.polyscope.program.nodes.AbstractProgramNode;

import gui.program.SuppressedNode;
import gui.program.position.WaypointNode;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.beans.PropertyChangeListener;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.tree.DefaultTreeCellRenderer;

public class ProgramCorrectionTreeCellRenderer extends DefaultTreeCellRenderer {

    private static final Color BORDER_SELECTION_COLOR = new Color( 99, 130, 191 );
    private static final Color BACKGROUND_SELECTION_COLOR = new Color( 184, 207, 229 );

    /**
     * Fetched through Providers on each row that needs them, rather than resolved in the
     * constructor.
     */
    private final Provider<IdentifyFont> identifyFont;
    private final Provider<IdentifyIconAndText> identifyRenderer;
    private final IdentifyColor identifyColor;

    private final Provider<ProgramLoadingContext> programLoadingContext;
    private final Border defaultBorder;
    /**
     * Red line drawn outside the default border, used for nodes reporting a script error.
     */
    private final CompoundBorder errorBorder;

    /**
     * Converted once here, so the grayscale and brightness pass is not repeated for every row.
     */
    private Icon notFixedWaypointIcon;

    @Inject
    public ProgramCorrectionTreeCellRenderer(Provider<IdentifyIconAndText> identifyRenderer, Provider<IdentifyFont> identifyFont, Provider<ProgramLoadingContext> programLoadingContext) {
        super();
        this.identifyRenderer = identifyRenderer;
        this.identifyFont = identifyFont;
        this.identifyColor = new IdentifyColor( this );
        this.programLoadingContext = programLoadingContext;
        // Must run after super(), which installs the default border captured here.
        this.defaultBorder = getBorder();
        this.errorBorder = BorderFactory.createCompoundBorder( BorderFactory.createLineBorder( Color.RED ), defaultBorder );
        notFixedWaypointIcon = IconConverter.convert( CalibrationImageResource.programWaypoint() );
        setForeground( Color.black );
        setBorderSelectionColor( BORDER_SELECTION_COLOR );
    }

    @Override
    protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        // Property change events are not fired by this renderer.
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        // Listeners are not registered on this renderer.
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        // The renderer is shared by all rows, so this resets the background left by the previous
        // row; only selected rows that qualify set the light blue color again.
        setBackgroundSelectionColor( Color.WHITE );
        if(value instanceof RealNodeWrapperTreeNode) {
            // The super call is skipped on this path, so these protected fields are set directly,
            // letting the inherited painting draw selection and focus for this row.
            this.hasFocus = hasFocus;
            this.selected = selected;
            renderRealProgramNode( tree, value, selected, leaf );
        } else {
            super.getTreeCellRendererComponent( tree, value, selected, expanded, leaf, row, hasFocus );
            // The label text and icon set by the super call are replaced for these two row types.
            if((value instanceof ProgramTransSettingsAndOverviewNode) || (value instanceof ProgramTransProgramContainerNode)) {
                setIcon( CalibrationImageResource.programRobot() );
                setFont( identifyFont.get().topLevelNodeFont );
                setText( value.toString() );
            }
            if(selected) {
                setBackgroundSelectionColor( BACKGROUND_SELECTION_COLOR );
            }
        }
        // Reset the accessible context; it is recreated on demand.
        accessibleContext = null;
        // The same component serves every row, so each call must set every property the row
        // depends on.
        return this;
    }

    private void renderRealProgramNode(JTree tree, Object value, boolean selected, boolean leaf) {
        AbstractProgramNode realNode = ((RealNodeWrapperTreeNode) value).getRealNode();
        // Only the text is set here; font, icon, colors and border keep whatever the previous row
        // left.
        if(realNode == null) {
            setText( "Unknown: " + value.toString() );
        } else {
            // While a program is loading every node counts as defined, so rows do not turn italic
            // mid-load.
            boolean isNodeDefined = programLoadingContext.get().isLoading() || realNode.isDefined();
            setFont( identifyFont.get().selectFontFor( realNode, isNodeDefined ) );
            // For rows that are not fixed waypoints, this color is replaced by light gray further
            // down.
            setForeground( identifyColor.getForegroundColor( selected, realNode ) );
            setComponentOrientation( tree.getComponentOrientation() );
            setEnabled( !(realNode instanceof SuppressedNode) );
            setBorder( realNode.hasScriptError() ? errorBorder : defaultBorder );
            //NormalProgramNodes, Program and WayPoints
            setIcon( identifyRenderer.get().getIcon( realNode, leaf ) );
            setText( identifyRenderer.get().getText( realNode ) );
            // Non-fixed rows never set the light blue selection background, so when selected they
            // keep the white background.
            if (value instanceof NotAFixedWaypointNode) {
                setForeground( Color.LIGHT_GRAY );
                // Only waypoint nodes swap to the converted icon; other non-fixed nodes keep the
                // icon chosen above.
                if (realNode instanceof WaypointNode) {
                    setIcon( notFixedWaypointIcon );
                }
            } else { // Fixed waypoint node.
                if ( selected ) {
                    setBackgroundSelectionColor( BACKGROUND_SELECTION_COLOR );
                }
                // deriveFont(int) replaces the style, so on fixed rows the bold or italic from
                // selectFontFor is dropped and only its family and size remain. The icon chosen
                // above is also always replaced, by the undefined waypoint icon when the key pair
                // is not reattached and by the waypoint icon otherwise.
                if(value instanceof ProgramTransKeyPairNode && !((ProgramTransKeyPairNode) value).isReattached()) {
                    setFont( getFont().deriveFont( Font.ITALIC ) );
                    setIcon( CalibrationImageResource.programWaypointUndefined() );
                } else {
                    setFont( getFont().deriveFont( Font.PLAIN ) );
                    setIcon( CalibrationImageResource.programWaypoint() );
                }
            }
        }
    }
}
