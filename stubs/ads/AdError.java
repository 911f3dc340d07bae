// Stand-in for the mobile ads SDK's AdError: why an ad could not be shown.
package ads;

public class AdError {
}
