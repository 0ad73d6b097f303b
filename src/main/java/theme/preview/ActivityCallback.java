/*
 * A single callback that binds a theme listener to an activity.
 */
package theme.preview;

import android.app.Activity;

public interface ActivityCallback {
    void attach(ThemeActivityListener.ThemeListener listener, Activity activity);
}
