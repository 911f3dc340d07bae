package perf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import logging.PerfLogger;
import okhttp3.HttpUrl;

/** Helper functions for the perf-metrics library. */
public class PerfUtils {

  /**
   * Cached only after a successful meta-data read. A failed lookup leaves it null, so the next
   * call tries again.
   */
  private static Boolean logcatEnabled;

  public static void checkArgument(boolean expression, String message) {
    if (!expression) {
      throw new IllegalArgumentException(message);
    }
  }

  public static boolean isLogcatEnabled(Context context) {
    if (logcatEnabled != null) {
      return logcatEnabled;
    }
    try {
      PackageManager packageManager = context.getPackageManager();
      ApplicationInfo applicationInfo =
          packageManager.getApplicationInfo(
              context.getPackageName(), PackageManager.GET_META_DATA);
      Bundle bundle = applicationInfo.metaData;
      // A missing key reads as false. A null metaData bundle throws here and is handled by the
      // catch below.
      logcatEnabled = bundle.getBoolean("firebase_performance_logcat_enabled", false);
      return logcatEnabled;
    } catch (PackageManager.NameNotFoundException | NullPointerException e) {
      // Missing package info or meta-data leaves logcat disabled.
      PerfLogger.getInstance().log("No perf logcat meta data found " + e.getMessage());
      return false;
    }
  }

  /**
   * Saturates instead of wrapping: 3000000000L gives Integer.MAX_VALUE rather than a negative int.
   */
  public static int toIntClamped(long value) {
    if (value > Integer.MAX_VALUE) {
      return Integer.MAX_VALUE;
    }
    if (value < Integer.MIN_VALUE) {
      return Integer.MIN_VALUE;
    }
    return (int) value;
  }

  /**
   * Gets the canonical url for the given url.
   *
   * <ul>
   *   <li>Clear user name and password.
   *   <li>Remove query.
   *   <li>Remove fragment.
   * </ul>
   *
   * @param url A fully qualified url
   * @return the url without query and fragment, or the input if it can't be parsed
   */
  public static String stripUrlParams(String url) {
    HttpUrl parsedUrl = HttpUrl.parse(url);
    if (parsedUrl == null) {
      return url;
    }

    // Only credentials, query and fragment are changed here; the rest of the parsed url is rebuilt
    // as is.
    url = parsedUrl.newBuilder().username("").password("").query(null).fragment(null).toString();
    return url;
  }

  /* Trims a url down to at most maxLength characters, cutting at a slash where possible */
  public static String truncateUrl(String url, int maxLength) {
    if (url.length() <= maxLength) {
      return url;
    }

    // The character just past the cut is a slash, so the prefix already ends at a path boundary.
    if (url.charAt(maxLength) == '/') {
      return url.substring(0, maxLength);
    }

    HttpUrl parsedUrl = HttpUrl.parse(url);
    if (parsedUrl == null) {
      return url.substring(0, maxLength);
    }

    // Cuts before the last slash in the first maxLength characters, dropping the partial segment.
    // A slash at index 15 with maxLength 20 keeps 15 characters.
    if (parsedUrl.encodedPath().lastIndexOf('/') >= 0) {
      int lastSlash = url.lastIndexOf('/', maxLength - 1);
      if (lastSlash >= 0) {
        return url.substring(0, lastSlash);
      }
    }
    return url.substring(0, maxLength);
  }
}
