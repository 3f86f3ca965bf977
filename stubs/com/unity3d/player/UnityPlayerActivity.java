// Stand-in for the game engine's player activity (com.unity3d.player): the engine is not rebuilt,
// so this is a plain Activity that Test3d extends.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
