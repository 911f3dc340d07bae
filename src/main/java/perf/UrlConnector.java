package perf;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

/** A helper class for other classes that create a {@link URLConnection}. */
public class UrlConnector {
  private final URL url;

  public UrlConnector(URL url) {
    this.url = url;
  }

  /**
   * Each call opens a new connection from the URL; this class keeps no connection.
   */
  public URLConnection openConnection() throws IOException {
    return url.openConnection();
  }

  @Override
  public String toString() {
    return url.toString();
  }
}
