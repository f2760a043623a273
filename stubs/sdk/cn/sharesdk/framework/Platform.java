// Stand-in for the ShareSDK (cn.sharesdk.framework), which is not served here: the platform a
// share went to. The stand-in shares through the system share sheet, so there is only one.
package cn.sharesdk.framework;

public class Platform {
    /** The action code reported with a share. */
    public static final int ACTION_SHARE = 9;
}
