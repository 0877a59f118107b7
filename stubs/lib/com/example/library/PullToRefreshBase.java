/*
 * Stand-in for Android-PullToRefresh's PullToRefreshBase (copied into the app as com.example.library):
 * a vertical layout around the refreshable view. A drag down from its start (or up from its end), in a
 * mode that allows it, past a threshold calls the refresh listener; the start or end label view shows
 * the pull, release and refreshing labels until onRefreshComplete. No animations, no resources.
 */
package com.example.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean allowsStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean allowsEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** The labels of one end and the view that shows them. */
	static class Labels implements ILoadingLayout {
		final TextView view;
		CharSequence pull, release, refreshing, lastUpdated;

		Labels(TextView view, String pull, String release, String refreshing) {
			this.view = view;
			this.pull = pull;
			this.release = release;
			this.refreshing = refreshing;
		}

		void show(CharSequence label) {
			view.setText(lastUpdated == null ? label : label + "\n" + lastUpdated);
		}

		public void setPullLabel(CharSequence label) {
			pull = label;
		}

		public void setReleaseLabel(CharSequence label) {
			release = label;
		}

		public void setRefreshingLabel(CharSequence label) {
			refreshing = label;
		}

		public void setLastUpdatedLabel(CharSequence label) {
			lastUpdated = label;
		}
	}

	private final T refreshableView;
	private final Labels startLabels, endLabels;
	private final int touchSlop, threshold;
	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> onRefreshListener;
	private OnRefreshListener2<T> onRefreshListener2;
	private float downY;
	/** The end being pulled (null when none), whether it is past the threshold, and refreshing. */
	private Labels pulling;
	private boolean ready, refreshing;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		refreshableView = createRefreshableView(context);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		TextView endView = new TextView(context);
		endView.setGravity(Gravity.CENTER);
		addView(endView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		startLabels = new Labels(createStartView(context), "下拉刷新", "释放刷新", "正在刷新");
		endLabels = new Labels(endView, "上拉加载", "释放加载", "正在加载");
		showLabels(startLabels, false);
		showLabels(endLabels, false);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		threshold = (int) (60 * getResources().getDisplayMetrics().density);
	}

	/** The view that pulls refresh. */
	protected abstract T createRefreshableView(Context context);

	/** The view that shows the start labels, placed by the subclass. */
	protected abstract TextView createStartView(Context context);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	/** Shows or hides one end's label view (zero height when hidden, so the header row stays). */
	private static void showLabels(Labels labels, boolean shown) {
		labels.view.setMaxHeight(shown ? Integer.MAX_VALUE : 0);
	}

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final void setMode(Mode mode) {
		this.mode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		onRefreshListener2 = listener;
	}

	public final ILoadingLayout getLoadingLayoutProxy() {
		return getLoadingLayoutProxy(true, true);
	}

	public final ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
		return new ILoadingLayout() {
			public void setPullLabel(CharSequence label) {
				if (includeStart) startLabels.setPullLabel(label);
				if (includeEnd) endLabels.setPullLabel(label);
			}

			public void setReleaseLabel(CharSequence label) {
				if (includeStart) startLabels.setReleaseLabel(label);
				if (includeEnd) endLabels.setReleaseLabel(label);
			}

			public void setRefreshingLabel(CharSequence label) {
				if (includeStart) startLabels.setRefreshingLabel(label);
				if (includeEnd) endLabels.setRefreshingLabel(label);
			}

			public void setLastUpdatedLabel(CharSequence label) {
				if (includeStart) startLabels.setLastUpdatedLabel(label);
				if (includeEnd) endLabels.setLastUpdatedLabel(label);
			}
		};
	}

	public final void onRefreshComplete() {
		refreshing = false;
		if (pulling != null) {
			showLabels(pulling, false);
			pulling = null;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return track(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Taking the down event keeps the gesture here when it starts outside the refreshable view.
		return track(ev) || ev.getActionMasked() == MotionEvent.ACTION_DOWN;
	}

	/** Follows the drag; true while a pull is under way. */
	private boolean track(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			return false;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - downY;
			if (refreshing) {
				return false;
			}
			if (pulling == null) {
				if (dy > touchSlop && mode.allowsStart() && isReadyForPullStart()) {
					pulling = startLabels;
				} else if (-dy > touchSlop && mode.allowsEnd() && isReadyForPullEnd()) {
					pulling = endLabels;
				} else {
					return false;
				}
				showLabels(pulling, true);
			}
			ready = (pulling == startLabels ? dy : -dy) > threshold;
			pulling.show(ready ? pulling.release : pulling.pull);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (pulling == null || refreshing) {
				return false;
			}
			if (ready && ev.getActionMasked() == MotionEvent.ACTION_UP) {
				refreshing = true;
				pulling.show(pulling.refreshing);
				if (onRefreshListener != null) {
					onRefreshListener.onRefresh(this);
				} else if (onRefreshListener2 != null && pulling == startLabels) {
					onRefreshListener2.onPullDownToRefresh(this);
				} else if (onRefreshListener2 != null) {
					onRefreshListener2.onPullUpToRefresh(this);
				}
			} else {
				showLabels(pulling, false);
				pulling = null;
			}
			ready = false;
			return true;
		}
		return false;
	}
}
