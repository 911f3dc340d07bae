// Stand-in for the mobile ads SDK's LoadAdError: why an ad could not be loaded.
package ads;

public class LoadAdError extends AdError {
}
