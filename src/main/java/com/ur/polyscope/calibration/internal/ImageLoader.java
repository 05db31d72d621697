/*
 * Loads images from the classpath or, failing that, from the file system, and wraps each as an
 * icon. Icons are kept in a static map keyed by resource name, so each name is loaded at most
 * once.
 */
package com.ur.polyscope.calibration.internal;

import com.ur.swing.ImageIconWrapper;
import com.ur.util.logging.Log;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;

import javax.imageio.ImageIO;
import javax.swing.Icon;

public class ImageLoader {

  private final static HashMap<String, Icon> cachedIconResources = new HashMap<>();

  /**
   * Loads an icon, caching it by resource name.
   */
  public static Icon getIconImage(String path, String resource) {
    // The key is the resource name alone, so a later call with the same resource but a different
    // path returns the icon cached first.
    if (!cachedIconResources.containsKey(resource)) {
      String resourcePath = path + resource;
      cachedIconResources.put(resource, new ImageIconWrapper(resourcePath, tryToLoadImage(resourcePath)));
    }
    return cachedIconResources.get(resource);
  }

  /**
   * Function for image loading
   */
  private static BufferedImage tryToLoadImage(String resource) {
    try {
      // Classpath lookup comes first; if getResource finds nothing or reading fails, the exception
      // falls through to a plain file path.
      return ImageIO.read(ImageLoader.class.getResource(resource));
    } catch (Exception e) {
      try {
        return ImageIO.read(new File(resource));
      } catch (Exception ex) {
        Log.debug("Failed to load image '" + resource + "'.");
        // getIconImage still wraps and caches this null result, so a failed load is not retried.
        return null;
      }
    }
  }

}
