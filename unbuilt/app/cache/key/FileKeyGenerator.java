package app.cache.key;

import options.CacheParams;

import java.io.File;

/**
 * Computes a cache entry key for a file from its path, followed by its last modified time when
 * {@code includeModifiedTime} is set.
 */
public final class FileKeyGenerator implements KeyGenerator {

  private final boolean includeModifiedTime;

  public FileKeyGenerator(boolean includeModifiedTime) {
    this.includeModifiedTime = includeModifiedTime;
  }

  @Override
  public String key(Object object, CacheParams params) {
    // The object must be a File; anything else throws ClassCastException.
    return fileKey((File) object, params);
  }

  public String fileKey(File file, CacheParams options) {
    // Example: "/a/b.png" modified at 1700 gives "/a/b.png:1700", so an edited file gets a new
    // key.
    return includeModifiedTime ? file.getPath() + ":" + file.lastModified() : file.getPath();
  }
}
