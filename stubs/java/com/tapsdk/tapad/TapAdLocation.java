// Stand-in for the TapTap ad SDK (com.tapsdk.tapad): only what the SDK's calls need.
package com.tapsdk.tapad;

public class TapAdLocation {
}
