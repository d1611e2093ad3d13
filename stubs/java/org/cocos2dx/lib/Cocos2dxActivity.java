// Stand-in for the cocos2d-x engine's Cocos2dxActivity: a plain Activity base class that draws
// nothing (no scenes, no GL view). The engine's native half is stubs/engine/.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
}
