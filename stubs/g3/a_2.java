// Stand-in for the mobile ads SDK's reward item, under the name that TextingFragment uses.
package g3;

public class a_2 {
}
