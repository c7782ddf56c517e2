/*
 * Turns a ListView into a pull-to-refresh list: a header view is inflated, measured and hidden
 * above the first row by a negative top padding equal to its height. onTouchEvent drives a small
 * state machine (DONE, PULL_To_REFRESH, RELEASE_To_REFRESH, REFRESHING), and updateHeader redraws
 * the arrow, spinner and tip text for whichever state was just set. A pull only begins while
 * onScroll reports the first row at the top. Pulling is ignored until setOnRefreshListener is
 * called, and after onRefresh fires the owner must call onRefreshComplete to hide the header
 * again.
 */
package com.selrovan.usersdk;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ZCListView extends ListView implements AbsListView.OnScrollListener {

	private LinearLayout headerLayout;

	/**
	 * Last first-visible position reported to onScroll; 0 means the list is at its top, the only
	 * place a pull may begin.
	 */
	private int firstVisibleItem;

	/**
	 * True from the touch that anchored startY until the gesture ends with UP or CANCEL.
	 */
	private boolean pullStarted;

	/**
	 * Measured header height in pixels; it is both the hidden offset and the drag threshold,
	 * counted in thirds of finger travel.
	 */
	private int headerHeight;

	private ImageView progressImage;
	private ImageView arrowImage;
	private TextView tipsText;
	private TextView lastUpdateText;
	/**
	 * Y of the touch that anchored the pull; every drag distance is measured from it.
	 */
	private int startY;

	private final static int RELEASE_To_REFRESH = 0;
	private final static int PULL_To_REFRESH = 1;
	private final static int REFRESHING = 2;
	private final static int DONE = 3;
	private final static int LOADING = 4;

	/**
	 * Holds one of the constants above and starts at DONE.
	 */
	private int state;
	/**
	 * Set on entering RELEASE_To_REFRESH, when the arrow is turned up, so only a return to
	 * PULL_To_REFRESH from there plays the turn-back animation.
	 */
	private boolean flipped;

	private LayoutInflater inflater;
	private RotateAnimation rotateUpAnim;
	private RotateAnimation rotateDownAnim;
	private OnRefreshListener refreshListener;
	private boolean refreshEnabled;

	public ZCListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public ZCListView(Context context) {
		super(context);
		initView(context);
	}

	/**
	 * Called by the owner when its refresh work ends: it stamps the update time and goes to DONE,
	 * which pushes the header back out of sight.
	 */
	public void onRefreshComplete() {
		state = DONE;
		String collectTime = new SimpleDateFormat("yyyy年MM月dd日  HH:mm")
				.format(new Date());
		lastUpdateText.setText("最近更新:" + collectTime);
		updateHeader();
	}

	private void updateHeader() {
		switch (state) {
		case RELEASE_To_REFRESH:
			arrowImage.setVisibility(View.VISIBLE);
			progressImage.setVisibility(View.GONE);
			tipsText.setVisibility(View.VISIBLE);
			lastUpdateText.setVisibility(View.VISIBLE);

			arrowImage.clearAnimation();
			// fillAfter keeps the arrow pointing up once the 250 ms turn ends.
			arrowImage.startAnimation(rotateUpAnim);

			tipsText.setText("松开刷新");
			break;
		case PULL_To_REFRESH:

			progressImage.setVisibility(View.GONE);
			tipsText.setVisibility(View.VISIBLE);
			lastUpdateText.setVisibility(View.VISIBLE);
			arrowImage.clearAnimation();
			arrowImage.setVisibility(View.VISIBLE);
			if (flipped) {
				flipped = false;
				arrowImage.clearAnimation();
				arrowImage.startAnimation(rotateDownAnim);
				tipsText.setText("下拉刷新");
			} else {
				tipsText.setText("下拉刷新");
			}
			break;
		case REFRESHING:
			// Zero top padding shows the whole header for as long as the refresh lasts.
			headerLayout.setPadding(0, 0, 0, 0);
			progressImage.setVisibility(View.VISIBLE);
			((AnimationDrawable) progressImage.getBackground()).start();
			arrowImage.clearAnimation();
			arrowImage.setVisibility(View.GONE);
			tipsText.setText("正在刷新...");
			lastUpdateText.setVisibility(View.VISIBLE);
			break;
		case DONE:
			// Shifting the header up by its full height hides it again.
			headerLayout.setPadding(0, -1 * headerHeight, 0, 0);
			progressImage.setVisibility(View.GONE);
			arrowImage.clearAnimation();

			arrowImage.setImageResource(Res.l("drawable", "yyh_arrow_down"));
			tipsText.setText("下拉刷新");
			lastUpdateText.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Read by onTouchEvent; it only stays current while this view is its own scroll listener,
		// as set in initView.
		this.firstVisibleItem = firstVisibleItem;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (!refreshEnabled) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A pull is anchored only when the list is at its top; anywhere else the touch just
			// scrolls.
			if (firstVisibleItem == 0 && !pullStarted) {
				pullStarted = true;
				startY = (int) event.getY();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// A gesture taken away mid-pull puts the header back without refreshing
			if (state == PULL_To_REFRESH || state == RELEASE_To_REFRESH) {
				state = DONE;
				updateHeader();
			}
			pullStarted = false;
			flipped = false;
			break;
		case MotionEvent.ACTION_UP:

			// An up during a refresh leaves the state alone; a short pull closes the header, and a
			// pull past the threshold starts the refresh and calls the listener once.
			if (state != REFRESHING && state != LOADING) {
				if (state == PULL_To_REFRESH) {
					state = DONE;
					updateHeader();
				}
				if (state == RELEASE_To_REFRESH) {
					state = REFRESHING;
					updateHeader();
					if (refreshListener != null) {
						refreshListener.onRefresh();
					}
				}
			}
			pullStarted = false;
			flipped = false;
			break;
		case MotionEvent.ACTION_MOVE:
			int tempY = (int) event.getY();

			// A drag that scrolls the list up to its top mid-gesture anchors the pull at that
			// point.
			if (!pullStarted && firstVisibleItem == 0) {
				pullStarted = true;
				startY = tempY;
			}
			// The checks below run in order, and the padding is set for whatever state is left.
			// With headerHeight 60, a 150 px drag gives 150/3 = 50 and stays in PULL_To_REFRESH,
			// while 180 px gives 60 and flips to RELEASE_To_REFRESH.
			if (state != REFRESHING && pullStarted && state != LOADING) {
				if (state == RELEASE_To_REFRESH) {
					// Keeps the first row pinned while the header is stretched.
					setSelection(0);
					if ((tempY - startY) / 3 < headerHeight
							&& (tempY - startY) > 0) {
						state = PULL_To_REFRESH;
						updateHeader();
					} else if (tempY - startY <= 0) {
						state = DONE;
						updateHeader();
					}
				}
				if (state == PULL_To_REFRESH) {
					setSelection(0);
					if ((tempY - startY) / 3 >= headerHeight) {
						state = RELEASE_To_REFRESH;
						flipped = true;
						updateHeader();
					} else if (tempY - startY <= 0) {
						state = DONE;
						updateHeader();
					}
				}
				if (state == DONE) {
					if (tempY - startY > 0) {
						state = PULL_To_REFRESH;
						updateHeader();
					}
				}
				// The header follows a third of the finger's travel
				if (state == PULL_To_REFRESH) {
					// With headerHeight 60 and a 120 px drag the padding is -60 + 40 = -20, so two
					// thirds of the header show.
					headerLayout.setPadding(0, -1 * headerHeight
							+ (tempY - startY) / 3, 0, 0);
				}
				if (state == RELEASE_To_REFRESH) {
					// Past the threshold the padding turns positive; a 210 px drag gives 70 - 60 =
					// 10 px of space above the header.
					headerLayout.setPadding(0, (tempY - startY) / 3
							- headerHeight, 0, 0);
				}
			}
			break;
		}
		// Every event still reaches ListView, so normal scrolling and clicks keep working.
		return super.onTouchEvent(event);
	}

	private void initView(Context context) {
		setCacheColorHint(0x00000000);
		setFadingEdgeLength(0);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
			setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		}

		inflater = LayoutInflater.from(context);
		headerLayout = (LinearLayout) inflater.inflate(Res.l("layout", "yyh_accountcenter_listview_header"), null);

		setDividerHeight(0);

		arrowImage = (ImageView) headerLayout.findViewById(Res.l("id", "yyh_center_arrow"));
		arrowImage.setMinimumWidth(70);
		arrowImage.setMinimumHeight(50);

		progressImage = (ImageView) headerLayout.findViewById(Res.l("id", "yyh_center_progressbar"));
		tipsText = (TextView) headerLayout.findViewById(Res.l("id", "yyh_center_tv_update_tips"));
		lastUpdateText = (TextView) headerLayout.findViewById(Res.l("id", "yyh_center_tv_lastupdatetime"));

		ViewGroup.LayoutParams lp = headerLayout.getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// The header is measured by hand because its height is needed before any layout pass. A
		// fixed layout height is used exactly; otherwise the height is left unconstrained so the
		// header takes its natural size.
		int lpWidth = getChildMeasureSpec(0, 0, lp.width);
		int lpHeight = lp.height;
		int heightSpec = 0;
		if (lpHeight > 0) {
			heightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			heightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		headerLayout.measure(lpWidth, heightSpec);
		headerHeight = headerLayout.getMeasuredHeight();

		headerLayout.setPadding(0, -1 * headerHeight, 0, 0);
		headerLayout.invalidate();
		// Passing false makes the header unselectable, so it is never treated as a clickable row.
		addHeaderView(headerLayout, null, false);
		setOnScrollListener(this);

		rotateUpAnim = new RotateAnimation(0.0f, 180.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateUpAnim.setInterpolator(new LinearInterpolator());
		rotateUpAnim.setDuration(250);
		rotateUpAnim.setFillAfter(true);
		rotateDownAnim = new RotateAnimation(180.0f, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateDownAnim.setInterpolator(new LinearInterpolator());
		rotateDownAnim.setDuration(200);
		rotateDownAnim.setFillAfter(true);

		state = DONE;
		// Pull handling stays off until a listener is set.
		refreshEnabled = false;
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;

		refreshEnabled = true;
	}

	/**
	 * An overload taking BaseAdapter, not an override: it runs only when the argument is typed as
	 * BaseAdapter, and a ListAdapter-typed call goes straight to ListView without setting the
	 * timestamp.
	 */
	public void setAdapter(BaseAdapter adapter) {
		String collectTime = new SimpleDateFormat("yyyy年MM月dd日  HH:mm:ss")
				.format(new Date());
		lastUpdateText.setText("最近更新:" + collectTime);

		super.setAdapter(adapter);
	}

}
