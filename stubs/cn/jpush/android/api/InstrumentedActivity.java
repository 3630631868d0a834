// Stand-in for the outside push SDK, written for this project from the app's own calls
// (WelcomeAcivity). A plain Activity; it declares no lifecycle overrides, so subclasses keep
// their protected onCreate/onResume/onPause/onDestroy.
package cn.jpush.android.api;

import android.app.Activity;

public class InstrumentedActivity extends Activity {
}
