/*
 * Robolectric shadows for embedded activities. TabHostWithContent starts the current tab's intent
 * through the host context's LocalActivityManager each time the shown tab changes, including when
 * the first tab is added. The outer shadow of LocalActivityManager builds each activity once per
 * id and keeps its controller in a map. It pauses the activity being left and resumes the one
 * shown. getCurrentActivity and getActivity read that same state.
 */
package com.allarex.doulao;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowTabHost;

import java.util.HashMap;
import java.util.Map;

/**
 * The host's embedded activities, which Robolectric lacks: MainTabActivity's tabs (a TabActivity)
 * are started here as the platform would, the shown one resumed and the one left paused.
 */
@Implements(LocalActivityManager.class)
public class HostShadows {

    /** Lets TabActivity hand out the TabHost of its own layout, as the platform does. */
    @Implements(TabActivity.class)
    public static class RealTabActivity extends ShadowActivityGroup {
    }

    /** Robolectric's TabHost only records its tabs: this one also starts the shown tab's screen. */
    @Implements(TabHost.class)
    public static class TabHostWithContent extends ShadowTabHost {
        /**
         * The TabHost being shadowed; show casts its context to ActivityGroup.
         */
        @RealObject
        private TabHost host;
        /**
         * Counts addTab calls: the first one selects tab 0 and starts it, and later tabs are only
         * recorded until they are selected.
         */
        private int added;

        @Override
        @Implementation
        protected void addTab(TabHost.TabSpec spec) {
            super.addTab(spec);
            if (added++ == 0) {
                setCurrentTab(0);
                show();
            }
        }

        @Override
        @Implementation
        protected void setCurrentTab(int index) {
            int old = getCurrentTab();
            super.setCurrentTab(index);
            // Selecting the tab that is already current starts nothing.
            if (old != index) {
                show();
            }
        }

        @Override
        @Implementation
        protected void setCurrentTabByTag(String tag) {
            int old = getCurrentTab();
            super.setCurrentTabByTag(tag);
            // The superclass does the tag lookup, and the index before and after decides whether
            // anything is started.
            if (old != getCurrentTab()) {
                show();
            }
        }

        private void show() {
            TabHost.TabSpec spec = getCurrentTabSpec();
            // The tab's content is read as an Intent from Robolectric's spec shadow, and the tab
            // tag serves as the activity id.
            Intent intent = Shadow.<ShadowTabHost.ShadowTabSpec>extract(spec).getContentAsIntent();
            ((ActivityGroup) host.getContext()).getLocalActivityManager().startActivity(spec.getTag(), intent);
        }
    }

    /**
     * Controllers by id, each built only once, so going back to a tab resumes the same instance.
     */
    private final Map<String, ActivityController<? extends Activity>> started = new HashMap<>();
    private ActivityController<? extends Activity> current;

    @Implementation
    protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
        ActivityController<? extends Activity> c = started.get(id);
        // Asking again for the activity already shown returns its window without pausing or
        // resuming anything.
        if (c == current && c != null) {
            return c.get().getWindow();
        }
        if (current != null) {
            // The activity being left is paused before the other one is resumed.
            current.pause();
        }
        if (c == null) {
            // On the first start of an id, the class comes from the intent's component and the
            // activity is taken through create, start and postCreate; resuming happens below.
            c = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).create().start().postCreate(null);
            started.put(id, c);
        }
        // current becomes the controller that resume returns.
        current = c.resume();
        return c.get().getWindow();
    }

    @Implementation
    protected Activity getCurrentActivity() {
        // Returns null before any activity has started.
        return current == null ? null : current.get();
    }

    @Implementation
    protected Activity getActivity(String id) {
        ActivityController<? extends Activity> c = started.get(id);
        // Returns null for an id that has never been started.
        return c == null ? null : c.get();
    }
}
