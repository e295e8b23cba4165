/*
 * Shows one fragment per tab inside android.R.id.tabcontent. Each tab's placeholder content is an
 * empty view, and on every tab change showFragment adds, attaches or detaches fragments by tag.
 * setup(Context, FragmentManager) must run before addTab. It registers this class as TabHost's own
 * change listener, and the outside listener is kept apart and called after the fragments have
 * switched.
 */
package com.raltedor.dialer.view;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TabHost;

import java.util.ArrayList;

/**
 * A TabHost that shows each tab's fragment in the tab content: the current tab's fragment is
 * attached, the others detached. The listener set with setOnTabChangedListener still hears each
 * change.
 */
public class MyFragmentTabHost extends TabHost implements TabHost.OnTabChangeListener, TabHost.TabContentFactory {
	/**
	 * tags and classes run in parallel, so the tag at index i creates its fragment from the class
	 * at index i.
	 */
	private final ArrayList<String> tags = new ArrayList<String>();
	private final ArrayList<Class<?>> classes = new ArrayList<Class<?>>();
	private Context context;
	private FragmentManager manager;
	private OnTabChangeListener listener;

	public MyFragmentTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setup(Context context, FragmentManager manager) {
		setup();
		this.context = context;
		this.manager = manager;
		// Calling super bypasses the override below. Going through the override would only store
		// this in the listener field, and TabHost would then have no listener to report changes
		// to.
		super.setOnTabChangedListener(this);
	}

	@Override
	public void setOnTabChangedListener(OnTabChangeListener l) {
		listener = l;
	}

	public void addTab(TabSpec spec, Class<?> fragmentClass) {
		// The content factory only returns an empty view. The real content is the fragment placed
		// in tabcontent.
		spec.setContent(this);
		// The tag and class are recorded before addTab, so a change that addTab fires already
		// finds its entry.
		tags.add(spec.getTag());
		classes.add(fragmentClass);
		addTab(spec);
	}

	@Override
	public View createTabContent(String tag) {
		return new View(context);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Tab changes made before attachment are skipped at onTabChanged, so the current tab's
		// fragment is shown here.
		showFragment(getCurrentTabTag());
	}

	@Override
	public void onTabChanged(String tabId) {
		if (isAttachedToWindow())
			showFragment(tabId);
		if (listener != null)
			listener.onTabChanged(tabId);
	}

	/**
	 * One pass over all tabs does three things. The first time a tab is chosen, its fragment is
	 * created under its tag. A detached fragment of the chosen tab is reattached. Every other
	 * attached fragment is detached, so its state is kept.
	 */
	private void showFragment(String tabId) {
		FragmentTransaction ft = manager.beginTransaction();
		for (int i = 0; i < tags.size(); i++) {
			Fragment fragment = manager.findFragmentByTag(tags.get(i));
			if (tags.get(i).equals(tabId)) {
				if (fragment == null)
					ft.add(android.R.id.tabcontent, Fragment.instantiate(context, classes.get(i).getName()), tabId);
				else if (fragment.isDetached())
					ft.attach(fragment);
			} else if (fragment != null && !fragment.isDetached()) {
				ft.detach(fragment);
			}
		}
		// commitNow applies the transaction at once, so the fragment is in place before the
		// outside listener runs.
		ft.commitNow();
	}
}
