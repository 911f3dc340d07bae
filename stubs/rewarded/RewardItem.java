// Stand-in for the mobile ads SDK's reward item.
package rewarded;

public class RewardItem {
}
