/*
 * Loads a fixed set of PNG icons into a static cache keyed by file name, and preloads them when
 * the class initializes so that later accessor calls return the same Icon instance. Each public
 * accessor goes through tryGetImage, which picks a directory prefix from isG5 and delegates to
 * ImageLoader. ImageLoader tries the classpath first and then the file system, wrapping the result
 * in an ImageIconWrapper whose description is the full path, which asResource relies on.
 */
package com.ur.polyscope.calibration.internal;

import com.ur.lang.resources.Key;
import com.ur.util.logging.Log;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Calibration icons, loaded and cached on class initialization.
 */
public final class CalibrationImageResource {
  /**
   * Declared above the static block so its initializer has already run when the block reads it.
   */
  private static boolean isG5 = true;
  
  static {
    if (isG5) {
      tryGetImage("toolAxisIllustration.png");
      tryGetImage("program-waypoint.png");
      tryGetImage("program-robot.png");
      tryGetImage("program-set.png");
      tryGetImage("program-waypoint-undefined.png");
    }
  }
  
  private CalibrationImageResource()
  {
    
  }
  
  
  private static Icon tryGetImage(String fileName){
    if (isG5) {
      return ImageLoader.getIconImage("/images/",fileName);
    } else {
      return ImageLoader.getIconImage("<g3ImagesDir>",fileName);
    }
  }
  
  @Key("toolAxisIllustration.png")
  public static Icon toolAxisIllustration() {
    return tryGetImage("toolAxisIllustration.png");
  }
  
  @Key("program-waypoint.png")
  public static Icon programWaypoint()
  {
    return tryGetImage("program-waypoint.png");
  }
  
   
  @Key("program-robot.png")
  public static Icon programRobot()
  {
    return tryGetImage("program-robot.png");
  }
  
  @Key("program-set.png")
  public static Icon programSet()
  {
    return tryGetImage("program-set.png");
  }
  
  @Key("program-waypoint-undefined.png")
  public static Icon programWaypointUndefined()
  {
    return tryGetImage("program-waypoint-undefined.png");
  }

  public static URL asResource(Icon iconFromImageResource)
  {
    // Works only for icons from this class; a description such as "/images/program-set.png" is
    // resolved from the classpath root because of the leading slash.
    return CalibrationImageResource.class.getResource(((ImageIcon) iconFromImageResource).getDescription());
  }

  /**
   * Handles all image loading and caching to reduce the danger of creating multiple
   * instances of large icons.
   */
  private static final class ImageLoader {

    private final static HashMap<String, Icon> cachedIconResources = new HashMap<>();

    
    static Icon getIconImage(String path, String resource) {
      // The key is the file name without the path, so the first directory used for a name is the
      // one that stays cached.
      if (!cachedIconResources.containsKey(resource)) {
        String resourcePath = path + resource;
        cachedIconResources.put(resource, new ImageIconWrapper(resourcePath, tryToLoadImage(resourcePath)));
      }
      return cachedIconResources.get(resource);
    }
    

    private static BufferedImage tryToLoadImage(String resource) {
        try {
        // getResource returns null for a missing resource, and ImageIO.read then throws
        // IllegalArgumentException, which sends control to the file fallback.
        return ImageIO.read(ImageLoader.class.getResource(resource));
      } catch (IOException | IllegalArgumentException e) {
        Log.warning("Failed to load image as bundle resource", e);
          try {
          return ImageIO.read(new File(resource));
        } catch (IOException ex) {
          Log.warning("Failed to load image as file '" + resource + "'.", ex);
          return null;
        }
      }
    }

    private static class ImageIconWrapper extends ImageIcon {
      private final String name;
      private final String fullName;

      ImageIconWrapper(String fullPathToResource, BufferedImage image) {
        // A 1x1 transparent image stands in after a failed load, so callers still get a non-null
        // icon, and that icon is cached.
        super(image != null ? image : new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB));
        // For example, "/images/program-set.png" gives "program-set.png", and a path with no slash
        // is kept whole.
        name = fullPathToResource.substring(fullPathToResource.lastIndexOf('/') + 1);
        fullName = fullPathToResource;
      }

      @Override
      public String getDescription() {
        return fullName;
      }

      @Override
      public String toString() {
        return "ImageIcon '" + name + "'";
      }
    }
  }
}
