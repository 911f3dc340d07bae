package perf;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.net.URL;

public class UrlConnectorTest {

    @Test
    public void opensAConnectionToItsUrl() throws Exception {
        URL url = new URL("http://127.0.0.1/metrics");
        assertEquals(url, new UrlConnector(url).openConnection().getURL());
    }
}
