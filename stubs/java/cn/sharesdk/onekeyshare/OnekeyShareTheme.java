// Stand-in for ShareSDK (cn.sharesdk): sign-in and share service, a plain stand-in that lets the code run; called members only.
package cn.sharesdk.onekeyshare;

public enum OnekeyShareTheme {
    CLASSIC
}
