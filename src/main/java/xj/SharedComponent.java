package xj;

import tracking.SourceTracker;

/** What the app's registry shares with the screens. */
public interface SharedComponent {

    SourceTracker getLaunchSourceTracker();
}
