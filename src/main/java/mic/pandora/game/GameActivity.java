/*
 * The game that the quick panel's game button opens.
 */
package mic.pandora.game;

import android.app.Activity;

public class GameActivity extends Activity {
}
