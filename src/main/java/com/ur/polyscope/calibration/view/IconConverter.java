/*
 * Turns an icon into a flattened image icon: the icon is painted over an opaque white background
 * in a screen-compatible image. The result is then optionally converted to grayscale and
 * brightened, according to two look-and-feel settings read once when the class loads.
 */
package com.ur.polyscope.calibration.view;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.awt.image.RescaleOp;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.UIManager;

public class IconConverter {

    /**
     * Both settings are read once, when the class is initialized; the brightness value is unboxed
     * from a Float, so UIManager must hold that key by then or class initialization fails.
     */
    private static final boolean USE_GRAY = UIManager.getBoolean( "TreeRenderer.useGray" );
    private static final float BRIGHT_FACTOR = (Float) UIManager.get( "TreeRenderer.brightFactor" );

    private IconConverter() {

    }

    public static Icon convert(Icon icon) {
        int w = icon.getIconWidth();
        int h = icon.getIconHeight();
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice gd = ge.getDefaultScreenDevice();
        GraphicsConfiguration gc = gd.getDefaultConfiguration();
        BufferedImage image = gc.createCompatibleImage( w, h );
        Graphics2D g2d = image.createGraphics();
        // The white fill shows wherever the icon is transparent, because the image created by the
        // default screen configuration is opaque.
        g2d.setPaint( new Color( 255, 255, 255, 255 ) );
        g2d.fillRect( 0, 0, w, h );
        icon.paintIcon( null, g2d, 0, 0 );
        g2d.dispose();
        if( USE_GRAY ) {
            ColorConvertOp op1 = new ColorConvertOp(
                    ColorSpace.getInstance( ColorSpace.CS_GRAY ),
                    null );
            image = op1.filter( image, null );
        }
        if( BRIGHT_FACTOR > 0f ) {
            // Each sample becomes sample * factor + 128, clamped to the sample range; with a
            // factor of 0.5, black (0) becomes 128 and white (255) stays 255, so the icon is
            // lightened and its contrast halved.
            RescaleOp op2 = new RescaleOp( BRIGHT_FACTOR, 128, null );
            image = op2.filter( image, null );
        }
        return new ImageIcon( image );
    }
}
