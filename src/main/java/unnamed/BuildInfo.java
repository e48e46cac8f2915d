/*
 * Fixed metadata for a release build; as compile-time constants, their values are copied into any
 * code that reads them.
 */
package unnamed;

public final class BuildInfo {

  public static final String PACKAGE_NAME = "com.example.viewer";
  public static final boolean IS_DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 31;
  public static final String VERSION_NAME = "1.3.2.0403";
}
